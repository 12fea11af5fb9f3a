/*
 * Unlike OpenFeint's, login here contacts no server and always succeeds at once.
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

/**
 * Stand-in for OpenFeint's game center, kept locally: it holds the settings, the delegate that
 * hears logins and logouts, and the logged-in user.
 */
public class OpenFeint {

	public static OpenFeintSettings settings;
	private static OpenFeintDelegate delegate;
	private static Context context;
	private static CurrentUser user;

	public static void initialize(Context ctx, OpenFeintSettings theSettings, OpenFeintDelegate theDelegate) {
		context = ctx;
		settings = theSettings;
		delegate = theDelegate;
	}

	public static void login() {
		user = new CurrentUser();
		delegate.userLoggedIn(user);
	}

	public static void logoutUser() {
		User old = user;
		user = null;
		if (old != null) {
			delegate.userLoggedOut(old);
		}
	}

	public static boolean isUserLoggedIn() {
		return user != null;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
