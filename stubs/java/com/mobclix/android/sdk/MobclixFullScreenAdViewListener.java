package com.mobclix.android.sdk;

/** Stand-in for Mobclix's listener of a full-screen ad. */
public interface MobclixFullScreenAdViewListener {

	void onFinishLoad(MobclixFullScreenAdView adview);

	void onFailedLoad(MobclixFullScreenAdView adview, int errorcode);

	void onPresentAd(MobclixFullScreenAdView adview);

	void onDismissAd(MobclixFullScreenAdView adview);
}
