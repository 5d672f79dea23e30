/*
 * Takes the advertising ID as the UDID once AdIdManager has finished checking; isReady stays false
 * while that check runs. In onFinished, a non-empty ID that differs from the stored UDID clears
 * DataCache and the stored UDID, marks the UDID as changed, and then stores the new one. This
 * keeps data cached under the old ID from being reused. An empty ID is reported as an unexpected
 * error.
 */
package jp.valdelix.sdk.common.cache;

import android.text.TextUtils;

import jp.valdelix.sdk.common.ConditionalTask;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.login.ResultListener;

final class UdidCallback extends ConditionalTask
{
    private ResultListener listener;
    
    UdidCallback(ResultListener listener)
    {
        this.listener = listener;
    }

	@Override
	public final boolean isReady() {
		return !AdIdManager.isChecking();
	}

	@Override
	public final void onFinished(boolean result) {
		String udid = AdIdManager.getAdId();
		if(!TextUtils.isEmpty(udid))
		{
			SdkLog.debug("### get udid from adid. udid=" + udid);
        	String stored = AppConfig.getUdid();
        	// A null stored UDID is compared as "NULL", so a first ID normally counts as a change
        	// and clears the cache.
        	if (stored == null) stored = "NULL";
        	if (!udid.equals(stored))
        	{
        		SdkLog.debug("##### udid was changed: " + stored + " => " + udid);
        		DataCache.clear();
        		AppConfig.clearUdid();
        		AppConfig.setUdidChanged(true);
        	}
        	AppConfig.setUdid(udid);
        
        	if (listener != null) listener.onSuccess(udid);
		}
		else if (listener != null) listener.onError(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
	}
}
