/*
 * Robolectric tests drive the versus-CPU game through a GameDriver. Each game starts either from
 * the menu, with key presses and touches, or from a saved Bundle that resume restores and
 * un-pauses with Enter. The tests then check both player threads' statuses, grid bricks, scores,
 * dialogs, played sounds, drawn bitmaps and the high-score table. The CPU thread keeps playing in
 * the background, so the assertions poll with waitUntil and the @After hook ends the threads.
 * Other tests call the CPU's move chooser directly on hand-built grids, and one calls
 * TetrisMap.allUp directly.
 */
package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the versus-CPU game from the launcher, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class VersusTest {
	/**
	 * Piece type numbers, passed as the type argument to TetrisRulesTest.place and
	 * GameDriver.singleGame.
	 */
	private static final int O = 0, I = 3;
	/**
	 * Set by each test that runs a whole game; the choice-based and allUp tests leave it null.
	 */
	private GameDriver game;
	private final BitmapManager art = BitmapManager.getInstance();

	@After
	public void endThreads() throws InterruptedException {
		// Ending the game stops its threads so that they cannot outlive the test and act on the
		// next one.
		if (game != null) game.end();
	}

	/** A paused VS game: the player's state from singleGame, the CPU on its own grid. */
	private static Bundle versus(Bundle state, TetrisMap cpuGrid, int cpuScore) {
		// Mutates and returns the same bundle, with the CPU's grid stored under keys prefixed
		// "CPU". The CPU is saved paused, so the single Enter in resume starts both sides
		// together.
		state.putInt("mStatus_screen", GameStatus.GAME_VSCPU_MODE);
		// Hard is the level that theCpuToppingOutWinsForThePlayer later expects in the table's
		// vsLevels[0].
		state.putInt("mDifficulty", TetrisDifficulty.DIFFICULTY_HARD);
		state.putInt("CPUStatus", CPUPlayerThread.CPU_PAUSE);
		cpuGrid.saveState(state, "CPU");
		state.putInt("CPUtotalScore", cpuScore);
		return state;
	}

	private void resume(Bundle state) {
		game = new GameDriver(state);
		// Enter un-pauses the restored game, and both assertions fail at once if either side stays
		// paused.
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		assertEquals(CPUPlayerThread.CPU_RUNNING, game.cpu().getStatus());
	}

	private static int bricks(TetrisMap map) {
		// Counts every positive cell over the full grid, so the CPU's landed pieces and any
		// garbage both add to it.
		int n = 0;
		for (int y = 0; y < TetrisMap.BLOCK_HEIGHT_NUM; y++)
			for (int x = 0; x < TetrisMap.BLOCK_WIDTH_NUM; x++) if (map.get(x, y) > 0) n++;
		return n;
	}

	@Test
	public void vsStartsBothSidesTheCpuPlaysAndPauseAndAbandonActOnBoth() throws Exception {
		game = new GameDriver();
		// The menu keys and the touch that follow lead into VS mode, which the next assertion
		// checks.
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		game.touch(MotionEvent.ACTION_DOWN, 240, 160);
		game.touch(MotionEvent.ACTION_UP, 240, 160);
		assertEquals(GameStatus.GAME_VSCPU_MODE, game.screen());
		final SinglePlayerThread single = game.single();
		final CPUPlayerThread cpu = game.cpu();
		assertEquals(1, single.getStatus());
		assertEquals(1, ((TetrisLevel) ReflectionHelpers.getField(game.view, "mLevel")).currentLevel());
		// Each piece lands four bricks (see the rotation test), so reaching 8 shows that the CPU
		// moved pieces down by itself.
		assertTrue(GameDriver.waitUntil(() -> bricks(game.map(cpu)) >= 8));
		GameDriver.Drawn drawn = game.draw();
		assertTrue(drawn.has(art.getCPUMap()));
		assertTrue(drawn.has(art.getSingleMap()));
		// A single tap pauses both threads.
		game.tap(30, 52);
		assertEquals(CPUPlayerThread.CPU_PAUSE, cpu.getStatus());
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, single.getStatus());
		// The first sleep lets any move already under way settle, and the unchanged count 700 ms
		// later shows that the CPU is really halted.
		Thread.sleep(300);
		int placed = bricks(game.map(cpu));
		Thread.sleep(700);
		assertEquals(placed, bricks(game.map(cpu)));
		game.tap(250, 146);
		assertEquals(CPUPlayerThread.CPU_RUNNING, cpu.getStatus());
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, single.getStatus());
		// Back only asks for confirmation. The positive button abandons the game, and idle runs
		// the queued main-thread work before the screen is checked.
		game.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.idle();
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		// Each join waits at most two seconds, so a thread that never stops fails the isAlive
		// checks instead of hanging the test.
		single.join(2000);
		cpu.join(2000);
		assertFalse(single.isAlive());
		assertFalse(cpu.isAlive());
	}

	private static boolean garbageAtTheBottom(TetrisMap map) {
		for (int x = 0; x < TetrisMap.BLOCK_WIDTH_NUM; x++) {
			// Requires a dummy brick in bottom row 19 exactly at the even columns: x=0 must be
			// DUMMY_BRICK and x=1 must not.
			if ((map.get(x, 19) == TetrisBlock.DUMMY_BRICK) != (x % 2 == 0)) return false;
		}
		return true;
	}

	@Test
	public void clearingTwoRowsSendsOneGarbageRowEachWay() throws Exception {
		TetrisMap cpuGrid = GameDriver.grid(18, 9);
		TetrisRulesTest.place(cpuGrid, I, 0, 4, 0);
		resume(versus(GameDriver.singleGame(GameDriver.grid(18, 9), I, 0, 7, 0), cpuGrid, 0));
		// After this key press the player's two-row clear scores 30 and at once pushes a garbage
		// row under the CPU's grid.
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(30, game.single().getScore());
		assertTrue(garbageAtTheBottom(game.map(game.cpu())));
		// The CPU clears its own prepared rows, reaches the same 30 and sends one garbage row
		// back.
		assertTrue(GameDriver.waitUntil(() -> game.cpu().getScore() == 30));
		assertTrue(garbageAtTheBottom(game.map(game.single())));
	}

	@Test
	public void theCpuToppingOutWinsForThePlayer() throws Exception {
		TetrisMap cpuGrid = GameDriver.grid(1, 0);
		// Two emptied cells in the CPU's row 1, with an O placed above them at y -1, set up the
		// CPU's topping out.
		cpuGrid.set(5, 1, 0);
		cpuGrid.set(6, 1, 0);
		TetrisRulesTest.place(cpuGrid, O, 0, 4, -1);
		Bundle state = GameDriver.singleGame(GameDriver.grid(20, -1), I, 0, 4, 0);
		// The preset player score of 500 is the figure the game-over dialog reports as a new high
		// score.
		state.putInt("singletotalScore", 500);
		resume(versus(state, cpuGrid, 0));
		assertTrue(GameDriver.waitUntil(() -> game.single().getStatus() == SinglePlayerThread.SINGLE_GAMEOVER));
		assertEquals(CPUPlayerThread.CPU_GAMEOVER, game.cpu().getStatus());
		AlertDialog dialog = GameDriver.dialog();
		assertEquals("You have gained a New Highscore 500 in VSCPU mode!", shadowOf(dialog).getMessage().toString());
		assertTrue(GameDriver.waitUntil(() -> GameDriver.played(R.raw.uwin)));
		assertTrue(game.draw().has(art.getWin()));
		assertEquals(500, game.highscores().vsScores[0]);
		assertEquals(TetrisDifficulty.DIFFICULTY_HARD, game.highscores().vsLevels[0]);
		// Enter after game over restarts both sides, and the empty cell at (1,19) shows that the
		// CPU's grid was reset.
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		assertEquals(CPUPlayerThread.CPU_RUNNING, game.cpu().getStatus());
		assertEquals(0, game.map(game.cpu()).get(1, 19));
	}

	@Test
	public void thePlayerToppingOutLosesAndTheCpuScoreGoesToTheTable() throws Exception {
		Bundle state = GameDriver.singleGame(GameDriver.grid(2, 0), O, 0, 4, -1);
		// An all-zero queue of next pieces keeps feeding type 0, the same piece type O as the one
		// placed.
		state.putIntArray("singlenextBlockIndex", new int[5]);
		resume(versus(state, GameDriver.grid(20, -1), 600));
		assertTrue(GameDriver.waitUntil(() -> game.single().getStatus() == SinglePlayerThread.SINGLE_GAMEOVER));
		assertTrue(GameDriver.waitUntil(() -> game.cpu().getStatus() == CPUPlayerThread.CPU_GAMEOVER));
		AlertDialog dialog = GameDriver.dialog();
		assertEquals("Woohoo", shadowOf(dialog).getTitle().toString());
		assertTrue(GameDriver.waitUntil(() -> GameDriver.played(R.raw.ulose)));
		assertTrue(game.draw().has(art.getLose()));
		// Checked with >= because the CPU may still add to its preset 600 before it stops.
		assertTrue(game.highscores().vsScores[0] >= 600);
		SinglePlayerThread single = game.single();
		CPUPlayerThread cpu = game.cpu();
		// Unlike abandoning a running game, Back after game over goes straight to the menu with no
		// dialog to confirm.
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		single.join(2000);
		cpu.join(2000);
		assertFalse(single.isAlive());
		assertFalse(cpu.isAlive());
	}

	@Test
	public void theCpuTurnsBackARotationThatDoesNotFitInsteadOfDroppingItOverBricks() throws Exception {
		// the I stands at x 4 and would lie over (4,1), where it could move neither down nor right;
		// turned back upright it lands four new bricks
		TetrisMap cpuGrid = GameDriver.grid(4, 0);
		cpuGrid.set(4, 1, 1);
		cpuGrid.set(5, 2, 1);
		cpuGrid.set(8, 1, 1);
		TetrisRulesTest.place(cpuGrid, I, 0, 4, 0);
		// The count is taken before the game starts, so exactly four new bricks means one whole
		// piece landed.
		final int before = bricks(cpuGrid);
		resume(versus(GameDriver.singleGame(GameDriver.grid(20, -1), I, 0, 4, 0), cpuGrid, 0));
		assertTrue(GameDriver.waitUntil(() -> bricks(game.map(game.cpu())) == before + 4));
	}

	/** The CPU's choice for its current piece on the grid at the difficulty: column and rotation. */
	private static String choice(TetrisMap grid, int difficulty) {
		// The thread is never started: the grid is injected by reflection and getBestMove runs
		// synchronously on the test thread.
		CPUPlayerThread cpu = new CPUPlayerThread(null);
		ReflectionHelpers.setField(cpu, "mMap", grid);
		TetrisDifficulty d = new TetrisDifficulty();
		d.setDifficulty(difficulty);
		cpu.setDifficulty(d);
		cpu.getBestMove();
		// The result has the form "x/r", with r the rotation mod 2, for example "7/0".
		return cpu.xBest + "/" + cpu.shapeBest % 2;
	}

	@Test
	public void everyDifficultyTakesAPlacementThatClearsARow() {
		for (int difficulty = 0; difficulty <= 2; difficulty++) {
			TetrisMap grid = GameDriver.grid(19, 9);
			TetrisRulesTest.place(grid, I, 1, 4, -1);
			// All three difficulties must give the same column and rotation here.
			assertEquals("7/0", choice(grid, difficulty));
		}
	}

	@Test
	public void theDifficultiesRateBuriedHolesAndTransitionsDifferently() {
		// column heights 3,3,0,2,2,2,2,2,2,0 and an O piece: easy lands it lowest, over the gap in
		// column 2; normal keeps off the gap to bury no hole; hard also keeps the rows even
		int[] heights = {3, 3, 0, 2, 2, 2, 2, 2, 2, 0};
		// The reported column can be negative, as hard's -1 shows.
		String[] expected = {"1/1", "3/1", "-1/1"};
		for (int difficulty = 0; difficulty <= 2; difficulty++) {
			TetrisMap grid = GameDriver.grid(20, -1);
			for (int x = 0; x < 10; x++)
				for (int h = 0; h < heights[x]; h++) grid.set(x, 19 - h, 1);
			TetrisRulesTest.place(grid, O, 0, 4, 0);
			assertEquals(expected[difficulty], choice(grid, difficulty));
		}
	}

	@Test
	public void garbageRowsRiseAsACheckerboardAndLockALandedPieceFirst() {
		TetrisMap map = GameDriver.grid(19, 9);
		TetrisBlock block = TetrisRulesTest.place(map, O, 0, 0, 16);
		// Raises everything two rows and adds two garbage rows at the bottom.
		map.allUp(2);
		// the landed O is locked in and risen with its row
		assertEquals(1, map.get(1, 15));
		assertEquals(1, map.get(2, 16));
		// The falling block no longer sits at y 16, so the piece was locked before the rise.
		assertTrue(block.getCurrentPosition().y <= 0);
		// The old bottom row is now row 17, with column 0 filled and column 9 empty.
		assertTrue(map.get(0, 17) > 0);
		assertEquals(0, map.get(9, 17));
		for (int x = 0; x < 10; x++) {
			// The two new rows alternate: dummy bricks at even columns in row 18 and at odd
			// columns in row 19.
			assertEquals(x % 2 == 0 ? TetrisBlock.DUMMY_BRICK : 0, map.get(x, 18));
			assertEquals(x % 2 == 1 ? TetrisBlock.DUMMY_BRICK : 0, map.get(x, 19));
		}
	}
}
