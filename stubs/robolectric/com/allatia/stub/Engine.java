package com.allatia.stub;

/** Reads back the calls that the engine stand-in, stubs/native-activity.c, has heard. */
public class Engine {

	static {
		System.loadLibrary("native-activity");
	}

	/** The calls since the last take, one a line; they are forgotten. */
	public static native String take();
}
