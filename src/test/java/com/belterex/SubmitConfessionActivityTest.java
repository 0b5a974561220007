/*
 * Tests the confession form opened from the main menu. A valid text is queued on ApiServer as
 * waiting, and the send time is stored. A short text, a second send within a day, or a failed
 * upload only shows a dialog and keeps the screen open.
 */
package com.belterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belterex.stub.ApiServer;
import com.belterex.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SubmitConfessionActivityTest extends Screens {

	/**
	 * Name of the preferences store that holds the last send time, in seconds, under
	 * submit-confession-timestamp.
	 */
	private static final String TIMESTAMP = "SUBMIT_CONFESSION_TIMESTAMP";
	private SubmitConfessionActivity submit;

	/** Opens the form from the main menu. */
	private void open() throws Exception {
		launchMain();
		shadowOf(main).clickMenuItem(R.id.ostavi_ispovest);
		submit = follow(main, SubmitConfessionActivity.class);
	}

	/** Writes the text and presses Send. */
	private void send(String text) {
		((EditText) submit.findViewById(R.id.new_confession_input)).setText(text);
		shadowOf(submit).clickMenuItem(R.id.send_confession);
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aConfessionIsQueuedTheTimeStoredAndTheScreenCloses() throws Exception {
		open();
		send("Nikad nisam naučio da vozim bicikl.");
		Host.waitUntil(submit::isFinishing);
		// ApiServer numbers new items from 1000, so the first submission has that id.
		ApiServer.Item queued = item(server.confessions, "1000");
		assertEquals("Nikad nisam naučio da vozim bicikl.", queued.get("text"));
		assertEquals("true", queued.get("waiting"));
		long stored = prefs(TIMESTAMP).getLong("submit-confession-timestamp", 0);
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stored) < 60);
		assertEquals(submit.getString(R.string.sending_confession_finished_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortTextAndASecondConfessionWithinADayOnlyShowTheirDialogs() throws Exception {
		open();
		// Twelve characters are rejected as too short. The next text has thirteen and passes that
		// check.
		send("Dvanaest zna");
		assertEquals(submit.getString(R.string.sending_confession_failed_short_text), dialogMessage());

		// 86000 seconds back is less than a day's 86400, so the daily limit refuses the next send.
		prefs(TIMESTAMP).edit().putLong("submit-confession-timestamp", System.currentTimeMillis() / 1000 - 86000).commit();
		send("Trinaest znak");
		assertEquals(submit.getString(R.string.sending_confession_failed_count), dialogMessage());
		Host.waitUntil(() -> true);
		assertEquals(0, requests("/api/upload_confession.php"));
		assertFalse(submit.isFinishing());
	}

	@Test
	public void anUnreachableServerGivesTheFailureDialog() throws Exception {
		open();
		// nothing listens on port 1
		System.setProperty("http.proxyPort", "1");
		// The port that ApiServer.start() set is replaced, so the upload cannot connect.
		send("Ovo niko neće pročitati.");
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(submit.getString(R.string.sending_confession_finished_failed), dialogMessage());
		assertFalse(submit.isFinishing());
	}
}
