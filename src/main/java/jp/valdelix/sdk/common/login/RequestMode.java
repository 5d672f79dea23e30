/*
 * Holds MODE_IMAGE, set to 2 in the static initializer; the constructor is protected.
 */
package jp.valdelix.sdk.common.login;

public final class RequestMode {
	public static final int MODE_IMAGE;

	private static int defaultMode = 1;

	static {
		MODE_IMAGE = 2;
		int[] modes = { 1, 2 };
	}

	protected RequestMode() {
	}

}
