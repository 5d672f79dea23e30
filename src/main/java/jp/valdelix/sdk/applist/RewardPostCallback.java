/*
 * Interprets the server answer to the install post made in RewardManager.initialize. A success
 * answer stores the returned campaign_flg, encrypted, under the campaign flag key, which
 * initialize later treats as proof of a finished post. It then calls the wrapped listener with
 * null. Other answers are mapped to ValdelixError codes and reported through onError, and
 * transport errors are passed on unchanged.
 */
package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.login.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

final class RewardPostCallback extends JsonHandler
{
    private RewardManager manager;
    private ResultListener callback;
    
    RewardPostCallback(RewardManager manager, ResultListener callback)
    {
        this.manager  = manager;
        this.callback = callback;
    }
    
    @Override
    protected final void onError(Throwable e, JSONObject errorResponse)
    {
        // The error response body is not examined, and nothing is logged here.
        if (callback != null) callback.onError(e);
    }

    @Override
    protected final void onSuccess(JSONObject response)
    {
        try
        {
            SdkLog.debug("### post application install successful. response=" + response.toString(4));
            
            // The error_code tests run before the kind tests, so an answer matching both is
            // classified by its code. kind is read only when no code matched; if it is missing,
            // getString throws and the catch reports that JSONException instead of a mapped error.
            if (response.getBoolean("status") && "100000000".equals(response.getString("error_code")))
            {
                // 成功
                String cmpID = response.getString("campaign_flg");
                String encodedFlg = CryptoUtil.encrypt("RewardCampaignFlg", cmpID);
                manager.preferences.put(RewardConstants.getCampaignFlagKey(), encodedFlg);
                if (callback != null) callback.onSuccess(null);
            }
            else if ("202400001".equals(response.getString("error_code")))
            {
                // アプリケーションが見つからない
                if (callback != null) callback.onError(new ValdelixError(ErrorCode.VALDELIX_APPLICATION_NOT_FOUND));
            }
            else if ("999999999".equals(response.getString("error_code")))
            {
                // アプリインストールエラー
                if(callback != null) callback.onError(new ValdelixError(ErrorCode.VALDELIX_APPLICATION_INSTALL_ERROR));
            }
            else if ("authorization".equals(response.getString("kind")))
            {
                // オーソリ無効
                if (callback != null) callback.onError(new ValdelixError(ErrorCode.VALDELIX_AUTH_LOGIN_ERROR));
            }
            // パラメータエラー
            else if ("parameter_error".equals(response.getString("kind")))
            {
                if (callback != null) callback.onError(new ValdelixError(ErrorCode.VALDELIX_PARAMETER_ERROR));
            }
            else
            {
                // Any answer not matched above gets the unexpected-error code.
                if (callback != null) callback.onError(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
            }
        }
        catch (JSONException e)
        {
            SdkLog.error(e);
            if (callback != null) callback.onError(e);
        }
    }
}
