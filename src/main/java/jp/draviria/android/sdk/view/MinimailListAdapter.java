/*
 * Builds one row per minimail Info for a list view, reusing recycled row views and filling in the
 * date, sender, title, body and sender thumbnail. Each row starts an AsyncTask that returns the
 * thumbnail from a shared in-memory map or downloads it. The image is applied only if the row's
 * ImageView still carries that URL as its tag, and each downloaded bitmap is stored in the map.
 * Clicking a row only logs the minimail id.
 */
package jp.draviria.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.R;
import jp.draviria.android.sdk.data.Minimail.Info;
import jp.draviria.android.sdk.util.ConnectionUtils;

/**
 * ミニメールリストのレイアウト描画を担うアダプターです。
 */
public class MinimailListAdapter extends ArrayAdapter<Info> {

	/** ミニメールメッセージリスト */
	private List<Info> list;

	/** レイアウトインフレーター */
	private LayoutInflater inflater;

	/** サムネイルイメージキャッシュ */
	Map<String, Bitmap> imageCache;

	/** メールリスト1アイテムのレイアウトID */
	private int layoutId;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param layoutResource メールリスト1アイテムのレイアウトID
	 * @param list ミニメールメッセージリスト
	 */
	public MinimailListAdapter(final Context context, final int layoutResource, List<Info> list) {
		// A layout id of zero or less falls back to R.layout.messagelist. The same choice is
		// stored in layoutId, so rows are always inflated with the layout the superclass was
		// given.
		super(context, layoutResource <= 0 ? R.layout.messagelist : layoutResource, list);
		this.list = list;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Synchronized because doInBackground reads the map on a worker thread while onPostExecute
		// writes it on the UI thread.
		imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		this.layoutId = layoutResource <= 0 ? R.layout.messagelist : layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Inflated with no parent, so the parent's layout params are not applied to a new row.
			convertView = inflater.inflate(layoutId, null);
		}
		final Info info = list.get(position);
		if(info != null) {
			final ImageView icon = (ImageView)convertView.findViewById(R.id.messagelist_icon);
			icon.setDrawingCacheEnabled(true);

			final String thumbnail_url = info.getProfile_from().getThumbnail_url();
			// A recycled row drops the icon of the message it showed, and only the load for this
			// row's sender may set the new one.
			icon.setImageDrawable(null);
			// The tag marks which sender's thumbnail this row now expects; a load finishing after
			// the row was reused for another message sees another tag and leaves the image alone.
			icon.setTag(thumbnail_url);
			Kiwi.debug(thumbnail_url);
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... arg0) {
					// A cache hit still runs through the task, so even cached icons appear
					// asynchronously; a null result from getImage is returned as is.
					Bitmap cache = imageCache.containsKey(thumbnail_url) ? imageCache.get(thumbnail_url) : null;
					if(cache == null) {
						cache = ConnectionUtils.getImage(getContext(), thumbnail_url, null, null);
					}
					return cache;
				}
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if(bitmap != null) {
						// Compares by reference against the exact String set as the tag in this
						// call.
						if(icon.getTag() == thumbnail_url) {
							icon.setImageBitmap(bitmap);
						}
						// Only non-null bitmaps are cached, so a failed download is tried again
						// the next time the row is shown.
						imageCache.put(thumbnail_url, bitmap);
					}
				}
			}.execute();

			((TextView)convertView.findViewById(R.id.messagelist_date)).setText(info.getEntry_date());
			((TextView)convertView.findViewById(R.id.messagelist_from)).setText(info.getProfile_from().getNickname());
			View view = convertView.findViewById(R.id.messagelist_title);
			if(view != null) {
				// When the title content equals the literal marker string, the title view is
				// hidden; any other content is shown and the view is made visible again, so a
				// reused row does not keep a hidden state.
				if(!"未使用".equals(info.getTitle().getContent())) {
					((TextView)view).setText(info.getTitle().getContent());
					view.setVisibility(View.VISIBLE);
				} else {
					((TextView)view).setVisibility(View.GONE);
				}
			}
			((TextView)convertView.findViewById(R.id.messagelist_message)).setText(info.getBody().getContent());

			// The storage icon, if the layout has one, is always hidden.
			view = convertView.findViewById(R.id.messagelist_storage);
			if(view != null) {
				((ImageView)view).setVisibility(View.GONE);
			}

			// The listener is set anew on every bind, so a reused row logs the id of the message
			// it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Kiwi.debug("read minimail: " + info.getMinimail_id());
				}
			});
		}

		return convertView;
	}
}
