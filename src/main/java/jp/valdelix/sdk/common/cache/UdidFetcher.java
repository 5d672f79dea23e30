/*
 * Entry point for obtaining the UDID. Without a context it fails with VALDELIX_NEED_TO_INITIALIZE,
 * and when AdIdManager.isPlayServiceAvailable is false it fails with VALDELIX_AD_TRACKING_LIMITED.
 * Otherwise it hands an UdidCallback to TaskRunner, and the listener gets its result from that
 * callback. The listener must not be null, since both error paths call it directly.
 */
package jp.valdelix.sdk.common.cache;

import android.provider.BaseColumns;

import jp.valdelix.sdk.common.TaskRunner;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.login.ResultListener;

public final class UdidFetcher implements BaseColumns
{
    public static void execute(ResultListener listener)
    {
        // 初期化チェック
        if (AppConfig.getContext() == null)
        {
            listener.onError(new ValdelixError(ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
        }
        else if (AdIdManager.isPlayServiceAvailable())
        {
            // 広告IDが利用できる場合。
            TaskRunner.execute(null, new UdidCallback(listener));
        }
        else
        {
            // 広告IDが利用できない場合。
            listener.onError(new ValdelixError(ErrorCode.VALDELIX_AD_TRACKING_LIMITED));
        }
    }
}
