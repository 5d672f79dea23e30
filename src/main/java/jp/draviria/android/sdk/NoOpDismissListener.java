/*
 * Dialog button listener with an empty onClick, so pressing its button triggers no action.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>なにもしないリスナー
 * </p>
 *
 */
class NoOpDismissListener implements DialogInterface.OnClickListener {
    final KiwiBase base;

    NoOpDismissListener(KiwiBase base) {
        this.base = base;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
