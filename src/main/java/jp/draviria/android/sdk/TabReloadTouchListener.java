/*
 * Touch listener for the tab bar's reload button. On press it darkens the background and shows the
 * selected icon. On release it restores the black background and the unselected icon, then
 * refreshes the KiwiWebView. The touched view must be an ImageView.
 */
package jp.draviria.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.draviria.android.sdk.util.ContextUtils;
import jp.draviria.android.sdk.view.KiwiWebView;

/**
 * <p>タブの再読み込みボタンを処理するリスナー
 * </p>
 *
 */
class TabReloadTouchListener implements View.OnTouchListener {
	private final Context context;
    private final KiwiWebView kwebview;
    
    TabReloadTouchListener(final Context context, final KiwiWebView kwebview) {
    	this.context = context;
    	this.kwebview = kwebview;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
    	// Drawables are resolved by name at run time, so ic_tab_reload_selected and
    	// ic_tab_reload_unselected must exist in the app's resources.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		v.setBackgroundColor(Color.DKGRAY);
    		((ImageView)v).setImageResource(ContextUtils.getResDrawable(context, "ic_tab_reload_selected"));
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	v.setBackgroundColor(Color.BLACK);
        	((ImageView)v).setImageResource(ContextUtils.getResDrawable(context, "ic_tab_reload_unselected"));
            kwebview.refresh();
        }
        // A cancelled gesture restores the normal look without reloading.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        	v.setBackgroundColor(Color.BLACK);
        	((ImageView)v).setImageResource(ContextUtils.getResDrawable(context, "ic_tab_reload_unselected"));
        }
        // Returning true consumes the gesture so that UP or CANCEL arrives here; after a press
        // exactly one of them restores the look.
        return true;
    }

}
