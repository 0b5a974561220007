/*
 * Lets the user write and send a confession, allowing each attempt only if the text is long enough
 * and a full day has passed since the last accepted submission. The send menu action reads the
 * text field, checks it, URL-encodes it into a query and hands a SUBMIT_CONFESSION message to
 * NetworkAsyncTask with this activity as listener. The reply comes back through onSuccess. Only
 * when the server's "success" value reads "true" does it store the current time in seconds in
 * private preferences, show a toast and close the screen; any other reply shows a failure dialog.
 * The lifecycle callbacks keep the banner ad and the analytics tracker in step with the activity.
 */
package com.belterex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belterex.net.NetworkAsyncTask;
import com.belterex.net.NetworkAsyncTaskListener;
import com.belterex.net.NetworkMessage;
import com.belterex.utils.FontUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class SubmitConfessionActivity extends ActionBarActivity implements NetworkAsyncTaskListener{

	/**
	 * Name of the preferences file that holds the last accepted submission time; sendNewConfession
	 * reads and onSuccess writes the same key in it, so both must keep using this name.
	 */
	private static final String SUBMIT_CONFESSION_TIMESTAMP = "SUBMIT_CONFESSION_TIMESTAMP";
	/**
	 * Created in onCreate and paused, resumed and destroyed by the matching lifecycle callbacks,
	 * so those callbacks rely on onCreate having run first.
	 */
	private PublisherAdView adView;

	  /**
	   * The content view must be set before the ad layout lookup and the font pass, since both
	   * work on views inflated from it.
	   */
	  @SuppressLint("NewApi")
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_confession);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        adView = new PublisherAdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
        
        // Add the ad view to its layout and load the request.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_view_layout);
        layout.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());

        FontUtils.setRobotoFont(this, getWindow().getDecorView());
    }
	  
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getActionBar().setDisplayHomeAsUpEnabled(true);
		}	

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  // Inflate the menu items for use in the action bar
		  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.submit_confession_activity_actions, menu);
		  return true;
	  }

	  /**
	   * Home closes the screen and the send action starts checking and upload; both report the
	   * item as consumed, while any other item goes to the superclass.
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		  boolean handled = false;
		  
		  switch (item.getItemId()) {
		  
		  case android.R.id.home:
			  finish();
			  handled = true;
			break;
		  case R.id.send_confession:
			  sendNewConfession();
			  handled = true;
			break;
		  
		  default:
			  handled = super.onOptionsItemSelected(item);
		  }		  
		  return handled;
	  }
	
	private void sendNewConfession() {
		String query = "";
		String url;
		
		EditText mEdit = (EditText) findViewById(R.id.new_confession_input);
		String newConfession = mEdit.getText().toString();
		// Current time in whole seconds, compared with a stored value that is also in seconds, or
		// 0 when nothing has been saved yet.
		long unixTime = System.currentTimeMillis() / 1000;
		// Example: stored 1000 and now 50000 give 49000, which is below 86400, so the second check
		// refuses; with the default 0 any current time passes.
		long lastConfessionTime = getSharedPreferences(SUBMIT_CONFESSION_TIMESTAMP, MODE_PRIVATE).getLong("submit-confession-timestamp", 0);
		
		// check that new confession is not shorter than 13 chars
		if(newConfession.length() < 13)
			displaySimpleAlertDialog(getResources().getString(R.string.sending_confession_title_failed),
								getResources().getString(R.string.sending_confession_failed_short_text), R.drawable.ic_uncheck);
		// if the last confession was sent less than a day ago
		else if(unixTime - lastConfessionTime < 86400L)
			displaySimpleAlertDialog(getResources().getString(R.string.sending_confession_title_failed),
								getResources().getString(R.string.sending_confession_failed_count), R.drawable.ic_uncheck);
		else {
			// The text is percent-encoded as UTF-8 so that spaces, ampersands and non-ASCII
			// letters survive inside the query string; source is a fixed second parameter.
			try {
				query = "leave_conf_field=" + URLEncoder.encode(newConfession, "utf-8") +
						"&source=app-android";
			} catch (UnsupportedEncodingException e) {
				Log.w("Cannot convert confession text to query URL", " " + query);
				e.printStackTrace();
			}		
			url = "http://confessions.example/api/upload_confession.php?" + query;
			NetworkMessage msg = new NetworkMessage(NetworkMessage.SUBMIT_CONFESSION);
			msg.setUrl(url);
			// The request runs off the main thread and its result arrives later in onSuccess, so
			// nothing here marks the submission as done.
			new NetworkAsyncTask(this, this).execute(msg);
		}
	}
	
	/**
	 * Displays a simple alert dialog with an Ok button
	 * @param title = dialog title
	 * @param text = dialog message
	 * @param resInt = ID of resource for icon
	 * */
	public void displaySimpleAlertDialog(String title, String text, int resInt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back presses and outside taps do not dismiss it; only Ok closes the
		// dialog.
		builder.setTitle(title)
			   .setMessage(text)
			   .setCancelable(false)
			   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// show icon
		 alert.setIcon(resInt);
		
		// toggle dialog box displaying
		alert.show();
	}

	@Override
	public void onSuccess(NetworkMessage message) {
		String jcSuccess = "";
		
		//extract server response
		try {
			// jcSuccess stays empty when there is no JSON or the key is missing (the JSONException
			// is caught), and that case, like any value other than "true", ends in the failure
			// dialog below.
			if(message.getJson() != null)
				jcSuccess = message.getJson().getString("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// if server returing value "true", submit new confession was successfull
		if("true".equals(jcSuccess)) {
			//put current unix time in seconds to shared preferences
			long unixTime = System.currentTimeMillis() / 1000;
			SharedPreferences lastConfessionTimestamp = getSharedPreferences(SUBMIT_CONFESSION_TIMESTAMP, MODE_PRIVATE);
			SharedPreferences.Editor editor = lastConfessionTimestamp.edit();
			editor.putLong("submit-confession-timestamp", unixTime);
			// The timestamp is written only after a confirmed success, so refused or failed
			// uploads never start the one-day wait.
			editor.commit();
			// show toast about successful submission
			Toast toast = Toast.makeText(this, R.string.sending_confession_finished_success, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Closing the activity right after the toast returns the user to the previous screen.
			finish();
		}
		else {			
			this.displaySimpleAlertDialog(getResources().getString(R.string.sending_confession_title_failed),
										  getResources().getString(R.string.sending_confession_finished_failed), R.drawable.ic_uncheck);			
		}
	}	

  /**
   * The ad is paused before the activity pauses, resumed only after it resumes, and destroyed
   * before the activity itself.
   */
  @Override
  public void onPause() {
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

	/**
	 * Analytics start and stop are paired with onStart and onStop, so each visible period is
	 * reported once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report activity starts.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stop Analytics tracker
		EasyTracker.getInstance(this).activityStop(this);
	}
}
