/*
 * Starts and checks the login session for one SDK type. startSession queues a SessionCallback on
 * TaskRunner with the shared static queue, and that callback runs checkLoginStatus. The
 * LoginCheckListener result goes to a SessionCheckListener, which either reports the existing
 * session or calls createSession. createSession queues a LoginTask whose outcome goes through
 * SessionStartListener to the caller's listener. The started flag for each SDK type lives in
 * AppConfig, and sessionBusy is shared by all instances.
 */
package jp.valdelix.sdk.common.login;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.TaskRunner;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.apache.http.message.BasicNameValuePair;

public final class SessionManager {
	// / @cond
	private static NonInstantiable queue = new NonInstantiable((byte) 0);

	/**
	 * Static, so one flag covers every SessionManager; SessionCallback reports ready only while it
	 * is false.
	 */
	static boolean sessionBusy = false;

	// / @endcond

	SdkType sdkType;

	/**
	 * コンストラクタ
	 * 
	 * @param type
	 */
	public SessionManager(SdkType type) {
		this.sdkType = type;
	}

	/**
	 * ログインセッションに必要なパラメーターを生成する。
	 * 
	 * @param type
	 *            呼び出し元のSDKタイプ
	 * @param udid
	 *            UDID
	 * @param userId
	 *            ユーザID
	 * @param returnUrl
	 *            リターンURL
	 * @return パラメーターのリスト
	 */
	public static List<BasicNameValuePair> buildParams(SdkType type, String udid, String userId,
			String returnUrl) {
		// Order for a reward call: udid, user_id when non-null, rturl when non-null, signature,
		// then the common params. Other types get the same list without signature.
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

		parameters.add(new BasicNameValuePair("udid", udid));

		if (userId != null) {
			parameters.add(new BasicNameValuePair("user_id", userId));
		}
		if (returnUrl != null) {
			parameters.add(new BasicNameValuePair("rturl", returnUrl));
		}
		if (type == SdkType.SDK_REWARD) {
			List<BasicNameValuePair> bnvpList = new ArrayList<BasicNameValuePair>();
			List<BasicNameValuePair> publicKeyParams = AppConfig.getCommonParams();
			bnvpList.addAll(publicKeyParams);

			bnvpList.add(new BasicNameValuePair("udid", udid));
			// Added even when userId is null; its value then appears as "null" in the signed text,
			// since StringBuilder appends null that way.
			bnvpList.add(new BasicNameValuePair("user_id", userId));
			String lsk0519 = "D5E4EC603BCF977579C05C7111C87A570B9CAEF3DFA5D0BE92E2224ABCC8B8BC29F309FD6986928506F77853AA9A3A6C7E423B2EF49C8F82AA1BE11A1ACC7F89DD27BB8019CBFB5BBEB658265DB77C61899694BA84CA40E523C9D44C66F19F80161E994218D1207624E2C8A56CAA4A6076F5702A8462B45DE001C5B4C082B1DA6051E97D1E46F027987BB3B1151AB132";
			lsk0519 = CryptoUtil.decryptEcb("lsk00519", lsk0519);

			// The signed text follows the order ParamComparator gives; rturl is not signed.
			Collections.sort(bnvpList, new ParamComparator());

			StringBuilder sb = new StringBuilder();
			for (BasicNameValuePair param : bnvpList) {
				sb.append(param.getName());
				sb.append("=");
				sb.append(param.getValue());
				sb.append("&");
			}
			String[] signSource = new String[1];
			// The source text is each pair as "name=value&", e.g. "a=1&udid=X&", followed by the
			// rot13 of the decrypted key. Its SHA-1 hex becomes the signature.
			signSource[0] = sb + CryptoUtil.rot13(lsk0519);
			String signature = SdkUtil.sha1Hex(signSource[0]);
			parameters.add(new BasicNameValuePair("signature", signature));
		}

		parameters.addAll(AppConfig.getCommonParams());

		return parameters;
	}

	/**
	 * セッションを開始してログイン状態にする。リワードではUserIDが必須。
	 * 
	 * @param sdkSessionListener
	 */
	public final void startSession(
			ResultListener sdkSessionListener) {
		SdkLog.logWithCaller("########## startSession called. ##########");
		ResultListener afterListener = new SessionStartListener(this, sdkSessionListener);
		ResultListener createListener = new SessionCheckListener(this, sdkSessionListener, afterListener);

		SessionCallback sessionCallback = new SessionCallback(this,
				createListener);
		// Wraps the caller's listener twice: errors and an existing session reach it from
		// SessionCheckListener, and a new session's result reaches it from SessionStartListener.
		TaskRunner.execute(queue, sessionCallback);

	}

	/**
	 * ログイン状態を確認する。リワードの場合は、新規セッション作成用パラメータにUserIDが含まれているか確認する。
	 * パラメータが正常の場合、ログインはすでに済んじゅいるか確認する。
	 * 
	 * @param sdkSessionListener
	 */
	protected final void checkLoginStatus(ResultListener sdkSessionListener) {
		ApiClient client = ApiClient.create(sdkType);
		String url = null;

		// Checks run in order: missing context, reward without a user ID, a session never started,
		// then a login-check GET to the type's endpoint. Any other SDK type gets "SDK type
		// mismatch".
		if (AppConfig.getContext() == null) {
			if (sdkSessionListener != null) {
				sdkSessionListener.onError(new ValdelixError(
						ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
			}
		} else if (sdkType == SdkType.SDK_REWARD
				&& TextUtils.isEmpty(AppConfig.getUserId())) {
			if (sdkSessionListener != null) {
				sdkSessionListener.onError(new ValdelixError(
						"userid required for reward login"));
			}
		} else if (!AppConfig.isSessionStarted(sdkType)) { // 一度もリワードセッションが開始されていないので
			// ログインしていないと判断
			if (sdkSessionListener != null) {
				// Answers false without a request when the flag is unset; through
				// SessionCheckListener this leads straight to createSession.
				sdkSessionListener.onSuccess(false);
			}
		} else {
			if (sdkType == SdkType.SDK_REWARD) {
				url = ApiEndpoint.REWARD_RA3_LOGIN_CHECK.getUrl();
			} else if (sdkType == SdkType.SDK_RECOMMEND) {
				url = ApiEndpoint.RECOMMEND_LA2_LOGIN_CHECK.getUrl();
			}
			if (url == null) {
				if (sdkSessionListener != null) {
					sdkSessionListener.onError(new ValdelixError(
							"SDK type mismatch"));
				}
			} else {
				client.get(url, null, new LoginCheckListener(this,
						sdkSessionListener));
			}
		}

	}

	/**
	 * 新しいセッションを作成する
	 * 
	 * @param callback
	 */
	public final void createSession(final ResultListener callback) {
		SdkType targetSdkType = this.sdkType;
		JsonHandler responseListener = new LoginResponseHandler(this,
				callback);
		LoginTask loginTask = new LoginTask(this, targetSdkType, callback,
				responseListener);
		// callback is used here without a null check, unlike in checkLoginStatus, so it must not
		// be null.
		if (AppConfig.getContext() == null) {
			callback.onError(new ValdelixError(
					ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
		} else {
			TaskRunner.execute(queue, loginTask);
		}
	}

}
