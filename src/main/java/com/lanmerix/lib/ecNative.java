/*
 * Gives the native engine static entry points for sound effects and for opening a web page; each
 * sound call goes straight to one shared ecSound, and showWebsite starts a view intent from
 * ThreeKCActivity's activity.
 */
package com.lanmerix.lib;

import android.content.Intent;
import android.net.Uri;

import com.lanmerix.threekc.alipay.ThreeKCActivity;

/**
 * The engine's Java side: the game's sound effects behind static methods, and the website that
 * the update dialog opens. Creating it creates the game's ecSound.
 */
public class ecNative {

	/**
	 * Set only by the constructor, so an ecNative must be built before any static call, and each
	 * new ecNative replaces the sound that all the statics use.
	 */
	private static ecSound mSound;

	public ecNative() {
		mSound = new ecSound();
	}

	public static int preloadEffect(String path) {
		return mSound.preloadEffect(path);
	}

	public static int playEffect(String path, boolean isLoop) {
		return mSound.playEffect(path, isLoop);
	}

	public static void unloadEffect(String path) {
		mSound.unloadEffect(path);
	}

	public static void stopEffect(int streamID) {
		mSound.stopEffect(streamID);
	}

	public static void pauseEffect(int streamID) {
		mSound.pauseEffect(streamID);
	}

	public static void resumeEffect(int streamID) {
		mSound.resumeEffect(streamID);
	}

	public static void pauseAllEffects() {
		mSound.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		mSound.resumeAllEffects();
	}

	public static void stopAllEffects() {
		mSound.stopAllEffects();
	}

	public static float getEffectsVolume() {
		return mSound.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		mSound.setEffectsVolume(volume);
	}

	public static void end() {
		mSound.end();
	}

	/**
	 * Background music pauses and resumes through ecSound's background and foreground hooks, not
	 * through a music-specific call.
	 */
	public static void pauseBackgroundMusic() {
		mSound.onEnterBackground();
	}

	public static void resumeBackgroundMusic() {
		mSound.onEnterForeground();
	}

	public static void showWebsite(String url) {
		ThreeKCActivity.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
