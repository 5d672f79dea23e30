package jp.valdelix.sdk.common.login;

/**
 * The type passed to onSuccess depends on the caller; login checks pass a Boolean.
 */
public abstract class ResultListener {

	/**
	 * APIアクセス成功時に呼び出されます。
	 * 
	 * @param response
	 *            レスポンス。
	 */
	public abstract void onSuccess(Object response);

	/**
	 * APIアクセス失敗時に呼び出されます。
	 * 
	 * @param throwable
	 *            エラーの原因となった例外。
	 */
	public abstract void onError(Throwable throwable);
}
