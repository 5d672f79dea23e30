/*
 * Dialog button listener that dismisses the clicked dialog, whichever button was pressed, and does
 * no other work.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>dialogが非表示になるだけのリスナー
 * </p>
 *
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final KiwiBase base;

    DismissClickListener(KiwiBase base) {
        this.base = base;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
