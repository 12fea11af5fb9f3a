package com.mobclix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Mobclix's ad service: it keeps the activity whose ad session is open. Its ads load
 * while a network is up and fail with -503 (no ad at this time) otherwise; like the service's,
 * every answer comes later on the main looper.
 */
public class Mobclix {

	/** The activity whose ad session is open, null when none is. */
	public static Activity session;

	public static void onCreate(Activity activity) {
		session = activity;
	}

	public static void onStop(Activity activity) {
		if (session == activity) {
			session = null;
		}
	}

	static boolean online(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
