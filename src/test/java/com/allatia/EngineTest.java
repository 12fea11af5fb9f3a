/*
 * Checks how JNexusInterface drives the native engine from its GL renderer callbacks, touch and
 * key input and lifecycle. It compares the engine calls the Engine stub records as text, one per
 * line, and reads the Flurry, Mobclix and OpenFeint stubs' static state.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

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
public class EngineTest {

	/**
	 * The controller is kept so a test can drive pause, resume and stop on this same activity.
	 */
	private final ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
	private final JNexusInterface activity = controller.get();
	// Read away, so that each test hears only the calls it makes.
	private final String launchCalls = Engine.take();

	@Test
	public void firstFrameInitialisesTheEngineAtTheSurfaceSizeAndLaterFramesLoop() {
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 1024, 600);
		// Two frames: the expected text shows the first only initialises the engine at the
		// onSurfaceChanged size, and only the second runs the loop.
		activity.onDrawFrame(null);
		activity.onDrawFrame(null);

		assertEquals("androidinit(1024, 600)\nandroidnativeloop(1024x600)\n", Engine.take());
		assertEquals(600, activity.GetScreenHeight());
		assertTrue(FlurryAgent.events.get(0).startsWith("DEVICE_INFO {"));
		assertTrue(FlurryAgent.events.get(0).contains("Resolution=1024x600"));
	}

	@Test
	public void aNewSurfaceAfterTheEngineStartedReloadsTheBitmapsOnce() {
		// With no onSurfaceChanged the engine is expected at 800x480; the second surface is
		// followed by one refreshbitmaps, not one per frame.
		activity.onSurfaceCreated(null, null);
		activity.onDrawFrame(null);
		activity.onSurfaceCreated(null, null);
		activity.onDrawFrame(null);
		activity.onDrawFrame(null);

		assertEquals("androidinit(800, 480)\nrefreshbitmaps()\nandroidnativeloop(800x480)\nandroidnativeloop(800x480)\n", Engine.take());
	}

	@Test
	public void touchSendsEveryPointerAndAKeyIsConsumedOnceTheEngineAnswers() {
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pointers[0].id = 0;
		pointers[1].id = 1;
		coords[0].x = 10;
		coords[1].x = 30;
		coords[1].y = 40;
		// A two-pointer move is sent pointer by pointer as (x, y, action, id); here both carry
		// ACTION_MOVE, which is 2.
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("androidmouseinput(10, 0, 2, 0)\nandroidmouseinput(30, 40, 2, 1)\n", Engine.take());
		// A second finger going down is a down for its pointer alone.
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// With pointer index 1 in the action, pointer 1 gets ACTION_DOWN, which is 0, while
		// pointer 0 still reports 2.
		assertEquals("androidmouseinput(10, 0, 2, 0)\nandroidmouseinput(30, 40, 0, 1)\n", Engine.take());

		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		// The key reaches the engine as its code, 29 for A, with action 0, but dispatch answers
		// false until a frame has run.
		assertFalse(activity.dispatchKeyEvent(key));
		assertTrue(Engine.take().endsWith("androidkeyinput(29, 0)\n"));
		activity.onDrawFrame(null);
		assertTrue(activity.dispatchKeyEvent(key));
	}

	@Test
	public void stopEndsTheAdFlurryAndGameCenterSessions() {
		activity.CallExtension(activity, "GameCenter", "Authenticate");
		// The Authenticate above logs a user in, so the stop must also log them out and tell the
		// engine updateauthentication(false).
		controller.pause().resume().pause().stop();

		assertFalse(activity.adManager.isRunning);
		assertNull(Mobclix.session);
		assertNull(FlurryAgent.sessionKey);
		assertFalse(OpenFeint.isUserLoggedIn());
		assertTrue(Engine.take().endsWith("updateauthentication(false)\n"));
	}
}
