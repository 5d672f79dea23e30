package jp.co.fendalix;

/**
 * レスポンスの HTTP ステータスを保持するクラス。
 * 
 */
final class StatusCode {

	/** HTTP ステータスコード */
	int code;

	/**
	 * The request argument is not stored, and code stays 0 until setCode runs.
	 */
	StatusCode(ReportRequest request) {}

	/**
	 * HTTP ステータスコードを返す。
	 * @return HTTP ステータスコード
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * HTTP ステータスコードをセットする。
	 * @param code
	 */
	public void setCode(int code) {
		this.code = code;
	}
}
