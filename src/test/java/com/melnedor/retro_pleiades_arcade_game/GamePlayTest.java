/*
 * Drives whole games through GameDriver, one frame per call, and checks the shared state in
 * GameState and GameHelper, the sprites and text of the last frame, the FlurryAgent log events and
 * the recorded sounds. Every test starts from GameDriver.started, which resets the statics, so no
 * test depends on another having run first.
 */
package com.melnedor.retro_pleiades_arcade_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class GamePlayTest {

    /** Starts the app and, from the attract screen, a game with the named button. */
    private static GameDriver startGame(String button) {
        GameDriver game = GameDriver.started();
        game.startGame(button);
        return game;
    }

    /** A game from the title to the tally: moving, firing, losing every ship, refusing the continue. */
    @Test
    public void playsAGameThroughToTheTally() {
        GameDriver game = startGame("PLAY EASY GAME");
        assertTrue(GameHelper.bombCount != 0);
        // The start event must carry the difficulty picked by the button, here DifficultyEasy.
        assertTrue(GameDriver.events().stream().anyMatch(e -> e.startsWith("RET_AGameStarted") && e.contains("DifficultyEasy")));

        game.frames(12);
        // The x of the first sprite with id 544 is the reference: holding DPAD right for ten
        // frames must move it to a larger x.
        float shipX = game.sprites(544).get(0)[0];
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        game.frames(10);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertTrue(game.sprites(544).get(0)[0] > shipX);

        // Fire stays held until a hit scores, giving up after 300 frames so that a miss fails at
        // the assertion below instead of looping forever.
        game.key(KeyEvent.KEYCODE_BUTTON_A, true);
        for (int i = 0; i < 300 && GameHelper.score == 0; i++) {
            game.frame();
        }
        game.key(KeyEvent.KEYCODE_BUTTON_A, false);
        assertTrue(GameHelper.score > 0);

        // Sub-phase 9 comes with one ship left; play then runs on to sub-phase 14, the continue
        // offer, which needs one more frame to be drawn before its text can be read.
        game.untilPhase(1, 9);
        assertEquals(1, GameHelper.shipCount);
        game.untilPhase(1, 14);
        game.frame();
        assertTrue(game.screenText().contains("continue? | with 3 lives | yes no"));
        game.tapText("no");
        game.untilPhase(1, 10);
        // The score is read at the tally, before attract, so the best score and the logged event
        // are compared with the game's final score.
        int score = GameHelper.score;
        game.untilPhase(1, 1);
        assertEquals(1, GameState.games);
        assertEquals(score, GameView.services.bestScore());
        // The regex needs a space or brace before Score= and a comma or brace after the number, so
        // a score of 12 cannot match a logged 120.
        assertTrue(GameDriver.events().stream().anyMatch(e -> e.matches("RET_Score .*[{ ]Score=" + score + "[,}].*")));
    }

    /** A hard game hands difficulty 1 to the engine and shows its game mode. */
    @Test
    public void hardGameShowsItsMode() {
        GameDriver game = startGame("PLAY HARD GAME");
        game.frame();
        assertEquals(1, GameState.difficulty);
        assertTrue(game.screenText().contains("game mode: hard"));
        assertTrue(GameDriver.events().stream().anyMatch(e -> e.startsWith("RET_AGameStarted") && e.contains("DifficultyHard")));
    }

    /** Bonus at 3000 flashes and sounds only; 6000 and 9000 also add a ship; each fires once. */
    @Test
    public void bonusThresholds() {
        GameDriver game = startGame("PLAY EASY GAME");
        GameState.buttonA = true;
        List<Integer> thresholds = new ArrayList<>();
        for (int frame = 0; frame < 3000 && GameState.nextBonusScore != 777777; frame++) {
            // Steering flips every 40 frames (right for frames 0 to 39, left for 40 to 79), so the
            // player sweeps the field while firing.
            GameState.keyRight = (frame / 40) % 2 == 0;
            GameState.keyLeft = !GameState.keyRight;
            int next = GameState.nextBonusScore;
            int ships = GameHelper.shipCount;
            // Sounds are cleared before each frame so that the check after a crossing sees only
            // that step's calls; next holds the threshold that a change of nextBonusScore shows
            // was crossed.
            RecordingSoundPool.calls.clear();
            game.frame();
            if (GameState.nextBonusScore != next) {
                thresholds.add(next);
                assertEquals(128, GameState.bonusFlash);
                game.frame();
                assertTrue(RecordingSoundPool.ids("play").contains(5));
                // At 3000 the ship count stays the same; at 6000 and 9000 it rises by one, e.g.
                // from 2 ships to 3.
                assertEquals(next == 3000 ? ships : ships + 1, GameHelper.shipCount);
            }
        }
        assertEquals(List.of(3000, 6000, 9000), thresholds);
    }

    /** The continue offer counts 9 to 0 with a beep a second, and running out reaches the tally. */
    @Test
    public void continueCountdownRunsOut() {
        GameDriver game = startGame("PLAY EASY GAME");
        game.untilPhase(1, 14);
        // The tone log is cleared once the offer is up, so only the countdown's beeps are counted.
        ShadowToneGenerator.reset();
        List<String> shown = new ArrayList<>();
        while (GameState.subPhase == 14) {
            game.frame();
            String text = game.screenText();
            // The number is the last word on screen; repeats over many frames are collapsed, so
            // each number appears once in shown.
            String number = text.substring(text.lastIndexOf(' ') + 1);
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(number)) {
                shown.add(number);
            }
        }
        assertEquals(List.of("9", "8", "7", "6", "5", "4", "3", "2", "1", "0"), shown);
        assertEquals(9, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(10, GameState.subPhase);
    }
}
