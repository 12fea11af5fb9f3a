package com.mobclix.android.sdk;

import android.app.Activity;

/** Stand-in for Mobclix's 320x50 banner, shown as a blue placeholder. */
public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Activity activity) {
		super(activity, 320, 50, 0xFF1E5AA8);
	}
}
