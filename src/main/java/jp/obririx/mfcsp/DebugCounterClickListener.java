/*
 * Cycles the GL view's debug display mode on each tap of the debug button and clears the debug
 * text.
 */
package jp.obririx.mfcsp;

import android.view.SoundEffectConstants;
import android.view.View;

final class DebugCounterClickListener implements View.OnClickListener {
    private DebugViewSetupRunnable owner;

    DebugCounterClickListener(DebugViewSetupRunnable owner) {
        super();
        this.owner = owner;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        synchronized (MainGLSurfaceView.class) {
            //効果音再生
            v.playSoundEffect(SoundEffectConstants.CLICK);
            owner.view.debugFlags++;
            // Wraps the counter into 0..2; for example, 2 becomes 3 and then 0.
            owner.view.debugFlags = (owner.view.debugFlags % 3);
            owner.view.debugText.setText("");
        }
    }
}
