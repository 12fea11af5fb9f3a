package com.mobclix.android.sdk;

import android.app.Activity;

/** Stand-in for Mobclix's 300x250 rectangle, shown as a green placeholder. */
public class MobclixIABRectangleMAdView extends MobclixAdView {

	public MobclixIABRectangleMAdView(Activity activity) {
		super(activity, 300, 250, 0xFF2E8B3A);
	}
}
