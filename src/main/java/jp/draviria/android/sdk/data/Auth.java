/*
 * Mutable holder that adds its own local_id and uuid to the status, message, NS and uuid fields
 * inherited from BaseNS.
 */
package jp.draviria.android.sdk.data;

public class Auth extends BaseNS {
    private String local_id;
    private String uuid;

    public String getLocal_id() {
        return local_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setLocal_id(String localId) {
        this.local_id = localId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
