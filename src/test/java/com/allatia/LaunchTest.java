/*
 * Checks what launching JNexusInterface sets up, read from the stubs' static state and the Engine
 * stub's record, once online and once with no network.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.allatia.stub.Engine;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.Mobclix;
import com.openfeint.api.OpenFeint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchReadsTheConfigAndStartsEveryPart() {
		JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();

		assertEquals("SAMPLEFLURRYKEY", FlurryAgent.sessionKey);
		assertEquals("Sample Game", OpenFeint.settings.name);
		assertNotNull(activity.ofManager);
		assertSame(activity, Mobclix.session);
		assertNotNull(activity.adManager);
		assertSame(activity.layout, activity.mGLView.getParent());
		// Uses contains, not equals, since other launch calls may surround these three, which must
		// come in this order.
		assertTrue(Engine.take().contains("updateavailability(true)\nupdateauthentication(false)\nandroidsetscreentype(2)\n"));
	}

	@Test
	public void offlineLaunchStartsNeitherGameCenterNorFlurry() {
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class);
		JNexusInterface activity = controller.get();
		// The network is cut after the controller is built but before setup, so onCreate already
		// sees no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		controller.setup();

		assertNull(activity.ofManager);
		// No Flurry session was opened, so logging answers 0, yet the ad manager is still made.
		assertEquals("0", activity.CallExtension(activity, "LogEvent", "LEVEL_UP,level,2"));
		assertNotNull(activity.adManager);
	}
}
