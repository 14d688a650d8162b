package com.melvito;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Class to handle the highscores in Tetris.
 */
public class TetrisHighscore {
	/**
	 * Entry count. It also fixes the preference keys (singleScore0 to singleScore7 and so on), so
	 * changing it changes which stored entries are read.
	 */
	private static int SCORE_NUM = 8;
	public static int HS_BUTTON_BACK = 1;		
	
	Rect dstBigRect = new Rect(0, 0, 480, 320);
    Rect srcBigRect = new Rect(0, 0, 480, 320);

	/**
	 * Each score/level array pair is parallel and ordered best first: higher score, then higher
	 * level on an equal score.
	 */
	int singleScores[] = new int[SCORE_NUM];
	int singleLevels[] = new int[SCORE_NUM];
	int vsScores[] = new int[SCORE_NUM];
	int vsLevels[] = new int[SCORE_NUM];
	
	/**
	 * Defaults 80, 70, ... 10 match the fallbacks in loadScores, so an empty preference file gives
	 * the same table.
	 */
	public TetrisHighscore() {
		for (int i = 0; i < SCORE_NUM; ++i) {
			singleLevels[i] = 1;
			singleScores[i] = (SCORE_NUM - i) * 10;
			
			vsLevels[i] = 0;
			vsScores[i] = (SCORE_NUM - i) * 10;
		}
	}
	
	public void loadScores(SharedPreferences settings) {
		for (int i = 0; i < SCORE_NUM; ++i) {
			singleScores[i] = settings.getInt("singleScore" + i, (SCORE_NUM - i) * 10);
			singleLevels[i] = settings.getInt("singleLevel" + i, 1);
			
			vsScores[i] = settings.getInt("vsScore" + i, (SCORE_NUM - i) * 10);
			vsLevels[i] = settings.getInt("vsLevel" + i, 0);
		}
	}
	
	public void saveScores(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		
		for (int i = 0; i < SCORE_NUM; ++i) {
			editor.putInt("singleScore" + i, singleScores[i]);
			editor.putInt("singleLevel" + i, singleLevels[i]);
			
			editor.putInt("vsScore" + i, vsScores[i]);
			editor.putInt("vsLevel" + i, vsLevels[i]);
		}
		
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	/**
	 * Tries to add the given score to the HighScore list. 
	 * @param level the level, the user achieved the score with.
	 * @param score the score the user achieved with the level.
	 * @return true, if the score has been added as a new HighScore; false, otherwise.
	 */
	public boolean setSingleHighscore(int level, int score) {
		for (int i = 0; i < SCORE_NUM; ++i) {
			// Only a strictly better entry is inserted. An equal score with an equal level lands
			// below the existing one, and a score that beats no entry is not added.
			if (score > singleScores[i] || 
					(score == singleScores[i] && level > singleLevels[i])) {
				// Shift the lower entries down one slot; the last entry falls off.
				for (int j = SCORE_NUM - 1; j > i; --j) {
					singleScores[j] = singleScores[j - 1];
					singleLevels[j] = singleLevels[j - 1];
				}
				
				singleScores[i] = score;
				singleLevels[i] = level;
				return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * Tries to add the given VS score to the HighScore list. 
	 * @param level the difficulty, the user achieved the score with.
	 * @param score the score the user achieved with the level.
	 * @return true, if the score has been added as a new HighScore; false, otherwise.
	 */
	public boolean setVSHighscore(int level, int score) {
		for (int i = 0; i < SCORE_NUM; ++i) {
			// Same ordering as the single list; level here holds the difficulty value.
			if (score > vsScores[i] || 
					(score == vsScores[i] && level > vsLevels[i])) {
				for (int j = SCORE_NUM - 1; j > i; --j) {
					vsScores[j] = vsScores[j - 1];
					vsLevels[j] = vsLevels[j - 1];
				}
				
				vsScores[i] = score;
				vsLevels[i] = level;
				return true;
			}
		}
		
		return false;
	}
	
	public void onDraw(Canvas canvas) {
		// Stored so that getButtonID maps touches with the drawn size.
		dstBigRect = canvas.getClipBounds();
	
		Paint paint = new Paint();
		
		Bitmap bitmap = BitmapManager.getInstance().getBack(false);		
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, 
				getDstRect(new Rect(10, 10, 60, 30), srcBigRect, dstBigRect), paint);
		
		bitmap = BitmapManager.getInstance().getHSTable();
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(28, 36, 453, 305), srcBigRect, dstBigRect), paint);

		bitmap = BitmapManager.getInstance().getHSSingle();
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(103, 8, 168, 29), srcBigRect, dstBigRect), paint);
		
		bitmap = BitmapManager.getInstance().getHSVSCPU();
		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, getDstRect(new Rect(319, 8, 386, 29), srcBigRect, dstBigRect), paint);
		
		paint.setTextAlign(Paint.Align.CENTER);
		
		// Text positions and size scale with the design rect as fitted onto the canvas, like the
		// bitmaps, using int arithmetic before conversion to float. At width 480, columns are
		// centered at 59, 130, 201, 272, 343 and 414, and rows start at 85 and step by 30.
		Rect design = getDstRect(srcBigRect, srcBigRect, dstBigRect);
		float singlelevelx = design.left + design.width() * 130 / 480;
		float singlelevely = design.top + design.width() * 85 / 480;
		float stepx        = design.width() * 71 / 480;
		float stepy        = design.width() * 30 / 480;
		
		float textSize =      design.width() * 16 / 480;
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		
		for (int i = 0; i < SCORE_NUM; ++i) {					
			canvas.drawText(String.valueOf(i + 1), singlelevelx - stepx, i * stepy + singlelevely, paint);
			canvas.drawText(String.valueOf(singleLevels[i]), singlelevelx, i * stepy + singlelevely, paint);
			canvas.drawText(String.valueOf(singleScores[i]), singlelevelx + stepx, i * stepy + singlelevely, paint);
			
			canvas.drawText(String.valueOf(i + 1), singlelevelx + 2 * stepx, i * stepy + singlelevely, paint);
			
			String s;
			// Any value other than normal or hard is shown as easy.
			if (vsLevels[i] == TetrisDifficulty.DIFFICULTY_NORMAL) {
				s = "normal";
			}
			else if (vsLevels[i] == TetrisDifficulty.DIFFICULTY_HARD) {
				s = "hard";
			}
			else {
				s = "easy";
			}
			canvas.drawText(s, singlelevelx + 3 * stepx, i * stepy + singlelevely, paint);
			canvas.drawText(String.valueOf(vsScores[i]), singlelevelx + 4 * stepx, i * stepy + singlelevely, paint);
		}			
	}
	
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
		// The touch area is larger than the back bitmap drawn at (10,10,60,30).
		Rect back = getDstRect(new Rect(0, 0, 75, 35), srcBigRect, dstBigRect);
						
		return back.contains((int) e.getX(), (int) e.getY()) ? HS_BUTTON_BACK : -1;		
	}
}
