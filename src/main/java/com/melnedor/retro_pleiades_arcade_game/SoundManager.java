/*
 * Plays the game's sound effects through one SoundPool and a short beep through a ToneGenerator.
 * Callers queue effects by OR-ing bits into the static pendingSounds mask. Each playPendingSounds
 * call plays every flagged sample, keeps stream IDs for the sounds that may later be stopped,
 * starts their tick timers, then decrements all timers and clears the mask. The timers gate the
 * stop methods and the runway joystick logic in updateRunwayJoy, and a countdown chains the
 * thrust, crossfade and looping monster sounds. loadSounds must run before the sample IDs are
 * valid, and setVolumeLevel or resetVolume builds the generator that playBeep uses.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;

import com.flurry.android.FlurryAgent;

import java.io.IOException;

class SoundManager {

	private SoundPool soundPool;
	private ToneGenerator toneGenerator = null;

	/**
	 * Naming pattern for the fields below: Sound fields hold sample IDs from loadSounds, Stream
	 * fields hold the ID returned by play (0 means no stream to stop), and Timer fields count
	 * playPendingSounds calls left before the sound is treated as finished.
	 */
	private int alienEnteringSound;
	private int alienEnteringStream;
	private int alienEnteringTimer = 0;
	private int alienExplSound;
	private int alienLayingSound;
	private int barrierExplLouderSound;
	private int barrierExplSound;
	/**
	 * Ticks left in the thrust sequence started by startPlayerThrust, or 0 when none is running.
	 */
	private int countdown;
	private int crossFadeSound;
	/**
	 * Bit mask of queued effects, one bit per sound, as decoded in playPendingSounds. Being
	 * static, it can be set from other classes in the package without a SoundManager reference.
	 * OR-ing makes a duplicate request for the same bit in one tick play once.
	 */
	static int pendingSounds = 0;
	private int drumBeatSound;
	private int drumBeatStream;
	private int freeLifeSound;
	private int insertCoinSound;
	private int motherShipSound;
	private int motherShipStream;
	private int motherShipTimer;
	private int morseCodeSound;
	private int morseCodeStream;
	private int morseCodeTimer;
	private int joyLeftASound;
	private int joyLeftAStream;
	private int joyLeftATimer;
	private int joyLeftBSound;
	private int joyLeftBStream;
	private int joyLeftBTimer;
	private int joyRightASound;
	private int joyRightAStream;
	private int joyRightATimer;
	private int joyRightBSound;
	private int joyRightBStream;
	private int joyRightBTimer;
	private int playerExplSound;
	private int playerFireSound;
	private int playerThrustSound;
	private int playerThrustStream;
	private int playerThrustTimer;
	private int playerWarpSound;
	private int radarMoveSound;
	private int radarStream;
	private int radarTimer = 0;
	private int selectNoSound;
	private int selectSound;
	private int spaceMonsterSound;
	private int spaceMonsterStream;
	private int ufoExplSound;
	private int runwayWinSound;
	/**
	 * Master gain, set from volumeLevel / 100 (1.0 at level 100). Each play call multiplies it by
	 * a per-sound factor. resetVolume briefly sets it to -1.
	 */
	private float volume = 1.0f;

	SoundManager(Context c){
		// At most 10 simultaneous streams. When the limit is exceeded, SoundPool stops a
		// lower-priority stream, so the priority argument in each play call decides which effects
		// survive.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		pendingSounds = 0;
	}

	/**
	 * Clearing the timer as well as the stream lets updateRunwayJoy treat the A sound as over and
	 * start a fresh one.
	 */
	private void stopJoyRightA() {

		if (joyRightAStream != 0){
			soundPool.stop(joyRightAStream);
		}

		joyRightATimer = 0;
		joyRightAStream = 0;
	}

	private void stopJoyRightB() {

		if (joyRightBStream != 0){
			soundPool.stop(joyRightBStream);
		}

		joyRightBTimer = 0;
		joyRightBStream = 0;
	}

	private void stopLongSounds(){
		stopPlayerThrust();
		stopSpaceMonster();
	}

	/**
	 * Leaves playerThrustTimer untouched; only the stream is cancelled.
	 */
	private void stopPlayerThrust(){
		if (playerThrustStream != 0){
			soundPool.stop(playerThrustStream);
		}
		playerThrustStream = 0;
	}

	/**
	 * Runs before the queued bits are read, so a bit set here plays in the same call. With 546 set
	 * by startPlayerThrust, the first tick (inside startPlayerThrust itself) gives 545. After 486
	 * calls the count reaches 60, which cuts the thrust and queues the crossfade. Sixty calls
	 * later it reaches 0 and starts the endless monster loop.
	 */
	private void tickCountdown(){
		countdown--;
		if (countdown == 0){
			pendingSounds |= 0x10000;
		} else if (countdown == 60){
			stopPlayerThrust();
			pendingSounds |= 0x1000000;
		}
	}

	/**
	 * Also stops the thrust and monster streams, because both are driven by the countdown.
	 */
	private void resetCountdown(){
		countdown = 0;
		stopLongSounds();
	}

	private void setVolume(float vol) {
		volume = vol;
	}

	/**
	 * toneReady is lowered first so playBeep cannot use the generator while it is being replaced.
	 * Only the five exact volumes 1.0, 0.8, 0.6, 0.4 and 0.2 map to a nonzero relative volume; any
	 * other value leaves 0. If construction throws, toneReady stays false and the exception text
	 * is logged as the analytics event DEBUG6.
	 */
	private void rebuildToneGenerator() {
		GameState.toneReady = false;

		if (toneGenerator != null){
			toneGenerator.release();
			toneGenerator = null;
		}

		int newRelVol = 0;

		if (volume == 1){
			newRelVol = 87;//max
		} else if (volume == 0.8f){
			newRelVol = 79;
		} else if (volume == 0.6f){
			newRelVol = 71;
		} else if (volume == 0.4f){
			newRelVol = 63;
		} else if (volume == 0.2f){
			newRelVol = 55;
		}

		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, newRelVol);
			GameState.toneReady = true;
		} catch (Exception e) {
			GameState.eventParams.clear();
			GameState.eventParams.put("E:", "" + e);
			FlurryAgent.logEvent("DEBUG6", GameState.eventParams);
		}
	}

	private void stopAllJoySounds() {

		stopJoyLeftA();
		stopJoyLeftB();
		stopJoyRightA();
		stopJoyRightB();
	}

	private void stopDrumBeat() {

		if (drumBeatStream != 0){
			soundPool.stop(drumBeatStream);
		}
		drumBeatStream = 0;
	}

	private void stopJoyLeftA() {

		if (joyLeftAStream != 0){
			soundPool.stop(joyLeftAStream);
		}

		joyLeftATimer = 0;
		joyLeftAStream = 0;
	}

	private void stopJoyLeftB() {

		if (joyLeftBStream != 0){
			soundPool.stop(joyLeftBStream);
		}

		joyLeftBTimer = 0;
		joyLeftBStream = 0;
	}

	/**
	 * Acts only while motherShipTimer is nonzero. Once the timer has run out, the call does
	 * nothing and the stream ID is kept.
	 */
	void stopMotherShip() {
		if (motherShipTimer != 0){
			if (motherShipStream != 0){
				soundPool.stop(motherShipStream);
			}
			motherShipStream = 0;
			motherShipTimer = 0;
		}
	}

	void stopRadar() {
		if (radarTimer != 0){
			if (radarStream != 0){
				soundPool.stop(radarStream);
			}
			radarStream = 0;
			radarTimer = 0;
		}
	}

	void stopSpaceMonster() {
		if (spaceMonsterStream != 0){
			soundPool.stop(spaceMonsterStream);
		}
		spaceMonsterStream = 0;
	}

	/**
	 * autoResume restarts only the streams that autoPause paused.
	 */
	void resumeSounds(){
		soundPool.autoResume();
	}

	void resumePlayback(){
		soundPool.autoResume();
	}

/**
 * Plays every sound whose bit is set in pendingSounds, then counts down the
 * per-sound timers and clears the queue.
 */
	void playPendingSounds() {

		if (countdown != 0){
			tickCountdown();
		}

		if (pendingSounds != 0){
			if ((pendingSounds & 0x2) != 0){
				playSelect();
			}
			if ((pendingSounds & 0x4) != 0){
				playSelectNo();
			}
			if ((pendingSounds & 0x8) != 0){
				// Loop -1 repeats the drum beat until stopDrumBeat stops it by the saved stream
				// ID.
				drumBeatStream = soundPool.play(drumBeatSound, volume * 1.0f, volume * 1.0f,
						0, -1, 1.0f);
			}
			if ((pendingSounds & 0x10) != 0){
				soundPool.play(insertCoinSound, volume * 0.9f, volume * 0.9f,  0, 0, 1.0f);
			}
			if ((pendingSounds & 0x20) != 0){
				soundPool.play(freeLifeSound, volume * 1.0f, volume * 1.0f, 3, 0, 1.0f);
			}
			if ((pendingSounds & 0x40) != 0){
				soundPool.play(barrierExplSound, volume * 1.0f, volume * 1.0f, 0, 0, 1.0f);
			}
			if ((pendingSounds & 0x80) != 0){
				radarStream = soundPool.play(radarMoveSound, volume * 1.0f, volume * 1.0f,
						0, 0, 1.0f);
				// Timers are set after play and decremented at the end of this same call, so 84
				// reads 83 when the call returns.
				radarTimer = 84;
			}
			if ((pendingSounds & 0x100) != 0){
				soundPool.play(playerFireSound, volume * 1.0f, volume * 1.0f, 1, 0, 1.0f);
			}
			if ((pendingSounds & 0x200) != 0){
				soundPool.play(playerExplSound, volume * 1.0f, volume * 1.0f, 2, 0, 1.0f);
			}
			if ((pendingSounds & 0x400) != 0){
				soundPool.play(playerWarpSound, volume * 1.0f, volume * 1.0f, 1, 0, 1.0f);
			}
			if ((pendingSounds & 0x800) != 0){
				// Loop 9 plays the thrust sample ten times in a row. Priority 1 protects it over
				// the priority-0 effects when all 10 streams are busy.
				playerThrustStream = soundPool.play(playerThrustSound, volume * 1.0f, volume * 1.0f,
						1, 9, 1.0f);
				playerThrustTimer = 486;
			}
			if ((pendingSounds & 0x1000) != 0){
				soundPool.play(alienExplSound, volume * 1.0f, volume * 1.0f, 0, 0, 1.0f);
			}
			if ((pendingSounds & 0x2000) != 0){
				alienEnteringStream = soundPool.play(alienEnteringSound, volume * 1.0f,
						volume * 1.0f, 0, 0, 1.0f);
				alienEnteringTimer = 84;
			}
			if ((pendingSounds & 0x4000) != 0){
				soundPool.play(alienLayingSound, volume * 1.0f, volume * 1.0f, 0, 0, 1.0f);
			}
			if ((pendingSounds & 0x8000) != 0){
				soundPool.play(ufoExplSound, volume * 1.0f, volume * 1.0f, 1, 0, 1.0f);
			}
			if ((pendingSounds & 0x10000) != 0){
				// Loops without end; only stopSpaceMonster, restartSpaceMonster or resetCountdown
				// ends it.
				spaceMonsterStream = soundPool.play(spaceMonsterSound, volume * 1.0f,
						volume * 1.0f, 1, -1, 1.0f);
			}
			if ((pendingSounds & 0x20000) != 0){
				motherShipStream = soundPool.play(motherShipSound, volume * 0.7f,
						volume * 0.7f, 1, 0, 1.0f);
				motherShipTimer = 309;
			}
			if ((pendingSounds & 0x40000) != 0){
				morseCodeStream = soundPool.play(morseCodeSound, volume * 1.0f, volume * 1.0f,
						2, 0, 1.0f);
				morseCodeTimer = 589;
			}
			// The four runway joystick sounds play at 0.7 of the master volume. Their timers (56,
			// 56, 52, 50) feed the thresholds in updateRunwayJoy.
			if ((pendingSounds & 0x80000) != 0){
				joyLeftAStream = soundPool.play(joyLeftASound, volume * 0.7f,
						volume * 0.7f, 0, 0, 1.0f);
				joyLeftATimer = 56;
			}
			if ((pendingSounds & 0x100000) != 0){
				joyLeftBStream = soundPool.play(joyLeftBSound, volume * 0.7f,
						volume * 0.7f, 0, 0, 1.0f);
				joyLeftBTimer = 56;
			}
			if ((pendingSounds & 0x200000) != 0){
				joyRightAStream = soundPool.play(joyRightASound, volume * 0.7f,
						volume * 0.7f, 0, 0, 1.0f);
				joyRightATimer = 52;
			}
			if ((pendingSounds & 0x400000) != 0){
				joyRightBStream = soundPool.play(joyRightBSound, volume * 0.7f,
						volume * 0.7f, 0, 0, 1.0f);
				joyRightBTimer = 50;
			}
			if ((pendingSounds & 0x800000) != 0){
				soundPool.play(runwayWinSound, volume * 1.0f, volume * 1.0f, 0, 0, 1.0f);
			}
			if ((pendingSounds & 0x1000000) != 0){
				soundPool.play(crossFadeSound, volume * 1.0f, volume * 1.0f, 1, 0, 1.0f);
			}
			if ((pendingSounds & 0x2000000) != 0){
				soundPool.play(barrierExplLouderSound, volume * 1.0f, volume * 1.0f,
						1, 0, 1.0f);
			}
		}

		// Each timer stops at 0 rather than going negative, so a zero timer always means the sound
		// is idle.
		if (alienEnteringTimer != 0){
			alienEnteringTimer--;
		}
		if (radarTimer != 0){
			radarTimer--;
		}
		if (playerThrustTimer != 0){
			playerThrustTimer--;
		}
		if (morseCodeTimer != 0){
			morseCodeTimer--;
		}
		if (motherShipTimer != 0){
			motherShipTimer--;
		}
		if (joyLeftATimer != 0){
			joyLeftATimer--;
		}
		if (joyLeftBTimer != 0){
			joyLeftBTimer--;
		}
		if (joyRightATimer != 0){
			joyRightATimer--;
		}
		if (joyRightBTimer != 0){
			joyRightBTimer--;
		}

		// Clearing at the end drops any bit set after the checks above, including bits set by
		// tickCountdown only if it ran after them.
		pendingSounds = 0;
	}

	void playBeep() {
		if (toneGenerator != null && GameState.toneReady){
			// Plays a 150 ms beep. It is silently skipped until a generator has been built and
			// marked ready.
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
	}

	float getVolume(){
		return volume;
	}

	private void onLoadError() {
	}

	/**
	 * Queues or stops the runway joystick sounds from the current left/right joystick state.
	 */
	void updateRunwayJoy() {

		// No runway stick sounds play while the morse code sound has more than 78 ticks left, or
		// while GameHelper.playState is 4.
		if (morseCodeTimer > 78 || GameHelper.playState == 4){
			return;
		}

			// Clause order gives the left stick precedence: the right stick is examined only when
			// no left A sound is in progress. Releasing the stick while A has timer below 46 (at
			// least 10 ticks after start, since A starts at 56) queues left B. For example, a
			// release at timer 44 queues B, but a release at 50 only stops A.
			if (joyLeftATimer > 1 || (joyLeftATimer == 1 && GameState.joyLeftState == 0)){
				if (GameState.joyLeftState == 0){
					if (joyLeftATimer < 46){
						pendingSounds |= 0x100000;
					}
					stopJoyLeftA();
				}
			} else if (GameState.joyLeftState == 1 && joyLeftATimer == 1){
				// The stick is still held as A ends. Pulling the timer back to 3 keeps it above
				// zero, so A is not started again; held, it reads 2 and 1 in turn, and a release
				// on either is taken by the branch above.
				joyLeftATimer = 3;
			} else if (joyRightATimer > 1 || (joyRightATimer == 1 && GameState.joyRightState == 0)){
				if (GameState.joyRightState == 0){
					// Same rule for the right stick: A starts at 52, so B follows only a release
					// made 10 or more ticks in.
					if (joyRightATimer < 42){
						pendingSounds |= 0x400000;
					}
					stopJoyRightA();
				}
			} else if (GameState.joyRightState == 1 && joyRightATimer == 1){
				joyRightATimer = 3;
			} else if (GameState.joyLeftState != 0){
				stopAllJoySounds();
				pendingSounds |= 0x80000;
			} else if (GameState.joyRightState != 0){
				stopAllJoySounds();
				pendingSounds |= 0x200000;
			}
	}

	/**
	 * Clears the timers without stopping any stream.
	 */
	void resetJoyTimers(){
		joyLeftBTimer = 0;
		joyLeftATimer = 0;
		joyRightBTimer = 0;
		joyRightATimer = 0;
	}


	/**
	 * Also ends the thrust and monster sounds through resetCountdown, but leaves the joystick
	 * sounds playing.
	 */
	void stopAll() {
		stopDrumBeat();
		stopAlienEntering();
		stopRadar();
		stopMorseCode();
		stopMotherShip();
		resetCountdown();
	}

	void resetVolume(){
		// The -1 makes setVolumeLevel see a change for any non-negative level, so the tone
		// generator is rebuilt. For example, level 80 gives 0.8, which differs from -1, so the
		// generator is rebuilt at relative volume 79.
		setVolume(-1);
		setVolumeLevel(GameState.volumeLevel);
	}

	/**
	 * Each asset has its own try block, so a missing file skips only that sample; its ID field
	 * keeps its earlier value (0 if never loaded). SoundPool.load returns the ID at once while
	 * decoding continues in the background.
	 */
	void loadSounds(Context context){
		AssetManager mgr = context.getAssets();

		try {
			AssetFileDescriptor afd = mgr.openFd("SELECT.wav");
			selectSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("SELECT_NO.wav");
			selectNoSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("DRUM_BEAT.wav");
			drumBeatSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("INSERTCOIN.wav");
			insertCoinSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("FreeLife.ogg");
			freeLifeSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("BarrierExplLOUDER3-0.wav");
			barrierExplSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("RadarMove.wav");
			radarMoveSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("PlayerFire.wav");
			playerFireSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("PlayerExpl.wav");
			playerExplSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("PlayerWarp.wav");
			playerWarpSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("PlayerThrustToStg01.wav");
			playerThrustSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("AlienExpl.wav");
			alienExplSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("AlienEnteringFULL.wav");
			alienEnteringSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("AlienLayingBarrierSHORT.wav");
			alienLayingSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("UFOExpl.wav");
			ufoExplSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("SpaceMonsterNoiseLOWER10-0.wav");
			spaceMonsterSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("MotherShipSound.ogg");
			motherShipSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("MorseCode&Roar.ogg");
			morseCodeSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("RunWayJoyLeftA.wav");
			joyLeftASound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("RunWayJoyLeftB.wav");
			joyLeftBSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("RunWayJoyRightA.wav");
			joyRightASound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("RunWayJoyRightB.wav");
			joyRightBSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("RunWayWinTOPSCORE.ogg");
			runwayWinSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("CrossFade.wav");
			crossFadeSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}
		try {
			AssetFileDescriptor afd = mgr.openFd("BarrierExplLOUDER2-0.wav");
			barrierExplLouderSound = soundPool.load(afd, 0);
		} catch (IOException ioe){
			onLoadError();
		}

	}

	void releaseToneGenerator(){
		if (toneGenerator != null){
			toneGenerator.release();
			toneGenerator = null;
		}
		// toneReady is cleared even when no generator existed.
		GameState.toneReady = false;
	}

	void pauseSounds(){
		soundPool.autoPause();
	}



	void playSelectNo() {
		soundPool.play(selectNoSound, volume * 1.0f, volume * 1.0f, 0, 0, 1.0f);
	}

	void playSelect() {

		soundPool.play(selectSound, volume * 1.0f, volume * 1.0f, 0, 0, 1.0f);
	}


	/**
	 * Ignored while a countdown is already running. Otherwise it starts the 546-tick sequence and
	 * plays the thrust at once instead of waiting for the next tick.
	 */
	void startPlayerThrust() {

		if (countdown == 0){
			countdown = 546;
			pendingSounds |= 0x800;
			playPendingSounds();
		}

	}

	/**
	 * Acts only when the monster loop is running. It stops the loop and queues it again, so the
	 * loop restarts at the next playPendingSounds call with the volume current then.
	 */
	void restartSpaceMonster() {
		if (spaceMonsterStream != 0){
			stopSpaceMonster();
			pendingSounds |= 0x10000;
		}
	}

	/**
	 * The tone generator is rebuilt only when the level changes the volume, because rebuilding
	 * releases and recreates the native tone resource.
	 */
	void setVolumeLevel(int level) {
		float oldVolume = volume;
		setVolume(level / 100.0f);
		if (getVolume() != oldVolume){
			rebuildToneGenerator();
		}
	}

	/**
	 * Like stopMotherShip, this does nothing once the timer has reached 0.
	 */
	void stopAlienEntering() {
		if (alienEnteringTimer != 0){
			if (alienEnteringStream != 0){
				soundPool.stop(alienEnteringStream);
			}
			alienEnteringStream = 0;
			alienEnteringTimer = 0;
		}
	}


	void stopMorseCode() {
		if (morseCodeTimer != 0){
			if (morseCodeStream != 0){
				soundPool.stop(morseCodeStream);
			}
			morseCodeStream = 0;
			morseCodeTimer = 0;
		}
	}
}
