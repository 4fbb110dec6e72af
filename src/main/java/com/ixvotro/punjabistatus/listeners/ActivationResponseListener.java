/*
 * Stores the activation request's raw string reply in LoginActivity and posts the activation
 * runnable to LoginActivity's handler. The error listener posts the same runnable with a null
 * reply.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.LoginActivity;

public class ActivationResponseListener implements Response.Listener<String> {
    String item;

    private Context context;

    public ActivationResponseListener(Context context, String item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onResponse(String response) {
        LoginActivity.activation_response = response;
        LoginActivity.handler.post(LoginActivity.runnableActivation);
    }

}
