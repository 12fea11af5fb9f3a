package com.allatia.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric shadow of android.app.NativeActivity, which Robolectric lacks: NativeActivity's own
 * onCreate needs a dex class loader and its onGlobalLayout a native window. This runs Activity's
 * onCreate instead and leaves layout changes alone. ShadowActivity's showDialog hands the dialog's
 * arguments to no onCreateDialog; this shows it as Android does, through onCreateDialog(id, args).
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@RealObject
	private NativeActivity nativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
	}

	@Implementation
	protected void onGlobalLayout() {
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, nativeActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);

		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
