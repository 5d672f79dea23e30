/*
 * Dialog button listener whose only action is to dismiss the dialog that reported the click,
 * whichever button was pressed.
 */
package jp.draviria.android.sdk;

import android.content.DialogInterface;

/**
 * <p>dialogを非表示にするリスナー
 * </p>
 *
 */
class CloseClickListener implements DialogInterface.OnClickListener {

    final KiwiBase base;

    CloseClickListener(KiwiBase base) {
        this.base = base;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
