/*
 * Static logging helpers over android.util.Log, gated by the SDK environment. logWithCaller
 * prefixes a timestamp, tags the line with Class.method taken from the stack, and routes it
 * through logInfo. logException prints one such line for the exception and one for each stack
 * frame. Output appears only when isLoggingEnabled allows it and, for info lines, when
 * logWithLevel's extra SANDBOX rule also passes.
 */
package jp.valdelix.sdk.common.cache;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.Environment;
import jp.valdelix.sdk.common.SdkUtil;

public class SdkLog {
    /**
     * ログ出力レベル
     */
    private int level;

    public SdkLog(ViewGroup view) {}
    
    /**
     * 指定レベルによるログ出力
     * @param logLevel ログレベル
     * @param tag TAG
     * @param msg メッセージ
     * @param thw 例外または null
     * @return 出力したメッセージの文字数；出力無しの場合は 0
     */
    private static int logWithLevel(int logLevel, String tag, String msg, Throwable thw) {
        int result = 0;
        if (isLoggingEnabled()) {
            // logLevel is looked up in LogLevelMap at index logLevel-1, so a value of 0, or one
            // above the array length, throws. Any mapped value other than INFO, WARN or ERROR logs
            // nothing and returns 0.
            switch (LogLevelMap.levelIndex[logLevel-1]) {
            case LogLevel.INFO:
                // Info output needs debug mode or any environment other than SANDBOX. Combined
                // with isLoggingEnabled, this means SANDBOX without debug prints no info lines,
                // while DEVELOP always does.
                if (AppConfig.isDebug() || AppConfig.getEnvironment() != Environment.SANDBOX) {
                    result = Log.i(tag, msg);
                }
                break;
            case LogLevel.WARN:
                result = Log.w(tag, msg);
                break;
            case LogLevel.ERROR:
                result = Log.e(tag, msg);
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * 情報ログの出力
     * @param tag TAG
     * @param msg メッセージ
     * @return 出力したメッセージの文字数；出力無しの場合は 0
     */
    public static int logInfo(String tag, String msg) {
        return logWithLevel(LogLevel.INFO, tag, msg, null);
    }
    
    /**
     * 情報ログの出力
     * 処理時間とクラス名、メソッド名を自動的に出力する
     * @param msg メッセージ
     */
    public static void logWithCaller(String msg) {
        // The timestamp is added even when logging is off; only the stack walk is skipped then.
        msg = "[" + SdkUtil.timeNow() + "] " + msg;
        String clazzMethod;
        if (!isLoggingEnabled()) {
            clazzMethod = "";
        } else {
            // Index 5 is fixed, so the frame it names shifts with each wrapper call (log, debug,
            // logException) between the real caller and here. Stacks of five frames or fewer fall
            // back to the last frame.
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();
            StackTraceElement ste = null;
            if (stes.length == 0) {
                ste = null;
            } else if (stes.length <= 5) {
                ste = stes[stes.length-1];
            } else {
                // 呼び出し元のフレーム
                ste = stes[5];
            }
            if (ste == null) {
                clazzMethod = "";
            } else {
                // Keeps only the simple class name: class "a.b.AdIdCache" with method "findAdId"
                // becomes the tag "AdIdCache.findAdId".
                clazzMethod = ste.getClassName().substring(ste.getClassName().lastIndexOf(".")+1) + "." + ste.getMethodName();
            }
        }
        logInfo(clazzMethod, msg);
    }
    
    /**
     * アプリケーション例外を出力する
     * @param e
     */
    public static void logException(Throwable e) {
        if (isLoggingEnabled()) {
            StackTraceElement[] traces = e.getStackTrace();
            // Each line goes through logWithCaller, so it gets its own timestamp and caller tag
            // and follows the same output rules.
            logWithCaller(e.getClass().getName() + ": " + e.getMessage());
            
            for (StackTraceElement trace: traces) {
                String className = trace.getClassName();
                String methodName = trace.getMethodName();
                String fileName = trace.getFileName();
                int lineNumber = trace.getLineNumber();

                StringBuilder builder = new StringBuilder();
                builder.append("   at ").append(className);

                if (!TextUtils.isEmpty(methodName)) {
                    builder.append(".").append(methodName);
                }

                builder.append("(");

                // Frames without a file name print "(unknown source)"; otherwise they print
                // "(File.java:N)", where N can be negative for native frames.
                if (!TextUtils.isEmpty(fileName)) {
                    builder.append(fileName);
                    builder.append(":").append(lineNumber);
                } else {
                    builder.append("unknown source");
                }
                builder.append(")");
                logWithCaller(builder.toString());
            }
        }
    }

    /** ログ出力(呼び出し元付き) */
    public static void log(String msg) {
        logWithCaller(msg);
    }

    public static void debug(String msg) {
        logWithCaller(msg);
    }

    /** 例外の出力 */
    public static void log(Throwable e) {
        logException(e);
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void exception(Throwable e) {
        logException(e);
    }

    /**
     * エラーログの出力
     * @param tag TAG
     * @param msg メッセージ
     * @return 出力したメッセージの文字数；出力無しの場合は 0
     */
    public static int logError(String tag, String msg) {
        return logWithLevel(LogLevel.ERROR, tag, msg, null);
    }

    /**
     * ログ出力可否の判定
     */
    private static boolean isLoggingEnabled() {
        boolean result = false;
        // RELEASE disables logging even in debug mode. DEVELOP and SANDBOX always enable it, and
        // any other environment follows AppConfig.isDebug().
        if (AppConfig.getEnvironment() == Environment.RELEASE) {
        } else if (AppConfig.getEnvironment() == Environment.DEVELOP) {
            result = true;
        } else if (AppConfig.getEnvironment() == Environment.SANDBOX) {
            result = true;
        } else if (AppConfig.isDebug()) {
            result = true;
        }
        return result;
    }

    /**
     * ログ出力レベルの取得
     * @return レベル設定；未指定の場合は 0 を返す
     */
    public int getLevel() {
        return level;
    }

    /**
     * ログ出力レベルの設定
     * @param level レベル設定
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * ログ出力レベルの未指定化
     */
    public void resetLevel() {
        this.level = 0;
    }

}
