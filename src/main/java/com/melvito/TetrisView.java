/*
 * A single custom view runs the whole game UI: a GameStatus value names the current screen, and
 * onDraw, onTouchEvent and onKeyDown each branch on it to hand drawing and input to the menu,
 * level, difficulty, help, highscore or player objects. Starting a game creates a
 * SinglePlayerThread (and in VS CPU mode also a CPUPlayerThread) and starts it. Later input
 * changes a running thread through setStatus, interrupt and init rather than replacing it. Touch
 * buttons are turned into D-pad key codes and sent through onKeyDown or onKeyUp, so touch and keys
 * share one path. Layout is designed on a fixed 480x320 area, and every icon and hit box is mapped
 * into the real canvas by getDstRect. Results, highscore dialogs and ad calls from CPUWin and
 * PlayerWin go through the mHandle message queue, while saveState and restoreState carry screens,
 * selections and player state through a Bundle.
 */
package com.melvito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.admob.android.ads.AdView;

public class TetrisView extends View {
	/**
	 * Holds the current screen and game state; every draw, touch and key branch switches on its
	 * current screen.
	 */
	private GameStatus mStatus;
	private TetrisMenu mMenu;
	private TetrisLevel mLevel;
	private TetrisDifficulty mDifficulty;
	private TetrisHelp mHelp;
	private TetrisHighscore mHighscore;
	/**
	 * Null until a single or VS CPU game starts or state is restored, and created anew each time;
	 * code that uses it relies on the screen check being done first.
	 */
	private SinglePlayerThread mSinglePlayer;
	/**
	 * Exists only for VS CPU mode; code that touches it first checks that the current screen is
	 * GAME_VSCPU_MODE, or that it is non-null.
	 */
	private CPUPlayerThread mCPUPlayer;
	/**
	 * Repeat checker for a held left, right or down button. At most one is kept: an earlier one is
	 * interrupted before a new one replaces it. On any touch release in a game screen it is
	 * interrupted and cleared.
	 */
	private LongClickChecker mChecker;
	
	/**
	 * Set through setActivity; while it is null the ad methods and the exit dialog do nothing.
	 */
	Activity mActivity;
	/**
	 * Replaced by the canvas clip bounds in every onDraw, so before the first draw, touch hit
	 * tests map onto the 480x320 design size itself.
	 */
	Rect dstBigRect = new Rect(0, 0, 480, 320); // the real View's rect
	Rect srcBigRect = new Rect(0, 0, 480, 320); // the designed View's rect (3:2)
	
	/**
	 * Message codes handled by mHandle.
	 */
	public static final int MSG_SHOW_AD = 1;
	public static final int MSG_ALERT_DIALOG = 2;
	public static final int MSG_LONG_CLICK = 3;
	
	/**
	 * Reads saved scores and the music switch from the given preferences; the music switch
	 * defaults to on when the key is absent.
	 */
	public void loadHighscore(SharedPreferences settings) {
		mHighscore.loadScores(settings);
		SoundManager.getInstance().setIsMusicOn(settings.getBoolean("isMusicOn", true));
	}
	
	/**
	 * Writes the scores first, then the music switch under the same "isMusicOn" key that
	 * loadHighscore reads; commit writes synchronously.
	 */
	public void saveHighscore(SharedPreferences settings) {
		mHighscore.saveScores(settings);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isMusicOn", SoundManager.getInstance().isMusicOn());
		editor.commit();
	}
	
	/**
	 * Both constructors used by layout inflation share one setup path.
	 */
	public TetrisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTetrisView();
	}

	public TetrisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTetrisView();
	}
	
	/**
	 * Builds every screen object and loads bitmaps and sounds through the shared managers. Being
	 * focusable lets D-pad and back keys reach onKeyDown.
	 */
	private void initTetrisView() {
		setFocusable(true);
		mStatus = new GameStatus();
		mMenu = new TetrisMenu();
		mLevel = new TetrisLevel();
		mDifficulty = new TetrisDifficulty();
		mHighscore = new TetrisHighscore();
		mHelp = new TetrisHelp();
		
		BitmapManager.getInstance().loadResource(getContext().getResources());
		SoundManager.getInstance().loadSound(getContext());
	}
	
	/**
	 * Plain OK dialog. On dismissal the view becomes focusable again, including in touch mode, so
	 * keys keep arriving here. CPUWin and PlayerWin reach it through MSG_ALERT_DIALOG on mHandle.
	 */
	public void showAlertDialog(final String title, final String msg) {
		new AlertDialog.Builder(getContext()).setTitle(title).setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setFocusable(true);
				setFocusableInTouchMode(true);
			}
		}).setCancelable(true).create().show();
	}
	
	/**
	 * Pauses only a running game. In VS CPU mode both sides are paused together, and only when
	 * both are running, so a game where one side has already ended is left as it is.
	 */
	public void onPause() {
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE) {
			if (mSinglePlayer != null && mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING) {
				mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_PAUSE);
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			if (mSinglePlayer != null && mCPUPlayer != null && 
				mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING &&
				mCPUPlayer.getStatus() == CPUPlayerThread.CPU_RUNNING) {
				mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_PAUSE);
				mCPUPlayer.setStatus(CPUPlayerThread.CPU_PAUSE);
			}
		}
	}
	
	/**
	 * restoreState reads the keys written here. The player threads add their own entries to the
	 * same map, but only for the screen that owns them.
	 */
	public Bundle saveState() {
		Bundle map = new Bundle();
		map.putInt("mStatus_screen", mStatus.getCurrentScreen());
		map.putInt("mStatus_state", mStatus.getCurrentGameState());
		map.putInt("mMenu", mMenu.getCurrentMenu());
		map.putInt("mLevel", mLevel.currentLevel());
		map.putInt("mDifficulty", mDifficulty.currentDifficulty());
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE) {
			if (mSinglePlayer != null) mSinglePlayer.saveState(map);
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			if (mSinglePlayer != null) mSinglePlayer.saveState(map);
			if (mCPUPlayer != null) mCPUPlayer.saveState(map);
		}
		return map;
	}
	
	/**
	 * Every read has a fallback, so an empty bundle lands on the menu with no game running.
	 * Threads are rebuilt in a fixed order: level or difficulty is attached, then the saved state
	 * is applied, and only then is start called, so each thread begins with restored data.
	 */
	public void restoreState(Bundle icicle) {
		mStatus.gotoScreen(icicle.getInt("mStatus_screen", GameStatus.GAME_SHOW_MENU));
		mStatus.SetCurrentGameState(icicle.getInt("mStatus_state", GameStatus.GAME_NOT_RUNNING));
		mMenu.setCurrentMenu(icicle.getInt("mMenu", 0) + TetrisMenu.MENU_BUTTON_SINGLE);
		mLevel.setCurrentLevel(icicle.getInt("mLevel", TetrisLevel.MIN_LEVEL));
		mDifficulty.setDifficulty(icicle.getInt("mDifficulty", TetrisDifficulty.MIN_DIFFICULTY));
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE) {
			mSinglePlayer = new SinglePlayerThread(this);
			mSinglePlayer.setLevel(mLevel);
			mSinglePlayer.restoreState(icicle);
			mSinglePlayer.start();
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			mSinglePlayer = new SinglePlayerThread(this);
			mSinglePlayer.setLevel(mLevel);
			mSinglePlayer.restoreState(icicle);
			mSinglePlayer.start();
			
			mCPUPlayer = new CPUPlayerThread(this);
			mCPUPlayer.setDifficulty(mDifficulty);
			mCPUPlayer.restoreState(icicle);
			mCPUPlayer.start();
		}
	}
	
	/**
	 * Pushes lines onto the CPU board. The call is ignored outside VS CPU mode, where mCPUPlayer
	 * may not exist.
	 */
	public void IncreaseCPUMap(int line) {
		if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			mCPUPlayer.increaseLine(line);
		}
	}
	
	/**
	 * Pushes lines onto the player board; as with IncreaseCPUMap, it only acts in VS CPU mode.
	 */
	public void IncreaseUserMap(int line) {
		if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			mSinglePlayer.increaseLine(line);
		}
	}
	
	/**
	 * In VS CPU mode the player is marked as the loser, the CPU thread is stopped by status plus
	 * interrupt, and the CPU score is offered to the VS table for the current difficulty. In
	 * single mode the same call records the single game's result. Dialogs are queued on mHandle
	 * instead of being shown directly.
	 */
	public void CPUWin() {
		if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			mSinglePlayer.setVSResult(SinglePlayerThread.VS_RESULT_LOSE);
			mCPUPlayer.setStatus(CPUPlayerThread.CPU_GAMEOVER);
			mCPUPlayer.interrupt();
			int diff = mDifficulty.currentDifficulty();
			int score = mCPUPlayer.getScore();
			if (mHighscore.setVSHighscore(diff, score)) {
				Message msg = new Message();
				Bundle map = new Bundle();
				msg.what = MSG_ALERT_DIALOG;
				map.putString("title", "Woohoo");
				map.putString("content", "CPU has gained a New Highscore " + score + "!");
				msg.setData(map);
				mHandle.sendMessage(msg);
			}
			// In VS mode the lose sound plays whether or not a highscore was set.
			SoundManager.getInstance().playSound(SoundManager.SOUND_ULOSE);
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE) {
			// In single mode, the score is offered to the table for the current level; the happy
			// or sad sound depends on whether it beat the stored score.
			int level = mLevel.currentLevel();
			int score = mSinglePlayer.getScore();
			if (mHighscore.setSingleHighscore(mLevel.currentLevel(), mSinglePlayer.getScore())) {
				Message msg = new Message();
				Bundle map = new Bundle();
				msg.what = MSG_ALERT_DIALOG;
				map.putString("title", "Congratulations");
				map.putString("content", "You have gained a New Highscore " + score + " at Level " + level + "!");
				msg.setData(map);
				mHandle.sendMessage(msg);
				SoundManager.getInstance().playSound(SoundManager.SOUND_SINGLE_HAPPY);
			}
			else SoundManager.getInstance().playSound(SoundManager.SOUND_SINGLE_SAD);
		}
		// The ad message is sent on every call, even when neither game screen is showing.
		Message msg = new Message();
		msg.what = MSG_SHOW_AD;
		mHandle.sendMessage(msg);
	}
	
	/**
	 * This is the player side of a VS CPU result: the player is marked as the winner, its thread
	 * is stopped, and its score may enter the VS table for the current difficulty. The win sound
	 * and ad message are sent on every call, whatever the screen.
	 */
	public void PlayerWin() {
		if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			mSinglePlayer.setVSResult(SinglePlayerThread.VS_RESULT_WIN);
			mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_GAMEOVER);
			mSinglePlayer.interrupt();
			int diff = mDifficulty.currentDifficulty();
			int score = mSinglePlayer.getScore();
			if (mHighscore.setVSHighscore(diff, score)) {
				Message msg = new Message();
				Bundle map = new Bundle();
				msg.what = MSG_ALERT_DIALOG;
				map.putString("title", "Congratulations");
				map.putString("content", "You have gained a New Highscore " + score + " in VSCPU mode!");
				msg.setData(map);
				mHandle.sendMessage(msg);
			}
		}
		SoundManager.getInstance().playSound(SoundManager.SOUND_UWIN);
		Message msg = new Message();
		msg.what = MSG_SHOW_AD;
		mHandle.sendMessage(msg);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Capturing the real size here lets touch handling map design boxes with the same
		// dstBigRect that drawing used.
		dstBigRect = canvas.getClipBounds();
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		
		Bitmap back = BitmapManager.getInstance().getBackground();
		Rect rect = new Rect(0, 0, back.getWidth(), back.getHeight());
		canvas.drawBitmap(back, rect, canvas.getClipBounds(), paint);
		
		// The icon follows the music switch, so a toggle followed by a redraw is enough to update
		// it.
		Bitmap music = BitmapManager.getInstance().getMusic(SoundManager.getInstance().isMusicOn());
		rect = new Rect(0, 0, music.getWidth(), music.getHeight());
		// For example, on an 800x480 canvas getDstRect maps this design box (448,10,470,32) to
		// (712,15,745,48).
		Rect rect2 = getDstRect(new Rect(448, 10, 470, 32), srcBigRect, dstBigRect);
		canvas.drawBitmap(music, rect, rect2, paint);
		
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SHOW_MENU) mMenu.onDraw(canvas);
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SELECT_LEVEL) mLevel.onDraw(canvas);
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SELECT_DIFFICULTY) mDifficulty.onDraw(canvas);
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE) mSinglePlayer.onDraw(canvas);
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			mSinglePlayer.onDraw(canvas);
			mCPUPlayer.onDraw(canvas);
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_HELP) {
			mHelp.onDraw(canvas);
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_HIGHSCORE) {
			mHighscore.onDraw(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
	
	public void setActivity(Activity act) {
		mActivity = act;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean isSound = false;
		// The hit box is larger than the drawn icon box (448,10,470,32), so a touch slightly
		// outside the icon still toggles; only ACTION_DOWN counts.
		Rect rect = getDstRect(new Rect(430, 0, 480, 40), srcBigRect, dstBigRect);
		if (event.getAction() == MotionEvent.ACTION_DOWN && rect.contains((int)event.getX(), (int)event.getY())) {
			isSound = true;
		}
		if (isSound) {
			SoundManager.getInstance().toggleSound();
			postInvalidate();
			return true;
		}
		
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SHOW_MENU) {
			// On the menu, a press only highlights the button under the finger; the release
			// decides the action.
			int button = mMenu.getButtonID(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mMenu.setCurrentMenu(button);
				postInvalidate();
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (button == TetrisMenu.MENU_BUTTON_SINGLE || 
					button == TetrisMenu.MENU_BUTTON_VSCPU || 
					button == TetrisMenu.MENU_BUTTON_HIGHSCORE) {
					// These three buttons go to whatever screen the highlighted menu entry names,
					// which relies on the highlight set at ACTION_DOWN.
					mStatus.gotoScreen(mMenu.getNextScreen());
					postInvalidate();
					return true;
				}
				else if (button == TetrisMenu.MENU_BUTTON_HELP) {
					mStatus.gotoScreen(GameStatus.GAME_HELP);
					postInvalidate();
					return true;
				}
				else if (button == TetrisMenu.MENU_BUTTON_SHARE) {
					// Share opens the system chooser with a plain-text message and leaves the
					// screen unchanged.
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("text/plain");
					it.putExtra(Intent.EXTRA_SUBJECT, "Hey!I found an interesting Tetris game."); 
					it.putExtra(Intent.EXTRA_TEXT, "Hey!I found an interesting Tetris game." + 
												   "Click this URL: market://details?id=com.melvito " + 
							                       ".Or you can search \"Tetris Free\" on Anroid Market.");
					getContext().startActivity(Intent.createChooser(it, "Share this Game via"));
					return true;
				}
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SELECT_LEVEL) {
			// LEFT lowers and RIGHT raises the level, matching the D-pad mapping in onKeyDown.
			int button = mLevel.getButtonID(event);
			if (button == TetrisLevel.LEVEL_BUTTON_BACK) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
					postInvalidate();
					return true;
				}
			}
			else if (button == TetrisLevel.LEVEL_BUTTON_LEFT) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mLevel.moveDown();
					postInvalidate();
					return true;
				}
			}
			else if (button == TetrisLevel.LEVEL_BUTTON_RIGHT) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mLevel.moveUp();
					postInvalidate();
					return true;
				}
			}
			else if (button == TetrisLevel.LEVEL_BUTTON_PLAY) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Starts a new single game. The thread gets the selected level object and
					// running status before start.
					mStatus.gotoScreen(GameStatus.GAME_SINGLE_MODE);
					mSinglePlayer = new SinglePlayerThread(this);
					mSinglePlayer.setLevel(mLevel);
					mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
					mSinglePlayer.start();
					hideAdmobView();
					postInvalidate();
					return true;
				}
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SELECT_DIFFICULTY) {
			// Pressing a difficulty selects it at once so it is drawn highlighted. Releasing on it
			// starts VS CPU mode with the player reset to MIN_LEVEL and the CPU using the chosen
			// difficulty; the three difficulty blocks differ only in that value.
			int button = mDifficulty.getButtonID(event);
			if (button == TetrisDifficulty.DIFF_BUTTON_BACK) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
					postInvalidate();
					return true;
				}
			}
			else if (button == TetrisDifficulty.DIFF_BUTTON_EASY) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDifficulty.setDifficulty(TetrisDifficulty.DIFFICULTY_EASY);
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_VSCPU_MODE);
					mSinglePlayer = new SinglePlayerThread(this);
					mLevel.setCurrentLevel(TetrisLevel.MIN_LEVEL);
					mSinglePlayer.setLevel(mLevel);
					mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
					mSinglePlayer.start();
					
					mCPUPlayer = new CPUPlayerThread(this);
					mCPUPlayer.setDifficulty(mDifficulty);
					mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					mCPUPlayer.start();
					hideAdmobView();
					postInvalidate();
					return true;
				}
			}
			else if (button == TetrisDifficulty.DIFF_BUTTON_NORMAL) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDifficulty.setDifficulty(TetrisDifficulty.DIFFICULTY_NORMAL);
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_VSCPU_MODE);
					mSinglePlayer = new SinglePlayerThread(this);
					mLevel.setCurrentLevel(TetrisLevel.MIN_LEVEL);
					mSinglePlayer.setLevel(mLevel);
					mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
					mSinglePlayer.start();
					
					mCPUPlayer = new CPUPlayerThread(this);
					mCPUPlayer.setDifficulty(mDifficulty);
					mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					mCPUPlayer.start();
					hideAdmobView();
					postInvalidate();
					return true;
				}
			}
			else if (button == TetrisDifficulty.DIFF_BUTTON_HARD) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDifficulty.setDifficulty(TetrisDifficulty.DIFFICULTY_HARD);
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_VSCPU_MODE);
					mSinglePlayer = new SinglePlayerThread(this);
					mLevel.setCurrentLevel(TetrisLevel.MIN_LEVEL);
					mSinglePlayer.setLevel(mLevel);
					mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
					mSinglePlayer.start();
					
					mCPUPlayer = new CPUPlayerThread(this);
					mCPUPlayer.setDifficulty(mDifficulty);
					mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					mCPUPlayer.start();
					hideAdmobView();
					postInvalidate();
					return true;
				}
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE ||
				 mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			// In a game screen, any release first clears every pressed-button flag and stops the
			// repeat checker, before the button-specific code runs. This ends the repeat even when
			// the finger lifts away from the button it pressed.
			int button = mSinglePlayer.getButtonID(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mSinglePlayer.resetPressed();
				if (mChecker != null) {
					mChecker.interrupt();
					mChecker = null;
				}
			}
			if (button == SinglePlayerThread.PLAY_BUTTON_BACK) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Back after game over leaves at once; during play it asks first. Both paths
					// end the threads by setting the end status and then interrupting them, and
					// the CPU thread is only touched in VS mode.
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_GAMEOVER) {
						mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_END);
						mSinglePlayer.interrupt();
						if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
							mCPUPlayer.setStatus(CPUPlayerThread.CPU_END);
							mCPUPlayer.interrupt();
						}
						mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
						showAdmobView();
						postInvalidate();
						return true;
					}
					else {
						// Both dialog buttons make the view focusable again so key input returns
						// here after the dialog closes.
						new AlertDialog.Builder(getContext()).setTitle("Abandon Game").setMessage("Are you sure you want to abandon your current game?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_END);
								mSinglePlayer.interrupt();
								if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
									mCPUPlayer.setStatus(CPUPlayerThread.CPU_END);
									mCPUPlayer.interrupt();
								}
								mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
								showAdmobView();
								postInvalidate();
								d.dismiss();
								setFocusable(true);
								setFocusableInTouchMode(true);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								setFocusable(true);
								setFocusableInTouchMode(true);
							}
						}).create().show();
						return true;
					}
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_LEFT) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The flag marks the button as held, and MSG_LONG_CLICK reads it to repeat the
					// move. The first move is sent straight away through onKeyDown with a null
					// KeyEvent, which onKeyDown only reads for the back key.
					mSinglePlayer.leftPressed = true;
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING) {
						if (mChecker != null) {
							mChecker.interrupt();
						}
						// A checker is started only while the game runs. The old one is
						// interrupted first, so two never run for one press.
						mChecker = new LongClickChecker(mHandle);
						mChecker.start();
					}
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSinglePlayer.leftPressed = false;
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_RIGHT) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Same pattern as LEFT: set the held flag, send the first move at once, then
					// start a repeat checker while running.
					mSinglePlayer.rightPressed = true;
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING) {
						if (mChecker != null) {
							mChecker.interrupt();
						}
						mChecker = new LongClickChecker(mHandle);
						mChecker.start();
					}
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSinglePlayer.rightPressed = false;
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_UP) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSinglePlayer.upPressed = true;
					// Up goes through onKeyUp rather than onKeyDown, so mSinglePlayer.onKeyUp
					// receives KEYCODE_DPAD_UP; no repeat checker is started.
					onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSinglePlayer.upPressed = false;
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_DOWN) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Down repeats while held in the same way as left and right.
					mSinglePlayer.downPressed = true;
					onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING) {
						if (mChecker != null) {
							mChecker.interrupt();
						}
						mChecker = new LongClickChecker(mHandle);
						mChecker.start();
					}
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSinglePlayer.downPressed = false;
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_A) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSinglePlayer.aPressed = true;
					// A is fed in as the D-pad centre key.
					onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSinglePlayer.aPressed = false;
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_B) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSinglePlayer.bPressed = true;
					// B calls holdBlock directly; it has no key-code path.
					mSinglePlayer.holdBlock();
					postInvalidate();
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSinglePlayer.bPressed = false;
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_PAUSE) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Pause only acts on a side that is running. In VS mode the CPU is checked
					// separately, so a side that has already ended keeps its status.
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING) {
						mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_PAUSE);
						mSinglePlayer.interrupt();
					}
					if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE &&
						mCPUPlayer.getStatus() == CPUPlayerThread.CPU_RUNNING) {
						mCPUPlayer.setStatus(CPUPlayerThread.CPU_PAUSE);
						mCPUPlayer.interrupt();
					}
					showAdmobView();
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_REPLAY) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Replay reinitialises only a side that is at game over. It runs init on the
					// existing thread instead of creating a new one.
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_GAMEOVER) {
						mSinglePlayer.init();
						mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
					}
					if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE &&
						mCPUPlayer.getStatus() == CPUPlayerThread.CPU_GAMEOVER) {
						mCPUPlayer.init();
						mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					}
					hideAdmobView();
					postInvalidate();
					return true;
				}
			}
			else if (button == SinglePlayerThread.PLAY_BUTTON_PLAY) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Play resumes only a paused side; other statuses are left unchanged.
					if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_PAUSE) {
						mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
					}
					if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE &&
						mCPUPlayer.getStatus() == CPUPlayerThread.CPU_PAUSE) {
						mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					}
					hideAdmobView();
					postInvalidate();
					return true;
				}
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_HELP) {
			// Help and highscore screens only react to their back button.
			int button = mHelp.getButtonID(event);
			if (button == TetrisHelp.HELP_BUTTON_BACK) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
					postInvalidate();
					return true;
				}
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_HIGHSCORE) {
			int button = mHighscore.getButtonID(event);
			if (button == TetrisHighscore.HS_BUTTON_BACK) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
					postInvalidate();
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
    }
	
	/**
	 * Both ad methods need setActivity to have been called first. With an activity set, they make
	 * the view focusable again, including in touch mode, so key input comes back here.
	 */
	public void hideAdmobView() {
		if (mActivity != null) {
			AdView  ad = mActivity.findViewById(R.id.ad);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
	}
	
	public void showAdmobView() {
		if (mActivity != null) {
			AdView  ad = mActivity.findViewById(R.id.ad);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE ||
			mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			if (mSinglePlayer.onKeyUp(keyCode, event)) {
				invalidate();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isLeft = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
		boolean isRight = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
		boolean isUp = (keyCode == KeyEvent.KEYCODE_DPAD_UP);
		boolean isDown = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
		boolean isEnter = (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER);
		// The && keeps event from being read for any other key, which is what lets touch code pass
		// null. A held back key (repeat count above zero) is not treated as back.
		boolean isBack = (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
		
		// On the menu, Up and Down move the highlight and Enter goes to the screen the highlighted
		// entry names.
		if (mStatus.getCurrentScreen() == GameStatus.GAME_SHOW_MENU) {
			if (isUp) {
				mMenu.moveUp();
			}
			else if (isDown) {
				mMenu.moveDown();
			}
			else if (isEnter) {
				mStatus.gotoScreen(mMenu.getNextScreen());
			}
			else if (isBack) {
				// Back on the menu always returns true, so it never reaches default handling. With
				// no activity set, nothing happens.
				if (mActivity != null) {
					new AlertDialog.Builder(getContext()).setTitle("Exit Tetris Free").setMessage("Are you sure you want to exit Tetris Free?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mActivity.finish();
						}
					}).setNegativeButton("No", null).create().show();
				}
				return true;
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SELECT_LEVEL) {
			// Left and right step the level exactly as the touch arrows do.
			if (isLeft) {
				mLevel.moveDown();
			}
			else if (isRight) {
				mLevel.moveUp();
			}
			else if (isEnter) {
				mStatus.gotoScreen(GameStatus.GAME_SINGLE_MODE);
				mSinglePlayer = new SinglePlayerThread(this);
				mSinglePlayer.setLevel(mLevel);
				mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
				mSinglePlayer.start();
				hideAdmobView();
			}
			else if (isBack) {
				mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SELECT_DIFFICULTY) {
			// On the difficulty screen Up calls moveDown and Down calls moveUp, the opposite of
			// the menu mapping.
			if (isUp) {
				mDifficulty.moveDown();
			}
			else if (isDown) {
				mDifficulty.moveUp();
			}
			else if (isEnter) {
				mStatus.gotoScreen(GameStatus.GAME_VSCPU_MODE);
				mSinglePlayer = new SinglePlayerThread(this);
				mLevel.setCurrentLevel(TetrisLevel.MIN_LEVEL);
				mSinglePlayer.setLevel(mLevel);
				mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_RUNNING);
				mSinglePlayer.start();
				
				mCPUPlayer = new CPUPlayerThread(this);
				mCPUPlayer.setDifficulty(mDifficulty);
				mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
				mCPUPlayer.start();
				hideAdmobView();
			}
			else if (isBack) {
				mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE) {
			if (isBack) {
				// Back after game over leaves at once; during play it asks for confirmation first,
				// as the touch back button does.
				if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_GAMEOVER) {
					mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_END);
					mSinglePlayer.interrupt();
					mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
					showAdmobView();
				}
				else {
					new AlertDialog.Builder(getContext()).setTitle("Abandon Game").setMessage("Are you sure you want to abandon your current game?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_END);
							mSinglePlayer.interrupt();
							mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
							showAdmobView();
							postInvalidate();
							d.dismiss();
							setFocusable(true);
							setFocusableInTouchMode(true);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							setFocusable(true);
							setFocusableInTouchMode(true);
						}
					}).create().show();
				}
			}
			else {
				// Every other key, including keys outside the handled set, is passed to the player
				// thread.
				mSinglePlayer.onKeyDown(keyCode, event);
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) {
			if (isBack) {
				if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_GAMEOVER) {
					mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_END);
					mSinglePlayer.interrupt();
					mCPUPlayer.setStatus(CPUPlayerThread.CPU_END);
					mCPUPlayer.interrupt();
					mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
					showAdmobView();
				}
				else {
					new AlertDialog.Builder(getContext()).setTitle("Abandon Game").setMessage("Are you sure you want to abandon your current game?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							mSinglePlayer.setStatus(SinglePlayerThread.SINGLE_END);
							mSinglePlayer.interrupt();
							mCPUPlayer.setStatus(CPUPlayerThread.CPU_END);
							mCPUPlayer.interrupt();
							mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
							showAdmobView();
							postInvalidate();
							d.dismiss();
							setFocusable(true);
							setFocusableInTouchMode(true);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							setFocusable(true);
							setFocusableInTouchMode(true);
						}
					}).create().show();
				}
			}
			else {
				// These checks run before the key is forwarded, while the player still has the
				// status the key found. Enter from pause resumes the CPU, and Enter after game
				// over reinitialises and restarts it. The player thread then gets the same key.
				if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_PAUSE && isEnter) {
					mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					hideAdmobView();
				}
				if (mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_GAMEOVER && isEnter) {
					mCPUPlayer.init();
					mCPUPlayer.setStatus(CPUPlayerThread.CPU_RUNNING);
					hideAdmobView();
				}
				mSinglePlayer.onKeyDown(keyCode, event);
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_HELP) {
			if (isBack) {
				mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
			}
		}
		else if (mStatus.getCurrentScreen() == GameStatus.GAME_HIGHSCORE) {
			if (isBack) {
				mStatus.gotoScreen(GameStatus.GAME_SHOW_MENU);
			}
		}
		
		// Redraw and consume the event when one of the handled keys was pressed
		if (isLeft || isRight || isUp || isDown || isBack || isEnter) {
			invalidate();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Maps a box given in design coordinates (srcBigRect) into the real area (dstBigRect) with one
	 * uniform scale, so boxes keep their shape. The cross-multiplied test compares aspect ratios
	 * without division: if the real area is as tall as the design or taller relative to its width,
	 * width sets the scale; otherwise height does.
	 */
	private Rect getDstRect(Rect srcRect, Rect srcBigRect, Rect dstBigRect) {
		Rect result;
		// if(dstBigH/dstBigW >= srcBigH/srcBigW)
		if (srcBigRect.width() * dstBigRect.height() >= srcBigRect.height() * dstBigRect.width()) {
			// dstW/srcW = dstBigW/srcBigW
			int srcW = srcRect.width();
			// Width-driven example with a 960x720 area: 480*720=345600 >= 320*960=307200, and the
			// box (448,10,470,32) maps to (896,20,940,64). The scaled design is placed from the
			// top edge, so extra height stays below it.
			int srcBigW = srcBigRect.width();
			int dstBigW = dstBigRect.width();
			// Integer division truncates, so mapped edges can land up to a pixel short.
			int dstW = srcW * dstBigW / srcBigW;
			// dstH/dstW = srcH/srcW
			int srcH = srcRect.height();
			// Height follows width by the box's own ratio. A zero-width srcRect would divide by
			// zero here, and a zero-height one in the other branch.
			int dstH = srcH * dstW / srcW;
			// dstY = dstBigY + dstBigW * (srcY - srcBigY) / srcBigW
			int srcY = srcRect.top;
			int srcBigY = srcBigRect.top;
			int dstBigY = dstBigRect.top;
			int dstY = dstBigY + dstBigW * (srcY - srcBigY) / srcBigW;
			// dstX = dstBigX + dstBigW * (srcX - srcBigX) / srcBigW
			int srcX = srcRect.left;
			int srcBigX = srcBigRect.left;
			int dstBigX = dstBigRect.left;
			int dstX = dstBigX + dstBigW * (srcX - srcBigX) / srcBigW;
			result = new Rect(dstX, dstY, dstX + dstW, dstY + dstH);
		}
		else {
			// dstH/srcH = dstBigH/srcBigH
			int srcH = srcRect.height();
			// Height-driven branch, for areas wider than 3:2. For example, with 800x480,
			// 480*480=230400 is less than 320*800=256000.
			int srcBigH = srcBigRect.height();
			int dstBigH = dstBigRect.height();
			// For the icon box, 22*480/320 gives a height of 33, and the width follows as 22*33/22
			// = 33.
			int dstH = srcH * dstBigH / srcBigH;
			// dstW/dstH = srcW/srcH
			int srcW = srcRect.width();
			int dstW = srcW * dstH / srcH;
			// dstY = dstBigY + dstBigH * (srcY - srcBigY) / srcBigH
			int srcY = srcRect.top;
			int srcBigY = srcBigRect.top;
			int dstBigY = dstBigRect.top;
			int dstY = dstBigY + dstBigH * (srcY - srcBigY) / srcBigH;
			// dstX = (dstBigW - srcBigW * dstBigH / srcBigH) / 2 + dstBigX + dstBigH * (srcX - srcBigX) / srcBigH
			// the scaled design area is centered horizontally
			int srcX = srcRect.left;
			int srcBigX = srcBigRect.left;
			int srcBigW = srcBigRect.width();
			int dstBigX = dstBigRect.left;
			int dstBigW = dstBigRect.width();
			// The first term is half the unused width. For 800x480 it is (800 - 480*480/320)/2 =
			// 40; adding 480*448/320 = 672 gives dstX 712.
			int dstX = (dstBigW - srcBigW * dstBigH / srcBigH) / 2 + dstBigX + dstBigH * (srcX - srcBigX) / srcBigH;
			result = new Rect(dstX, dstY, dstX + dstW, dstY + dstH);
		}
		return result;
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the view. Messages sent from any method are handled here one at a time, in order.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
			{
				showAdmobView();
			}
			break;
			
			case MSG_ALERT_DIALOG:
			{
				String title = msg.getData().getString("title");
				String content = msg.getData().getString("content");
				showAlertDialog(title, content);
			}
			break;
			
			case MSG_LONG_CLICK:
			{
				// This repeats the move for a held button. It acts only while a game screen shows
				// and the player is running, and it takes the first held direction in the order
				// left, right, down. The flags are cleared when the matching button is released,
				// so messages that arrive afterwards do nothing.
				if ((mStatus.getCurrentScreen() == GameStatus.GAME_SINGLE_MODE || 
				     mStatus.getCurrentScreen() == GameStatus.GAME_VSCPU_MODE) &&
				     mSinglePlayer != null && mSinglePlayer.getStatus() == SinglePlayerThread.SINGLE_RUNNING ) {
					if (mSinglePlayer.leftPressed) {
						onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
						postInvalidate();
					}
					else if (mSinglePlayer.rightPressed) {
						onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						postInvalidate();
					}
					else if (mSinglePlayer.downPressed) {
						onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
						postInvalidate();
					}
				}
			}
			break;
			}
		}
	};
}
