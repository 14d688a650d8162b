/*
 * Drives one player's falling-block game on its own thread and draws its screen. run() loops on
 * the volatile mStatus: while running it sleeps for the current level's interval, feeds a
 * simulated down key to the TetrisMap, asks the view to redraw, and switches to game over when the
 * piece collides at its start. Key and touch input reach the same map through onKeyDown, onKeyUp,
 * holdBlock and getButtonID, and each of these checks mStatus first. All layout is written in a
 * 480x320 design space and mapped into the canvas by getDstRect. The map reports cleared lines
 * back through the MapObserver callbacks.
 */
package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SinglePlayerThread extends Thread implements MapObserver {
	private TetrisMap mMap; 		     /* 用于对地图的游戏控制 */
	private TetrisView mView;	   /* 用于获取游戏资源和向View传递消息 */
	private TetrisLevel mLevel;       /* 用于为游戏设定等级 */
	private volatile int mStatus;	           /* 用于表示单人游戏的状态 */
	/**
	 * Values held in mStatus; run() advances the game only in RUNNING, idles in PAUSE and
	 * GAMEOVER, and exits in END.
	 */
	public static int SINGLE_INIT = 0;
	public static int SINGLE_RUNNING = 1;
	public static int SINGLE_END = 2;
	public static int SINGLE_PAUSE = 3;
	public static int SINGLE_GAMEOVER = 4;
	/**
	 * Outcome stored in VSResult; in game over, onDraw shows the Lose or Win banner for these and
	 * the Over banner for any other value.
	 */
	public static int VS_RESULT_WIN = 1;
	public static int VS_RESULT_LOSE = -1;
	public static int VS_RESULT_UNKNOWN = 0;
	/**
	 * IDs returned by getButtonID for the hit area under a touch; -1 there means no area was hit.
	 */
	public static int PLAY_BUTTON_BACK = 1;
	public static int PLAY_BUTTON_PAUSE = 2;
	public static int PLAY_BUTTON_LEFT = 3;
	public static int PLAY_BUTTON_RIGHT = 4;
	public static int PLAY_BUTTON_UP = 5;
	public static int PLAY_BUTTON_DOWN = 6;
	public static int PLAY_BUTTON_A = 7;
	public static int PLAY_BUTTON_B = 8;
	public static int PLAY_BUTTON_REPLAY = 9;
	public static int PLAY_BUTTON_PLAY = 10;
	
	/**
	 * Select the pressed or normal bitmap for each on-screen control in onDraw; init and
	 * resetPressed clear all six.
	 */
	public boolean leftPressed, rightPressed;
	public boolean upPressed, downPressed;
	public boolean aPressed, bPressed;
	
	/**
	 * Versus outcome, saved and restored with the game state and read by onDraw once the status is
	 * game over.
	 */
	private int VSResult;
	
	/* for zoom */
	Rect dstBigRect = new Rect(0, 0, 480, 320);
	/**
	 * srcBigRect is the fixed design space every layout rectangle is written in. dstBigRect is
	 * replaced by the canvas clip bounds on each onDraw and reused by getButtonID, so hit areas
	 * follow the last drawn size; before the first draw the mapping is the identity.
	 */
	Rect srcBigRect = new Rect(0, 0, 480, 320);

	/**
	 * The map is created with this object as its observer, so line events come back here; init
	 * then sets the starting status.
	 */
	public SinglePlayerThread(TetrisView v) { 
		mView = v;
		mMap = new TetrisMap(this);
		init();
	}
	
	/**
	 * Writes status and versus result under fixed keys, then lets the map store its own state
	 * under the "single" prefix, which restoreState must use to read it back.
	 */
	public void saveState(Bundle map) { 
		map.putInt("singleStatus", mStatus);  
		map.putInt("VSResult", VSResult);
		mMap.saveState(map, "single");
	}
	
	/**
	 * Missing keys fall back to PAUSE and VS_RESULT_UNKNOWN.
	 */
	public void restoreState(Bundle map) { 
		mStatus = map.getInt("singleStatus", SINGLE_PAUSE); 
		VSResult = map.getInt("VSResult", VS_RESULT_UNKNOWN);
		mMap.restoreState(map, "single");
		
		// A game saved while running comes back paused, so the loop drops no pieces until the
		// player resumes with centre or enter.
		if (mStatus == SINGLE_RUNNING) { 
			mStatus = SINGLE_PAUSE; /* Don't start running */
		}
	}
	
	public void setVSResult(int r) { 
		VSResult = r;
	}
	
	public int getVSResult() { 
		return VSResult;
	}
	
	/* 实现MapObserver中的linesDeleted */
	public void linesDeleted(int lines) {
		// Clearing n lines with n above one passes n - 1 to the view's CPU map, so a four-line
		// clear sends 3 and a single clear sends none. The sound matches the count, and zero or
		// fewer lines plays nothing.
		if (lines > 1) { 
			mView.IncreaseCPUMap(lines - 1);
		}
		
		if (lines == 1) {
			SoundManager.getInstance().playSound(SoundManager.SOUND_SINGLE);	
		}
		else if (lines == 2) { 
			SoundManager.getInstance().playSound(SoundManager.SOUND_DOUBLE);	
		}
		else if (lines == 3) { 
			SoundManager.getInstance().playSound(SoundManager.SOUND_TRIPLE);	
		}
		else if (lines >= 4) { 
			SoundManager.getInstance().playSound(SoundManager.SOUND_TETRIS);	
		}
	}
	
	/* 实现MapObserver中的increaseLine */
	public void increaseLine(int lines) {
		mMap.allUp(lines);
	}
	
	/**
	 * Returns the game to its starting state: map reset, status INIT, all control highlights off
	 * and versus result unknown. The game does not advance until the status is set to RUNNING.
	 */
	public void init() {
		mMap.init();
		mStatus = SINGLE_INIT;
		
		leftPressed = false;
		rightPressed = false;
		upPressed = false;
		downPressed = false;
		aPressed = false;
		bPressed = false;
		
		VSResult = VS_RESULT_UNKNOWN;
	}

	public void setLevel(TetrisLevel l) { 
		mLevel = l;
	}

	public int getStatus() { 
		return mStatus;
	}
	
	public void setStatus(int s) {
		mStatus = s;
	}

	/**
	 * Uses the default level when setLevel has not been called, so run() can size its sleep before
	 * any level is assigned.
	 */
	private int getCurrentLevel() {
		return (mLevel != null) ? mLevel.currentLevel() : TetrisLevel.getDefaultLevel();
	}

	public int getScore() { 
		return mMap.getScore();
	}
	
	public int getLine() { 
		return mMap.getLine();
	}

	/**
	 * Each call first adopts the canvas clip bounds as the target area, then draws the controls,
	 * board frame, playfield, five preview slots, hold slot, a status overlay and the two
	 * counters, all positioned through getDstRect.
	 */
	public void onDraw(Canvas canvas) {  
		dstBigRect = canvas.getClipBounds();
		
		/* 将所有的资源绘制到画布上 */	
		Bitmap srcBitmap;
		Paint paint = new Paint();
		
		// Back
		srcBitmap = BitmapManager.getInstance().getBack(false);
		Rect backSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		canvas.drawBitmap(srcBitmap, backSrc, 
				getDstRect(new Rect(10, 10, 60, 30), srcBigRect, dstBigRect), paint);

		// Pause
		srcBitmap = BitmapManager.getInstance().getPause(false);
		Rect pauseSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		canvas.drawBitmap(srcBitmap, pauseSrc,
				getDstRect(new Rect(10, 40, 60, 60), srcBigRect, dstBigRect), paint);

		// Map
		srcBitmap = BitmapManager.getInstance().getSingleMap();
		Rect mapSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		canvas.drawBitmap(srcBitmap, mapSrc, 
				getDstRect(new Rect(110, 3, 380, 318), srcBigRect, dstBigRect), paint);
		
		// Left
		srcBitmap = BitmapManager.getInstance().getLeft(leftPressed);
		Rect leftSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		canvas.drawBitmap(srcBitmap, leftSrc,
				getDstRect(new Rect(0, 190, 50, 240), srcBigRect, dstBigRect), paint);
		
		// Right
		srcBitmap = BitmapManager.getInstance().getRight(rightPressed);
		canvas.drawBitmap(srcBitmap, leftSrc,
				getDstRect(new Rect(75, 190, 125, 240), srcBigRect, dstBigRect), paint);
		
		// Up
		srcBitmap = BitmapManager.getInstance().getUp(upPressed);
		canvas.drawBitmap(srcBitmap, leftSrc,
				getDstRect(new Rect(38, 150, 88, 200), srcBigRect, dstBigRect), paint);
		
		// Down
		srcBitmap = BitmapManager.getInstance().getDown(downPressed);
		canvas.drawBitmap(srcBitmap, leftSrc,
				getDstRect(new Rect(38, 230, 88, 280), srcBigRect, dstBigRect), paint);
		
		// A
		srcBitmap = BitmapManager.getInstance().getA(aPressed);
		Rect aSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		canvas.drawBitmap(srcBitmap, aSrc,
				getDstRect(new Rect(410, 230, 470, 290), srcBigRect, dstBigRect), paint);
		
		// B
		srcBitmap = BitmapManager.getInstance().getB(bPressed);
		canvas.drawBitmap(srcBitmap, aSrc,
				getDstRect(new Rect(410, 170, 470, 230), srcBigRect, dstBigRect), paint);

		// The playfield rectangle lies inside the board frame drawn earlier, so the frame must
		// come first and the pieces are painted over it.
		mMap.onDraw(canvas, getDstRect(new Rect(191, 29, 311, 269), srcBigRect, dstBigRect));
		
		// Preview slots are indexed 0 to 4 from top to bottom in the design space.
		mMap.onDrawNext(canvas, getDstRect(new Rect(336, 55, 364, 83), srcBigRect, dstBigRect), 0);
		mMap.onDrawNext(canvas, getDstRect(new Rect(335, 100, 363, 128), srcBigRect, dstBigRect), 1);
		mMap.onDrawNext(canvas, getDstRect(new Rect(335, 141, 363, 169), srcBigRect, dstBigRect), 2);
		mMap.onDrawNext(canvas, getDstRect(new Rect(335, 182, 363, 210), srcBigRect, dstBigRect), 3);
		mMap.onDrawNext(canvas, getDstRect(new Rect(335, 223, 363, 251), srcBigRect, dstBigRect), 4);
		
		mMap.onDrawHold(canvas, getDstRect(new Rect(128, 53, 160, 85), srcBigRect, dstBigRect));
		
		// The Resume banner in pause and the Replay banner in game over share the rectangle that
		// getButtonID tests for PLAY and REPLAY.
		if (mStatus == SINGLE_PAUSE) { 
			/* display Resume in the centre */
			srcBitmap = BitmapManager.getInstance().getResume();
			Rect pSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
			canvas.drawBitmap(srcBitmap, pSrc, 
					getDstRect(new Rect(203, 130, 298, 163), srcBigRect, dstBigRect), paint);
		}
		else if (mStatus == SINGLE_GAMEOVER) { 	
			// Any result other than lose or win, including unknown, shows the Over banner.
			if (VSResult == SinglePlayerThread.VS_RESULT_LOSE) { 
				/* display Lose in the centre */
				srcBitmap = BitmapManager.getInstance().getLose();
				Rect pSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
				canvas.drawBitmap(srcBitmap, pSrc,
						getDstRect(new Rect(205, 67, 295, 104), srcBigRect, dstBigRect), paint);
			}
			else if (VSResult == SinglePlayerThread.VS_RESULT_WIN) { 
				/* display Win in the centre */
				srcBitmap = BitmapManager.getInstance().getWin();
				Rect pSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
				canvas.drawBitmap(srcBitmap, pSrc,
						getDstRect(new Rect(207, 66, 292, 108), srcBigRect, dstBigRect), paint);
			}
			else { 
				/* display Over in the centre */
				srcBitmap = BitmapManager.getInstance().getOver();
				Rect pSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
				canvas.drawBitmap(srcBitmap, pSrc,
						getDstRect(new Rect(202, 68, 300, 105), srcBigRect, dstBigRect), paint);
			}

			/* display Replay below Over */
			srcBitmap = BitmapManager.getInstance().getReplay();
			Rect pSrc = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
			canvas.drawBitmap(srcBitmap, pSrc,
					getDstRect(new Rect(203, 130, 298, 163), srcBigRect, dstBigRect), paint);
		}
		
		// print score
		int temp = mMap.getScore();
		// Digits are drawn right to left from the right edge of the score box, each at its
		// bitmap's scaled size and bottom-aligned. The do-while runs at least once, so a score of
		// 0 still shows "0".
		Rect rScore = getDstRect(new Rect(110, 150, 175, 172), srcBigRect, dstBigRect);
		int right = rScore.right;
		do { 
			int digit = temp % 10;
			Bitmap bm = BitmapManager.getInstance().getNo(digit);
			Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			Rect dst = getDstRect(src, srcBigRect, dstBigRect);
			canvas.drawBitmap(bm, src,
					new Rect(right - dst.width(), rScore.bottom - dst.height(), right, rScore.bottom),
					paint);
			
			// Strips the last digit: for 305 the loop draws 5, then 0 (temp 30), then 3 (temp 3),
			// and stops when temp reaches 0.
			temp = (temp - digit) / 10;
			right -= dst.width();
		} while (temp > 0);
			
		// print line
		temp = mMap.getLine();
		// Same right-aligned digit drawing for the cleared-line count.
		Rect rLine = getDstRect(new Rect(110, 205, 175, 227), srcBigRect, dstBigRect);
		right = rLine.right;
		do { 
			int digit = temp % 10;
			Bitmap bm = BitmapManager.getInstance().getNo(digit);
			Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			Rect dst = getDstRect(src, srcBigRect, dstBigRect);
			canvas.drawBitmap(bm, src,
					new Rect(right - dst.width(), rLine.bottom - dst.height(), right, rLine.bottom),
					paint);
			
			temp = (temp - digit) / 10;
			right -= dst.width();
		} while (temp > 0);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		/* 处理按键 */
		boolean ret = false;
		// While running, the sound is picked before the map handles the key, because the canMove
		// checks test the piece's position before it moves. A blocked move leaves sound 0, which
		// has no loaded sample, so playSound stays silent.
		if (mStatus == SINGLE_RUNNING) { 
			/* 根据障碍物情况来播放移动音效 */
			int sound = 0;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (mMap.getBlock().canMoveLeft(mMap)) { 
					sound = SoundManager.SOUND_MOVE;	
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (mMap.getBlock().canMoveRight(mMap)) { 
					sound = SoundManager.SOUND_MOVE;	
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				sound = SoundManager.SOUND_QUICKDOWN;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (mMap.getBlock().canMoveDown(mMap)) { 
					sound = SoundManager.SOUND_FALL;	
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				// The rotate sound plays only when the piece can rotate and getCurrentBlockIndex
				// is above zero.
				if (mMap.getBlock().canRotate(mMap) &&
					mMap.getBlock().getCurrentBlockIndex() > 0) { 
					sound = SoundManager.SOUND_ROTATE;	
				}
			}
			
			// The map's own result is returned; in pause and game over this method always returns
			// false.
			ret = mMap.onKeyDown(keyCode, msg);
			SoundManager.getInstance().playSound(sound);
		}
		else if (mStatus == SINGLE_PAUSE) { 
			// Centre or enter resumes a paused game without touching the map.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				keyCode == KeyEvent.KEYCODE_ENTER) {
				mStatus = SINGLE_RUNNING;
			}
		}
		else if (mStatus == SINGLE_GAMEOVER) { 
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				keyCode == KeyEvent.KEYCODE_ENTER) {
				// Centre or enter after game over clears the map and starts running at once;
				// VSResult is left as it was.
				mMap.init();
				mStatus = SINGLE_RUNNING;
			}
		}
		
		return ret;
	}

	
	/**
	 * Holding works only while running; otherwise it reports false without touching the map.
	 */
	public boolean holdBlock() { 
		if (mStatus == SINGLE_RUNNING) { 
			return mMap.getBlock().holdCurrent(mMap);
		}
		
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		/* 处理按键 */
		boolean ret = false;
		// Every key-up while running plays the quick-down sound after the map handles it.
		if (mStatus == SINGLE_RUNNING) { 
			ret = mMap.onKeyUp(keyCode, msg);
			SoundManager.getInstance().playSound(SoundManager.SOUND_QUICKDOWN);
		}
		
		return ret;
	}
	
	/**
	 * Turns off every control highlight without changing the game state.
	 */
	public void resetPressed() { 
		leftPressed = false;
		rightPressed = false;
		upPressed = false;
		downPressed = false;
		aPressed = false;
		bPressed = false;
	}
	
	/**
	 * Maps a design-space rectangle into the target area with uniform scaling that fits the whole
	 * 480x320 design. The aspect ratios are compared by cross-multiplying, so no division is
	 * needed. If the target is relatively taller, width sets the scale and content is pinned to
	 * the top; otherwise height sets it and content is centred horizontally. Each element keeps
	 * its own aspect ratio, and integer division truncates. srcBigRect and srcRect need nonzero
	 * size, or the division throws.
	 */
	private Rect getDstRect(Rect srcRect, Rect srcBigRect, Rect dstBigRect) { 
		/* 计算缩放对应的目标Rect */
		
		Rect dstRect;
		// Example: 480x320 into 800x600 gives 480*600 = 288000 >= 320*800 = 256000, so width
		// scales by 800/480, and (10,10,60,30) gets width 83, height 33 and offsets 16,16, giving
		// (16,16,99,49).
		if (srcBigRect.width() * dstBigRect.height() >= 
			srcBigRect.height() * dstBigRect.width()) {
			/* 以宽度为标准等比例放大 */
			int dstWidth = dstBigRect.width() * srcRect.width() / srcBigRect.width();
			int dstHeight = dstWidth * srcRect.height() / srcRect.width();
			int offsetY = dstBigRect.width() * (srcRect.top - srcBigRect.top) / srcBigRect.width();
			int offsetX = dstBigRect.width() * (srcRect.left - srcBigRect.left) / srcBigRect.width();
			
			dstRect = new Rect(dstBigRect.left + offsetX, 
							   dstBigRect.top + offsetY, 
							   dstBigRect.left + offsetX + dstWidth, 
							   dstBigRect.top + offsetY + dstHeight);
		}
		else { 
			/* 以高度为标准等比例放大 */
			int dstHeight = dstBigRect.height() * srcRect.height() / srcBigRect.height();
			int dstWidth = dstHeight * srcRect.width() / srcRect.height();
			int offsetY = dstBigRect.height() * (srcRect.top - srcBigRect.top) / srcBigRect.height();
			// Example: into 1000x400 the scale is 400/320 and the side margin is (1000 - 600) / 2
			// = 200, so (10,10,60,30) gets height 25, width 62 and offsets 212,12.
			int offsetX = dstBigRect.height() * (srcRect.left - srcBigRect.left) / srcBigRect.height() + 
				(dstBigRect.width() - dstBigRect.height() * srcBigRect.width() / srcBigRect.height()) / 2;
			
			dstRect = new Rect(dstBigRect.left + offsetX,
							   dstBigRect.top + offsetY, 
							   dstBigRect.left + offsetX + dstWidth, 
							   dstBigRect.top + offsetY + dstHeight);
		}
		
		return dstRect;
	}
	
	public void run() {
		/* 多线程 */
		for ( ; ; ) {
			// The loop ends only through END; an interrupt is caught and ignored, so it only cuts
			// a sleep short.
			try {
				if (mStatus == SINGLE_RUNNING) {
					// Sleeping before the drop means a newly running game waits one full interval
					// before the first fall.
					sleep(TetrisLevel.getLevelInterval(getCurrentLevel())); // 速度
					
					/* 模拟下键，让方块下落 */
					mMap.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);  
				
					mView.postInvalidate();  
					
					// The game-over check runs after the drop and redraw. Once the status is
					// GAMEOVER the loop only idles, and the view is told through CPUWin.
					if (mMap.getBlock().isCrashAtBegin(mMap)) {  
						/* 游戏结束 */
						mStatus = SINGLE_GAMEOVER;
						mView.CPUWin();
					}
				}
				else if (mStatus == SINGLE_PAUSE) {
					sleep(100);
				}
				else if (mStatus == SINGLE_GAMEOVER) {
					sleep(100);
				}
				else if (mStatus == SINGLE_END) { 
					return; /* 线程结束 */
				}
			} 
			catch (InterruptedException e) {
			}
		}
	}

	
	/**
	 * Hit areas are rebuilt on every call from the dstBigRect saved by the last onDraw. Tests run
	 * in order, so the first matching area wins. Back and pause cover larger areas than their
	 * icons. The shared Resume/Replay area yields PLAY when paused, REPLAY after game over, and -1
	 * in any other status.
	 */
	public int getButtonID(MotionEvent event) { 
		int retID = -1;
		
		Rect backRect = getDstRect(new Rect(0, 0, 75, 35), 
				srcBigRect, dstBigRect);
		Rect pauseRect = getDstRect(new Rect(0, 35, 75, 70),
				srcBigRect, dstBigRect);
		Rect leftRect = getDstRect(new Rect(0, 190, 50, 240), 
				srcBigRect, dstBigRect);
		Rect rightRect = getDstRect(new Rect(75, 190, 125, 240), 
				srcBigRect, dstBigRect);
		Rect upRect = getDstRect(new Rect(38, 150, 88, 200), 
				srcBigRect, dstBigRect);
		Rect downRect = getDstRect(new Rect(38, 230, 88, 280), 
				srcBigRect, dstBigRect);
		Rect aRect = getDstRect(new Rect(410, 230, 470, 290), 
				srcBigRect, dstBigRect);
		Rect bRect = getDstRect(new Rect(410, 170, 470, 230), 
				srcBigRect, dstBigRect);
		Rect replayRect = getDstRect(new Rect(203, 130, 298, 163), 
				srcBigRect, dstBigRect);
		
		if (backRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_BACK;
		}
		else if (pauseRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_PAUSE;
		}
		else if (leftRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_LEFT;
		}
		else if (rightRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_RIGHT;
		}
		else if (upRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_UP;
		}
		else if (downRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_DOWN;
		}
		else if (aRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_A;
		}
		else if (bRect.contains((int)event.getX(), (int)event.getY())) {
			retID = PLAY_BUTTON_B;
		}
		else if (replayRect.contains((int)event.getX(), (int)event.getY())) {
			if (mStatus == SINGLE_PAUSE) 
				retID = PLAY_BUTTON_PLAY;
			else if (mStatus == SINGLE_GAMEOVER)
				retID = PLAY_BUTTON_REPLAY;
		}
		
		return retID;
	}

}
