package com.melvito;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays BattleTetris as a user does: launches it through its manifest and layout, sends keys and
 * touches (at design points; the tests run on a 480x320 screen), draws it, and ends the game
 * threads it started.
 */
class GameDriver {
	final ActivityController<BattleTetris> controller;
	BattleTetris activity;
	TetrisView view;
	private final List<TetrisView> views = new ArrayList<TetrisView>();

	GameDriver() {
		this(null);
	}

	/** Launches with the view state that TetrisView.saveState gave, as a recreated activity does. */
	GameDriver(Bundle viewState) {
		controller = Robolectric.buildActivity(BattleTetris.class);
		if (viewState == null) {
			controller.setup();
		}
		else {
			Bundle saved = new Bundle();
			saved.putBundle("tetris-view", viewState);
			controller.setup(saved);
		}
		attach();
	}

	void attach() {
		activity = controller.get();
		view = (TetrisView) activity.findViewById(R.id.tetris);
		views.add(view);
	}

	void recreate() {
		controller.recreate();
		attach();
	}

	void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	int screen() {
		return ((GameStatus) ReflectionHelpers.getField(view, "mStatus")).getCurrentScreen();
	}

	SinglePlayerThread single() {
		return ReflectionHelpers.getField(view, "mSinglePlayer");
	}

	CPUPlayerThread cpu() {
		return ReflectionHelpers.getField(view, "mCPUPlayer");
	}

	TetrisMap map(Object player) {
		return ReflectionHelpers.getField(player, "mMap");
	}

	TetrisHighscore highscores() {
		return ReflectionHelpers.getField(view, "mHighscore");
	}

	/** A grid whose rows from top to 19 are full but for the hole column (-1: none). */
	static TetrisMap grid(int top, int hole) {
		TetrisMap map = new TetrisMap(null);
		map.init();
		for (int y = top; y < TetrisMap.BLOCK_HEIGHT_NUM; y++) {
			for (int x = 0; x < TetrisMap.BLOCK_WIDTH_NUM; x++) {
				if (x != hole) map.set(x, y, 1 + (x + y) % 7);
			}
		}
		return map;
	}

	/** The view state of a paused single game at level 1 on the grid, with the given piece. */
	static Bundle singleGame(TetrisMap grid, int block, int rotate, int x, int y) {
		Bundle state = new Bundle();
		state.putInt("mStatus_screen", GameStatus.GAME_SINGLE_MODE);
		state.putInt("mLevel", 1);
		state.putInt("singleStatus", SinglePlayerThread.SINGLE_PAUSE);
		grid.saveState(state, "single");
		state.putInt("singlecurBlockIndex", block);
		state.putInt("singlecurRotate", rotate);
		state.putInt("singlex", x);
		state.putInt("singley", y);
		return state;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 5 s for what a game thread does, letting the main looper run meanwhile. */
	static boolean waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.call()) return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Waits for the dialog that a game thread has the main thread show. */
	static AlertDialog dialog() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static SoundPool sounds() {
		return ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
	}

	static boolean played(int rawId) {
		return shadowOf(sounds()).wasResourcePlayed(rawId);
	}

	Drawn draw() {
		return draw(480, 320);
	}

	Drawn draw(int width, int height) {
		Drawn drawn = new Drawn(width, height);
		view.draw(drawn);
		return drawn;
	}

	/** Ends every game thread that this driver's activities started. */
	void end() throws InterruptedException {
		for (TetrisView v : views) {
			LongClickChecker checker = ReflectionHelpers.getField(v, "mChecker");
			if (checker != null) {
				checker.interrupt();
			}
			SinglePlayerThread single = ReflectionHelpers.getField(v, "mSinglePlayer");
			if (single != null) {
				single.setStatus(SinglePlayerThread.SINGLE_END);
				single.interrupt();
				single.join(2000);
			}
			CPUPlayerThread cpu = ReflectionHelpers.getField(v, "mCPUPlayer");
			if (cpu != null) {
				cpu.setStatus(CPUPlayerThread.CPU_END);
				cpu.interrupt();
				cpu.join(2000);
			}
		}
	}

	/** A canvas that keeps the bitmaps and texts drawn on it. */
	static class Drawn extends Canvas {
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		final List<Rect> places = new ArrayList<Rect>();
		final List<String> texts = new ArrayList<String>();
		final List<float[]> spots = new ArrayList<float[]>();

		Drawn(int width, int height) {
			super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			bitmaps.add(bitmap);
			places.add(new Rect(dst));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			spots.add(new float[] {x, y});
		}

		boolean has(Bitmap bitmap) {
			return bitmaps.contains(bitmap);
		}

		int count(Bitmap bitmap) {
			int n = 0;
			for (Bitmap b : bitmaps) {
				if (b == bitmap) n++;
			}
			return n;
		}
	}
}
