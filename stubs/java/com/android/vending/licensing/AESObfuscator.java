package com.android.vending.licensing;

/** Stand-in for the market licence check's obfuscator of the policy's stored answers; it stores none. */
public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
