/*
 * On a failed posts request, shows a toast asking the user to try later and calls getdataFailed on
 * the MainActivity instance held in the static mactivity field, so that screen can react to the
 * failure.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.MainActivity;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;

public class PostsResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public PostsResponseErrorListener(Context context) {
        this.context=context;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        new CustomToastWithoutImage().Show_Toast(context, "Error! Please try again later.");
        MainActivity.mactivity.getdataFailed();
    }
}
