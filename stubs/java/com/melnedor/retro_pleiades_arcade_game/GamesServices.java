/*
 * Stand-in for Play games services: the player signs in as a local player, and the leaderboard
 * is kept on the device (the best score reported).
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.util.Log;

class GamesServices {
    private static final String TAG = "GamesServices";
    private boolean signedIn;
    private int reportedScore;
    private int bestScore;

    boolean isSignedIn() {
        return signedIn;
    }

    void signIn() {
        signedIn = true;
    }

    void signOut() {
        signedIn = false;
    }

    String getDisplayName() {
        return signedIn ? "Local Player" : null;
    }

    void reportStats(int score, int stage, int level) {
        reportedScore = Math.max(reportedScore, score);
        Log.i(TAG, "score " + score + " stage " + stage + " level " + level);
    }

    /** Sends the reported stats: the leaderboard keeps the best score. */
    void flushStats(Context context) {
        bestScore = Math.max(bestScore, reportedScore);
        reportedScore = 0;
    }

    int bestScore() {
        return bestScore;
    }

    void showLeaderboards() {
        Log.i(TAG, "leaderboard: best score " + bestScore);
    }

    void showError(int code) {
        Log.w(TAG, "error " + code);
    }
}
