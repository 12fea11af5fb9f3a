package com.openfeint.api.ui;

/** Stand-in for OpenFeint's dashboard: prints the page it would open. */
public class Dashboard {

	private static void show(String page) {
		System.out.println("OpenFeint dashboard: " + page);
	}

	public static void open() {
		show("dashboard");
	}

	public static void openAchievements() {
		show("achievements");
	}

	public static void openLeaderboards() {
		show("leaderboards");
	}

	public static void openLeaderboard(String leaderboardId) {
		show("leaderboard " + leaderboardId);
	}
}
