/*
 * Keeps blocking work off the UI thread by comparing the thread of the context's main looper with
 * the current thread and throwing when they match.
 */
package com.soldanex.qrcode.utils;

import android.content.Context;

public class Utils {

	/**
	 * Blocking work such as network transfers must not run on the main (UI) thread.
	 * 
	 * @throws IllegalStateException
	 *             when called on the main thread
	 */
	public static void checkIfRunOnTaskThread(Context context) {
		if (context.getMainLooper().getThread() == Thread.currentThread()) {
			throw new IllegalStateException("must not be called on the main thread");
		}
	}
}
