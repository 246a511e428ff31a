/*
 * Builds a multipart/form-data body by hand and streams it at a fixed length: all sizes are summed
 * first, then each file's part header, bytes and CRLF are written, then the closing boundary.
 * Progress, completion with the reply text, or any exception goes out as a local broadcast
 * carrying the request's upload id and a status. startUpload returns at once, and each request
 * gets a new thread of its own.
 */
package com.zenbetra.meetin.uploadservice;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends an UploadRequest as a multipart POST on a thread of its own. Its progress (the percentage
 * of the files' bytes sent), its error or the server's answer is broadcast in the app to every AbstractUploadServiceReceiver,
 * with the upload id.
 */
public class UploadService {
	static final String BROADCAST_ACTION = "com.zenbetra.meetin.uploadservice.broadcast.status";
	static final String UPLOAD_ID = "id";
	static final String STATUS = "status";
	static final String PROGRESS = "progress";
	static final String ERROR_EXCEPTION = "errorException";
	static final String SERVER_RESPONSE_CODE = "serverResponseCode";
	static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";
	static final int STATUS_IN_PROGRESS = 1;
	static final int STATUS_COMPLETED = 2;
	static final int STATUS_ERROR = 3;

	public static void startUpload(final UploadRequest request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(request);
			}
		}, "upload " + request.uploadId).start();
	}

	private static void upload(UploadRequest request) {
		HttpURLConnection conn = null;
		try {
			// Time-based boundary, written into every part header, the tail and the Content-Type
			// below.
			String boundary = "-------------" + System.currentTimeMillis();
			List<byte[]> heads = new ArrayList<byte[]>();
			byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
			long length = tail.length;
			long total = 0;
			for (UploadRequest.FileToUpload file : request.files) {
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ file.parameterName + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: "
						+ file.contentType + "\r\n\r\n").getBytes("UTF-8");
				heads.add(head);
				total += new File(file.path).length();
				// The 2 counts the CRLF written after each file; these counts must equal exactly
				// what the write loop sends, or the fixed-length stream fails.
				length += head.length + 2;
			}

			conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// Set after the custom headers so it replaces any Content-Type among them.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(length + total);

			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[4096];
			long sent = 0;
			int progress = -1;
			for (int i = 0; i < heads.size(); i++) {
				out.write(heads.get(i));
				InputStream in = new FileInputStream(request.files.get(i).path);
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					sent += n;
					// Broadcasts only when the whole percentage changes, and starting at -1 makes
					// the first chunk report; sent is a long, so sent * 100 does not overflow.
					// With total 10000 and 4096-byte reads the values sent are 40, 81 and 100.
					if (sent * 100 / total != progress) {
						progress = (int) (sent * 100 / total);
						send(request, broadcast(request, STATUS_IN_PROGRESS).putExtra(PROGRESS, progress));
					}
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(tail);
			out.close();

			int code = conn.getResponseCode();
			// Codes from 400 up carry their body on the error stream, which can be null, hence the
			// null check in the read loop.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int n; in != null && (n = in.read(buffer)) != -1; ) {
				reply.write(buffer, 0, n);
			}
			send(request, broadcast(request, STATUS_COMPLETED).putExtra(SERVER_RESPONSE_CODE, code)
					.putExtra(SERVER_RESPONSE_MESSAGE, reply.toString("UTF-8")));
		} catch (Exception e) {
			// Any failure, such as a bad URL, an unreadable file or a broken reply, becomes one
			// error broadcast; the finally block releases the connection either way.
			send(request, broadcast(request, STATUS_ERROR).putExtra(ERROR_EXCEPTION, e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Intent broadcast(UploadRequest request, int status) {
		return new Intent(BROADCAST_ACTION).putExtra(UPLOAD_ID, request.uploadId).putExtra(STATUS, status);
	}

	private static void send(UploadRequest request, Intent intent) {
		LocalBroadcastManager.getInstance(request.context).sendBroadcast(intent);
	}
}
