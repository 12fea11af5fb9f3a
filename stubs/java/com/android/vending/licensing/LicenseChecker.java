package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the market licence check's LicenseChecker. No licence server can be reached here,
 * so every check is refused: the callback hears dontAllow, later on the main looper, as from the
 * market's service.
 */
public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}
}
