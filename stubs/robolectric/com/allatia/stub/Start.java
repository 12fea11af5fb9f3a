package com.allatia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allatia.JNexusInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches JNexusInterface under Robolectric as a phone would, does the GL thread's part
 * (surface created, changed to -Dsize, a few frames), calls CallExtension for each "Name=parameters"
 * of -Dcalls (entries split by '|') as the engine does, prints each answer and each activity it
 * started, then the engine's lines, and stops the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		JNexusInterface activity = controller.get();
		String[] size = System.getProperty("size", "800x480").split("x");
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (int frame = 0; frame < 3; frame++) {
			activity.onDrawFrame(null);
		}
		for (String call : System.getProperty("calls", "").split("\\|")) {
			if (call.isEmpty()) {
				continue;
			}
			String[] nameAndParameters = call.split("=", 2);
			String parameters = nameAndParameters.length > 1 ? nameAndParameters[1] : "";
			System.out.println(call + " -> " + activity.CallExtension(activity, nameAndParameters[0], parameters));
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("  started " + started.toUri(0));
			}
		}
		controller.pause().stop();
		System.out.print("Engine heard:\n" + Engine.take());
	}
}
