/*
 * Ad view used as a popup. The constructor turns off closing on the back key and leaves the view
 * inactive. showView checks the context, reports a parameter error when there is no activity, and
 * otherwise hands the real work to a PopupShowRunnable on the UI thread.
 */
package jp.valdelix.sdk.common.video;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;

import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.SdkType;

public class PopupView extends AdViewCore {

	/**
	 * コンストラクタ.<br>
	 *
	 * @param activity アクティビティ
	 * @param type SDK 種別
	 * @param listener リスナー
	 */
	public PopupView(final Activity activity, final SdkType type,
			final AdViewListener listener) {
		super(activity, type, listener);
		this.setCloseOnBackKey(false);
		this.setActive(false);
	}

	/**
	 * ビューを表示する.<br>
	 *
	 * @param container コンテナ用ビュー
	 * @param bounds 表示サイズと座標
	 * @param content 広告コンテンツ
	 */
	public final void showView(final ViewGroup container, final Rect bounds,
			final AdModel content, final String itemType,
			final AdLayer listener, final String testDialogUrl) {
		// A failed context check returns with no notice, unlike the open-failed notice sent for a
		// null activity.
		if (!SdkUtil.checkContext(callback)) {
			return;
		}
		if (activity == null) {
			notifyOpenFailed(new ValdelixError(
					ErrorCode.VALDELIX_PARAMETER_ERROR));
			return;
		}

		activity.runOnUiThread(new PopupShowRunnable(this, container, bounds,
				content, itemType, listener, testDialogUrl));
	}
}
