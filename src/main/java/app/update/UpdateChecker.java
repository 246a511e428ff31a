/*
 * Checks for an update either synchronously through runCheck or asynchronously through checkAsync.
 * checkAsync runs the same check on an AsyncTask background thread and reports start and finish to
 * an optional Callback on the main thread.
 */
package app.update;

import android.os.AsyncTask;

public class UpdateChecker extends UpdateBase{
	private final static String tag = UpdateChecker.class.getName();

	private class CheckTask extends AsyncTask<Integer, Integer, Object> {

		private UpdateParams params;
		private Callback callback;

		public CheckTask(UpdateParams params, Callback callback) {
			this.params = params;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			if (callback != null)
				callback.onStart();
		}

		@Override
		protected Object doInBackground(Integer... values) {
			return checkInBackground(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The cast matches what checkInBackground returns, and onPostExecute runs on the main
			// thread, so onFinish does too.
			notifyResult((UpdateResponse.Status)result);
		}

		protected void notifyResult(UpdateResponse.Status status) {
	        if (callback != null)
	            callback.onFinish(status);
		}
		
		protected UpdateResponse.Status checkInBackground(Integer... values) {
			return runCheck(params);
		}
	}

	public static interface Callback {
		public void onStart();
		public void onFinish(UpdateResponse.Status status);
	}

	/**
	 * A null response from execute is mapped to FAIL, so a missing response yields a status
	 * instead of null.
	 */
	public UpdateResponse.Status runCheck(UpdateParams params){
		UpdateResponse updateResp = execute(params, UpdateResponse.class);
		return (updateResp == null) ? UpdateResponse.Status.FAIL : updateResp.status;
	}

	/**
	 * If starting the task throws, the error is logged and the callback, when given, still
	 * receives onFinish with FAIL.
	 */
	public void checkAsync(UpdateParams params, Callback callback){
		try {
			new CheckTask(params, callback).execute();
		} catch (Exception e) {
			Logger2.error(tag, "", e);
			if (callback != null)
				callback.onFinish(UpdateResponse.Status.FAIL);
		}
	}


}
