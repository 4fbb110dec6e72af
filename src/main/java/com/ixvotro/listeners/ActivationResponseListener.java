/*
 * Volley success callback for the activation request. It stores the response string in
 * LoginActivity and then posts runnableActivation on its handler, so the stored value is already
 * set when the runnable runs.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.LoginActivity;

public class ActivationResponseListener implements Response.Listener<String> {

	private Context context;
	String item;

	public ActivationResponseListener(Context context, String item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public void onResponse(String activation_response) {
		LoginActivity.activation_response = activation_response;
		LoginActivity.handler.post(LoginActivity.runnableActivation);
	}
}
