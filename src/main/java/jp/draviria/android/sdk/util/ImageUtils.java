/*
 * Saves a screenshot as a PNG file, taken either from a View's root drawing cache or from the
 * current OpenGL ES viewport, and optionally scaled. Each capture builds a Bitmap with the
 * matching toBitmap and writes it at quality 100. It returns the File, or null when no bitmap was
 * made or an IOException occurs.
 */
package jp.draviria.android.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ImageUtils {
	/**
	 * ratio scales both axes and any negative value keeps the original size; e.g. 0.5 turns
	 * 480x800 into 240x400.
	 */
	public static File capture(String filename, View view, float ratio) {
		File file = null;
		
		try {
			Bitmap bmp = toBitmap(view, ratio);

			if (bmp != null) {
				file = new File(filename);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		
		return file;
	}
	
	public static File capture(String filename, GL10 gl, float ratio) {
		File file = null;
		
		try {
			Bitmap bmp = toBitmap(gl, ratio);

			if (bmp != null) {
				file = new File(filename);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		
		return file;
	}
	
	private static Bitmap toBitmap(View view, float ratio) {
		View rootView = view.getRootView();

		// Turns on the root view's drawing cache so getDrawingCache returns the whole window's
		// content; it is left enabled afterwards.
		if (!rootView.isDrawingCacheEnabled())
			rootView.setDrawingCacheEnabled(true);

		Bitmap bmp = rootView.getDrawingCache();
		
		// Only a negative ratio skips scaling; a ratio of 1 makes a same-size copy.
		if (!(ratio < 0)) {
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}

		return bmp;
	}
	
	private static Bitmap toBitmap(GL10 gl, float ratio) {
		int[] param = new int[4];
		((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, param, 0);
		int widthSize = param[2];
		int heightSize = param[3];
		int screen[] = new int[widthSize * heightSize];
		int bitmap[] = new int[screen.length];
		// Four bytes per RGBA pixel; native byte order lets each pixel be read back as one int.
		ByteBuffer buffer = ByteBuffer.allocateDirect(screen.length << 2);
		buffer.order(ByteOrder.nativeOrder());
		gl.glReadPixels(param[0], param[1], widthSize, heightSize, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		buffer.asIntBuffer().get(screen);
		Bitmap bmp = Bitmap.createBitmap(widthSize, heightSize, Bitmap.Config.RGB_565);

		// GL rows start at the bottom, so starting at the last row with a stride of -width flips
		// the image upright; e.g. for 480x800 the offset is 384000 - 480 = 383520.
		bmp.setPixels(screen, screen.length - widthSize, -widthSize, 0, 0, widthSize, heightSize);
		
		short[] sBitmap = new short[bitmap.length];
		ShortBuffer shortBuf = ShortBuffer.wrap(sBitmap);
		bmp.copyPixelsToBuffer(shortBuf);

		// 赤と青のチャンネルを入れ替える
		for (int i = 0; i < bitmap.length; i++) {
			short v = sBitmap[i];
			// On a little-endian device the RGBA bytes read as ints that setPixels takes as ARGB,
			// which leaves red and blue swapped. This moves the 5-bit field at bits 0-4 to bits
			// 11-15 and back, keeping the 6-bit green; e.g. 0xF800 becomes 0x001F.
			sBitmap[i] = (short) (((v & 0x1f) << 11) | (v & 0x07e0) | ((v & 0xf800) >> 11));
		}
		
		// copyPixelsToBuffer advanced the position to the end; without the rewind
		// copyPixelsFromBuffer would find no data left.
		shortBuf.rewind();
		bmp.copyPixelsFromBuffer(shortBuf);

		if (!(ratio < 0)) {
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}

		return bmp;
	}
}
