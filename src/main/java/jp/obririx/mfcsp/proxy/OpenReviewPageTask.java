package jp.obririx.mfcsp.proxy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** レビューページ(アプリストアのこのアプリのページ)を開く
 */
final class OpenReviewPageTask implements Runnable {
    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        String packageName = JavaUtil.activity.getPackageName();
        try {
            JavaUtil.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // ストアアプリが無ければブラウザで開く
            JavaUtil.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
