/*
 * Kills this app's process as soon as the dialog button it is attached to is pressed, whichever
 * button that is.
 */
package com.allatia;

import android.content.DialogInterface;

//Listener for killing
class ClickKillListener implements android.content.DialogInterface.OnClickListener{
	
	final JNexusInterface activity;
	
	ClickKillListener(JNexusInterface jni)
	{
		activity = jni;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
