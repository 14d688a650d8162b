package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that a single game rests on: TetrisMap, TetrisBlock and SinglePlayerThread. */
@RunWith(RobolectricTestRunner.class)
public class TetrisRulesTest {
	private static final int O = 0, I = 3, T = 6;

	/** Puts the map's current piece where a saved game would. */
	static TetrisBlock place(TetrisMap map, int index, int rotate, int x, int y) {
		Bundle state = new Bundle();
		state.putInt("x", x);
		state.putInt("y", y);
		state.putInt("curBlockIndex", index);
		state.putInt("curRotate", rotate);
		map.getBlock().restoreState(state, "");
		return map.getBlock();
	}

	@Test
	public void piecesStopAtWallsAndBricks() {
		TetrisMap map = GameDriver.grid(20, -1);
		TetrisBlock o = place(map, O, 0, -1, 0);
		assertFalse(o.canMoveLeft(map));
		assertTrue(o.canMoveRight(map));
		place(map, O, 0, 7, 17);
		assertFalse(o.canMoveRight(map));
		assertFalse(o.canMoveDown(map));
		map.set(3, 5, 1);
		map.set(5, 6, 1);
		place(map, O, 0, 3, 3);
		assertFalse(o.canMoveLeft(map));
		assertFalse(o.canMoveDown(map));
		assertTrue(o.canMoveRight(map));
		assertTrue(o.isCrashAtBegin(GameDriver.grid(1, 9)));
		assertFalse(o.isCrashAtBegin(map));
	}

	@Test
	public void rotationKicksOffTheRightWallAndIsRefusedWhenNothingFits() {
		TetrisMap map = GameDriver.grid(20, -1);
		TetrisBlock i = place(map, I, 0, 7, 0);
		map.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		assertEquals(1, i.getCurrentRotate());
		assertEquals(6, i.getCurrentPosition().x);
		map.set(7, 3, 1);
		i = place(map, I, 0, 6, 2);
		map.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		assertEquals(0, i.getCurrentRotate());
		assertEquals(6, i.getCurrentPosition().x);
		assertEquals(2, i.getCurrentPosition().y);
	}

	@Test
	public void holdTakesOnePiecePerTurnAndSwapsBackToTheTop() {
		TetrisMap map = GameDriver.grid(20, -1);
		TetrisBlock block = place(map, T, 2, 2, 5);
		int next = block.getNextBlockIndex(0);
		assertTrue(block.holdCurrent(map));
		assertEquals(next, block.getCurrentBlockIndex());
		assertFalse(block.holdCurrent(map));
		block.nextBlock();
		int current = block.getCurrentBlockIndex();
		block.getCurrentPosition().set(2, 9);
		assertTrue(block.holdCurrent(map));
		assertEquals(T, block.getCurrentBlockIndex());
		assertEquals(2, block.getCurrentRotate());
		assertEquals(0, block.getCurrentPosition().y);
		assertEquals(current, block.getHoldIndex());
	}

	@Test
	public void fullRowsClearAndTheRowsAboveCloseUpInOrder() {
		final int[] told = {-1};
		TetrisMap map = new TetrisMap(new MapObserver() {
			public void linesDeleted(int lines) { told[0] = lines; }
			public void increaseLine(int lines) { }
		});
		map.init();
		for (int x = 0; x < 10; x++) {
			map.set(x, 19, 1);
			map.set(x, 17, 2);
		}
		map.set(0, 18, 3);
		map.set(4, 16, 4);
		map.set(6, 14, 5);
		map.checkAndDeleteLines();
		assertEquals(2, told[0]);
		assertEquals(30, map.getScore());
		assertEquals(2, map.getLine());
		assertEquals(3, map.get(0, 19));
		assertEquals(4, map.get(4, 18));
		assertEquals(5, map.get(6, 17));
		assertEquals(0, map.get(6, 14));
		assertEquals(0, map.get(1, 19));
	}

	@Test
	public void oneToFourRowsScore10_30_60_100() {
		int[] scores = {0, 10, 30, 60, 100};
		for (int rows = 1; rows <= 4; rows++) {
			TetrisMap map = GameDriver.grid(20 - rows, -1);
			map.checkAndDeleteLines();
			assertEquals(scores[rows], map.getScore());
			assertEquals(rows, map.getLine());
		}
	}

	@Test
	public void theResumeSpotIsPlayWhenPausedReplayWhenOverAndNothingWhileRunning() {
		SinglePlayerThread player = new SinglePlayerThread(null);
		long now = SystemClock.uptimeMillis();
		MotionEvent centre = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 146, 0);
		player.setStatus(SinglePlayerThread.SINGLE_RUNNING);
		assertEquals(-1, player.getButtonID(centre));
		player.setStatus(SinglePlayerThread.SINGLE_PAUSE);
		assertEquals(SinglePlayerThread.PLAY_BUTTON_PLAY, player.getButtonID(centre));
		player.setStatus(SinglePlayerThread.SINGLE_GAMEOVER);
		assertEquals(SinglePlayerThread.PLAY_BUTTON_REPLAY, player.getButtonID(centre));
		assertEquals(SinglePlayerThread.PLAY_BUTTON_BACK,
				player.getButtonID(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 70, 34, 0)));
		assertEquals(SinglePlayerThread.PLAY_BUTTON_PAUSE,
				player.getButtonID(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 70, 35, 0)));
		assertEquals(SinglePlayerThread.PLAY_BUTTON_B,
				player.getButtonID(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 440, 229, 0)));
		assertEquals(SinglePlayerThread.PLAY_BUTTON_A,
				player.getButtonID(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 440, 230, 0)));
	}
}
