/*
 * Creates, shows, hides, moves and refreshes ads that native code refers to by integer key, and
 * reports their state back through native methods. The public methods for native callers post
 * their work as Runner_ methods through runOnUiThread. The hide, show, refresh and relocate
 * runners return early for a key not in ads. Load listeners find an ad's key by scanning ads and
 * report readiness to native code only while isRunning is set, between onCreate and onStop. They
 * also retry a failed load after a delay, with failures counted per view in failCount.
 */
package com.allatia;

import android.app.NativeActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Enumeration;
import java.util.Hashtable;

public class MobclixAdManager implements MobclixAdViewListener,
		MobclixFullScreenAdViewListener {

	/**
	 * Set by onCreate and cleared by onStop; native state updates are sent only while it is true.
	 */
	boolean isRunning;

	ViewGroup layout;

	NativeActivity activity;

	/**
	 * Maps the Integer key chosen by native code to a banner or full-screen view; being untyped,
	 * each reader checks the value's class before casting.
	 */
	Hashtable ads;

	/**
	 * Keyed by the view object itself and holding how many loads in a row failed; a successful
	 * load removes the entry.
	 */
	Hashtable failCount;

	int totalLoads = 0;

	int wastedLoads = 0;
	
	public static void PrintDebug(String s)
	{
	}

	public MobclixAdManager(NativeActivity act, ViewGroup lay) {
		super();
		activity = act;
		ads = new Hashtable();
		failCount = new Hashtable();
		layout = lay;
	}

	// *************** Java callable methods

	public void onCreate(NativeActivity act) {
		Mobclix.onCreate(act);
		isRunning = true;
	}

	public void onStop(NativeActivity act)
	{
		isRunning = false;
		Mobclix.onStop(act);
	}

	/**
	 * dataRaw is "key,type": for example "3,300x250" creates a rectangle ad under key 3. A string
	 * that does not split into exactly two fields is ignored.
	 */
	public void NewAd(String dataRaw) {
		final String[] args = dataRaw.split(",");
		if (args.length != 2) {
			return;
		}
		Runnable runner = new Runnable() {
			public void run() {
				Runner_newAd(Integer.parseInt(args[0]), args[1]);
			}
		};
		activity.runOnUiThread(runner);
	}

	public boolean ShowAd(final int adkey) {
		Runnable runner = new Runnable() {
			public void run() {
				Runner_showAd(adkey);
			}
		};
		activity.runOnUiThread(runner);
		// Returns true as soon as the work is posted, whether or not the key exists.
		return true;
	}

	public boolean DismissAd() {
		// Posts one hide per stored key; Runner_hideAd then skips full-screen entries.
		Enumeration adskeys = ads.keys();
		while (adskeys.hasMoreElements()) {
			final int key = (Integer) adskeys.nextElement();
			Runnable runner = new Runnable() {
				public void run() {
					Runner_hideAd(key);
				}
			};
			activity.runOnUiThread(runner);
		}
		return true;
	}

	public void RefreshAd(final int key) {
		Runnable runner = new Runnable() {
			public void run() {
				Runner_refreshAd(key);
			}
		};
		activity.runOnUiThread(runner);
	}

	public void SetPosition(final int adkey, float xPos, float yPos) {
		if (!ads.containsKey(adkey)) {
			return;
		}
		Object ad = ads.get(adkey);
		if (ad instanceof MobclixAdView) {
			MobclixAdView adview = (MobclixAdView) ad;
			// The coordinates arrive as the ad's centre and become its top-left margin. A 320x50
			// view centred at (160, 400) moves to (0, 375). The halves use integer division, and a
			// view not yet laid out reports width and height 0, so the point is then used
			// unchanged as the top-left corner.
			float wByTwo = adview.getWidth() / 2;
			float hByTwo = adview.getHeight() / 2;
			xPos = xPos - wByTwo;
			yPos = yPos - hByTwo;
				final int newx = (int) xPos;
				final int newy = (int) yPos;
				Runnable runner = new Runnable() {
					public void run() {
						Runner_relocateAd(adkey, newx, newy);
					}
				};
				activity.runOnUiThread(runner);
		}
	}

	public void PrintAds() {
		Enumeration e = ads.elements();
		while (e.hasMoreElements()) {
			Object adO = e.nextElement();
			if (adO instanceof MobclixAdView) {
				try {
					MobclixAdView ad = (MobclixAdView) adO;
					String vstate = ad.getVisibility() == View.INVISIBLE ? "Invisible"
							: "Visible";
					PrintDebug("MobclixAdView " + ad.getId()
							+ " visiblity: " + vstate);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad
							.getLayoutParams();
					PrintDebug("Margin Left: "
							+ params.leftMargin + " Margin Top: "
							+ params.topMargin + " Width: " + params.width
							+ " Height: " + params.height);
				} catch (Exception err) {
				}		
			}
		}
	}

	// ****************** Runnable calls

	private void Runner_newAd(int key, String type) {
		MobclixAdView adview = null;
		// "300x250" gives an IAB rectangle and any unrecognised type gives an MMA banner XL.
		// "FULLSCREEN" requests its ad at once and is stored without joining the layout. If setup
		// throws, the key is never stored, so later calls for it do nothing.
		if (type.compareTo("300x250") == 0) {
			adview = new MobclixIABRectangleMAdView(activity);
		} else if (type.compareTo("FULLSCREEN") == 0) {
			MobclixFullScreenAdView adfview = new MobclixFullScreenAdView(
					activity);
			try {
				adfview.addMobclixAdViewListener(this);
				adfview.requestAd();
				ads.put(key, adfview);
			} catch (Exception e) {
				return;
			}
			return;
		} else {
			adview = new MobclixMMABannerXLAdView(activity);
		}
		try {
			adview.allowAutoplay();
			adview.setRichMediaRequiresUserInteraction(true);
			// Banners start paused and invisible inside the layout, so they stay hidden until
			// Runner_showAd resumes them.
			adview.pause();
			adview.addMobclixAdViewListener(this);
			adview.setVisibility(View.INVISIBLE);
			layout.addView(adview);
			ads.put(key, adview);
		} catch (Exception e) {
		}
	}

	private void Runner_hideAd(int key) {
		if (!ads.containsKey(key)) {
			return;
		}
		Object ad = ads.get(key);
		if (ad instanceof MobclixFullScreenAdView) {
			// can't hide fullscreen ad
			return;
		}
		MobclixAdView adview = (MobclixAdView) ad;
		try {
			adview.pause();
			adview.setVisibility(View.INVISIBLE);
			UpdateAnimationState(adview, false);
		} catch (Exception e) {
		}
	}

	private void Runner_showAd(int key) {
		if (!ads.containsKey(key)) {
			return;
		}
		Object ad = ads.get(key);
		if (ad instanceof MobclixFullScreenAdView) {
			MobclixFullScreenAdView fullscreen = (MobclixFullScreenAdView) ad;
			try {
				fullscreen.displayRequestedAd();
			} catch (Exception e) {
			}
		} else {
			MobclixAdView adview = (MobclixAdView) ad;
			try {
				adview.setVisibility(View.VISIBLE);
				// Showing restarts refresh with a period of 30000 and tells native code the ad is
				// animating; Runner_hideAd reverses both.
				adview.setRefreshTime(30000);
				adview.resume();
				UpdateAnimationState(adview, true);
				Runner_requestLayout();
			} catch (Exception e) {
			}
		}
	}

	private void Runner_refreshAd(int key) {
		if (!ads.containsKey(key)) {
			return;
		}
		Object ad = ads.get(key);
		// Readiness is cleared before the request. A successful load sets it true again, and a
		// failure keeps it false.
		UpdateReadyState(ad, false);
		if (ad instanceof MobclixFullScreenAdView) {
			MobclixFullScreenAdView fullscreen = (MobclixFullScreenAdView) ad;
			try {
				fullscreen.requestAd();
			} catch (Exception e) {
			}
		} else {
			MobclixAdView adview = (MobclixAdView) ad;
			try {
				adview.getAd();
			} catch (Exception e) {
			}
		}
	}

	private void Runner_requestLayout() {
		try {
			layout.requestLayout();
		} catch (Exception e) {
		}
	}
	
	private void Runner_forceLayout() {
		try {
			layout.forceLayout();
		} catch (Exception e) {
		}
	}

	private void Runner_relocateAd(int key, int newx, int newy) {
		if (!ads.containsKey(key)) {
			return;
		}
		Object ad = ads.get(key);
		if (ad instanceof MobclixFullScreenAdView) {
			// can't move fullscreen
			return;
		}
		MobclixAdView adview = (MobclixAdView) ad;
		if (adview == null) {
			return;
		} else {
			try {
				// FILL_PARENT parameters with left and top margins put the view's top-left at
				// (newx, newy) within layout. The forced layouts and bringToFront make it draw
				// there above its siblings.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				params.setMargins(newx, newy, 0, 0);
				adview.setLayoutParams(params);
				adview.forceLayout();
				Runner_forceLayout();
				adview.bringToFront();
			} catch (Exception e) {
			}
		}
	}

	// ************************* Updates

	private void UpdateReadyState(Object ad, boolean readyState) {
		int key = GetIdByAd(ad);
		if (key == -1) {
			return;
		}
		try {
			// Native updates are skipped after onStop, and exceptions they throw are swallowed.
			if (isRunning) {
				updatereadystate(key, readyState);
			}
		} catch (Exception e) {
		}
	}

	private void UpdateAnimationState(Object ad, boolean animationState) {
		int key = GetIdByAd(ad);
		if (key == -1) {
			return;
		}
		try {
			if (isRunning) {
				updateanimatingstate(key, animationState);
			}
		} catch (Exception e) {
		}
	}

	private static native void updatereadystate(int key, boolean isAvailable);

	private static native void updateanimatingstate(int key, boolean isAnimating);

	private static native void updateiswatchingfullscreen(boolean isWatching);

	// ************************* Helper

	private int GetIdByAd(Object ad) {
		// Linear scan comparing values by identity. Because -1 means not found, an ad stored under
		// key -1 is treated as unknown.
		Enumeration adskeys = ads.keys();
		while (adskeys.hasMoreElements()) {
			Object key = adskeys.nextElement();
			if (ads.get(key) == ad) {
				return (Integer) key;
			}
		}
		return -1;
	}
	
	private void ResetFailCount(Object ad) {
		if (failCount.containsKey(ad)) {
			failCount.remove(ad);
		}
	}
	
	// Retries a failed ad once, after a 3 second delay
	private void ReloadAd(Object ad) {
		// The first failure makes the count 1 and schedules a retry. Later failures raise the
		// count without retrying until a successful load clears the entry. The thread sleeps 3000
		// ms off the UI thread, then RefreshAd posts the reload back to it.
		int count = 0;
		if (failCount.containsKey(ad)) {
			count = Integer.parseInt(failCount.get(ad).toString());
		}
		count++;
		failCount.put(ad, count);
		if (count <= 1) {
			final int key = GetIdByAd(ad);
			if (key == -1) { return; }

			Thread thread = new Thread() {
			    public void run() {
			    	try
			    	{ 
				    	Thread.sleep(3000); 
				    	RefreshAd(key);
				    }
				    catch(Exception e) {}				
			    }
			  };
			  thread.start();				
		}
	}

	// *********************** Mobclix full screen listener

	@Override
	public void onDismissAd(MobclixFullScreenAdView adview) {
		// Together with onPresentAd, tells native code whether a full-screen ad is on screen, but
		// only while running.
		if (isRunning) {
			try {
				updateiswatchingfullscreen(false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView adview, int errorcode) {
		PrintDebug("Ad failed because of ");
		// The error codes only choose which debug message is printed; each failure is handled the
		// same way afterwards.
		if (errorcode == 0) {
			PrintDebug("unknown error.");
		}
		if (errorcode == -503) {
			PrintDebug("advertisement is not available at this time.");
		}
		if (errorcode == -999999) {
			PrintDebug("ad size has been disabled.");
		}
		UpdateReadyState(adview, false);
		ReloadAd(adview);
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView adview) {
		ResetFailCount(adview);
		UpdateReadyState(adview, true);
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView adview) {
		if (isRunning) {
			try {
				updateiswatchingfullscreen(true);
			} catch (Exception e) {
			}
		}
	}

	// *********************** Mobclix listener

	public String keywords() {
		return null;
	}

	public String query() {
		return null;
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView adview, String url) {
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adview, int errorcode) {
		return false;
	}

	@Override
	public void onAdClick(MobclixAdView adview) {
	}

	@Override
	public void onFailedLoad(MobclixAdView adview, int errorcode) {
		PrintDebug("* * * * * * * * Ad failed because of ");
		if (errorcode == 0) {
			PrintDebug("unknown error.");
		}
		if (errorcode == -503) {
			PrintDebug("advertisement is not available at this time.");
		}
		if (errorcode == -999999) {
			PrintDebug("ad size has been disabled.");
		}
		UpdateReadyState(adview, false);
		// The view is hidden directly in this callback, while the layout pass is posted to the UI
		// thread.
		adview.setVisibility(View.INVISIBLE);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Runner_forceLayout();
			}
		});
		ReloadAd(adview);
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adview) {
		// Visibility is left as it is, so a banner becomes visible only through Runner_showAd.
		UpdateReadyState(adview, true);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Runner_forceLayout();
			}
		});
		ResetFailCount(adview);
	}

}
