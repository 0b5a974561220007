/*
 * Shows one confession as a header above an expandable list of its comments and replies, and lets
 * the user rate the confession, rate comments, share the confession and post a new comment or a
 * reply. Every server call goes through a NetworkAsyncTask that calls back into onSuccess, which
 * branches on the message tag: the comment load builds the list, and a successful submission
 * closes the activity. Ratings are stored in two SharedPreferences files as 1 for approve or like
 * and 2 for disapprove or dislike, where 0 (no entry) means not yet rated. A list mode and a
 * compose mode are switched by toggling two wrap views and two menu items, and replyCommentId
 * records whether the form posts a new comment ("0") or a reply to that comment id.
 */
package com.belterex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belterex.model.Comment;
import com.belterex.model.Confession;
import com.belterex.net.NetworkAsyncTask;
import com.belterex.net.NetworkAsyncTaskListener;
import com.belterex.net.NetworkMessage;
import com.belterex.utils.FontUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the NetworkAsyncTaskListener for every request it starts, so all responses arrive
 * in onSuccess on this instance.
 */
public class CommentsActivity extends ActionBarActivity implements NetworkAsyncTaskListener{

	/**
	 * Created only once the comments response has arrived; until then it is null.
	 */
	private CommentsListViewAdapter adapter;
	public ExpandableListView expListView;
	
	/**
	 * Filled by populateCommentsList, top comments first, and handed to the adapter as the group
	 * list.
	 */
	List<Comment> commentsList = new ArrayList<Comment>();
	/**
	 * Read from the launching intent in onCreate and used in every confession URL, preference key
	 * and share link.
	 */
	public String confessionId;
	public String confessionText;
	public String confessionTimestamp;
	public String confessionApproveCount;
	public String confessionDisapproveCount;
	public static final String COMMENTS_RATING = "COMMENTS_RATING";
	private static final String CONFESSIONS_RATING = "CONFESSIONS_RATING";
	public final String response = "";
	/**
	 * Null until the add action, the footer or replyToComment sets it; the send item is hidden
	 * until then, so the send branch always finds it set.
	 */
	public String replyCommentId;
	/**
	 * Kept from onCreateOptionsMenu so the footer click, replyToComment and the item handler can
	 * flip the add and send items; those paths rely on the menu having been created first.
	 */
	private Menu menu;
	private PublisherAdView adView;
	/**
	 * -1 means setCurrentViewById has never been called.
	 */
	private int currentViewId = -1;

	/**
	 * Reads the confession id before starting the load, because initiateLoadComments builds its
	 * URL from that field.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_wrap);
		
		// The Up button goes on appcompat's bar; the framework's getActionBar() is null under it.
		// The version check and the NewApi suppression date from that call (API 11 and up).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		confessionId = getIntent().getStringExtra("CONFESSION_ID");
        initiateLoadComments();
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
		
	    // Create an ad.
	    adView = new PublisherAdView(this);
	    adView.setAdUnitId("YOUR_AD_UNIT_ID");
	    adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
	    
	    // Add the AdView to the view hierarchy. The view will have no size
	    // until the ad is loaded.
	    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_view_layout);
	    // The banner goes into a container in the activity layout and is then paused, resumed and
	    // destroyed in step with the lifecycle methods below.
	    layout.addView(adView);
	    
	    // Create an ad request.
	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	}

	/**
	 * Analytics tracking starts here and stops in onStop, so each visible period of the activity
	 * is reported as one session.
	 */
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

	/**
	 * The ad is paused before the superclass call and resumed after it in onResume, so the two
	 * calls mirror each other.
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

	/**
	 * The ad view is released before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
	  adView.destroy();
	  super.onDestroy();
	}

	/**
	 * Runs once from onCreate; the response comes back to onSuccess tagged LOAD_COMMENTS, where
	 * the list is built.
	 */
	private void initiateLoadComments(){
        String url = "http://confessions.example/api/load_comments.php?isp_id=" + confessionId;
        NetworkMessage message = new NetworkMessage(NetworkMessage.LOAD_COMMENTS);
        message.setUrl(url);
        new NetworkAsyncTask(this,this).execute(message);	
	}
	
	
	/**
	 * Builds the confession header from the intent extras and wires its approve, disapprove and
	 * share actions; onSuccess calls it after expListView is assigned, because it adds the header
	 * to that list.
	 */
	private void setConfession(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.single_confession, null, false);
		expListView.addHeaderView(view);

		TextView idView = (TextView)view.findViewById(R.id.single_confession_id);
		idView.setText("#" + getIntent().getStringExtra("CONFESSION_ID"));
		TextView textView = (TextView)view.findViewById(R.id.single_confession_text);
		textView.setText(getIntent().getStringExtra("CONFESSION_TEXT"));
		TextView timeView = (TextView)view.findViewById(R.id.single_confession_time);	
		timeView.setText(getIntent().getStringExtra("CONFESSION_TIMESTAMP"));
		TextView approveView = (TextView)view.findViewById(R.id.single_approve_count);
		approveView.setText(getIntent().getStringExtra("CONFESSION_APPROVE_COUNT"));
		TextView disapproveView = (TextView)view.findViewById(R.id.single_disapprove_count);
		disapproveView.setText(getIntent().getStringExtra("CONFESSION_DISAPPROVE_COUNT"));
		FontUtils.setRobotoFont(this, view);
	    Typeface tf = Typeface.createFromAsset(getAssets(), "roboto.ttf");
	    // The author field belongs to the compose form in the activity layout, not to the header,
	    // so it is looked up on the activity.
	    EditText evAutor = (EditText) findViewById(R.id.new_comment_autor_input);
	    evAutor.setTypeface(tf, Typeface.ITALIC);
	    TextView singleText = (TextView)view.findViewById(R.id.single_confession_text);
	    singleText.setTypeface(tf);
		
		// Setting approve action
	    View.OnClickListener mApproveListener = new View.OnClickListener() {
			// Each click first checks the stored rating; after one vote of either kind the key
			// holds 1 or 2 and both buttons do nothing.
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(CONFESSIONS_RATING, MODE_PRIVATE);
				// If there is no entry in sharedpref -> vote is allowed
				if (settings.getInt("confession-"+confessionId, 0) == 0) {
					addApprove(confessionId);		
				}
			}
	    };
		// Setting disapprove action
	    View.OnClickListener mDisapproveListener = new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(CONFESSIONS_RATING, MODE_PRIVATE);
				// If there is no entry in sharedpref -> vote is allowed
				if (settings.getInt("confession-"+confessionId, 0) == 0) {
					addDisapprove(confessionId);		
				}
			}
	    };  
	    View.OnClickListener mShareConfession = new View.OnClickListener() {
			public void onClick(View v) {
				shareConfession();
			}
	    };	  		
	    view.findViewById(R.id.single_approve_action).setOnClickListener(mApproveListener);
		view.findViewById(R.id.single_disapprove_action).setOnClickListener(mDisapproveListener);	
		view.findViewById(R.id.share_icon).setOnClickListener(mShareConfession);	
	    // Highlight approve/disapprove if user already rated this confession
	    SharedPreferences settings = getSharedPreferences(CONFESSIONS_RATING, MODE_PRIVATE);
	    // A stored vote is shown again by highlighting its button and adding one to the count from
	    // the extras, as addApprove does for a fresh vote; for example an approve count of "12"
	    // with a stored 1 is shown as "13". The count extras must be numeric text for parseInt.
	    if (1 == settings.getInt("confession-"+confessionId, 0)) {
	    	TextView currentView = (TextView)view.findViewById(R.id.single_approve_action);
	    	currentView.setTextColor(getResources().getColor(R.color.blue));
	    	currentView.setBackgroundColor(getResources().getColor(R.color.lighter_grey));  
			TextView countView = (TextView) view.findViewById(R.id.single_approve_count);
			int counter = Integer.parseInt(countView.getText().toString());
			countView.setText(Integer.toString(++counter));  
			countView.setTextColor(getResources().getColor(R.color.white));
    	} else if (2 == settings.getInt("confession-"+confessionId, 0)) {
	    	TextView currentView = (TextView)view.findViewById(R.id.single_disapprove_action);
	    	currentView.setTextColor(getResources().getColor(R.color.red));
	    	currentView.setBackgroundColor(getResources().getColor(R.color.lighter_grey));  
			TextView countView = (TextView) view.findViewById(R.id.single_disapprove_count);
			int counter = Integer.parseInt(countView.getText().toString());
			countView.setText(Integer.toString(++counter));  
			countView.setTextColor(getResources().getColor(R.color.white));
    	}
	}
	/**
	 * Updates the header at once, sends the approve request, then records rating 1 so the header's
	 * listeners refuse a second vote.
	 */
	private void addApprove(String confessionId){
		// Updating view on the fly
		View confView = findViewById(R.id.single_confession_wrap);
		TextView countView = (TextView) confView.findViewById(R.id.single_approve_count);
		// The shown count is parsed and raised by one, so "12" becomes "13" without waiting for
		// the server.
		int counter = Integer.parseInt(countView.getText().toString());
		countView.setText(Integer.toString(++counter));  
		countView.setTextColor(getResources().getColor(R.color.white));
		TextView currentView = (TextView) confView.findViewById(R.id.single_approve_action);
		currentView.setTextColor(getResources().getColor(R.color.blue));
		currentView.setBackgroundColor(getResources().getColor(R.color.lighter_grey));  
		// Creating approve message
        NetworkMessage msg = new NetworkMessage(NetworkMessage.APPROVE);
        // The confession id goes into the query string as it is, without URL encoding.
        msg.setUrl("http://confessions.example/api/add_like.php?id=" + confessionId);
        msg.addConfession(new Confession(confessionId));
        new NetworkAsyncTask(this,this).execute(msg);
        logConfessionRating(confessionId, 1);	
	}

	/**
	 * Mirror of addApprove for the disapprove count, the red highlight, the hate URL and stored
	 * rating 2.
	 */
	private void addDisapprove(String confessionId){
		// Updating view on the fly
		View confView = findViewById(R.id.single_confession_wrap);
		TextView countView = (TextView) confView.findViewById(R.id.single_disapprove_count);
		int counter = Integer.parseInt(countView.getText().toString());
		countView.setText(Integer.toString(++counter));  		
		countView.setTextColor(getResources().getColor(R.color.white));
		TextView currentView = (TextView)confView.findViewById(R.id.single_disapprove_action);
		currentView.setTextColor(getResources().getColor(R.color.red));
		currentView.setBackgroundColor(getResources().getColor(R.color.lighter_grey));  
		// Creating disapprove message
        NetworkMessage msg = new NetworkMessage(NetworkMessage.DISAPPROVE);
        msg.setUrl("http://confessions.example/api/add_hate.php?id=" + confessionId);
        msg.addConfession(new Confession(confessionId));
        new NetworkAsyncTask(this,this).execute(msg);
        logConfessionRating(confessionId, 2);	
	}
	/**
	 * Adds a tappable footer under the list that opens the form in new-comment mode; it must run
	 * before setAdapter, like the header.
	 */
	private void setFooterView(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.add_new_comment_footer, null, false);
		expListView.addFooterView(footerView);
	    View.OnClickListener mOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				MenuItem itemSend= menu.findItem(R.id.send_comment_action);
				MenuItem itemAdd = menu.findItem(R.id.add_comment_action);
				itemSend.setVisible(true);
				itemAdd.setVisible(false);		
				findViewById(R.id.comment_submit_wrap).setVisibility(View.VISIBLE);
				// Hidden as on the menu and reply paths, so that Up then steps back to the list.
				findViewById(R.id.activity_comments_wrap).setVisibility(View.GONE);
				setTitle(getResources().getString(R.string.submit_comment_title));
				// "0" selects sendNewComment when the send item is pressed, not a reply.
				replyCommentId = "0";
			}
	    };    		
		footerView.setOnClickListener(mOnClick);
	}
	
	/**
	 * The send item starts hidden, so the only ways into compose mode are the add item, the footer
	 * and replyToComment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comments_activity_actions, menu);
		this.menu = menu;
		MenuItem itemSend = menu.findItem(R.id.send_comment_action);
		itemSend.setVisible(false);
		return true;
	}
	
	/**
	 * Appends the response's top comments, flagged true, and then all comments, flagged false,
	 * each with its replies as children; for 2 top and 5 other comments the list gets 7 groups
	 * with the top two first.
	 */
	private void populateCommentsList(String response){
		try {
			JSONObject cJSONObject = new JSONObject(response);
			JSONArray all_comments = cJSONObject.getJSONArray("all_comments");
			JSONArray top_comments = cJSONObject.getJSONArray("top_comments");
			
			for (int i = 0; i < top_comments.length(); i++){
				JSONObject comm = top_comments.getJSONObject(i);
				List<Comment> repCommList = new ArrayList<Comment>();
				JSONArray commRepArray = comm.getJSONArray("replies");
				for(int j = 0; j < commRepArray.length(); j++){
					JSONObject commRep = commRepArray.getJSONObject(j);
					// A reply takes its parent's id, has no reply list of its own and is flagged
					// false.
					repCommList.add(new Comment(confessionId, commRep.getString("id"), commRep.getString("text").trim(), commRep.getString("time"), commRep.getString("likes"), commRep.getString("name"), commRep.getString("num"), comm.getString("id"), null, false)); 	
				}
				commentsList.add(new Comment(confessionId, comm.getString("id"), comm.getString("text").trim(), comm.getString("time"), comm.getString("likes"), comm.getString("name"), comm.getString("num"), null, repCommList, true)); 
			}
		for (int i = 0; i < all_comments.length(); i++){
			JSONObject comm = all_comments.getJSONObject(i);
			List<Comment> repCommList = new ArrayList<Comment>();
			JSONArray commRepArray = comm.getJSONArray("replies");
			for(int j = 0; j < commRepArray.length(); j++){
				JSONObject commRep = commRepArray.getJSONObject(j);
				repCommList.add(new Comment(confessionId, commRep.getString("id"), commRep.getString("text").trim(), commRep.getString("time"), commRep.getString("likes"), commRep.getString("name"), commRep.getString("num"), comm.getString("id"), null, false)); 	
			}
			commentsList.add(new Comment(confessionId, comm.getString("id"), comm.getString("text").trim(), comm.getString("time"), comm.getString("likes"), comm.getString("name"), comm.getString("num"), null, repCommList, false)); 
		}
		} catch(JSONException e) {
			// A missing key or a bad type stops parsing here; comments already appended stay in
			// the list and are still shown.
			Log.e("Custom ERROR", "Cannot parse JSON - " + response);
			e.printStackTrace();
		} 
	}
		
	/**
	 * One handler serves three states: the add item enters compose mode, the send item posts the
	 * form, and Up either leaves the activity or returns from the form to the list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		MenuItem itemSend= menu.findItem(R.id.send_comment_action);
		MenuItem itemAdd = menu.findItem(R.id.add_comment_action);
		
	    switch (item.getItemId()) {
	    case R.id.add_comment_action:
				itemSend.setVisible(true);
				itemAdd.setVisible(false);		
				findViewById(R.id.comment_submit_wrap).setVisibility(View.VISIBLE);
				findViewById(R.id.activity_comments_wrap).setVisibility(View.GONE);
				setTitle(getResources().getString(R.string.submit_comment_title));
				replyCommentId = "0";
	        break;
	    case R.id.send_comment_action:
	    	// Compose mode set "0" for a new comment or a comment id for a reply, and that value
	    	// picks the request.
	    	if (replyCommentId.equals("0")) {
	    		sendNewComment();
	    	} else {
	    		sendNewReplyComment(replyCommentId);
	    	}
	        break;
	    case android.R.id.home:
	    	// The list is hidden only while composing, so its visibility tells the two states
	    	// apart.
	    	if (findViewById(R.id.activity_comments_wrap).getVisibility() == View.VISIBLE) {
	    		this.finish();
	    	} else {
	    		itemSend.setVisible(false);
	    		itemAdd.setVisible(true);
	    		findViewById(R.id.comment_submit_wrap).setVisibility(View.GONE);
	    		findViewById(R.id.activity_comments_wrap).setVisibility(View.VISIBLE);
	    		setTitle(getResources().getString(R.string.title_activity_comments));
	    		// Puts the regular roboto face back on both inputs, which undoes the italic author
	    		// style set in setConfession.
	    		EditText evAutor = (EditText) findViewById(R.id.new_comment_autor_input);
	    		EditText mText = (EditText) findViewById(R.id.new_comment_input);
	    	    Typeface tf = Typeface.createFromAsset(getAssets(), "roboto.ttf");
	    	    evAutor.setTypeface(tf);
	    	    mText.setTypeface(tf);
	    	}
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }

	    return result;
	}	
	
	/**
	 * Rejects bodies under five characters with a dialog; otherwise sends text, author name and
	 * confession id as a URL-encoded query, and onSuccess handles the answer under SUBMIT_COMMENT.
	 */
	private void sendNewComment(){
		EditText mText = (EditText) findViewById(R.id.new_comment_input);
		EditText mAutor = (EditText) findViewById(R.id.new_comment_autor_input);
		String text = mText.getText().toString();
		String autor = mAutor.getText().toString();
		// Only the body is checked: "hey!" (4 characters) is refused, "hello" (5) is sent, and the
		// author may be empty.
		if (text.length() < 5) {
			displaySimpleAlertDialog(getResources().getString(R.string.sending_comment_title_failed), getResources().getString(R.string.sending_comment_failed_short_text), R.drawable.ic_uncheck);
		} else {
			String query = "";
		    try {
				// URLEncoder turns spaces into '+' and escapes the other reserved characters, so
				// the text can sit in a GET query.
				query = "commentField=" + URLEncoder.encode(text, "utf-8") + "&komime=" + URLEncoder.encode(autor, "utf-8") + "&idIsp=" + URLEncoder.encode(confessionId, "utf-8") + "&source=app-android";
			} catch (UnsupportedEncodingException e) {
				Log.w("Cannot convert confession text to query URL", " " + query);
				e.printStackTrace();
			}
	        String url = "http://confessions.example/api/upload_comment.php?" + query;
	        NetworkMessage message = new NetworkMessage(NetworkMessage.SUBMIT_COMMENT);
	        message.setUrl(url);
	        new NetworkAsyncTask(this,this).execute(message);
		}
	}
	
	/**
	 * Same checks as sendNewComment, but it also sends the parent comment id and uses the reply
	 * endpoint and the SUBMIT_COMMENT_REPLY tag.
	 */
	private void sendNewReplyComment(String commentId){
		EditText mText = (EditText) findViewById(R.id.new_comment_input);
		EditText mAutor = (EditText) findViewById(R.id.new_comment_autor_input);
		String text = mText.getText().toString();
		String autor = mAutor.getText().toString();
		if (text.length() < 5) {
			displaySimpleAlertDialog(getResources().getString(R.string.sending_comment_title_failed), getResources().getString(R.string.sending_comment_failed_short_text), R.drawable.ic_uncheck);
		} else {
			String query = "";
		    try {
				query = "reply-text=" + URLEncoder.encode(text, "utf-8") + "&reply-name=" + URLEncoder.encode(autor, "utf-8") + "&reply-id=" + URLEncoder.encode(confessionId, "utf-8") + "&reply-cid=" + URLEncoder.encode(commentId, "utf-8") + "&source=app-android";
			} catch (UnsupportedEncodingException e) {
				Log.w("Cannot convert confession text to query URL", " " + query);
				e.printStackTrace();
			}
	        String url = "http://confessions.example/api/upload_reply_comment.php?" + query;
	        NetworkMessage message = new NetworkMessage(NetworkMessage.SUBMIT_COMMENT_REPLY);
	        message.setUrl(url);
	        new NetworkAsyncTask(this,this).execute(message);
		}
	}	
	/**
	 * Called with the comment chosen in the list; it opens the same form as the add item, but
	 * stores that comment's id so the send item posts a reply. The position argument is not read.
	 */
	public void replyToComment(int pos, Comment comment){
		MenuItem itemSend= menu.findItem(R.id.send_comment_action);
		MenuItem itemAdd = menu.findItem(R.id.add_comment_action);
		itemSend.setVisible(true);
		itemAdd.setVisible(false);		
		findViewById(R.id.comment_submit_wrap).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_comments_wrap).setVisibility(View.GONE);
		setTitle(getResources().getString(R.string.submit_comment_title));
		replyCommentId = comment.getCommentId();		
	}
	/**
	 * A single callback for every request; only the load and the two submit tags act, and likes
	 * and votes, already shown locally, are ignored.
	 */
	@Override
	public void onSuccess(NetworkMessage message) {
		if (message.getTag().equals(NetworkMessage.LOAD_COMMENTS)) {
			String response = message.getJson().toString();
			populateCommentsList(response);
			// The adapter gets this activity so that list rows can call back into replyToComment,
			// addLike and addDislike.
			adapter = new CommentsListViewAdapter(getApplicationContext(), this, commentsList); 
			expListView = (ExpandableListView) findViewById(R.id.comments_expandable_listview);
			setConfession();
			setFooterView();			
			// The header and footer are added before setAdapter, an order the platform ListView
			// requires on older versions.
			expListView.setAdapter(adapter);
			// Every group starts expanded, so all replies are visible without tapping.
			for(int i=0; i < adapter.getGroupCount(); i++)
				expListView.expandGroup(i);       
			setProgressBarIndeterminateVisibility(false);
		}
		if (message.getTag().equals(NetworkMessage.SUBMIT_COMMENT)) {
			// A missing "success" key leaves the empty string, which counts as a failure.
			String jcSuccess = "";
			try { jcSuccess = message.getJson().getString("success"); } catch (JSONException e) { e.printStackTrace();}
			// Only an exact "true" shows the toast and closes the activity; otherwise the form
			// stays open and no message is shown.
			if ("true".equals(jcSuccess)) {
				Toast toast = Toast.makeText(this, R.string.sending_comment_finished_success, Toast.LENGTH_LONG);
				toast.show();
				this.finish();
			}
		}
		// Unlike a new comment, the response body is not checked here.
		if (message.getTag().equals(NetworkMessage.SUBMIT_COMMENT_REPLY)) {
			Toast toast = Toast.makeText(this, R.string.sending_comment_finished_success, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();
		}
	}
	
	/**
	 * Marks the like image, adds one to the shown score, sends the like request and records rating
	 * 1 for the comment id. It does not consult COMMENTS_RATING itself before doing so.
	 */
	public void addLike(int pos, String cId, View v) {
		((ImageView) v.findViewById(R.id.comment_like_img)).setImageResource(R.drawable.ic_up_selected);
		// The score view is found by climbing four parents from the clicked view, so this breaks
		// if the row layout's nesting depth changes.
		TextView countView = (TextView) ((View)(v.getParent().getParent().getParent().getParent())).findViewById(R.id.comment_likes_count);
		int counter = Integer.parseInt(countView.getText().toString());
		countView.setText(String.valueOf(++counter));		
		countView.setTextColor(getResources().getColor(R.color.white));
	    Typeface tf = Typeface.createFromAsset(getAssets(), "roboto.ttf");
		countView.setTypeface(tf, Typeface.BOLD);
        NetworkMessage msg = new NetworkMessage(NetworkMessage.LIKE_COMMENT);
        msg.setUrl("http://confessions.example/api/add_comm_like.php?id=" + cId);
        msg.setPositionInListView(pos);
        msg.addComment(new Comment(cId));
        new NetworkAsyncTask(this,this).execute(msg);
        // The rating is stored only after the request has been queued; the outcome of the request
        // does not change it.
        logCommentRating(cId, 1);		
	}
	
	/**
	 * Same steps as addLike, but it lowers the same score view, with the dislike image, hate URL
	 * and rating 2.
	 */
	public void addDislike(int pos, String cId, View v) {
		((ImageView) v.findViewById(R.id.comment_dislike_img)).setImageResource(R.drawable.ic_down_selected);
		TextView countView = (TextView) ((View)(v.getParent().getParent().getParent().getParent())).findViewById(R.id.comment_likes_count);
		int counter = Integer.parseInt(countView.getText().toString());
		// Likes and dislikes share one score, so "3" becomes "2" here.
		countView.setText(String.valueOf(--counter));		
		countView.setTextColor(getResources().getColor(R.color.white));
	    Typeface tf = Typeface.createFromAsset(getAssets(), "roboto.ttf");
		countView.setTypeface(tf, Typeface.BOLD);
        NetworkMessage msg = new NetworkMessage(NetworkMessage.DISLIKE_COMMENT);
        msg.setUrl("http://confessions.example/api/add_comm_hate.php?id=" + cId);
        msg.setPositionInListView(pos);
        msg.addComment(new Comment(cId));
        new NetworkAsyncTask(this,this).execute(msg);
        logCommentRating(cId, 2);			
	}	
	
	/**
	 * Writes only when no rating is stored for the comment, so the first like or dislike is the
	 * one kept; commit writes it synchronously.
	 */
	private void logCommentRating(String cId, int rating) {
        SharedPreferences settings = getSharedPreferences(COMMENTS_RATING, MODE_PRIVATE);
        if (settings.getInt("comment-"+cId, 0) == 0) {
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("comment-"+cId, rating);
		    editor.commit();
        }
	}
	
	/**
	 * Swaps the whole content view and remembers the layout id so getCurrentViewById can report
	 * it.
	 */
	public void setCurrentViewById(int id) {
		setContentView(id);
		currentViewId = id;
	}
	
	/**
	 * Returns -1 until setCurrentViewById has been called.
	 */
	public int getCurrentViewById() {
		return currentViewId;
	}
	
	public void displaySimpleAlertDialog(String title, String text, int icon_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the Ok button closes the dialog.
		builder.setTitle(title)
		       .setMessage(text)
		       .setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.setIcon(icon_id);
		alert.show();
	}
	
	/**
	 * Same first-write-wins rule as logCommentRating, but keyed by confession id in the
	 * confessions file, which the header listeners read.
	 */
	private void logConfessionRating(String cId, int rating) {
        SharedPreferences settings = getSharedPreferences(CONFESSIONS_RATING, MODE_PRIVATE);
        if (settings.getInt("confession-"+cId, 0) == 0) {
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("confession-"+cId, rating);
		    editor.commit();
        }
	}
	
	/**
	 * Offers the confession's page link through the system share chooser as plain text with a
	 * subject and a stream URI.
	 */
	public void shareConfession() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "ispovest");
		i.putExtra(Intent.EXTRA_TEXT   , "http://confessions.example/ispovest/" + confessionId);
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("http://confessions.example/images/meta_img.png"));
		startActivity(Intent.createChooser(i,"Share URL"));		
	}
	
}
