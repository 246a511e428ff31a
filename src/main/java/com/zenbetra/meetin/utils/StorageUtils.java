/*
 * Resolves app-private directories for pictures, the image cache and the HTTP cache, creating them
 * on demand and returning absolute paths; saveBitmap writes a JPEG into any given directory.
 */
package com.zenbetra.meetin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App directories: on external storage when the app has one there, otherwise in internal storage.
 * Each is created when missing.
 */
public class StorageUtils {

	/**
	 * Pictures the app keeps: camera output, crops, compressed uploads and saved pictures.
	 */
	public static String getAvailableDir(Context context) throws IOException {
		File root = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null while external storage is unavailable, which sends the
		// pictures to internal storage instead.
		return mkdirs(new File(root != null ? root : context.getFilesDir(), "pic"));
	}

	/**
	 * The image loader's disk cache.
	 */
	public static String getAvailableCacheDir(Context context) throws IOException {
		return mkdirs(new File(cacheRoot(context), "pic"));
	}

	public static String getAvailableHttpCacheDir(Context context) throws IOException {
		return mkdirs(new File(cacheRoot(context), "http"));
	}

	/**
	 * Writes the bitmap as a JPEG named fileName into dir.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String fileName, String dir) {
		try {
			// The target directory is created first; the stream is closed even when compress
			// throws.
			FileOutputStream out = new FileOutputStream(new File(mkdirs(new File(dir)), fileName));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// An IOException is printed and not rethrown, so the method returns normally either
			// way.
			e.printStackTrace();
		}
	}

	private static File cacheRoot(Context context) {
		File root = context.getExternalCacheDir();
		return root != null ? root : context.getCacheDir();
	}

	private static String mkdirs(File dir) throws IOException {
		// mkdirs returns false for a directory that already exists, so isDirectory is asked first;
		// a plain file at that path throws.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir.getAbsolutePath();
	}
}
