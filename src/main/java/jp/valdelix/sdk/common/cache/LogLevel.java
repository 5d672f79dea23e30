/*
 * Fixed log levels from VERBOSE as 1 up to ERROR as 5, which values() returns in that order.
 */
package jp.valdelix.sdk.common.cache;

/**
 * ログのレベル(1〜5)
 */
final class LogLevel {
    static final int VERBOSE = 1;
    static final int DEBUG = 2;
    static final int INFO = 3;
    static final int WARN = 4;
    static final int ERROR = 5;

    private LogLevel() {
    }

    static int[] values() {
        return new int[] { VERBOSE, DEBUG, INFO, WARN, ERROR };
    }
}
