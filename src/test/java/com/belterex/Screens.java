/*
 * launchMain sets main and list, which row, firstRowIs and chooseDrawerEntry then read, so tests
 * call it first. Each test gets a new ApiServer before it runs, and that server is stopped after
 * it. item and requests read the server's lists under the locks the server itself uses, since its
 * handler runs on another thread.
 */
package com.belterex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterex.stub.ApiServer;
import com.belterex.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: the API stand-in, and the app started and followed as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	protected ApiServer server;
	protected MainActivity main;
	protected ListView list;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The launcher's start, up to the first page of rows on screen. */
	protected void launchMain() throws Exception {
		main = (MainActivity) Host.launch();
		list = (ListView) main.findViewById(R.id.main_confessions);
		Host.waitUntil(() -> list.getChildCount() > 1);
	}

	protected View row(int position) {
		// Only rows on screen are children, so the position is shifted by the first visible one. A
		// row that is off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected boolean firstRowIs(String id) {
		// Requiring the top of the list and more than one child keeps a list that is still empty
		// or scrolled from matching.
		return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1
				&& id.equals(text(list.getChildAt(0), R.id.confession_id));
	}

	protected void chooseDrawerEntry(int position) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// getChildAt(position) is that entry only while the drawer shows its first entry as child
		// 0.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
	}

	/** Starts the screen that the activity asked for, with the intent it gave. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the intent off Robolectric's queue of started activities, so each started screen
		// can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	protected ApiServer.Item item(java.util.List<ApiServer.Item> items, String id) {
		synchronized (server) {
			for (ApiServer.Item item : items) {
				if (item.get("id").equals(id)) {
					return item;
				}
			}
			return null;
		}
	}

	protected long requests(String start) {
		synchronized (server.requests) {
			// A synchronizedList must be locked while it is streamed. Matching by prefix counts a
			// path with or without its query.
			return server.requests.stream().filter(r -> r.startsWith(start)).count();
		}
	}
}
