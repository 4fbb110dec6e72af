/*
 * On a failed post submission, posts NewPostActivity's failure runnable. It stores no reply, so
 * NewPostActivity.response keeps whatever value it held before.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.NewPostActivity;

public class NewPostResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public NewPostResponseErrorListener(Context context) {
        this.context = context;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        NewPostActivity.handler.post(NewPostActivity.runnableAfterSubmitPostFailed);
    }

}
