/*
 * The licensing stub refuses every check, so each launch here ends at the refusal dialog. The
 * tests press its buttons or cancel it, then check the store page and the process kill.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LicensingTest {

	private final JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
	/**
	 * Read right after setup, which by then has run the refusal posted to the main looper.
	 */
	private final AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestDialog();

	private void click(int button) {
		refusal.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	@Test
	public void refusedLicenceShowsTheDialogAndBuyOpensTheStorePageThenEndsTheProcess() {
		assertTrue(refusal.isShowing());
		assertEquals("This copy of the game is not licensed. Please buy it from the market.",
			shadowOf(refusal).getMessage().toString());

		click(DialogInterface.BUTTON_POSITIVE);

		assertEquals("http://market.android.com/details?id=com.allatia",
			shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(killed());
	}

	@Test
	public void exitAndCancelEndTheProcess() {
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(killed());

		// Forget the first kill so cancelling is judged on its own.
		ShadowProcess.clearKilledProcesses();
		assertFalse(killed());
		refusal.cancel();
		// Cancelling reaches the dialog's cancel listener through a handler message, hence the
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(killed());
	}
}
