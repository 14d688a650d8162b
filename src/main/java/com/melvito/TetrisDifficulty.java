/*
 * Holds the selected difficulty for a menu screen, draws a back button and three difficulty labels
 * onto a canvas, and maps touches back to button IDs. Every position is written in a 480x320
 * design space and converted by getDstRect into the canvas clip bounds, keeping the aspect ratio.
 * onDraw records the clip bounds in dstBigRect and getButtonID reuses them, so touches are tested
 * against the layout of the most recent draw, or against the default 480x320 area before any draw.
 * moveUp and moveDown cycle between MIN_DIFFICULTY and MAX_DIFFICULTY.
 */
package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Class to handle the Tetris difficulty.
 */
public class TetrisDifficulty {	
	/**
	 * These values double as the bounds that moveUp and moveDown cycle through, so a new
	 * difficulty also needs MAX_DIFFICULTY raised.
	 */
	public static int DIFFICULTY_EASY = 0;
	public static int DIFFICULTY_NORMAL = 1;
	public static int DIFFICULTY_HARD = 2;
	public static int MIN_DIFFICULTY = 0;
	public static int MAX_DIFFICULTY = 2;
	
	/**
	 * getButtonID returns -1 when no button is hit, so these IDs must stay distinct from -1 and
	 * from each other.
	 */
	public static int DIFF_BUTTON_BACK = 1;
	public static int DIFF_BUTTON_EASY = 2;
	public static int DIFF_BUTTON_NORMAL = 3;
	public static int DIFF_BUTTON_HARD = 4;	
	
	private int currentDifficulty;
	
    /**
     * dstBigRect is replaced by the canvas clip bounds on every onDraw; srcBigRect is the fixed
     * design space all layout rectangles are written in.
     */
    Rect dstBigRect = new Rect(0, 0, 480, 320);
    Rect srcBigRect = new Rect(0, 0, 480, 320);	
	
	public TetrisDifficulty() {
		init();		
	}

	public void init() {		
		this.currentDifficulty = MIN_DIFFICULTY;
	}
	
	/**
	 * Returns the currently selected difficulty.
	 * @return the currently selected difficulty.
	 */
	public int currentDifficulty() {
		return this.currentDifficulty;
	}
	
	/**
	 * Changes the current difficulty.
	 * @param diff the new difficulty.
	 */
	public void setDifficulty(int diff) {
		// No range check: a value outside 0..2 is stored as is, and onDraw then passes false to
		// all three label getters.
		this.currentDifficulty = diff;
	}

	/**
	 * Moves the selection to a higher difficulty (cycles if needed). 
	 */
	public void moveUp() {
		if (currentDifficulty < MAX_DIFFICULTY) {
			++currentDifficulty;
		}
		else {
			currentDifficulty = MIN_DIFFICULTY;
		}
	}
	

	/**
	 * Moves the selection to a lower difficulty (cycles if needed). 
	 */	
	public void moveDown() {
		if (currentDifficulty > MIN_DIFFICULTY) {
			--currentDifficulty;
		}
		else {
			currentDifficulty = MAX_DIFFICULTY;
		}
	}

	
	public void onDraw(Canvas canvas) {
		// getButtonID builds its hit rectangles from these bounds, so a draw must happen before
		// touches match the screen as shown.
		dstBigRect = canvas.getClipBounds();
	
		Paint paint = new Paint();		
		
		Bitmap bitmap = BitmapManager.getInstance().getBack(false);		
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, 
				getDstRect(new Rect(10, 10, 60, 30), srcBigRect, dstBigRect), paint);

		// Each getter gets true only when its constant equals currentDifficulty, so at most one
		// label is requested in its selected form.
		bitmap = BitmapManager.getInstance().getEasy(currentDifficulty == DIFFICULTY_EASY);
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(190, 108, 290, 136), srcBigRect, dstBigRect), paint);
		
		bitmap = BitmapManager.getInstance().getNormal(currentDifficulty == DIFFICULTY_NORMAL);
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(190, 146, 290, 174), srcBigRect, dstBigRect), paint);
	
		bitmap = BitmapManager.getInstance().getHard(currentDifficulty == DIFFICULTY_HARD);
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(190, 184, 290, 212), srcBigRect, dstBigRect), paint);
	}

	private Rect getDstRect(Rect src, Rect srcBigRect, Rect dstBigRect) {
		Rect ret;
	    int dstWidth;
	    int dstHeight;
	    int dstLeft;
	    int dstTop;
	    
	    // Compares aspect ratios by cross-multiplying: if the design space is at least as wide as
	    // the canvas, fit to width, else fit to height. For an 800x480 canvas, 480*480=230400 <
	    // 320*800=256000, so the height branch maps the back image (10,10,60,30) to height
	    // 20*480/320=30, width 30*50/20=75, left (800-720)/2+480*10/320=55, top 15.
	    if (srcBigRect.width()*dstBigRect.height() >= srcBigRect.height()*dstBigRect.width()){
	      // the height takes too long to reach its maximum
	      dstWidth    = src.width()*dstBigRect.width()/srcBigRect.width();
	      // Height follows the source rectangle's own proportions rather than the vertical scale,
	      // so images keep their shape; integer division truncates.
	      dstHeight   = dstWidth*src.height()/src.width();
	      // No vertical centering offset here, so in this branch content stays anchored to the top
	      // edge.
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
	      // Centers the scaled design width in the canvas, then adds the element's scaled offset
	      // from the design's left edge.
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
		// Hit areas are larger than the drawn images, e.g. back covers (0,0,75,35) while its image
		// is drawn at (10,10,60,30). Back is tested first, then easy, normal and hard.
		Rect back = getDstRect(new Rect(0, 0, 75, 35), srcBigRect, dstBigRect);
				
		Rect easy = getDstRect(new Rect(180, 90, 300, 140), srcBigRect, dstBigRect);
		Rect normal = getDstRect(new Rect(180, 140, 300, 180), srcBigRect, dstBigRect);
		Rect hard = getDstRect(new Rect(180, 180, 300, 230), srcBigRect, dstBigRect);
		
		return back.contains((int) e.getX(), (int) e.getY()) ? DIFF_BUTTON_BACK : 
			easy.contains((int) e.getX(), (int) e.getY()) ? DIFF_BUTTON_EASY :
			normal.contains((int) e.getX(), (int) e.getY()) ? DIFF_BUTTON_NORMAL :
			hard.contains((int) e.getX(), (int) e.getY()) ? DIFF_BUTTON_HARD : -1;		
	}
}
