/*
 * Walks each menu screen through GameDriver, by taps on text or sprites drawn in the last frame
 * and by gamepad key presses. It checks the phase and sub-phase in GameState, the text read back
 * from glyph sprites, the sounds recorded by RecordingSoundPool and the saved options. The title
 * and options helpers reach sub-phases 3 and 5 from attract and then draw one frame, because
 * tapText and assertShows read only the last frame drawn. Expected texts are written in lower case
 * because the glyph table has no capitals, while tapText lowers the word it is given.
 */
package com.melnedor.retro_pleiades_arcade_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Each menu screen as a player uses it, by touch and by controller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class MenuTest {

    private static GameDriver title() {
        GameDriver game = GameDriver.started();
        // A tap in the field at attract opens the title at once; the next frame draws it so that
        // its texts can be found.
        game.tap(540, 300);
        assertSub(3);
        game.frame();
        return game;
    }

    private static GameDriver options() {
        GameDriver game = title();
        game.tapText("OPTIONS");
        assertSub(5);
        game.frame();
        return game;
    }

    private static void assertSub(int subPhase) {
        // Phase 1 is checked too, so a matching sub-phase in another phase still fails.
        assertEquals("phase", 1, GameState.phase);
        assertEquals("sub-phase", subPhase, GameState.subPhase);
    }

    private static void assertShows(GameDriver game, String... texts) {
        String screen = game.screenText();
        for (String text : texts) {
            // The failure message carries the whole screen text.
            assertTrue("'" + text + "' in: " + screen, screen.contains(text));
        }
    }

    /** Title: the choices show, "none" is refused, BACK returns to attract, a controller moves and picks. */
    @Test
    public void titleScreen() {
        GameDriver game = GameDriver.started();
        // BACK at attract switches to sub-phase 20, the exit prompt, and the next frame draws it.
        game.back();
        assertSub(20);
        game.frame();
        assertShows(game, "exit app?");
        game.tapText("no");
        assertSub(1);

        game.tap(540, 300);
        assertSub(3);
        game.frame();
        assertShows(game, "play easy game", "play hard game", "saved game: none", "options");
        // Sprite 37 is the selector, and it stays hidden until a controller key is pressed.
        assertTrue("no selector without a controller", game.sprites(37).isEmpty());
        RecordingSoundPool.calls.clear();
        // Tapping the empty saved game only plays sound 2 and leaves the title open.
        game.tapText("none");
        assertEquals(List.of(2), RecordingSoundPool.ids("play"));
        assertSub(3);
        game.back();
        assertSub(1);

        game.tap(540, 300);
        game.frame();
        // Each DPAD down moves selection by one. After three presses selection 3 is the fourth
        // item, options, which BUTTON_A opens.
        game.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, GameState.selection);
        assertTrue(GameState.selectorVisible);
        assertEquals("selector drawn", 1, game.sprites(37).size());
        game.press(KeyEvent.KEYCODE_DPAD_DOWN);
        game.press(KeyEvent.KEYCODE_DPAD_DOWN);
        game.press(KeyEvent.KEYCODE_BUTTON_A);
        assertSub(5);
        game.frame();
        game.tapText("OK");
        assertSub(3);
        game.frame();
        assertTrue("a touch hides the selector", game.sprites(37).isEmpty());
    }

    /** Options: speaker sample, volume steps applied to sounds, Bluetooth refused without a controller, OK. */
    @Test
    public void optionsScreen() {
        GameDriver game = options();
        assertShows(game, "tap an option", "google play games", "bluetooth: none", "volume: 100");
        RecordingSoundPool.calls.clear();
        // Sprite 41 plays a sample sound; the recorded call ends with the volume, 1.0 here and 0.8
        // after one step down.
        game.tapSprite(41);
        game.frame();
        assertEquals(List.of("play 12 0 1.0"), RecordingSoundPool.calls);

        // Each tap lowers the volume by 20, and 0 wraps to 100: 100, 80, 60, 40, 20, 0, 100. The
        // sound manager's volume follows as level / 100.
        game.tapText("volume: 100");
        assertEquals(80, GameState.volumeLevel);
        assertEquals(0.8f, GameView.sound.getVolume(), 0);
        RecordingSoundPool.calls.clear();
        game.tapSprite(41);
        game.frame();
        assertEquals(List.of("play 12 0 0.8"), RecordingSoundPool.calls);
        for (int level : new int[] {60, 40, 20, 0, 100}) {
            // Only the prefix is matched, so the same tap works whatever level is shown.
            game.tapText("volume:");
            game.frame();
            assertEquals(level, GameState.volumeLevel);
            assertEquals(level / 100f, GameView.sound.getVolume(), 0);
            assertShows(game, "volume: " + level);
        }

        RecordingSoundPool.calls.clear();
        // With no controller connected, the Bluetooth choice is refused with sound 2 and options
        // stay open.
        game.tapText("none");
        assertEquals(List.of(2), RecordingSoundPool.ids("play"));
        assertSub(5);
        game.frame();
        game.tapText("OK");
        assertSub(3);
    }

    /** Sign-in screen: sign in shows the player's name, sign out returns, OK goes back to options. */
    @Test
    public void signInScreen() {
        GameDriver game = options();
        // tapText lowers the word, so the capitalised label still matches the lower-case glyphs.
        game.tapText("Google Play Games");
        assertSub(18);
        game.frame();
        assertShows(game, "not signed in", "sign-in");
        game.tapText("Sign-in");
        game.frame();
        assertTrue(GameView.services.isSignedIn());
        assertShows(game, "signed-in as:", "local player", "sign-out", "leaderboards");
        game.tapText("Sign-out");
        game.frame();
        assertFalse(GameView.services.isSignedIn());
        assertShows(game, "not signed in");
        game.tapText("OK");
        assertSub(5);
    }

    /** Controller map: each mapping toggles, is saved with the options and read back after a restart. */
    @Test
    public void controllerMap() {
        GameDriver game = options();
        // A gamepad key on the options screen marks a controller as connected; the Bluetooth label
        // may take up to four frames to change to map buttons.
        game.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(GameState.bluetoothConnected);
        for (int i = 0; i < 4 && !game.screenText().contains("map buttons"); i++) {
            game.frame();
        }
        assertShows(game, "bluetooth: map buttons");
        game.tapText("Bluetooth:");
        assertSub(19);
        game.frame();
        String[] rows = {"button a: ", "button b: ", "button x: ", "button y: ", "l-thumbstick: "};
        // Each pass toggles the current row from fire to warp with BUTTON_A and then moves down,
        // so after row i every row up to i reads warp and the rest read fire.
        for (int i = 0; i < rows.length; i++) {
            assertShows(game, rows[i] + "fire");
            game.press(KeyEvent.KEYCODE_BUTTON_A);
            game.frame();
            for (int j = 0; j < rows.length; j++) {
                assertShows(game, rows[j] + (j <= i ? "warp" : "fire"));
            }
            game.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // The last DPAD down left the stick row; up returns to it and A toggles it back, leaving
        // mapStick 0 with the map still open.
        game.press(KeyEvent.KEYCODE_DPAD_UP);
        game.press(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(0, GameState.mapStick);
        assertSub(19);

        // Removing the input device closes the map and returns to options, and the five mappings
        // are saved under Oj to On in PLnOpts.
        game.activity.onInputDeviceRemoved(1);
        game.frame();
        assertSub(5);
        SharedPreferences prefs = game.activity.getSharedPreferences("PLnOpts", Context.MODE_PRIVATE);
        int[] saved = {prefs.getInt("Oj", -1), prefs.getInt("Ok", -1), prefs.getInt("Ol", -1),
                prefs.getInt("Om", -1), prefs.getInt("On", -1)};
        assertEquals("[1, 1, 1, 1, 0]", Arrays.toString(saved));

        // A new driver first resets the statics to zero, so the mappings read here can only come
        // from the saved options.
        game.controller.pause().stop().destroy();
        new GameDriver();
        int[] read = {GameState.mapButtonA, GameState.mapButtonB, GameState.mapButtonX,
                GameState.mapButtonY, GameState.mapStick};
        assertEquals("[1, 1, 1, 1, 0]", Arrays.toString(read));
    }

    /** In-game menu: "no" resumes play; a volume change there restarts the monster loop at the new volume. */
    @Test
    public void inGameMenu() {
        GameDriver game = title();
        game.tapText("PLAY EASY GAME");
        game.untilPhase(1, 6);
        // Setting bit 16 of pendingSounds makes the next frame play sound 16 looping at the
        // current volume, as the recorded call shows.
        SoundManager.pendingSounds |= 0x10000;
        RecordingSoundPool.calls.clear();
        game.frame();
        assertTrue(RecordingSoundPool.calls.toString(), RecordingSoundPool.calls.contains("play 16 -1 1.0"));

        game.back();
        game.untilPhase(1, 8);
        game.frame();
        assertShows(game, "end your game?", "yes", "no", "volume: 100");
        RecordingSoundPool.calls.clear();
        // Leaving the menu with the volume unchanged must not stop sound 16.
        game.tapText("no");
        assertSub(6);
        assertTrue(GameState.gameRunning);
        game.frame();
        assertFalse("unchanged volume keeps the loop", RecordingSoundPool.ids("stop").contains(16));

        game.back();
        game.untilPhase(1, 8);
        game.frame();
        game.tapText("volume:");
        assertEquals(0.8f, GameView.sound.getVolume(), 0);
        RecordingSoundPool.calls.clear();
        game.tapText("no");
        assertSub(6);
        game.frame();
        List<String> calls = RecordingSoundPool.calls;
        int stop = calls.indexOf("stop 16");
        // After a volume change, sound 16 must be stopped first and then played again at 0.8.
        assertTrue(calls.toString(), stop >= 0 && calls.indexOf("play 16 -1 0.8") > stop);
    }
}
