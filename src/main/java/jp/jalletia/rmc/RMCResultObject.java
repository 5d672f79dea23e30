package jp.jalletia.rmc;

/**
 * Result of a request, filled in by the native checkConnectResult through the fields result and
 * message.
 */
public class RMCResultObject {
	/**
	 * These field names and types must stay as they are, because native code writes the fields by
	 * name.
	 */
	int result;
	String message;

	public RMCResultObject(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
