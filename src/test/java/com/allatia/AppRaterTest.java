/*
 * Drives AppRater on a bare Robolectric activity and reads what it shows through the dialog
 * shadows. One test instead launches JNexusInterface and expects the rate prompt to be its first
 * dialog.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

	private AlertDialog launch(int days, int launches) {
		// Forgetting earlier dialogs makes getLatestDialog null when this launch shows none, which
		// the null assertions rely on.
		ShadowDialog.reset();
		AppRater.app_launched(context, days, launches);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		// An AlertDialog hands button clicks to its listener through a handler message, so the
		// looper must run before preferences or started activities are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchWithThePromptOnShowsItAndRateOpensTheStorePage() {
		JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Rate this game", shadowOf(prompt).getTitle().toString());

		click(prompt, DialogInterface.BUTTON_POSITIVE);

		assertEquals("http://market.android.com/details?id=com.allatia",
			shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void promptWaitsForEnoughLaunchesAndDays() {
		// Launches count up across calls in one test: the first call stores 1, below 2, and the
		// second stores 2 and prompts.
		assertNull(launch(0, 2));
		assertTrue(launch(0, 2).isShowing());

		assertNull(launch(3, 0));
		// The first launch time was stored by this test's first call, moments ago; moving it four
		// days back passes the three-day wait.
		context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
			.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
		assertTrue(launch(3, 0).isShowing());
	}

	@Test
	public void laterAsksAgainButRateAndNoThanksAskNoMore() {
		click(launch(0, 0), DialogInterface.BUTTON_NEUTRAL);
		click(launch(0, 0), DialogInterface.BUTTON_NEGATIVE);
		assertNull(launch(0, 0));

		// Clearing the preferences drops the flag left by No, thanks.
		context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().clear().commit();
		click(launch(0, 0), DialogInterface.BUTTON_POSITIVE);
		assertNull(launch(0, 0));
	}
}
