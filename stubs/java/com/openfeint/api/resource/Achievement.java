package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for an OpenFeint achievement, kept locally with its progress in percent. */
public class Achievement {

	/** The progress of each achievement, by its id. */
	public static final Map<String, Float> progress = new HashMap<String, Float>();

	public final String title;

	public Achievement(String resourceId) {
		title = resourceId;
	}

	public String resourceID() {
		return title;
	}

	public void updateProgression(float percent, UpdateProgressionCB cb) {
		progress.put(title, percent);
		cb.onSuccess(percent >= 100);
	}

	public static void list(ListCB cb) {
		List<Achievement> them = new ArrayList<Achievement>();
		for (String resourceId : progress.keySet()) {
			them.add(new Achievement(resourceId));
		}
		cb.onSuccess(them);
	}

	public interface ListCB {
		void onSuccess(List<Achievement> achievements);
	}

	public interface UpdateProgressionCB {
		void onSuccess(boolean complete);

		void onFailure(String exceptionMessage);
	}
}
