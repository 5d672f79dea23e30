package jp.valdelix.sdk.init;

import jp.valdelix.sdk.common.SdkConfig;
import jp.valdelix.sdk.common.SdkType;

/**
 * Marks this configuration as the plain Valdelix SDK type.
 */
public final class ValdelixSdkType extends SdkConfig {

    public static SdkType sdkType = SdkType.SDK_VALDELIX;
}
