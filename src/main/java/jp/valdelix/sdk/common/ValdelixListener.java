package jp.valdelix.sdk.common;

/**
 * What the SDK tells an app about an ad it shows. Every event has an empty default.
 */
public interface ValdelixListener {
    /**
     * The empty defaults let an app override only the events it needs.
     */
    default void onLoaded() {
    }

    default void onOpened() {
    }

    default void onClosed() {
    }

    default void onSoundUseStarted() {
    }

    default void onSoundUseFinished() {
    }

    default void onError(int code, String message) {
    }
}
