/*
 * Holds the recommend SDK type and derives the two preference keys for its flags by passing fixed
 * strings to CryptoUtil.encrypt on each call.
 */
package jp.valdelix.sdk.recommend;

import jp.valdelix.sdk.common.SdkConfig;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.cache.CryptoUtil;

public final class RecommendConfig extends SdkConfig {

    public static SdkType sdkType = SdkType.SDK_RECOMMEND;

    public static final String getInitializedFlagKey() {

        return CryptoUtil.encrypt("RecommendInitializedFlg", "InitializedFlg");
    }
    
    public static final String getInstalledFlagKey() {
        
        return CryptoUtil.encrypt("RecommendInstalledFlg", "InstallFlg");
    }
}
