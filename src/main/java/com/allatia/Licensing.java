package com.allatia;

import android.app.NativeActivity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class Licensing 
{
	// Generate your own 20 random bytes, and put them here.
	private static final byte[] PEPPER = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	// =========================================================================================================================
	// Please enter your Google market license key here
	// =========================================================================================================================
	private static final String market_pub_key = "YOUR_MARKET_PUBLIC_KEY";
	// =========================================================================================================================

	// The licence refusal dialog that JNexusInterface.onCreateDialog builds
	static final int DIALOG_ID = 1;
	static final String DIALOG_TYPE = "NotLicensed";

	private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
	private NativeActivity mParent;
    /**
     * Null until StartChecking creates it, so the callbacks depend on StartChecking having run
     * first.
     */
    private Handler mHandler;

    public Licensing(NativeActivity act)
    {
    	mParent = act;
    }

	public static void PrintDebug(String s)
	{
	}

	private void displayResult(final String result)
	{
		PrintDebug("displayResult("+result+")");
		// Only hides the spinner, since the result string reaches nothing but the debug log.
		// Posting moves the UI call onto the Handler's thread rather than the thread the checker
		// calls back on.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mParent.setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		public void allow()
		{
			PrintDebug("ALLOW ALLOW ALLOW!!!");
			if (mParent.isFinishing())
			{
				return;
			}
			displayResult("allow");
		}

		public void dontAllow()
		{
			PrintDebug("ILLEGAL ILLEGAL ILLEGAL!");
			if (mParent.isFinishing())
			{
				return;
			}
			displayResult("dontAllow");
			// Posted after the spinner runnable, so the spinner is hidden first; the "Dialog_type"
			// entry lets the activity choose what to build for DIALOG_ID.
			mHandler.post(new Runnable()
			{
				public void run()
				{
					Bundle args = new Bundle();
					args.putString("Dialog_type", DIALOG_TYPE);
					mParent.showDialog(DIALOG_ID, args);
				}
			});
		}

		public void applicationError(ApplicationErrorCode errorCode)
		{
			PrintDebug("applicationError("+errorCode+")");
			if (mParent.isFinishing())
			{
				return;
			}
			displayResult("applicationError("+errorCode+")");
		}
	}

	public void StartChecking() 
	{
		// Android accepts window features only before content is set, so StartChecking has to run
		// before the activity sets its content view.
		mParent.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The Handler binds to the calling thread's looper, so runnables posted by the callbacks
		// run on this thread.
		mHandler = new Handler();
		String androidID = Settings.Secure.getString(mParent.getContentResolver(), Settings.Secure.ANDROID_ID);
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Try to use more data here. ANDROID_ID is a single point of attack.
		mChecker = new LicenseChecker(
			mParent, new ServerManagedPolicy(mParent,
        	new AESObfuscator(PEPPER, mParent.getPackageName(), androidID)),
			market_pub_key);  // Your public licensing key.

		PrintDebug("Calling doCheck()");
		doCheck();
	}
	
	private void doCheck()
	{
		mParent.setProgressBarIndeterminateVisibility(true);

		PrintDebug("Checking access");
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
}
