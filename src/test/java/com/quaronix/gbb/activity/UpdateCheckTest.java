package com.quaronix.gbb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The update check with a server that has 1.1 for the app's 1.0: the update dialog at start and from settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	@Rule
	public ServerRule serverRule = serverWithVersion("1.1");
	private final Phones phones = new Phones(serverRule);

	private MainMenuActivityRadioBtn main;

	private static ServerRule serverWithVersion(String version) {
		System.setProperty("gbb.version", version);
		try {
			return new ServerRule();
		} finally {
			System.clearProperty("gbb.version");
		}
	}

	@Before
	public void signIn() throws Exception {
		phones.register("13800000007", "李雷");
		main = phones.mainMenu("13800000007");
	}

	private static AlertDialog updateDialog() {
		assertTrue(ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.msgnum)).getText().toString());
		assertEquals("gbb 1.1", ((TextView) dialog.findViewById(R.id.msgContent)).getText().toString());
		return dialog;
	}

	@Test
	public void twoSecondsAfterStartTheNewerVersionIsOffered() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = updateDialog();
		dialog.findViewById(R.id.btn_launch).performClick();
		assertFalse(dialog.isShowing());
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:" + serverRule.server.getHttpPort() + "/", download.getDataString());
	}

	@Test
	public void settingsCheckOffersTheNewerVersion() {
		Phones.settings(main).findViewById(R.id.setactivity_tablelayout_item2).performClick();
		AlertDialog dialog = updateDialog();
		dialog.findViewById(R.id.btn_shutdown).performClick();
		assertFalse(dialog.isShowing());
	}
}
