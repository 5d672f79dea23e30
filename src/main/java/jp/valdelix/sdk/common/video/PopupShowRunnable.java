/*
 * Runs on the UI thread to mount a popup. It uses the given container or, when that is null, the
 * activity's content view. It adds a new full-size RelativeLayout there, then asks the PopupView
 * to show its ad inside that layout with the saved bounds, content, item type, listener and test
 * dialog URL.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdModel;

final class PopupShowRunnable implements Runnable {
	private PopupView popup;
	private ViewGroup container;
	private Rect bounds;
	private AdModel content;
	private String itemType;
	private AdLayer listener;
	private String testDialogUrl;

	PopupShowRunnable(final PopupView pop, final ViewGroup con,
			final Rect bounds, final AdModel content, final String itemType,
			final AdLayer listener, final String testDialogUrl) {
		super();
		this.popup = pop;
		this.container = con;
		this.bounds = bounds;
		this.content = content;
		this.itemType = itemType;
		this.listener = listener;
		this.testDialogUrl = testDialogUrl;
	}

	@Override
	public final void run() {
		// 表示位置
		ViewGroup c = container;

		// コンテナ用ビューが指定されていない場合、画面のコンテンツ領域を利用
		if (c == null) {
			ViewGroup dv = (ViewGroup) popup.activity
					.findViewById(android.R.id.content);
			c = dv;
		}

		// Each run creates a fresh wrapper, so repeated runs stack separate layers in the parent.
		RelativeLayout con = new RelativeLayout(popup.activity);
		c.addView(con, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// コンテナ用ビュー内に広告ビュー（AdViewCore）を生成
		popup.showAd(con, bounds, content, itemType, listener, testDialogUrl);
	}
}
