/*
 * On a failed profile picture upload, sets ProfileActivity's shared tag to the failed value and
 * posts the common runnable to its handler; the tag is written first so it is set when the
 * runnable runs.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.ProfileActivity;

public class ProfilePicUploadResponseErrorListener implements Response.ErrorListener {

    private Context context;

    public ProfilePicUploadResponseErrorListener(final Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ProfileActivity.runnableTag = "AFTER_PROFILE_PIC_UPLOAD_FAILED";
        ProfileActivity.handler.post(ProfileActivity.runnableCommon);
    }
}
