/*
 * Draws a three-item main menu, a logo and help and share icons, and turns touches into button
 * IDs. Every element is placed in a fixed 480x320 design space and scaled onto the canvas by
 * getDstRect. onDraw saves the canvas clip bounds in dstBigRect, and getButtonID uses them for
 * hit-testing, so before the first draw touches are tested as if the canvas were 480x320. Key
 * moves change focusedItem, which picks the highlighted bitmap and the screen that getNextScreen
 * returns.
 */
package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class TetrisMenu {
	public static int  MENU_ITEM_NUM = 3;
	/**
	 * Indexed by focusedItem, so its order must match the menu bitmaps drawn by index.
	 */
	private static int[] NextScreen = {GameStatus.GAME_SELECT_LEVEL,
		GameStatus.GAME_SELECT_DIFFICULTY, GameStatus.GAME_HIGHSCORE};

	public static int MENU_BUTTON_SINGLE = 1;
	public static int MENU_BUTTON_VSCPU = 2;
	public static int MENU_BUTTON_HIGHSCORE = 3;
	public static int MENU_BUTTON_HELP = 4;
	public static int MENU_BUTTON_SHARE = 5;
	private int focusedItem = 0;
	/**
	 * Replaced by the canvas clip bounds on each onDraw, while srcBigRect stays the design space.
	 */
	Rect dstBigRect = new Rect(0,0,480,320);
	Rect srcBigRect = new Rect(0,0,480,320);
	public void moveUp() {
		// Adding MENU_ITEM_NUM-1 instead of subtracting 1 keeps the operand non-negative, so focus
		// 0 wraps to (0+2)%3 = 2.
		focusedItem = (focusedItem+MENU_ITEM_NUM -1)% MENU_ITEM_NUM;
	}
	public void moveDown() {
		focusedItem = (focusedItem+1)% MENU_ITEM_NUM;
	}

	public int focusedItemIndex() {
		return focusedItem;
	}

	public int getNextScreen(){
		if( focusedItem<0 || focusedItem>=NextScreen.length  )
			return GameStatus.GAME_INVALID_SCREEN;
		return NextScreen[focusedItem];
	}

	public int getCurrentMenu() {
		return focusedItem;
	}

	/**
	 * Maps button constants 1-3 to focus indexes 0-2. HELP, SHARE or any other value leaves the
	 * focus unchanged.
	 */
	public void setCurrentMenu(int menu) {
		if( menu == MENU_BUTTON_SINGLE )
			focusedItem = 0;
		else if( menu == MENU_BUTTON_VSCPU )
			focusedItem = 1;
		else if( menu == MENU_BUTTON_HIGHSCORE )
			focusedItem = 2;
	}

	public int getButtonID( MotionEvent event ){

		// These rects must match the ones onDraw computes, where item i spans y 100+55i to
		// 140+55i.
		Rect srcR = new Rect(170, 100, 312, 140);
		Rect single = getDstRect(srcR,srcBigRect, dstBigRect);
		srcR = new Rect(170, 155, 312, 195);
		Rect vscpu = getDstRect(srcR,srcBigRect, dstBigRect);
		srcR = new Rect(170, 210, 312, 250);
		Rect highscore = getDstRect(srcR,srcBigRect, dstBigRect);
		// Canvases 320 wide or less put help and share 30 design pixels higher, as onDraw does.
		if( dstBigRect.width()<=320 ){
			srcR = new Rect(15, 235, 59, 280);
		}else{
			srcR = new Rect(15, 265, 59, 310);
		}
		Rect help = getDstRect(srcR,srcBigRect, dstBigRect);
		if( dstBigRect.width()<=320 ){
			srcR = new Rect(425, 235, 469, 280);
		}else{
			srcR = new Rect(425, 265, 469, 310);
		}
		Rect share = getDstRect(srcR,srcBigRect, dstBigRect);
		// Tested in order, so the first matching rect wins. -1 means no button was hit.
		if( single.contains((int)event.getX(),(int)event.getY()) )
			return MENU_BUTTON_SINGLE;
		else if( vscpu.contains((int)event.getX(),(int)event.getY()) )
			return MENU_BUTTON_VSCPU;
		else if( highscore.contains((int)event.getX(),(int)event.getY()) )
			return MENU_BUTTON_HIGHSCORE;
		else if( help.contains((int)event.getX(),(int)event.getY()) )
			return MENU_BUTTON_HELP;
		else if( share.contains((int)event.getX(),(int)event.getY()) )
			return MENU_BUTTON_SHARE;
		return -1;
	}

	public void onDraw( Canvas canvas ) {
		Rect srcR;
		Rect dstR;
		dstBigRect = canvas.getClipBounds();
		Paint paint = new Paint();
		for( int i=0; i<MENU_ITEM_NUM; ++i ){
			// The boolean selects the highlighted variant for the focused item.
			Bitmap src = BitmapManager.getInstance().getMenu(i,i==focusedItem);
			srcR = new Rect( 0, 0, src.getWidth(),src.getHeight());
			dstR = new Rect(170, i*55+100,
					312, 140 + i*55 );
			dstR = getDstRect(dstR, srcBigRect, dstBigRect);
			canvas.drawBitmap(src, srcR, dstR, paint);
		}
		Bitmap logo = BitmapManager.getInstance().getLargeLogo();
		srcR = new Rect( 0, 0, logo.getWidth(), logo.getHeight());
		dstR = new Rect(128, 32, 355, 80 );
		dstR = getDstRect(dstR, srcBigRect, dstBigRect);
		canvas.drawBitmap(logo, srcR, dstR, paint);
		
		logo = BitmapManager.getInstance().getHelp();
		srcR = new Rect( 0, 0, logo.getWidth(), logo.getHeight());
		if( dstBigRect.width()<=320 ){
			dstR = new Rect(15, 235, 59, 280 );
		}else{
			dstR = new Rect(15, 265, 59, 310 );
		}
		dstR = getDstRect(dstR, srcBigRect, dstBigRect);
		canvas.drawBitmap(logo, srcR, dstR, paint);
		
		logo = BitmapManager.getInstance().getShareUp();
		srcR = new Rect( 0, 0, logo.getWidth(), logo.getHeight());
		if( dstBigRect.width()<=320 ){
			dstR = new Rect(425, 235, 469, 280 );
		}else{
			dstR = new Rect(425, 265, 469, 310 );
		}
		dstR = getDstRect(dstR, srcBigRect, dstBigRect);
		canvas.drawBitmap(logo, srcR, dstR, paint);
		
	}
	
	// Maps a rect from the 480x320 design space onto the canvas, keeping the aspect ratio
	private Rect getDstRect( Rect srcR, Rect sR, Rect dR){
		Rect dstR ;
		// Compares aspect ratios without dividing. This is true when the canvas is relatively
		// taller than 480:320, so width limits the scale and the layout is top-aligned.
		if( sR.width()*dR.height()>=sR.height()*dR.width() ){
			int dstRectWidth = srcR.width()*dR.width()/sR.width();
			// Height follows the rect's own aspect, so a zero-width rect would throw
			// ArithmeticException.
			int dstRectHeight = srcR.height()*dstRectWidth/srcR.width();
			int topSpace = dR.top+dR.width()*(srcR.top-sR.top)/sR.width();
			int leftSpace = dR.left+dR.width()*(srcR.left-sR.left)/sR.width();
			dstR = new Rect( leftSpace, topSpace,
					leftSpace+dstRectWidth, topSpace+dstRectHeight);
		}else{
			int dstRectHeight = srcR.height()*dR.height()/sR.height();
			int dstRectWidth = srcR.width()*dstRectHeight/srcR.height();
			int topSpace = dR.top+dR.height()*(srcR.top-sR.top)/sR.height();
			// Here height limits the scale and the layout is centred horizontally. For an 800x480
			// canvas, hSpace = (800-720)/2 = 40, and the rect (170,100,312,140) maps to left
			// 40+255 = 295, top 150, size 213x60.
			int hSpace = (dR.width()-sR.width()*
					dR.height()/sR.height())/2;
			int leftSpace = hSpace+dR.left+
					dR.height()*(srcR.left-sR.left)/sR.height();
			dstR = new Rect( leftSpace, topSpace,
					leftSpace+dstRectWidth, topSpace+dstRectHeight);
		}
		return dstR;
	}
}
