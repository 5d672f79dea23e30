/*
 * Handles the server answer to one batch of install reports and drives the next batch. After a
 * success answer with IDs still left, it calls registerInstallReport again with the remainder, so
 * a long list is sent batch by batch. Only when no IDs remain is the caller told success with
 * true. Any other answer, transport error or malformed JSON ends the chain through onError, and
 * the remaining IDs are not sent.
 */
package jp.valdelix.sdk.applist;

import java.util.List;

import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.login.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

final class InstallReportCallback extends JsonHandler
{
    private RewardManager manager;
    private List          appIds;    // 未送信のアプリIDリスト
    private ResultListener callback;

    InstallReportCallback(RewardManager manager, List appIds, ResultListener callback)
    {
        this.manager  = manager;
        this.appIds   = appIds;
        this.callback = callback;
    }

    @Override
    protected final void   onError(Throwable e, JSONObject errorResponse)
    {
        SdkLog.error(e);
        if (callback != null) callback.onError(e);
    }

    @Override
    protected final void   onSuccess(JSONObject response)
    {
        try
        {
            // Both keys must be present; a missing one throws JSONException, which the catch below
            // reports as an error.
            if (response.getBoolean("status") && "100000000".equals(response.getString("error_code")))
            {
                // 未送信のアプリIDが残っていれば続けて送信する。
                if(appIds.size() > 0)
                {
                    // The same callback travels with every batch, so the caller is notified once,
                    // at the end of the chain.
                    manager.registerInstallReport(appIds, callback);
                }
                else
                {
                    // 成功
                    if (callback != null) callback.onSuccess(true);
                }
            }
            else
            {
                // The whole response text becomes the error message.
                if (callback != null) callback.onError(new ValdelixError(response.toString()));
            }
        }
        catch (JSONException e)
        {
            SdkLog.error(e);
            if (callback != null) callback.onError(e);
        }
    }
}
