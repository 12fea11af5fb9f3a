/*
 * Unlike Mobclix's own view, which requests ads from its ad servers, this makes no request: it
 * draws only its colour, and success depends on connectivity alone.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Mobclix's ad view: a solid placeholder of the ad's size. It loads its first ad by
 * itself and another on each getAd, answering its listeners; the setters keep their values.
 */
public abstract class MobclixAdView extends View {

	private final int adWidth;
	private final int adHeight;
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	public boolean autoplay;
	public boolean richMediaRequiresUserInteraction;
	public boolean paused;
	public long refreshTime;

	protected MobclixAdView(Activity activity, int width, int height, int color) {
		super(activity);
		float density = getResources().getDisplayMetrics().density;
		adWidth = (int) (width * density);
		adHeight = (int) (height * density);
		setBackgroundColor(color);
		getAd();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adWidth, adHeight);
	}

	public void getAd() {
		Mobclix.later(new Runnable() {
			public void run() {
				boolean loaded = Mobclix.online(getContext());
				for (MobclixAdViewListener listener : listeners) {
					if (loaded) {
						listener.onSuccessfulLoad(MobclixAdView.this);
					} else {
						listener.onFailedLoad(MobclixAdView.this, -503);
					}
				}
			}
		});
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void allowAutoplay() {
		autoplay = true;
	}

	public void setRichMediaRequiresUserInteraction(boolean requires) {
		richMediaRequiresUserInteraction = requires;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void setRefreshTime(long milliseconds) {
		refreshTime = milliseconds;
	}
}
