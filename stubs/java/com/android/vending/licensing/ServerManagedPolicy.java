package com.android.vending.licensing;

import android.content.Context;

/** Stand-in for the market licence check's policy; the refusing checker does not consult it. */
public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
