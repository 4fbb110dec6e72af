/*
 * Shows a screen listing open source libraries, under the shared custom toolbar titled in code,
 * with orientation fixed so it does not follow the sensor.
 */
package com.ixvotro.punjabistatus;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class OpenSourceActivity extends AppCompatActivity
{

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_open_source);

		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		ActionBar actionBar = getSupportActionBar ();
		actionBar.setDisplayShowCustomEnabled (true);
		actionBar.setCustomView (R.layout.tool_bar);
		actionBar.setDisplayHomeAsUpEnabled (true);
		actionBar.setDisplayShowHomeEnabled (true);

		toolbar_title = (TextView) findViewById (R.id.toolbar_title);
		toolbar_title.setText ("Open Source Libraries");
	}

	private TextView toolbar_title;

	/**
	 * The up arrow (android.R.id.home) goes through onBackPressed, so it behaves like the system
	 * back button; every other item is left to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
