package jp.valdelix.sdk.applist;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.SdkEnvironment;
import jp.valdelix.sdk.common.cache.LogUtil;
import jp.valdelix.sdk.common.net.HttpConnector;
import jp.valdelix.sdk.common.net.ResultCallback;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Supplies the server app list to the callback, from DataCache when present or otherwise by a
 * request.
 */
final class AppliListFetcher extends ResultCallback
{
    private RewardManager manager;
    final ResultCallback callback;
    final String appliCacheKey;

    AppliListFetcher(RewardManager manager, ResultCallback callback)
    {
    	// The cache key is the SDK prefix plus "_R9". InstalledListCallback stores under the fixed
    	// key "packageInstalled_R9", so the two match only when the prefix is "packageInstalled".
    	this.appliCacheKey = manager.sdkType.getPrefix() + "_R9";
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object)
    {
        // A non-JSONArray value cached under this key makes the cast throw.
        JSONArray applilist = (JSONArray)DataCache.get(appliCacheKey);

		if(applilist != null)
        {
            LogUtil.debug("=== get Appli list (" + appliCacheKey + ") : cached");
            if(callback != null){callback.onSuccess(applilist);}
        }
        else
        {
            {
            	String targetUri = ApiEndpoint.REWARD_R9_APP_INSTALLED_APPLIID_INDEX.getUrl();
            	LogUtil.debug(">>> get Appli list (" + appliCacheKey + ")");
            	HttpConnector connector = manager.getConnector();
				List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
				args.addAll(SdkEnvironment.getCommonParameters());
				// AppListHandler receives this fetcher, and the list then reaches the callback.
				connector.get(targetUri, args, new AppListHandler(this));
            }
        }
    }

    @Override
    public final void  onFailure(Throwable e)
    {
        LogUtil.error(e);
        LogUtil.debug("<<< get Appli list (" + appliCacheKey + ") : failed");
        
        if (callback != null) callback.onFailure(e);
    }
}
