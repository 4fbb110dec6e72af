package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CommonResponseErrorListener implements Response.ErrorListener {

	private Context context;
	private Runnable r;

	public CommonResponseErrorListener(Context context, Runnable r) {
		this.context = context;
		this.r = r;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		r.run();
	}
}
