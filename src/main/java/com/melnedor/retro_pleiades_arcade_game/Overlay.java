package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The loading view over the game during start-up, and the idle timer behind GameState.timedOut.
 */
class Overlay {
    /** Menus give up after this long without input. */
    private static final long IDLE_MILLIS = 30000;

    final TextView view;
    private long idleSince;

    Overlay(Context context) {
        view = new TextView(context);
        view.setText("loading");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        resetTimers();
    }

    void setVisible(boolean visible) {
        MainActivity.activity.runOnUiThread(() -> view.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    /** The sounds stay paused while the loading view mutes them. */
    void setSoundMuted(boolean muted) {
        if (muted) {
            GameView.sound.pauseSounds();
        } else {
            GameView.sound.resumeSounds();
        }
    }

    void resetTimers() {
        idleSince = SystemClock.uptimeMillis();
        GameState.timedOut = false;
    }

    void updateTimers() {
        GameState.timedOut = SystemClock.uptimeMillis() - idleSince > IDLE_MILLIS;
    }
}
