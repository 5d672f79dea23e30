/*
 * Walks the app list and deletes each listed package's ADID file from the cache directory, but
 * only files that loadAdIdFile accepts, meaning they parse into three fields and carry this
 * device's key. Files for unlisted packages, or with another device's key, are left in place. Each
 * entry is handled on its own, so a bad entry is logged and skipped.
 */
package jp.valdelix.sdk.common.cache;

import java.io.File;
import java.io.IOException;

import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.login.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アプリ一覧にあるパッケージのADIDファイルを削除する
 */
final class AppliCacheCleaner extends ResultListener {
    
    private AdIdCache owner;
    
    AppliCacheCleaner(AdIdCache owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        // Anything other than a JSONArray is ignored without a log line.
        if (!(result instanceof JSONArray)) {
            return;
        }
        JSONArray jsonArray = (JSONArray) result;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                // The value is discarded, but getString throws when appli_id is missing, so such
                // entries are skipped by the catch below.
                json.getString("appli_id");
                String packageName = json.getString("default_package");
                String[] adIdHold = owner.loadAdIdFile(packageName);
                if (adIdHold != null) {
                    // delete
                    if (SdkUtil.isExternalStorageWritable()) {
                        // Rebuilds the same path that loadAdIdFile used, from the owner's sdkType,
                        // so the check and the delete target the same file.
                        File extDir = SdkUtil.externalDirectory(owner.sdkType.getCacheDirName());
                        String path = null;
                        File f = null;
                        if (extDir.exists()) {
                            path = extDir.getPath() + "/" + packageName + ".txt";
                            f = new File(path);
                            if (isInDir(extDir, f) && f.exists()) {
                                if (f.delete()) {
                                    SdkLog.logWithCaller("deleted: " + path);
                                } else {
                                    SdkLog.logWithCaller("delete failed: " + path);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        SdkLog.logException(t);
    }

    /**
     * Same canonical-path check as AdIdCache.isInDir: the file must resolve below dir plus a
     * separator, and an IOException counts as outside.
     */
    private static boolean isInDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
