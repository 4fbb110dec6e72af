/*
 * Lets a user write a post with tags, pick a category and send it as a form POST, then shows the
 * server's reply in a dialog. attemptSubmitPost builds and queues the Volley request, and the
 * listener classes it is given live elsewhere. The public static handler, runnables, npactivity
 * and response connect this screen to code outside the class: runnableAfterSubmitPost reads
 * response and hands it to doProcess. The category list is rebuilt from Functions' stored category
 * response on every create, and attemptSubmitPost indexes that same list by spinner position, so
 * the two must stay in step.
 */
package com.ixvotro.punjabistatus;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvotro.punjabistatus.adapter.CatAdapterNewPost;
import com.ixvotro.punjabistatus.listeners.NewPostResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.NewPostResponseListener;
import com.ixvotro.punjabistatus.util.CatUtils;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostActivity extends AppCompatActivity
{

	private EditText edPost, edTags;
	private AdView adView;
	private LinearLayout submitnewpost, ll_progress, ll_terms, ll_terms_small, ll_terms_close;
	/**
	 * Static, so it outlives any one instance; this class only reads it, in
	 * runnableAfterSubmitPost.
	 */
	public static String response;
	private Spinner spinnerCat;
	/**
	 * Shared statically so code outside this activity can post runnableAfterSubmitPost and the other
	 * runnables on this handler. onDestroy clears the runnables and npactivity.
	 */
	public static Handler handler = new Handler();
	/**
	 * All three runnables are replaced on every onCreate and set to null when the owning instance
	 * is destroyed, so any of them can be null once the screen is gone.
	 */
	public static Runnable runnableAfterSubmitPost;
	/**
	 * Resubmits whatever the two fields hold at the moment it runs, with secure passed as false.
	 */
	public static Runnable runnableReloadAttemptSubmitPostUnsecuredUrl;
	public static Runnable runnableAfterSubmitPostFailed;
	private RequestQueue requestQueue;
	private ImageButton expand_button;
	/**
	 * Points at the live instance; onBackPressed also uses it as the context of the discard
	 * dialog.
	 */
	public static Activity npactivity;

	private TextView toolbar_title;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_new_post);

		// Fixes the orientation without consulting the sensor, so turning the device does not
		// rotate this screen.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise.
		ActionBar actionBar = getSupportActionBar ();
		actionBar.setDisplayShowCustomEnabled (true);
		actionBar.setCustomView (R.layout.tool_bar);
		actionBar.setDisplayHomeAsUpEnabled (true);
		actionBar.setDisplayShowHomeEnabled (true);

		toolbar_title = (TextView) findViewById (R.id.toolbar_title);
		toolbar_title.setText ("New Post");

		npactivity = this;

		Intent myIntent = getIntent ();
		// With no sharedtext extra this is null, and setText shows null as an empty field.
		String intentstring = myIntent.getStringExtra ("sharedtext");

		// A lookup that throws leaves its field null; the listener and adapter setup below needs
		// ll_terms_small, ll_terms_close and spinnerCat to be present.
		try { spinnerCat = (Spinner) findViewById(R.id.spinner_cat); } catch (Exception e) {}
		try { edPost = (EditText) findViewById(R.id.msg); edPost.setText (intentstring); } catch (Exception e) {}
		try { edTags = (EditText) findViewById(R.id.tags); } catch (Exception e) {}
		try { ll_progress = (LinearLayout) findViewById(R.id.ll_progress); } catch (Exception e) {}
		try { ll_terms = (LinearLayout) findViewById(R.id.ll_terms); } catch (Exception e) {}
		try { ll_terms_small = (LinearLayout) findViewById(R.id.ll_terms_small); } catch (Exception e) {}
		try { ll_terms_close = (LinearLayout) findViewById(R.id.ll_terms_close); } catch (Exception e) {}

		// Visibility is set when the fade starts, so the panel is visible while it fades in.
		ll_terms_small.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View view)
			{
				YoYo.with(Techniques.FadeIn).duration(300).onStart(new YoYo.AnimatorCallback()
				{
					@Override
					public void call(Animator animator) { ll_terms.setVisibility (View.VISIBLE); }
				}).playOn(ll_terms);
			}
		});

		// Hiding waits for the end of the fade, because GONE would remove the panel from layout
		// before the animation could be seen.
		ll_terms_close.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View view)
			{
				YoYo.with(Techniques.FadeOut).duration(300).onEnd (new YoYo.AnimatorCallback()
				{
					@Override
					public void call(Animator animator) {ll_terms.setVisibility (View.GONE); }
				}).playOn(ll_terms);
			}
		});

		try
		{
			submitnewpost = (LinearLayout) findViewById(R.id.submitnewpost);
			submitnewpost.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						// Sends the trimmed text with secure set to true.
						attemptSubmitPost (edPost.getText().toString().trim(), edTags.getText().toString().trim(), true);
					}
				}
			);
		}
		catch (Exception e)
		{

		}

		// Replaces Functions' shared listcat with a fresh list each time. attemptSubmitPost reads
		// it by spinner position, so choosing the third entry sends listcat.get(2).getId() as the
		// category.
		Functions.getInstance().listcat = new ArrayList<> ();
		CatUtils.fillList (Functions.getInstance().catResponse, Functions.getInstance().listcat);
		adapter = new CatAdapterNewPost (this, Functions.getInstance().listcat);
		spinnerCat.setAdapter (adapter);
		adapter.notifyDataSetChanged ();

		// Reads the static response field when it runs, so response must be set before
		// runnableAfterSubmitPost is posted. It hides progress and clears both fields before the result dialog appears.
		runnableAfterSubmitPost = new Runnable() {
			@Override
			public void run() {

				try
				{
					// The try covers only the view updates, so doProcess still runs if clearing
					// the fields throws.
					ll_progress.setVisibility (View.GONE);
					edPost.setText ("");
					edTags.setText ("");
				}
				catch (Exception e)
				{

				}

				doProcess (response);
			}
		};

		runnableReloadAttemptSubmitPostUnsecuredUrl = new Runnable() {
			@Override
			public void run() {
				attemptSubmitPost (edPost.getText().toString().trim(), edTags.getText().toString().trim(), false);
			}
		};

		// A submit that failed keeps the text, so the user can send it again.
		runnableAfterSubmitPostFailed = new Runnable() {
			@Override
			public void run() {
				ll_progress.setVisibility (View.GONE);
				Toast.makeText (NewPostActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
			}
		};

		load_adView_code();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so requests still queued are no longer
		// processed after the screen is gone.
		if (requestQueue != null) requestQueue.stop();
		// The statics are cleared only if they still belong to this instance. A newer
		// NewPostActivity created before this one is destroyed would otherwise lose its runnables.
		if (npactivity == this)
		{
			npactivity = null;
			runnableAfterSubmitPost = null;
			runnableReloadAttemptSubmitPostUnsecuredUrl = null;
			runnableAfterSubmitPostFailed = null;
		}
	}

	CatAdapterNewPost adapter;

	private void load_adView_code()
	{
		Bundle extras = new Bundle();
		// A stored NON_PERSONALIZED consent adds npa=1, which asks AdMob for non-personalized ads;
		// any other status sends an empty extras bundle.
		if (Functions.getInstance().consentStatus == ConsentStatus.NON_PERSONALIZED)
			extras.putString ("npa", "1");

		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extras)
			.build();

		adView.loadAd (adRequest);
	}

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

	@Override
	public void onBackPressed()
	{
		// Back is handled in steps: an open terms panel is closed first, then a non-empty draft
		// asks to discard, and only then does the activity leave. Discard clears the text and
		// calls this method again, which now reaches super.onBackPressed if the panel is closed.
		if (ll_terms.getVisibility() == View.VISIBLE)
		{
			YoYo.with(Techniques.FadeOut).duration(300).onEnd (new YoYo.AnimatorCallback()
			{
				@Override
				public void call(Animator animator) {ll_terms.setVisibility (View.GONE); }
			}).playOn(ll_terms);
		}
		else if (!edPost.getText().toString().trim().equals(""))
		{
			new FancyGifDialog.Builder(npactivity)
				.setTitle("Discard post?")
				.setMessage("Do you want to discard the post?")
				.setNegativeBtnText("Cancel")
				.setPositiveBtnBackground("#FF0000")
				.setPositiveBtnText("Discard")
				.setNegativeBtnBackground("#FFA9A7A8")
				.setGifResource(R.drawable.gif1)
				.isCancellable(true)
				.OnPositiveClicked(new FancyGifDialogListener()
				{
					@Override
					public void OnClick()
					{
						edPost.setText ("");
						onBackPressed();
					}
				})
				.OnNegativeClicked(new FancyGifDialogListener()
				{
					@Override
					public void OnClick()
					{

					}
				})
				.build();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Requires listcat to be non-empty with an item selected in the spinner; on an empty spinner
	 * the position is -1 and the get call throws. The queue is built once, on first use, with
	 * Functions' hurlStack and reused afterwards.
	 */
	public void attemptSubmitPost (final String msg, final String tags, boolean secure)
	{
		// Show progress indicator.
		ll_progress.setVisibility (View.VISIBLE);

		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext(), Functions.getInstance().hurlStack);

		// Read now and captured as final, because Volley calls getParams later, on its own thread.
		final String catid = Functions.getInstance().listcat.get (spinnerCat.getSelectedItemPosition()).getId();

		String url = Functions.getInstance().service_url_https + "submitnewpost.php";

		// Passes the String value response holds at this moment; later assignments to the static
		// field do not change what the listener received.
		StringRequest request = new StringRequest(Request.Method.POST, url, new NewPostResponseListener(getApplicationContext(), response), new NewPostResponseErrorListener(getApplicationContext()))
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put ("submit", "yes");
				params.put ("userid", Functions.getInstance().userid);
				params.put ("msg", msg);
				params.put ("posttags", tags);
				params.put ("category", catid);
				params.put ("deviceid", Functions.getInstance().localSharedPreferences.getString ("deviceid", ""));
				params.put ("source", "android");
				params.put ("lang", getString(R.string.lang));
				params.put ("type", "update");

				// appversioncode is left out when AppVersionCode is zero or less.
				if (Functions.getInstance().AppVersionCode > 0)
					params.put ("appversioncode", Functions.getInstance().AppVersionCode + "");

				params.put ("key", "YOUR_API_KEY");

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put ("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};

		// With 0 retries there is exactly one attempt, which gets the full 50 000 ms, and the
		// backoff multiplier never applies.
		int socketTimeout = 50000; // 50 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(policy);

		// Turning off caching keeps Volley from storing this reply.
		request.setShouldCache (false);
		requestQueue.add (request);
	}

	/**
	 * Handles a reply shaped like {"success":true,"message":"Posted"}. A null reply, or one that
	 * does not contain the text success anywhere, returns with no dialog or toast. Text that
	 * contains success but is not valid JSON shows the error toast instead.
	 */
	public void doProcess (String resp)
	{
		if (resp == null || !resp.contains ("success")) return;

		JSONObject mainjsonobj = null;

		try
		{
			mainjsonobj = new JSONObject (resp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText (NewPostActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
			return;
		}

		boolean success;
		String resmsg;

		try
		{
			// getBoolean also accepts the strings "true" and "false"; a missing success or message
			// key throws JSONException, which the outer catch only prints.
			success = mainjsonobj.getBoolean("success");
			resmsg = mainjsonobj.getString("message");

			if (success)
			{
				Functions.getInstance().settingchanged = true;

				// Show alert
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(NewPostActivity.this)
							.setTitle("Info")
							.setMessage (resmsg)
							.setCancelable(false)
							.setPositiveButton
							(
								"Ok",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which)
									{
										// The interstitial is shown only after the user taps Ok,
										// never while the result dialog is still open.
										Functions.getInstance().ShowInterstitialAd();
									}
								}
							)
							.show();
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(NewPostActivity.this)
							.setTitle("Info")
							.setMessage (resmsg)
							.setCancelable(false)
							.setPositiveButton
							(
								"Ok",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick (DialogInterface dialog, int which)
									{

									}
								}
							)
							.show();
					}
				});
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
