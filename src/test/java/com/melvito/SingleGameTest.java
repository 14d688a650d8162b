package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7, 8 and 12: a single game played from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {
	private static final int I = 3, T = 6;
	private GameDriver game;
	private final BitmapManager art = BitmapManager.getInstance();

	@After
	public void endThreads() throws InterruptedException {
		game.end();
	}

	/** Launches into the given paused game and resumes it with Enter. */
	private TetrisBlock play(Bundle state) {
		game = new GameDriver(state);
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, game.single().getStatus());
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		return block();
	}

	private TetrisBlock block() {
		return game.map(game.single()).getBlock();
	}

	private void drop() {
		game.key(KeyEvent.KEYCODE_DPAD_UP);
	}

	@Test
	public void blocksFallAtTheLevelIntervalWhileRunningOnly() throws InterruptedException {
		game = new GameDriver();
		game.key(KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < 9; i++) game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_ENTER);
		long start = System.nanoTime();
		int y = block().getCurrentPosition().y;
		Thread.sleep(1000);
		int fell = block().getCurrentPosition().y - y;
		long elapsed = (System.nanoTime() - start) / 1000000;
		// level 10 drops one row every 150 ms
		assertTrue("fell " + fell, fell >= 3 && fell <= elapsed / 150 + 1);
		game.tap(30, 52);
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, game.single().getStatus());
		y = block().getCurrentPosition().y;
		Thread.sleep(500);
		assertEquals(y, block().getCurrentPosition().y);
	}

	@Test
	public void keysMoveUpToTheWallsRotateWithAKickAndUpDropsAtOnce() {
		TetrisBlock block = play(GameDriver.singleGame(GameDriver.grid(18, 0), I, 0, 4, 0));
		for (int i = 0; i < 8; i++) game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(-2, block.getCurrentPosition().x);
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(0, block.getCurrentPosition().x);
		assertEquals(1, block.getCurrentRotate());
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, block.getCurrentPosition().y);
		drop();
		TetrisMap map = game.map(game.single());
		for (int x = 0; x < 4; x++) assertTrue(map.get(x, 17) > 0);
		assertEquals(0, map.get(4, 17));
		assertTrue(block.getCurrentPosition().y <= 0);
	}

	@Test
	public void heldArrowsRepeatEvery200msUntilReleased() throws InterruptedException {
		TetrisBlock block = play(GameDriver.singleGame(GameDriver.grid(20, -1), I, 0, 4, 0));
		game.touch(MotionEvent.ACTION_DOWN, 25, 215);
		assertEquals(3, block.getCurrentPosition().x);
		Thread.sleep(700);
		GameDriver.idle();
		int x = block.getCurrentPosition().x;
		assertTrue("x " + x, x <= 1);
		game.touch(MotionEvent.ACTION_UP, 25, 215);
		Thread.sleep(500);
		GameDriver.idle();
		assertEquals(x, block.getCurrentPosition().x);
	}

	@Test
	public void bHoldsOnceAPieceAndSwapsAfterTheNextOne() {
		TetrisBlock block = play(GameDriver.singleGame(GameDriver.grid(20, -1), T, 0, 4, 0));
		int next = block.getNextBlockIndex(0);
		game.tap(440, 200);
		assertEquals(T, block.getHoldIndex());
		assertEquals(next, block.getCurrentBlockIndex());
		game.tap(440, 200);
		assertEquals(T, block.getHoldIndex());
		drop();
		int current = block.getCurrentBlockIndex();
		game.tap(440, 200);
		assertEquals(T, block.getCurrentBlockIndex());
		assertEquals(current, block.getHoldIndex());
	}

	@Test
	public void fullRowsClearAndScoreAndTheBoardIsDrawn() {
		play(GameDriver.singleGame(GameDriver.grid(16, 9), I, 0, 7, 0));
		drop();
		TetrisMap map = game.map(game.single());
		assertEquals(100, map.getScore());
		assertEquals(4, map.getLine());
		for (int x = 0; x < 10; x++) assertEquals(0, map.get(x, 19));
		assertTrue(GameDriver.played(R.raw.tetris));
		GameDriver.Drawn drawn = game.draw();
		assertEquals(2, drawn.count(art.getNo(0)));
		assertEquals(1, drawn.count(art.getNo(1)));
		assertTrue(drawn.has(art.getNo(4)));
		assertEquals(4, drawn.count(art.getShadow()));
		// five next pieces right of the board, four bricks each
		int next = 0;
		for (Rect r : drawn.places) if (r.left >= 335 && r.right <= 364) next++;
		assertEquals(20, next);
		game.tap(440, 200);
		int held = 0;
		for (Rect r : game.draw().places) if (r.left >= 128 && r.right <= 160 && r.top >= 53 && r.bottom <= 85) held++;
		assertEquals(4, held);
	}

	@Test
	public void rowsFilledWhereTheNextPieceEntersClearBeforeItEnters() {
		TetrisMap grid = GameDriver.grid(1, 9);
		grid.set(9, 5, 1);
		grid.set(0, 5, 0);
		Bundle state = GameDriver.singleGame(grid, I, 0, 7, 0);
		state.putIntArray("singlenextBlockIndex", new int[5]);
		play(state);
		drop();
		assertEquals(100, game.single().getScore());
		assertFalse(block().isCrashAtBegin(game.map(game.single())));
	}

	@Test
	public void aPieceThatCannotEnterEndsTheGameWithANewHighscore() throws Exception {
		Bundle state = GameDriver.singleGame(GameDriver.grid(2, 0), 0, 0, 4, -1);
		state.putInt("singletotalScore", 500);
		state.putIntArray("singlenextBlockIndex", new int[5]);
		play(state);
		AlertDialog dialog = GameDriver.dialog();
		assertEquals(SinglePlayerThread.SINGLE_GAMEOVER, game.single().getStatus());
		assertEquals("Congratulations", shadowOf(dialog).getTitle().toString());
		assertEquals("You have gained a New Highscore 500 at Level 1!", shadowOf(dialog).getMessage().toString());
		assertTrue(GameDriver.waitUntil(() -> GameDriver.played(R.raw.singlehappy)));
		GameDriver.Drawn drawn = game.draw();
		assertTrue(drawn.has(art.getOver()));
		assertTrue(drawn.has(art.getReplay()));
		int y = block().getCurrentPosition().y;
		Thread.sleep(1200);
		assertEquals(y, block().getCurrentPosition().y);
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		assertEquals(0, game.single().getScore());
		assertEquals(0, game.map(game.single()).get(5, 10));
	}

	@Test
	public void pauseResumeAndAbandonDuringPlay() throws InterruptedException {
		game = new GameDriver();
		game.key(KeyEvent.KEYCODE_ENTER);
		game.key(KeyEvent.KEYCODE_ENTER);
		SinglePlayerThread single = game.single();
		game.tap(30, 52);
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, single.getStatus());
		assertTrue(game.draw().has(art.getResume()));
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, single.getStatus());
		game.tap(30, 52);
		game.tap(250, 146);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, single.getStatus());
		game.controller.pause();
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, single.getStatus());
		game.controller.resume();
		game.key(KeyEvent.KEYCODE_ENTER);
		game.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Abandon Game", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameDriver.idle();
		assertEquals(GameStatus.GAME_SINGLE_MODE, game.screen());
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, single.getStatus());
		game.tap(30, 15);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.idle();
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		single.join(2000);
		assertFalse(single.isAlive());
	}

	@Test
	public void replayAndBackAfterGameOver() throws InterruptedException {
		Bundle over = GameDriver.singleGame(GameDriver.grid(10, 0), T, 0, 4, 0);
		over.putInt("singleStatus", SinglePlayerThread.SINGLE_GAMEOVER);
		over.putInt("singletotalScore", 40);
		game = new GameDriver(over);
		assertTrue(game.draw().has(art.getReplay()));
		game.tap(250, 146);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		assertEquals(0, game.single().getScore());
		game.end();
		game = new GameDriver(over);
		SinglePlayerThread single = game.single();
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		single.join(2000);
		assertFalse(single.isAlive());
	}

	@Test
	public void movesPlayTheirSoundsOnlyWhileMusicIsOn() {
		play(GameDriver.singleGame(GameDriver.grid(20, -1), I, 0, 4, 0));
		shadowOf(GameDriver.sounds()).clearPlayed();
		game.tap(100, 215);
		assertTrue(GameDriver.played(R.raw.move));
		game.tap(440, 260);
		assertTrue(GameDriver.played(R.raw.rotate));
		game.tap(63, 255);
		assertTrue(GameDriver.played(R.raw.fall));
		TetrisMap map = game.map(game.single());
		game.tap(63, 175);
		assertTrue(GameDriver.played(R.raw.quickdown));
		// the touches moved right, rotated flat, moved down, and dropped the I onto the floor
		for (int x = 5; x < 9; x++) assertTrue(map.get(x, 19) > 0);
		game.tap(440, 200);
		assertTrue(GameDriver.played(R.raw.hold));
		game.tap(440, 200);
		assertTrue(GameDriver.played(R.raw.unhold));
		game.tap(459, 21);
		shadowOf(GameDriver.sounds()).clearPlayed();
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		drop();
		game.tap(440, 200);
		assertFalse(GameDriver.played(R.raw.move));
		assertFalse(GameDriver.played(R.raw.fall));
		assertFalse(GameDriver.played(R.raw.quickdown));
		assertFalse(GameDriver.played(R.raw.hold));
	}
}
