/*
 * Static entry points for recommend features, backed by one shared RecommendNetworkCore. Most
 * calls first check the SDK context through SdkUtil, reporting to the given listener, then
 * delegate: display calls wrap the listener in an AdViewListener and hand off to the core, data
 * calls load ad lists or unread counts, and prepare marks the shared core for a later
 * showRecommend, which clears that mark.
 */
package jp.valdelix.sdk.recommend;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.io.Serializable;

import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ValdelixListener;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ResultListener;

public final class RecommendFacade implements Serializable {

    /**
     * Created when the class is initialized and shared by the facade's calls, so the activity and
     * prepared flag set by prepare stay on it for later calls.
     */
    private static RecommendNetworkCore core = new RecommendNetworkCore();

    /**
     * 隠蔽コンストラクター
     */
    private RecommendFacade() {}

    public static void openRecommend(Activity activity, String location, AdModel adModel, String adKey,
            ValdelixListener listener) {

        AdViewListener adListener = new AdViewListener(null, adModel, adKey, listener);
        if (SdkUtil.checkContext(null, adListener)) {
            RecommendNetworkCore networkCore = core;
            AdLayer layer = AdLayer.MIDDLE;
            // A null activity is reported as VALDELIX_PARAMETER_ERROR through the listener
            // instead of being thrown.
            if (SdkUtil.checkContext(adListener)) {
                if (activity == null) {
                    if (adListener != null) {
                        adListener.onError(new ValdelixError(ErrorCode.VALDELIX_PARAMETER_ERROR));
                    }
                } else {
                    // Ad data is loaded first, and AdDisplayCallback opens the view on the
                    // MIDDLE layer with that data.
                    networkCore.loadAdData(adModel, new AdDisplayCallback(networkCore, activity, adListener,
                            null, null, adModel, adKey, layer));
                }
            }
        }
    }

    public static void openVideo(Activity activity, String videoUrl, ValdelixListener listener) {

        AdViewListener adListener = new AdViewListener(null, null, null, listener);
        // Requires a supported OS as well as a context; the video activity is then launched with a
        // request code tied to the listener (see startVideoActivity).
        if (SdkUtil.isSupportedOs() && SdkUtil.checkContext(adListener)) {
            RecommendNetworkCore.startVideoActivity(activity, videoUrl, adListener);
        }
    }

    public static void prepare(Activity activity, ViewGroup layout) {

        // Without a context this does nothing and reports nothing, since there is no listener.
        if (SdkUtil.hasContext()) {
            core.setActivity(activity);
            core.setPrepared();
        }
    }

    public static void showRecommend(Activity activity, ViewGroup rootView, String location, Rect area, AdModel adModel,
            String adKey, AdLayer layer, ValdelixListener listener) {

        AdViewListener adListener = new AdViewListener(null, adModel, adKey, listener);
        // showInLayout receives a null layout and clears the prepared flag set by prepare.
        if (SdkUtil.isSupportedOs() && SdkUtil.checkContext(adListener)) {
            core.showInLayout(activity, null, area, adModel, adKey, layer, adListener);
        }
    }

    /**
     * 未読数を取得する。
     * 
     * @param adModel
     * @param location
     * @param listener
     */
    public static void loadCategoryLocation(AdModel adModel, String location, ResultListener listener) {

        // The listener receives the unread count as an Integer; the chain is login, then
        // ReadAllCheckCallback posting the check request, then UnreadCountCallback reading
        // unread_count.
        if (SdkUtil.checkContext(listener)) {
            RecommendNetworkCore networkCore = core;
            if (SdkUtil.checkContext(listener)) {
                UnreadCountCallback callback = new UnreadCountCallback(networkCore, listener);
                ReadAllCheckCallback readAllCheck = new ReadAllCheckCallback(networkCore, adModel, location, callback,
                        listener);
                // An exception thrown while starting the login is only logged, so the listener
                // hears nothing in that case.
                try {
                    networkCore.login(readAllCheck);
                } catch (Exception e) {
                    SdkLog.error(e);
                }
            }
        }
    }

    /**
     * カテゴリ別の広告データを取得する
     * 
     * @param adModel
     * @param listener
     */
    public static void loadCategory(AdModel adModel, ResultListener listener) {

        if (SdkUtil.checkContext(listener)) {
            RecommendNetworkCore networkCore = core;
            // The listener gets loadAdData's result directly, with no wrapping here.
            networkCore.loadAdData(adModel, listener);
        }
    }

    /**
     * loadCategory(AdModel.LIST, ...) と同じ
     * 
     * @param listener
     */
    public static void loadList(ResultListener listener) {

        if (SdkUtil.checkContext(listener)) {
            // A failed context check here stops the call before loadCategory runs its own check.
            loadCategory(AdModel.LIST, listener);
        }
    }

    /**
     * 広告テンプレートを再取得する
     * 
     * @param listener
     */
    public static void refresh(ResultListener listener) {

        // The listener is used only for the context check; the template reload reports through the
        // core's own callback chain, not to it.
        if (SdkUtil.checkContext(listener)) {
            RecommendNetworkCore networkCore = core;
            networkCore.loadAppTemplate();
        }
    }
}
