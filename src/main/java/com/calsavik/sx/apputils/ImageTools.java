/*
 * Decodes image files to fit a target box and writes bitmaps out as JPEG. getFitBitmap first reads
 * only the image bounds. It then decodes at a power-of-two subsample and scales down once more
 * when the result is still too large.
 */
package com.calsavik.sx.apputils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageTools {

	/**
	 * 读取图片，按比例缩小到不超过 w x h
	 */
	public static Bitmap getFitBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while half the size still reaches the target. Example: 4000x3000 to 116x116 stops
		// at sample 32, giving about 125x94, which the scaling below reduces to about 116x87. For
		// a missing file the bounds are -1, the loop never runs and the decode below returns null.
		while (options.outWidth / (sample * 2) >= w || options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Returns null unchanged, and skips the extra scaling when the subsampled bitmap already
		// fits.
		if (bitmap == null || (bitmap.getWidth() <= w && bitmap.getHeight() <= h)) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect ratio, and Math.max(1, …) keeps each side at least
		// one pixel.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Bitmap fit = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// The source is recycled only when a new bitmap came back, never the one being returned.
		if (fit != bitmap) {
			bitmap.recycle();
		}
		return fit;
	}

	/**
	 * 保存为 JPEG，目录不存在时创建
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		// The mkdirs result is not checked; if the folder is still missing, the stream below
		// throws and the error is only printed.
		folder.mkdirs();
		// try-with-resources closes the stream even when compress fails; quality is 90.
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
