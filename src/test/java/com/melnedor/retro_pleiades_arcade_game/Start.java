package com.melnedor.retro_pleiades_arcade_game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, the host here, and prints what it does: each change of
 * phase and sub-phase, the texts on screen, and the analytics events. Not part of the test run:
 * mvn -q test -Dtest=Start [-Dframes=N]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class Start {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        GameDriver game = new GameDriver();
        int frames = Integer.getInteger("frames", 300);
        String last = "";
        for (int frame = 0; frame < frames; ) {
            String now = "phase " + GameState.phase + " sub-phase " + GameState.subPhase;
            game.frame();
            if (GameState.phase == 0) {
                sleep();
            } else {
                frame++;
            }
            String shown = now + (GameView.overlay.view.isShown() ? " [loading view]" : "")
                    + (GameView.renderer.count() > 0 ? " drawn" : "") + " | text: " + game.screenText();
            if (!shown.equals(last)) {
                System.out.println(shown);
                last = shown;
            }
        }
        System.out.println("sounds loaded: " + RecordingSoundPool.ids("load").size() + ", played: " + RecordingSoundPool.ids("play"));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
