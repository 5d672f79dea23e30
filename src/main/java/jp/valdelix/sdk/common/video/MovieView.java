/*
 * Plays a full-screen video ad. The constructor first parses an "&"-separated parameter string
 * into the movie, poster and store URLs and a list of tracking pairs. It then lays a black
 * RelativeLayout over the activity's content view, holding this VideoView, a loading overlay, an
 * error message and a web view, and asks CacheManager to fetch the poster and control images for
 * helper listeners. Playback events go to the prepared, completion and error listeners, and a
 * one-thread scheduler runs a ProgressUpdater through UiThreadRunner every second. Start and click
 * events are posted to the movie registration endpoint as the shared trackingParams plus a
 * "status" value. close() notifies the AdViewListener, stops playback, shuts the scheduler down,
 * unregisters the noisy-audio receiver and removes the views on the UI thread.
 */
package jp.valdelix.sdk.common.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.valdelix.sdk.common.AdViewListener;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.video.ApiCallback;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.cache.CacheManager;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.apache.http.message.BasicNameValuePair;

public final class MovieView extends VideoView {
	protected Activity activity;
	private AdViewListener adListener = null;
	private SdkType sdkType = null;
	private String params = null;
	private String movieUrl = null;
	private String posterUrl = null;
	/**
	 * Set by parseParams(); by the time the constructor returns, a non-empty storeUrl already ends
	 * with the is_sdk and ad parameters appended there.
	 */
	String storeUrl = null;
	String adIdTo = null;
	String adIdFrom = null;
	String movieVoiceFlag = null;
	String appliIdTo = null;
	/**
	 * Registered only when movieVoiceFlag is "1"; close() unregisters it when it is non-null.
	 */
	private BroadcastReceiver noisyReceiver = null;
	/**
	 * True only after onSoundUseStarted() was sent, so close() sends onSoundUseFinished() only in
	 * that case.
	 */
	private boolean soundUsed = false;
	/**
	 * While false, play() posts a status "1" event. markStartReported() sets it and replay()
	 * clears it.
	 */
	boolean startReported = false;
	
	/**
	 * Built once in parseParams(). Each request copies it into a new list before adding "status",
	 * so the shared list never holds a status pair. close() clears it.
	 */
	final List<BasicNameValuePair> trackingParams = new ArrayList<BasicNameValuePair>();
	final JsonHandler responseCallback = new RegistResponseHandler(this);
	
	RelativeLayout loadingLayout = null;
	ImageView posterImage = null;
	ImageView playButton = null;
	ImageView stopButton = null;
	ImageView soundOnButton = null;
	ImageView soundOffButton = null;
	ImageView closeButton = null;
	ProgressBar progressBar = null;
	TextView titleView = null;
	TextView messageView = null;
	int playState = 0;
	/**
	 * Time of the last tap while playing, recorded by onTouchEvent().
	 */
	long lastTouchTime = 0;
	
	AdViewCore webView = null;

	/**
	 * Runs the once-a-second progress task; close() shuts it down.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * closing guards the listener callbacks in close() and destroyed guards the teardown, so a
	 * second close() does nothing.
	 */
	private boolean closing = false;
	private boolean destroyed = false;

    /**
     * Null views are skipped. bringToFront() raises the view above its siblings, so the last
     * control shown is drawn on top.
     */
    static void setChildVisibility(View view, int visibility) {
    	if (null != view) {
    		view.setVisibility(visibility);
    		view.bringToFront();
    	}
    }

	/**
	 * Sets startReported, so later play() calls skip the status "1" post; the result is always
	 * true.
	 */
	static boolean markStartReported(MovieView view, boolean reported) {
		view.startReported = true;
		return true;
	}

	// Reports the click, then launches the installed target app or opens the store page.
	static void openAdTarget(MovieView view, boolean completed) {
		final List<BasicNameValuePair> clickParams = new ArrayList<BasicNameValuePair>();
		clickParams.addAll(view.trackingParams);
		// Status "4" when completed is true and "3" otherwise; e.g. a tap after the video has
		// finished, when the caller passes true, sends "4".
		clickParams.add(new BasicNameValuePair("status", completed ? "4" : "3"));
		ApiClient.create(SdkType.SDK_RECOMMEND).post(ApiEndpoint.ANALYSIS_AN4_MOVIE_REGIST.getUrl(), clickParams, view.responseCallback);
		// The app is launched directly only if an ad entry exists for appliIdTo, both its package
		// and launch class are non-empty, and the package is installed; otherwise the store page
		// is opened.
		final AdData appInfo = RecommendAdManager.findAdByAppId(view.appliIdTo);
		if ((null != appInfo) && !TextUtils.isEmpty(appInfo.getDefaultPackage()) && !TextUtils.isEmpty(appInfo.getLaunchClass())
				&& SdkUtil.isInstalled(appInfo.getDefaultPackage())) {
			final String packageName = appInfo.getDefaultPackage();
			final String className = appInfo.getLaunchClass();
			try {
				SdkLog.debug("### video view: \u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u6e08\u306a\u306e\u3067\u8d77\u52d5\u3057\u307e\u3059 : " + className);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(packageName, className);
				// FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.activity.startActivity(intent);
				view.close();
			} catch (ActivityNotFoundException e) {
				SdkLog.error(e);
			} catch (Exception e) {
				SdkLog.error(e);
			}
		} else {
			try {
				SdkLog.debug("### video view: \u30b9\u30c8\u30a2\u306b\u79fb\u52d5\u3059\u308b\u305f\u3081\u9589\u3058\u307e\u3059");
				view.hideWebView();
				// storeUrl already carries is_sdk=1 and the ad parameters added in parseParams().
				view.webView.loadUrl(view.storeUrl);
				view.close();
			} catch (Exception e) {
				SdkLog.error(e);
			}
		}
	}

	private void showLoading() {
		setChildVisibility(loadingLayout, View.VISIBLE);
	}

	final void hideLoading() {
		setChildVisibility(loadingLayout, View.INVISIBLE);
	}
	
	final void showPlayButton() {
		setChildVisibility(playButton, View.VISIBLE);
	}
	
	final void hidePlayButton() {
		setChildVisibility(playButton, View.INVISIBLE);
	}
	
	final void hideStopButton() {
		setChildVisibility(stopButton, View.INVISIBLE);
	}
	
	final void hideWebView() {
		setChildVisibility(webView, View.INVISIBLE);
	}

	static void hideProgressBar(MovieView view) {
		setChildVisibility(view.progressBar, View.INVISIBLE);
	}

	static void showWebView(MovieView view) {
		setChildVisibility(view.webView, View.VISIBLE);
	}

	/**
	 * Hides the loading overlay first, then shows and raises the message view.
	 */
	static void showMessage(MovieView view) {
		view.hideLoading();
		setChildVisibility(view.messageView, View.VISIBLE);
	}

	public MovieView(Activity act, AdViewListener listener, SdkType sdkType, String params) {
		super(act);
		this.activity = act;
		this.adListener = listener;
		this.sdkType = sdkType;
		this.params = params;
		// Must run first: movieUrl, posterUrl and movieVoiceFlag are read further down in this
		// constructor.
		parseParams();
		
		// The layout is added to android.R.id.content, so it covers the activity's own views.
		ViewGroup mainLayout = (ViewGroup)activity.findViewById(android.R.id.content);
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setBackgroundColor(Color.argb(255, 0, 0, 0));
	    mainLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		layout.setVisibility(View.VISIBLE);
		layout.setOnTouchListener(new TouchListener(this));

		RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		videoLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(this, videoLp);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus lets onKeyUp() receive the back key. requestFocusFromTouch() is tried only when
		// requestFocus() fails.
		if (!requestFocus()) {
			requestFocusFromTouch();
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scale relative to a 480-pixel-wide screen; e.g. a 720-pixel width gives 1.5. The image
		// listeners below receive it.
		float s = metrics.widthPixels / 480f;
		
		loadingLayout = new RelativeLayout(activity);
		ViewGroup.LayoutParams lllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		loadingLayout.setLayoutParams(lllp);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLargeInverse);
		ViewGroup.LayoutParams pbvglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(pbvglp);
		RelativeLayout.LayoutParams pblp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pblp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingLayout.addView(progressBar, pblp);

		messageView = new TextView(activity);
		// Shows RecommendAdManager.errorMessage. A tap on it is handled by CloseClickListener.
		messageView.setText(RecommendAdManager.errorMessage);
		messageView.setTextColor(Color.LTGRAY);
		messageView.setBackgroundColor(Color.argb(170, 0, 0, 0));
		ViewGroup.LayoutParams mvvglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		messageView.setLayoutParams(mvvglp);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
		messageView.setOnClickListener(new CloseClickListener(this));
		// The message starts hidden and the progress bar visible.
		setChildVisibility(messageView, View.INVISIBLE);
		setChildVisibility(progressBar, View.VISIBLE);
		
		webView = ValdelixWebViewActivity.createWebView(activity, sdkType, adListener);
		VideoWebViewClient wvClient = new VideoWebViewClient(activity, adListener,this);
		webView.setWebViewClient(wvClient);
		// JavaScript, DOM storage and database storage are turned on for the web view.
		final WebSettings wvSettings = webView.getSettings();
		wvSettings.setDatabaseEnabled(true);
		wvSettings.setDomStorageEnabled(true);
		wvSettings.setJavaScriptEnabled(true);
		wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		wvSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// params must contain poster_url_rect, since posterUrl is dereferenced here. The cache key
		// is "res/" plus the text after the last slash; e.g. ".../img/p.png" gives "res/p.png".
		CacheManager.fetchCached(posterUrl, "res/" + posterUrl.substring(posterUrl.lastIndexOf("/") + 1),
				new LayoutImageListener(this, layout, videoLp));

		CacheManager.fetchCached(RecommendAdManager.assetPath + "media_player/play.png",
				"media_player/play.png",
				new CenterImageListener(this,s));

		CacheManager.fetchCached(RecommendAdManager.assetPath + "media_player/stop.png",
				"media_player/stop.png",
				new LowerCenterImageListener(this,s));
		
		CacheManager.fetchCached(RecommendAdManager.assetPath + RecommendAdManager.backButtonImage,
				RecommendAdManager.backButtonImage,
				new TopLeftImageListener(this,s));
		
		CacheManager.fetchCached(RecommendAdManager.assetPath + RecommendAdManager.downloadButtonImage,
				RecommendAdManager.downloadButtonImage, 
				new BottomCenterImageListener(this,s));
		setSoundEffectsEnabled(false);

		// Only the exact value "1" selects the sound-on icon and the noisy-audio receiver; any
		// other value, including null, selects sound off.
		final String srcSound = "1".equals(movieVoiceFlag) ? "media_player/sound_on.png" : "media_player/sound_off.png";
		if ("1".equals(movieVoiceFlag)) {
			// onSoundUseStarted() and soundUsed depend on a listener being set, but the receiver
			// is registered either way.
			if (null != adListener) {
				SdkLog.debug("### ValdelixAdViewVideo: call OnSoundUseStarted()");
				adListener.onSoundUseStarted();
				soundUsed = true;
			}
			
			noisyReceiver = new PlaybackReceiver(this);
			activity.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
		
		CacheManager.fetchCached(RecommendAdManager.assetPath + srcSound,
				srcSound, 
				new ThumbnailImageListener(this,s));
		
		setOnPreparedListener(new VideoPreparedListener(this));
		setOnCompletionListener(new CompletionListener(this,layout));
		setOnErrorListener(new ErrorListener(this));
		
		if (null != adListener) {
			SdkLog.debug("### ValdelixAdViewVideo: call OnLoaded()");
			// onLoaded() is sent before the video URI is set, so before any prepared or error
			// callback for this video.
			adListener.onLoaded();
		}

		setVideoURI(Uri.parse(movieUrl));
				
		final ProgressUpdater updator = new ProgressUpdater(this);
        // The first run comes after one second, then one run every second until close() shuts the
        // scheduler down.
        scheduler.scheduleAtFixedRate(new UiThreadRunner(this,updator), 1, 1, java.util.concurrent.TimeUnit.SECONDS);
	}

	protected final void notifyOpened() {
		if (null != adListener) {
			SdkLog.debug("### ValdelixAdViewVideo: call OnOpened()");
			adListener.onOpened();
		}
	}

	/**
	 * Starts playback, hides the poster and play button, shows the stop button and hides the
	 * loading overlay.
	 */
	public final void play() {
		super.start();
		setChildVisibility(posterImage, View.INVISIBLE);
		hidePlayButton();
		setChildVisibility(stopButton, View.VISIBLE);
		hideLoading();
		if (!startReported) {
			final List<BasicNameValuePair> moviePlayParams = new ArrayList<BasicNameValuePair>();
			moviePlayParams.addAll(trackingParams);
			moviePlayParams.add(new BasicNameValuePair("status", "1"));
			ApiClient.create(SdkType.SDK_RECOMMEND).post(ApiEndpoint.ANALYSIS_AN4_MOVIE_REGIST.getUrl(), moviePlayParams, responseCallback);
		}
	}

	public final void pausePlayback() {
		// Shows the play button and the loading overlay in place of the stop button.
		super.pause();
		hideStopButton();
		showPlayButton();
		showLoading();
	}

	public final void replay() {
		if (null != webView) {
			hideWebView();
		}

		// Clearing startReported makes the play() below post a status "1" event again. Playback
		// restarts from position 0.
		startReported = false;
		super.seekTo(0);
		play();
	}

	public final void close() {
		SdkLog.debug("### close:" + closing);
		if (closing) {
			return;
		}
		closing = true;
		// onSoundUseFinished() is sent before onClosed(), and only if onSoundUseStarted() was
		// sent.
		if ((null != adListener) && (soundUsed)) {
			SdkLog.debug("### ValdelixAdViewVideo: call OnSoundUseFinished()");
			adListener.onSoundUseFinished();
		}
		if (null != adListener) {
			SdkLog.debug("### ValdelixAdViewVideo: call OnClosed()");
			adListener.onClosed();
		}
		SdkLog.debug("### destroy:" + destroyed);
		if (destroyed) {
			return;
		}
		destroyed = true;
		this.stopPlayback();
		if (null != scheduler) {
			scheduler.shutdown();
		}
		if ((null != activity) && (null != noisyReceiver)) {
			activity.unregisterReceiver(noisyReceiver);
			SdkLog.debug("### unregisterReceiver");
		}

        // The views are removed through ViewRemover on the UI thread. trackingParams is cleared
        // afterwards.
        activity.runOnUiThread(new ViewRemover(this,this));
        trackingParams.clear();
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the ad and is consumed; every other key returns false.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			SdkLog.debug("### VideoView: closed by back-key");
			close();
			return true;
		}
		return false;
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			SdkLog.debug("### VideoView: onLayout changed");
		}
	}

	// Parses the "&"-separated ad parameters and builds the store URL and tracking parameters.
	private void parseParams() {
		if (null == params) {
			return;
		}
		final String[] items = params.split("&");
		if (null == items) {
			return;
		}
		
		String adType = null;
		String adLocation = null;
		
		String creativeId = null;
		String displayNumber = null;
		String incentiveType = null;
		String installFlg = null;
		String impressionId = null;
		String adModel = null;
		
		// A later item with the same key overwrites the earlier value. Values are kept as they
		// are, without URL decoding.
		for (String param : items) {
			if (0 <= param.indexOf("movie_url")) {
				movieUrl = param.substring(param.indexOf("movie_url") + 10);
			}
			if (0 <= param.indexOf("poster_url_rect")) {
				posterUrl = param.substring(param.indexOf("poster_url_rect") + 16);
			}
			if (0 <= param.indexOf("store_url")) {
				storeUrl = param.substring(param.indexOf("store_url") + 10);
			}
			if (0 <= param.indexOf("impression_id")) {
				impressionId = param.substring(param.indexOf("impression_id") + 14);
			}
			if (0 <= param.indexOf("ad_model")) {
				adModel = param.substring(param.indexOf("ad_model") + 9);
			}
			if (0 <= param.indexOf("ad_type")) {
				adType = param.substring(param.indexOf("ad_type") + 8);
			}
			if (0 <= param.indexOf("ad_location")) {
				adLocation = param.substring(param.indexOf("ad_location") + 12);
			}
			if (0 <= param.indexOf("appli_id_to")) {
				appliIdTo = param.substring(param.indexOf("appli_id_to") + 12);
			}
			if (0 <= param.indexOf("creative_id")) {
				creativeId = param.substring(param.indexOf("creative_id") + 12);
			}
			if (0 <= param.indexOf("display_number")) {
				displayNumber = param.substring(param.indexOf("display_number") + 15);
			}
			if (0 <= param.indexOf("incentive_type")) {
				incentiveType = param.substring(param.indexOf("incentive_type") + 15);
			}
			if (0 <= param.indexOf("install_flg")) {
				installFlg = param.substring(param.indexOf("install_flg") + 12);
			}
			if (0 <= param.indexOf("ad_id_to")) {
				adIdTo = param.substring(param.indexOf("ad_id_to") + 9);
			}
			if (0 <= param.indexOf("ad_id_from")) {
				adIdFrom = param.substring(param.indexOf("ad_id_from") + 11);
			}
			if (0 <= param.indexOf("movie_voice_flg")) {
				movieVoiceFlag = param.substring(param.indexOf("movie_voice_flg") + 16);
			}
		}
		if (!TextUtils.isEmpty(storeUrl)) {
			storeUrl += ((0 < storeUrl.indexOf("?")) ? "&" : "?") + "is_sdk=1";
			if (!TextUtils.isEmpty(adIdTo)) {
				storeUrl += ("&ad_id_to=" + adIdTo);
			}
			if (!TextUtils.isEmpty(adType)) {
				storeUrl += ("&ad_type=" + adType);
			}
			if (!TextUtils.isEmpty(adModel)) {
				storeUrl += ("&ad_model=" + adModel);
			}
		}
		SdkLog.debug("### webview client: ext-app/movie URL : " + movieUrl);

		// A key missing from params still adds its pair, with a null value. "system" is always
		// "ad".
		trackingParams.add(new BasicNameValuePair("system", "ad"));
		trackingParams.add(new BasicNameValuePair("impression_id", impressionId));
		trackingParams.add(new BasicNameValuePair("ad_model", adModel));
		trackingParams.add(new BasicNameValuePair("ad_type", adType));
		trackingParams.add(new BasicNameValuePair("ad_location", adLocation));
		trackingParams.add(new BasicNameValuePair("appli_id_to", appliIdTo));
		trackingParams.add(new BasicNameValuePair("creative_id", creativeId));
		trackingParams.add(new BasicNameValuePair("display_number", displayNumber));
		trackingParams.add(new BasicNameValuePair("incentive_type", incentiveType));
		trackingParams.add(new BasicNameValuePair("install_flg", installFlg));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP while playing toggles the loading overlay and records lastTouchTime. The
		// result is always true, so every touch is consumed.
		if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			if (null != loadingLayout) {
				if (isPlaying()) {
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						hideLoading();
					} else {
						showLoading();
					}
					lastTouchTime = System.currentTimeMillis();
				}
			}
		}
		return true;
	}
}
