/*
 * Keeps a per-device copy of the advertising ID in external storage, one text file per package
 * holding "adId;adTrackingLimited;deviceKey", and runs lookups and cleanup against the app list
 * from the APP_A1 endpoint. saveAdIdFile writes this app's file, and loadAdIdFile reads a file
 * back only when its stored device key matches AppConfig's. findAdId and purgeStaleFiles both go
 * through fetchAppliList. That method answers from DataCache or fetches the list through
 * AppListHandler, then hands the array to AppliSearchHandler or AppliCacheCleaner. Those handlers
 * read sdkType and call loadAdIdFile directly on this instance.
 */
package jp.valdelix.sdk.common.cache;

import android.content.Context;
import android.provider.BaseColumns;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.init.ValdelixSdkType;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public final class AdIdCache implements BaseColumns {
    
    /**
     * SDK種別
     */
    SdkType sdkType;
    
    /**
     * @param sdkType SDK種別
     */
    public AdIdCache(SdkType sdkType) {
        // Selects the cache directory through getCacheDirName; AppliCacheCleaner reads the same
        // field, so both classes resolve the same directory.
        this.sdkType = sdkType;
    }
    
    /**
     * ADIDをファイルから読み込む
     * @param packageName 読み込むADIDのパッケージ名
     * @return {ADID, adTrackingLimited}、見つからない場合は null
     */
    String[] loadAdIdFile(String packageName) {
        // Stays null on every failure path: storage not writable, directory or file missing, path
        // outside the directory, fewer than three fields, a device key mismatch, or a read error.
        String[] adIdHolder = null;
        // check the external storage state
        if (SdkUtil.isExternalStorageWritable()) {
            // read ADID file from external storage
            File extDir = SdkUtil.externalDirectory(sdkType.getCacheDirName());
            String path = null;
            File f = null;
            if (extDir.exists()) {
                // packageName is used as given, so a name like "../a" under /x/cache resolves to
                // /x/a.txt; isInDir rejects it because that path does not start with "/x/cache/".
                path = extDir.getPath() + "/" + packageName + ".txt";
                f = new File(path);
                if (isInDir(extDir, f) && f.exists()) {
                    try (FileInputStream fis = new FileInputStream(f)) {
                        // The whole file is read into one buffer sized by available() and decoded
                        // with the platform default charset.
                        byte[] buffer = new byte[fis.available()];
                        fis.read(buffer);
                        String str = new String(buffer);
                        // Example: "abc;true;K1" splits into three parts and passes the length
                        // check, while "abc;true" yields null; fields after the third are ignored.
                        String[] strs = str.split(";");
                        if (strs.length >= 3) {
                            String adId = strs[0];
                            String adTrackingLimited = strs[1];
                            // 保存されたdeviceKeyと一致する場合は成功とする
                            if (AppConfig.getDeviceKey().equals(strs[2])) {
                                adIdHolder = new String[] {adId, adTrackingLimited};
                                SdkLog.logWithCaller("ADID found (ES): " + packageName + " => " + adId + "/" + adTrackingLimited);
                            }
                        }
                    } catch (Exception e) {
                        SdkLog.logException(e);
                    }
                }
            }
        }
        return adIdHolder;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The appended
     * separator keeps a sibling such as "cache2/a.txt" from matching a directory named "cache".
     * Any IOException counts as outside.
     */
    private static boolean isInDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * ContentProvider から ADID を取得する（常に null を返す）
     */
    String[] loadAdIdFromProvider(String appliId, String packageName) {
        return null;
    }

    /**
     * アプリ一覧API (APP_A1) を叩く、キャッシュがある場合はそれを利用する
     */
    private void fetchAppliList(ResultListener listener) {
        // APP_A1 is the DataCache key that AppListHandler stores the list under. On a hit the
        // listener runs synchronously on the caller's thread; otherwise AppListHandler calls it
        // once the GET completes.
        JSONArray applis = (JSONArray) DataCache.get("APP_A1");
        if (applis != null) {
            SdkLog.logWithCaller("=== get Appli list (APP_A1) : cached");
            listener.onSuccess(applis);
        } else {
            SdkLog.logWithCaller(">>> get Appli list (APP_A1)");
            ApiClient client = ApiClient.create(ValdelixSdkType.sdkType);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // Only the common parameters are sent, and the client is built for
            // ValdelixSdkType.sdkType rather than this instance's sdkType.
            params.addAll(AppConfig.getCommonParams());
            client.get(ApiEndpoint.APP_A1_APP_INFO.getUrl(), params, new AppListHandler(this, listener));
        }
    }
    
    /**
     * アプリ一覧にあるパッケージのADIDファイルを削除する
     */
    public final void purgeStaleFiles() {
        // Deletion happens after the list is available, and only for files that loadAdIdFile
        // accepts, that is, files carrying this device's key.
        fetchAppliList(new AppliCacheCleaner(this));
    }

    /**
     * ADIDをファイルに保存
     * @param adId ADID
     * @param adTrackingLimited adtrackingの許諾状態
     * @param deviceKey
     * @param packageName ログ出力用のパッケージ名
     */
    public final void saveAdIdFile(String adId, String adTrackingLimited, String deviceKey, String packageName) {
        // write ADID file to external storage
        if (SdkUtil.isExternalStorageWritable()) {
            File extDir = SdkUtil.externalDirectory(sdkType.getCacheDirName());
            if (!extDir.exists()) {
                extDir.mkdir();
            }
            Context context = AppConfig.getContext();
            // The file is always named after this app's own package, not after packageName, which
            // only appears in the log line; loadAdIdFile with this app's package name finds it.
            String path = extDir.getPath() + "/" + context.getPackageName() + ".txt";
            File f = new File(path);
            f.getParentFile().mkdir();
            try {
                // false truncates any earlier content, so each save replaces the whole record.
                FileOutputStream fos = new FileOutputStream(f, false);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                StringBuilder builder = new StringBuilder();
                // The field order must match loadAdIdFile: ADID, tracking flag, device key, joined
                // by ";". A value containing ";" would shift the fields when the file is read
                // back.
                builder.append(adId).append(";")
                       .append(adTrackingLimited).append(";")
                       .append(deviceKey);
                bw.write(builder.toString());
                bw.flush();  // バッファをフラッシュ
                bw.close();
                SdkLog.logWithCaller("wrote ADID: " + path + " => " + adId + "/" + deviceKey + "(" + packageName + ")");
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    /**
     * 保存済みのADIDを検索する
     */
    public final void findAdId(ResultListener listener) {
        // The listener receives a two-element {ADID, adTrackingLimited} array or null;
        // AppliSearchHandler decides the order in which packages are tried.
        fetchAppliList(new AppliSearchHandler(this, listener));
    }
}
