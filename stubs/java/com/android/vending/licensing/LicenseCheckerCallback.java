package com.android.vending.licensing;

/** Stand-in for the market licence check's callback: what a check answers. */
public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
	}
}
