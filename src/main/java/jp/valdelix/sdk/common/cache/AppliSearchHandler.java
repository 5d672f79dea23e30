/*
 * Picks one cached ADID from the app list. It collects {appli_id, default_package} pairs, asks
 * loadAdIdFromProvider for each and keeps the highest-ranked hit. Only if none is found does it
 * fall back to the external-storage files through loadAdIdFile. The result, or null when nothing
 * matches, goes to the wrapped listener's onSuccess, and a list-fetch failure goes to its onError.
 */
package jp.valdelix.sdk.common.cache;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.login.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppliSearchHandler extends ResultListener {
    
    private AdIdCache owner;
    private ResultListener listener;
    
    AppliSearchHandler(AdIdCache owner, ResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onError(Throwable t) {
        SdkLog.logException(t);
        if (listener != null) {
            listener.onError(t);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // A non-array result returns without calling the listener at all.
        if (!(result instanceof JSONArray)) {
            return;
        }
        JSONArray jsonArray = (JSONArray) result;
        List<String[]> packages = new ArrayList<String[]>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                packages.add(new String[] {
                    json.getString("appli_id")
                ,   json.getString("default_package")
                });
            } catch (Exception e) {
                // An entry missing either key is logged and left out, so both later passes only
                // see complete pairs.
                SdkLog.logException(e);
            }
        }
        
        // パッケージ優先度に従ってADIDを選択
        String[] adIdHolder = null;
        
        // search in media local package contentprovider
        SdkLog.logWithCaller("### Serching ADID from ContentProvider.");
        for (String[] entry : packages) {
            String[] adIdHold = owner.loadAdIdFromProvider(entry[0], entry[1]);

            // select higher priority ADID
            if (adIdHold != null) {
                // Provider hits are ranked by their third element with String.compareTo, which is
                // lexicographic, so "9" beats "10" because '9' > '1'. On a tie the earlier package
                // is kept.
                if (adIdHolder == null || adIdHold[2].compareTo(adIdHolder[2]) > 0) {
                    adIdHolder = adIdHold;
                }
            }
        }
        if (adIdHolder == null) {
            SdkLog.logWithCaller("### not found.");
            // search in media local cache
            SdkLog.logWithCaller("### Serching ADID from ExternalStorage.");
            // The storage fallback takes the first package in list order whose file passes
            // loadAdIdFile; later packages are not read.
            for (String[] entry : packages) {
                String packageName = entry[1];
                String[] adIdHold = owner.loadAdIdFile(packageName);
                if (adIdHold != null) {
                    adIdHolder = adIdHold;
                    break;
                }
            }
            if (adIdHolder != null) {
                SdkLog.logWithCaller("### found (" + adIdHolder[0] + "/" + adIdHolder[1] + ")");
                if (listener != null) {
                    listener.onSuccess(adIdHolder);
                }
            } else {
                SdkLog.logWithCaller("### not found.");
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        } else {
            SdkLog.logWithCaller("### found (" + adIdHolder[0] + "/" + adIdHolder[1] + ")");
            if (listener != null) {
                listener.onSuccess(adIdHolder);
            }
        }
    }

}
