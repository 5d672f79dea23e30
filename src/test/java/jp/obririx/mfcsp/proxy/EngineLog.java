package jp.obririx.mfcsp.proxy;

/** What the engine stand-in (libjniproxy) was told, one call a line. */
public final class EngineLog {
    static {
        // Loaded on first use of the class, before take can be called.
        System.loadLibrary("jniproxy");
    }

    private EngineLog() {
    }

    /** The calls since the last take. */
    public static native String take();
}
