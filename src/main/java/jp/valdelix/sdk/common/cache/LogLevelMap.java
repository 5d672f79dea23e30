package jp.valdelix.sdk.common.cache;

/**
 * ログのレベル
 */
final class LogLevelMap {
    /** ログレベルと出力処理の分岐値の対応付け */
    static final int[] levelIndex;
    static {
        int[] kValues = new int[LogLevel.values().length];
        try { kValues[0] = 1; } catch (NoSuchFieldError e) { /* never */ }
        try { kValues[1] = 2; } catch (NoSuchFieldError e) { /* never */ }
        try { kValues[2] = 3; } catch (NoSuchFieldError e) { /* never */ }
        try { kValues[3] = 4; } catch (NoSuchFieldError e) { /* never */ }
        try { kValues[4] = 5; } catch (NoSuchFieldError e) { /* never */ }
        levelIndex = kValues;
    }
}
