package jp.draviria.android.sdk.data;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import org.json.JSONObject;

/**
 * Class for making entity with JSONObject source
 *
 */
public class JSONEntity extends StringEntity {

	/**
	 * Constructor
	 *
	 * @param jsonObject source
	 */
	public JSONEntity(JSONObject jsonObject) throws UnsupportedEncodingException {
		// Serialises the object once at construction, so later changes to jsonObject are not
		// reflected in this entity. A null argument throws NullPointerException before super runs.
		super(jsonObject.toString());
	}

    /**
     * Constructor
     *
     * @param json source
     */
	public JSONEntity(String json) throws UnsupportedEncodingException {
		super(json);
	}

    /**
     * Always reports a JSON content type, whatever string was passed to the constructor. A body
     * that is not valid JSON is not rejected here.
     */
    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "application/json");
    }
}
