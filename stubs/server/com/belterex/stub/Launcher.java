/*
 * The start: stands in for a phone. It starts the API stand-in, launches the app under
 * Robolectric through its launcher intent, lets the first page load and prints what the first
 * screen shows. It does the host's part and no more.
 */
package com.belterex.stub;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belterex.R;
import com.belterex.model.DrawerMenuItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs FirstScreen under JUnit and exits 0 or 1 by its result; the test launches the app, waits
 * for the list adapter, then prints title, drawer entries and rows minus footers.
 */
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(FirstScreen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class FirstScreen {

		@Test
		public void show() throws Exception {
			ApiServer server = ApiServer.start();
			Activity activity = Host.launch();
			ListView list = activity.findViewById(R.id.main_confessions);
			Host.waitUntil(() -> list.getAdapter() != null);

			System.out.println("== " + activity.getTitle() + " ==");
			ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
			StringBuilder entries = new StringBuilder("Drawer:");
			for (int i = 0; i < drawer.getCount(); i++) {
				entries.append(i == 0 ? " " : " | ").append(((DrawerMenuItem) drawer.getItem(i)).getMenuItemText());
			}
			System.out.println(entries);
			ListAdapter rows = list.getAdapter();
			for (int i = 0; i < rows.getCount() - list.getFooterViewsCount(); i++) {
				View row = rows.getView(i, null, list);
				System.out.println(text(row, R.id.confession_id) + "  " + text(row, R.id.confession_time)
						+ "  oprost " + text(row, R.id.approve_count) + ", osuda " + text(row, R.id.disapprove_count)
						+ ", komentari " + text(row, R.id.comments_count) + "\n    " + text(row, R.id.confession_text));
			}
			server.stop();
		}

		private static String text(View row, int id) {
			return ((TextView) row.findViewById(id)).getText().toString();
		}
	}
}
