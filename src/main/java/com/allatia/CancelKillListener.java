/*
 * Kills this app's process at once when the dialog it is set on is cancelled, for example by the
 * back key.
 */
package com.allatia;

import android.content.DialogInterface;

class CancelKillListener implements DialogInterface.OnCancelListener{
	
	final JNexusInterface activity;
	
	CancelKillListener(JNexusInterface jni)
	{
		activity = jni;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
