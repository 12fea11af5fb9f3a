/*
 * Shows no screen, unlike Mobclix's ad: displayRequestedAd only calls onPresentAd, and nothing
 * here calls onDismissAd.
 */
package com.mobclix.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Mobclix's full-screen ad: requestAd loads one and displayRequestedAd presents the
 * loaded one, each answering its listeners.
 */
public class MobclixFullScreenAdView {

	private final Activity activity;
	private final List<MobclixFullScreenAdViewListener> listeners = new ArrayList<MobclixFullScreenAdViewListener>();
	private boolean loaded;

	public MobclixFullScreenAdView(Activity activity) {
		this.activity = activity;
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		listeners.add(listener);
	}

	public void requestAd() {
		Mobclix.later(new Runnable() {
			public void run() {
				loaded = Mobclix.online(activity);
				for (MobclixFullScreenAdViewListener listener : listeners) {
					if (loaded) {
						listener.onFinishLoad(MobclixFullScreenAdView.this);
					} else {
						listener.onFailedLoad(MobclixFullScreenAdView.this, -503);
					}
				}
			}
		});
	}

	public void displayRequestedAd() {
		if (!loaded) {
			return;
		}
		Mobclix.later(new Runnable() {
			public void run() {
				for (MobclixFullScreenAdViewListener listener : listeners) {
					listener.onPresentAd(MobclixFullScreenAdView.this);
				}
			}
		});
	}
}
