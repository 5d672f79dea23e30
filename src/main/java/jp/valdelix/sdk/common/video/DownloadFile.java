package jp.valdelix.sdk.common.video;

import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadFile {

	/** ダウンロード保存先 */
	private String path = null;
	/** ダウンロードファイル名 */
	private String fileName = null;
	/** ダウンロードURL */
	private String url = null;
	/** ダウンロード状態 */
	private DownloadState state = DownloadState.NOT_DOWNLOAD;

	/**
	 * コンストラクタ.
	 */
	public DownloadFile() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param path
	 * @param fileName
	 * @param url
	 */
	public DownloadFile(final String path, final String fileName, final String url) {
		// The state is not taken from the arguments and starts as NOT_DOWNLOAD.
		this.path = path;
		this.fileName = fileName;
		this.url = url;
	}

	/**
	 * ダウンロードURLを取得する.
	 * 
	 * @return ダウンロードURL
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * ステータス設定.
	 * 
	 * @param state
	 */
	public final void setState(final DownloadState state) {
		this.state = state;
	}

	/**
	 * 引数のJSONObjectからフィールドを取得しセットする
	 * 
	 * @param source 取得元JSON
	 * @return true:成功 false:失敗
	 */
	public final boolean parseJson(final JSONObject source) {
		// Missing keys keep their previous values. On failure, fields assigned before the bad key
		// stay changed. The state is never touched by parsing.
		try {
			if (source.has("path")) {
				this.path = source.getString("path");
			}
			if (source.has("file_name")) {
				this.fileName = source.getString("file_name");
			}
			if (source.has("url")) {
				this.url = source.getString("url");
			}
		} catch (JSONException e) {
			SdkLog.exception(e);
			return false;
		}
		return true;
	}

	/**
	 * @return the path
	 */
	public final String getPath() {
		return path;
	}

	/**
	 * @return the fileName
	 */
	public final String getFileName() {
		return fileName;
	}

	/**
	 * @return the state
	 */
	public final DownloadState getState() {
		return state;
	}
}
