/*
 * Download progress states, each carrying a numeric code 0, 1 or 2.
 */
package jp.valdelix.sdk.common.video;

enum DownloadState {
	/** 未ダウンロード */
	NOT_DOWNLOAD(0),
	/** ダウンロード中 */
	NOW_DOWNLOAD(1),
	/** ダウンロード済 */
	DOWNLOADED(2);

	int code = 0;

	DownloadState(final int code) {
		this.code = code;
	}
}
