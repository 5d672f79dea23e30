package jp.obririx.mfcsp.proxy;

import android.content.Intent;
import android.net.Uri;

/** レビューページ(アプリストアのこのアプリのページ)を開く
 */
final class OpenReviewPageTask implements Runnable {
    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        // Without an app that handles market: links, startActivity throws
        // ActivityNotFoundException.
        JavaUtil.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + JavaUtil.activity.getPackageName())));
    }
}
