/*
 * When run, copies the given text to the system clipboard as plain text, getting the
 * ClipboardManager from the shared JavaUtil.context.
 */
package jp.obririx.mfcsp.proxy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** クリップボードにテキストをコピーする
 */
final class ClipboardTask implements Runnable {
    private String message;

    ClipboardTask(String message) {
        this.message = message;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        ClipboardManager clipboard = (ClipboardManager) JavaUtil.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the text is set.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, message));
    }
}
