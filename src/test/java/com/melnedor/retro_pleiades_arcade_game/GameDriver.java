package com.melnedor.retro_pleiades_arcade_game;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Runs MainActivity under Robolectric as the host: a 1080x1920 surface, one frame per call. */
class GameDriver {
    private static final String CODES = "0123456789abcdefghijklmnopqrstuvwxyz.-?:!,/^'+=@";
    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final GameView view;

    GameDriver() {
        resetStatics();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = (GameView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, WIDTH, HEIGHT);
        // a device's networks have type names; Robolectric's have none
        for (NetworkInfo network : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", ConnectivityManager.getNetworkTypeName(network.getType()));
        }
    }

    /** Clears what an earlier test left in the shared statics, as a new process would have them. */
    static void resetStatics() {
        try {
            for (Field field : GameState.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                            : type == float.class ? (Object) 0f : type == long.class ? (Object) 0L : null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        GameState.volumeLevel = 100;
        GameState.eventParams.clear();
        SoundManager.pendingSounds = 0;
        RecordingSoundPool.calls.clear();
    }

    /** Starts the game and runs it to the attract screen. */
    static GameDriver started() {
        GameDriver game = new GameDriver();
        game.untilPhase(1, 1);
        return game;
    }

    /** From the attract screen: opens the title by a tap in the field and starts a game with the named button. */
    void startGame(String button) {
        tap(540, 300);
        frame();
        tapText(button);
        untilPhase(1, 6);
    }

    void frame() {
        view.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames until the game reaches phase and sub-phase; start-up waits two real seconds. */
    void untilPhase(int phase, int subPhase) {
        long end = System.currentTimeMillis() + 20000;
        while (GameState.phase != phase || GameState.subPhase != subPhase) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("stuck in " + GameState.phase + "/" + GameState.subPhase + ": " + screenText());
            }
            frame();
            if (GameState.phase == 0) {
                SystemClock.sleep(16);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A tap of one frame at (x, y). */
    void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the middle of the first sprite with this id drawn last frame. */
    void tapSprite(int id) {
        float[] at = sprites(id).get(0);
        tap(at[0] + at[2] / 2, at[1] + at[3] / 2);
    }

    /** A controller key pressed (and released). */
    void key(int keyCode, boolean down) {
        KeyEvent event = new KeyEvent(0, 0, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
        if (down) {
            activity.onKeyDown(keyCode, event);
        } else {
            activity.onKeyUp(keyCode, event);
        }
    }

    void press(int keyCode) {
        key(keyCode, true);
        frame();
        key(keyCode, false);
    }

    void back() {
        activity.onBackPressed();
        frame();
    }

    /** The sprites of the last frame that have this id. */
    List<float[]> sprites(int id) {
        SpriteRenderer renderer = GameView.renderer;
        List<float[]> found = new ArrayList<>();
        for (int i = 0; i < renderer.count(); i++) {
            if (renderer.ids[i] == id) {
                float[] values = new float[4];
                System.arraycopy(renderer.values, i * 8, values, 0, 4);
                found.add(values);
            }
        }
        return found;
    }

    /**
     * The texts of the last frame, read back from the glyph sprites: one line for each height in
     * the order they were first drawn, characters sorted by x, lines joined by " | ".
     */
    String screenText() {
        SpriteRenderer renderer = GameView.renderer;
        Map<Float, TreeMap<Float, Character>> lines = new LinkedHashMap<>();
        Map<Float, Float> widths = new LinkedHashMap<>();
        for (int i = 0; i < renderer.count(); i++) {
            char c = glyph(renderer.ids[i]);
            if (c != 0) {
                // the engine's text layer is kept apart from the menu texts at the same height
                float y = renderer.values[i * 8 + 1] + (renderer.ids[i] > 270 ? 0.25f : 0);
                lines.computeIfAbsent(y, k -> new TreeMap<>()).put(renderer.values[i * 8], c);
                widths.put(y, renderer.values[i * 8 + 2]);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Float, TreeMap<Float, Character>> line : lines.entrySet()) {
            text.append(text.length() == 0 ? "" : " | ");
            float lastX = Float.NaN;
            for (Map.Entry<Float, Character> c : line.getValue().entrySet()) {
                if (c.getKey() - lastX > widths.get(line.getKey()) * 1.2f) {
                    text.append(' ');
                }
                text.append(c.getValue());
                lastX = c.getKey();
            }
        }
        return text.toString();
    }

    /** The character that a glyph sprite shows, or 0 for other sprites. */
    private static char glyph(int id) {
        if (id >= 102 && id < 270 && (id - 102) % 56 < CODES.length()) {
            return CODES.charAt((id - 102) % 56);
        }
        return id >= 271 && id <= 306 ? CODES.charAt(id - 271) : 0;
    }

    /** Where the text drawn last frame starts, or null. */
    float[] find(String word) {
        SpriteRenderer renderer = GameView.renderer;
        for (int i = 0; i < renderer.count(); i++) {
            boolean match = true;
            for (int j = 0, k = i; j < word.length() && match; j++) {
                char want = Character.toLowerCase(word.charAt(j));
                if (want == ' ') {
                    continue;
                }
                match = k < renderer.count() && glyph(renderer.ids[k++]) == want;
            }
            if (match) {
                return new float[] {renderer.values[i * 8], renderer.values[i * 8 + 1], renderer.values[i * 8 + 2]};
            }
        }
        return null;
    }

    /** Taps the middle of the first character of a text shown last frame. */
    void tapText(String word) {
        float[] at = find(word);
        if (at == null) {
            throw new AssertionError("no '" + word + "' on screen: " + screenText());
        }
        tap(at[0] + at[2] / 2, at[1] + at[2] / 2);
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }
}
