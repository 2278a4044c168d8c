/*
 * Drives sound effects through ecNative after Game.play() and checks, against the call log kept by
 * Game.soundPool(), what reaches the sound pool and in what order. The second test checks that
 * end() releases that pool and resets the effect state.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;

import com.lanmerix.lib.ecNative;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private static final String CLICK = "sound/click.wav";

    @Test
    public void effectsFromTheAssetsPlayPauseResumeStopAndUnloadThroughEcNative() throws Exception {
        Game.play();
        int sound = ecNative.preloadEffect(CLICK);
        // A second preload of the same path returns the same id, and the expected log holds only
        // one load, so the sound is loaded once.
        assertEquals(sound, ecNative.preloadEffect(CLICK));
        int once = ecNative.playEffect(CLICK, false);
        int looped = ecNative.playEffect(CLICK, true);
        ecNative.stopEffect(once);
        ecNative.pauseAllEffects();
        ecNative.resumeAllEffects();
        ecNative.setEffectsVolume(1.5f);
        assertEquals(1f, ecNative.getEffectsVolume(), 0f);
        ecNative.setEffectsVolume(-0.2f);
        assertEquals(0f, ecNative.getEffectsVolume(), 0f);
        ecNative.stopAllEffects();
        ecNative.unloadEffect(CLICK);

        // Only the looped stream is paused, resumed, set and stopped here, since once was already
        // stopped. The volumes 1.5 and -0.2 reach the pool clamped to 1.0 and 0.0, and the loop
        // flags false and true are played as 0 and -1.
        assertEquals(Arrays.asList("load(444)", "play(" + sound + ",0)", "play(" + sound + ",-1)", "stop(" + once + ")",
                "pause(" + looped + ")", "resume(" + looped + ")", "setVolume(" + looped + ",1.0,1.0)",
                "setVolume(" + looped + ",0.0,0.0)", "stop(" + looped + ")", "unload(" + sound + ")"), Game.soundPool().calls);
        assertEquals(-1, ecNative.preloadEffect("sound/missing.wav"));
    }

    @Test
    public void endReleasesThePoolAndForgetsTheSounds() throws Exception {
        Game.play();
        ecNative.preloadEffect(CLICK);
        SoundPoolRecorder released = Game.soundPool();
        ecNative.end();

        assertEquals("release()", released.calls.get(released.calls.size() - 1));
        // After end() the effects volume reads 0.5 again, and the next preload is the first call
        // of a new recorder.
        assertEquals(0.5f, ecNative.getEffectsVolume(), 0f);
        ecNative.preloadEffect(CLICK);
        assertEquals("load(444)", Game.soundPool().calls.get(0));
    }
}
