/*
 * Keeps one shared SoundPool of short effects, created lazily by getInstance. loadSound must run
 * before playSound, because it stores the Context that playSound uses for the volume lookup and
 * fills the map from each SOUND_ constant to the sample id the pool returns. playSound plays
 * nothing while sound is off or for a constant with no loaded sample; otherwise it scales playback
 * by the music stream's current volume.
 */
package com.melvito;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static SoundManager instance;
    
    private SoundPool soundPool;
    /**
     * Maps each SOUND_ constant to the sample id returned by SoundPool.load; only loadSound fills
     * it.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    private Context context;
    
    /**
     * Keys into soundPoolMap; 0 is not among them, so playSound(0) is silent.
     */
    public static int SOUND_BUTTON = 1;
    public static int SOUND_DEAD = 2;
    public static int SOUND_DELETE = 3;
    public static int SOUND_DOWN = 4;
    public static int SOUND_FALL = 6;
    public static int SOUND_HOLD = 7;
    public static int SOUND_ROTATE = 8;
    public static int SOUND_SINGLE = 9;
    public static int SOUND_DOUBLE = 10;
    public static int SOUND_TRIPLE = 11;
    public static int SOUND_TETRIS = 12;
    public static int SOUND_MOVE = 13;
    public static int SOUND_SINGLE_HAPPY = 14;
    public static int SOUND_SINGLE_SAD = 15;
    public static int SOUND_UNHOLD = 16;
    public static int SOUND_UWIN = 17;
    public static int SOUND_ULOSE = 18;
    public static int SOUND_QUICKDOWN = 19;
    
    /**
     * Starts on and is checked on each playSound call, so a toggle takes effect with the next
     * sound without unloading anything.
     */
    private boolean isMusicOn = true;

    private SoundManager() {
      // Up to 10 effects can play at once on the music stream.
      soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
      soundPoolMap = new HashMap<Integer, Integer>();
    }
    
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }
    
    public void toggleSound() {
        isMusicOn = !isMusicOn;
    }
    
    public boolean isMusicOn() {
        return isMusicOn;
    }
    
    public void setIsMusicOn(boolean is) {
        this.isMusicOn = is;
    }
    
    /**
     * Calling this again reloads every resource and replaces the stored ids; each sample loads
     * with priority 1.
     */
    public void loadSound(Context _context) {
        this.context = _context;
        
        soundPoolMap.put(SOUND_BUTTON, soundPool.load(this.context, R.raw.button, 1));
        soundPoolMap.put(SOUND_DEAD, soundPool.load(this.context, R.raw.dead, 1));
        soundPoolMap.put(SOUND_DELETE, soundPool.load(this.context, R.raw.delete, 1));
        soundPoolMap.put(SOUND_DOWN, soundPool.load(this.context, R.raw.down, 1));
        soundPoolMap.put(SOUND_ROTATE, soundPool.load(this.context, R.raw.rotate, 1));
        soundPoolMap.put(SOUND_FALL, soundPool.load(this.context, R.raw.fall, 1));
        soundPoolMap.put(SOUND_HOLD, soundPool.load(this.context, R.raw.hold, 1));
        soundPoolMap.put(SOUND_SINGLE, soundPool.load(this.context, R.raw.single, 1));
        soundPoolMap.put(SOUND_DOUBLE, soundPool.load(this.context, R.raw.doble, 1));
        soundPoolMap.put(SOUND_TRIPLE, soundPool.load(this.context, R.raw.triple, 1));
        soundPoolMap.put(SOUND_TETRIS, soundPool.load(this.context, R.raw.tetris, 1));
        soundPoolMap.put(SOUND_MOVE, soundPool.load(this.context, R.raw.move, 1));
        soundPoolMap.put(SOUND_SINGLE_HAPPY, soundPool.load(this.context, R.raw.singlehappy, 1));
        soundPoolMap.put(SOUND_SINGLE_SAD, soundPool.load(this.context, R.raw.singlesad, 1));
        soundPoolMap.put(SOUND_UNHOLD, soundPool.load(this.context, R.raw.unhold, 1));
        soundPoolMap.put(SOUND_UWIN, soundPool.load(this.context, R.raw.uwin, 1));
        soundPoolMap.put(SOUND_ULOSE, soundPool.load(this.context, R.raw.ulose, 1));
        soundPoolMap.put(SOUND_QUICKDOWN, soundPool.load(this.context, R.raw.quickdown, 1));
    }
    
    public void playSound(int sound) {
        if (isMusicOn && (soundPoolMap.get(sound) != null)) {
            // Volume is the current over the maximum music stream level, so 7 of 15 gives about
            // 0.47 for both channels; playback uses priority 1, no loop and normal rate.
            AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = streamVolumeCurrent / streamVolumeMax;
            
            soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);  
        }
    }
}
