package jp.valdelix.sdk.common.cache;

import android.text.TextUtils;

import jp.valdelix.sdk.common.AdIdListener;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.ErrorType;
import jp.valdelix.sdk.common.SdkEnvironment;
import jp.valdelix.sdk.common.SdkException;
import jp.valdelix.sdk.common.net.ResultCallback;

/**
 * Compares the advertising ID with the stored UDID. When they differ, cached data is cleared
 * before the new ID is saved.
 */
final class UdidCallback extends AdIdListener
{
    private ResultCallback listener;
    
    UdidCallback(ResultCallback listener)
    {
        this.listener = listener;
    }

	@Override
	public final boolean needsWait() {
		// The loader keeps waiting while the advertising ID lookup is still running.
		return !AdvertisingIdInfo.isFinished();
	}

	@Override
	public final void onResult(boolean result) {
		// The result flag is ignored. Only whether an ID is present decides between success and
		// failure.
		String udid = AdvertisingIdInfo.getAdvertisingId();
		if(!TextUtils.isEmpty(udid))
		{
			LogUtil.debug("### get udid from adid. udid=" + udid);
        	String stored = SdkEnvironment.getUdid();
        	// Using the placeholder "NULL" means a first-time ID counts as a change, which clears
        	// caches and sets the changed flag.
        	if (stored == null) stored = "NULL";
        	if (!udid.equals(stored))
        	{
        		LogUtil.debug("##### udid was changed: " + stored + " => " + udid);
        		// Cached data is cleared before the new UDID is stored.
        		DataCache.clear();
        		SdkEnvironment.clearUdid();
        		SdkEnvironment.setUdidChanged(true);
        	}
        	SdkEnvironment.setUdid(udid);
        
        	if (listener != null) listener.onSuccess(udid);
		}
		else if (listener != null) listener.onFailure(new SdkException(ErrorType.VALDELIX_UNEXPECTED_ERROR));
	}
}
