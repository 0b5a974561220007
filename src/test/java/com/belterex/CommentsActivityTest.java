/*
 * Tests the comments screen, opened from a row of the main list, against ApiServer's comments for
 * confession 101. Child 0 of the list is a header filled from the row's intent extras. Next come
 * the two top comments, then every top-level comment, each followed by its replies. Votes change
 * counts at once, are sent, and are stored per comment in COMMENTS_RATING. The add form replaces
 * the list, and up steps back from the form to the list before it closes the screen.
 */
package com.belterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belterex.stub.ApiServer;
import com.belterex.stub.Host;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that every row of the comments list is laid out. */
@Config(qualifiers = "h1400dp")
public class CommentsActivityTest extends Screens {

	private CommentsActivity comments;
	private ExpandableListView rows;

	/** From the list's row at that position, as a user taps its comments. */
	private void openComments(int position) throws Exception {
		launchMain();
		showComments(position);
	}

	/**
	 * Kept apart from openComments so that a test can vote on the main list before the comments
	 * open.
	 */
	private void showComments(int position) throws Exception {
		row(position).findViewById(R.id.comment_icon).performClick();
		comments = follow(main, CommentsActivity.class);
		// expListView is read directly and is null until the activity builds it. More than one
		// child means that rows beyond the header are laid out.
		Host.waitUntil(() -> comments.expListView != null && comments.expListView.getChildCount() > 1);
		rows = comments.expListView;
	}

	/**
	 * Robolectric records the resource a drawable was created from, so icons are compared by
	 * resource id, the transparent colour included.
	 */
	private int shownImage(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void write(String text) {
		((EditText) comments.findViewById(R.id.new_comment_input)).setText(text);
	}

	/**
	 * ApiServer appends under its own monitor, so reading under the same lock sees a finished add.
	 * New comments always go at the end.
	 */
	private ApiServer.Item lastComment() {
		synchronized (server) {
			return server.comments.get(server.comments.size() - 1);
		}
	}

	@Test
	public void readShowsTheConfessionTopCommentsThenAllWithRepliesExpanded() throws Exception {
		openComments(0);
		View header = rows.getChildAt(0);
		assertEquals("#101", text(header, R.id.single_confession_id));
		assertEquals("Svaki dan kažem šefu da kasnim zbog gužve, a zapravo spavam još pola sata.",
				text(header, R.id.single_confession_text));
		assertEquals("40", text(header, R.id.single_approve_count));
		assertEquals("12", text(header, R.id.single_disapprove_count));
		// The top comments, those over 30 likes with the highest first, come before all top-level
		// comments. Each is followed by its reply, which shows that every group is expanded.
		String[] shown = { "I ja to radim, samo petkom.", "Petak je najbolji dan za to.", "Pola sata sna vredi svega.",
				"I ja to radim, samo petkom.", "Petak je najbolji dan za to.", "Šef verovatno zna.",
				"Sigurno zna, i on kasni.", "Pola sata sna vredi svega." };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], text(rows.getChildAt(i + 1), R.id.comment_text));
		}
	}

	@Test
	public void rowsShowAnonimusTheRibbonOnTheFirstTwoOver30AndTheStoredRating() throws Exception {
		// The ratings are written before launch so that rows bind with them: 1 marks a like and 2
		// a dislike, as the like test below also checks.
		prefs(CommentsActivity.COMMENTS_RATING).edit().putInt("comment-502", 1).putInt("comment-505", 2).commit();
		openComments(0);
		assertEquals(R.drawable.ic_ribbon, shownImage(rows.getChildAt(1), R.id.ribbon_icon));
		assertEquals(R.drawable.ic_ribbon, shownImage(rows.getChildAt(3), R.id.ribbon_icon));
		// the same 42 likes at group 2 get no ribbon
		assertEquals(android.R.color.transparent, shownImage(rows.getChildAt(4), R.id.ribbon_icon));
		// Row 2 is reply 503 and row 1 is comment 501.
		assertEquals("Anonimus", text(rows.getChildAt(2), R.id.comment_autor).trim());
		assertEquals("Marko", text(rows.getChildAt(1), R.id.comment_autor).trim());

		// Rows 6 and 7 are comments 502 and 505 of the full list. Their stored like and dislike
		// show as selected icons.
		View liked = rows.getChildAt(6);
		assertEquals("6", text(liked, R.id.comment_likes_count));
		assertEquals(R.drawable.ic_up_selected, shownImage(liked, R.id.comment_like_img));
		View disliked = rows.getChildAt(7);
		assertEquals("0", text(disliked, R.id.comment_likes_count));
		assertEquals(R.drawable.ic_down_selected, shownImage(disliked, R.id.comment_dislike_img));
	}

	@Test
	public void headerVotesAndShares() throws Exception {
		openComments(0);
		View header = rows.getChildAt(0);
		header.findViewById(R.id.single_approve_action).performClick();
		// The count rises at once, before the server answers. The wait below then sees 41 stored
		// on the server too.
		assertEquals("41", text(header, R.id.single_approve_count));
		Host.waitUntil(() -> "41".equals(item(server.confessions, "101").get("oprost")));
		// Confession ratings have their own store, where 1 means approve.
		assertEquals(1, prefs("CONFESSIONS_RATING").getInt("confession-101", 0));

		header.findViewById(R.id.share_icon).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT is the send intent that holds the link.
		Intent send = shadowOf(comments).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://confessions.example/ispovest/101", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aConfessionDisapprovedInTheListShowsSoInTheHeaderAndTakesNoOtherVote() throws Exception {
		launchMain();
		row(0).findViewById(R.id.disapprove_action).performClick();
		assertEquals("13", text(row(0), R.id.disapprove_count));
		// The header's 13 arrives with the intent extras of the row just voted on.
		showComments(0);
		View header = rows.getChildAt(0);
		assertEquals("13", text(header, R.id.single_disapprove_count));
		assertEquals(main.getResources().getColor(R.color.red),
				((TextView) header.findViewById(R.id.single_disapprove_action)).getCurrentTextColor());

		header.findViewById(R.id.single_approve_action).performClick();
		// The single add_hate is the list's own vote. The header's approve sends nothing, because
		// the confession already carries a rating.
		Host.waitUntil(() -> requests("/api/add_hate.php") == 1);
		assertEquals("40", text(header, R.id.single_approve_count));
		assertEquals(0, requests("/api/add_like.php"));
	}

	@Test
	public void likeACommentAndDislikeAReplyOnce() throws Exception {
		openComments(0);
		View comment = rows.getChildAt(1);
		View reply = rows.getChildAt(2);
		comment.findViewById(R.id.comment_action_like).performClick();
		reply.findViewById(R.id.comment_action_dislike).performClick();
		// Counts change at once: comment 501 goes from 42 to 43, and reply 503 goes from 3 to 2,
		// since a dislike takes one like off.
		assertEquals("43", text(comment, R.id.comment_likes_count));
		assertEquals("2", text(reply, R.id.comment_likes_count));
		assertEquals(R.drawable.ic_up_selected, shownImage(comment, R.id.comment_like_img));
		Host.waitUntil(() -> "43".equals(item(server.comments, "501").get("likes"))
				&& "2".equals(item(server.comments, "503").get("likes")));
		assertEquals(1, prefs(CommentsActivity.COMMENTS_RATING).getInt("comment-501", 0));
		assertEquals(2, prefs(CommentsActivity.COMMENTS_RATING).getInt("comment-503", 0));

		// The opposite vote on 501 is refused because a rating is stored. The count stays 43 and
		// no hate request goes out.
		comment.findViewById(R.id.comment_action_dislike).performClick();
		Host.waitUntil(() -> true);
		assertEquals("43", text(comment, R.id.comment_likes_count));
		assertEquals(0, requests("/api/add_comm_hate.php?id=501"));
	}

	@Test
	public void aNewCommentIsSentFromTheMenuAndTheScreenCloses() throws Exception {
		openComments(0);
		shadowOf(comments).clickMenuItem(R.id.add_comment_action);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.comment_submit_wrap).getVisibility());
		write("Slažem se & potpuno.");
		((EditText) comments.findViewById(R.id.new_comment_autor_input)).setText("Pera");
		shadowOf(comments).clickMenuItem(R.id.send_comment_action);
		Host.waitUntil(comments::isFinishing);
		// The query is form-encoded UTF-8: ž becomes %C5%BE, spaces become + and & becomes %26, so
		// the ampersand stays inside commentField. The server decodes it back, which the next line
		// checks.
		assertEquals(1, requests("/api/upload_comment.php?commentField=Sla%C5%BEem+se+%26+potpuno.&komime=Pera&idIsp=101"));
		assertEquals("Slažem se & potpuno.", lastComment().get("text"));
		assertEquals("Pera", lastComment().get("name"));
		assertEquals(comments.getString(R.string.sending_comment_finished_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFooterOpensTheFormShortTextOnlyShowsTheDialogAndUpStepsBack() throws Exception {
		openComments(0);
		// The last child is the footer that follows the comments.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		assertEquals(View.VISIBLE, comments.findViewById(R.id.comment_submit_wrap).getVisibility());
		assertEquals(comments.getString(R.string.submit_comment_title), comments.getTitle().toString());
		// Three letters are too short, so only the dialog appears and no upload is made.
		write("kra");
		shadowOf(comments).clickMenuItem(R.id.send_comment_action);
		assertEquals(comments.getString(R.string.sending_comment_failed_short_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.waitUntil(() -> true);
		assertEquals(0, requests("/api/upload_comment.php"));
		assertFalse(comments.isFinishing());

		// Up from the form returns to the list without finishing the activity.
		shadowOf(comments).clickMenuItem(android.R.id.home);
		assertFalse(comments.isFinishing());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.activity_comments_wrap).getVisibility());
		assertEquals(View.GONE, comments.findViewById(R.id.comment_submit_wrap).getVisibility());
	}

	@Test
	public void aReplyGoesToItsCommentAndUpStepsBackThenCloses() throws Exception {
		openComments(0);
		// Row 3 is top comment 504. Its reply action opens the form and hides the list.
		rows.getChildAt(3).findViewById(R.id.comment_reply).performClick();
		assertEquals(View.GONE, comments.findViewById(R.id.activity_comments_wrap).getVisibility());
		shadowOf(comments).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.activity_comments_wrap).getVisibility());
		assertEquals(View.GONE, comments.findViewById(R.id.comment_submit_wrap).getVisibility());
		assertFalse(comments.isFinishing());

		rows.getChildAt(3).findViewById(R.id.comment_reply).performClick();
		write("Potpuno tačno!");
		shadowOf(comments).clickMenuItem(R.id.send_comment_action);
		Host.waitUntil(comments::isFinishing);
		// ApiServer takes isp from the parent comment. So parent 504 with isp 101 shows that the
		// reply went under that comment of this confession.
		assertEquals("504", lastComment().get("parent"));
		assertEquals("101", lastComment().get("isp"));
		assertEquals("Potpuno tačno!", lastComment().get("text"));
		assertEquals(comments.getString(R.string.sending_comment_finished_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upFromTheListClosesTheScreen() throws Exception {
		openComments(0);
		shadowOf(comments).clickMenuItem(android.R.id.home);
		assertTrue(comments.isFinishing());
	}
}
