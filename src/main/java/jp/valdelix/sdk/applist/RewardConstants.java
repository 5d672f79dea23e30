/*
 * Holds the reward SDK type and builds the preference keys for the initialization and campaign
 * flags. Each key is CryptoUtil's encryption of a fixed pair of strings, and the manager and both
 * callbacks go through these getters to reach the same entries.
 */
package jp.valdelix.sdk.applist;

import jp.valdelix.sdk.common.SdkConfig;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.cache.CryptoUtil;

/**
 * リワード基盤の定数定義
 */
public final class RewardConstants extends SdkConfig
{
    /**
     * Not final: the RewardManager constructor reads it, so assigning it changes the type used by
     * managers created afterwards.
     */
    public static SdkType sdkType    = SdkType.SDK_REWARD;
    
    /**
     * 初期化フラグを取得するためのキーを返します。
     * @return 初期化フラグを取得するためのキー
     */
    public static final String   getInitializedFlagKey()
    {
        return CryptoUtil.encrypt("RewardInitializedFlg", "InitializedFlg");
    }
    
    /**
     * キャンペーンフラグを取得するためのキーを返します。
     * @return キャンペーンフラグを取得するためのキー
     */
    public static final String   getCampaignFlagKey()
    {
        return CryptoUtil.encrypt("RewardCampaignFlg", "CampaignFlg");
    }
}
