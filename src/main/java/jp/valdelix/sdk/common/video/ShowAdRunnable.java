/*
 * Runnable that AdViewCore's public showAd posts to the UI thread. Its run calls the
 * package-private showAd overload and passes url before alignment, matching that overload's
 * parameter order, so the view is attached and the progress overlay built on the UI thread.
 */
package jp.valdelix.sdk.common.video;

import android.graphics.Rect;
import android.view.ViewGroup;

import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdModel;

// AdViewCoreのwebviewに広告表示に必要な情報を設定してロード
final class ShowAdRunnable implements Runnable {

	private AdViewCore core;
	private ViewGroup group;
	private Rect rect;
	private AdModel adModelProvider;
	private String adLocation;
	private AdLayer alignment;
	private String url;

	ShowAdRunnable(AdViewCore core, ViewGroup group, Rect rect, AdModel adModelProvider, String adLocation, AdLayer alignment, String url) {
		this.core = core;
		this.group = group;
		this.rect = rect;
		this.adModelProvider = adModelProvider;
		this.adLocation = adLocation;
		this.alignment = alignment;
		this.url = url;
	}

	@Override
	public final void run() {
		core.showAd(group, rect, adModelProvider, adLocation, url, alignment);
	}
}
