package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Huawei Mobile Services' PendingResult: a result that is already known, handed to
 * the callback on the main thread.
 */
public class PendingResult<R> {

	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
