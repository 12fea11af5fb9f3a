package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for an OpenFeint leaderboard, kept locally with the best score submitted to it. */
public class Leaderboard {

	/** The best score of each leaderboard, by its id. */
	public static final Map<String, Long> bestScores = new HashMap<String, Long>();

	final String id;

	public Leaderboard(String resourceId) {
		id = resourceId;
	}

	public static void list(ListCB cb) {
		List<Leaderboard> them = new ArrayList<Leaderboard>();
		for (String resourceId : bestScores.keySet()) {
			them.add(new Leaderboard(resourceId));
		}
		cb.onSuccess(them);
	}

	public interface ListCB {
		void onSuccess(List<Leaderboard> leaderboards);
	}
}
