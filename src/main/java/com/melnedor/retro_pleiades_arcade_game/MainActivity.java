/*
 * Hosts the game: creation builds the GameView, whose constructor makes the shared parts, then
 * loads language, records and HUD options, stacks the loading overlay and starts the session.
 * Touches, unless locked, become tap, drag, second-pointer and one-frame touch flags. Gamepad keys
 * become key and button flags, and BACK sets tapped or, once a quit is requested, closes the
 * activity. A pause in phase 3 saves a packet for the next start.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The start: makes the game's surface, loads options and records, starts the session and turns
 * touches, BACK and controller keys into the input flags of GameState.
 */
public class MainActivity extends Activity implements InputManager.InputDeviceListener {
    static MainActivity activity;
    /** Touches are ignored while this is set. */
    static boolean inputLocked = true;
    static boolean gdprConsent;
    /** Around the joystick base: the dead zone's radius, and how far the knob moves. */
    private static float controlMargin;
    /**
     * Knob offset from the base in pixels; it and controlMargin stay 0 until their setters run.
     */
    private static float controlSpacing;

    private GameView gameView;

    static MainActivity getInstance() {
        return activity;
    }

    static Context getContext() {
        return activity;
    }

    static void setControlMargin(float margin) {
        controlMargin = margin;
    }

    static void setControlSpacing(float spacing) {
        controlSpacing = spacing;
    }

    /**
     * The zone of the held finger round the joystick base: 0 in the dead zone, else 1 to 8
     * clockwise from up. Moves the knob toward the finger.
     */
    static int joystickZone() {
        // Screen y grows downward, so atan2(dx, -dy) is 0 for straight up and 90 for right,
        // measured clockwise.
        float dx = GameState.tapX - GameState.joyBaseX;
        float dy = GameState.tapY - GameState.joyBaseY;
        float distance = (float) Math.hypot(dx, dy);
        if (distance < controlMargin) {
            GameState.joyKnobX = GameState.joyBaseX;
            GameState.joyKnobY = GameState.joyBaseY;
            return 0;
        }
        // The knob always sits controlSpacing pixels from the base along the finger's direction:
        // spacing 40 with a finger 100 px to the right puts it 40 px right.
        GameState.joyKnobX = GameState.joyBaseX + dx / distance * controlSpacing;
        GameState.joyKnobY = GameState.joyBaseY + dy / distance * controlSpacing;
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        // Each zone is 45 degrees wide, centred on its direction: right (dx 50, dy 0) is 90, (90 +
        // 22.5) / 45 = 2.5, zone 3; straight up gives 0.5, zone 1. The % 8 wraps 337.5 and above
        // to zone 1: 350 gives 8.27, 8 % 8 = 0, zone 1.
        return (int) ((angle + 22.5) / 45) % 8 + 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        inputLocked = true;
        // Whole days in UTC, 86,400,000 ms each, since the epoch.
        GameState.dayIndex = (int) (System.currentTimeMillis() / 86400000L);
        GameState.deviceModel = Build.MODEL;
        // Has to come first: its constructor makes the states, records, hud and overlay that the
        // following lines use.
        gameView = new GameView(this);
        GameState.languageIndex = GameView.states.getLanguageIndex(this);
        GameState.logLanguage = true;
        GameView.records.load(this);
        GameView.hud.init(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(gameView);
        layout.addView(GameView.overlay.view);
        setContentView(layout);
        ((InputManager) getSystemService(INPUT_SERVICE)).registerInputDeviceListener(this, null);
        GameView.states.startSession(this);
    }

    @Override
    protected void onDestroy() {
        ((InputManager) getSystemService(INPUT_SERVICE)).unregisterInputDeviceListener(this);
        super.onDestroy();
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // Any removed device counts as the controller going away; the flags come back on the next
        // gamepad key in setKey, since adding a device does nothing.
        GameState.bluetoothConnected = false;
        GameState.selectorVisible = false;
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    /** Starts the session again from start-up. */
    void restartGame() {
        GameState.quitRequested = false;
        GameView.states.startSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameState.appResumed = true;
        gameView.onResume();
        GameView.sound.resumeSounds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameView.sound.pauseSounds();
        gameView.onPause();
        // A game lost to an ad that is being shown resumes at the next start.
        if (GameState.phase == 3) {
            // Seconds counted from 10^9 s after the epoch, the same base that GameState.savedTime
            // uses.
            int secs = (int) (System.currentTimeMillis() / 1000 - 1000000000);
            // The & 15 keeps only the low four bits, 0 to 15: 35 gives 3.
            GameView.hud.savePacket(this, 2, secs, GameHelper.levelAndStage & 15);
        }
    }

    @Override
    public void onBackPressed() {
        GameView.overlay.resetTimers();
        // BACK closes the activity only after a quit request; otherwise it just raises tapped for
        // the game, and the default back handling never runs.
        if (GameState.quitRequested) {
            finish();
            return;
        }
        GameState.tapped = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inputLocked) {
            return true;
        }
        GameView.overlay.resetTimers();
        GameState.selectorVisible = false;
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                GameState.tapActive = GameState.dragActive = true;
                GameState.tapX = GameState.dragX = event.getX();
                GameState.tapY = GameState.dragY = event.getY();
                touch(event.getX(), event.getY());
                break;
            // A second finger is also a one-frame touch at its own point, replacing touchX and
            // touchY.
            case MotionEvent.ACTION_POINTER_DOWN:
                GameState.pointerActive = true;
                GameState.pointerX = event.getX(index);
                GameState.pointerY = event.getY(index);
                touch(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                GameState.tapX = GameState.dragX = event.getX(0);
                GameState.tapY = GameState.dragY = event.getY(0);
                if (event.getPointerCount() > 1) {
                    GameState.pointerX = event.getX(1);
                    GameState.pointerY = event.getY(1);
                    GameState.pointerMoved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clears pointerActive whichever non-last finger lifts, even the one that went
                // down first.
                GameState.pointerActive = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                GameState.tapActive = GameState.dragActive = GameState.pointerActive = false;
                GameState.joyKnobX = GameState.joyBaseX;
                GameState.joyKnobY = GameState.joyBaseY;
                break;
        }
        return true;
    }

    /** A touch counts for one frame. */
    private static void touch(float x, float y) {
        // touchActive is cleared by GameView after the next tick; actionQueued is left set for
        // whatever reads it.
        GameState.touchActive = true;
        GameState.touchX = x;
        GameState.touchY = y;
        GameState.actionQueued = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return setKey(keyCode, event, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return setKey(keyCode, event, false) || super.onKeyUp(keyCode, event);
    }

    /**
     * Controller keys: menus read a press and clear it, play reads them while held, so a key
     * is let go only during play.
     */
    private boolean setKey(int keyCode, KeyEvent event, boolean down) {
        // Only gamepad or joystick sources are taken; a keyboard's keys fall through to the
        // default handling.
        if ((event.getSource() & (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) == 0) {
            return false;
        }
        GameView.overlay.resetTimers();
        GameState.bluetoothConnected = true;
        GameState.selectorVisible = true;
        // Pressing A on a menu sets buttonA; its release is consumed here without clearing it, so
        // the menu still sees the press.
        if (!down && !GameState.gameRunning) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: GameState.keyUp = down; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: GameState.keyDown = down; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: GameState.keyLeft = down; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: GameState.keyRight = down; break;
            case KeyEvent.KEYCODE_BUTTON_A: GameState.buttonA = down; break;
            case KeyEvent.KEYCODE_BUTTON_B: GameState.buttonB = down; break;
            case KeyEvent.KEYCODE_BUTTON_X: GameState.buttonC = down; break;
            case KeyEvent.KEYCODE_BUTTON_Y: GameState.buttonD = down; break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: GameState.buttonE = down; break;
            case KeyEvent.KEYCODE_BUTTON_START: GameState.buttonF = down; break;
            case KeyEvent.KEYCODE_BUTTON_SELECT: GameState.buttonG = down; break;
            default: return false;
        }
        return true;
    }
}
