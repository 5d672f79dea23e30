/*
 * Runnable that ApiCallback posts to the UI thread; it loads the given URL and params into the
 * callback's AdViewCore through loadPage.
 */
package jp.valdelix.sdk.common.video;

import java.util.List;

final class LoadPageRunnable implements Runnable {

	private ApiCallback apiCallback;
	private String url;
	private List retBrowserParams;

	LoadPageRunnable(ApiCallback apiCallback, String url, List retBrowserParams) {
		this.apiCallback = apiCallback;
		this.url = url;
		this.retBrowserParams = retBrowserParams;
	}

	@Override
	public final void run() {
		apiCallback.core.loadPage(url, retBrowserParams);
	}
}
