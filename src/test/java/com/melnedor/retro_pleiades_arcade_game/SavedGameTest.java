package com.melnedor.retro_pleiades_arcade_game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SavedGameTest {

    private static int nowSecs() {
        return (int) (System.currentTimeMillis() / 1000 - 1000000000);
    }

    /** Opens the title from attract and runs until a text shows (the saved-game line blinks). */
    private static String title(GameDriver game, String wanted) {
        game.tap(540, 300);
        for (int i = 0; i < 4 && !game.screenText().contains(wanted); i++) {
            game.frame();
        }
        return game.screenText();
    }

    /** The number drawn on the line after the given one. */
    private static String lineAfter(String text, String line) {
        List<String> lines = List.of(text.split(" \\| "));
        return lines.get(lines.indexOf(line) + 1);
    }

    /** Quitting from the in-game menu saves the game; the title offers it and play resumes with its score and stage. */
    @Test
    public void quitGameResumesFromTheTitle() {
        GameDriver game = GameDriver.started();
        assertTrue(title(game, "saved game: none").contains("saved game: none"));
        game.tapText("PLAY EASY GAME");
        game.untilPhase(1, 6);
        GameState.buttonA = true;
        for (int i = 0; i < 400 && GameHelper.score < 500; i++) {
            GameState.keyRight = (i / 40) % 2 == 0;
            GameState.keyLeft = !GameState.keyRight;
            game.frame();
        }
        GameState.buttonA = GameState.keyLeft = GameState.keyRight = false;
        game.frames(20);
        game.back();
        int score = GameHelper.score;
        int stage = GameHelper.levelAndStage;
        int ships = GameHelper.shipCount;
        assertTrue(score >= 500);
        game.frames(2);
        assertTrue(game.screenText().contains("end your game? | your game will be saved | yes no"));
        game.tapText("yes");
        assertEquals(1, GameState.subPhase);
        assertTrue(GameDriver.events().stream().anyMatch(e -> e.startsWith("RET_QuitGame")));

        assertTrue(title(game, "saved game: play!").contains("saved game: play!"));
        game.tapText("saved game:");
        assertEquals(16, GameState.subPhase);
        // the engine holds the saved game with one ship more (index 4 of its state, native-lib.c);
        // the countdown runs it unseen, so a bomb may take a ship before play shows again
        assertEquals(ships + 1, GameView.states.getEngineState()[4]);
        List<String> shown = new ArrayList<>();
        while (GameState.subPhase == 16) {
            game.frame();
            String text = game.screenText();
            if (GameState.subPhase == 16) {
                assertTrue(text, text.startsWith("resuming the game | you quit") && text.endsWith("game mode: easy"));
                String number = lineAfter(text, "you quit");
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(number)) {
                    shown.add(number);
                }
            }
        }
        assertEquals(List.of("3", "2", "1"), shown);
        assertEquals(6, GameState.subPhase);
        assertEquals(score, GameHelper.score);
        assertEquals(stage, GameHelper.levelAndStage);
        assertEquals(0, GameView.hud.loadPacket(game.activity));
    }

    /** A game lost while the continue ad shows resumes at the next start, counting 12 (4 when the loss is old), with 3 lives. */
    @Test
    public void gameLostDuringAnAdResumesAtTheNextStart() {
        GameDriver game = GameDriver.started();
        title(game, "play easy game");
        game.tapText("PLAY EASY GAME");
        game.untilPhase(1, 14);
        game.frame();
        game.tapText("yes");
        game.frame();
        assertEquals(3, GameState.phase);
        game.controller.pause();
        assertEquals(2, GameView.hud.loadPacket(game.activity));
        assertTrue(nowSecs() - GameState.savedTime <= 1 && nowSecs() >= GameState.savedTime);
        // back from the ad the normal way (the video was watched): the packet is cleared
        GameView.ads.deliverVideo();
        game.controller.resume();
        game.frame();
        assertEquals(3, GameState.phase);
        assertEquals(0, GameView.hud.loadPacket(game.activity));
        // shown again and never back: the process ends during the ad
        game.controller.pause().stop().destroy();

        GameDriver second = new GameDriver();
        second.untilPhase(1, 17);
        second.frame();
        String text = second.screenText();
        assertTrue(text, text.startsWith("resuming the game you | lost while watching ad | 12 | "));
        assertTrue(text, text.contains("game with 3 lives"));
        assertTrue(text, text.endsWith("game mode: easy"));
        second.untilPhase(1, 6);
        assertEquals(1, GameHelper.playState);
        assertEquals(4, GameHelper.shipCount);

        GameView.hud.savePacket(second.activity, 2, nowSecs() - 22, 1);
        second.controller.pause().stop().destroy();
        GameDriver third = new GameDriver();
        third.untilPhase(1, 17);
        third.frame();
        assertEquals("4", lineAfter(third.screenText(), "lost while watching ad"));
    }

    /** A packet that fails its sanity check, or none at all, is no saved game. */
    @Test
    public void corruptOrMissingPacketIsNoSavedGame() throws Exception {
        GameDriver game = GameDriver.started();
        File file = new File(game.activity.getFilesDir() + "plsg.dat");
        GameView.hud.savePacket(game.activity, 1, 0, 0);
        byte[] saved = Files.readAllBytes(file.toPath());
        assertTrue(title(game, "saved game: play!").contains("saved game: play!"));

        saved[5 * 4 + 3] ^= 1;
        Files.write(file.toPath(), saved);
        game.back();
        assertTrue(title(game, "saved game: play!").contains("saved game: none"));

        assertTrue(file.delete());
        game.back();
        assertTrue(title(game, "saved game: play!").contains("saved game: none"));
    }

    /** Options and the records kept across launches survive a restart; days installed count from option Od. */
    @Test
    public void optionsAndRecordsSurviveARestart() {
        Context context = RuntimeEnvironment.getApplication();
        int today = (int) (System.currentTimeMillis() / 86400000L);
        context.getSharedPreferences("PLnOpts", Context.MODE_PRIVATE).edit()
                .putInt("O1", 1).putInt("O2", 0).putInt("Oj", 1).putInt("Od", today - 3).commit();
        context.getSharedPreferences("PLnRecs", Context.MODE_PRIVATE).edit().putInt("sessions", 4).putInt("games", 6)
                .putInt("rateMode", 14).putInt("rateStartDay", today - 1).putInt("maxStage", 3).putInt("maxLevel", 2).commit();

        GameDriver game = GameDriver.started();
        String session = GameDriver.events().get(0);
        for (String value : new String[] {"Sessions=5", "Games=6", "RateMode=14", "RateRemDays=1", "DaysInstalled=3"}) {
            assertTrue(session, session.contains(value));
        }
        // a trip to the title and back ends the way a game ends: resetGame saves everything
        title(game, "play easy game");
        game.back();
        assertEquals(1, GameState.subPhase);
        game.controller.pause().stop().destroy();

        int before = GameDriver.events().size();
        new GameDriver().untilPhase(1, 1);
        String again = GameDriver.events().get(before);
        assertTrue(again, again.startsWith("Misc_Session") && again.contains("Sessions=6") && again.contains("Games=6"));
        assertTrue(again, again.contains("DaysInstalled=3"));
        assertEquals(0, GameState.soundOption);
        assertEquals(1, GameState.mapButtonA);
        assertEquals(14, GameState.rateMode);
        assertEquals(3, GameState.maxStage);
        assertEquals(2, GameState.maxLevel);
    }

    private static int[] encode(int... input) {
        int[] out = new int[2112];
        int length = new GameHelper(null).compressRle(out, input, input.length);
        int[] encoded = new int[length];
        System.arraycopy(out, 0, encoded, 0, length);
        return encoded;
    }

    private static void assertRoundTrip(int... input) {
        int[] code = encode(input);
        int[] encoded = new int[2112];
        System.arraycopy(code, 0, encoded, 0, code.length);
        int[] decoded = new int[2112];
        int[] want = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            want[i] = (byte) input[i];
        }
        int length = new GameHelper(null).decompressRle(decoded, encoded);
        int[] got = new int[length];
        System.arraycopy(decoded, 0, got, 0, length);
        assertArrayEquals(want, got);
    }

    private static int[] range(int from, int to, int step) {
        int[] values = new int[Math.abs(to - from) / Math.abs(step) + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = from + i * step;
        }
        return values;
    }

    /** The stage codec: descending and repeated runs, short runs as literals, escaped markers, the long form. */
    @Test
    public void stageCodecRuns() {
        // markers 0 (short) and 1 (long), the rarest values, head the code; short marker and 0 end it
        assertArrayEquals(new int[] {0, 1, 0, (byte) 131, 5, 0, 0}, encode(5, 4, 3));
        assertArrayEquals(new int[] {0, 1, 0, 4, 7, 9, 7, 7, 2, 0, 0}, encode(7, 7, 7, 7, 9, 7, 7, 2));
        assertRoundTrip(7, 7, 7, 7, 9, 7, 7, 2, 5, 4, 3, 200, 199);

        // every value present: 0 and 1 become the markers, so the lone 0 is escaped as a run of one
        // (flagged descending); 255..1 is a descending run and 300 nines a repeated one, both long
        int[] input = new int[556];
        System.arraycopy(range(255, 1, -1), 0, input, 1, 255);
        Arrays.fill(input, 256, 556, 9);
        int[] code = encode(input);
        assertArrayEquals(new int[] {0, 1, 0, -127, 0, 1, -1, -128, -1, 1, 44, 1, 9, 0, 0}, code);
        assertRoundTrip(input);

        // with all of 0..127 present the markers are 128 and 129, which the code stores as signed
        // bytes; decompressRle must still recognise them
        assertRoundTrip(range(0, 127, 1));
    }
}
