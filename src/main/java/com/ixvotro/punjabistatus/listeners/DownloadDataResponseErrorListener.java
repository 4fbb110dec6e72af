/*
 * On a failed data download, sets ProfileActivity's shared tag to the failure value and posts the
 * common runnable. The tag is set first, so it is in place when that runnable runs.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.ProfileActivity;

public class DownloadDataResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public DownloadDataResponseErrorListener(Context context) {
        this.context = context;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        ProfileActivity.runnableTag = "AFTER_DATA_DOWNLOAD_FAILED";
        ProfileActivity.handler.post(ProfileActivity.runnableCommon);
    }

}
