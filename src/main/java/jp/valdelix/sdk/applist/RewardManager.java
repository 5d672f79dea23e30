/*
 * Runs the reward SDK's initialization and its install reporting. initialize skips the server step
 * only when the encrypted initialization flag reads "1" and a UDID exists. Otherwise it either
 * accepts a stored campaign flag as proof of an earlier install post or posts the install, with
 * RewardInitCallback and RewardPostCallback setting or clearing the flags. start logs in with an
 * AppliListFetcher, whose list reaches InstalledListCallback; that callback caches installed app
 * IDs and calls registerInstallReport, which sends ten IDs per request and leaves the rest to
 * InstallReportCallback.
 */
package jp.valdelix.sdk.applist;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.NetworkCore;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.PreferenceStore;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.cache.CryptoUtil;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * リワード基盤での初期化処理を含むクラスです。
 */
public final class RewardManager extends NetworkCore
{
    /**
     * The preferences store must be opened before any flag is read; which store opens depends on
     * the SDK type taken from RewardConstants.
     */
    public RewardManager()
    {
        this.preferences = new PreferenceStore();
        this.sdkType = RewardConstants.sdkType;
        this.preferences.open(SdkUtil.preferences(this.sdkType));
    }
    
    public final void   initialize(ResultListener listener)
    {
        // 初期化完了後に渡すリスナーをここで作成する。
        ResultListener _listener = new RewardInitCallback(this, listener);
        
        SdkLog.debug("########## reward initialize started. ##########");

        // 初期化済みかどうかの判定
        //  -> 初期化済みフラグを保持している場合で、その値が"1"に設定されている
        //     かつ、UDIDが存在する。
        boolean initialized = false;
        
        // Without a context the flag is not read, and initialization counts as not done.
        if (SdkUtil.hasContext())
        {
            String initializedFlg = this.preferences.get(RewardConstants.getInitializedFlagKey());
            
            if (initializedFlg != null)
            {
                // 取得したフラグを復号化
                String decodedFlg = CryptoUtil.decrypt("RewardInitializedFlg", initializedFlg);
                
                // Only a flag that decrypts to exactly "1" counts; a flag that fails to decrypt
                // (null) counts as not initialized.
                initialized = (decodedFlg != null) && decodedFlg.equals("1");
            }
        }
        
        // Even with the flag set, a missing UDID forces the full sequence.
        if (!initialized || (AppConfig.getUdid() == null))
        {
            try
            {
                // SDKバージョンチェック
            	if (!SdkUtil.isSupportedOs())
                {
                    // The failure goes through the wrapper, which also removes any stored
                    // initialization flag.
                    _listener.onError(new ValdelixError(ErrorCode.VALDELIX_SDK_VERSION_NOT_SUPPORTED));
                    return;
                }

                boolean appFinished = false;
                
                // キャンペーン登録済みかどうかの判定
            	{
            		String encodedFlg = this.preferences.get(RewardConstants.getCampaignFlagKey());
            		String decodedFlg = (encodedFlg == null) ? null :
            		                    CryptoUtil.decrypt("RewardCampaignFlg", encodedFlg);
            		// Any campaign flag that decrypts counts as finished; its decrypted value is
            		// not checked.
            		appFinished = (decodedFlg != null);
            		if (appFinished)
            		{
            			SdkLog.debug("### post application already finished.");
            		}
            	}

            	// On the finished path the wrapper's onSuccess(null) still stores the
            	// initialization flag and reports the UDID, so the next call takes the fast path.
            	if (appFinished)
            	{
            		// 前回既にキャンペーンに登録していることが判明したらリワード側の初期化処理も完了として終わりでよい
            		_listener.onSuccess(null);
            	}
            	else
            	{
            		// アプリインストールを送信
            		ApiClient connector = this.getApiClient();
            		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
            		args.add(new BasicNameValuePair("appli_id", AppConfig.getAppId()));
            		args.add(new BasicNameValuePair("udid",     AppConfig.getUdid()));
            		args.addAll(AppConfig.getInstallParams());
            		// RewardPostCallback stores the campaign flag on a success answer and then
            		// calls the wrapper, so both flags end up set.
            		connector.post(ApiEndpoint.REWARD_R1_APP_INSTALL.getUrl(), args, new RewardPostCallback(this, _listener));
            	}
            }
            catch (Exception e)
            {
                // Any exception thrown while building or sending the request is reported through
                // the wrapper, which clears the initialization flag.
                SdkLog.error(e);
                _listener.onError(e);
            }

        }
        else
        {
            // 初期化済みなのでコールバックだけ呼んで終わり
            SdkLog.debug("########## reward already initialized. ##########");
            // The already-initialized path calls the raw listener, so no flag is rewritten here.
            if (listener != null) listener.onSuccess(AppConfig.getUdid());
        }
    }
    
    // インストールパッケージ判定に必要な静的メソッド
    public static List<String> getInstalledPackages()
    {
        // This unchecked cast relies on InstalledListCallback storing a List under this key.
        List<String> result = (List<String>)DataCache.get("packageInstalled_R9");
        // Callers get an empty list rather than null when the cache holds nothing under this key.
        if (result == null) result = new ArrayList<String>();
        return result;
    }
    
    /*-------------- インストールリスト作成 --------------*/
    
    // インストールされているパッケージをチェックし、それに対応するApp-Applist情報をサーバから取得。
    // その後、対応するApp-Applistのインストール結果をサーバに送信する。
    public final void start()
    {
        // キャッシュされているならキャッシュされたリストを取得し、IDリストを送信する。
        // 最初はキャッシュがないのでサーバから取得する流れになる。
        InstalledListCallback installedListCallback = new InstalledListCallback(this);
        // The fetcher is the login listener, and it hands the app list to InstalledListCallback.
        AppliListFetcher fetcher = new AppliListFetcher(this, installedListCallback);
        
        try
        {
            // Exceptions thrown by login itself are only logged, because start has no listener to
            // report to.
            this.login(fetcher);
        }
        catch (Exception e)
        {
            SdkLog.error(e);
        }
    }
    
    /**
     * installedAppliIds must not be null; an empty list still sends one request carrying no IDs.
     */
    protected final void registerInstallReport(List<String> installedAppliIds, ResultListener listener)
    {
    	// On an unsupported OS the chain stops before any request, so the remaining IDs are never
    	// sent.
    	if(!SdkUtil.isSupportedOs())
    	{
    		if(listener != null)
      		{
      			listener.onError(new ValdelixError(ErrorCode.VALDELIX_SDK_VERSION_NOT_SUPPORTED));
      		}
      		return;
    	}
  
    	// 10件ずつ送信し、残りは次回に回す
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        List<String> exceedList = new ArrayList<String>();
        // For example, 23 IDs send indices 0–9 now and put 13 in exceedList; the callback then
        // sends 10 and finally 3, for three requests in all.
        for (int i = 0; i < installedAppliIds.size(); i++)
        {
            if (i < 10) args.add(new BasicNameValuePair("appli_id_list[]", installedAppliIds.get(i)));
            else        exceedList.add(installedAppliIds.get(i));
        }
        
        SdkLog.debug(args.toString());
        // InstallReportCallback keeps the leftover list and calls this method again after a
        // success answer.
        this.getApiClient().post(ApiEndpoint.REWARD_R8_APP_INSTALL_REPORT_REGIST.getUrl(), args,
            new InstallReportCallback(this, exceedList, listener));
    }
}
