/*
 * Shows one confession fetched from the server for moderation and lets the user vote on it.
 * Loading sends a GET_MOD_CONFESSION message through NetworkAsyncTask. onSuccess parses the JSON
 * reply, shows the text and stores its id in a static field that both vote buttons read when
 * clicked. Each vote sends its own request and at once asks for the next confession. A banner ad
 * is added to the layout and follows the activity lifecycle.
 */
package com.belterex;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belterex.net.NetworkAsyncTask;
import com.belterex.net.NetworkAsyncTaskListener;
import com.belterex.net.NetworkMessage;
import com.belterex.utils.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BeAdminActivity extends ActionBarActivity implements NetworkAsyncTaskListener{
	
	/**
	 * Shared by all instances of this activity and holds the id of the confession on screen. It
	 * stays empty until the first successful load, so a vote before then is sent with an empty id.
	 */
	private static String confessionId = "";
	
	private PublisherAdView adView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes before the layout
		// is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_be_admin);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Show the Up button in the action bar. 
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		loadModConfession();
		
		View.OnClickListener modYesListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the static id at click time, so the vote goes to the most recently loaded
				// confession.
				modYes(confessionId);
			}
		};
		
		View.OnClickListener modNoListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modNo(confessionId);
			}
		};

		findViewById(R.id.mod_yes_action).setOnClickListener(
				modYesListener);
		findViewById(R.id.mod_no_action).setOnClickListener(
				modNoListener);		
		
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
		
		
		adView = new PublisherAdView(this);
        adView.setAdUnitId("/000000000/AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.ad_view_layout);
        layout.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onPause() {
	    // The ad is paused before the framework's onPause and resumed after its onResume. It is
	    // destroyed before the activity is torn down.
	    adView.pause();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    adView.resume();
	}

	@Override
	public void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.be_admin_activity_actons, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isHandled = true;
		
		switch (item.getItemId()) {
		case R.id.refresh_action:
			loadModConfession();
			adView.loadAd(new PublisherAdRequest.Builder().build());
			break;
		case android.R.id.home:
			finish();
			break;
		default: 
			isHandled = super.onOptionsItemSelected(item);
		}
		
		return isHandled;
	}

	private void loadModConfession() {
		
		setProgressBarIndeterminateVisibility(true);
		
		String url = "http://api-host.example/api/get_moderate_confession.php";
		
		NetworkMessage message = new NetworkMessage(NetworkMessage.GET_MOD_CONFESSION);
		message.setUrl(url);
		
		new NetworkAsyncTask(this, this).execute(message);
	}

	@Override
	public void onSuccess(NetworkMessage message) {
		
		// Replies to the vote requests also arrive here with other tags and are ignored, so only
		// the load reply updates the screen.
		if(message.getTag().equals(NetworkMessage.GET_MOD_CONFESSION)) {
			
			String confession = "";
			String confessionId = "";
			
			// Parsing stops at the first missing key. A missing text leaves both values empty,
			// while a missing id keeps the text and leaves the id empty.
			try {
				JSONObject json = message.getJson();
				confession = json.getString("text");
				confessionId = json.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Html.fromHtml turns markup and entities into styled text, and joining it with an
			// empty string keeps only the plain characters.
			setModConfession("" + Html.fromHtml(confession), confessionId);
			
			setProgressBarIndeterminateVisibility(false);
			adView.loadAd(new PublisherAdRequest.Builder().build());
		}
		
	}

	private void setModConfession(String confession, String confessionId) {
		
		((TextView)findViewById(R.id.mod_confession_text)).setText(confession);
		
		BeAdminActivity.confessionId = confessionId;
		
	}
	
	private void modYes(String id) {
		
		String url = "http://api-host.example/api/add_moderate_yes.php?id=" + id;
		
		NetworkMessage message = new NetworkMessage(NetworkMessage.ADD_MOD_YES);
		message.setUrl(url);
		
		new NetworkAsyncTask(this, this).execute(message);
		
		// The next confession is requested right away without waiting for the vote's reply. The
		// two tasks run independently of each other.
		loadModConfession();
	}
	
	private void modNo(String id) {
		
		String url = "http://api-host.example/api/add_moderate_no.php?id=" + id;
		
		NetworkMessage message = new NetworkMessage(NetworkMessage.ADD_MOD_NO);
		message.setUrl(url);
		
		System.out.println("Zovem: " + url);
		
		new NetworkAsyncTask(this, this).execute(message);
		
		loadModConfession();
	}
	
}
