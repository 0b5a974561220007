/*
 * Tests the main list against ApiServer: paging on scroll, reloading after a failure, sort changes
 * from the drawer, rating rows, sharing and opening other screens. Rows come in pages of ten,
 * asked for with value as the page number and step as the page size. Each confession's rating is
 * stored once under confession-<id> in CONFESSIONS_RATING, and later votes on that confession are
 * ignored.
 */
package com.belterex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterex.stub.ApiServer;
import com.belterex.stub.Host;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Screens {

	@Test
	public void browseShowsTheFirstPageOfPopular() throws Exception {
		launchMain();
		// The server returns rows page*step up to page*step+step, so value=0 with step=10 gives
		// positions 0 to 9.
		assertEquals(1, requests("/api/main.php?sort=popularno&value=0&step=10"));
		assertEquals("Popularno", main.getTitle().toString());
		View row = row(0);
		assertEquals("#101", text(row, R.id.confession_id));
		assertEquals("Svaki dan kažem šefu da kasnim zbog gužve, a zapravo spavam još pola sata.",
				text(row, R.id.confession_text));
		assertEquals("01.12.2026. 08:15", text(row, R.id.confession_time));
		assertEquals("40", text(row, R.id.approve_count));
		assertEquals("12", text(row, R.id.disapprove_count));
		assertEquals("5", text(row, R.id.comments_count));
		// Ten confessions plus one extra adapter item after them.
		assertEquals(10 + 1, list.getAdapter().getCount());
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPage() throws Exception {
		launchMain();
		// Position 10 is that extra item, and bringing it into view asks for page 1.
		list.setSelection(10);
		// Page 1 adds the remaining five, so the list ends with 115 in popular order.
		Host.waitUntil(() -> main.confessionsList.size() == 15);
		assertEquals(1, requests("/api/main.php?sort=popularno&value=1&step=10"));
		assertEquals("101", main.confessionsList.get(0).getId());
		assertEquals("115", main.confessionsList.get(14).getId());
	}

	@Test
	public void aPageThatFailsToLoadShowsTheDialogAndTheNextScrollLoadsIt() throws Exception {
		launchMain();
		server.stop();
		list.setSelection(10);
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.no_connection_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// start() binds a new free port and repoints the proxy properties, so the app's next
		// request reaches the new server.
		server = ApiServer.start();
		// Reaching 15 means page 1 is asked for again, so the failed load did not move the page
		// counter on.
		list.setSelection(10);
		Host.waitUntil(() -> main.confessionsList.size() == 15);
	}

	@Test
	public void aPageStillLoadingWhenTheSortChangesIsDropped() throws Exception {
		launchMain();
		// as the list calls it when its end comes into view
		main.onScroll(list, 0, 11, 11);
		// Entry 4 is the najgore sort, as the request in a later test shows.
		chooseDrawerEntry(4);
		Host.waitUntil(() -> main.confessionsList.size() >= 10);
		Host.waitUntil(() -> true);
		// Ten rows starting at 105 are the najgore first page alone. The popular page that was
		// still loading was not appended.
		assertEquals(10, main.confessionsList.size());
		assertEquals("105", main.confessionsList.get(0).getId());
		// page is 1, as after any first page, so the dropped load did not advance it.
		assertEquals(Integer.valueOf(1), main.page);
	}

	@Test
	public void drawerSortReloadsMarksTheEntryAndTellsItsName() throws Exception {
		launchMain();
		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The up button opens the drawer.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// the drawer slides as frames are drawn; Robolectric draws none, so the test settles it
		Host.waitUntil(() -> {
			drawerLayout.computeScroll();
			return drawerLayout.isDrawerOpen(GravityCompat.START);
		});

		chooseDrawerEntry(2);
		// 115 is the newest confession, so entry 2 sorts by time.
		Host.waitUntil(() -> firstRowIs("#115"));
		assertEquals(1, requests("/api/main.php?sort=najnovije&value=0&step=10"));
		assertEquals("Najnovije", main.getTitle().toString());
		assertEquals("Najnovije", ShadowToast.getTextOfLatestToast());
		View entry = ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(2);
		// The chosen entry is marked with a bold label and a white bar.
		assertEquals(Typeface.BOLD, ((TextView) entry.findViewById(R.id.row_view_text)).getTypeface().getStyle());
		assertEquals(main.getResources().getColor(R.color.white),
				((ColorDrawable) entry.findViewById(R.id.nav_row_right_selected_bar).getBackground()).getColor());
	}

	@Test
	public void aSortChangeAfterPagingStartsAgainAtPageZero() throws Exception {
		launchMain();
		list.setSelection(10);
		Host.waitUntil(() -> main.confessionsList.size() == 15);
		chooseDrawerEntry(4);
		Host.waitUntil(() -> !main.confessionsList.isEmpty());
		// There is one najgore request and it is for page 0, so the sort change reset the page
		// count after paging.
		assertEquals(1, requests("/api/main.php?sort=najgore&value=0&step=10"));
		assertEquals("105", main.confessionsList.get(0).getId());
	}

	@Test
	public void approveCountsAtOnceIsSentAndStoredAndASecondTapDoesNothing() throws Exception {
		launchMain();
		View row = row(0);
		row.findViewById(R.id.approve_action).performClick();
		assertEquals("41", text(row, R.id.approve_count));
		// The approve label turns blue at once to mark the vote.
		assertEquals(main.getResources().getColor(R.color.blue),
				((TextView) row.findViewById(R.id.approve_action)).getCurrentTextColor());
		Host.waitUntil(() -> "41".equals(item(server.confessions, "101").get("oprost")));
		assertEquals(1, prefs("CONFESSIONS_RATING").getInt("confession-101", 0));

		// A second tap finds the stored rating and changes nothing, so only one add_like is ever
		// sent.
		row.findViewById(R.id.approve_action).performClick();
		Host.waitUntil(() -> true);
		assertEquals("41", text(row, R.id.approve_count));
		assertEquals(1, requests("/api/add_like.php"));
	}

	@Test
	public void theFirstRatingWinsOnARow() throws Exception {
		launchMain();
		View row = row(1);
		row.findViewById(R.id.disapprove_action).performClick();
		row.findViewById(R.id.approve_action).performClick();
		// Row 1 is confession 105. Its osuda goes from 30 to 31 while approve stays at 7. Only the
		// first vote is sent, and it is stored as 2.
		Host.waitUntil(() -> "31".equals(item(server.confessions, "105").get("osuda")));
		assertEquals("31", text(row, R.id.disapprove_count));
		assertEquals("7", text(row, R.id.approve_count));
		assertEquals(2, prefs("CONFESSIONS_RATING").getInt("confession-105", 0));
		assertEquals(0, requests("/api/add_like.php"));
	}

	@Test
	public void anErrorAnswerToAVoteShowsTheNoConnectionDialog() throws Exception {
		launchMain();
		// This is the same lock the server holds while it changes its lists.
		synchronized (server) {
			server.confessions.remove(item(server.confessions, "101"));
		}
		// add_hate for a missing id gets an error object rather than success, and the app reports
		// it with the no-connection dialog.
		row(0).findViewById(R.id.disapprove_action).performClick();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.no_connection_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shareSendsTheConfessionsLink() throws Exception {
		launchMain();
		row(0).findViewById(R.id.share_icon).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Sharing wraps an ACTION_SEND intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://confessions.example/ispovest/101", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentsOpenWithTheRowsConfession() throws Exception {
		launchMain();
		row(0).findViewById(R.id.comment_icon).performClick();
		// The row hands the confession's fields to the comments screen as string extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("CONFESSION_ID"));
		assertEquals("Svaki dan kažem šefu da kasnim zbog gužve, a zapravo spavam još pola sata.",
				intent.getStringExtra("CONFESSION_TEXT"));
		assertEquals("01.12.2026. 08:15", intent.getStringExtra("CONFESSION_TIMESTAMP"));
		assertEquals("40", intent.getStringExtra("CONFESSION_APPROVE_COUNT"));
		assertEquals("12", intent.getStringExtra("CONFESSION_DISAPPROVE_COUNT"));
	}

	@Test
	public void theMenuOpensSubmitAndDrawerEntrySixOpensModeration() throws Exception {
		launchMain();
		shadowOf(main).clickMenuItem(R.id.ostavi_ispovest);
		assertEquals(SubmitConfessionActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		chooseDrawerEntry(6);
		assertEquals(BeAdminActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
