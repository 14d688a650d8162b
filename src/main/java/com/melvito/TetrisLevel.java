package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Class to handle the Tetris level.
 */
public class TetrisLevel {
	public static int MIN_LEVEL = 1;
	public static int MAX_LEVEL = 10;
	
	private static int DEFAULT_LEVEL = 3;
	/**
	 * One entry per level from MIN_LEVEL to MAX_LEVEL, indexed by level - 1, so the length must
	 * equal MAX_LEVEL.
	 */
	private static int intervals[] = { 1000, 800, 650, 500, 400, 350, 300, 250, 200, 150 };
	
	public static int LEVEL_BUTTON_BACK = 1;
	public static int LEVEL_BUTTON_LEFT = 2;
	public static int LEVEL_BUTTON_RIGHT = 3;
	public static int LEVEL_BUTTON_PLAY = 4;	
	
	private int currentLevel;		
	
	/**
	 * Layout is in 480x320 units. onDraw replaces dstBigRect with the clip bounds, and getButtonID
	 * uses the last drawn value.
	 */
	Rect dstBigRect = new Rect(0, 0, 480, 320);
    Rect srcBigRect = new Rect(0, 0, 480, 320);
	
	public TetrisLevel() {
		init();		
	}
	
	/**
	 * Gets the default level.
	 * @return the default level.
	 */
	public static int getDefaultLevel() {
		return DEFAULT_LEVEL;
	}

	public void init() {		
		// Starts at MIN_LEVEL, not at DEFAULT_LEVEL.
		this.currentLevel = MIN_LEVEL;
	}
	
	/**
	 * Gets the interval for the desired level; levels out of range use the default level's interval.
	 * @param level the level for which to return the interval.
	 * @return the interval for the desired level.
	 */
	public static int getLevelInterval(int level) {
		// Example: level 1 gives 1000, level 10 gives 150, and level 0 or 11 gives intervals[2] =
		// 650.
		return (level >= MIN_LEVEL && level <= MAX_LEVEL) ? 
				intervals[level - 1] : intervals[DEFAULT_LEVEL - 1];
	}
	
	/**
	 * Increases the current level (if possible).
	 */
	public void moveUp() {		
		// Clamps at the limits instead of cycling, unlike the difficulty selection.
		if (currentLevel < MAX_LEVEL) {
			++currentLevel;
		}
	}	
	
	/**
	 * Decreases the current level (if possible).
	 */
	public void moveDown() {	
		if (currentLevel > MIN_LEVEL) {
			--currentLevel;
		}
	}	
	
	/**
	 * Returns the currently selected level.
	 * @return the currently selected level.
	 */
	public int currentLevel() {
		return this.currentLevel;
	}
		
	/**
	 * Sets the new level.	
	 * @param level the new level to select.
	 */
	public void setCurrentLevel(int level) {
		// There is no range check; onDraw passes the value straight to getLevel and to the arrow
		// tests.
		this.currentLevel = level;
	}
	
	public void onDraw(Canvas canvas) {
		dstBigRect = canvas.getClipBounds();
	
		Paint paint = new Paint();
		
		Bitmap bitmap = BitmapManager.getInstance().getBack(false);		
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(10, 10, 60, 30), srcBigRect, dstBigRect), paint);
		
		bitmap = BitmapManager.getInstance().getLevelTitle();		
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(195, 103, 287, 133), srcBigRect, dstBigRect), paint);
		
		// An arrow is drawn only when a move in that direction is possible. Its hit area in
		// getButtonID is returned regardless.
		if (currentLevel > MIN_LEVEL) {
			bitmap = BitmapManager.getInstance().getLeftArrow();		
			src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, getDstRect(new Rect(196, 150, 222, 179), srcBigRect, dstBigRect), paint);			
		}
		
		if (currentLevel < MAX_LEVEL) {
			bitmap = BitmapManager.getInstance().getRightArrow();		
			src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, getDstRect(new Rect(257, 150, 283, 179), srcBigRect, dstBigRect), paint);
		}
	
		bitmap = BitmapManager.getInstance().getLevel(currentLevel);		
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(218, 147, 262, 184), srcBigRect, dstBigRect), paint);	
		
		bitmap = BitmapManager.getInstance().getPlay(true);		
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(200, 200, 280, 230), srcBigRect, dstBigRect), paint);	
	}
	
	/**
	 * Uniform-scale mapping from design space to the canvas: width-fitted and top-anchored on
	 * relatively tall canvases, otherwise height-fitted and centered horizontally. Example on
	 * 800x480: scale 1.5, left offset 40.
	 */
	private Rect getDstRect(Rect src, Rect srcBigRect, Rect dstBigRect) {
		Rect ret;
	    int dstWidth;
	    int dstHeight;
	    int dstLeft;
	    int dstTop;
	    
	    if (srcBigRect.width()*dstBigRect.height() >= srcBigRect.height()*dstBigRect.width()){
	      // the height takes too long to reach its maximum
	      dstWidth    = src.width()*dstBigRect.width()/srcBigRect.width();
	      dstHeight   = dstWidth*src.height()/src.width();
	      dstTop      = dstBigRect.top + 
	                      dstBigRect.width()*(src.top - srcBigRect.top)/srcBigRect.width();
	      dstLeft     = dstBigRect.left +
	                      dstBigRect.width()*(src.left -srcBigRect.left)/srcBigRect.width();
	      ret = new Rect(dstLeft, dstTop, dstLeft+dstWidth, dstTop+dstHeight);
	    }
	    else {
	      // the width takes too long to reach its maximum
	      dstHeight = src.height()*dstBigRect.height()/srcBigRect.height();
	      dstWidth = dstHeight*src.width()/src.height();
	      dstTop = dstBigRect.top+ 
	                      dstBigRect.height()*(src.top - srcBigRect.top)/srcBigRect.height();
	      dstLeft = dstBigRect.left +
	                      (dstBigRect.width() - 
	                              srcBigRect.width()*dstBigRect.height()/srcBigRect.height())/2+
	                              dstBigRect.height()*(src.left - srcBigRect.left)/srcBigRect.height();
	      ret = new Rect(dstLeft, dstTop, dstLeft+dstWidth, dstTop+dstHeight);
	    }
	    
	    return ret;
	}
	
	/**
	 * Gets the ID of a menu button, if the passed motion event is inside that button.
	 * @param e the touch event.
	 * @return the ID of the pressed button.
	 */
	public int getButtonID(MotionEvent e) {
		Rect back = getDstRect(new Rect(0, 0, 75, 35), srcBigRect, dstBigRect);
		
		// Left and right share x=240. Rect.contains excludes the right edge, so that column counts
		// as right.
		Rect left = getDstRect(new Rect(190, 140, 240, 190), srcBigRect, dstBigRect);
		Rect right = getDstRect(new Rect(240, 140, 290, 190), srcBigRect, dstBigRect);
		Rect play = getDstRect(new Rect(190, 190, 290, 240), srcBigRect, dstBigRect);
		
		// The first match wins, and -1 means no button was hit.
		return back.contains((int) e.getX(), (int) e.getY()) ? LEVEL_BUTTON_BACK :
			   left.contains((int)e.getX(), (int)e.getY()) ? LEVEL_BUTTON_LEFT :
			   right.contains((int)e.getX(), (int)e.getY()) ? LEVEL_BUTTON_RIGHT :
			   play.contains((int)e.getX(), (int)e.getY()) ? LEVEL_BUTTON_PLAY : -1;
	}
}
