/*
 * Holds the fields of one log record, filled through setters, and turns them into one
 * comma-separated line with serialize. The sent flag is kept beside them for callers and is not
 * written into the line.
 */
package jp.co.fendalix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.valdelix.sdk.common.SdkUtil;

/**
 * ログ作成レコードクラス
 *
 */
public final class LogEntry {

	/** ログヘッダ */
	private String header;

	/** アドレス */
	private String address = null;

	/** ログイン利用者 */
	private String user = null;

	/** デバイス */
	private String device = null;

	/** デバイス機種 */
	private String model = null;

	/** デバイストークン */
	private String token = null;

	/** 送信済みフラグ */
	private boolean sent = false;

	/**
	 * ログをシリアライズする
	 * @return レコードをシリアライズした文字列
	 */
	public String serialize() {
		// Without a header no record is built and an empty string is returned, whatever the other
		// fields hold.
		if (SdkUtil.isEmpty(this.header)) return "";
		StringBuffer buffer = new StringBuffer();
		try {
			// Eight fields each end with a comma: header, five URL-encoded values, version and
			// platform. Encoding turns a comma into %2C, so only the raw header or constants can
			// split a field. For example, header "H", address "a b" and the rest null give
			// "H,a+b,,,,," then version, platform and a final comma.
			buffer.append(this.header).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.address, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.user, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.device, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.model, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.token, ""), "UTF-8")).append(Separator)
				.append(Constants.VERSION).append(Separator)
				.append(Constants.PLATFORM).append(Separator);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the buffer keeps whatever was appended before it, so a partial line
		// can be returned.
		return buffer.toString();
	}

	/** レコードのセパレータ */
	private static final String Separator = ",";

	/**
	 * ログヘッダをセットする。
	 * @param header
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * 送信済みフラグをセットする。
	 * @param bool 送信済みフラグ
	 */
	public void markSent(boolean bool) {
		this.sent = bool;
	}

	/**
	 * アドレスをセットする。
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 送信済みフラグを返す。
	 * @return 送信済みフラグ
	 */
	public boolean isSent() {
		return this.sent;
	}

	/**
	 * ログイン利用者をセットする。
	 * @param user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * デバイスをセットする。
	 * @param device
	 */
	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * デバイス機種をセットする。
	 * @param model
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * デバイストークンをセットする。
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}
}
