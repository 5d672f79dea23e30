package jp.valdelix.sdk.common;

/**
 * Where the SDK's server is. The ad server's base URL is a setting: the system property
 * valdelix.server (default http://127.0.0.1:18081, this machine).
 */
public enum Environment {
    RELEASE,
    STAGING,
    SANDBOX,
    DEVELOP;

    public String getBaseUrl() {
        // Every constant answers the same URL, so the property, not the constant, picks the
        // server.
        return System.getProperty("valdelix.server", "http://127.0.0.1:18081");
    }
}
