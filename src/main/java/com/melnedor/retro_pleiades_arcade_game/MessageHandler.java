package com.melnedor.retro_pleiades_arcade_game;

import android.widget.Toast;

/** Tells the player what went wrong outside the game's own screens. */
class MessageHandler {

    void showShareError() {
        MainActivity.activity.runOnUiThread(() ->
                Toast.makeText(MainActivity.activity, "Sharing failed", Toast.LENGTH_SHORT).show());
    }
}
