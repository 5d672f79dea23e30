package jp.valdelix.sdk.common.cache;

import android.provider.BaseColumns;

import jp.valdelix.sdk.common.AdIdLoader;
import jp.valdelix.sdk.common.ErrorType;
import jp.valdelix.sdk.common.SdkEnvironment;
import jp.valdelix.sdk.common.SdkException;
import jp.valdelix.sdk.common.net.ResultCallback;

/**
 * Obtains the advertising ID and delivers it as the UDID.
 */
public final class UdidFetcher implements BaseColumns
{
    /**
     * The listener must not be null. Every branch calls it directly.
     */
    public static void execute(ResultCallback listener)
    {
        // 初期化チェック
        if (SdkEnvironment.getContext() == null)
        {
            // A missing context means the SDK was not initialized, and no lookup is attempted.
            listener.onFailure(new SdkException(ErrorType.VALDELIX_NEED_TO_INITIALIZE));
        }
        else if (AdvertisingIdInfo.isAvailable())
        {
            // 広告IDが利用できる場合。
            AdIdLoader.load(null, new UdidCallback(listener));
        }
        else
        {
            // 広告IDが利用できない場合。
            listener.onFailure(new SdkException(ErrorType.VALDELIX_AD_TRACKING_LIMITED));
        }
    }
}
