/*
 * Serves as the login listener that RewardManager.start passes in, and supplies the app list to
 * the wrapped callback. On login success it sends the list cached in DataCache under the SDK
 * prefix plus "_R9" straight to the callback. If nothing is cached, it requests the list from the
 * server with the common parameters, and an AppListHandler built around this fetcher handles the
 * answer. Login failures are logged and passed to the callback unchanged.
 */
package jp.valdelix.sdk.applist;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

final class AppliListFetcher extends ResultListener
{
    private RewardManager manager;
    final ResultListener callback;
    final String appliCacheKey;

    AppliListFetcher(RewardManager manager, ResultListener callback)
    {
    	// The cache key depends on the SDK type, so each SDK type looks up its own list.
    	this.appliCacheKey = manager.sdkType.getPrefix() + "_R9";
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object)
    {
        // The login result object is not read; only the cache decides between the cached list and
        // a new request.
        JSONArray applilist = (JSONArray)DataCache.get(appliCacheKey);

		if(applilist != null)
        {
            SdkLog.debug("=== get Appli list (" + appliCacheKey + ") : cached");
            if(callback != null){callback.onSuccess(applilist);}
        }
        else
        {
            {
            	String targetUri = ApiEndpoint.REWARD_R9_APP_INSTALLED_APPLIID_INDEX.getUrl();
            	SdkLog.debug(">>> get Appli list (" + appliCacheKey + ")");
            	ApiClient connector = manager.getApiClient();
				List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
				args.addAll(AppConfig.getCommonParams());
				// The answer goes to the handler rather than back to this method, which returns
				// right after issuing the request.
				connector.get(targetUri, args, new AppListHandler(this));
            }
        }
    }

    @Override
    public final void  onError(Throwable e)
    {
        SdkLog.error(e);
        SdkLog.debug("<<< get Appli list (" + appliCacheKey + ") : failed");
        
        if (callback != null) callback.onError(e);
    }
}
