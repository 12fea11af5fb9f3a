package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry analytics' FlurryAgent: it keeps the open session's key and the events
 * logged in it, "name {key=value, ...}", instead of sending them.
 */
public class FlurryAgent {

	/** The key of the open session, null when none is open. */
	public static String sessionKey;

	/** The events of the last session. */
	public static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
		events.clear();
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (sessionKey != null) {
			events.add(eventId + " " + parameters);
		}
	}

	public static void onEndSession(Context context) {
		sessionKey = null;
	}
}
