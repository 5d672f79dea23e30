/*
 * A vertical LinearLayout that stacks a KiwiWebView above a navigation bar built by Kiwi.getNavBar
 * for that web view. The back, forward and refresh buttons can be chosen in the constructor or by
 * XML attributes, and changed later by the setters. The visibility of the back button is copied to
 * the web view's back-key setting each time it changes. On each measure pass the layout estimates
 * whether the soft keyboard is showing, and hides the bar while it is.
 */
package jp.draviria.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.util.ContextUtils;

/**
 * Kiwiのコンテンツを表示するレイアウトです。
 * 背後のKiwiWebViewとナビバーを配置します。
 *
 */
public class KiwiWebViewLayout extends LinearLayout {

	/**
	 * Recomputed on every onMeasure call; true while the measured height is below 75% of the
	 * usable screen height.
	 */
	boolean isIMEon = false;
	boolean isBackEnabled = true;
	KiwiWebView kwv;
	View nav;
	private Rect rect = new Rect();

	/**
	 * コンストラクタ
	 *
	 * @param context Activityインスタンス
	 * @param handler 背後のKiwiWebViewからのメッセージを受け付けるハンドラー
	 */
	public KiwiWebViewLayout(Context context, Handler handler) {
		// All constructors end in the six-argument one; by default all three buttons are shown and
		// there are no XML attributes.
		this(context, handler, true, true, true);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context Activityインスタンス
	 * @param handler 背後のKiwiWebViewからのメッセージを受け付けるハンドラー
	 * @param nabvar_back 戻るボタンを表示するかどうか
	 * @param nabvar_forward 進むボタンを表示するかどうか
	 * @param nabvar_refresh 更新ボタンを表示するかどうか
	 */
	public KiwiWebViewLayout(Context context, Handler handler,
			boolean nabvar_back, boolean nabvar_forward, boolean nabvar_refresh) {
		// A null AttributeSet means the three flags given here are used unchanged.
		this(context, null, handler, nabvar_back, nabvar_forward, nabvar_refresh);
	}

	/**
	 * コンストラクタ
	 * XMLから利用する場合
	 *
	 * @param context Activityインスタンス
	 * @param attrs AttributeSetインスタンス
	 */
	public KiwiWebViewLayout(Context context, AttributeSet attrs) {
		// When inflated from XML there is no handler yet; setWebViewHandler must supply one for
		// the web view's messages to reach the app.
		this(context, attrs, null, true, true, true);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context Activityインスタンス
	 * @param attrs AttributeSetインスタンス
	 * @param handler 背後のKiwiWebViewからのメッセージを受け付けるハンドラー
	 * @param nabvar_back 戻るボタンを表示するかどうか
	 * @param nabvar_forward 進むボタンを表示するかどうか
	 * @param nabvar_refresh 更新ボタンを表示するかどうか
	 */
	public KiwiWebViewLayout(Context context, AttributeSet attrs, Handler handler,
			boolean nabvar_back, boolean nabvar_forward, boolean nabvar_refresh) {
		super(context, attrs);

		// Attributes are read with a null namespace, and an attribute that is absent keeps the
		// value passed in.
		if(attrs != null) {
			nabvar_back = attrs.getAttributeBooleanValue(null, "nabvar_back", nabvar_back);
			nabvar_forward = attrs.getAttributeBooleanValue(null, "nabvar_forward", nabvar_forward);
			nabvar_refresh = attrs.getAttributeBooleanValue(null, "nabvar_refresh", nabvar_refresh);
		}

		// 背後のWebView
		kwv = new KiwiWebView(context);
		// The web view is created before the navigation bar, because the bar is built for this web
		// view.
		kwv.setHandler(handler);
		// NavBar
		nav = Kiwi.getNavBar(context, kwv, nabvar_back, nabvar_forward, nabvar_refresh);

		// このレイアウトのスタイル
		setBackgroundColor(Color.BLACK);
		// The web view is added with weight 1 out of a sum of 1.0 and the bar wraps its content,
		// so the web view fills all the height the bar leaves.
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setWeightSum(1.0f);
		setGravity(Gravity.FILL_VERTICAL);
		setOrientation(LinearLayout.VERTICAL);

		// メインWebビューを表示
		addView(kwv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		// nabBarを表示
		addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 戻るの状態を受け継ぐ
		setBackEnabled();
	}

	/**
	 * ナビバーの可視性を取得します。
	 *
	 * @param id ナビバーのID
	 * @return ナビバーの可視性
	 */
	private int getButtonVisibility(int id) {
		// A missing bar counts as GONE, so setBackEnabled then turns the back key off.
		return nav != null ? nav.findViewById(id).getVisibility() : View.GONE;
	}

	/**
	 * 戻るボタンの可視性を背後のKiwiWebViewに伝えます。
	 */
	private void setBackEnabled() {
		// Called after every change to the back button, so the back key works exactly when the
		// back button is VISIBLE.
		kwv.setBackKeyEnabled(getButtonVisibility(ContextUtils.getResId(getContext(), "navbar_back")) == View.VISIBLE);
	}

	/**
	 * ナビバーの可視性を変更します。
	 *
	 * @param id ナビバーのID
	 * @param enable 可視性
	 */
	private void setButtonVisibility(int id, boolean enable) {
		// A missing bar or button id is ignored. Hidden buttons use GONE, so they take no space in
		// the bar.
		if(nav != null) {
			View v = nav.findViewById(id);
			if(v != null) {
				v.setVisibility(enable ? View.VISIBLE : View.GONE);
				nav.invalidate();
			}
		}
	}

	/**
	 * ナビバーのViewを取得します。
	 *
	 * @return ナビバーのView
	 */
	public View getNavBar() {
		return nav;
	}

	/**
	 * 背後のWebViewを取得します。
	 *
	 * @return 背後のWebView
	 */
	public WebView getWebView() {
		return kwv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高さを取得
		int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// The context must be an Activity; the cast fails for any other Context.
		Activity activity = (Activity)getContext();
		// 画面の高さから最上部のバーの高さを引く
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is used as the status bar height and taken off the display
		// height.
		int statusBarHeight = rect.top;
		// 表示領域が75%未満ならIME表示中とみなす
		isIMEon = ((float)newHeight/(activity.getWindowManager().getDefaultDisplay().getHeight()-statusBarHeight)<0.75f);
		// IME表示中はナビバーを非表示にする
		if(isIMEon) {
			// Example: display 1920 and top 60 give 1860 usable; a measured height of 1200 gives
			// about 0.65, which is below 0.75, so the bar is hidden.
			nav.setVisibility(View.GONE);
		}
		else {
			nav.setVisibility(View.VISIBLE);
		}

		// Visibility is set before the superclass measures, so a hidden bar takes no height in
		// this same pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 戻るボタンの可視性を変更します。
	 *
	 * @param visible 可視性
	 */
	public void setBackButtonVisibility(boolean visible) {
		setButtonVisibility(ContextUtils.getResId(getContext(), "navbar_back"), visible);
		setBackEnabled();
	}

	/**
	 * 進むボタンの可視性を変更します。
	 *
	 * @param visible 可視性
	 */
	public void setForwardButtonVisibility(boolean visible) {
		setButtonVisibility(ContextUtils.getResId(getContext(), "navbar_forward"), visible);
	}

	/**
	 * 更新ボタンの可視性を変更します。
	 *
	 * @param visible 可視性
	 */
	public void setRefreshButtonVisibility(boolean visible) {
		setButtonVisibility(ContextUtils.getResId(getContext(), "navbar_refresh"), visible);
	}

	/**
	 * 背後のWebViewにメッセージを受け取るハンドラーを設定します。
	 *
	 * @param handler ハンドラー
	 */
	public void setWebViewHandler(Handler handler) {
		if(kwv != null) {
			kwv.setHandler(handler);
		}
	}
}
