/*
 * Receives the app list from AppliListFetcher and finds which listed apps are installed on this
 * device. It keeps their IDs in DataCache under "packageInstalled_R9" and reports them to the
 * server. RewardManager.getInstalledPackages reads the same key, so the value stored here must
 * stay a List of String. Errors from the fetch are ignored.
 */
package jp.valdelix.sdk.applist;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InstalledListCallback extends ResultListener
{
    private RewardManager manager;
    
    InstalledListCallback(RewardManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public final void onSuccess(Object result)
    {
        JSONArray appliList = (JSONArray)result;
        
        // A null result still stores an empty list for 60*60*24*3 = 259200 seconds (three days),
        // so readers find a list rather than nothing.
        if(appliList == null)
        {
            // リストが取得できなかった場合は空のリストを登録しておく。
            DataCache.put("packageInstalled_R9", new ArrayList<String>(), 60 * 60 * 24 * 3); // 3 days
        }
        else
        {
            List<String> installedApplis = new ArrayList<String>();
            
            // サーバから取得したリストの中から、実行端末にインストールされているアプリを特定する。
            int appliArrayLength = appliList.length();
            for (int i = 0; i < appliArrayLength; i++)
            {
                try
                {
                    // An entry lacking appli_info, appli_id or default_package throws, is logged
                    // and skipped, and the rest of the list is still scanned.
                    JSONObject jsoApplilist = appliList.getJSONObject(i);
                    JSONObject jsoApplilist_info = jsoApplilist.getJSONObject("appli_info");
                    String appli_id = jsoApplilist_info.getString("appli_id");
                    if (SdkUtil.isInstalled(jsoApplilist_info.getString("default_package"))) installedApplis.add(appli_id);
                }
                catch (JSONException e)
                {
                    SdkLog.error(e);
                }
            }
            DataCache.put("packageInstalled_R9", installedApplis, 60 * 60 * 24 * 3); // 3 days
            
            // インストール済みのアプリがあればインストールレポートを送信する。
            if (installedApplis.size() > 0)
            {
                // The report's outcome is only logged; nothing here waits on it.
                manager.registerInstallReport(installedApplis, new ErrorLogCallback(manager));
            }
        }
    }
    
    @Override
    public final void  onError(Throwable e) {}
}
