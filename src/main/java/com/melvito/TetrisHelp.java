/*
 * Draws the help screen, which is a back button, a title and a content bitmap, scaled from a
 * 480x320 design space onto the canvas, and reports whether a touch hits the back button. onDraw
 * stores the canvas clip bounds in dstBigRect and getButtonID scales its hit rectangle with them,
 * so touches are tested against the layout of the most recent draw, or the default 480x320 area
 * before any draw.
 */
package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Class to draw the help.
 */
public class TetrisHelp {
	public static int HELP_BUTTON_BACK = 1;
		
    Rect dstBigRect = new Rect(0, 0, 480, 320);
    Rect srcBigRect = new Rect(0, 0, 480, 320);	

	public void onDraw(Canvas canvas) {
		// getButtonID reads these bounds, so its hit area only matches the screen after a draw.
		dstBigRect = canvas.getClipBounds();
	
		Paint paint = new Paint();
		
		Bitmap bitmap = BitmapManager.getInstance().getBack(false);		
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, 
				getDstRect(new Rect(10, 10, 60, 30), srcBigRect, dstBigRect), paint);
		
		bitmap = BitmapManager.getInstance().getHelpTitle();
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(211, 9, 271, 36), srcBigRect, dstBigRect), paint);
		
		bitmap = BitmapManager.getInstance().getHelpContent();
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The content bitmap is stretched to whatever the scaled 412x245 rectangle comes to,
		// regardless of its own size.
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(32, 41, 444, 286), srcBigRect, dstBigRect), paint);
	}
	
	private Rect getDstRect(Rect src, Rect srcBigRect, Rect dstBigRect) {
		Rect ret;
	    int dstWidth;
	    int dstHeight;
	    int dstLeft;
	    int dstTop;
	    
	    // Fits by width when the canvas is no wider than 3:2, otherwise by height with horizontal
	    // centering. For a 480x480 canvas, 230400 >= 153600, so the width branch runs at scale 1
	    // and the content rectangle stays (32,41,444,286), leaving the lower 160 pixels empty.
	    if (srcBigRect.width()*dstBigRect.height() >= srcBigRect.height()*dstBigRect.width()){
	      // the height takes too long to reach its maximum
	      dstWidth    = src.width()*dstBigRect.width()/srcBigRect.width();
	      // Height comes from the source rectangle's proportions, so the image is never distorted;
	      // a zero-width source would divide by zero.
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
		// The hit area (0,0,75,35) is larger than the drawn back image at (10,10,60,30); -1 means
		// the touch missed it.
		Rect back = getDstRect(new Rect(0, 0, 75, 35), srcBigRect, dstBigRect);
					
		return back.contains((int) e.getX(), (int) e.getY()) ? HELP_BUTTON_BACK : -1;		
	}
}
