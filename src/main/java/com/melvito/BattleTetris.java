package com.melvito;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdManager;

/**
 * Full-screen game activity that forwards key and touch input to the TetrisView and keeps the high
 * score in SharedPreferences.
 */
public class BattleTetris extends Activity {
	private TetrisView mTetrisView;
	
	 public static final String PREFS_NAME = "BattleTetris";
	 
	 /** Called when the activity is first created. */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView below, or Android throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);   
	        
	        //adjust the Volume
	        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        setContentView(R.layout.tetris_layout);

	        AdManager.setTestDevices( new String[] {
	        		"emulator",             // Android emulator
	         		} );
	        
	        mTetrisView = findViewById(R.id.tetris);
	        
	      //restore the highscore
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	        // The high score is read on every creation, even when saved game state is restored
	        // below.
	        mTetrisView.loadHighscore(settings);
	        
	        mTetrisView.setActivity(this);
	        
	        // savedInstanceState is null on a fresh launch, and the bundle under ICICLE_KEY may
	        // also be absent.
	        if (savedInstanceState != null) {
	            Bundle map = savedInstanceState.getBundle(ICICLE_KEY);
	            if (map != null) {
	                mTetrisView.restoreState(map);
	            }
	        }
	       
	 }
	
	  /**
	   * The same key is used to save and to restore the view state, so both sides must keep it.
	   */
	  private static String ICICLE_KEY = "tetris-view";

	 /**
	     * Invoked when the Activity loses user focus.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        mTetrisView.onPause();
	    }

	    /**
	     * Notification that something is about to happen, to give the Activity a
	     * chance to save state.
	     *
	     * @param outState a Bundle into which this Activity should save its state
	     */
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        // Store the game state
	        outState.putBundle(ICICLE_KEY, mTetrisView.saveState());
	    }

	    /**
	     * The view's result is returned as is, so the default key handling runs only while the
	     * view is null.
	     */
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent msg) {
	    	if (mTetrisView != null){
	    		return mTetrisView.onKeyDown(keyCode,msg);
	    	}
	    	else
	    	{
	        return super.onKeyDown(keyCode, msg);
	    	}
	        
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent me){
	    	if (mTetrisView != null){
	    		 return mTetrisView.onTouchEvent(me);
	    	}
	    	else
	    	{
	    		return super.onTouchEvent(me);
	    	}
	       
	    }
	    
	    
	    @Override
	    protected void onStop() {
	      super.onStop();
	      // Mode 0 is private; the high score is written each time the activity stops.
	      SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	     
	    //Save the Highscore
	      mTetrisView.saveHighscore(settings);
	      
	     
	    }
}
