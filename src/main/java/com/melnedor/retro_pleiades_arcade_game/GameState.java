package com.melnedor.retro_pleiades_arcade_game;

import java.util.HashMap;

/**
 * The state that every part of the game shares, as statics. GStates reaches the same fields
 * through its alias Globals.
 */
class GameState {
    // state machine (GStates)
    static int phase;
    static int subPhase;
    static int timer;
    static int frameCount;
    static long phaseStart;
    static boolean gameRunning;
    static boolean pendingStart;
    static boolean sessionOpen;
    static boolean resumable;
    static boolean menuOpen;
    static boolean pausedMenu;
    static boolean quitRequested;
    static boolean timedOut;
    static int startDelay;
    static int bonusFlash;
    static int nextBonusScore;
    static int continuesLeft;
    static int savedState;
    static int savedStage;
    static int savedTime;           // seconds since 10^9 s after the epoch when a game was lost to an ad
    static int restoreStatus;

    // engine call arguments
    static int slot;
    static int mode;
    static int moveInput;           // 0 none, 1 left, 2 right
    static int fireInput;
    static int warpInput;
    static int action;
    static int actionArg;
    static int difficulty;          // 0 easy, 1 hard

    // screen and sprites
    static int screenWidth;
    static int screenHeight;
    static float spriteScale;
    static float spriteWidth;
    static float spriteHeight;
    static float centerX;
    static float centerY;
    static float aspectRatio;
    static float columnOffset;
    static int flipped;
    static int layoutMode;
    static int layoutReady;
    static int maxSpriteCount;
    static int extraValue;
    static int displayFlags;
    static int promptState;
    static int modeBannerTimer;
    static int repairIconTimer;
    static int bonusAvailable;
    static int bonusPalette;
    static boolean brightnessAdjusted;
    static boolean twoButtonLayout;
    static boolean showButtonIcons;

    // menu cursor
    static int selection;
    static float cursorX;
    static float cursorY;
    static boolean cursorFlipped;   // the selector sits left of its item and points right
    static boolean selectorVisible; // a controller is in use
    static boolean optionsScreen;

    // touch input
    static boolean touchActive;     // one frame per touch
    static float touchX;
    static float touchY;
    static boolean tapActive;       // while a finger is held
    static float tapX;
    static float tapY;
    static boolean dragActive;
    static float dragX;
    static float dragY;
    static boolean pointerActive;   // a second finger
    static boolean pointerMoved;
    static float pointerX;
    static float pointerY;
    static boolean tapped;          // BACK
    static boolean actionQueued;
    static boolean touchedExit;
    static boolean touchedHelp;
    static boolean touchedInvertOption;
    static boolean touchedExportOption;
    static boolean touchedBrowseOption;
    static boolean touchedSoundOption;
    static boolean touchedMusicOption;
    static boolean touchedNext;
    static boolean touchedPrevious;
    static boolean touchedBack;
    static boolean touchedTitle;

    // actions that GameHud.updateInput sets for one frame
    static int actionLeft;
    static int actionRight;
    static int actionSelect;
    static int actionAlternate;
    static int actionBack;
    static int actionExtra;
    static boolean firstButtonPressed;
    static boolean secondButtonPressed;

    // on-screen joystick
    static float joyBaseX;
    static float joyBaseY;
    static float joyBaseSize;
    static float joyKnobX;
    static float joyKnobY;
    static float joyKnobSize;
    static int joyLeftState;
    static int joyRightState;

    // controller
    static boolean bluetoothConnected;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean buttonA;
    static boolean buttonB;
    static boolean buttonC;
    static boolean buttonD;
    static boolean buttonE;
    static boolean buttonF;
    static boolean buttonG;
    static int mapButtonA;          // 0 fire, 1 warp
    static int mapButtonB;
    static int mapButtonX;
    static int mapButtonY;
    static int mapStick;

    // options (GameHud.saveOptions)
    static int musicOption;
    static int soundOption;
    static int browseOption;
    static int exportOption;
    static int invertOption;
    static int backgroundBank;
    static int startWave;
    static int invertBackground;
    static int highScoreRecord;
    static int stageScoreRecord;
    static int booksScoreRecord;
    static int firstBookDone;
    static int installDay;
    static int languageId;
    static int maxEasyLevel;
    static int maxHardLevel;
    static int modeOption;
    static int joystickMode;        // 0 relative touch, 1 joystick
    static boolean defaultsApplied;
    static int volumeLevel = 100;   // not saved
    static boolean toneReady;       // not saved

    // records kept across launches (Records)
    static int sessions;
    static int games;
    static int rateMode;
    static int rateStartDay;
    static int rateReminder;        // not kept
    static int maxStage;
    static int maxLevel;
    static int rewardCount;
    static boolean appResumed;      // not kept: set on each onResume

    // device and session
    static int dayIndex;            // days since the epoch
    static int languageIndex;
    static boolean logLanguage;
    static String deviceModel;
    static boolean anrDevice;
    static boolean loggedIn;
    static int pendingSignIn;
    static boolean intentBusy;
    static boolean scoreAllowed;
    static boolean scoreAllowedPreCap;
    static final HashMap<String, String> eventParams = new HashMap<>();

    // ads
    static boolean interstitialEligible;
    static boolean adReady;
    static boolean adDone;
    static boolean adClosed;
    static int adTag;
    static boolean videoWatched;
    static boolean rewardPending;
    static boolean rewardClicked;
    static int rewardState;
}
