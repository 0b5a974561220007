/*
 * Tests the moderation screen, reached through drawer entry 6, against confession 116, which
 * ApiServer holds as waiting. Approving publishes it, and rejecting deletes it and makes the
 * screen fetch again.
 */
package com.belterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belterex.stub.Host;

import org.junit.Test;

public class BeAdminActivityTest extends Screens {

	private BeAdminActivity admin;

	/** Opens moderation from the drawer and waits for the waiting confession. */
	private void openModeration() throws Exception {
		launchMain();
		chooseDrawerEntry(6);
		admin = follow(main, BeAdminActivity.class);
		Host.waitUntil(() -> "Čekam da neko odobri ovu ispovest & da je svi vide.".equals(text(admin.getWindow().getDecorView(), R.id.mod_confession_text)));
	}

	@Test
	public void yesPublishesTheConfessionWhichThenLeadsNewest() throws Exception {
		openModeration();
		admin.findViewById(R.id.mod_yes_action).performClick();
		Host.waitUntil(() -> text(admin.getWindow().getDecorView(), R.id.mod_confession_text).isEmpty());
		assertEquals(1, requests("/api/add_moderate_yes.php?id=116"));

		chooseDrawerEntry(2);
		// On a yes, ApiServer clears the waiting mark and restamps the time, so 116 becomes the
		// newest published row.
		Host.waitUntil(() -> firstRowIs("#116"));
	}

	@Test
	public void noDropsTheConfessionRefreshReloadsAndUpCloses() throws Exception {
		openModeration();
		admin.findViewById(R.id.mod_no_action).performClick();
		// A second fetch shows that the screen asked for the next confession after the no.
		Host.waitUntil(() -> requests("/api/get_moderate_confession.php") == 2);
		assertNull(item(server.confessions, "116"));

		shadowOf(admin).clickMenuItem(R.id.refresh_action);
		// Refresh asks once more, which makes the third fetch.
		Host.waitUntil(() -> requests("/api/get_moderate_confession.php") == 3);
		shadowOf(admin).clickMenuItem(android.R.id.home);
		assertTrue(admin.isFinishing());
	}
}
