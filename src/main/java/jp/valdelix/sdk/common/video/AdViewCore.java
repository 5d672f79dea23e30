/*
 * WebView that hosts an ad, either inline or through a separate activity. The public showAd posts
 * ShowAdRunnable to the UI thread; the inner showAd attaches this view and a progress overlay to
 * the parent, pushes it on AdStackRegistry and runs SdkInitCallback, whose session result reaches
 * ApiCallback and then loadPage. open instead builds a login URL and starts
 * ValdelixWebViewActivity for a result. The closed flag, set by closeSilently, is checked at each
 * asynchronous step so that a closed view stops the chain.
 */
package jp.valdelix.sdk.common.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.applist.RewardManager;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.AdWebViewClient;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.CallbackRegistry;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.TaskRunner;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.login.SessionManager;
import jp.valdelix.sdk.common.cache.EventLog;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.recommend.RecommendNetworkCore;

import org.apache.http.message.BasicNameValuePair;

public class AdViewCore extends WebView{
	protected SdkType sdkType;
	protected AdViewListener callback;
	protected Activity activity;
	/**
	 * Last value passed to setVisibility, reapplied by restoreVisibility; it starts as VISIBLE
	 * even though the constructor hides the view.
	 */
	private int requestedVisibility = View.VISIBLE;
	/**
	 * Gate for setVisibility: while false, requested changes are only recorded, not applied.
	 */
	private boolean visibilityEnabled = false;
	/**
	 * When true, a back key press closes the view in onKeyUp.
	 */
	private boolean closeOnBackKey = false;
	/**
	 * Guards bringToFrontAndFocus; changed only through setActive.
	 */
	private boolean active = false;
	private Integer progressState = null;

	/**
	 * Spinner created by the inner showAd; null until then, which is why setProgressVisibility
	 * checks it.
	 */
	ProgressBar progressBar = null;
	/**
	 * Set by closeSilently and read by open, ApiCallback and SdkInitCallback to stop work on a
	 * closed view.
	 */
	boolean closed = false;

	private void setProgressVisibility(int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	public AdViewCore(Activity context, SdkType sdkType, AdViewListener callback) {
		super(context);
		this.sdkType = sdkType;
		this.activity = context;
		this.callback = callback;
		// Calls the superclass directly to bypass the visibilityEnabled gate, so the view starts
		// GONE.
		super.setVisibility(View.GONE);
	}

	/**
	 * May be called off the UI thread, since all view work is posted to the activity's UI thread.
	 * The inner overload takes url before alignment, and ShowAdRunnable passes them in that order.
	 */
	public final void showAd(ViewGroup parent, Rect margin, AdModel provider, String adLocation, AdLayer alignment, String url) {
		activity.runOnUiThread(new ShowAdRunnable(this, parent, margin, provider, adLocation, alignment, url));
	}

	/*
	 * 広告で指定された位置、サイズで表示条件を満たすようViewを組み立てる。<br>
	 * 表示完了後WebViewに指定されたURLをロードする。
	 */
	final void showAd(ViewGroup parent, Rect margin, AdModel provider, String adLocation, String url, AdLayer alignment) {
		// 広告表示用基本View 
		RelativeLayout.LayoutParams layoutParam = 
			new RelativeLayout.LayoutParams(
									        ViewGroup.LayoutParams.MATCH_PARENT,
									        ViewGroup.LayoutParams.MATCH_PARENT);
		// マージンを設定
		if (margin == null) {
			// A null margin means no inset on any side.
			margin = new Rect(0, 0, 0, 0);
		}
		layoutParam.setMargins(margin.left, margin.top, margin.right, margin.bottom);
		// The WebView fills the parent minus the margins.
		parent.addView(this, layoutParam);
		parent.bringToFront();
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Falls back to touch-mode focus when plain focus is refused, so key events such as back
		// reach this view.
		if (!requestFocus()) {
			requestFocusFromTouch();
		}

		// プログレスバー表示
		RelativeLayout rl = new RelativeLayout(activity);
		// Added after the WebView with the same layout, so this overlay lies on top of it and
		// covers the same area.
		parent.addView(rl, layoutParam);
		ProgressBar progressBar = 
			new ProgressBar(activity, null, android.R.attr.progressBarStyle);
		ViewGroup.LayoutParams param =
			new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
									   LayoutParams.MATCH_PARENT);
		progressBar.setLayoutParams(param);
		
		RelativeLayout.LayoutParams pParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which centres the spinner in the overlay.
		pParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rl.addView(progressBar, pParam);
		progressBar.bringToFront();
		// Kept in the field so showProgress and hideProgress can toggle it later.
		this.progressBar = progressBar;
		setProgressVisibility(View.VISIBLE);
		
		// ApiCallback carries the page arguments until the session succeeds; SdkInitCallback waits
		// for SDK start-up before starting that session.
		ApiCallback loader = new ApiCallback(this, provider, url, adLocation, alignment);
		SdkInitCallback callback = new SdkInitCallback(this, loader);
		// AdViewCoreスタックに追加。
		AdStackRegistry.pushAd(sdkType, this);
		// The view is already on the stack when the task runs, so closeSilently from any later
		// failure can remove it.
		TaskRunner.execute(null, callback);
	}

	/**
	 * Configures the WebView and loads url with browserParams appended; it must run on the UI
	 * thread, which LoadPageRunnable provides.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	protected final void loadPage(String url, List<BasicNameValuePair> browserParams) {
		BasicNameValuePair installAdIdList = null;
		setWebViewClient(new AdWebViewClient(activity, callback));
		setBackgroundColor(Color.TRANSPARENT);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollBarEnabled(false);
		// Forces software rendering on API 11 and above.
		if( 11 <= android.os.Build.VERSION.SDK_INT ){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
		    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings settings = getSettings();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		// Pulls out one install_ad_id_list entry, if present, so that its packed value can be
		// re-added as separate array entries.
		if (browserParams != null){
			for(BasicNameValuePair name : browserParams){
				if(name.getName() == "install_ad_id_list"){
					installAdIdList = name;
				}
			}
			browserParams.remove(installAdIdList);
		}
		
		// Splits the value on ';' and adds each non-empty id as install_ad_id_list[]; for example
		// "a;;b" gives two entries, a and b. Nothing is added when browserParams is null.
		if (installAdIdList != null){
			String[] installAdIds = installAdIdList.getValue().split(";");
			for(String adId : installAdIds){
				if (adId != null && !adId.equals("")){
					if (browserParams != null){
						browserParams.add(new BasicNameValuePair("install_ad_id_list[]", adId));
					}
				}
			}
		}
		// SdkUtil.buildUrl joins url and the remaining params into the address that is loaded.
		StringBuilder retUrlBuf = SdkUtil.buildUrl(url, false, browserParams);
		SdkLog.log("webview: " + retUrlBuf.toString());

		loadUrl(retUrlBuf.toString());
	}

	protected final void notifyOpenFailed(Throwable error) {
		if (callback != null) {
			SdkLog.log("### ValdelixAdViewCore: call OnFailedOpen()");
			callback.onOpenFailed(error);
		}
	}

	/**
	 * Opens the ad list in ValdelixWebViewActivity through a login URL whose rturl carries the
	 * real list URL. The result comes back under a fresh request code.
	 */
	public final void open(AdModel provider, String adLocation, AdLayer alignment) {
		BasicNameValuePair installAdIdList = null;
		// A closed view never starts the activity; the same check repeats just before the call URL
		// is built.
		if (closed) {
			SdkLog.log("ValdelixAdViewCore: already closed");
			return;
		}
		// call API
		Intent intent = new Intent(activity, ValdelixWebViewActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code ties the activity result back to this view's listener, which is
		// registered in CallbackRegistry before the activity starts.
		int requestCode = CallbackRegistry.next();
		intent.putExtra("requestCode", requestCode);
		SdkUtil.logEvent(EventLog.create("opened0519", "opened" + requestCode));
		CallbackRegistry.prepare(requestCode);
		CallbackRegistry.register(requestCode, callback);
		intent.putExtra("sdktype", sdkType.getCode());
		List<BasicNameValuePair> retBrowserParams = new ArrayList<BasicNameValuePair>();
		if (sdkType == SdkType.SDK_RECOMMEND){
			retBrowserParams = buildRecommendParams();
		}
		// Reward lists carry no ad_model, because provider is cleared here.
		if (sdkType == SdkType.SDK_REWARD){
			retBrowserParams = buildRewardParams();
			provider = null;
		}
		String retUrl = null;
		// For any SDK type other than recommend or reward, retBrowserParams is still empty here,
		// so no url is found. The "url" entry is pulled out to become the base of the return URL.
		for (int i = 0; i < retBrowserParams.size(); i++) {
			if (retBrowserParams.get(i).getName().equals("url")) {
				retUrl = retBrowserParams.get(i).getValue();
				retBrowserParams.remove(i);
				break;
			}
		}
		// Reached when the list builder supplied no url entry; the failure is reported and the
		// view is closed without onClosed.
		if (retUrl == null) {
			SdkLog.log("ValdelixAdViewCore: unset url");
			notifyOpenFailed(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
			closeSilently();
			return;
		}
		if (!TextUtils.isEmpty(adLocation)) {
			retBrowserParams.add(new BasicNameValuePair("ad_location", adLocation));
		}
		if (provider != null) {
			retBrowserParams.add(new BasicNameValuePair("ad_model", provider.getValue()));
		}
		if (alignment != null) {
			retBrowserParams.add(new BasicNameValuePair("vertical_align", String.valueOf(alignment.getValue())));
		}

		if (closed) {
			SdkLog.log("ValdelixAdViewCore: already closed");
			return;
		}
		SdkLog.log("-- ValdelixAdViewCore call API --");
		SdkLog.log("url      :" + retUrl);
		SdkLog.log("params   :" + retBrowserParams.toString());
		if (retBrowserParams != null){
			for(BasicNameValuePair name : retBrowserParams){
				if(name.getName() == "install_ad_id_list"){
					installAdIdList = name;
				}
			}
			retBrowserParams.remove(installAdIdList);
		}
		if (installAdIdList != null){
			String[] installAdIds = installAdIdList.getValue().split(";");
			for(String adId : installAdIds){
				if (adId != null && !adId.equals("")){
					if (retBrowserParams != null){
						retBrowserParams.add(new BasicNameValuePair("install_ad_id_list[]", adId));
					}
				}
			}
		}
		
		// Builds the return URL by hand as base?name=value&…; deleteCharAt drops the trailing '&',
		// or the '?' when no params remain. For example, base U with is_sdk=1 and ad_location=top
		// gives U?is_sdk=1&ad_location=top. Values are not escaped here; the whole string is
		// encoded once below.
		StringBuilder callApiUrlBuf = new StringBuilder(retUrl);
		callApiUrlBuf.append("?");
		for (BasicNameValuePair param : retBrowserParams) {
			callApiUrlBuf.append(param.getName()).append("=").append(param.getValue()).append("&");
		}
		callApiUrlBuf.deleteCharAt(callApiUrlBuf.length() - 1);
		SdkLog.log("rturl    :" + callApiUrlBuf);
		String encodedReturnUrl = "";
		try {
			// Encodes the full return URL so it travels as a single rturl value; if encoding
			// throws, rturl stays empty.
			encodedReturnUrl = URLEncoder.encode(callApiUrlBuf.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			SdkLog.log(e);
		}
		SdkLog.log("rturl-enc:" + encodedReturnUrl);

		String callUrl = null;

		// Each SDK type has its own login endpoint; any other type is reported as a failure and
		// the view closes.
		if (sdkType == SdkType.SDK_REWARD) {
			callUrl = ApiEndpoint.REWARD_RA1_LOGIN.getUrl();
		} else if (sdkType == SdkType.SDK_RECOMMEND) {
			callUrl = ApiEndpoint.RECOMMEND_LA1_LOGIN.getUrl();
		} else {
			SdkLog.log("ValdelixAdViewCore: Unknown SDK");
			notifyOpenFailed(new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
			closeSilently();
			return;
		}

		String siteId  = AppConfig.getAppId();
		String siteKey = AppConfig.getAppKey();
		// The encoded return URL goes to SessionManager.buildParams and is also added explicitly
		// as rturl.
		List<BasicNameValuePair> params = 
			SessionManager.buildParams(sdkType, siteId, siteKey, encodedReturnUrl);
		params.add(new BasicNameValuePair("rturl", encodedReturnUrl));

		StringBuilder callUrlBuf = SdkUtil.buildUrl(callUrl, false, params);

		intent.putExtra("url", callUrlBuf.toString());
		SdkLog.log("##### Start WebView Activity : " + callUrlBuf.toString());
		// The activity's result comes back under requestCode, which matches the CallbackRegistry
		// entry.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Joins installed package names with ';' and splits them again, dropping empty names; for
	 * example [p1, "", p2] becomes "p1;;p2;" and yields two appli_id_list[] entries. The url entry
	 * comes last, and open removes it to use as the base URL.
	 */
	private static List<BasicNameValuePair> buildRewardParams() {
		List<BasicNameValuePair> params;
		String appliIds = "";

		List<String> installedPackages = RewardManager.getInstalledPackages();
		for (int count = 0; count < installedPackages.size(); count++){
			appliIds += installedPackages.get(count) + ";";
		}
		
		String url = ApiEndpoint.REWARD_R3_APP_INDEX.getUrl();

		params = new ArrayList<BasicNameValuePair>();

		if (!TextUtils.isEmpty(appliIds)) {
			String[] adIds = appliIds.split(";");
			for (String adId : adIds) {
				if (adId != null && !adId.equals("")) {
					params.add(new BasicNameValuePair("appli_id_list[]", adId));
				}
			}
		}

		params.add(new BasicNameValuePair("url", url));

		return params;
	}

	/**
	 * Collects non-empty installed ad ids as install_ad_id_list[] entries, then adds is_sdk=1 and
	 * the list index url, which open strips out as the base.
	 */
	private static List<BasicNameValuePair> buildRecommendParams() {
		List<BasicNameValuePair> params;
		String adIds = "";

		for (String id : RecommendNetworkCore.getInstalledAdIds()) {
			if (id != null && !id.equals("")) {
				adIds += id + ";";
			}
		}

		String url = ApiEndpoint.RECOMMEND_L2_APP_INDEX.getUrl();

		params = new ArrayList<BasicNameValuePair>();

		if (!TextUtils.isEmpty(adIds)) {
			String[] ids = adIds.split(";");
			for (String id : ids) {
				if (id != null && !id.equals("")) {
					params.add(new BasicNameValuePair("install_ad_id_list[]", id));
				}
			}
		}

		params.add(new BasicNameValuePair("is_sdk", "1"));
		params.add(new BasicNameValuePair("url", url));

		return params;
	}

	protected final void setCloseOnBackKey(boolean enable) {
		this.closeOnBackKey = enable;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Reapplies the last requested visibility; it takes effect only while visibilityEnabled is
	 * true.
	 */
	public final void restoreVisibility() {
		setVisibility(requestedVisibility);
	}

	protected final void setActive(boolean active) {
		this.active = active;
	}

	public final void showProgress() {
		setProgressVisibility(View.VISIBLE);
	}

	public final void setVisibilityEnabled(boolean enable) {
		visibilityEnabled = enable;
	}

	// 横スクロール範囲を常に0として扱う
	@Override
	protected int computeHorizontalScrollRange() {
		return 0;
	}



	public final void hideProgress() {
		setProgressVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing unless the view is active; it raises the container first, then this view, and
	 * takes focus.
	 */
	public final void bringToFrontAndFocus() {
		if (active) {
			((ViewGroup) getParent()).bringToFront();
			bringToFront();
			setFocusable(true);
			setFocusableInTouchMode(true);
			if (!requestFocus()) {
				requestFocusFromTouch();
			}
		}
	}

	/**
	 * Calls closeSilently, then onClosed, so the listener is told after the view is marked closed
	 * and its detachment is posted.
	 */
	public final void close() {
		SdkLog.log("### ValdelixAdViewCore: close called");
		closeSilently();
		if (callback != null) {
			SdkLog.log("### ValdelixAdViewCore: call OnClosed()");
			callback.onClosed();
		}
	}

	public final void closeSilently() {
		// Set first so that any pending callback sees the view as closed.
		closed = true;
		// AdViewCoreスタックから、自分を削除。
		AdStackRegistry.removeAd(sdkType, this);
		SdkLog.log("### ValdelixAdViewCore: closeWithoutCallback called");
		// Detaching changes the view tree, so it is posted to the UI thread; when called from
		// another thread, showFirst may run before the detachment does.
		activity.runOnUiThread(new CloseViewRunnable(this, this));
		AdStackRegistry.showFirst();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Whenever focus is lost the view asks for it back, which keeps back key events coming
		// here.
		if (!focused) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			if (!requestFocus()) {
				requestFocusFromTouch();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only a back key that closes the view, so onKeyUp handles it; other keys go on.
		return KeyEvent.KEYCODE_BACK == keyCode && closeOnBackKey;
	}

	/**
	 * Back with closeOnBackKey closes the view and consumes the event; otherwise it returns false
	 * so the key reaches the parent.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			SdkLog.log("### ValdelixAdViewCore: backkey up");
			if (closeOnBackKey) {
				SdkLog.log("### ValdelixAdViewCore: closed by backkey up");
				close();
				return true;
			} else {
				SdkLog.log("### ValdelixAdViewCore: backkey up to parent");
			}
		}
		return false;
	}

	/**
	 * Always records the request but applies it only when visibilityEnabled is true; for example,
	 * setVisibility(VISIBLE) while disabled leaves the view GONE until setVisibilityEnabled(true)
	 * and restoreVisibility.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibilityEnabled) {
			super.setVisibility(visibility);
		}
		requestedVisibility = visibility;
	}
}
