/*
 * On a successful data download, this callback stores the response string and the matching tag in
 * ProfileActivity's static fields, then posts runnableCommon.
 */
package com.ixvotro.listeners;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.ProfileActivity;

public class DownloadDataResponseListener implements Response.Listener<String> {

	private Context context;
	String item;

	public DownloadDataResponseListener(Context context, String item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public void onResponse(String response) {
		try {
			// Both fields are set before the post so the runnable sees them together; any
			// exception here is logged under the DownloadData tag.
			ProfileActivity.responseDownloadData = response;
			ProfileActivity.runnableTag = "AFTER_DATA_DOWNLOAD";
			ProfileActivity.handler.post(ProfileActivity.runnableCommon);
		}
		catch (Exception e) {
			Log.e("DownloadData", e.getMessage());
		}
	}
}
