/*
 * Uploads a small file through PicManager to the stub server and follows it through an upload
 * receiver registered on the application context. The progress and completion callbacks fill
 * fields that the test then checks. The server's answer is parsed for the stored file's URL, which
 * is fetched to compare the bytes.
 */
package com.zenbetra.meetin.uploadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDResUploadResult;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
	/**
	 * Completion adds two entries: the upload id, then the response code and message joined by a
	 * space.
	 */
	private final List<String> completed = new ArrayList<String>();
	/**
	 * Stays -1 until the first progress callback, so the later check for 100 shows that progress
	 * was reported.
	 */
	private int progress = -1;

	@Test
	public void uploadCompletesWithTheServersAnswerForItsId() throws Exception {
		TestSupport.server();
		Context context = RuntimeEnvironment.getApplication();
		// The content is plain text, uploaded through the path that does no compression.
		File file = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("not really a picture".getBytes("UTF-8"));
		out.close();
		AbstractUploadServiceReceiver receiver = new AbstractUploadServiceReceiver() {
			@Override
			public void onProgress(String uploadId, int p) {
				progress = p;
			}

			@Override
			public void onError(String uploadId, Exception exception) {
				// Any upload error fails the test instead of leaving the wait to run on.
				throw new AssertionError(exception);
			}

			@Override
			public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
				completed.add(uploadId);
				completed.add(serverResponseCode + " " + serverResponseMessage);
			}
		};
		receiver.register(context);

		String uploadId = PicManager.startUploadImageWithoutCompress(context, file.getPath(), PicManager.Type.CHATIMAGE);
		TestSupport.idleUntil(() -> !completed.isEmpty());
		// Unregistered once the wait ends.
		receiver.unregister(context);

		assertEquals(uploadId, completed.get(0));
		assertTrue(completed.get(1), completed.get(1).startsWith("200 "));
		assertEquals(100, progress);
		// substring(4) strips the three-digit code and its space, for example "200 ", leaving the
		// JSON body.
		HDData<HDResUploadResult> answer = new Gson().fromJson(completed.get(1).substring(4),
				new TypeToken<HDData<HDResUploadResult>>() {}.getType());
		assertEquals(0, answer.getCode());
		// The returned URL must serve back exactly the bytes written to the temp file.
		assertEquals("not really a picture",
				SyncHttpUtil.executeHttpGet(answer.getData().getImgURL(), UrlManager.getDefaultHttpHeader()));
	}
}
