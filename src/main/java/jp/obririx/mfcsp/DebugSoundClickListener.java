/*
 * Runs the random sound test on the GL rendering thread by queueing it on the surface view when
 * the debug sound button is tapped.
 */
package jp.obririx.mfcsp;

import android.view.View;

final class DebugSoundClickListener implements View.OnClickListener {
    private DebugViewSetupRunnable owner;

    DebugSoundClickListener(DebugViewSetupRunnable owner) {
        super();
        this.owner = owner;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        owner.view.queueEvent(new RandomSoundRunnable(this));
    }
}
