/*
 * Volley error callback that runs the given Runnable directly on Volley's delivery thread. The
 * error object is not passed on to it.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CommonResponseErrorListener implements Response.ErrorListener {

	private Context context;
	private Runnable runnable;

	public CommonResponseErrorListener(Context context, Runnable runnable) {
		this.context = context;
		this.runnable = runnable;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		runnable.run();
	}
}
