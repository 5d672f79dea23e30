package jp.valdelix.sdk.common;

/**
 * The SDK's modules. Each has its own preferences, cache folder and key prefix; its code is what an
 * intent carries as "sdktype".
 */
public enum SdkType {
    SDK_VALDELIX("valdelix", "0"),
    SDK_REWARD("reward", "1"),
    SDK_RECOMMEND("recommend", "2");

    private final String name;
    private final String code;

    SdkType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCacheDirName() {
        // For example, SDK_REWARD gives ".reward".
        return "." + name;
    }

    public String getPrefix() {
        return name;
    }

    /** The type with this code, or null. */
    public static SdkType fromCode(String code) {
        for (SdkType type : values()) {
            // equals is called on the constant's code, so a null code gives null rather than
            // throwing.
            if (type.code.equals(code)) return type;
        }
        return null;
    }
}
