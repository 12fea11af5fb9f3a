/*
 * When a button is pressed, opens the app store page for this app's own package name with an
 * ACTION_VIEW intent, then kills the process, so the game does not continue after the redirect.
 */
package com.allatia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketRedirectListener implements android.content.DialogInterface.OnClickListener{
	
	final JNexusInterface activity;
	
	MarketRedirectListener(JNexusInterface jni)
	{
		activity = jni;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(Intent.ACTION_VIEW, 
			    Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
			activity.startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
	}
}
