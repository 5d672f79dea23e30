package jp.valdelix.sdk.init;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.NetworkCore;
import jp.valdelix.sdk.common.Environment;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.TaskRunner;
import jp.valdelix.sdk.common.cache.AdIdCache;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.cache.UdidFetcher;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.core.ValdelixCore;

/**
 * Entry point of the SDK. Initialization runs as a chain of callbacks: ValdelixCore, then
 * Analysis, then Recommend, then Reward. Each stage's failure goes straight to the caller's
 * callback.
 */
public final class SdkInitializer {

    /**
     * Set to true when the network init actually starts. Every stage's failure handler and the
     * final Reward success reset it to false. InitTimeoutTask waits on it so that only one
     * initialization runs at a time.
     */
    static Boolean initializing = false;

    /**
     * Runs after a successful initialization and again whenever a non-empty user id is set. Cache
     * cleanup happens before the UDID fetch, and PostInitCallback then starts the per-module work.
     */
    public static void runPostInitTasks() {

        if (SdkUtil.hasContext()) {
            new AdIdCache(ValdelixSdkType.sdkType).purgeStaleFiles();
            UdidFetcher.execute(new PostInitCallback());
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        NetworkCore.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ValdelixSdkの初期化を行う。
     * 
     * @param context applicationContext
     * @param appKey アプリキー
     * @param settings SDK設定パラメータ
     * @param callback コールバック。初期化が成功した場合は、ユーザーIDが返る。エラーの場合は、ValdelixErrorが返る。
     */
    public static void initialize(Context context, String appKey, Environment settings, ResultListener callback) {

        // This check comes before any callback is built, so an unsupported environment fails at
        // once. In that case the flag is never touched.
        if (!SdkUtil.isSupportedOs()) {
            callback.onError(new ValdelixError(ErrorCode.VALDELIX_SDK_VERSION_NOT_SUPPORTED));
            return;
        }
        // The chain is built back to front because each stage needs its successor. The original
        // callback is passed to every stage so that any failure reaches the caller directly.
        RewardInitCallback rewardCallback = new RewardInitCallback(callback);

        RecommendInitCallback recommendCallback = new RecommendInitCallback(rewardCallback, callback);

        AnalysisInitCallback analysisCallback = new AnalysisInitCallback(recommendCallback, callback);

        ValdelixCoreInitCallback valdelixCallback = new ValdelixCoreInitCallback(analysisCallback, callback);

        InitTimeoutTask backgroundInit = new InitTimeoutTask(context, appKey, settings, valdelixCallback, callback);
        SdkLog.debug("########## initialize requested. ##########");
        // The task only starts once no other initialization holds the flag. If the wait does not
        // succeed, the caller gets VALDELIX_UNEXPECTED_ERROR instead.
        TaskRunner.execute(initializing, backgroundInit);
    }

    /**
     * The id is stored before ValdelixCore sees it. Post-init tasks are skipped for a null or
     * empty id.
     */
    public static void setUserId(String userId) {

        if (SdkUtil.hasContext()) {
            SdkLog.debug("##### set userid = " + userId);
            AppConfig.setUserId(userId);

            ValdelixCore valdelixCore = new ValdelixCore();
            valdelixCore.setUserIdAppli(null);
            if (!TextUtils.isEmpty(userId)) {
                runPostInitTasks();
            }
        }
    }
}
