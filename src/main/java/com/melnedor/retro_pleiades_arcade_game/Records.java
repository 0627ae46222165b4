/*
 * Copies seven GameState counters to and from the private SharedPreferences file "PLnRecs" under
 * fixed keys, so load and save must use the same names. Fields marked not kept, such as
 * rateReminder, are never stored.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps what GStates counts across launches. */
class Records {

    void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PLnRecs", Context.MODE_PRIVATE);
        // A key not yet written reads as 0, so a first launch starts every counter at zero.
        GameState.sessions = prefs.getInt("sessions", 0);
        GameState.games = prefs.getInt("games", 0);
        GameState.rateMode = prefs.getInt("rateMode", 0);
        GameState.rateStartDay = prefs.getInt("rateStartDay", 0);
        GameState.maxStage = prefs.getInt("maxStage", 0);
        GameState.maxLevel = prefs.getInt("maxLevel", 0);
        GameState.rewardCount = prefs.getInt("rewardCount", 0);
    }

    void save(Context context) {
        // apply updates memory at once and writes the file in the background, without reporting
        // failure.
        context.getSharedPreferences("PLnRecs", Context.MODE_PRIVATE).edit()
                .putInt("sessions", GameState.sessions)
                .putInt("games", GameState.games)
                .putInt("rateMode", GameState.rateMode)
                .putInt("rateStartDay", GameState.rateStartDay)
                .putInt("maxStage", GameState.maxStage)
                .putInt("maxLevel", GameState.maxLevel)
                .putInt("rewardCount", GameState.rewardCount)
                .apply();
    }
}
