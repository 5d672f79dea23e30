/*
 * A conditional task that sends the login request once no other login is in flight. isReady
 * derives readiness from SessionManager.sessionBusy. onFinished sets that flag, picks the login
 * URL for the reward or recommend SDK type, builds parameters from the UDID and user ID, and posts
 * through ApiClient with the supplied handler. LoginResponseHandler clears the flag when the reply
 * arrives.
 */
package jp.valdelix.sdk.common.login;

import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.ConditionalTask;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.apache.http.message.BasicNameValuePair;

/**
 * ValdelixSDKのログインタスク
 */
final class LoginTask extends ConditionalTask {
    
    private SessionManager manager;
    private SdkType sdkType;
    private ResultListener listener;
    private JsonHandler handler;

    LoginTask(SessionManager manager, SdkType sdkType, ResultListener listener, JsonHandler handler) {
        this.manager = manager;
        this.sdkType = sdkType;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void onFinished(boolean authRequired) {
        // ログイン要求
        SdkLog.logWithCaller(">>>>> start login ("+manager.sdkType.getName()+")");
        
        // APIのURL
        SessionManager.sessionBusy = true;
        // The busy flag is already set at this point, so the unsupported-type branch below clears
        // it again before returning.
        String uri = null;
        if (sdkType == SdkType.SDK_REWARD) {
            uri = ApiEndpoint.REWARD_RA1_LOGIN.getUrl();
        } else if (sdkType == SdkType.SDK_RECOMMEND) {
            uri = ApiEndpoint.RECOMMEND_LA1_LOGIN.getUrl();
        } else {
            // Any SDK type other than REWARD or RECOMMEND fails here; the error is delivered from
            // a separate ErrorNotifier thread, and only when a listener was given.
            SdkLog.logWithCaller("<<<<< login failed ("+manager.sdkType.getName()+")");
            if (listener != null) {
                new ErrorNotifier(listener, "SDK type mismatch").start();
            }
            SessionManager.sessionBusy = false;
            return;
        }
        
        // パラメータ
        String udid = AppConfig.getUdid();
        String userId = AppConfig.getUserId();
        // The parameters use manager.sdkType, while the URL and client use this task's sdkType.
        List<BasicNameValuePair> params = SessionManager.buildParams(manager.sdkType, udid, userId, null);
        
        // HTTPリクエスト
        final ApiClient client = ApiClient.create(sdkType);
        client.post(uri, params, handler);
    }

    @Override
    public final boolean isReady() {
        return !SessionManager.sessionBusy;
    }

}
