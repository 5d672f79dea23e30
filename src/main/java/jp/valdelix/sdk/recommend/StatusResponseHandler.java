/*
 * Interprets a JSON status response. It reports a plain true to the listener only when the status
 * field is true and error_code equals the success code string, and every other outcome goes to the
 * listener's onError. The core passed to the constructor is not kept.
 */
package jp.valdelix.sdk.recommend;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.login.ResultListener;

/**
 * ステータスを確認するレスポンスハンドラ.
 */
final class StatusResponseHandler extends JsonHandler {

    private ResultListener onSuccess;

    /**
     * コンストラクタ.
     * @param manager the core
     * @param success the callback
     */
    StatusResponseHandler(RecommendNetworkCore manager, ResultListener success) {
        super();
        this.onSuccess = success;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onError(Throwable error, JSONObject response) {
        // Failures that JsonHandler reports go straight to the listener, and the error response
        // body is not used.
        if (this.onSuccess != null) {
            this.onSuccess.onError(error);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onSuccess(JSONObject response) {

        try {
            // Both conditions must hold. A true status with another code, or the success code with
            // a false status, is reported as an unexpected error.
            if (response.getBoolean("status")
                    && "100000000".equals(
                            response.getString("error_code"))) {
                /* 成功の場合 */
                if (this.onSuccess != null) {
                    this.onSuccess.onSuccess(true);
                }
            } else {
                if (this.onSuccess != null) {
                    this.onSuccess.onError(
                            new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                }
            }
        } catch (JSONException e) {
            /* レスポンス不正 */
            if (this.onSuccess != null) {
                // A missing status or error_code key, or a status that is not a boolean, raises
                // JSONException, which is forwarded as it is.
                this.onSuccess.onError(e);
            }
        }
    }
}
