/*
 * On a failed register request, clears LoginActivity's in-progress flag, sets its response to null
 * and posts the after-login runnable, so that runnable runs with a null response in this case.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.LoginActivity;

public class RegisterResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public RegisterResponseErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        LoginActivity.login_in_process = false;
        LoginActivity.response = null;
        LoginActivity.handler.post(LoginActivity.runnableAfterLoginResponse);

    }

}
