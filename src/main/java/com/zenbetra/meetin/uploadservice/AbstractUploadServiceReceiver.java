/*
 * Subscribes through LocalBroadcastManager to UploadService's status broadcasts and sends each
 * one, by its status extra, to one of three abstract callbacks. register and unregister are called
 * in pairs on the same receiver, and between them the events of every upload arrive.
 */
package com.zenbetra.meetin.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hears the broadcasts of UploadService while registered, on the main thread. Every upload is
 * reported: an implementation picks its own by the upload id.
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String uploadId = intent.getStringExtra(UploadService.UPLOAD_ID);
		// An absent status reads as 0 and, like STATUS_ERROR or any other unknown value, goes to
		// onError.
		switch (intent.getIntExtra(UploadService.STATUS, 0)) {
			case UploadService.STATUS_IN_PROGRESS:
				onProgress(uploadId, intent.getIntExtra(UploadService.PROGRESS, 0));
				break;
			case UploadService.STATUS_COMPLETED:
				// Completed means the server answered, whatever the code, so a 4xx or 5xx reply
				// arrives here, not in onError.
				onCompleted(uploadId, intent.getIntExtra(UploadService.SERVER_RESPONSE_CODE, 0),
						intent.getStringExtra(UploadService.SERVER_RESPONSE_MESSAGE));
				break;
			default:
				// The exception is null when the broadcast carries none.
				onError(uploadId, (Exception) intent.getSerializableExtra(UploadService.ERROR_EXCEPTION));
		}
	}

	public void register(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(this,
				new IntentFilter(UploadService.BROADCAST_ACTION));
	}

	public void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	public abstract void onProgress(String uploadId, int progress);

	public abstract void onError(String uploadId, Exception exception);

	public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
