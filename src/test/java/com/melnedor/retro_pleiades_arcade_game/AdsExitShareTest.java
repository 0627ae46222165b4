package com.melnedor.retro_pleiades_arcade_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class AdsExitShareTest {
    private static final int TODAY = (int) (System.currentTimeMillis() / 86400000L);

    /** Continue by an ad the network lacks: "no ads available"; OK ends the game through the tally, no interstitial. */
    @Test
    public void continueWithoutAdEndsGameThroughTally() {
        GameDriver game = GameDriver.started();
        int score = toContinueOffer(game);
        assertTrue(score > 0);
        String shown = adWait(game);
        assertTrue(shown, shown.contains("no ads available | right now"));
        game.tapText("OK");
        tally(game);
        assertEquals("straight to attract", 1, GameState.subPhase);
        assertTrue(logged("Misc_Game {").contains("Games=1"));
        assertTrue(logged("RET_Score {").contains("Score=" + score));
        assertEquals(score, GameView.services.bestScore());
    }

    /** The ad wait's error screens: no Wi-Fi or mobile network; no load within 420 frames. */
    @Test
    public void adWaitShowsNoInternetAndUnknownError() {
        GameDriver game = GameDriver.started();
        toContinueOffer(game);
        for (NetworkInfo network : game.activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        String shown = adWait(game);
        assertTrue(shown, shown.contains("no internet | connection"));
        game.tapText("OK");
        tally(game);

        toContinueOffer(game);
        game.tapText("yes");
        for (int i = 0; i < 420; i++) {
            game.view.onDrawFrame(null);    // the load's answer stays queued on the looper
        }
        assertEquals(1, GameState.subPhase);
        game.view.onDrawFrame(null);
        game.view.onDrawFrame(null);
        assertTrue(game.screenText(), game.screenText().contains("unknown error. | connection dropped?"));
        game.tapText("OK");
        assertEquals(15, GameState.subPhase);
    }

    /** A watched video gives the reward: play resumes with 4 ships. */
    @Test
    public void watchedVideoResumesPlayWithFourShips() {
        GameDriver game = GameDriver.started();
        toContinueOffer(game);
        game.tapText("yes");
        game.frame();
        GameView.ads.deliverVideo();
        game.frames(3);
        assertEquals(1, GameState.phase);
        assertEquals(6, GameState.subPhase);
        game.frame();
        assertEquals(4, GameHelper.shipCount);
        assertEquals(1, GameHelper.playState);
    }

    /** After a game an interstitial the network has is shown, then attract within 150 frames. */
    @Test
    public void interstitialShowsAfterGameWhenReady() {
        GameDriver game = GameDriver.started();
        toContinueOffer(game);
        GameView.ads.offerInterstitial();
        game.tapText("no");
        tally(game);
        assertEquals(11, GameState.subPhase);
        game.frame();
        assertEquals(12, GameState.subPhase);
        assertTrue(GameDriver.events().contains("Mon_Interstitial1"));
        int frames = 0;
        while (GameState.subPhase == 12) {
            game.frame();
            frames++;
        }
        assertEquals(1, GameState.subPhase);
        assertTrue(frames <= 151);
    }

    /** The rating prompt after enough sessions and games: yes, ok opens the store and waits for the return. */
    @Test
    public void ratingPromptOpensStorePage() {
        GameDriver game = launch(null, 3, 13, 0, 0, 0);
        finishGame(game);
        assertTrue(game.screenText(), game.screenText().contains("enjoying pleiades?"));
        game.tapText("yes");
        game.frame();
        assertTrue(game.screenText(), game.screenText().contains("how about a rating on"));
        game.tapText("ok!");
        Intent store = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.retro_pleiades_arcade_game", store.getDataString());
        game.frames(5);
        assertEquals(2, GameState.phase);
        assertEquals(4, GameState.subPhase);
        game.controller.pause().resume();
        game.frame();
        assertEquals(1, GameState.phase);
        assertEquals(7, saved("rateMode"));
    }

    /** A first prompt needs 4 sessions and either 14 games, or 5 games with stage 3 reached. */
    @Test
    public void ratingPromptNeedsSessionsAndGames() {
        // stored sessions, games, maxStage, phase after the tally; the start and the game add one each
        int[][] cases = {{2, 13, 0, 1}, {3, 12, 2, 1}, {3, 3, 3, 1}, {3, 4, 3, 2}};
        GameDriver game = null;
        for (int[] c : cases) {
            game = launch(game, c[0], c[1], 0, 0, c[2]);
            finishGame(game);
            assertEquals(c[0] + " sessions, " + c[1] + " games", c[3], GameState.phase);
        }
    }

    /** Remind me waits two days, then asks with the reminder wording; never ends the prompt. */
    @Test
    public void remindMeAsksAgainTwoDaysLater() {
        GameDriver game = launch(null, 3, 13, 0, 0, 0);
        finishGame(game);
        game.tapText("yes");
        game.frame();
        game.tapText("remind me");
        assertEquals(1, GameState.phase);
        assertEquals(14, saved("rateMode"));
        finishGame(game);
        assertEquals("not asked again the same day", 1, GameState.phase);

        game = launch(game, 4, 15, 14, TODAY - 2, 0);
        finishGame(game);
        assertTrue(game.screenText(), game.screenText().contains("you asked to be reminded"));
        game.tapText("never");
        assertEquals(1, GameState.phase);
        assertEquals(21, saved("rateMode"));
    }

    /** Not really: each of the four reasons ends the prompt for good. */
    @Test
    public void notReallyReasonsEndThePrompt() {
        String[] reasons = {"too hard", "too easy", "controls suck", "technical"};
        GameDriver game = null;
        for (int i = 0; i < reasons.length; i++) {
            game = launch(game, 3, 13, 0, 0, 0);
            finishGame(game);
            game.tapText("no");
            game.frame();
            assertTrue(game.screenText(), game.screenText().contains("sorry to hear that."));
            game.tapText(reasons[i]);
            assertEquals(1, GameState.phase);
            assertEquals(3, saved("rateMode"));
            assertEquals("NotEnjoyReason {Reason=" + (i + 1) + "}", logged("NotEnjoyReason"));
        }
        finishGame(game);
        assertEquals(1, GameState.phase);
    }

    /** BACK at attract asks to exit; the thanks screen's items open their pages; a tap elsewhere restarts; BACK there closes. */
    @Test
    public void exitScreenOpensPagesAndRestarts() {
        GameDriver game = GameDriver.started();
        game.back();
        game.frame();
        assertTrue(game.screenText(), game.screenText().contains("exit app?"));
        game.tapText("no");
        assertEquals(1, GameState.subPhase);
        game.back();
        game.frame();
        game.tapText("yes");
        assertEquals(4, GameState.phase);
        game.frame();
        assertTrue(game.screenText(), game.screenText().contains("thanks for playing!"));
        float[] rate = game.find("rate");
        assertTrue("no rate on a new install", rate == null || rate[1] > GameDriver.HEIGHT);

        Intent chooser = open(game, () -> game.tapText("share"));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("fb://page/100000000000000", open(game, () -> game.tapText("like")).getDataString());
        assertEquals("market://details?id=com.example.retro_phoenix_arcade_game",
                open(game, () -> game.tap(GameDriver.WIDTH / 2f, GameDriver.HEIGHT - 20)).getDataString());
        Intent privacy = open(game, () -> game.tapSprite(368));
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("/retro-pleiades-arcade-privacy-policy/"));

        game.tap(5, 5);
        assertEquals(0, GameState.phase);
        game.untilPhase(1, 1);
        game.back();
        game.frame();
        assertTrue(game.screenText(), game.screenText().contains("exit app?"));
        assertFalse(game.activity.isFinishing());
        game.tapText("yes");
        game.frame();
        game.back();
        assertTrue(game.activity.isFinishing());
    }

    /** The thanks screen offers rate after two days installed and 5 games. */
    @Test
    public void exitScreenOffersRateAfterTwoDaysAndFiveGames() {
        prefs("PLnOpts").edit().putInt("O1", 1).putInt("Od", TODAY - 2).commit();
        GameDriver game = launch(null, 0, 5, 0, 0, 0);
        game.back();
        game.frame();
        game.tapText("yes");
        game.frame();
        assertTrue("rate on screen", game.find("rate")[1] < GameDriver.HEIGHT);
        Intent store = open(game, () -> game.tapText("rate"));
        assertEquals("market://details?id=com.example.retro_pleiades_arcade_game", store.getDataString());
    }

    /** Sharing the high score shares the cached screenshot; without a screenshot the player is told. */
    @Test
    public void shareHighScoreSharesScreenshot() {
        GameDriver game = GameDriver.started();
        GameView.screen.shareHighScore();
        assertTrue(new File(game.activity.getCacheDir(), "LocoRunScrShot2.jpg").length() > 0);
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.melnedor.retro_pleiades_arcade_game.provider/cache/LocoRunScrShot2.jpg", stream.toString());
        assertEquals("SharedHiScore {Success=true}", logged("SharedHiScore"));

        GameState.screenWidth = 0;
        GameView.screen.shareHighScore();
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertEquals("SharedHiScore {Success=false}", logged("SharedHiScore"));
    }

    /** Starts an easy game, scores one hit, loses every ship and shows the continue offer; gives the score. */
    private static int toContinueOffer(GameDriver game) {
        game.startGame("PLAY EASY GAME");
        GameState.buttonA = true;
        game.frames(3);
        GameState.buttonA = false;
        game.untilPhase(1, 14);
        game.frame();
        return GameHelper.score;
    }

    /** Accepts the continue offer and runs the ad wait until it shows its answer. */
    private static String adWait(GameDriver game) {
        game.tapText("yes");
        assertEquals(3, GameState.phase);
        game.frames(3);
        return game.screenText();
    }

    /** Runs the tally to its end. */
    private static void tally(GameDriver game) {
        game.frame();
        assertEquals(10, GameState.subPhase);
        while (GameState.phase == 1 && GameState.subPhase == 10) {
            game.frame();
        }
    }

    /** Plays a game to its end, refusing the continue, and draws what follows the tally. */
    private static void finishGame(GameDriver game) {
        toContinueOffer(game);
        game.tapText("no");
        tally(game);
        game.frame();
    }

    /** Taps a thanks screen item, checks the wait until the player returns, and gives the intent started. */
    private static Intent open(GameDriver game, Runnable tap) {
        tap.run();
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        game.frame();
        assertEquals("please wait", game.screenText());
        game.controller.pause().resume();
        game.frame();
        assertEquals(1, GameState.subPhase);
        game.frame();
        return started;
    }

    /** Closes the game before (if any), stores the records as an earlier launch left them, and starts again. */
    private static GameDriver launch(GameDriver before, int sessions, int games, int rateMode, int rateStartDay, int maxStage) {
        if (before != null) {
            before.controller.pause().stop().destroy();
        }
        prefs("PLnRecs").edit().putInt("sessions", sessions).putInt("games", games).putInt("rateMode", rateMode)
                .putInt("rateStartDay", rateStartDay).putInt("maxStage", maxStage).commit();
        return GameDriver.started();
    }

    /** The last event logged that starts with prefix, or "". */
    private static String logged(String prefix) {
        String found = "";
        for (String event : GameDriver.events()) {
            found = event.startsWith(prefix) ? event : found;
        }
        return found;
    }

    private static int saved(String key) {
        return prefs("PLnRecs").getInt(key, -1);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
