/*
 * Once login reports Boolean true, requests the L15 display template from the API with the common
 * parameters and hands the JSON response to TemplateResponseHandler. The two listener fields are
 * package-visible because that handler reads them to report its result.
 */
package jp.valdelix.sdk.recommend;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * ログイン後に表示テンプレートを取得するコールバック.
 */
final class LoginCallback extends ResultListener {

    private RecommendNetworkCore manager;

    final ResultListener onSuccess;

    final ResultListener onFailure;

    /**
     * コンストラクタ.
     *
     * @param m the api manager
     * @param success the on_success
     * @param fail the on_failure
     */
    LoginCallback(RecommendNetworkCore m, ResultListener success, ResultListener fail) {
        this.manager = m;
        this.onSuccess = success;
        this.onFailure = fail;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSuccess(Object result) {
        // Anything other than Boolean true, including null or false, counts as a failed login and
        // goes to onFailure.
        if (result instanceof Boolean && (Boolean) result) {
            ApiClient cli = this.manager.getApiClient();
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The parameters are added into a new list, so any later additions here would not
            // touch the common list.
            params.addAll(AppConfig.getCommonParams());

            cli.get(ApiEndpoint.RECOMMEND_L15_APP_GET_DISP_TEMPLATE.getUrl(),
                    params, new TemplateResponseHandler(this));
        } else {
            if (this.onFailure != null) {
                this.onFailure.onError(new ValdelixError("Login failed"));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onError(Throwable error) {
        // Errors from the login call go to the failure listener when one is set.
        if (this.onFailure != null) {
            this.onFailure.onError(error);
        }
    }
}
