package jp.draviria.android.sdk.util;

/**
 * APIリクエストインターフェース 
 *
 */
public interface APIRequest {
	/**
	 * GETメソッドが実行されたときに呼び出されます。
	 * 
	 * @return レスポンスデータ
	 */
	public String doGet();

	/**
	 * POSTメソッドが実行されたときに呼び出されます。
	 * 
	 * @return レスポンスデータ
	 */
	public String doPost();
	
	/**
	 * PUTメソッドが実行されたときに呼び出されます。
	 * 
	 * @return レスポンスデータ
	 */
	public String doPut();
	
	/**
	 * DELETEメソッドが実行されたときに呼び出されます。
	 * 
	 * @return レスポンスデータ
	 */
	public String doDelete();
}
