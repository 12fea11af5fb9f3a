package com.mobclix.android.sdk;

/** Stand-in for Mobclix's listener of an ad view. */
public interface MobclixAdViewListener {

	void onSuccessfulLoad(MobclixAdView adview);

	void onFailedLoad(MobclixAdView adview, int errorcode);

	void onAdClick(MobclixAdView adview);

	void onCustomAdTouchThrough(MobclixAdView adview, String url);

	boolean onOpenAllocationLoad(MobclixAdView adview, int errorcode);
}
