/*
 * Downloads a GIF from a URL and sets it as an ImageView's background, using a shared pool of at
 * most four threads. Each displayGif call makes its own GifDisplayTask. The task reads the whole
 * response into memory in doInBackground, then decodes it with GifDrawable in onPostExecute on the
 * main thread. A failure at either stage is printed and leaves the view unchanged.
 */
package com.zenbetra.meetin.chat.face;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class GifEmojiDownloader {

	/**
	 * 下载结束成功
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	/**
	 * 下载结束失败
	 */
	public static final int DOWNLOAD_FAILED = 1;

	/**
	 * Created on first use by getExecutorInstance and then shared by every task.
	 */
	private static Executor executor;

	/**
	 * 限制最大的线程数
	 */
	private static final int MAX_THREAD_COUNT = 4;

	/**
	 * 获取线程池对象
	 * 
	 * @return {@link Executor}
	 */
	private static Executor getExecutorInstance() {
		if (executor == null) {
			// With a fixed pool of four, a fifth concurrent displayGif call waits in the queue
			// until one download finishes.
			executor = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		}
		return executor;
	}

	/**
	 * the task that will show a gif
	 */
	public static class GifDisplayTask extends AsyncTask<String, Void, byte[]> {

		private ImageView imageView;

		public GifDisplayTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// Stays null if anything throws, and onPostExecute reads null as "show nothing".
			byte[] gif = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = 0;
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, which ends the loop. A 10000-byte GIF arrives
				// as chunks of 4096, 4096 and 1808 bytes.
				while ((len = is.read(buffer, 0, buffer.length)) > 0) {
					baos.write(buffer, 0, len);
				}

				gif = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also closes the response stream.
				if (conn != null) {
					conn.disconnect();
				}
			}

			return gif;
		}

		@Override
		protected void onPostExecute(byte[] result) {

			if (result != null) {
				try {
					GifDrawable gifDrawable = new GifDrawable(result);
					// Runs on the main thread. A byte array that isn't a valid GIF throws here and
					// is only printed.
					imageView.setBackgroundDrawable(gifDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * display the gif
	 * 
	 * @param gifUrl
	 *            gif的url
	 * @param imageView
	 *            显示的ImageView
	 */
	public static void displayGif(String gifUrl, ImageView imageView) {
		// executeOnExecutor lets downloads run in parallel up to the pool size. AsyncTask expects
		// this call on the main thread.
		new GifDisplayTask(imageView).executeOnExecutor(getExecutorInstance(), gifUrl);
	}
}
