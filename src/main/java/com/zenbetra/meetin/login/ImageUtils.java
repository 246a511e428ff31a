/*
 * Loads a picture file as an upright bitmap using its EXIF orientation, and writes bitmaps to
 * files as JPEG. Both methods print their errors instead of throwing.
 */
package com.zenbetra.meetin.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Decodes the picture and turns it upright as its EXIF orientation says. Null when it cannot
	 * be decoded.
	 */
	public static Bitmap getRightDegreeBitmap(String path) {
		// Decodes at full size, so a large photo takes its whole pixel count in memory.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Only the three pure rotations are handled; mirrored or unknown orientation values
			// leave the bitmap as decoded.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// Unreadable EXIF data keeps degree at 0, so the decoded bitmap is returned without
			// rotation.
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Builds a new filtered bitmap; a 4000x3000 photo rotated by 90 becomes 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes the bitmap to path as a JPEG of the given quality.
	 */
	public static void saveBitmap(String path, Bitmap bmp, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				// Closes the stream even when compress throws.
				out.close();
			}
		} catch (IOException e) {
			// Failures are printed and swallowed, so the caller cannot tell whether the file was
			// written.
			e.printStackTrace();
		}
	}
}
