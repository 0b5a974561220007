/*
 * Shows a paged, sortable list of confessions fetched as JSON from a web API, with a navigation
 * drawer for choosing the sort, approve, disapprove, share and comment actions on each row, and a
 * bottom banner ad. Loading starts in onCreate and in onScroll through initiateLoadConfessions,
 * whose NetworkAsyncTask reports back to onSuccess. That method parses the page into
 * confessionsList, the backing list of ConfessionsListAdapter, then advances page and clears
 * loadingMore. Votes update the visible row at once, send a request and record the vote in the
 * CONFESSIONS_RATING preferences, so a confession can be rated only once while those preferences
 * persist. Choosing a sort in the drawer clears the list state and restarts at page 0.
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
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belterex.model.Confession;
import com.belterex.model.DrawerMenuItem;
import com.belterex.net.NetworkAsyncTask;
import com.belterex.net.NetworkAsyncTaskListener;
import com.belterex.net.NetworkMessage;
import com.belterex.utils.FontUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements
		AbsListView.OnScrollListener, NetworkAsyncTaskListener {
	/**
	 * Name of the SharedPreferences file holding votes. Each key is "confession-" plus the
	 * confession id, with 0 (the default) for no vote, 1 for approve and 2 for disapprove.
	 */
	private static final String CONFESSIONS_RATING = "CONFESSIONS_RATING";
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	ConfessionsListAdapter adapter;
	/**
	 * Backing list shared with ConfessionsListAdapter. Pages are appended to it, and a sort change
	 * clears it.
	 */
	List<Confession> confessionsList = new ArrayList<Confession>();
	List<DrawerMenuItem> menuList = new ArrayList<DrawerMenuItem>();
	private PublisherAdView adView;
	/**
	 * sort is the value sent as the sort parameter. It starts as "popularno" and is replaced from
	 * R.array.sort_array_url when a drawer row is chosen.
	 */
	public String sort = "popularno", response;
	/**
	 * page counts the pages loaded for the current sort and is sent as value, and step is sent as
	 * the page size. Example: after two successful loads page is 2, so the next URL carries
	 * value=2&step=10.
	 */
	public Integer page = 0, step = 10;
	/**
	 * True while a page request is outstanding; onScroll starts no load while it is set.
	 */
	private boolean loadingMore = false;
	private NetworkAsyncTask loadTask;
	/**
	 * Holds positions in confessionsList approved during the current list, not confession ids.
	 * getView uses them to redraw those rows as approved with the count plus one. They are cleared
	 * on a sort change because the positions then point at other confessions.
	 */
	public ArrayList<Integer> approvedIds = new ArrayList<Integer>();
	public ArrayList<Integer> disapprovedIds = new ArrayList<Integer>();

	@Override
	@SuppressLint({ "NewApi", "InflateParams" })
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes first. The
		// spinner stays visible until the first page or an error reaches onSuccess.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_nav);
		setTitle("Popularno");

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		this.adapter = new ConfessionsListAdapter();

		// Add action bar
		setActionBar();

		ListView main_confessions_listview = (ListView) findViewById(R.id.main_confessions);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.list_footer, null, false);
		// The footer is added before the list has an adapter, which older Android versions
		// require. It also counts in totalItemCount in onScroll.
		main_confessions_listview.addFooterView(footerView);

		// Load confessions
		initiateLoadConfessions();

		// populate the nav drawer
		populateMenuList();
		populateMenuListView();

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_navigation_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};

		// Posted so syncState runs after layout and the restoring of drawer state, which keeps the
		// toggle icon in step with the drawer.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		main_confessions_listview.setOnScrollListener(this);

		FontUtils.setRobotoFont(this, getWindow().getDecorView());

		// adView is created here and must exist before loadAd and before onPause, onResume and
		// onDestroy, which call it without a null check.
		bottomAdInit();
		adView.loadAd(new PublisherAdRequest.Builder().build());
	}

	private void bottomAdInit() {
		adView = new PublisherAdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_view_layout);
		layout.addView(adView);
	}

	private void sendAnalyticsNotification() {
		// Called from onStart and again on each sort change. Each call starts the tracker's
		// activity and sends one hit.
		EasyTracker.getInstance(this).activityStart(this);
		Map<String, String> sendInfo = new HashMap<String, String>();
		sendInfo.put("New View", "Main activity");
		EasyTracker.getInstance(this).send(sendInfo);
	}

	/**
	 * onStart starts the tracker's activity and sends the "Main activity" hit; onStop stops it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		sendAnalyticsNotification();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses, resumed after it resumes, and destroyed
		// before the activity is destroyed.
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

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last visible row reaches the end. Example: firstVisibleItem 5, with 6
		// visible and 11 in total (10 rows plus the footer), gives 11 >= 11, so a load starts
		// unless one is already running.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		if (loadMore && !loadingMore) {
			initiateLoadConfessions();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing
	}

	private void initiateLoadConfessions() {
		// Set before the request so onScroll does not start another load. onSuccess clears it when
		// a page arrives or a request fails.
		loadingMore = true;

		// value carries the page counter and step the page size. Both, and sort, are inserted into
		// the URL as they are, without encoding.
		String url = "http://confessions.example/api/main.php?sort=" + this.sort
				+ "&value=" + this.page + "&step=" + this.step;
		NetworkMessage message = new NetworkMessage(NetworkMessage.LOAD_CONFESSIONS);
		message.setUrl(url);
		// A page still loading for the old sort is cancelled, so its answer never reaches onSuccess.
		if (loadTask != null)
			loadTask.cancel(false);
		loadTask = new NetworkAsyncTask(this, this);
		loadTask.execute(message);
	}

	private void populateConfessionsList(String response) {
		try {
			JSONObject cJSONObject = new JSONObject(response);
			// Keys are read as "isp1" through "ispN", where N is the number of keys in the object.
			// Example: ten keys isp1..isp10 add ten confessions in order. A missing key or field
			// throws, which stops the loop but keeps the confessions already added.
			for (int i = 1; i < cJSONObject.length() + 1; i++) {
				JSONObject jc = cJSONObject.getJSONObject("isp" + i);
				// Text is trimmed. The counts stay strings and are parsed to int only when a row
				// is drawn.
				confessionsList.add(new Confession(jc.getString("id"), jc
						.getString("text").trim(), jc.getString("time"), jc
						.getString("oprost"), jc.getString("osuda"), jc
						.getString("komentari"), jc.getString("unix_time")));
			}

		} catch (JSONException e) {
			Log.e("Custom ERROR", "Cannot parse JSON - " + response);
			e.printStackTrace();
		}
	}

	private void populateConfessionsListView(int pageIndex) {
		ListView main_confessions_listview = (ListView) findViewById(R.id.main_confessions);

		// onSuccess calls this only for page 0, which attaches the adapter to the list.
		if (pageIndex > 0) {
			adapter.notifyDataSetChanged();
			loadingMore = false;
		} else
			main_confessions_listview.setAdapter(adapter);
	}

	private void populateMenuList() {
		String menuTitlesArray[] = getResources().getStringArray(
				R.array.sort_array_main);

		// Get the list of settings menu titles from resources and assign it to
		// the list
		for (int i = 0; i < menuTitlesArray.length; i++) {
			// Every drawer entry gets the same drawable; MenuListAdapter sets the image shown for
			// the first four rows.
			menuList.add(new DrawerMenuItem(
					R.drawable.com_facebook_button_grey_focused,
					menuTitlesArray[i]));
		}
	}

	private void populateMenuListView() {
		ArrayAdapter<DrawerMenuItem> adapter = new MenuListAdapter();
		ListView left_drawer = (ListView) findViewById(R.id.left_drawer);
		left_drawer.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes taps on the home button to open or close the drawer, so those
		// taps never reach the switch below.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.ostavi_ispovest:
			startActivity(new Intent(getApplicationContext(),
					SubmitConfessionActivity.class));
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private class ConfessionsListAdapter extends ArrayAdapter<Confession> {
		public ConfessionsListAdapter() {
			super(MainActivity.this, R.layout.confession,
					MainActivity.this.confessionsList);
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false for every position makes rows unclickable as list items; only the
			// controls inside a row take taps.
			return false;
		}

		/**
		 * These rows are not recycled, so rating colors never carry over onto another
		 * confession's row.
		 */
		public int getItemViewType(int position) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public class ViewHolder {
			TextView approveCount;
			TextView disapproveCount;
			TextView approveAction;
			TextView disapproveAction;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			View cView = convertView;

			// A row built here gets its holder and Roboto font once. When a convertView is passed
			// in, its tag supplies the holder instead.
			if (cView == null) {
				cView = getLayoutInflater().inflate(R.layout.confession,
						parent, false);
				holder = new ViewHolder();

				// get ListView views for reuse
				holder.approveCount = (TextView) cView
						.findViewById(R.id.approve_count);
				holder.disapproveCount = (TextView) cView
						.findViewById(R.id.disapprove_count);
				holder.approveAction = (TextView) cView
						.findViewById(R.id.approve_action);
				holder.disapproveAction = (TextView) cView
						.findViewById(R.id.disapprove_action);

				cView.setTag(holder);
				FontUtils.setRobotoFont(getApplicationContext(), cView);
			} else
				holder = (ViewHolder) cView.getTag();

			View tvShareAction = cView.findViewById(R.id.share_icon);
			View tvCommentAction = cView.findViewById(R.id.comment_icon);

			// position indexes confessionsList directly. This holds because the footer sits after
			// every data row.
			final Confession currentConfession = confessionsList.get(position);
			final String currentId = currentConfession.getId();

			/* Approve listener */
			View.OnClickListener cApproveListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences confessionsRating = getSharedPreferences(
							CONFESSIONS_RATING, MODE_PRIVATE);
					// The vote goes through only if the stored rating is still 0. addApprove then
					// writes the rating, so after either vote on a confession both buttons do
					// nothing.
					if (0 == confessionsRating.getInt("confession-"
							+ currentId, 0)) {
						addApprove(position, currentId);
						// Stores the list position so getView keeps drawing the row as approved
						// when it is rebuilt.
						approvedIds.add(position);
					}
				}
			};

			/* Add listener for disapprove */
			View.OnClickListener cDisapproveListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences confessionsRating = getSharedPreferences(
							CONFESSIONS_RATING, MODE_PRIVATE);
					if (0 == confessionsRating.getInt("confession-"
							+ currentId, 0)) {
						addDisapprove(position, currentId);
						disapprovedIds.add(position);
					}
				}
			};

			/* Share listener */
			View.OnClickListener cShareListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareConfession(position, currentConfession);
				}
			};

			/* Comment listener */
			View.OnClickListener cCommentListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openComments(position, currentConfession);
				}
			};

			TextView tvId = (TextView) cView.findViewById(R.id.confession_id);
			TextView tvText = (TextView) cView
					.findViewById(R.id.confession_text);
			TextView tvTime = (TextView) cView
					.findViewById(R.id.confession_time);
			TextView tvCommentsCount = (TextView) cView
					.findViewById(R.id.comments_count);

			tvId.setText("#" + currentConfession.getId());
			tvText.setText(currentConfession.getText());
			tvTime.setText(currentConfession.getTime());
			// Counts go through Integer.parseInt, so a non-numeric count from the server throws
			// while the row is drawn, and "007" would show as 7.
			holder.approveCount
					.setText(""
							+ Integer.parseInt(currentConfession
									.getApproveCount()));
			holder.disapproveCount.setText(""
					+ Integer.parseInt(currentConfession.getDisapproveCount()));
			tvCommentsCount.setText(currentConfession.getCommentsCount());

			SharedPreferences confessionsRating = getSharedPreferences(
					CONFESSIONS_RATING, MODE_PRIVATE);

			// A row rated on this list shows the loaded count plus one, as that count was loaded
			// before the vote; a row rated before the list loaded shows the count as loaded.
			if (approvedIds.contains(position)
					|| 1 == confessionsRating.getInt("confession-"
							+ currentConfession.getId(), 0)) {

				holder.approveAction.setBackgroundColor(getResources().getColor(
						R.color.lighter_grey));

				int count_app = Integer.parseInt(confessionsList.get(position)
						.getApproveCount()) + (approvedIds.contains(position) ? 1 : 0);
				holder.approveCount.setText(Integer.toString(count_app));
				holder.approveCount.setTextColor(getResources().getColor(
						R.color.white));
				holder.approveAction.setTextColor(getResources().getColor(
						R.color.blue));
			}

			// Same rule for disapproval, checked against disapprovedIds and a stored rating of 2.
			if (disapprovedIds.contains(position)
					|| 2 == confessionsRating.getInt("confession-"
							+ currentConfession.getId(), 0)) {
				holder.disapproveAction.setBackgroundColor(getResources().getColor(
						R.color.lighter_grey));

				int count_disapp = Integer.parseInt(confessionsList
						.get(position).getDisapproveCount()) + (disapprovedIds.contains(position) ? 1 : 0);
				holder.disapproveCount.setText(Integer.toString(count_disapp));
				holder.disapproveCount.setTextColor(getResources().getColor(
						R.color.white));
				holder.disapproveAction.setTextColor(getResources().getColor(
						R.color.red));
			}

			// Set listeners to views
			holder.approveAction.setOnClickListener(cApproveListener);
			holder.disapproveAction.setOnClickListener(cDisapproveListener);
			tvShareAction.setOnClickListener(cShareListener);
			tvCommentAction.setOnClickListener(cCommentListener);

			return cView;
		}
	}

	public void shareConfession(int pos, Confession c) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Ispovest");
		// Shares a link built from the confession id, plus an image URL as a stream. The chooser
		// lets the user pick the target app.
		i.putExtra(Intent.EXTRA_TEXT, "http://confessions.example/ispovest/"
				+ c.getId());
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("http://confessions.example/images/meta_img.png"));
		startActivity(Intent.createChooser(i, "Share URL"));
	}

	public void openComments(int pos, Confession confession) {
		Intent intent = new Intent(MainActivity.this, CommentsActivity.class);
		// The counts are passed as loaded from the server, so a vote cast on this list is not
		// included in them.
		intent.putExtra("CONFESSION_ID", confession.getId());
		intent.putExtra("CONFESSION_TEXT", confession.getText());
		intent.putExtra("CONFESSION_APPROVE_COUNT",
				confession.getApproveCount());
		intent.putExtra("CONFESSION_DISAPPROVE_COUNT",
				confession.getDisapproveCount());
		intent.putExtra("CONFESSION_TIMESTAMP", confession.getTime());
		startActivity(intent);
	}

	@Override
	public void onSuccess(NetworkMessage message) {
		// Only LOAD_CONFESSIONS answers are parsed. Approve and disapprove answers also arrive
		// here and are ignored unless they are tagged ERROR or carry an exception.
		if (message.getTag().equals(NetworkMessage.LOAD_CONFESSIONS)) {
			String response = message.getJson().toString();
			populateConfessionsList(response);
			// Page 0 attaches the adapter. Later pages were already appended to the shared list,
			// so a refresh is enough.
			if (this.page == 0) {
				populateConfessionsListView(this.page);
			} else {
				adapter.notifyDataSetChanged();
			}

			// page advances only on success, so a failed page is requested again with the same
			// value on the next scroll to the end.
			this.page++;
			setProgressBarIndeterminateVisibility(false);
			loadingMore = false;
		} else if (message.getTag().equals(NetworkMessage.ERROR) || message.getException() != null) {
			// A failed request, a page load among them, ends the loading so that scrolling retries.
			setProgressBarIndeterminateVisibility(false);
			loadingMore = false;
			displaySimpleAlertDialog(
					getResources().getString(R.string.no_connection_title),
					getResources().getString(R.string.no_connection_text),
					R.drawable.ic_uncheck);
		}

	}

	public void addApprove(int pos, String cId) {
		ListView mainListView = (ListView) findViewById(R.id.main_confessions);
		// getChildAt takes an index among the visible children, so the list position is shifted by
		// the first visible position. Example: position 12, with row 10 at the top, gives child 2.
		// The row is the one just tapped, so it is on screen.
		View confView = mainListView.getChildAt(pos
				- mainListView.getFirstVisiblePosition());

		TextView countView = (TextView) confView.findViewById(R.id.approve_count);
		// The shown count is raised from its own text, matching the plus one that getView adds
		// while the position is in approvedIds.
		countView.setText(Integer.toString(Integer.parseInt(countView.getText().toString()) + 1));

		countView.setTextColor(getResources().getColor(R.color.white));
		
		TextView approveView = (TextView) confView
				.findViewById(R.id.approve_action);
		approveView.setTextColor(getResources().getColor(R.color.blue));
		approveView.setBackgroundColor(getResources().getColor(
				R.color.lighter_grey));

		NetworkMessage msg = new NetworkMessage(NetworkMessage.APPROVE);
		msg.setUrl("http://confessions.example/api/add_like.php?id=" + cId);
		msg.setPositionInListView(pos);
		msg.addConfession(new Confession(cId));
		// The answer carries the APPROVE tag. onSuccess acts on it only when it carries an
		// exception, by showing the no-connection dialog.
		new NetworkAsyncTask(this, this).execute(msg);

		// The vote is stored right after the request starts, whatever its outcome, so both vote
		// buttons stay inert for this id from now on.
		logConfessionRating(cId, 1);
	}

	public void addDisapprove(int pos, String cId) {
		ListView mainListView = (ListView) findViewById(R.id.main_confessions);
		View confView = mainListView.getChildAt(pos
				- mainListView.getFirstVisiblePosition());

		TextView countView = (TextView) confView.findViewById(R.id.disapprove_count);
		// Same steps as addApprove, using the disapprove views, the hate URL and rating 2.
		countView.setText(Integer.toString(Integer.parseInt(countView.getText().toString()) + 1));
		
		TextView disapproveView = (TextView) confView
				.findViewById(R.id.disapprove_action);
		disapproveView.setTextColor(getResources().getColor(R.color.red));
		
		countView.setTextColor(getResources().getColor(R.color.white));
		
		disapproveView.setBackgroundColor(getResources().getColor(
				R.color.lighter_grey));

		NetworkMessage msg = new NetworkMessage(NetworkMessage.DISAPPROVE);
		msg.setUrl("http://confessions.example/api/add_hate.php?id=" + cId);
		msg.setPositionInListView(pos);
		msg.addConfession(new Confession(cId));
		new NetworkAsyncTask(this, this).execute(msg);

		logConfessionRating(cId, 2);
	}

	private void logConfessionRating(String cId, int rating) {
		SharedPreferences settings = getSharedPreferences(CONFESSIONS_RATING, MODE_PRIVATE);
		// Only the first rating for an id is kept. commit writes synchronously, so the value is in
		// place before the next click is handled.
		if (0 == settings.getInt("confession-" + cId, 0)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("confession-" + cId, rating);
			editor.commit();
		}
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			mDrawerLayout.closeDrawers();
			TextView c = (TextView) v.findViewById(R.id.row_view_text);
			String menuItemText = c.getText().toString();
			Toast.makeText(getApplicationContext(), menuItemText,
					Toast.LENGTH_SHORT).show();

			Typeface tf = Typeface.createFromAsset(getAssets(), "roboto.ttf");

			// Rows 0 to 5 pick a sort, whose URL value is read from R.array.sort_array_url at the
			// same index, so that array needs at least six entries. Row 6 opens the admin screen.
			// Any other row only closes the drawer and shows the toast.
			if (Arrays.asList(0, 1, 2, 3, 4, 5).contains(position)) {

				ListView lv = (ListView) v.getParent();
				// Only the rows currently laid out are reset to the normal background, no right
				// bar, 0.6 alpha and normal typeface. The tapped row is then marked with a white
				// bar, full alpha and bold text.
				for (int i = 0; i < lv.getChildCount(); i++) {
					// restore to normal
					View viewChild = lv.getChildAt(i);
					viewChild
							.setBackgroundResource(R.drawable.nav_selector_touch);
					viewChild.findViewById(R.id.nav_row_right_selected_bar)
							.setBackgroundColor(getResources().getColor(
									R.color.transparent));
					ViewHelper.setAlpha(
							viewChild.findViewById(R.id.row_content_holder),
							0.6f);
					// set old typeface
					((TextView) viewChild.findViewById(R.id.row_view_text))
							.setTypeface(tf, Typeface.NORMAL);
				}

				View v_right_line = v
						.findViewById(R.id.nav_row_right_selected_bar);
				v_right_line.setBackgroundColor(getResources().getColor(
						R.color.white));
				v.setBackgroundResource(R.drawable.nav_selector_touch);
				ViewHelper.setAlpha(
						v.findViewById(R.id.row_content_holder), 1.0f);
				c.setTypeface(tf, Typeface.BOLD);

				// State is cleared before initiateLoadConfessions, so the request asks for
				// value=0. onSuccess then attaches the adapter to a list holding only rows of the
				// new sort.
				approvedIds.clear();
				disapprovedIds.clear();
				confessionsList.clear();
				MainActivity.this.page = 0;
				String menuUrlArray[] = getResources().getStringArray(
						R.array.sort_array_url);
				sort = menuUrlArray[position];
				initiateLoadConfessions();
				adView.loadAd(new PublisherAdRequest.Builder().build());
				sendAnalyticsNotification();
				// Clearing again and notifying empties the visible list at once while the new page
				// loads. The spinner shows until onSuccess hides it.
				confessionsList.clear();
				adapter.notifyDataSetChanged();
				setProgressBarIndeterminateVisibility(true);
				setTitle(menuItemText);

			}
			if (6 == position) {
				/* Go to admin page */
				Intent intent = new Intent(getApplicationContext(),
						BeAdminActivity.class);
				startActivity(intent);
			}
		}
	}

	// Style the menu list and populate it
	private class MenuListAdapter extends ArrayAdapter<DrawerMenuItem> {
		public MenuListAdapter() {
			super(MainActivity.this, R.layout.drawer_row,
					MainActivity.this.menuList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Make sure there is a view to work with
			View itemView = convertView;
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.drawer_row,
						parent, false);
				FontUtils.setRobotoFont(getApplicationContext(), itemView);
			}

			DrawerMenuItem currentDrawerMenuItem = menuList.get(position);

			TextView tvText = (TextView) itemView
					.findViewById(R.id.row_view_text);
			ImageView image = (ImageView) itemView
					.findViewById(R.id.row_view_image);

			tvText.setText(currentDrawerMenuItem.getMenuItemText());

			// Only rows 0 to 3 get an icon here; any other row keeps the image already in its
			// view.
			if (position == 0)
				image.setImageResource(R.drawable.ic_crown);
			if (position == 1)
				image.setImageResource(R.drawable.ic_medal);
			if (position == 2)
				image.setImageResource(R.drawable.ic_new);
			if (position == 3)
				image.setImageResource(R.drawable.ic_shuffle);

			return itemView;
		}
	}

	public void displaySimpleAlertDialog(String title, String text,
			int icon_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// setCancelable(false) stops Back from closing the dialog; only Ok does.
		builder.setTitle(title).setMessage(text).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();

		alert.setIcon(icon_id);
		alert.show();
	}
}
