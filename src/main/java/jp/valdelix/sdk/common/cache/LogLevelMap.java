/*
 * Maps positions to LogLevel constants. SdkLog reads slot level-1, and these five assignments need
 * values() to have at least five entries.
 */
package jp.valdelix.sdk.common.cache;

/**
 * ログのレベル
 */
final class LogLevelMap {
    /** ログレベルと出力処理の分岐値の対応付け */
    static final int[] levelIndex;
    static {
        levelIndex = new int[LogLevel.values().length];
        levelIndex[0] = LogLevel.VERBOSE;
        levelIndex[1] = LogLevel.DEBUG;
        levelIndex[2] = LogLevel.INFO;
        levelIndex[3] = LogLevel.WARN;
        levelIndex[4] = LogLevel.ERROR;
    }
}
