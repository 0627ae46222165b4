/*
 * Checks a fresh launch under Robolectric. Frames run while phase is 0, counting those that begin
 * in layout sub-phase 1 and noting whether the loading view ever showed; afterwards the 25 sound
 * loads and the session and GDPR events are checked. The test then drives on to attract, checks
 * its sprites and text, lays out again at width 700 to check centring, and restarts to confirm a
 * second start sends no GDPR event.
 */
package com.melnedor.retro_pleiades_arcade_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class StartTest {

    /** The start: layout frames, loading view, sounds, session events, then the engine's attract frames. */
    @Test
    public void startsThroughLoadingToAttract() {
        GameDriver game = new GameDriver();
        int layoutFrames = 0;
        boolean loadingShown = false;
        while (GameState.phase == 0) {
            // Read before the frame, so a frame is counted by the sub-phase it started in.
            int subPhase = GameState.subPhase;
            game.frame();
            if (subPhase == 1) {
                layoutFrames++;
                assertEquals(1, game.sprites(2).size());
            }
            // The or-assignment keeps true once the view was seen, since it hides again before
            // phase leaves 0.
            loadingShown |= GameView.overlay.view.isShown();
        }
        assertEquals(5, layoutFrames);
        assertTrue(loadingShown);
        assertFalse(GameView.overlay.view.isShown());
        assertEquals(25, RecordingSoundPool.ids("load").size());
        assertTrue(GameDriver.events().get(0).startsWith("Misc_Session"));
        assertTrue(GameDriver.events().get(0).contains("Sessions=1"));
        assertTrue(GameDriver.events().stream().anyMatch(e -> e.startsWith("GDPR")));

        game.untilPhase(1, 1);
        game.frames(10);
        assertEquals(0, GameHelper.playState);
        assertEquals(30, game.sprites(569).size() + game.sprites(570).size() + game.sprites(571).size() + game.sprites(572).size());
        assertTrue(game.screenText().contains("stage 1"));

        // on a screen 560 to 799 wide the 184-wide subtitle is centred too
        game.view.onSurfaceChanged(null, 700, GameDriver.HEIGHT);
        GameView.renderer.clear();
        GameView.screen.computeLayout();
        // 258 is (700 - 184) / 2, the subtitle's left edge when centred.
        assertEquals(258f, game.sprites(1).get(0)[0], 0.01f);
        game.view.onSurfaceChanged(null, GameDriver.WIDTH, GameDriver.HEIGHT);

        game.controller.pause().stop().destroy();
        int before = GameDriver.events().size();
        GameDriver.started();
        // Only the events added by the second start are searched.
        assertTrue(GameDriver.events().subList(before, GameDriver.events().size()).stream().noneMatch(e -> e.startsWith("GDPR")));
    }
}
