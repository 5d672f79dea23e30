/*
 * Non-instantiable holder of package-private string constants. The private constructor blocks
 * instances, and the values are compile-time constants inlined where they are used.
 */
package jp.co.fendalix;

/** レコードに書く固定値。 */
final class Constants {
	static final String VERSION = "1.0";
	static final String PLATFORM = "android";
	static final String DEFAULT_USER = "guest";
	static final String DEFAULT_REFERER = "direct";
	static final String DEFAULT_DEVICE = "phone";
	static final String DEFAULT_MODEL = "";
	static final String DEFAULT_KIND = "normal";
	static final String DEFAULT_FLAG = "0";

	private Constants() {
	}
}
