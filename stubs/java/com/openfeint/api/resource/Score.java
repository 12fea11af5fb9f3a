package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

/** Stand-in for an OpenFeint score: a leaderboard keeps the best one submitted while logged in. */
public class Score {

	final long score;

	public Score(long score, String displayText) {
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		if (!OpenFeint.isUserLoggedIn()) {
			cb.onFailure("No user is logged in");
			return;
		}
		Long best = Leaderboard.bestScores.get(leaderboard.id);
		boolean newHighScore = best == null || score > best;
		if (newHighScore) {
			Leaderboard.bestScores.put(leaderboard.id, score);
		}
		cb.onSuccess(newHighScore);
	}

	public interface SubmitToCB {
		void onSuccess(boolean newHighScore);

		void onFailure(String exceptionMessage);
	}
}
