package jp.draviria.android.sdk.data;

import a.a.a.e_2;
import a.a.a.f.h;
import a.a.a.i.b_2;

import org.json.JSONObject;

/**
 * Class for making entity with JSONObject source
 *
 */
public class JSONEntity extends h {

	/**
	 * Constructor
	 *
	 * @param jsonObject source
	 */
	public JSONEntity(JSONObject jsonObject) {
		// Serialises the object once at construction, so later changes to jsonObject are not
		// reflected in this entity. A null argument throws NullPointerException before super runs.
		super(jsonObject.toString());
	}

    /**
     * Constructor
     *
     * @param json source
     */
	public JSONEntity(String json) {
		super(json);
	}

    /**
     * Always reports a JSON content type, whatever string was passed to the constructor. A body
     * that is not valid JSON is not rejected here.
     */
    @Override
    public e_2 getContentType() {
        return new b_2("Content-Type", "application/json");
    }
}
