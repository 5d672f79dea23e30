/*
 * Touch listener for the tab bar's game button. On press it darkens the background and shows the
 * selected icon. On release it restores the black background and the unselected icon, then closes
 * the KiwiWebView. The touched view must be an ImageView.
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
 * <p>タブのゲームボタンを処理するリスナー. WebViewを閉じる.
 * </p>
 *
 */
class TabGameTouchListener implements View.OnTouchListener {
	private final Context context;
    private final KiwiWebView kwebview;
    
    TabGameTouchListener(final Context context, final KiwiWebView kwebview) {
    	this.context = context;
    	this.kwebview = kwebview;
    }
	
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
    	// Drawables are resolved by name at run time, so ic_tab_game_selected and
    	// ic_tab_game_unselected must exist in the app's resources.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		v.setBackgroundColor(Color.DKGRAY);
    		((ImageView)v).setImageResource(ContextUtils.getResDrawable(context, "ic_tab_game_selected"));
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	v.setBackgroundColor(Color.BLACK);
        	((ImageView)v).setImageResource(ContextUtils.getResDrawable(context, "ic_tab_game_unselected"));
        	kwebview.close();
        }
        // Returning true consumes the gesture, which is what delivers the matching ACTION_UP; any
        // ACTION_UP, even after the finger slides off the button, closes the view.
        return true;
    }


}
