/*
 * Runs the game's per-frame screen flow. tick dispatches on Globals.phase to one of five handlers:
 * the startup sequence, the title and play flow, the rating prompt, the rewarded-ad wait and the
 * exit screen. Each handler switches on Globals.subPhase and moves on by writing new phase and
 * sub-phase values. Gameplay runs in the native library: computeFrame passes the input and action
 * fields of Globals to ElR and keeps the returned int array in frameData, which updateScene draws
 * after stepping and refreshView redraws without stepping. One-shot commands reach the engine by
 * setting Globals.action and actionArg around a single call and clearing action afterwards, and
 * the ad wait hands its outcome back through adResult to the phase and sub-phase that requestAd
 * stored.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Locale;

/**
 * Instance fields carry per-screen counters and choices from one tick to the next, such as the
 * continue countdown or the saved-game kind read at the title. Everything shared with other
 * classes goes through Globals, GameHelper, GameHud and SoundManager.
 */
public class GStates {
    /**
     * Result of the latest rewarded-ad request, read by sub-phase 15. requestAd resets it to 0,
     * updateAdWait sets 1 when a reward is granted, and it sets 2 when the player dismisses a
     * no-ads, no-internet or error screen. Any value other than 1 ends the game in sub-phase 15.
     * It is static, so every instance sees the same value.
     */
    private static int adResult;
    /**
     * Upper-cased language of the configuration locale, stored by getLanguageIndex and only logged
     * in the startup Language event.
     */
    static String languageCode;
    /**
     * Default locale written as language_country, for example zh_CN. getLanguageIndex uses it to
     * split the two Chinese entries, and the startup event logs it.
     */
    static String localeTag;
    /**
     * Indexed by the value getLanguageIndex returns (0 to 18), and the startup Language event
     * looks up Globals.languageIndex here, so the order must stay in step with the switch in
     * getLanguageIndex.
     */
    static String[] languageCodes = {"ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO",
            "PL", "PT", "RU", "TH", "IN", "VI", "AR", "ZH_T", "RO", "EN"};

    /**
     * Last array returned by ElR through computeFrame. updateScene and refreshView hand it to
     * GameView.screen.drawLevel, and getEngineState returns it after action 6. It is null until
     * the first computeFrame.
     */
    private int[] frameData;
    /**
     * Heading text size, set to ten times Globals.spriteScale at the end of startup. The options,
     * in-game menu, continue, sign-in and mapping screens draw their titles with it, and it is 0
     * before that point.
     */
    private float textScale;
    /**
     * Saved-game kind from GameView.hud.loadPacket, clamped to 0..2. 0 shows "none" on the title,
     * 1 resumes through sub-phase 16 ("Resuming the game you quit") and 2 through sub-phase 17
     * ("lost while watching ad"). resetGame sets it back to 0.
     */
    private int savedState;
    /**
     * Frames left on the continue offer. Sub-phase 13 sets it to 270 and sub-phase 14 counts it
     * down, showing countdown / 30 as the digit.
     */
    private int countdown;
    /**
     * Digit last shown by the continue countdown, so sub-phase 14 beeps once each time countdown /
     * 30 changes.
     */
    private int lastSeg;
    /**
     * Frames left before a game lost during an ad resumes: 720 when the save is under 22 seconds
     * old, else 240.
     */
    private int resumeFrames;
    /**
     * Frames spent in sub-phase 12. Once it passes 150 the interstitial is treated as done.
     */
    private int interstitialFrames;
    /**
     * Stage index 0..3 and level 0..15 from the latest updateStageLevel. The quit and game-end
     * events report them, along with the all-time maxima.
     */
    private int stageLevel;
    private int level;
    /**
     * Volume when the in-game menu opened. Leaving the menu restarts the music only if the volume
     * now differs from this value.
     */
    private float menuOpenVolume;
    /**
     * Target that updateAdWait restores into Globals.phase and subPhase when it leaves. requestAd
     * sets both, and the ad screens have no other way out.
     */
    private int returnPhase;
    private int returnSubPhase;
    /**
     * Frame counter inside updateAdWait. In sub-phase 1 it counts frames spent waiting for the ad
     * to load (limit 420). It is reset when the video starts and then counts video frames in
     * sub-phase 2 (limit 240).
     */
    private int counter;
    /**
     * Wall-clock mark for the ad. Sub-phase 1 rewrites it every frame, so in sub-phase 2 it holds
     * the time the loaded video was started, and the aborted-reward event logs the time elapsed
     * since then.
     */
    private long startTime;
    private boolean rateShown;
    /**
     * Country of the first configuration locale. isInEea writes it and the startup GDPR event
     * reads it; it stays null until isInEea runs.
     */
    private String countryCode;

    static {
        // Loads the native library when the class is first initialised, before any instance can
        // call ElI, ElR, ElS or SGDl.
        System.loadLibrary("native-lib");
    }

    GStates(Context context) {
    }

    /**
     * Switches to the rating prompt (phase 2) at sub-phase sp with the selector on cursor, and
     * queues sound bit 3. Pending taps, queued actions and key flags are cleared so that input
     * from the previous screen doesn't answer the new one.
     */
    private void enterRatingScreen(int sp, int cursor) {
        Globals.tapped = false;
        Globals.actionQueued = false;
        SoundManager.pendingSounds |= 1 << 3;
        GameHud.resetCursor(cursor);
        GameHud.clearKeyFlags();
        Globals.phase = 2;
        Globals.subPhase = sp;
    }

    /**
     * Hands GameHud.levelData to the native SGDl and puts the selector back on item 0. Both title
     * resume paths call it before their countdown screens.
     */
    private void restoreSavedGame() {
        SGDl(GameHud.levelData);
        GameHud.resetCursor(0);
    }

    /**
     * Returns true when the country of the first configured locale appears in the list below. It
     * also leaves that code in countryCode, where the startup GDPR event reads it.
     */
    private boolean isInEea(Context context) {
        // sorted, as required by the binary search below
        final String eea[] = new String[] {
                "AT","BE","BG","CH","CY","CZ","DE","DK","EE","ES","FI","FR","GB","GR","HR",
                "HU","IE","IS","IT","LI","LT","LU","LV","MT","NL","NO","PL","PT","RO","SE","SI","SK"
        };
        // API 24 introduced a locale list on Configuration; older versions only have the single
        // Configuration.locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        else
            countryCode = context.getResources().getConfiguration().locale.getCountry();

        // Locale.getCountry gives upper-case codes, as the list holds. binarySearch returns a
        // non-negative index only on an exact match, so "FR" is found while "US" yields a negative
        // insertion point and false.
        return Arrays.binarySearch(eea, countryCode) >= 0;
    }

    /**
     * Steps and draws one frame, then adds sound bit 16 when the new frame carries stage code 3 in
     * the low nibble. Both resume countdowns finish through here.
     */
    private void advanceGame() {
        updateScene();
        if ((GameHelper.levelAndStage & 15) == 3)
            SoundManager.pendingSounds |= 1 << 16;
    }

    /**
     * False for playState 2, 4, 6 and 7, and for stage codes 2 and 6 in the low nibble of levelAndStage.
     * This gates the tap that opens the in-game menu.
     */
    private boolean canOpenGameMenu() {
        if (GameHelper.playState == 4) return false;
        if (GameHelper.playState == 2) return false;
        if (GameHelper.playState == 6) return false;
        if (GameHelper.playState == 7) return false;

        // Only the low nibble, the stage code, is tested; the level in the next nibble doesn't
        // matter, so 0x12 and 0x32 are both refused.
        if ((GameHelper.levelAndStage & 15) == 2) return false;
        return (GameHelper.levelAndStage & 15) != 6;
    }

    /**
     * Derives stageLevel and level from GameHelper.levelAndStage and raises the all-time
     * Globals.maxLevel and maxStage. Stage codes 3, 5 and 7 map to 1, 2 and 3, and every other
     * code maps to 0.
     */
    private void updateStageLevel() {
        stageLevel = 0;
        if ((GameHelper.levelAndStage & 15) == 3) stageLevel = 1;
        else if ((GameHelper.levelAndStage & 15) == 5) stageLevel = 2;
        else if ((GameHelper.levelAndStage & 15) == 7) stageLevel = 3;
        // The low nibble of levelAndStage selects the stage and the next nibble the level. For example,
        // levelAndStage 0x35 gives stageLevel 2 (code 5) and level 3. Level is always 0..15.
        level = (GameHelper.levelAndStage >> 4) & 15;
        if (level > Globals.maxLevel) Globals.maxLevel = level;
        // Once any level above 0 has been reached, maxStage is pinned to 4. Before that it only
        // rises: stageLevel 2 on level 0 lifts maxStage from 1 to 2, and a later stageLevel 1
        // leaves it at 2.
        if (Globals.maxLevel != 0)
            Globals.maxStage = 4;
        else if (stageLevel > Globals.maxStage)
            Globals.maxStage = stageLevel;
    }

    /**
     * Runs one engine step that carries a one-shot command (action with argument arg) and stores
     * the frame without drawing it. Resetting action to 0 afterwards keeps the next computeFrame
     * or updateScene from repeating the command.
     */
    private void startTransition(int action, int arg) {
        Globals.action = action;
        Globals.actionArg = arg;
        computeFrame();
        Globals.action = 0;
    }

    /**
     * Calls ElR directly and discards the result, so frameData still holds the previous frame.
     */
    private void setShipCount(int ships) {
        // Action 5 carries the new ship count. The 6000 and 9000 bonuses, both continue paths
        // (count 4) and the quit-game resume (current count + 1) all use it.
        Globals.action = 5;
        Globals.actionArg = ships;
        ElR(Globals.slot, Globals.mode, Globals.moveInput, Globals.fireInput, Globals.warpInput, Globals.action, Globals.actionArg, Globals.difficulty);
        Globals.action = 0;
    }

    /**
     * Sends the same kind of one-shot command as startTransition, but through updateScene. The
     * frame is therefore also drawn, its event flags become sounds, and pending sounds are played.
     */
    private void runTransition(int action, int arg) {
        Globals.action = action;
        Globals.actionArg = arg;
        updateScene();
        Globals.action = 0;
    }

    /**
     * Takes one plain engine step, then sends action 4 with Globals.savedStage. Title sub-phase 0
     * runs it once before the attract screen.
     */
    private void beginStageIntro() {
        int c = Globals.savedStage;
        computeFrame();
        startTransition(4, c);
    }

    /**
     * The title buttons set difficulty 1 for hard and 0 for easy. Title setup, the end of each
     * game and resetGame all call this, so every new game defaults to hard unless the player picks
     * easy.
     */
    static void setHardDifficulty()
    {
        Globals.difficulty = 1;
    }

    /**
     * Stays in phase 1 and moves to sub-phase 10, the end-of-game tally.
     * Callers rely on that when a continue is refused or runs out.
     */
    private void startGameOverTally()
    {
        // The timer restarts at 0 because sub-phase 10 counts it up to 128 before reporting the
        // game.
        Globals.timer = 0;
        GameHud.resetCursor(0);
        Globals.subPhase = 10;
    }

    /**
     * Startup, phase 0. Sub-phase 0 counts a session, 1 lets the layout settle for five ticks, and
     * 2 shows the overlay and loads ads, the first screen and the sounds. Sub-phase 3 waits two
     * seconds, then logs session analytics and enters the title flow.
     */
    private void handleStartup(Context context) {
        switch (Globals.subPhase) {
            case 0:
                // A brief 10 ms pause, then Globals.sessions is counted once per startSession. The
                // timer value of 5 feeds sub-phase 1.
                SystemClock.sleep(10);
                Globals.sessions++;
                Globals.subPhase = 1;
                Globals.timer = 5;
                break;
            case 1:
                GameView.screen.computeLayout();
                // Because of the pre-decrement, the timer reads 4, 3, 2, 1 and then 0, so
                // computeLayout runs on five ticks before sub-phase 2.
                if (--Globals.timer <= 0) Globals.subPhase = 2;
                break;
            case 2:
                GameView.overlay.setVisible(true);
                GameView.ads.loadAd();
                // phaseStart marks when loading began, and sub-phase 3 waits until it is more than
                // 2000 ms old.
                Globals.phaseStart = System.currentTimeMillis();
                SystemClock.sleep(10);
                GameView.renderer.loadScreen(2);
                GameView.sound.loadSounds(context);
                MainActivity.inputLocked = false;
                Globals.subPhase = 3;
                break;
            case 3:
                // The wait is measured in wall-clock time rather than frames, so it lasts two
                // seconds whatever the frame rate.
                if (System.currentTimeMillis() > Globals.phaseStart + 2000) {
                    MainActivity.inputLocked = false;
                    GameView.stopMusic();
                    GameView.finishLoading();
                    GameView.overlay.setSoundMuted(false);
                    GameView.overlay.setVisible(false);
                    Globals.eventParams.clear();
                    Globals.eventParams.put("Sessions", "" + Globals.sessions);
                    Globals.eventParams.put("Games", "" + Globals.games);
                    Globals.eventParams.put("RateMode", "" + Globals.rateMode);
                    // Days since the rating window began: dayIndex 40 with rateStartDay 37 logs 3.
                    int remDays = Globals.dayIndex - Globals.rateStartDay;
                    Globals.eventParams.put("RateRemDays", "" + remDays);
                    int daysInstalled = GameView.hud.getDaysInstalled();
                    Globals.eventParams.put("DaysInstalled", "" + daysInstalled);
                    FlurryAgent.logEvent("Misc_Session", Globals.eventParams);

                    // The Language and AspectRatio events go out only while logLanguage is set.
                    // The flag is cleared here, so they are sent once until something sets it
                    // again.
                    if (Globals.logLanguage) {
                        Globals.eventParams.clear();
                        Globals.eventParams.put("Default", "" + languageCodes[Globals.languageIndex]);
                        Globals.eventParams.put("LangORG", "" + languageCode);
                        Globals.eventParams.put("LangDialectORG", "" + localeTag);
                        Globals.eventParams.put("DeviceModel", "" + Globals.deviceModel);
                        Globals.eventParams.put("ANRdevice", "" + Globals.anrDevice);
                        FlurryAgent.logEvent("Language", Globals.eventParams);
                        Globals.logLanguage = false;
                        Globals.eventParams.clear();
                        Globals.eventParams.put("Ratio", "" + Globals.aspectRatio);
                        Globals.eventParams.put("SX", "" + Globals.screenWidth);
                        Globals.eventParams.put("SY", "" + Globals.screenHeight);
                        FlurryAgent.logEvent("AspectRatio", Globals.eventParams);
                    }

                    GameView.sound.resetVolume();
                    // The GDPR event is logged only when markGdprShown returns true. Its EEA field
                    // comes from the device locale via isInEea.
                    if (GameView.hud.markGdprShown(context)) {
                        Globals.eventParams.clear();
                        Globals.eventParams.put("Consent", "" + MainActivity.gdprConsent);
                        boolean inEea = GameView.states.isInEea(context);
                        Globals.eventParams.put("EEA", "" + inEea);
                        if (GameView.states.countryCode != null)
                            Globals.eventParams.put("Code", "" + GameView.states.countryCode);
                        FlurryAgent.logEvent("GDPR", Globals.eventParams);
                    }

                    // textScale must be set before the title flow starts, because every later
                    // heading is drawn with it.
                    textScale = Globals.spriteScale * 10;
                    GameHud.clearKeyFlags();
                    GameHud.clearTouchFlags();
                    GameHud.clearFrameFlags();
                    // Clearing interstitialEligible keeps the first resetGame after startup from
                    // opening an interstitial. It becomes true again only when a game starts or
                    // resumes.
                    Globals.interstitialEligible = false;
                    returnToTitle(context);
                }
                break;
        }
    }

    /**
     * Exit screen, phase 4. It shows a thank-you with rate, share and like rows, a large bottom
     * banner that opens another store listing, and a privacy-policy icon. Each of these opens an
     * external page and parks the screen on "please wait" until the app is resumed. A queued
     * action with nothing hit restarts the game.
     */
    private void updateExitRateScreen(Context context) {
        boolean rateAllowed = false;

        // Rating is offered only after getDaysInstalled() reaches 2 and 5 games have been played.
        // rateShown limits the event to once per visit to this screen; startExitFlow resets it.
        if (GameView.hud.getDaysInstalled() >= 2 && Globals.games >= 5) {
            if (!rateShown) {
                FlurryAgent.logEvent("ExitScreen_ShowRATEME");
                rateShown = true;
            }
            rateAllowed = true;
        }

        switch (Globals.subPhase) {
            // Falls through into sub-phase 1, so the screen is drawn on the first frame too.
            case 0:
                Globals.subPhase = 1;
            case 1: {
                GameView.sound.playPendingSounds();
                // Sizes are in units of spriteScale. The rows start at y0 below the heading and
                // are buttonSpacing (42 units) apart.
                float scale = Globals.spriteScale;
                float stroke = scale * 8.7f;
                float buttonSpacing = scale * 42;
                float iconScale = scale * 0.09f;
                float x = scale * 18;

                GameView.text.drawText(Globals.centerX, Globals.spriteScale * 12, "thanks for playing!", stroke, 1);
                // y0 is the heading y (12 units) plus the stroke plus 14 units. With spriteScale 2
                // that is 24 + 17.4 + 28 = 69.4.
                float y0 = 12 * Globals.spriteScale + stroke + Globals.spriteScale * 14;
                float y;
                // Without rating, the rate icon and button are drawn at y 77777 while share and
                // like keep rows 1 and 2, so the first row stays empty.
                if (rateAllowed)
                    y = y0 + buttonSpacing * 0;
                else
                    y = 77777;
                float shareY = y0 + buttonSpacing * 1;
                float likeY = y0 + buttonSpacing * 2;
                drawSprite(x, y, iconScale, 47);
                drawSprite(x, shareY, iconScale, 48);
                drawSprite(x, likeY, iconScale, 46);

                boolean rate = GameView.text.drawButton(43, Globals.centerX, y, "rate", Globals.spriteScale * 9, 0.65f, 0.85f);
                boolean share = GameView.text.drawButton(43, Globals.centerX, shareY, "share", Globals.spriteScale * 9, 0.65f, 0.85f);
                boolean like = GameView.text.drawButton(43, Globals.centerX, likeY, "like", Globals.spriteScale * 9, 0.65f, 0.85f);

                GameView.renderer.updateSpriteSize(49);
                // Scales sprite 49 so its width is 15% of the screen while keeping its aspect
                // ratio. A 200×100 sprite on a 1080-wide screen gets sx 0.81 and becomes 162×81.
                // The spriteWidth and spriteHeight globals are reused, so each sprite first calls
                // updateSpriteSize.
                float sx = Globals.screenWidth * 0.15f / Globals.spriteWidth;
                Globals.spriteWidth *= sx;
                Globals.spriteHeight *= sx;
                // Bits 3–6 of frameCount are all set on frames 120–127 of every 128, so this
                // sprite blinks off for 8 frames in each cycle.
                if ((Globals.frameCount & 0x78) != 0x78)
                    GameView.renderer.addHudSprite(49, Globals.screenWidth - Globals.spriteWidth, y0 - Globals.spriteScale * 9, Globals.spriteWidth, Globals.spriteHeight, false, false);

                float fbY = likeY + buttonSpacing * 1;
                GameView.renderer.updateSpriteSize(358);
                int screenHeight = Globals.screenHeight;
                // The scale factor is the fraction of the screen height below fbY. For example,
                // height 1920 with fbY 480 gives 0.75.
                sx = (screenHeight - fbY) / screenHeight;
                Globals.spriteWidth *= sx;
                Globals.spriteHeight *= sx;
                GameView.renderer.addHudSprite(358, Globals.centerX - Globals.spriteWidth / 2, Globals.screenHeight - Globals.spriteHeight - Globals.spriteScale * 30, Globals.spriteWidth, Globals.spriteHeight, false, false);

                GameView.renderer.updateSpriteSize(335);
                sx = Globals.screenWidth * 0.72f / Globals.spriteWidth;
                Globals.spriteWidth *= sx;
                Globals.spriteHeight *= sx;
                // The pulse applies only when bits 4 and 5 of frameCount are both set, which is
                // frames 48–63 of every 64. Each step of the pingPong value adds 1.25% to width
                // and height, and the x offset uses the pulsed width so the sprite stays centred.
                float pulse = GameView.hud.pingPong(Globals.frameCount & 0xF, 0, 7) * 0.0125f + 1;
                float usedWidth = Globals.spriteWidth;
                float usedHeight = Globals.spriteHeight;
                if ((Globals.frameCount & 0x30) == 0x30) {
                    usedWidth *= pulse;
                    usedHeight *= pulse;
                }
                GameView.renderer.addHudSprite(335, Globals.centerX - usedWidth / 2, Globals.screenHeight - Globals.spriteScale * 30 - usedHeight / 4, usedWidth, usedHeight, false, false);

                // privacy policy icon
                GameView.renderer.updateSpriteSize(368);
                sx = Globals.screenWidth * 0.34f / Globals.spriteWidth;
                float policyWidth = Globals.spriteWidth * sx;
                Globals.spriteWidth = policyWidth;
                float policyHeight = Globals.spriteHeight * sx;
                Globals.spriteHeight = policyHeight;
                // The icon is right-aligned, and its top sits 1.5 icon heights above fbY. Its box
                // therefore ends half a height above the banner's touch region, so a single touch
                // can't match both.
                float mx = Globals.screenWidth - policyWidth;
                float my = fbY - policyHeight - policyHeight / 2;
                GameView.renderer.addHudSprite(368, mx, my, Globals.spriteWidth, Globals.spriteHeight, false, false);

                // The checks run in this order and at most one fires per frame. Each link clears
                // appResumed and moves to sub-phase 2, where it waits for appResumed to be set
                // again.
                if (rate) {
                    Globals.actionQueued = false;
                    FlurryAgent.logEvent("ExitScreen_Rated");
                    openStoreListing(0);
                    Globals.appResumed = false;
                    Globals.subPhase = 2;
                } else if (share) {
                    Globals.actionQueued = false;
                    FlurryAgent.logEvent("ExitScreen_Shared");
                    shareGame();
                    Globals.appResumed = false;
                    Globals.subPhase = 2;
                } else if (like) {
                    Globals.actionQueued = false;
                    FlurryAgent.logEvent("ExitScreen_VisitFB");
                    openFacebookPage();
                    Globals.appResumed = false;
                    Globals.subPhase = 2;
                } else if (GameView.hud.isTouchIn(0, fbY, Globals.screenWidth, Globals.screenHeight - fbY)) {
                    Globals.actionQueued = false;
                    Globals.eventParams.clear();
                    Globals.eventParams.put("Phoenix", "");
                    FlurryAgent.logEvent("ExitScreen", Globals.eventParams);
                    openStoreListing(2);
                    Globals.appResumed = false;
                    Globals.subPhase = 2;
                } else if (GameView.hud.isTouchIn(mx, my, policyWidth, policyHeight)) {
                    Globals.actionQueued = false;
                    openPrivacyPolicy();
                    Globals.appResumed = false;
                    Globals.subPhase = 2;
                } else if (Globals.actionQueued) {
                    Globals.actionQueued = false;
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.activity.restartGame();
                        }
                    });
                }
                break;
            }
            case 2:
                GameView.sound.playPendingSounds();
                GameView.text.drawText(Globals.centerX, Globals.centerY, "please wait", Globals.spriteScale * 8, 2);
                // Stays on "please wait" until appResumed is set again. Every button above clears
                // it before launching its intent.
                if (Globals.appResumed) Globals.subPhase = 1;
                break;
        }
    }

    /**
     * Phase 1 covers the attract, title, options, play, in-game menu, game-over, continue, resume,
     * sign-in, mapping and exit-confirm screens, one per sub-phase. Each case draws its screen,
     * reads input and picks the next sub-phase, and consumes shared flags such as tapped,
     * actionQueued and timedOut.
     */
    private void updateGameState(Context context) {
        switch(Globals.subPhase) {
            case 0:
                Globals.actionQueued = false;
                GameHud.clearKeyFlags();
                GameHud.clearTouchFlags();
                GameHud.clearFrameFlags();
                GameView.screen.resetDelay();

                // If the native ElI returns -1, error 3 is shown and the activity restarts, and
                // the return skips the rest of this setup.
                if (ElI() == -1) {
                    GameView.services.showError(3);
                    MainActivity.activity.restartGame();
                    return;
                }

                GameView.hud.layout();
                GameView.text.resetLayout();

                Globals.tapped = false;
                Globals.actionQueued = false;
                Globals.resumable = false;
                Globals.frameCount = 0;
                Globals.pendingStart = false;
                Globals.sessionOpen = false;
                beginStageIntro();

                GameHud.resetCursor(0);
                setHardDifficulty();
                Globals.subPhase = 1;
                ensureSignedIn();
                // The value from loadPacket is clamped, so anything outside 0..2 counts as no
                // saved game.
                savedState = GameView.hud.loadPacket(context);
                if (savedState < 0 || savedState > 2) savedState = 0;
                break;
            case 1: {
                updateScene();
                // The touch zone is the screen inset by 24 units on each side and 208 units tall,
                // starting 24 units down. With spriteScale 3 on a 1080-wide screen it covers x
                // 72..1008 and y 72..696.
                boolean t0 = GameView.hud.isTouchIn(Globals.spriteScale * 24, Globals.spriteScale * 24, Globals.screenWidth - 48*Globals.spriteScale, 208*Globals.spriteScale);
                // savedState 2 starts without waiting for input, so a game lost during an ad leads
                // straight to the title, where the resume path also fires by itself.
                if ((Globals.fireInput != 0) || t0 || GameHud.anyButtonHeld() || (savedState == 2)) {
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    // Takes one engine step with slot 1, then sets slot back to 0 so later steps
                    // don't keep slot 1.
                    Globals.slot = 1;
                    computeFrame();
                    Globals.slot = 0;
                    Globals.pendingStart = true;
                    Globals.sessionOpen = true;
                    savedState = GameView.hud.loadPacket(context);
                    if (savedState < 0 || savedState > 2) savedState = 0;
                    // The start sound (bit 4) is skipped when a game lost during an ad is about to
                    // be restored.
                    if (savedState != 2)
                        SoundManager.pendingSounds |= 1<<4;
                    GameHud.resetCursor(0);
                    Globals.subPhase = 3;
                } else if (Globals.tapped) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.resetCursor(1);
                    GameHud.clearKeyFlags();
                    GameView.sound.playSelect();
                    Globals.subPhase = 20;
                }
                break;
            }
            case 3: { // title screen
                // Title screen. The two play buttons, the saved-game row and OPTIONS are drawn
                // every frame, and each returns true on a press; the controller cursor can set the
                // same flags below.
                refreshScene();
                GameView.text.layoutTop();

                float fontSize = 9 * Globals.spriteScale;
                float easyY = TextRenderer.menuTop + Globals.spriteScale * 36;
                boolean startEasy = GameView.text.drawButton(43, Globals.centerX, easyY, "PLAY EASY GAME", fontSize, 1.1f, 0.9f);
                float hardY = TextRenderer.menuTop + Globals.spriteScale * 72;
                boolean startHard = GameView.text.drawButton(43, Globals.centerX, hardY, "PLAY HARD GAME", fontSize, 1.1f, 0.9f);
                float optionsY = TextRenderer.menuTop + Globals.spriteScale * 148;
                boolean enterOptions = GameView.text.drawButton(43, Globals.centerX, optionsY, "OPTIONS", fontSize, 0.75f, 0.85f);

                float smallFont = Globals.spriteScale * 8;
                float mx = Globals.spriteScale * 34;
                float my = TextRenderer.menuTop + Globals.spriteScale * 108;
                boolean resumeSaved = GameView.text.drawSprite(397, mx, my);
                // Because of |=, a press on the icon, the label or the value all count as resume.
                resumeSaved |= GameView.text.drawSelectable(mx + 16 * Globals.spriteScale, my - smallFont / 2, "Saved Game:", smallFont, 1, false);

                if (savedState == 0) {
                    resumeSaved |= GameView.text.drawSelectable(mx + 16 * Globals.spriteScale + 12 * smallFont, my - smallFont / 2, "none", smallFont, 2, false);
                } else if ((Globals.frameCount & 2) == 0) {
                    resumeSaved |= GameView.text.drawSelectable(mx + 16 * Globals.spriteScale + 12 * smallFont, my - smallFont / 2, "play!", smallFont, 2, false);
                }
                GameView.text.drawText(Globals.centerX, TextRenderer.bottomY - 28 * Globals.spriteScale, "Bonus ship for 3000", 8 * Globals.spriteScale, 2);
                GameView.text.drawText(Globals.centerX, TextRenderer.bottomY - 16 * Globals.spriteScale, "6000 and 9000 pts", 8 * Globals.spriteScale, 2);
                GameHud.drawSelector();
                Globals.cursorFlipped = false;

                // Selections 0..3 map to easy, hard, saved game and OPTIONS, in the same order as
                // the press mapping below.
                switch (Globals.selection) {
                    case 0: Globals.cursorX = Globals.centerX + 75*Globals.spriteScale; Globals.cursorY = easyY; break;
                    case 1: Globals.cursorX = Globals.centerX + 75*Globals.spriteScale; Globals.cursorY = hardY; break;
                    case 2: Globals.cursorX = Globals.centerX + 82*Globals.spriteScale; Globals.cursorY = my; break;
                    case 3: Globals.cursorX = Globals.centerX + 52*Globals.spriteScale; Globals.cursorY = optionsY; break;
                }

                // a controller button (or right) picks the item under the cursor
                if (GameHud.cycleSelectionA(0, 3)) {
                    switch (Globals.selection) {
                        case 0: startEasy = true; break;
                        case 1: startHard = true; break;
                        case 2: resumeSaved = true; break;
                        case 3: enterOptions = true; break;
                    }
                }

                // leftHeld is sampled before clearKeyFlags runs, so the exit check at the end of
                // this case can still act on it.
                boolean leftHeld = GameHud.isLeftHeld();
                GameHud.clearKeyFlags();

                // Easy and hard differ only in Globals.difficulty. Both send action 2 through
                // runTransition and wait in sub-phase 4 with the timer at 0.
                if (startEasy) {
                    Globals.difficulty = 0;
                    GameView.screen.setDelay(10);
                    runTransition(2, 0);
                    Globals.timer = 0;
                    Globals.subPhase = 4;
                    break;
                }
                if (startHard) {
                    Globals.difficulty = 1;
                    GameView.screen.setDelay(10);
                    runTransition(2, 0);
                    Globals.timer = 0;
                    Globals.subPhase = 4;
                    break;
                }
                // savedState 2 forces the resume path even without a press. With savedState 0,
                // only the refusal sound plays, and the idle and timeout check below still runs.
                if (resumeSaved || savedState == 2) {
                    Globals.selection = 2;

                    // Only savedState 1 or 2 can resume.
                    if ((savedState != 1) && (savedState != 2)) {
                        GameView.sound.playSelectNo();
                    } else {
                        GameView.sound.playSelect();
                        GameView.hud.restoreLevelData();
                        GameView.hud.resetPacket(context);

                        // These are the same run flags a new game gets in sub-phase 4, except that
                        // startDelay is 0 rather than 120.
                        Globals.gameRunning = true;
                        Globals.sessionOpen = false;
                        Globals.bonusFlash = 0;
                        Globals.interstitialEligible = true;
                        Globals.startDelay = 0;
                        // A quit game gets one ship more than the engine reports, plus action 7,
                        // before the 3-2-1 countdown of sub-phase 16.
                        if (savedState == 1) {
                            FlurryAgent.logEvent("SG_Quit");
                            restoreSavedGame();
                            setShipCount(GameHelper.shipCount + 1);
                            startTransition(7, 0);
                            Globals.timer = 0;
                            Globals.subPhase = 16;
                            break;
                        }
                        if (savedState == 2) {
                            // Seconds since the save: Unix seconds minus 1000000000, minus
                            // savedTime, so savedTime must be stored with the same offset. A save
                            // 15 s old gives 720 resume frames, shown as 12 counting down to 1. A
                            // save 30 s old gives 240 frames, shown as 4 down to 1.
                            int secs = (int) (System.currentTimeMillis() / 1000 - 1000000000);
                            secs = secs - Globals.savedTime;

                            if (secs < 22) {
                                resumeFrames = 720;
                                Globals.eventParams.clear();
                                Globals.eventParams.put("secs", "" + secs);
                                FlurryAgent.logEvent("Options_PlaySavedGame", Globals.eventParams);
                            } else
                                resumeFrames = 240;

                            Globals.eventParams.clear();
                            Globals.eventParams.put("Rew", "" + Globals.rewardCount);
                            Globals.eventParams.put("Secs", "" + secs);
                            FlurryAgent.logEvent("SG_Ad", Globals.eventParams);

                            restoreSavedGame();
                            Globals.subPhase = 17;
                            break;
                        }
                    }
                } else if (enterOptions) {
                    // OPTIONS opens sub-phase 5 with its selector on the first row.
                    GameHud.resetCursor(0);
                    Globals.subPhase = 5;
                    break;
                }
                // Any other exit (a timeout, BACK or left on the controller) goes back to the
                // attract state through resetGame, which also restarts the overlay timers.
                if (Globals.timedOut || Globals.tapped || leftHeld) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    resetGame(true, context);
                }
                break;
            }
            case 4: // ready for play
                // Waits until the engine reports a non-zero GameHelper.bombCount after action 2,
                // then sets up a fresh game. Until that happens, action 2 is sent again every
                // frame.
                if (GameHelper.bombCount != 0)
                {
                    refreshScene();
                    // This is a plain assignment, not |=, so any other queued sound bits are
                    // dropped in favour of bit 12.
                    if (savedState != 2)
                        SoundManager.pendingSounds = 1<<12;
                    Globals.gameRunning = true;
                    Globals.sessionOpen = false;
                    Globals.bonusFlash = 0;
                    Globals.interstitialEligible = true;
                    // Fresh-game values: the bonus ladder starts at 3000, and continuesLeft 2
                    // allows two continue offers per game.
                    Globals.startDelay = 120;
                    Globals.modeBannerTimer = 120;
                    Globals.nextBonusScore = 3000;
                    Globals.continuesLeft = 2;
                    Globals.eventParams.clear();
                    Globals.eventParams.put("Games", "" + Globals.games);
                    if (Globals.difficulty == 0)
                        Globals.eventParams.put("DifficultyEasy", "");
                    else
                        Globals.eventParams.put("DifficultyHard", "");
                    if (Globals.joystickMode == 0)
                        Globals.eventParams.put("RelativeTouch", "");
                    else
                        Globals.eventParams.put("VirtualJoyStick", "");
                    // The third argument makes this a timed Flurry event. It is closed by
                    // endTimedEvent when the game ends in sub-phase 10 or is quit from the in-game
                    // menu.
                    FlurryAgent.logEvent(GameHelper.gameStartEvent, Globals.eventParams, true);
                    if (Globals.bluetoothConnected)
                        FlurryAgent.logEvent("Options_BlueToothConnected");
                    // loggedIn is set after the first send, so this event isn't repeated while the
                    // flag stays true.
                    if (!Globals.loggedIn && GameView.services.isSignedIn()) {
                        FlurryAgent.logEvent("GPGS_SessionsLoggedIn");
                        Globals.loggedIn = true;
                    }
                    GameHud.resetCursor(0);
                    Globals.subPhase = 6;
                }  else {
                    // The engine isn't ready yet. On timer 1..19 only action 2 repeats. On timer
                    // 20..40 a second step is added, alternating action 2 and action 0 every two
                    // frames. On timer 41 it gives up and resets to the attract state.
                    runTransition(2, 0);
                    Globals.timer++;
                    if (Globals.timer >= 20) {
                        if (Globals.timer <= 40) {
                            if ((Globals.frameCount & 0x02) == 0x02)
                                runTransition(2, 0);
                            else
                                runTransition(0, 0);
                        } else
                            resetGame(true, context);
                    }
                }
                break;
            case 5: { // options screen
                // menuOpen is set every frame while the options screen shows, and cleared on every
                // way out.
                Globals.menuOpen = true;
                refreshScene();
                float stroke = GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 32, "tap an option", textScale, 2);
                float scale = Globals.spriteScale;
                float iconX = 22 * scale;
                float rowGap = 33 * scale;
                float fontSize = scale * 8;
                float smallFont = scale * 7;
                float firstRow = stroke + 68 * scale;
                // The first row's icon is only hit-tested by touch. It queues sound bit 12 by
                // assignment, the same sample sound the in-game menu plays, and the controller
                // cursor can't reach it.
                if (GameView.text.isHit(TextRenderer.leftX + iconX, 0 * rowGap + firstRow)) {
                    SoundManager.pendingSounds = 1<<12;
                }
                float gamesY = 1 * rowGap + firstRow;
                // The non-short-circuit | makes sure the label is drawn even on a frame where the
                // icon was hit.
                boolean openGames = GameView.text.drawSprite(330, TextRenderer.leftX + iconX, gamesY)
                        | GameView.text.drawSelectable(TextRenderer.leftX + Globals.spriteScale * 38, gamesY - fontSize / 2, "Google Play Games", fontSize, 1, true);
                float bluetoothY = firstRow + rowGap * 2;
                boolean openBluetooth = GameView.text.drawSprite(38, TextRenderer.leftX + iconX, bluetoothY);
                float bluetoothTextY = bluetoothY - smallFont / 2;
                openBluetooth |= GameView.text.drawSelectable(TextRenderer.leftX + Globals.spriteScale * 38, bluetoothTextY, "Bluetooth:", smallFont, 1, false);
                // Without a controller the value reads "none". With one, "map buttons" blinks on
                // two frames of every four.
                if (!Globals.bluetoothConnected) {
                    openBluetooth |= GameView.text.drawSelectable(TextRenderer.leftX + Globals.spriteScale * 38 + 11 * smallFont, bluetoothTextY, "none", smallFont, 2, false);
                } else if ((Globals.frameCount & 2) == 0) {
                    openBluetooth |= GameView.text.drawSelectable(TextRenderer.leftX + Globals.spriteScale * 38 + 10.5f * smallFont, bluetoothTextY, "map buttons", smallFont * 0.9f, 2, false);
                }
                GameView.text.setCursor(fontSize, firstRow + rowGap * 3);

                float okSize = Globals.spriteScale * 10;
                GameView.renderer.updateSpriteSize(42);
                // The OK button sits half its scaled width in from the right edge and 12 units
                // above bottomY.
                float okX = Globals.screenWidth - Globals.spriteWidth * TextRenderer.scale / 2;
                float okY = TextRenderer.bottomY - Globals.spriteScale * 12;
                boolean done = GameView.text.drawButton(42, okX, okY, "OK", okSize, 1, 1);

                GameHud.drawSelector();
                Globals.cursorFlipped = false;
                switch (Globals.selection) {
                    case 0: Globals.cursorX = Globals.centerX + 72 * Globals.spriteScale; Globals.cursorY = gamesY; break;
                    case 1: Globals.cursorX = Globals.centerX + 82 * Globals.spriteScale; Globals.cursorY = bluetoothY; break;
                    // On OK the cursor goes to the button's left side and is mirrored, unlike the
                    // rows, where it sits to the right.
                    case 2: Globals.cursorX = okX - Globals.spriteWidth * 1.1f * TextRenderer.scale; Globals.cursorY = okY; Globals.cursorFlipped = true; break;
                }
                if (GameHud.cycleSelectionA(0, 2)) {
                    switch (Globals.selection) {
                        case 0: openGames = true; break;
                        case 1: openBluetooth = true; break;
                        case 2: done = true; break;
                    }
                }
                boolean leftHeld = GameHud.isLeftHeld();
                GameHud.clearKeyFlags();

                // Picking the Bluetooth row with no controller connected only plays the refusal
                // sound, and the screen stays.
                if (!Globals.bluetoothConnected && openBluetooth) {
                    GameView.sound.playSelectNo();
                    openBluetooth = false;
                }
                if (openGames) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.menuOpen = false;
                    GameHud.resetCursor(0);
                    Globals.subPhase = 18;
                    break;
                }
                if (openBluetooth) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameView.sound.playSelect();
                    Globals.menuOpen = false;
                    GameHud.resetCursor(0);
                    Globals.subPhase = 19;
                    break;
                }
                // OK, a timeout, BACK or left all return to the title. The select sound is added
                // only when OK wasn't the cause.
                if (done || Globals.timedOut || Globals.tapped || leftHeld) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    if (!done)
                        GameView.sound.playSelect();
                    Globals.menuOpen = false;
                    Globals.pausedMenu = false;
                    // Cursor 3 puts the title selector back on OPTIONS.
                    GameHud.resetCursor(3);
                    TextRenderer.resetMenu();
                    Globals.subPhase = 3;
                }
                break;
            }
            case 6: // main level loop
                updateScene();

                // playState 4 with shipCount 1 ends play and leads to the continue check after the
                // badge.
                if ((GameHelper.playState == 4) && (GameHelper.shipCount == 1))
                {
                    // The stage and level stored here are what sub-phase 10 reports later, since
                    // the continue screens don't recompute them. Because playState is 4 on this
                    // path, canOpenGameMenu refuses a tap in the same frame, so sub-phase 9 isn't
                    // overwritten.
                    updateStageLevel();
                    Globals.subPhase = 9;  // game over
                    Globals.timer = 0;
                }

                if (GameHelper.score >= Globals.nextBonusScore)
                {
                    // The assignment replaces any other pending sound bits with the bonus sound,
                    // bit 5, and bonusFlash 128 starts the flash.
                    SoundManager.pendingSounds = 1 << 5;
                    Globals.bonusFlash = 128;  // bonus ship flash

                    // Each threshold fires once because the target moves on: 3000, then 6000, then
                    // 9000, then 777777. The 3000 step only flashes and plays a sound; the later
                    // two also call setShipCount.
                    if (Globals.nextBonusScore == 3000)
                        Globals.nextBonusScore = 6000;
                    else if (Globals.nextBonusScore == 6000)
                    {
                        setShipCount(GameHelper.shipCount + 1);
                        Globals.nextBonusScore = 9000;
                    }
                    else if (Globals.nextBonusScore == 9000)
                    {
                        setShipCount(GameHelper.shipCount + 1);
                        Globals.nextBonusScore = 777777;
                    }
                }

                // BACK opens the in-game menu only when canOpenGameMenu allows it. Otherwise
                // the flag stays set.
                if (Globals.tapped && canOpenGameMenu())
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    // Sub-phase 7 is a one-frame setup, and the menu itself is drawn in 8.
                    Globals.subPhase = 7;
                }
                break;
            case 7: // in-game menu
                // Play stops and sounds pause. Cursor 1 below starts the selector on the right
                // button, which resumes play.
                Globals.gameRunning = false;
                Globals.actionQueued = false;
                // The volume is snapshotted when the menu opens. Sub-phase 8 restarts the
                // music only if the volume changed while the menu was shown.
                menuOpenVolume = GameView.sound.getVolume();
                GameHud.clearKeyFlags();
                // refreshView redraws the last frame without stepping the engine, so the game
                // stays frozen behind the menu.
                refreshView();
                GameView.sound.pauseSounds();
                GameHud.resetCursor(1);
                Globals.subPhase = 8;
                break;
            case 8: {
                Globals.menuOpen = true;
                refreshView();
                float stroke = GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 24, "End Your Game?", textScale, 1);

                float fontSize = Globals.spriteScale * 7.5f;
                GameView.hud.drawTextCentered("your game will be saved", Globals.centerX - 21 * fontSize / 2, stroke + Globals.spriteScale * 45, fontSize, fontSize, 0);

                float leftButtonX = TextRenderer.leftX + 18 * Globals.spriteScale;
                float rightButtonX = TextRenderer.rightX - 18 * Globals.spriteScale - TextRenderer.buttonWidth;
                float y0 = Globals.spriteScale * 68 + stroke;
                // The controller mapping below treats result 1 as the left button (end game) and 2
                // as the right (keep playing), matching the two cursor positions.
                int expectedResult = GameView.text.pickOption(leftButtonX, y0, rightButtonX, y0);

                float iconOffset = Globals.spriteScale * 30;
                if (GameView.text.isHit(TextRenderer.leftX + iconOffset, Globals.spriteScale * 126 + stroke)) {
                    SoundManager.pendingSounds = 1<<12;  // a sample sound at the current volume
                    GameView.sound.playPendingSounds();
                }

                GameView.text.setCursor(8*Globals.spriteScale, stroke + Globals.spriteScale * 167);

                GameHud.drawSelector();

                Globals.cursorFlipped = false;
                switch(Globals.selection) {
                    case 0: Globals.cursorX = leftButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                    case 1: Globals.cursorX = rightButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                }
                // When cycleSelectionC reports a choice, selection 0 becomes result 1 and
                // selection 1 becomes result 2, the same as tapping that button.
                if (GameHud.cycleSelectionC(0, 1)) {
                    switch(Globals.selection)
                    {
                        case 0: expectedResult = 1; break;
                        case 1: expectedResult = 2;  break;
                    }
                }

                // isDisabled is read before clearKeyFlags and is handled below in the same way as
                // BACK.
                boolean t = GameHud.isDisabled();
                GameHud.clearKeyFlags();

                // BACK, a timeout or disabled input all mean "keep playing", the same as the right
                // button.
                if ((expectedResult == 2) || Globals.tapped || Globals.timedOut || t)
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.gameRunning = true;
                    GameView.sound.resumeSounds();
                    TextRenderer.resetMenu();
                    Globals.menuOpen = false;
                    Globals.pausedMenu = false;
                    if (menuOpenVolume != GameView.sound.getVolume()) // volume changed while the menu was open
                        GameView.sound.restartSpaceMonster();
                    Globals.subPhase = 6;
                }

                // Left button: the game is quit. savePacket gets 1, the same number the title
                // treats as a quit game (savedState 1, "Resuming the game you quit"). The timed
                // game event is closed before the quit is logged.
                if (expectedResult == 1) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameView.sound.stopSpaceMonster();
                    Globals.menuOpen = false;
                    Globals.pausedMenu = false;
                    updateStageLevel();
                    TextRenderer.resetMenu();
                    FlurryAgent.endTimedEvent(GameHelper.gameStartEvent);
                    Globals.eventParams.clear();
                    Globals.eventParams.put("Games", "" + Globals.games);
                    Globals.eventParams.put("Stage", "" + stageLevel);
                    Globals.eventParams.put("Level", "" + level);
                    Globals.eventParams.put("MaxStage", "" + Globals.maxStage);
                    Globals.eventParams.put("MaxLevel", "" + Globals.maxLevel);
                    FlurryAgent.logEvent("RET_QuitGame", Globals.eventParams);
                    GameView.hud.savePacket(context, 1,0,0);
                    resetGame(true, context);
                }
                break;
            }
            case 9:  // game over: badge, then the continue offer
                updateScene();
                GameView.hud.drawBadge();
                Globals.timer++;
                // The timer starts at 0 and must pass 94, so the badge shows for 95 frames
                // before continuing.
                if (Globals.timer > 94)
                {
                    GameView.sound.stopAll();

                    // continuesLeft starts at 2, so the first two game overs of a game offer a
                    // continue and the third goes straight to the tally.
                    if (Globals.continuesLeft != 0) {
                        Globals.continuesLeft--;
                        Globals.subPhase = 13;
                    }  else startGameOverTally();
                }
                break;
            case 10: // one game done
                updateScene();
                GameView.hud.drawBadge();
                Globals.timer++;
                // The badge stays for 128 frames, because the timer counts from 0 and the check
                // fires on reaching 128. After that the game is counted and reported.
                if (Globals.timer >= 128)
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.games++;
                    // stageLevel and level still hold what updateStageLevel stored when sub-phase
                    // 6 ended play.
                    GameView.services.reportStats(GameHelper.score, stageLevel, level);
                    GameView.services.flushStats(context);
                    FlurryAgent.endTimedEvent(GameHelper.gameStartEvent);
                    Globals.eventParams.clear();
                    Globals.eventParams.put("Games", "" + Globals.games);
                    Globals.eventParams.put("Stage", "" + stageLevel);
                    Globals.eventParams.put("Level", "" + level);
                    Globals.eventParams.put("MaxStage", "" + Globals.maxStage);
                    Globals.eventParams.put("MaxLevel", "" + Globals.maxLevel);
                    FlurryAgent.logEvent("Misc_Game", Globals.eventParams);

                    Globals.eventParams.clear();
                    Globals.eventParams.put("ScoreAllowed", "" + Globals.scoreAllowed);
                    Globals.eventParams.put("ScoreAllowedPreCap", "" + Globals.scoreAllowedPreCap);
                    Globals.eventParams.put("Score", "" + GameHelper.score);
                    FlurryAgent.logEvent("RET_Score", Globals.eventParams);

                    // Difficulty goes back to hard for the next game, whatever was chosen for this
                    // one.
                    setHardDifficulty();

                    // When shouldPromptRating returns true it has already switched to the rating
                    // prompt. Otherwise the attract state follows, and false keeps the overlay
                    // timers running.
                    if (!shouldPromptRating())
                        resetGame(false, context);
                }
                break;
            case 11:
                // Waits for the interstitial opened by resetGame. interstitialEligible is cleared
                // before the following resetGame calls, so they can't open another one straight
                // away.
                GameView.overlay.updateTimers();

                if (GameView.ads.isInterstitialDone()) {
                    Globals.interstitialEligible = false;
                    if (Globals.adReady) {
                        FlurryAgent.logEvent("Mon_Interstitial1");
                        interstitialFrames = 0;
                        Globals.subPhase = 12;
                    } else {
                        FlurryAgent.logEvent("Mon_NOInterstitial1");
                        resetGame(false, context);
                    }
                }
                break;
            case 12:
                GameView.overlay.updateTimers();
                interstitialFrames++;
                // After 150 frames the ad is treated as done even if no close arrived.
                if (interstitialFrames > 150) {
                    Globals.adDone = true;
                }
                if (Globals.adDone) {
                    GameView.ads.closeAd();
                    resetGame(false, context);
                }
                break;
            case 13:  // continue
                Globals.gameRunning = false;
                Globals.tapped = false;
                Globals.actionQueued = false;
                GameHud.clearKeyFlags();
                refreshView();
                GameView.hud.drawBadge();
                GameHud.resetCursor(0);
                // The offer lasts 270 frames. lastSeg starts at 9, the first digit shown, so no
                // beep sounds on the first frame.
                countdown = 270;
                lastSeg = 270 / 30;
                FlurryAgent.logEvent(GameHelper.eogContinueEvent);
                Globals.subPhase = 14;
                break;
            case 14: {
                refreshView();
                GameView.hud.drawBadge();
                float stroke = GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 32, "Continue?", textScale*1.3f, 1);

                float fontSize = Globals.spriteScale * 8.5f;
                GameView.hud.drawTextCentered("with 3 lives", Globals.centerX - 10 * fontSize / 2, stroke + Globals.spriteScale * 58, fontSize, fontSize, 0);

                float leftButtonX = TextRenderer.leftX + 18 * Globals.spriteScale;
                float rightButtonX = TextRenderer.rightX - 18 * Globals.spriteScale - TextRenderer.buttonWidth;
                float y0 = Globals.spriteScale * 88 + stroke;
                int expectedResult = GameView.text.pickOption(leftButtonX, y0, rightButtonX, y0);

                GameView.renderer.updateSpriteSize(565);
                Globals.spriteWidth *= 0.55f;
                Globals.spriteHeight *= 0.55f;
                float w = Globals.spriteWidth/2, hh = Globals.spriteHeight/2;
                // x reduces to centerX − spriteWidth/2 and y to y0 + 2 units, so the sprite at 55%
                // scale is centred, and the rotation pivot (x + w, y + hh) is its middle.
                float x = Globals.centerX - Globals.spriteWidth/2 + Globals.spriteWidth/2 - w;
                float y = Globals.spriteScale * 2 + y0 - hh + Globals.spriteHeight/2;
                // pingPong gets the frame's position in a 64-frame cycle, shifted by 10, with
                // limits −16 and 16.
                int angle = GameView.hud.pingPong((Globals.frameCount + 10) & 63, -16, 16);
                GameView.renderer.addRotatedSprite(565, x, y, Globals.spriteWidth, Globals.spriteHeight, angle, x + w, y + hh, false, false);

                // countdown 270 shows 9, 269..240 show 8, and so on down to 29..1, which show 0.
                // Each change of digit beeps, nine beeps in all, and reaching 0 sets timedOut,
                // which quits below.
                GameView.hud.drawNumber(Globals.centerX, stroke + Globals.spriteScale * 140, countdown / 30, 26 * Globals.spriteScale, 2);
                if (countdown / 30 != lastSeg) {
                    GameView.sound.playBeep();
                    lastSeg = countdown / 30;
                }
                countdown--;
                if (countdown == 0) Globals.timedOut = true;

                GameHud.drawSelector();

                Globals.cursorFlipped = false;
                switch(Globals.selection) {
                    case 0: Globals.cursorX = leftButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                    case 1: Globals.cursorX = rightButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                }
                if (GameHud.cycleSelectionC(0, 1)) {
                    switch(Globals.selection)
                    {
                        case 0: expectedResult = 1; break;
                        case 1: expectedResult = 2;  break;
                    }
                }
                boolean t = GameHud.isDisabled();
                GameHud.clearKeyFlags();

                // No, a timeout or disabled input marks play as running again and hands over to
                // the tally in sub-phase 10.
                if ((expectedResult == 2) || Globals.timedOut || t)  // quit game
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.gameRunning = true;
                    startGameOverTally();
                } else if (expectedResult == 1) { // watch an ad to continue
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    FlurryAgent.logEvent(GameView.screen.accEventName);
                    // Starts the rewarded-ad flow in phase 3. updateAdWait comes back to phase 1,
                    // sub-phase 15, with adResult set, and tag 0 goes into Globals.adTag.
                    requestAd(1, 15, 0);
                }
                break;
            }
            case 15:
                // adResult is 1 only when updateAdWait granted a reward. A result of 0 or 2 ends
                // the game through startGameOverTally.
                if (adResult != 1)
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.gameRunning = true;
                    startGameOverTally();
                } else {
                    // Rewarded: the engine gets 4 ships and play resumes in sub-phase 6 straight
                    // away, without a countdown.
                    setShipCount(4);
                    Globals.gameRunning = true;
                    Globals.subPhase = 6;
                }
                break;
            case 16: // resume a quit game
                // pendingSounds is zeroed on every countdown frame, which keeps the countdown
                // silent.
                SoundManager.pendingSounds = 0;
                Globals.timer++;
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - 16 * Globals.spriteScale, "Resuming the game", Globals.spriteScale * 8, 0);
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - 0 * Globals.spriteScale, "you quit", Globals.spriteScale * 8, 0);
                // Shows 3, 2, 1. Timer 1..60 gives 3, 61..120 gives 2, and 121 on gives 1. The
                // frame is computed from timer 61 on, and play resumes after timer 180.
                GameView.hud.drawNumber(Globals.centerX, Globals.spriteScale * 24 + TextRenderer.midY, (180 - Globals.timer)/60+1, 12 * Globals.spriteScale, 2);
                GameView.hud.drawGameMode(TextRenderer.midY + 96 * Globals.spriteScale);
                if (Globals.timer <= 60) return;
                computeFrame();
                if (Globals.timer <= 180) return;
                // Past timer 180 one full drawn step runs. If the frame reports stage code 6,
                // action 8 is sent as well before play resumes.
                advanceGame();
                if ((GameHelper.levelAndStage & 15) == 6)
                    startTransition(8, 0);
                Globals.subPhase = 6;
                break;
            case 17: { // resume after watching an ad
                resumeFrames--;
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - 16 * Globals.spriteScale, "Resuming the game you", Globals.spriteScale * 8, 0);
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - 0 * Globals.spriteScale, "lost while watching ad", Globals.spriteScale * 8, 0);
                GameView.hud.drawNumber(Globals.centerX, TextRenderer.midY + 24 * Globals.spriteScale, resumeFrames/60+1, Globals.spriteScale * 12, 2);
                GameView.text.drawText(Globals.centerX, TextRenderer.midY + 72 * Globals.spriteScale, "( Continuing your", Globals.spriteScale * 8, 1);
                GameView.text.drawText(Globals.centerX, TextRenderer.midY + 88 * Globals.spriteScale, "game with 3 lives )", Globals.spriteScale * 8, 1);
                float modeY = TextRenderer.midY + Globals.spriteScale * 164;

                // Keeps the mode line at least 12 units above the screen bottom on short screens.
                if (modeY > Globals.screenHeight - Globals.spriteScale * 12)
                    modeY = Globals.screenHeight - Globals.spriteScale * 12;
                GameView.hud.drawGameMode(modeY);
                if (resumeFrames > 0) return;
                // At zero the engine gets 4 ships, takes one drawn step and one further step, and
                // then play continues in sub-phase 6.
                setShipCount(4);
                advanceGame();
                computeFrame();
                Globals.subPhase = 6;
                break;
            }
            case 18: { // sign-in / leaderboard screen
                refreshScene();
                float stroke = GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 18, "Google Play-", textScale, 2);
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 34, "Games Services", textScale, 2);

                float scale = Globals.spriteScale;
                float labelOffset = 62 * scale;
                float offset = 51 * scale + labelOffset;
                float lineGap = 18 * scale;
                float fontSize = scale * 8;
                float iconMargin = scale * 4;
                boolean done;
                boolean leftHeld;
                // The two layouts have separate selector ranges: 0..2 when signed in and 0..1 when
                // not. Both end with the same exit check below.
                if (GameView.services.isSignedIn()) {
                    float labelY = labelOffset + stroke;
                    GameView.text.drawText(Globals.centerX, labelY + 0 * lineGap, "Signed-in as:", fontSize, 1);
                    String name = GameView.services.getDisplayName();
                    // A null display name shows as ???. Locale.ROOT keeps the lower-casing
                    // independent of the device language.
                    String shownName = (name == null ? "???" : name).toLowerCase(Locale.ROOT);
                    GameView.text.drawText(Globals.centerX, labelY + 1 * lineGap, shownName, fontSize, 0);

                    float buttonsY = stroke + offset;
                    float signOutY = 0 * lineGap + buttonsY;
                    boolean signout = GameView.text.drawButton(43, Globals.centerX, signOutY, "Sign-out", fontSize, 1, 1);

                    float leaderboardY = buttonsY + lineGap * 2;
                    // | rather than || makes sure the icon is drawn even on a frame where the
                    // button was pressed.
                    boolean leaderboard = GameView.text.drawButton(43, Globals.centerX, leaderboardY, "Leaderboards", fontSize, 1, 1)
                            | GameView.text.drawSprite(339, TextRenderer.leftX + iconMargin + TextRenderer.spriteWidth(339) / 2, leaderboardY);

                    float okSize = Globals.spriteScale * 10;
                    GameView.renderer.updateSpriteSize(42);
                    float mx = Globals.screenWidth - Globals.spriteWidth * TextRenderer.scale / 2;
                    float my = TextRenderer.bottomY - Globals.spriteScale * 12;
                    done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                    GameHud.drawSelector();

                    Globals.cursorFlipped = false;
                    switch (Globals.selection) {
                        case 0:
                            Globals.cursorX = Globals.centerX + 67 * Globals.spriteScale;
                            Globals.cursorY = signOutY;
                            break;
                        case 1:
                            Globals.cursorX = Globals.centerX + 67 * Globals.spriteScale;
                            Globals.cursorY = leaderboardY;
                            break;
                        case 2:
                            Globals.cursorX = mx - Globals.spriteWidth * 1.1f * TextRenderer.scale;
                            Globals.cursorY = my;
                            Globals.cursorFlipped = true;
                            break;
                    }
                    if (GameHud.cycleSelectionA(0, 2)) {
                        switch (Globals.selection) {
                            case 0:
                                signout = true;
                                break;
                            case 1:
                                leaderboard = true;
                                break;
                            case 2:
                                done = true;
                                break;
                        }
                    }
                    leftHeld = GameHud.isLeftHeld();
                    GameHud.clearKeyFlags();

                    // Signing out or opening leaderboards keeps this screen, and the next frame
                    // draws whichever layout matches the new sign-in state.
                    if (signout) {
                        Globals.actionQueued = false;
                        GameView.services.signOut();
                        FlurryAgent.logEvent("GPGS_ManuallyLoggedOff");
                    }

                    if (leaderboard) {
                        Globals.actionQueued = false;
                        GameView.services.showLeaderboards();
                        FlurryAgent.logEvent("GPGS_ViewedLeaderboards");
                    }
                } else {
                    float lineOffset = lineGap * 1;
                    GameView.text.drawText(Globals.centerX, labelOffset + stroke + lineOffset, "not signed in", fontSize, 1);
                    float signInY = stroke + offset + lineOffset;
                    boolean connect = GameView.text.drawButton(43, Globals.centerX, signInY, "Sign-in", fontSize, 1, 1);

                    float okSize = Globals.spriteScale * 10;
                    GameView.renderer.updateSpriteSize(42);
                    float mx = Globals.screenWidth - Globals.spriteWidth * TextRenderer.scale / 2;
                    float my = TextRenderer.bottomY - Globals.spriteScale * 12;
                    done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                    GameHud.drawSelector();
                    Globals.cursorFlipped = false;
                    switch (Globals.selection) {
                        case 0: Globals.cursorX = Globals.centerX + 67 * Globals.spriteScale; Globals.cursorY = signInY; break;
                        case 1: Globals.cursorX = mx - Globals.spriteWidth * 1.1f * TextRenderer.scale; Globals.cursorY = my; Globals.cursorFlipped = true; break;
                    }
                    if (GameHud.cycleSelectionA(0, 1)) {
                        switch (Globals.selection) {
                            case 0: connect = true; break;
                            case 1: done = true; break;
                        }
                    }
                    leftHeld = GameHud.isLeftHeld();
                    GameHud.clearKeyFlags();

                    if (connect) {
                        Globals.actionQueued = false;
                        GameView.services.signIn();
                        FlurryAgent.logEvent("GPGS_ManuallyLoggedOn");
                    }
                }

                // Returns to the options screen with its selector on the first row. The select
                // sound is added only when OK wasn't the cause.
                if (done || Globals.timedOut || Globals.tapped || leftHeld)
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    if (!done)
                        GameView.sound.playSelect();
                    GameHud.resetCursor(0);
                    Globals.subPhase = 5;
                }
                break;
            }
            case 19: { // bluetooth map screen
                refreshScene();
                float stroke = GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 18, "map bluetooth", textScale, 2);
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 34, "controller", textScale, 2);

                float lineGap = 18 * Globals.spriteScale;
                float fontSize = Globals.spriteScale * 8;
                float x0 = TextRenderer.leftX + Globals.spriteScale * 24;
                float y0 = stroke + Globals.spriteScale * 51;
                float rowA = 0 * lineGap + y0;
                float rowB = 1 * lineGap + y0;
                float rowX = lineGap * 2 + y0;
                float rowY = 3 * lineGap + y0;
                float stickY = y0 + lineGap * 4;
                GameView.hud.drawTextCentered("button a:", x0, rowA, fontSize, fontSize, 1);
                GameView.hud.drawTextCentered("button b:", x0, rowB, fontSize, fontSize, 1);
                GameView.hud.drawTextCentered("button x:", x0, rowX, fontSize, fontSize, 1);
                GameView.hud.drawTextCentered("button y:", x0, rowY, fontSize, fontSize, 1);
                GameView.hud.drawTextCentered("l-thumbstick:", x0 - Globals.spriteScale * 16, stickY, fontSize, fontSize, 1);

                // Each of the five inputs shows Fire for 0 and Warp for any other value.
                if (Globals.mapButtonA == 0)
                    GameView.hud.drawTextCentered("Fire", x0 + 10 * fontSize, rowA, fontSize, fontSize, 2);
                else
                    GameView.hud.drawTextCentered("Warp", x0 + 10 * fontSize, rowA, fontSize, fontSize, 2);
                if (Globals.mapButtonB == 0)
                    GameView.hud.drawTextCentered("Fire", x0 + 10 * fontSize, rowB, fontSize, fontSize, 2);
                else
                    GameView.hud.drawTextCentered("Warp", x0 + 10 * fontSize, rowB, fontSize, fontSize, 2);
                if (Globals.mapButtonX == 0)
                    GameView.hud.drawTextCentered("Fire", x0 + 10 * fontSize, rowX, fontSize, fontSize, 2);
                else
                    GameView.hud.drawTextCentered("Warp", x0 + 10 * fontSize, rowX, fontSize, fontSize, 2);
                if (Globals.mapButtonY == 0)
                    GameView.hud.drawTextCentered("Fire", x0 + 10 * fontSize, rowY, fontSize, fontSize, 2);
                else
                    GameView.hud.drawTextCentered("Warp", x0 + 10 * fontSize, rowY, fontSize, fontSize, 2);
                if (Globals.mapStick == 0)
                    GameView.hud.drawTextCentered("Fire", x0 + 12 * fontSize, stickY, fontSize, fontSize, 2);
                else
                    GameView.hud.drawTextCentered("Warp", x0 + 12 * fontSize, stickY, fontSize, fontSize, 2);

                float okSize = Globals.spriteScale * 10;
                GameView.renderer.updateSpriteSize(42);
                float mx = Globals.screenWidth - Globals.spriteWidth * TextRenderer.scale / 2;
                float my = TextRenderer.bottomY - Globals.spriteScale * 12;
                boolean done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                GameHud.drawSelector();

                Globals.cursorFlipped = false;
                switch (Globals.selection) {
                    case 0: Globals.cursorX = x0 + 14.5f * fontSize; Globals.cursorY = rowA + fontSize / 2; break;
                    case 1: Globals.cursorX = x0 + 14.5f * fontSize; Globals.cursorY = rowB + fontSize / 2; break;
                    case 2: Globals.cursorX = x0 + 14.5f * fontSize; Globals.cursorY = rowX + fontSize / 2; break;
                    case 3: Globals.cursorX = x0 + 14.5f * fontSize; Globals.cursorY = rowY + fontSize / 2; break;
                    case 4: Globals.cursorX = x0 + 16.5f * fontSize; Globals.cursorY = stickY + fontSize / 2; break;
                    case 5: Globals.cursorX = mx - Globals.spriteWidth * 1.1f * TextRenderer.scale; Globals.cursorY = my; Globals.cursorFlipped = true; break;
                }
                // cycleSelectionB covers the five inputs and OK. Choosing an input flips its value
                // with ^= 1 in place, between 0 and 1, and the screen stays open.
                if (GameHud.cycleSelectionB(0, 5)) {
                    switch (Globals.selection) {
                        case 0: Globals.mapButtonA ^= 1; break;
                        case 1: Globals.mapButtonB ^= 1; break;
                        case 2: Globals.mapButtonX ^= 1; break;
                        case 3: Globals.mapButtonY ^= 1; break;
                        case 4: Globals.mapStick ^= 1; break;
                        case 5: done = true; break;
                    }
                }
                boolean btnA = GameHud.isDisabled();
                GameHud.clearKeyFlags();
                if (!Globals.bluetoothConnected) Globals.tapped = true;  // leave the screen once the controller is gone

                if (Globals.tapped || btnA || Globals.timedOut || done) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    // Mappings are saved on every exit, and cursor 1 puts the options selector
                    // back on the Bluetooth row.
                    GameView.hud.saveOptions(context);
                    GameView.sound.playSelect();
                    GameHud.resetCursor(1);
                    Globals.subPhase = 5;
                }
                break;
            }
            case 20: { // quit confirmation screen
                refreshView();
                float stroke = GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 56, "exit app?", Globals.spriteScale * 11, 1);
                float leftButtonX = TextRenderer.leftX + 18 * Globals.spriteScale;
                float rightButtonX = TextRenderer.rightX - 18 * Globals.spriteScale - TextRenderer.buttonWidth;
                float y0 = stroke + 88 * Globals.spriteScale;
                int expectedResult = GameView.text.pickOption(leftButtonX, y0, rightButtonX, y0);
                GameHud.drawSelector();
                Globals.cursorFlipped = false;
                switch(Globals.selection) {
                    case 0: Globals.cursorX = leftButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                    case 1: Globals.cursorX = rightButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                }
                if (GameHud.cycleSelectionC(0, 1)) {
                    switch(Globals.selection)
                    {
                        case 0: expectedResult = 1; break;
                        case 1: expectedResult = 2;  break;
                    }
                }
                boolean t = GameHud.isDisabled();
                GameHud.clearKeyFlags();

                // Only the left button exits; BACK or a timeout returns to the title idle state.
                if ((expectedResult == 2) || Globals.tapped || Globals.timedOut || t) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.subPhase = 1;
                } else if (expectedResult == 1) { // "yes, exit" selected
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    // startExitFlow saves, calls the native ElS and switches to the exit screen
                    // (phase 4).
                    startExitFlow(context);
                }
                break;
            }
        }
    }

    /**
     * Phase 2, the rating prompt. Sub-phase 0 asks whether the player enjoys the game, and 1
     * collects a reason after a no. Sub-phases 2 and 3 offer the store page (timer 0 after a first
     * win, 1 for a reminder), and 4 waits for the return from the store. Every frame first redraws
     * the frozen game and plays pending sounds.
     */
    private void updateRatingPrompt(Context context) {
        float fontSize = 8 * Globals.spriteScale;
        refreshView();
        GameView.sound.playPendingSounds();
        float stroke = GameView.text.layoutTop();

        switch (Globals.subPhase) {
            case 0: {
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 56, "enjoying Pleiades?", Globals.spriteScale * 9, 1);
                float leftButtonX = TextRenderer.leftX + 18 * Globals.spriteScale;
                float rightButtonX = TextRenderer.rightX - 18 * Globals.spriteScale - TextRenderer.buttonWidth;
                float y0 = stroke + 88 * Globals.spriteScale;
                int expectedResult = GameView.text.pickOption(leftButtonX, y0, rightButtonX, y0);

                GameHud.drawSelector();
                Globals.cursorFlipped = false;
                switch(Globals.selection) {
                    case 0: Globals.cursorX = leftButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                    case 1: Globals.cursorX = rightButtonX + TextRenderer.buttonWidth; Globals.cursorY = y0 + TextRenderer.buttonHeight / 2; break;
                }
                if (GameHud.cycleSelectionC(0, 1)) {
                    switch(Globals.selection)
                    {
                        case 0: expectedResult = 1; break;
                        case 1: expectedResult = 2;  break;
                    }
                }
                GameHud.clearKeyFlags();
                if (expectedResult == 2)
                {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    FlurryAgent.logEvent("Rate_NotReally");
                    GameHud.resetCursor(0);
                    Globals.subPhase = 1;
                } else if (expectedResult == 1) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    FlurryAgent.logEvent("Rate_OhYes");
                    GameHud.resetCursor(0);
                    Globals.subPhase = 2;
                }
                break;
            }
            // Every reason line is drawn each frame. If more than one reports a hit, the later
            // line wins, so c ends as 1..4, or 0 for none.
            case 1: {
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 32, "Sorry to hear that.", fontSize, 1);
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 56, "Please tap the ", fontSize, 1);
                GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 68, "most likely reason:", fontSize, 1);
                float reasonX = 40 * Globals.spriteScale;
                float reason1Y = TextRenderer.menuTop + Globals.spriteScale * 88;
                int c = GameView.text.drawSelectable(reasonX, reason1Y, "^  It's too hard", fontSize, 2, true) ? 1 : 0;
                float reason2Y = TextRenderer.menuTop + Globals.spriteScale * 112;
                if (GameView.text.drawSelectable(reasonX, reason2Y, "^  It's too easy", fontSize, 2, true)) c = 2;
                float reason3Y = TextRenderer.menuTop + Globals.spriteScale * 136;
                if (GameView.text.drawSelectable(reasonX, reason3Y, "^  Controls suck", fontSize, 2, true)) c = 3;
                float reason4Y = TextRenderer.menuTop + Globals.spriteScale * 160;
                if (GameView.text.drawSelectable(reasonX, reason4Y, "^  technical issues", fontSize, 2, true)) c = 4;
                GameHud.drawSelector();
                Globals.cursorFlipped = true;
                Globals.cursorX = reasonX - Globals.spriteScale * 20;
                switch (Globals.selection) {
                    case 0: Globals.cursorY = reason1Y + Globals.spriteScale * 4; break;
                    case 1: Globals.cursorY = reason2Y + Globals.spriteScale * 4; break;
                    case 2: Globals.cursorY = reason3Y + Globals.spriteScale * 4; break;
                    case 3: Globals.cursorY = reason4Y + Globals.spriteScale * 4; break;
                }
                // A controller choice on selections 0..3 maps to reasons 1..4.
                if (GameHud.cycleSelectionA(0, 3))
                    c = Globals.selection+1;
                GameHud.clearKeyFlags();
                if (c != 0) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.eventParams.clear();
                    Globals.eventParams.put("Reason", "" + c);
                    FlurryAgent.logEvent("NotEnjoyReason", Globals.eventParams);
                    // rateMode 3 is neither 0 nor 14, so shouldPromptRating won't ask again.
                    Globals.rateReminder = 0;
                    Globals.rateMode = 3;
                    resetGame(true, context);
                }
                break;
            }
            // Sub-phase 2 follows a yes and 3 follows a reminder. Only the timer tells them apart,
            // choosing the text and the accept event.
            case 2:
            case 3: {
                if (Globals.timer == 0) {
                    GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 44, "How about a rating on", fontSize, 1);
                    GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 60, "Google Play, then?", fontSize, 1);
                } else {
                    GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 32, "you asked to be reminded", fontSize, 1);
                    GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 44, "to rate Pleiades.", fontSize, 1);
                    GameView.text.drawText(Globals.centerX, stroke + Globals.spriteScale * 68, "Is now a good time?", fontSize, 1);
                }
                float okY = 96 * Globals.spriteScale + stroke;
                boolean ok = GameView.text.drawButton(43, Globals.centerX, okY, "ok!", Globals.spriteScale * 9, 0.85f, 0.85f);
                float remindY = 128 * Globals.spriteScale + stroke;
                boolean remind = GameView.text.drawButton(43, Globals.centerX, remindY, "remind me", Globals.spriteScale * 9, 0.75f, 0.85f);
                float neverY = stroke + 160 * Globals.spriteScale;
                boolean never = GameView.text.drawButton(43, Globals.centerX, neverY, "never", Globals.spriteScale * 9, 0.65f, 0.85f);
                GameHud.drawSelector();
                Globals.cursorFlipped = false;
                switch (Globals.selection) {
                    case 0: Globals.cursorX = Globals.centerX + 60 * Globals.spriteScale; Globals.cursorY = okY; break;
                    case 1: Globals.cursorX = Globals.centerX + 53 * Globals.spriteScale; Globals.cursorY = remindY; break;
                    case 2: Globals.cursorX = Globals.centerX + 46 * Globals.spriteScale; Globals.cursorY = neverY; break;
                }
                if (GameHud.cycleSelectionA(0, 2)) {
                    switch (Globals.selection) {
                        case 0: ok = true; break;
                        case 1: remind = true; break;
                        case 2: never = true; break;
                    }
                }
                GameHud.clearKeyFlags();
                // rateMode 21 (never) and 7 (ok) end the prompts. 14 (remind) lets
                // shouldPromptRating ask again once two days have passed since rateStartDay.
                if (never) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.rateMode = 21;
                    FlurryAgent.logEvent("Rate_NeverAsk");
                    resetGame(true, context);
                } else if (remind || Globals.timedOut) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.rateMode = 14;
                    FlurryAgent.logEvent("Rate_RemindMe");
                    Globals.interstitialEligible = false;
                    resetGame(true, context);
                } else if (ok) {
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    Globals.rateMode = 7;
                    Globals.interstitialEligible = false;
                    GameView.hud.saveAll(context);
                    if (Globals.timer == 0)
                        FlurryAgent.logEvent("Rate_FirstWin_Acc");
                    else
                        FlurryAgent.logEvent("Rate_Remind_Acc");
                    // appResumed is cleared before the store opens. Sub-phase 4 waits for it to be
                    // set again before resetting.
                    Globals.appResumed = false;
                    openStorePage();
                    Globals.subPhase = 4;
                }
                break;
            }
            case 4:
                // Resets only after the store intent has run and appResumed has been set again.
                // Until then each frame just redraws the backdrop.
                if (Globals.appResumed)
                    resetGame(true, context);
                break;
        }
    }

    /**
     * Phase 3 waits for a rewarded ad and turns its outcome into adResult before returning to
     * returnPhase and returnSubPhase. Sub-phase 1 waits for loading and 2 for the video, and 3 to
     * 6 show a message with OK.
     */
    private void updateAdWait(Context context) {
        float messageSize = Globals.spriteScale * 8.5f;
        float fontSize = Globals.spriteScale * 8;
        float okSize = Globals.spriteScale * 10;

        switch(Globals.subPhase)
        {
            case 0:
                // Starts the ad and falls through to sub-phase 1 in the same frame.
                GameView.ads.startAd();
                counter = 0;
                Globals.phaseStart = System.currentTimeMillis();
                Globals.subPhase = 1;
            case 1:
                setPaused(false);
                startTime = System.currentTimeMillis();
                counter++;
                // After 420 frames with no loaded ad, it gives up and shows the error screen
                // (sub-phase 6).
                if (counter > 7*60)
                {
                    Globals.adDone = true;
                    FlurryAgent.logEvent("DEBUG5");
                    GameView.hud.resetPacket(context);
                    Globals.subPhase = 6;
                } else if (GameView.ads.isAdLoaded()) {
                    if (Globals.adReady) {
                        // adReady without videoWatched is logged as an abort and sent to the error
                        // screen. The break skips the shared resetPacket below, which this path
                        // has already called.
                        if (!Globals.videoWatched) {
                            Globals.eventParams.clear();
                            Globals.eventParams.put("appodealShowRetVal", "" + counter);
                            FlurryAgent.logEvent("Mon_VideoAborted2", Globals.eventParams);
                            GameView.hud.resetPacket(context);
                            Globals.adDone = true;
                            Globals.subPhase = 6;
                            break;
                        }
                        FlurryAgent.logEvent("Mon_TotalVideosPlayed");
                        startTime = System.currentTimeMillis();
                        counter = 0;
                        Globals.subPhase = 2;
                    } else if (isNetworkAvailable()) {
                        FlurryAgent.logEvent("Mon_NoAdsAvail_AdNtWk");
                        Globals.subPhase = 3;
                    } else {
                        FlurryAgent.logEvent("Mon_NoAdsAvail_Internet");
                        Globals.subPhase = 4;
                    }
                    GameView.hud.resetPacket(context);
                }
                break;
            case 2:
                GameView.overlay.updateTimers();

                counter++;
                // After 240 frames of video, the ad is treated as finished.
                if (counter > 4*60) {
                    Globals.adDone = true;
                }

                // A click on the ad grants the reward at once, setting rewardState 1 and adDone.
                if (Globals.rewardClicked) {
                    Globals.rewardPending = false;
                    Globals.adDone = true;
                    Globals.rewardState = 1;
                    FlurryAgent.logEvent("Mon_RwGivenDueToClicked");
                }

                // A reward still pending within the first 19 frames counts as "no ads available"
                // rather than an abort. This check runs before adDone is examined.
                if (Globals.rewardPending && (counter < 20)) {
                    GameView.hud.resetPacket(context);
                    Globals.eventParams.clear();
                    Globals.eventParams.put("rwTimeOut", "" + counter);
                    FlurryAgent.logEvent("Mon_NoAdsAvail_AdNtWk", Globals.eventParams);
                    Globals.subPhase = 3;
                } else if (Globals.adDone) {
                    // rewardState 1 and 2 both set adResult 1 and return; state 2 also logs the
                    // time since startTime. Any other state shows the no-ads screen, which leads
                    // to adResult 2.
                    if (Globals.rewardState == 1) {
                        GameView.ads.closeAd();
                        GameView.hud.resetPacket(context);
                        adResult = 1;
                        Globals.actionQueued = false;
                        Globals.phase = returnPhase;
                        Globals.subPhase = returnSubPhase;
                    } else if (Globals.rewardState == 2) {
                        Globals.eventParams.clear();
                        long time = System.currentTimeMillis() - startTime;
                        Globals.eventParams.put("GIVEN REWARD", "" + time);
                        FlurryAgent.logEvent("Mon_VideoAborted2", Globals.eventParams);
                        GameView.hud.resetPacket(context);
                        GameView.ads.closeAd();
                        adResult = 1;
                        Globals.actionQueued = false;
                        Globals.phase = returnPhase;
                        Globals.subPhase = returnSubPhase;
                    } else {
                        GameView.hud.resetPacket(context);
                        Globals.eventParams.clear();
                        Globals.eventParams.put("rwTimeOut", "" + counter);
                        FlurryAgent.logEvent("Mon_VideoAborted2", Globals.eventParams);
                        Globals.subPhase = 3;
                    }
                }
                break;
            case 3: {
                // Sub-phases 3 to 6 differ only in their message. OK, a queued action, a tap or
                // any held button sets adResult 2 and returns.
                setPaused(true);
                GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - Globals.spriteScale * 8, "no ads available", messageSize, 1);
                GameView.text.drawText(Globals.centerX, Globals.spriteScale * 8 + TextRenderer.midY, "right now", messageSize, 1);

                GameView.renderer.updateSpriteSize(42);
                // The OK button sits 0.6 of its scaled size in from the right and bottom edges.
                float mx = TextRenderer.rightX - Globals.spriteWidth * TextRenderer.scale * 0.6f;
                float my = TextRenderer.bottomY - Globals.spriteHeight * TextRenderer.scale * 0.6f;
                boolean done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                if (done || Globals.actionQueued || Globals.tapped || GameHud.anyButtonHeld())
                {
                    adResult = 2;
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    Globals.phase = returnPhase;
                    Globals.subPhase = returnSubPhase;
                }
                break;
            }
            case 4: {
                setPaused(true);
                GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - Globals.spriteScale * 8, "no internet", messageSize, 1);
                GameView.text.drawText(Globals.centerX, Globals.spriteScale * 8 + TextRenderer.midY, "connection", messageSize, 1);

                GameView.renderer.updateSpriteSize(42);
                float mx = TextRenderer.rightX - Globals.spriteWidth * TextRenderer.scale * 0.6f;
                float my = TextRenderer.bottomY - Globals.spriteHeight * TextRenderer.scale * 0.6f;
                boolean done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                if (done || Globals.actionQueued || Globals.tapped || GameHud.anyButtonHeld())
                {
                    adResult = 2;
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    Globals.phase = returnPhase;
                    Globals.subPhase = returnSubPhase;
                }
                break;
            }
            case 5: {
                setPaused(true);
                GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - Globals.spriteScale * 8, "video aborted", messageSize, 1);

                GameView.renderer.updateSpriteSize(42);
                float mx = TextRenderer.rightX - Globals.spriteWidth * TextRenderer.scale * 0.6f;
                float my = TextRenderer.bottomY - Globals.spriteHeight * TextRenderer.scale * 0.6f;
                boolean done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                if (done || Globals.actionQueued || Globals.tapped || GameHud.anyButtonHeld())
                {
                    adResult = 2;
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    Globals.phase = returnPhase;
                    Globals.subPhase = returnSubPhase;
                }
                break;
            }
            case 6: {
                setPaused(true);
                GameView.text.layoutTop();
                GameView.text.drawText(Globals.centerX, TextRenderer.midY - Globals.spriteScale * 8, "unknown error.", messageSize, 1);
                GameView.text.drawText(Globals.centerX, TextRenderer.midY + Globals.spriteScale * 8, "connection dropped?", fontSize, 1);

                GameView.renderer.updateSpriteSize(42);
                float mx = TextRenderer.rightX - Globals.spriteWidth * TextRenderer.scale * 0.6f;
                float my = TextRenderer.bottomY - Globals.spriteHeight * TextRenderer.scale * 0.6f;
                boolean done = GameView.text.drawButton(42, mx, my, "OK", okSize, 1, 1);

                if (done || Globals.actionQueued || Globals.tapped || GameHud.anyButtonHeld())
                {
                    adResult = 2;
                    Globals.tapped = false;
                    Globals.actionQueued = false;
                    GameHud.clearKeyFlags();
                    Globals.phase = returnPhase;
                    Globals.subPhase = returnSubPhase;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Steps and draws the game behind the title, options, sign-in and mapping screens, so it keeps
     * running there.
     */
    private void refreshScene() {
        updateScene();
    }

    /**
     * pendingSignIn 2 becomes 3, so this runs once per request. Interstitials are held off, and
     * sign-in starts only if the player isn't signed in already.
     */
    private void ensureSignedIn() {
        if (Globals.pendingSignIn == 2) {
            Globals.pendingSignIn = 3;
            Globals.interstitialEligible = false;
            if (!GameView.services.isSignedIn()) {
                GameView.services.signIn();
            }
        }
    }

    /**
     * rateShown is cleared so the exit screen logs its rating offer again on this visit.
     * Everything is saved before the native ElS call.
     */
    private void startExitFlow(Context context) {
        Globals.phase = 4;
        Globals.subPhase = 0;
        Globals.timer = 0;
        Globals.quitRequested = true;
        Globals.tapped = false;
        rateShown = false;
        GameView.hud.saveAll(context);
        ElS();
    }

    /**
     * Goes back to the attract setup, sub-phase 0, with fresh overlay timers. The end of startup
     * calls it.
     */
    private void returnToTitle(Context context) {
        Globals.phase = 1;
        Globals.subPhase = 0;
        GameView.overlay.resetTimers();
    }

    /**
     * A timer of 0 marks a first-win prompt. The rating window starts on today's dayIndex, and the
     * prompt opens at sub-phase 0.
     */
    private void recordFirstWinRating() {
        Globals.timer = 0;
        Globals.rateStartDay = Globals.dayIndex;
        FlurryAgent.logEvent("Rate_FirstWin");
        enterRatingScreen(0, 0);
    }

    /**
     * A timer of 1 marks a reminder, and starting at sub-phase 3 skips the enjoyment question.
     */
    private void recordRemindWinRating() {
        Globals.timer = 1;
        Globals.rateStartDay = Globals.dayIndex;
        FlurryAgent.logEvent("Rate_RemindWin");
        enterRatingScreen(3, 0);
    }

    /**
     * Records where to return, resets adResult to 0 and the close and click flags, then enters
     * phase 3 at sub-phase 0. The caller's own sub-phase isn't kept, so the return target has to
     * be passed here.
     */
    private void requestAd(int returnTo, int nextSubPhase, int tag) {
        returnPhase = returnTo;
        returnSubPhase = nextSubPhase;
        Globals.adTag = tag;
        adResult = 0;

        Globals.adClosed = false;
        Globals.rewardClicked = false;
        Globals.phase = 3;
        Globals.subPhase = 0;
        Globals.phaseStart = System.currentTimeMillis();
    }

    /**
     * frameData is replaced on each call. refreshView redraws this last buffer without
     * advancing the game.
     */
    private void computeFrame() {
        // Every input and action field in Globals is passed unchanged, so a one-shot command must
        // set action before this call and clear it after, as startTransition does.
        frameData = ElR(Globals.slot, Globals.mode, Globals.moveInput, Globals.fireInput, Globals.warpInput, Globals.action, Globals.actionArg, Globals.difficulty);
    }

    /**
     * Tries the app-scheme URI first. If starting it throws, the web URL is tried, and a failure
     * there is ignored. intentBusy is false from the request until the runnable finishes on the UI
     * thread.
     */
    private void openFacebookPage() {
        Globals.intentBusy = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
        public void run() {
           try {
                MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
            } catch(Exception e)
            {
            try {
                    MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/100000000000000")));
                } catch(Exception e2)
                {
                }
		   }

           Globals.intentBusy = true;
        }});
    }

    private void openStorePage() {
        Globals.intentBusy = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.retro_pleiades_arcade_game")));
                } catch (ActivityNotFoundException anfe) {
                    MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.retro_pleiades_arcade_game")));
                }
                Globals.intentBusy = true;
            }
        });
    }

    /**
     * Code 0 is this game's listing, 1 another package, and any other value a third package; the
     * exit screen uses 0 and 2. The runnable captures code, so it must stay effectively final.
     */
    private void openStoreListing(int code) {
        Globals.intentBusy = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
            public void run() {
                String id;
                if (code == 0)
                    id = "com.example.retro_pleiades_arcade_game";
                else if (code == 1)
                    id = "com.example.scrambler";
                else
                    id = "com.example.retro_phoenix_arcade_game";

                try {
                    MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException anfe) {
                    MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }

                Globals.intentBusy = true;
            }
        });
    }

    private void openPrivacyPolicy() {
        Globals.intentBusy = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Any exception from opening the policy page is ignored, and intentBusy is set
                // either way.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/privacy-policies/retro-pleiades-arcade-privacy-policy/"));
                    MainActivity.activity.startActivity(i);
                } catch(Exception e)
                {
                }

                Globals.intentBusy = true;
            }});
    }

    private void shareGame() {
        Globals.intentBusy = false;
        MainActivity.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Sends a plain-text subject and message through the system chooser, and the user
                // picks the receiving app there.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pleiades - a retro arcade game on Android (free)");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi \u2013 check out this new old-school arcade game for Android - Pleiades! Retro graphics, sounds, and gameplay at its best.\n" + "\n" + "https://play.google.com/store/apps/details?id=com.example.retro_pleiades_arcade_game\n");
                try {
                    MainActivity.activity.startActivity(Intent.createChooser(sendIntent, "Share Pleiades via"));
                } catch (Exception e) {
                }

                Globals.intentBusy = true;
            }
        });
    }

    /**
     * Returns true and opens the rating prompt when one is due. rateMode 0 needs at least 4
     * sessions and either 14 games, or 5 games with maxStage 3 or more. For example, 6 games with
     * maxStage 3 and 4 sessions prompts, while 6 games with maxStage 2 waits for game 14. rateMode
     * 14 needs two days since rateStartDay, and no other mode prompts.
     */
    private boolean shouldPromptRating() {
        if (Globals.rateMode == 0) {  // first win
            if (((Globals.games < 14) && ((Globals.maxStage < 3) || (Globals.games < 5)))
                    || (Globals.sessions < 4))
                return false;
            recordFirstWinRating();
        } else if (Globals.rateMode == 14) {  // remind me later
            int n = Globals.dayIndex - Globals.rateStartDay;
            if (n < 2) return false;
            recordRemindWinRating();
        } else return false;

        return true;
    }

    /**
     * Turns the frame's GameHelper.eventFlags and stage code into sound calls and pending sound
     * bits. updateScene calls it after each engine step.
     */
    private void applyRenderFlags() {
        int eventFlags = GameHelper.eventFlags;
        int z = GameHelper.levelAndStage;

        if ((z & 15) == 4)
            GameView.sound.startPlayerThrust();

        // Only the bits in 0x286d7e0 pass on as sounds. 0x2000 isn't among them and is added back
        // only in the radar branch below.
        int soundFlags = eventFlags & 0x286d7e0;
        if ((soundFlags & 0x40000) != 0)
            GameView.sound.resetJoyTimers();
        if ((z & 15) == 7)
            GameView.sound.updateRunwayJoy();
        // If bit 0x800 or 0x10000 is set, only 0x800 stops the mothership sound, and the radar
        // branch is skipped even when 0x2000 is set.
        if ((eventFlags & 0x10800) != 0) {
            if ((eventFlags & 0x800) != 0)
                GameView.sound.stopMotherShip();
        } else if ((eventFlags & 0x2000) != 0) {
            GameView.sound.stopRadar();
            soundFlags |= 0x2000;
        }

        // OR-ed in, so bits queued earlier in the frame stay until playPendingSounds runs.
        SoundManager.pendingSounds |= soundFlags;
    }

    /**
     * Draws a sprite scaled by scale, with x as its left edge and y as its vertical centre, and
     * returns the scaled height. It leaves the scaled size in spriteWidth and spriteHeight.
     */
    private float drawSprite(float x, float y, float scale, int id) {
        GameView.renderer.updateSpriteSize(id);
        Globals.spriteWidth *= scale;
        Globals.spriteHeight *= scale;
        GameView.renderer.addHudSprite(id, x, y - Globals.spriteHeight / 2, Globals.spriteWidth, Globals.spriteHeight, false, false);
        return Globals.spriteHeight;
    }

    /**
     * The background comes first, then the engine step, with the level, status icons and HUD drawn
     * over it. Only after that are event flags turned into sounds and played.
     */
    private void updateScene() {
        GameView.hud.drawBackground();
        computeFrame();
        GameView.screen.drawLevel(frameData);
        GameView.hud.drawStatusIcons();
        GameView.hud.drawHud();
        applyRenderFlags();
        GameView.sound.playPendingSounds();
    }

    /**
     * Draws the same layers as updateScene but skips computeFrame, applyRenderFlags and sound, so
     * the picture stays on the last frameData.
     */
    private void refreshView() {
        GameView.hud.drawBackground();
        GameView.screen.drawLevel(frameData);
        GameView.hud.drawStatusIcons();
        GameView.hud.drawHud();
    }

    /**
     * Called only on API 24 and above, where Configuration.getLocales exists.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getLocaleApi24(Configuration configuration) {
        return configuration.getLocales().get(0);
    }

    private static Locale getLocaleLegacy(Configuration configuration) {
        return configuration.locale;
    }

    /**
     * True when any WIFI or MOBILE entry reports connected. Other network types don't count.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conman = (ConnectivityManager) MainActivity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conman.getAllNetworkInfo();
        boolean wifi = false;
        boolean mobile = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) if (ni.isConnected())
                wifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobile = true;
        }
        return wifi || mobile;
    }

    /**
     * Maps the configuration locale's language to an index into languageCodes. Any language not
     * listed falls back to 3, English.
     */
    int getLanguageIndex(Context context) {
        Configuration config = context.getResources().getConfiguration();

        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getLocaleApi24(config);
        } else {
            locale = getLocaleLegacy(config);
        }

        String language = locale.getLanguage().toUpperCase();
        languageCode = language;
        // localeTag comes from Locale.getDefault, not from the configuration locale, and has the
        // form zh_CN.
        String country = Locale.getDefault().getCountry();
        localeTag = Locale.getDefault().getLanguage() + "_" + country;
        switch (language)
        {
            // Simplified Chinese (0) only for exactly zh_CN. Any other Chinese locale, such as
            // zh_TW, gets 17.
            case "ZH": return (localeTag.equals("zh_CN")) ? 0 : 17;
            case "CS": return 1;
            case "DE": return 2;
            case "EN": return 3;
            case "ES": return 4;
            case "FR": return 5;
            case "EL": return 6;
            case "IT": return 7;
            case "JA": return 8;
            case "KO": return 9;
            case "PL": return 10;
            case "PT": return 11;
            // Belarusian and Ukrainian share the Russian entry.
            case "RU": case "BE": case "UK": return 12;
            case "TH": return 13;
            case "IN": return 14;
            case "VI": return 15;
            case "AR": return 16;
            case "RO": return 18;
            default: return 3;
        }
    }

    /**
     * Ends whatever was running and returns to the attract state, phase 1 sub-phase 1. Passing
     * false for restartTimers keeps the overlay timers, as after a finished game or an
     * interstitial.
     */
    private void resetGame(boolean restartTimers, Context context) {
        GameView.hud.saveAll(context);
        startTransition(1,0);
        Globals.pendingStart = false;
        Globals.sessionOpen = false;
        Globals.frameCount = 0;
        savedState = 0;
        Globals.phase = 1;
        Globals.subPhase = 1;

        if (restartTimers)
        {
            GameView.overlay.resetTimers();
        }
        // All sounds stop here, after the overlay timers, whichever way resetGame was called.
        GameView.sound.stopAll();

        Globals.gameRunning = false;
        Globals.tapped = false;
        Globals.actionQueued = false;
        Globals.startDelay = 0;
        ensureSignedIn();
        GameView.hud.resetDefaults(context);
        setHardDifficulty();

        // This check comes last so that sub-phase 11 replaces the sub-phase 1 set above when an
        // interstitial opens.
        if (Globals.interstitialEligible && GameView.ads.isInterstitialReady())
        {
            GameView.ads.showInterstitial();
            Globals.subPhase = 11;
        }
    }

    /**
     * Sends action 6 and returns frameData. frameData now holds that result instead of the last
     * drawn frame, and refreshView would draw it.
     */
    int[] getEngineState() {
        startTransition(6,0); // action 6: the engine's state, for the save packet
        return frameData;
    }

    /**
     * Called once per frame. It dispatches on phase with the activity context and then counts the
     * frame, so every handler sees the same frameCount within a tick.
     */
    void tick() {
        switch (Globals.phase) {
            case 0: handleStartup(MainActivity.getContext());break;
            case 1: updateGameState(MainActivity.getContext());break;
            case 2: updateRatingPrompt(MainActivity.getContext());break;
            case 3: updateAdWait(MainActivity.getContext());break;
            case 4: updateExitRateScreen(MainActivity.getContext());break;
            default: break;
        }
        Globals.frameCount++;
    }

    /**
     * Starts the startup sequence at sub-phase 0. Startup sub-phase 2 overwrites phaseStart again.
     */
    void startSession(Context context) {
        Globals.gameRunning = false;
        Globals.phase = 0;
        Globals.subPhase = 0;
        Globals.phaseStart = System.currentTimeMillis();
    }

    private void setPaused(boolean b) {
    }

    public native int ElI();

    /**
     * ElR takes the slot, mode, move, fire and warp inputs, the action, its argument and the
     * difficulty, and returns the frame array that computeFrame keeps in frameData.
     */
    public native int[] ElR(int slot, int mode, int arg0, int arg1, int arg2, int action, int actionArg, int difficulty);

    public native void ElS();

    public native void SGDl(int[] levelData);
}
