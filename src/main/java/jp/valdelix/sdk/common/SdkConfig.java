package jp.valdelix.sdk.common;

/**
 * Base of the modules' configuration classes, which each name their SdkType.
 */
public class SdkConfig {
}
