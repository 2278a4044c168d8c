/*
 * Game.soundPool extracts this shadow from the game's pool, and tests compare its calls list, one
 * string per call with the arguments that matter, against the order they expect.
 */
package com.lanmerix;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The tests' SoundPool: the pool's native side does not run under Robolectric, so this records
 * each call that reaches it and gives loads from a file descriptor and plays their own ids.
 */
@Implements(SoundPool.class)
public class SoundPoolRecorder extends ShadowSoundPool {

    final List<String> calls = new ArrayList<>();
    /**
     * Loads and plays draw from this one counter, so a load returning 1 makes the next play return
     * stream 2, and no sound id equals a stream id in one pool.
     */
    private int nextId = 1;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        // Only the length is kept; the file descriptor and offset are not recorded.
        calls.add("load(" + length + ")");
        return nextId++;
    }

    @Implementation
    @Override
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
        // The loop argument is kept so tests can tell how the play was asked to repeat.
        calls.add("play(" + soundID + "," + loop + ")");
        return nextId++;
    }

    @Implementation
    protected void stop(int streamID) {
        calls.add("stop(" + streamID + ")");
    }

    @Implementation
    protected void pause(int streamID) {
        calls.add("pause(" + streamID + ")");
    }

    @Implementation
    protected void resume(int streamID) {
        calls.add("resume(" + streamID + ")");
    }

    @Implementation
    protected void autoPause() {
        calls.add("autoPause()");
    }

    @Implementation
    protected void autoResume() {
        calls.add("autoResume()");
    }

    @Implementation
    protected void _setVolume(int streamID, float leftVolume, float rightVolume) {
        calls.add("setVolume(" + streamID + "," + leftVolume + "," + rightVolume + ")");
    }

    @Implementation
    protected boolean unload(int soundID) {
        calls.add("unload(" + soundID + ")");
        // Always reports the unload as done.
        return true;
    }

    @Implementation
    protected void native_release() {
        calls.add("release()");
    }
}
