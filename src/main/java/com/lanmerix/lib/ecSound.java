/*
 * Plays short sound effects through one SoundPool, keyed by absolute file path or asset path.
 * preloadEffect asks the pool to load a path once and caches its sound ID. playEffect plays a
 * cached ID at once. Otherwise it loads the sound, registers a pending request and blocks for up
 * to LOAD_TIME_OUT while the load listener starts playback and wakes it. Each started stream ID is
 * recorded under its path so the stop, pause, resume and volume helpers can reach it. end()
 * releases the pool and builds a new one through initData, so the object stays usable afterwards.
 */
package com.lanmerix.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.lanmerix.threekc.alipay.ThreeKCActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ecSound
{
    /**
     * Failed loads come back from SoundPool as 0, and createSoundIDFromAsset maps that to this
     * value so callers compare against one constant.
     */
    private static final int INVALID_SOUND_ID = -1;
    private static final int INVALID_STREAM_ID = -1;
    /**
     * Upper bound on the wait in playEffect; if the load has not finished by then, that call
     * returns INVALID_STREAM_ID and plays nothing.
     */
    private static final int LOAD_TIME_OUT = 500;// millisecond
    
    private static final String TAG = ecSound.class.getSimpleName();

    /**
     * max simultaneous streams that can be played
     */
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;

    /**
     * Replaces the default of 5 only in the pre-Lollipop pool, and only when Build.MODEL contains
     * the string checked in createOldSoundPool.
     */
    private static final int MAX_SIMULTANEOUS_STREAMS_I9100 = 3;

    /**
     * the priority
     */
    private static final int SOUND_PRIORITY = 1;

    /**
     * the quality
     */
    private static final int SOUND_QUALITY = 5;

    /**
     * the sound rate
     */
    private static final float SOUND_RATE = 1.0f;

    /**
     * the sound pool
     */
    private SoundPool mSoundPool;

    /**
     * the sound path and stream IDs dictionary
     */
    private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();

    /**
     * the sound path and id dictionary
     */
    private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
    
    

    /**
     * A pending play request: the listener reads path and loop flag from it, then writes the new
     * stream ID into effectID; effectID stays INVALID_STREAM_ID if no load completion arrives in
     * time.
     */
    private class SoundInfoForLoadedCompleted
    {
        public String path;
        int effectID;
        boolean isLoop;
        
        SoundInfoForLoadedCompleted(String path,  boolean isLoop)
        {
            this.path = path;
            this.isLoop = isLoop;
            effectID = INVALID_STREAM_ID;
        }
    }
    /**
     * Keyed by sound ID and filled by playEffect only for the span of its wait; the listener acts
     * only on IDs found here.
     */
    private ConcurrentHashMap<Integer, SoundInfoForLoadedCompleted> mPlayWhenLoadedEffects = new ConcurrentHashMap<Integer, SoundInfoForLoadedCompleted>();

    /**
     * Both start at 0.5, are passed to every new play call and are always set together by
     * setEffectsVolume.
     */
    private float mLeftVolume;
    private float mRightVolume;

    public ecSound()
    {
        initData();
    }
    
    private void initData(){
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // android 5.0
            createNewSoundPool();
        }
        else
        {
            createOldSoundPool();
        }
        // Attached to whichever pool was just built; end() runs initData again, so the replacement
        // pool gets its own listener.
        mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
        
        mLeftVolume  = 0.5f;
        mRightVolume = 0.5f;
    }
    
    @SuppressLint("NewApi")
    private void createNewSoundPool()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(MAX_SIMULTANEOUS_STREAMS_DEFAULT);
            
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // Game usage, sonification content and legacy STREAM_MUSIC, the stream that the
            // pre-5.0 constructor also uses.
            attrBuilder.setUsage(AudioAttributes.USAGE_GAME);
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            AudioAttributes attr = attrBuilder.build();
            
            builder.setAudioAttributes(attr);
            mSoundPool = builder.build();
        }
    }

    @SuppressWarnings("deprecation")
    private void createOldSoundPool()
    {
        int maxStreamAsModel = MAX_SIMULTANEOUS_STREAMS_DEFAULT;

        if (android.os.Build.MODEL.contains("GT-I9100"))
        {
            maxStreamAsModel = MAX_SIMULTANEOUS_STREAMS_I9100;
        }
        
        mSoundPool = new SoundPool(maxStreamAsModel, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
    }

    int preloadEffect(String path)
    {
        // A cache hit returns the stored ID. On a miss only a valid ID is cached, so a failing
        // path retries the load on each call and returns -1. The ID comes back before the
        // asynchronous load has finished.
        Integer soundID = mPathSoundIDMap.get(path);
        if (soundID == null)
        {
            soundID = createSoundIDFromAsset(path);
            
            if(soundID != INVALID_SOUND_ID)
                mPathSoundIDMap.put(path, soundID);
        }

        return soundID;
    }

   void unloadEffect(String path)
    {
        // Stops every recorded stream of the path before the sound is unloaded; the stream list is
        // removed even when it was null.
        ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(path);
        if (streamIDs != null)
        {
            for (Integer streamID : streamIDs)
            {
                mSoundPool.stop(streamID);
            }
        }
        mPathStreamIDsMap.remove(path);

        Integer soundID = mPathSoundIDMap.get(path);
        if (soundID != null)
        {
            mSoundPool.unload(soundID);
            mPathSoundIDMap.remove(path);
        }
    }

    /**
     * play the effect
     *
     * @param path    the path of the effect file
     * @param isLoop  whether the sound is loop.
     * @return the stream ID.
     */
    int playEffect(String path, boolean isLoop)
    {
        int streamID = INVALID_STREAM_ID;

        Integer soundID = mPathSoundIDMap.get(path);

        if (soundID != null)
        {
            streamID = doPlayEffect(path, soundID, isLoop);
        }
        else
        {
            // A failed load returns INVALID_STREAM_ID at once without registering a pending
            // request.
            soundID = preloadEffect(path);
            
            if(soundID == INVALID_SOUND_ID)
                return streamID;
            
            // wait until the load completes and the effect is played, or the timeout passes
            final SoundInfoForLoadedCompleted info = new SoundInfoForLoadedCompleted(path, isLoop);
            // Registered before waiting so that the listener can find the request by sound ID once
            // the load completes.
            mPlayWhenLoadedEffects.putIfAbsent(soundID, info);
            synchronized (info)
            {
                try
                {
                    // Wakes on the listener's notifyAll or after 500 ms; after a timeout effectID
                    // still holds INVALID_STREAM_ID.
                    info.wait(LOAD_TIME_OUT);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            streamID = info.effectID;
            // Once the entry is removed, a load that completes after the timeout no longer starts
            // playback.
            mPlayWhenLoadedEffects.remove(soundID);            
        }

        return streamID;
    }
    
    public void stopEffect(int streamID){
        // Stops the stream, then drops its ID from the first path list that holds it, so the bulk
        // helpers skip it later.
        mSoundPool.stop(streamID);
        for (String pPath : mPathStreamIDsMap.keySet()) {
            if (mPathStreamIDsMap.get(pPath).contains(streamID)){
                // indexOf plus remove(int) deletes the element. remove(streamID) with an int would
                // be taken as a list index.
                mPathStreamIDsMap.get(pPath).remove(mPathStreamIDsMap.get(pPath).indexOf(streamID));
                break;
            }
        }
    }
    /**
     * Acts only on this stream; the tracking lists are left unchanged.
     */
    public void pauseEffect(int streamID){
        mSoundPool.pause(streamID);
    }
    public void resumeEffect(int streamID){
        mSoundPool.resume(streamID);
    }
    /**
     * pause all the effects
     */
    void pauseAllEffects()
    {
        // Streams that finished on their own remain in the lists until stopEffect, stopAllEffects
        // or unloadEffect removes them, so they are passed here as well.
        if( ! mPathStreamIDsMap.isEmpty() ){
            
            Iterator<Map.Entry<String, ArrayList<Integer>>> iter= mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, ArrayList<Integer>> entry = iter.next();
                for (int streamID : entry.getValue())
                {
                    mSoundPool.pause(streamID);
                }
            }
        }
    }

    /**
     * resume all the effects
     */
    void resumeAllEffects()
    {
        if( ! mPathStreamIDsMap.isEmpty() ){
            
            Iterator<Map.Entry<String, ArrayList<Integer>>> iter= mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, ArrayList<Integer>> entry = iter.next();
                for (int streamID : entry.getValue())
                {
                    mSoundPool.resume(streamID);
                }
            }
        }
    }


    /**
     * stop all the effects
     *
     */
    void stopAllEffects()
    {
        if( ! mPathStreamIDsMap.isEmpty() ){
            
            Iterator<Map.Entry<String, ArrayList<Integer>>> iter= mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, ArrayList<Integer>> entry = iter.next();
                for (int streamID : entry.getValue())
                {
                    mSoundPool.stop(streamID);
                }
            }
        }
        
        // Sound IDs stay cached, so a later playEffect on the same path plays at once without
        // reloading.
        mPathStreamIDsMap.clear();
    }

    /**
     * Get the volume of effects playing in the game
     *
     * @return The current volume of effects
     */
    float getEffectsVolume()
    {
        // Both channels are always set equal, so this returns the last value set, 0.5 at the
        // start.
        return (mLeftVolume + mRightVolume) / 2;
    }

    /**
     * Set the volume of effects playing in the game
     *
     * @param volume The volume of effects playing in the game, 
     * should be in the range (0.0 ~ 1.0)
     *
     */
    void setEffectsVolume(float volume)
    {
        // Clamped into 0..1: 1.7 becomes 1.0 and -0.2 becomes 0.0. The value applies now to every
        // tracked stream and later to new plays through doPlayEffect.
        if(volume < 0.0f)volume = 0.0f;
        if(volume > 1.0f)volume = 1.0f;
        
        mRightVolume = mLeftVolume = volume;
        
        if( ! mPathStreamIDsMap.isEmpty() ){
            
            Iterator<Map.Entry<String, ArrayList<Integer>>> iter= mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, ArrayList<Integer>> entry = iter.next();
                for (int streamID : entry.getValue())
                {
                    mSoundPool.setVolume(streamID, mLeftVolume, mRightVolume);
                }
            }
        }
    }

    /**
     * unload the effects
     */
    public void end()
    {
        //release the sound pool of effect
        mSoundPool.release();
        
        // The cached IDs belong to the released pool, so they are cleared before initData builds a
        // fresh pool and listener.
        mPathSoundIDMap.clear();
        mPathStreamIDsMap.clear();
        
        mPlayWhenLoadedEffects.clear();

        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        
        initData();
    }

    // private methods
    /**
     * create sound id with the file path of the sound
     *
     * @param path path of the file, either an absolute path starting with {@code /} or an asset path
     * @return the sound id, if not found the corresponding sound id, then return {@code INVALID_SOUND_ID}
     */
    private int createSoundIDFromAsset(String path)
    {
        int soundID = INVALID_SOUND_ID;

        // The context is used only in the asset branch.
        Context context = ThreeKCActivity.getContext();

        try
        {
            // A leading "/" selects a filesystem load ("/data/a.ogg"); anything else, such as
            // "sfx/a.ogg", is opened from the assets.
            if (path.startsWith("/"))
            {
                // absolute file path
                soundID = mSoundPool.load(path, SOUND_PRIORITY);
            }
            else
            {
                // asset path
                AssetFileDescriptor descriptor = context.getAssets().openFd(path);
                soundID = mSoundPool.load(descriptor, SOUND_PRIORITY);
                // Closed once load has been called on the descriptor.
                descriptor.close();
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as a missing asset, is logged and leaves soundID at
            // INVALID_SOUND_ID.
            Log.e(TAG, "error: " + ex.getMessage(), ex);
        }
        // A failed SoundPool.load reports 0, which is mapped to INVALID_SOUND_ID, the value
        // callers test for.
        if(soundID == 0)
            soundID = INVALID_SOUND_ID;

        return soundID;
    }

    private int doPlayEffect(String pPath, int soundId, boolean isLoop)
    {
        //play effect
        final int streamID = mSoundPool.play(soundId,  mLeftVolume, mRightVolume,
                0, isLoop ? -1 : 0, SOUND_RATE);

        //store stream ID
        ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
        if (streamIDs == null)
        {
            streamIDs = new ArrayList<Integer>();
            mPathStreamIDsMap.put(pPath, streamIDs);
        }
        streamIDs.add(streamID);

        return streamID;
    }

    void onEnterBackground()
    {
        // autoPause pauses every active stream in the pool, tracked or not, and autoResume resumes
        // the streams it paused.
        mSoundPool.autoPause();
    }

    void onEnterForeground()
    {
        mSoundPool.autoResume();
    }
    
    
    
    
    private class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener
    {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
        {
            // Status 0 means success; on any other status the waiting playEffect runs out its
            // timeout.
            if (status == 0)// success
            {
                // Only loads started by playEffect have an entry; a load started by preloadEffect
                // alone just completes.
                SoundInfoForLoadedCompleted info = mPlayWhenLoadedEffects.get(sampleId);
                if (info != null)
                {
                    // Playback starts and effectID is set before notifyAll, so the woken caller
                    // reads the stream ID.
                    info.effectID = doPlayEffect(info.path, sampleId, info.isLoop);
                    
                    synchronized (info)
                    {
                        info.notifyAll();
                    }
                }
            }
        }
        
    }
}
