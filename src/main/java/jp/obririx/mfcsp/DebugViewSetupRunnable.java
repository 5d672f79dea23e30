/*
 * Wires up the debug overlay. It finds the root layout above the GL view, stores the debug text
 * view on that view, attaches the counter and sound listeners, and then hides all three debug
 * views.
 */
package jp.obririx.mfcsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

final class DebugViewSetupRunnable implements Runnable {
    final MainGLSurfaceView view;

    DebugViewSetupRunnable(MainGLSurfaceView view) {
        super();
        this.view = view;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        // The layout id argument is not used; the search stops at the ancestor whose id is
        // R.id.root.
        ViewGroup rootView = MfcspUtils.findRootViewGroup(view, R.id.root);
        TextView textViewDebug = (TextView)rootView.findViewById(R.id.textViewDebug);
        view.debugText = textViewDebug;
        ImageButton buttonDebug = (ImageButton) rootView.findViewById(R.id.buttonDebug);
        Button buttonDebugSound = (Button) rootView.findViewById(R.id.buttonDebugSound);

        buttonDebug.setOnClickListener(new DebugCounterClickListener(this));
        buttonDebugSound.setOnClickListener(new DebugSoundClickListener(this));

        //デバッグ用ビューを隠す
        view.debugText.setVisibility(View.GONE);
        buttonDebug.setVisibility(View.GONE);
        buttonDebugSound.setVisibility(View.GONE);
    }
}
