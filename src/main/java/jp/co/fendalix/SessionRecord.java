package jp.co.fendalix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.galterix.android.DeviceInfo;
import jp.co.galterix.android.StringUtil;
import jp.valdelix.sdk.common.SdkUtil;

/**
 * セッション作成レコードクラス
 *
 */
public final class SessionRecord {

	/** セッションタイプ */
	private int type = 0;

	/** チャンネル */
	private Channel channel = null;

	/** セッション名 */
	private String title = "";

	/** ホスト */
	private String host = null;

	/** リファラ */
	private String referer = null;

	/** 送信者カテゴリ */
	private String sender = null;

	/** 受信者カテゴリ */
	private String receiver = null;

	/** ステータス */
	private int status = 0;

	/** ステータスラベル */
	private String label = null;

	/** ステータス詳細 */
	private String detail = null;

	/** ステータス追加情報 */
	private String extraInfo = null;

	/** パフォーマンス */
	private double ratio;

	/** ランク */
	private int rank;

	/** ログイン種別 */
	private String kind = null;

	/** フラグテキスト */
	private String flagText;

	/** 備考 */
	private String remark;

	/** リトライ回数 */
	private int retryCount = 0;

	/**
	 * リトライ回数をカウントアップする。
	 */
	public void incrementRetry() {
		this.retryCount++;
	}

	/**
	 * パフォーマンスをセットする。
	 * @param ratio
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	/**
	 * セッションタイプをセットする。
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * セッションタイトルをセットする。
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 成否フラグをセットする。
	 * @param flag
	 */
	public void setRemark(String flag) {
		this.flagText = flag;
	}

	/**
	 * 補足をセットする。
	 * @param memo
	 */
	public void setMemo(String memo) {
		this.remark = memo;
	}

	/** レコードのセパレータ */
	private static final String Separator = ",";

	/**
	 * セッション作成レコードをシリアライズする。
	 * @return レコードをシリアライズした文字列
	 */
	public String serialize() {
		// The "Z" pattern gives only the local zone offset, e.g. "+0900", not a date or time.
		String now = (new SimpleDateFormat("Z")).format(new Date());
		StringBuffer buffer = new StringBuffer();
		try {
			// The field order is the record format that parse reads back by index: 0 type, 1
			// channel, 2 title, 3 host, 6 referer, 7 sessionId, 11-16 sender to extraInfo, 17
			// ratio, 18 rank, 19 kind, 22 retryCount, 29 flagText, 30 remark, 34 fields in all.
			// Inserting or moving a field shifts every later index in parse. Free-text fields are
			// URL-encoded so a comma in them becomes "%2C" and cannot split the record. Host, kind,
			// sessionId and the constants are written raw, so they must not contain commas. Fields
			// 26 and 27 are always empty, and field 28 is always "2".
			buffer.append(SdkUtil.toString(this.type)).append(Separator)
				.append(SdkUtil.orDefault(this.channel == null ? null : this.channel.getValue(), "")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.title, ""), "UTF-8")).append(Separator)
				.append(SdkUtil.orDefault(this.host, "")).append(Separator)
				.append(SdkUtil.orDefault(Constants.VERSION, "")).append(Separator)
				.append(SdkUtil.orDefault(Constants.DEFAULT_USER, "")).append(Separator)
				.append(SdkUtil.orDefault(this.referer, Constants.DEFAULT_REFERER)).append(Separator)
				.append(SdkUtil.orDefault(this.sessionId, "")).append(Separator)
				.append(SdkUtil.orDefault(Constants.PLATFORM, "")).append(Separator)
				.append(SdkUtil.orDefault(Constants.DEFAULT_DEVICE, "")).append(Separator)
				.append(SdkUtil.orDefault(Constants.DEFAULT_MODEL, "")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.sender, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.receiver, ""), "UTF-8")).append(Separator)
				.append(SdkUtil.toString(this.status)).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.label, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.detail, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.extraInfo, ""), "UTF-8")).append(Separator)
				.append(Double.toString(this.ratio)).append(Separator)
				.append(SdkUtil.toString(this.rank)).append(Separator)
				.append(SdkUtil.orDefault(this.kind, "")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(Constants.DEFAULT_KIND, ""), "UTF-8")).append(Separator)
				.append(SdkUtil.orDefault(Constants.DEFAULT_FLAG, "")).append(Separator)
				.append(SdkUtil.toString(this.retryCount)).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(android.os.Build.MODEL, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(android.os.Build.VERSION.RELEASE, ""), "UTF-8")).append(Separator)
				.append(SdkUtil.orDefault(now, "")).append(Separator)
				.append(Separator)
				.append(Separator)
				.append("2").append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.flagText, ""), "UTF-8")).append(Separator)
				.append(URLEncoder.encode(SdkUtil.orDefault(this.remark, ""), "UTF-8")).append(Separator)
				.append(SdkUtil.orDefault(DeviceInfo.getIdentifier(), "")).append(Separator)
				.append(SdkUtil.orDefault(DeviceInfo.getExtraIdentifier(), "")).append(Separator)
				.append(SdkUtil.orDefault(StringUtil.getValue(), ""));
		} catch (UnsupportedEncodingException e) {
			// On any exception the partially filled buffer is still returned.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * ステータスをセットする。
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 送信者カテゴリーをセットする。
	 * @param sender
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * ランクをセットする。
	 * @param rank
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * 受信者カテゴリーをセットする。
	 * @param receiver
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * ステータスラベルをセットする。
	 * @param label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * ステータス詳細をセットする。
	 * @param detail
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * ステータス追加情報
	 * @param extraInfo
	 */
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * 区分をセットする。
	 * @param kind
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * セッションIDをセットする。
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * ホスト名をセットする。
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/** セッションID */
	private String sessionId = null;

	/**
	 * セッション作成レコードをデシリアライズする。
	 * @param serialized シリアライズされているレコード文字列
	 */
	public void parse(String serialized) {
		try {
			// Trailing empty fields are kept, so index 29 and 30 exist when the last fields are blank.
			String[] values = serialized.split(Separator, -1);
			// Fields are assigned one by one, so an exception part-way leaves the earlier fields
			// updated and the later ones unchanged.
			this.type = Integer.valueOf(values[0]);
			this.channel = Channel.fromValue(values[1]);
			this.title = java.net.URLDecoder.decode(values[2], "UTF-8");
			this.host = values[3];
			// An empty referer is read back as null, so serialize writes DEFAULT_REFERER for it
			// again.
			this.referer = SdkUtil.isEmpty(values[6]) ? null : values[6];
			this.sessionId = SdkUtil.isEmpty(values[7]) ? null : values[7];
			this.sender = java.net.URLDecoder.decode(values[11], "UTF-8");
			this.receiver = java.net.URLDecoder.decode(values[12], "UTF-8");
			this.status = Integer.valueOf(values[13]);
			this.label = java.net.URLDecoder.decode(values[14], "UTF-8");
			this.detail = java.net.URLDecoder.decode(values[15], "UTF-8");
			this.extraInfo = java.net.URLDecoder.decode(values[16], "UTF-8");
			// Fields 4, 5, 8-10, 20, 21 and 23-28 are not read back. They are regenerated from
			// constants, the device or the clock on the next serialize.
			this.ratio = Double.valueOf(values[17]);
			this.rank = Integer.valueOf(values[18]);
			this.kind = values[19];
			this.retryCount = Integer.valueOf(values[22]);
			this.flagText = java.net.URLDecoder.decode(values[29], "UTF-8");
			this.remark = java.net.URLDecoder.decode(values[30], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** チャンネルをセットする。 */
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
}
