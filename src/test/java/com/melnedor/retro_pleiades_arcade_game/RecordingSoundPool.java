package com.melnedor.retro_pleiades_arcade_game;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * A SoundPool for tests: a load of a non-empty file gets the next sound id (1 for the first
 * file SoundManager.loadSounds opens), and loads, plays and stops are recorded.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool {
    static final List<String> calls = new ArrayList<>();
    private int loaded;
    private int streams;

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        if (!afd.getFileDescriptor().valid() || afd.getLength() <= 44) {
            return 0;
        }
        calls.add("load " + ++loaded);
        return loaded;
    }

    /** Records "play id loop volume"; the stream id is the sound id times 100 plus a count. */
    @Implementation
    protected int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        calls.add("play " + soundID + " " + loop + " " + leftVolume);
        return soundID * 100 + ++streams;
    }

    @Implementation
    protected void stop(int streamID) {
        calls.add("stop " + streamID / 100);
    }

    @Implementation
    protected void autoPause() {
        calls.add("pause");
    }

    @Implementation
    protected void autoResume() {
        calls.add("resume");
    }

    /** The sound ids of the calls of one kind ("load", "play" or "stop") since the list was cleared. */
    static List<Integer> ids(String kind) {
        List<Integer> ids = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(kind + " ")) {
                ids.add(Integer.parseInt(call.split(" ")[1]));
            }
        }
        return ids;
    }
}
