package com.mivorio.dev449259.app409722;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and hands the outcome to its DeleteCallback.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	final DeleteCallback callback;

	DeleteFileTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
