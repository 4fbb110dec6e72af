/*
 * Volley error callback for the activation request. It sets LoginActivity's stored activation
 * response to null and posts runnableActivation on that activity's handler, so the same runnable
 * handles failure and sees null.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.LoginActivity;

public class ActivationResponseErrorListener implements Response.ErrorListener {

	private Context context;

	public ActivationResponseErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LoginActivity.activation_response = null;
		LoginActivity.handler.post(LoginActivity.runnableActivation);
	}
}
