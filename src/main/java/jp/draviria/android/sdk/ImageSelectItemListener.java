/*
 * Handles a choice from the image-source list dialog by matching the chosen label text. It can
 * start a gallery pick with request code 100 or the camera with request code 101. It can also
 * clear the selected image held in KiwiBase's static fields, or close the dialog. Results of the
 * two started activities return to the given Activity's onActivityResult, where the request codes
 * tell them apart. For a capture, the target URI is read from KiwiBase.cameraUri.
 */
package jp.draviria.android.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

// アイテムが選択されたときのリスナー
class ImageSelectItemListener implements DialogInterface.OnClickListener {
	final KiwiBase base;
	/**
	 * Labels in display order, indexed by which, so this must be the same array the dialog was
	 * built from.
	 */
	private final String[] itemList;
	private final Activity activity;
	
	ImageSelectItemListener(final KiwiBase base, final String[] itemList, final Activity activity) {
		this.base = base;
		this.itemList = itemList;
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Choices are matched by exact label text, so an item whose label differs from all
            // four strings makes the click do nothing.
            if(itemList[which].equals("ギャラリーから選択")) {
                final Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");

                activity.startActivityForResult(intent, 100);
            } else if(itemList[which].equals("カメラを起動")) {
            	// Cleared first so that, if the insert below fails, cameraUri is null rather than
            	// the URI of an earlier capture.
            	KiwiBase.cameraUri = null;
            	final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final ContentValues values = new ContentValues();
                // The title comes from the current time in milliseconds, giving each capture its
                // own file name.
                values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                // The media row is created before the camera starts, so the camera app writes the
                // photo to that URI and the result handler can find it through the static
                // cameraUri.
                KiwiBase.cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, KiwiBase.cameraUri);
                activity.startActivityForResult(intent, 101);
            } else if(itemList[which].equals("選択した画像を削除")) {
            	// Requires a selected image, since mBitmap is used without a null check; recycle
            	// frees the pixels before the reference and the file are dropped and the preview
            	// is blanked.
            	KiwiBase.mBitmap.recycle();
            	KiwiBase.mBitmap = null;
            	KiwiBase.iFile = null;
            	KiwiBase.image.setImageBitmap(null);
            } else if(itemList[which].equals("キャンセル")) {
            	dialog.dismiss();
            }
        } catch(final ActivityNotFoundException e) {
        	// If no app can handle the pick or capture intent, the list is closed and an
        	// explanation dialog is shown on the activity instead of the exception propagating.
        	dialog.dismiss();
        	KiwiBase.openActivityNotFoundDialog(activity);
        	KiwiBase.debug(null, e);
        }
    }
}
