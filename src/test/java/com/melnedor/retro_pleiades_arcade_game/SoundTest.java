package com.melnedor.retro_pleiades_arcade_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ToneGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SoundTest {

    private static GameDriver playing() {
        GameDriver game = GameDriver.started();
        game.startGame("PLAY EASY GAME");
        return game;
    }

    /** The calls recorded since the last look, and a fresh start for the next. */
    private static List<String> calls() {
        List<String> calls = new ArrayList<>(RecordingSoundPool.calls);
        RecordingSoundPool.calls.clear();
        return calls;
    }

    /** The 25 sounds load from the assets at start, and the engine's fire and hit events play theirs on the same frame. */
    @Test
    public void gameEventsPlayTheirSoundsOnTheirFrame() {
        GameDriver game = GameDriver.started();
        assertEquals(IntStream.rangeClosed(1, 25).boxed().collect(Collectors.toList()), RecordingSoundPool.ids("load"));
        game.startGame("PLAY EASY GAME");
        GameState.buttonA = true;
        int fires = 0;
        int hits = 0;
        for (int i = 0; i < 300; i++) {
            GameState.keyRight = (i / 40) % 2 == 0;
            GameState.keyLeft = !GameState.keyRight;
            RecordingSoundPool.calls.clear();
            game.frame();
            List<Integer> played = RecordingSoundPool.ids("play");
            boolean fire = (GameHelper.eventFlags & 0x100) != 0;
            boolean hit = (GameHelper.eventFlags & 0x1000) != 0;
            assertEquals("frame " + i + " " + played, fire, played.contains(8));
            assertTrue("frame " + i + " " + played, !hit || played.contains(12));
            fires += fire ? 1 : 0;
            hits += hit ? 1 : 0;
        }
        assertTrue(fires > 5);
        assertTrue(hits > 5);
    }

    /** The stage 4 thrust is not restarted while it counts down, crosses over at 60 ticks left and ends in the looping monster sound. */
    @Test
    public void thrustCrossesOverToTheMonsterSound() {
        GameDriver.started();
        SoundManager sound = GameView.sound;
        calls();
        sound.startPlayerThrust();
        assertEquals(List.of("play 11 9 1.0"), calls());
        for (int tick = 1; tick <= 545; tick++) {
            sound.startPlayerThrust();
            sound.playPendingSounds();
            List<String> calls = calls();
            if (tick == 485) {
                assertEquals(List.of("stop 11", "play 24 0 1.0"), calls);
            } else if (tick == 545) {
                assertEquals(List.of("play 16 -1 1.0"), calls);
            } else {
                assertEquals("tick " + tick, List.of(), calls);
            }
        }
    }

    /** Pressing stick, for left and right: A while held and kept while held, B when let go after more than 10 ticks. */
    @Test
    public void runwayStickSounds() {
        GameDriver.started();
        calls();
        stick(1, 0, 12);
        stick(0, 0, 1);
        assertEquals(List.of("play 19 0 0.7", "stop 19", "play 20 0 0.7"), calls());
        // starting A stops the other side's sounds still playing
        stick(0, 1, 12);
        stick(0, 0, 1);
        assertEquals(List.of("stop 20", "play 21 0 0.7", "stop 21", "play 22 0 0.7"), calls());

        // a short press stops A without B
        stick(1, 0, 5);
        stick(0, 0, 1);
        assertEquals(List.of("stop 22", "play 19 0 0.7", "stop 19"), calls());

        // held past the end of A: A is not started again, and B follows the release.
        // A long hold leaves A's timer at 1 on every other tick; a release on such a tick (held 81)
        // must still stop A and play B, as one on the tick between (held 80) does.
        for (int held : new int[] {80, 81}) {
            stick(0, 1, held);
            assertEquals(List.of(21), RecordingSoundPool.ids("play"));
            calls();
            stick(0, 0, 1);
            assertEquals("held " + held, List.of("stop 21", "play 22 0 0.7"), calls());
            stick(0, 0, 60);
        }

        // none while the game is over
        GameHelper.playState = 4;
        stick(1, 0, 12);
        stick(0, 0, 1);
        assertEquals(List.of(), calls());
    }

    private static void stick(int left, int right, int ticks) {
        for (int i = 0; i < ticks; i++) {
            GameState.joyLeftState = left;
            GameState.joyRightState = right;
            GameView.sound.updateRunwayJoy();
            GameView.sound.playPendingSounds();
        }
    }

    /** The beep plays at the volume level; its tone generator is rebuilt only when the level changes. */
    @Test
    public void beepFollowsTheVolumeLevel() {
        GameDriver.started();
        SoundManager sound = GameView.sound;
        ShadowToneGenerator.reset();
        sound.playBeep();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(Duration.ofMillis(150), ShadowToneGenerator.getPlayedTones().get(0).duration());

        // the same level keeps the generator: a generator marked unready stays so
        GameState.toneReady = false;
        sound.setVolumeLevel(100);
        sound.playBeep();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // a new level builds a new one, and the sounds play at that level
        sound.setVolumeLevel(80);
        sound.playBeep();
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        calls();
        SoundManager.pendingSounds = 0x100;
        sound.playPendingSounds();
        assertEquals(List.of("play 8 0 0.8"), calls());

        sound.releaseToneGenerator();
        sound.playBeep();
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    /** Ending a game stops every looping sound, and the thrust's countdown no longer sets off the cross fade or the monster. */
    @Test
    public void resetLeavesNothingLooping() {
        GameDriver game = playing();
        calls();
        GameView.sound.startPlayerThrust();
        SoundManager.pendingSounds |= 0x8 | 0x10000;
        game.frame();
        game.back();
        game.frames(2);
        game.tapText("yes");
        assertEquals(1, GameState.subPhase);
        List<String> calls = calls();
        for (int i = 0; i < calls.size(); i++) {
            String[] call = calls.get(i).split(" ");
            if (call[0].equals("play") && !call[2].equals("0")) {
                assertTrue(calls.toString(), calls.subList(i, calls.size()).contains("stop " + call[1]));
            }
        }
        assertTrue(calls.toString(), calls.contains("play 11 9 1.0") && calls.contains("play 3 -1 1.0") && calls.contains("play 16 -1 1.0"));

        game.frames(560);
        assertFalse(RecordingSoundPool.ids("play").contains(24));
        assertFalse(RecordingSoundPool.ids("play").contains(16));
    }

    /** The activity pauses the sounds when it pauses and resumes them when it resumes. */
    @Test
    public void soundsPauseWithTheActivity() {
        GameDriver game = GameDriver.started();
        calls();
        game.controller.pause();
        assertEquals(List.of("pause"), calls());
        game.controller.resume();
        assertEquals(List.of("resume"), calls());
    }
}
