/*
 * Maps each channel to the string written in records and back. fromValue compares case-sensitively
 * and returns null for null or unknown input.
 */
package jp.co.fendalix;

/** セッションのチャンネル。レコードには値の文字列で書く。 */
public enum Channel {
	WEB("web"),
	APP("app"),
	MAIL("mail");

	private final String value;

	Channel(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** 値の文字列からチャンネルを返す。該当しなければ null。 */
	public static Channel fromValue(String value) {
		for (Channel channel : values()) {
			if (channel.value.equals(value)) return channel;
		}
		return null;
	}
}
