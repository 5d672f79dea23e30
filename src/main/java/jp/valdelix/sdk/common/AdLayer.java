package jp.valdelix.sdk.common;

/**
 * Where an ad area sits vertically; its value is sent as vertical_align.
 */
public enum AdLayer {
    /**
     * These numbers are sent to the server, so they must not change.
     */
    TOP(1),
    MIDDLE(2),
    BOTTOM(3);

    private final int value;

    AdLayer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
