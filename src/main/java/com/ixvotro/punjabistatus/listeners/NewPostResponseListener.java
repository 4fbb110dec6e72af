/*
 * Stores the post submission's string reply in NewPostActivity and then posts its after-submit
 * runnable. The reply is set first, so it is in place when that runnable runs.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.NewPostActivity;

public class NewPostResponseListener implements Response.Listener<String> {
    String item;

    private Context context;

    public NewPostResponseListener(Context context, String item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onResponse(String response) {
        NewPostActivity.response = response;
        NewPostActivity.handler.post(NewPostActivity.runnableAfterSubmitPost);
    }

}
