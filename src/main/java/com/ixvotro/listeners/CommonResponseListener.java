/*
 * Volley JSON success callback that passes the response to a RunnableWithParams and runs it.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.extra.RunnableWithParams;

import org.json.JSONObject;

public class CommonResponseListener implements Response.Listener<JSONObject>{

	private Context context;
	private RunnableWithParams runnable;

	public CommonResponseListener(Context context, RunnableWithParams runnable) {
		this.context = context;
		this.runnable = runnable;
	}

	@Override
	public void onResponse(JSONObject response) {
		// init comes before run so that the runnable works on this response.
		runnable.init(response);
		runnable.run();
		try {
			boolean success = response.optBoolean("success");
		}
		catch (Exception e){
		}

	}
}
