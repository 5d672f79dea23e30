package jp.valdelix.sdk.common.cache;

/**
 * An SDK event, kept encrypted with its key so that the log holds no plain event names.
 */
public final class EventLog {
    private final String value;

    private EventLog(String value) {
        this.value = value;
    }

    public static EventLog create(String key, String event) {
        // Encrypted once, here. toString shows only the encrypted text.
        return new EventLog(CryptoUtil.encrypt(key, event));
    }

    @Override
    public String toString() {
        return "event " + value;
    }
}
