/*
 * Exercises CallExtension, the string command entry of JNexusInterface. Each call takes a command
 * name and a parameter string split on commas, or on semicolons for Share, and answers "OK" on
 * success or "0" on bad input or a missing service. Helpers relaunch without a config key or a
 * network, capture what dashboard commands print, and poll maps that game-center threads fill.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.allatia.stub.Engine;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

	private JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();

	private String call(String name, String parameters) {
		String answer = activity.CallExtension(activity, name, parameters);
		// Work the command posts, and the stub answers that Mobclix.later posts, run only when the
		// main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	/** Launches again without the manifest's meta-data key, or offline when key is null. */
	private void relaunchWithout(String key) {
		if (key == null) {
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		} else {
			// The meta-data is removed from the package info before the relaunch, so the new
			// activity starts without it.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.allatia").applicationInfo.metaData.remove(key);
		}
		activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		Engine.take();
	}

	private String printedBy(String gameCenterCommand) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			call("GameCenter", gameCenterCommand);
		} finally {
			// Restored in finally, so a failing command cannot leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	/** What a game-center thread put under key, once it has. */
	private static <T> T awaited(Map<String, T> results, String key) throws InterruptedException {
		// Polls every 10 ms for up to 500 rounds, about five seconds, and gives null if the key
		// never appears.
		for (int wait = 0; wait < 500 && !results.containsKey(key); wait++) {
			Thread.sleep(10);
		}
		return results.get(key);
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void logEventSendsItsPairsToFlurry() {
		// Key,value pairs follow the event name, so "LEVEL_UP,level,2" logs LEVEL_UP {level=2}; an
		// unpaired key, as in the next call, answers 0.
		assertEquals("OK", call("LogEvent", "LEVEL_UP,level,2"));
		assertEquals("LEVEL_UP {level=2}", FlurryAgent.events.get(FlurryAgent.events.size() - 1));
		assertEquals("0", call("LogEvent", "LEVEL_UP,level"));

		relaunchWithout("com.allatia.config");
		assertEquals("0", call("LogEvent", "LEVEL_UP,level,2"));
	}

	@Test
	public void keyboardCallsToggleTheSoftKeyboardByTheActiveRule() {
		// Robolectric's input method is not active, so by the rule only End toggles the keyboard.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(imm.isActive());
		assertEquals("OK", call("BeginKeyboardInput", ""));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("OK", call("EndKeyboardInput", ""));
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void gameCenterCommandsReachOpenFeint() throws InterruptedException {
		Engine.take();
		assertEquals("OK", call("GameCenter", "Authenticate"));
		assertTrue(Engine.take().endsWith("updateauthentication(true)\n"));

		// SubmitScore,board,score stores through a thread, hence awaited; a score that is not a
		// number answers 0.
		assertEquals("OK", call("GameCenter", "SubmitScore,hiscores,1200"));
		assertEquals(Long.valueOf(1200), awaited(Leaderboard.bestScores, "hiscores"));
		assertEquals("0", call("GameCenter", "SubmitScore,hiscores,many"));
		assertEquals("OK", call("GameCenter", "UnlockAchievement,firstwin,50"));
		assertEquals(Float.valueOf(50), awaited(Achievement.progress, "firstwin"));

		// An id of "(null)" or no id opens the whole leaderboard list; any other id opens that
		// board.
		assertEquals("OpenFeint dashboard: leaderboards", printedBy("ShowLeaderboards,(null)"));
		assertEquals("OpenFeint dashboard: leaderboards", printedBy("ShowLeaderboards"));
		assertEquals("OpenFeint dashboard: leaderboard hiscores", printedBy("ShowLeaderboards,hiscores"));
		assertEquals("OpenFeint dashboard: achievements", printedBy("ShowAchievements"));
		assertEquals("OpenFeint dashboard: dashboard", printedBy("ShowDashboard"));

		// Offline, no OpenFeint manager is made and Authenticate answers 0.
		relaunchWithout(null);
		assertEquals("0", call("GameCenter", "Authenticate"));
		assertNull(activity.ofManager);
	}

	@Test
	public void adsAreMadeReadyPlacedShownDismissedAndReloaded() {
		Engine.take();
		// A request answers 0 even when its load will succeed; readiness reaches the engine only
		// as updatereadystate, once the main looper runs the answer.
		assertEquals("0", call("ADS_REQUEST_AD", "0,320x50"));
		call("ADS_REQUEST_AD", "1,300x250");
		call("ADS_REQUEST_AD", "2,FULLSCREEN");
		assertEquals("updatereadystate(0, true)\nupdatereadystate(1, true)\nupdatereadystate(2, true)\n", Engine.take());
		// Slot 0, the banner, is added to the activity's layout but kept invisible until shown.
		MobclixAdView banner = (MobclixAdView) activity.adManager.ads.get(0);
		assertEquals(activity.layout, banner.getParent());
		assertEquals(View.INVISIBLE, banner.getVisibility());

		assertEquals("OK", call("ADS_SET_AD_POSITION", "0,200,100"));
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// The margins fit centring the 320x50 banner on the point: 200 - 160 = 40 and 100 - 25 =
		// 75.
		assertEquals(40, place.leftMargin);
		assertEquals(75, place.topMargin);

		assertEquals("OK", call("ADS_SHOW_AD", "0"));
		assertEquals(View.VISIBLE, banner.getVisibility());
		call("ADS_SHOW_AD", "2");
		// Showing banner 0 reports it animating, and showing the full-screen slot reports that a
		// full-screen ad is being watched.
		assertEquals("updateanimatingstate(0, true)\nupdateiswatchingfullscreen(true)\n", Engine.take());
		assertEquals("OK", call("ADS_DISMISS_AD", ""));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertTrue(Engine.take().contains("updateanimatingstate(0, false)\n"));

		call("ADS_REQUEST_NEW_AD", "1");
		// A new request first marks the slot not ready, then reports the new load.
		assertEquals("updatereadystate(1, false)\nupdatereadystate(1, true)\n", Engine.take());

		relaunchWithout("com.mobclix.APPLICATION_ID");
		// Without the Mobclix application id no ad manager exists, and every ad command answers 0.
		assertNull(activity.adManager);
		for (String name : new String[] { "ADS_REQUEST_AD", "ADS_REQUEST_NEW_AD", "ADS_SET_AD_POSITION", "ADS_SHOW_AD", "ADS_DISMISS_AD" }) {
			assertEquals("0", call(name, "0,320x50"));
		}
	}

	@Test
	public void aFailedAdLoadIsRetriedOnceAfterThreeSeconds() throws InterruptedException {
		relaunchWithout(null);
		call("ADS_REQUEST_AD", "0,320x50");
		assertEquals("updatereadystate(0, false)\n", Engine.take());
		// Real time must pass the three-second retry before idling runs it; the retry adds two
		// more not-ready reports, and a further wait brings nothing, so there is only one retry.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("updatereadystate(0, false)\nupdatereadystate(0, false)\n", Engine.take());
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Engine.take());
	}

	@Test
	public void shareOpenUrlAndComposeMailStartTheirIntents() {
		// Share splits on semicolons into the chooser title, the subject and the text.
		call("Share", "Tell a friend;Great game;Play it with me");
		Intent chooser = started();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Tell a friend", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		assertEquals("Great game", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play it with me", share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals("OK", call("OpenURL", "http://localhost/news"));
		assertEquals("http://localhost/news", started().getDataString());

		// ComposeMail takes a mailto URI; the HTML body becomes styled text whose plain string is
		// "Hello".
		call("ComposeMail", "mailto:me@localhost?subject=Hi&body=<html><b>Hello</b></html>");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("me@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
		// Without the mailto: scheme the command answers 0; a bare mailto address with no query
		// still works.
		assertEquals("0", call("ComposeMail", "me@localhost"));
		assertEquals("OK", call("ComposeMail", "mailto:me@localhost"));
		assertEquals("me@localhost", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void nexusEndEndsTheProcessAndOnlyANativeActivityIsAnswered() {
		// CallExtension answers null when its first argument is not an activity.
		assertNull(activity.CallExtension(new Object(), "OpenURL", "http://localhost/"));
		call("NEXUS_END", "");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
