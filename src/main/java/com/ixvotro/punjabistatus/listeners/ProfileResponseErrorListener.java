/*
 * On a failed profile load request, sets ProfileActivity's static tag to the load-failed value,
 * posts the shared runnable to its handler, and logs the Volley error under the punjabi log tag.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.ProfileActivity;

public class ProfileResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public ProfileResponseErrorListener(Context context) {
        this.context=context;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ProfileActivity.runnableTag="AFTER_PROFILE_LOAD_FAILED";
        ProfileActivity.handler.post(ProfileActivity.runnableCommon);
        Log.d("punjabi",volleyError.toString());
    }
}
