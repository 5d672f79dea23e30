/*
 * Common base for the holders in this package, carrying a message, a boolean status, an NS block
 * of seven strings, uuid_to and uuid_from, and a banner flag. Subclasses add their own fields on
 * top, so every type extending it has these same members. Each setter stores the given reference
 * and each getter returns it, with no checks or copies.
 */
package jp.draviria.android.sdk.data;

public class BaseNS {
	/**
	 * Static nested class with no link to an outer instance, so one NS object can be handed to
	 * setNS on several BaseNS objects and shared by all of them.
	 */
	public static class NS {
	    private String app_id;
	    private String auth_level;
	    private String carrier;
	    private String env;
	    private String local_id;
	    private String UA;
	    private String uuid;

		public String getApp_id() {
            return app_id;
        }

        public String getAuth_level() {
            return auth_level;
        }

        public String getCarrier() {
            return carrier;
        }

        public String getEnv() {
            return env;
        }

        public String getLocal_id() {
            return local_id;
        }

        public String getUA() {
            return UA;
        }

        public String getUuid() {
            return uuid;
        }

        public void setApp_id(String appId) {
            this.app_id = appId;
        }

        public void setAuth_level(String authLevel) {
            this.auth_level = authLevel;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setEnv(String env) {
            this.env = env;
        }

        public void setLocal_id(String localId) {
            this.local_id = localId;
        }

        public void setUA(String uA) {
            this.UA = uA;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

    }

    private String message;
    /**
     * Primitive booleans default to false, so an object whose status was never set reads the same
     * as one set to false.
     */
    private boolean status;
	/**
	 * The field has the same name as the nested type, and Java resolves NS by context: in getNS
	 * the return type is the class and the returned expression is this field.
	 */
	private NS NS;
	private String uuid_to;
	private String uuid_from;
	private boolean maintenance_banner;

	public String getMessage() {
		return message;
	}

	public NS getNS() {
		return NS;
	}

	public String getUuid_from() {
		return uuid_from;
	}

	public String getUuid_to() {
		return uuid_to;
	}

	public boolean isMaintenance_banner() {
		return maintenance_banner;
	}

	public boolean isStatus() {
		return status;
	}

	public void setMaintenance_banner(boolean maintenanceBanner) {
		this.maintenance_banner = maintenanceBanner;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNS(NS ns) {
		this.NS = ns;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setUuid_from(String uuidFrom) {
		this.uuid_from = uuidFrom;
	}

	public void setUuid_to(String uuidTo) {
		this.uuid_to = uuidTo;
	}


}
