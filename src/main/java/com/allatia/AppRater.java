/*
 * Counts launches and keeps the first launch time in the private preferences file "apprater". Once
 * both reach the caller's thresholds it shows a three-button dialog. Later stores nothing, so a
 * later launch past the thresholds asks again.
 */
package com.allatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

//Asks the user to rate the app once enough days and launches have passed
public class AppRater {

	private static final String PREFERENCES = "apprater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	// Set by rate and by no thanks: the prompt is not shown again.
	private static final String DONT_SHOW_AGAIN = "dontshowagain";

	public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if(prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

		// The count includes this launch: with launchesUntilPrompt 2, the first call stores 1 and
		// shows nothing, and the second stores 2 and prompts.
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		// Defaults to now only while the key is absent; writing it back below fixes it at the
		// first counted launch.
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, System.currentTimeMillis());
		prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

		// 24L keeps the day-to-millisecond product in long; in int it would wrap from 25 days up.
		if(launchCount >= launchesUntilPrompt
			&& System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000)
		{
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs)
	{
		DialogInterface.OnClickListener askNoMore = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rate opens this app's store page, as MarketRedirectListener does.
				if(which == DialogInterface.BUTTON_POSITIVE)
					context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/details?id=" + context.getPackageName())));
				prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
			}
		};
		new AlertDialog.Builder(context)
			.setTitle("Rate this game")
			.setMessage("If you enjoy playing, would you take a moment to rate it? Thanks for your support!")
			.setPositiveButton("Rate it", askNoMore)
			.setNeutralButton("Later", null)
			.setNegativeButton("No, thanks", askNoMore)
			.show();
	}
}
