/*
 * Builds the game's parts into static fields and renders with GLES 2.0 as its own renderer. Each
 * frame empties the sprite queue, updates the idle timer and HUD input, then, once loading is
 * done, folds actions and controller flags into the engine's move, fire and warp inputs. After
 * that the state machine ticks and the queued sprites are drawn.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface and its renderer. It makes the parts of the game, which every file reaches
 * through its statics, and runs one frame of input, game state and drawing per onDrawFrame.
 */
class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Set by the constructor; every other file reaches the parts through these, so a second
     * GameView would replace them.
     */
    static GStates states;
    static GameHelper screen;
    static SpriteRenderer renderer;
    static TextRenderer text;
    static GameHud hud;
    static SoundManager sound;
    static Ads ads;
    static GamesServices services;
    static Overlay overlay;
    static Records records;
    static ShareManager shareManager;
    static MessageHandler messageHandler;
    /** Input reaches the game once start-up has finished loading. */
    private static boolean loading;

    GameView(Context context) {
        super(context);
        states = new GStates(context);
        screen = new GameHelper(context);
        renderer = new SpriteRenderer(context);
        text = new TextRenderer();
        hud = new GameHud(context);
        sound = new SoundManager(context);
        ads = new Ads();
        services = new GamesServices();
        overlay = new Overlay(context);
        records = new Records();
        shareManager = new ShareManager();
        messageHandler = new MessageHandler();
        loading = true;
        // Comes after the parts exist, since setRenderer starts the render thread that calls into
        // them; the client version must be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    static void stopMusic() {
        sound.stopAll();
    }

    static void finishLoading() {
        loading = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.onSurfaceCreated();
        renderer.loadScreen(1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GameState.screenWidth = width;
        GameState.screenHeight = height;
        // The field is 256 units wide, so a 1080-pixel surface gives 4.21875 pixels per unit.
        GameState.spriteScale = width / 256f;
        GameState.centerX = width / 2f;
        GameState.centerY = height / 2f;
        GameState.aspectRatio = height / (float) width;
        // Runs after spriteScale is set, since the menu layout is computed from it.
        text.resetLayout();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderer.clear();
        overlay.updateTimers();
        hud.updateInput();
        if (!loading) {
            boolean left = GameState.actionLeft != 0 || GameState.keyLeft;
            boolean right = GameState.actionRight != 0 || GameState.keyRight;
            // Left wins when both directions are held: a left key together with a right action
            // gives 1.
            GameState.moveInput = left ? 1 : right ? 2 : 0;
            GameState.fireInput = GameState.actionSelect != 0 || controllerPressed(0) ? 1 : 0;
            GameState.warpInput = GameState.actionAlternate != 0 || controllerPressed(1) ? 1 : 0;
            GameState.joyLeftState = GameState.moveInput == 1 ? 1 : 0;
            GameState.joyRightState = GameState.moveInput == 2 ? 1 : 0;
        }
        states.tick();
        // Cleared after the tick, so a touch is seen by exactly one tick of the state machine.
        GameState.touchActive = false;
        renderer.draw();
    }

    /** True while a controller button mapped to fire (0) or warp (1) is held. */
    private static boolean controllerPressed(int function) {
        // Start and select (buttonF, buttonG) are never mapped here; X and Y arrive as buttonC and
        // buttonD, and the left thumb as buttonE.
        return (GameState.buttonA && GameState.mapButtonA == function)
                || (GameState.buttonB && GameState.mapButtonB == function)
                || (GameState.buttonC && GameState.mapButtonX == function)
                || (GameState.buttonD && GameState.mapButtonY == function)
                || (GameState.buttonE && GameState.mapStick == function);
    }
}
