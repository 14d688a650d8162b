package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Jobs 5, 10 and 11: what is kept across launches and across a recreated activity. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
	private GameDriver game = new GameDriver();
	private GameDriver next;

	@After
	public void endThreads() throws InterruptedException {
		game.end();
		if (next != null) next.end();
	}

	private void stopAndLaunchAgain() {
		game.controller.pause().stop();
		next = new GameDriver();
	}

	/** Everything a map keeps: grid, score, lines, and the current, next and held pieces. */
	private static String describe(TetrisMap map) {
		StringBuilder s = new StringBuilder(map.getScore() + "/" + map.getLine() + "/");
		for (int y = 0; y < TetrisMap.BLOCK_HEIGHT_NUM; y++)
			for (int x = 0; x < TetrisMap.BLOCK_WIDTH_NUM; x++) s.append(map.get(x, y));
		TetrisBlock b = map.getBlock();
		s.append("/").append(b.getCurrentBlockIndex()).append(b.getCurrentRotate()).append(b.getCurrentPosition());
		for (int i = 0; i < 5; i++) s.append(b.getNextBlockIndex(i)).append(b.getNextRotate(i));
		return s.append("/").append(b.getHasHold()).append(b.getHoldIndex()).toString();
	}

	@Test
	public void aNewHighscoreIsSavedOnStopAndShownAtTheNextLaunch() {
		assertTrue(game.highscores().setSingleHighscore(5, 75));
		stopAndLaunchAgain();
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(BattleTetris.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals(75, prefs.getInt("singleScore1", 0));
		assertEquals(5, prefs.getInt("singleLevel1", 0));
		next.key(KeyEvent.KEYCODE_DPAD_UP);
		next.key(KeyEvent.KEYCODE_ENTER);
		GameDriver.Drawn drawn = next.draw();
		assertEquals(Arrays.asList("2", "5", "75"), drawn.texts.subList(6, 9));
		assertEquals(Arrays.asList("8", "1", "20"), drawn.texts.subList(42, 45));
	}

	@Test
	public void musicTurnedOffStaysOffAtTheNextLaunch() {
		game.tap(459, 21);
		stopAndLaunchAgain();
		assertFalse(SoundManager.getInstance().isMusicOn());
		assertTrue(next.draw().has(BitmapManager.getInstance().getMusic(false)));
	}

	@Test
	public void highscoresInsertInOrderAndTheLastFallsOff() {
		TetrisHighscore table = new TetrisHighscore();
		assertTrue(table.setSingleHighscore(3, 50));
		assertFalse(table.setSingleHighscore(1, 20));
		assertTrue(table.setSingleHighscore(2, 20));
		assertFalse(table.setSingleHighscore(9, 5));
		assertEquals("[80, 70, 60, 50, 50, 40, 30, 20]", Arrays.toString(table.singleScores));
		assertEquals("[1, 1, 1, 3, 1, 1, 1, 2]", Arrays.toString(table.singleLevels));
	}

	@Test
	public void aRecreatedMenuKeepsItsFocus() {
		for (int focus : new int[] {1, 2}) {
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
			game.recreate();
			assertEquals(focus, ((TetrisMenu) ReflectionHelpers.getField(game.view, "mMenu")).focusedItemIndex());
		}
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(GameStatus.GAME_HIGHSCORE, game.screen());
	}

	@Test
	public void aRecreatedSelectScreenKeepsItsLevelAndDifficulty() {
		game.key(KeyEvent.KEYCODE_ENTER);
		for (int i = 0; i < 3; i++) game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.recreate();
		assertEquals(GameStatus.GAME_SELECT_LEVEL, game.screen());
		assertTrue(game.draw().has(BitmapManager.getInstance().getLevel(4)));
		game.key(KeyEvent.KEYCODE_BACK);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.recreate();
		assertEquals(GameStatus.GAME_SELECT_DIFFICULTY, game.screen());
		assertTrue(game.draw().has(BitmapManager.getInstance().getHard(true)));
	}

	@Test
	public void aRecreatedSingleGameComesBackPausedWithTheSameMap() {
		game.key(KeyEvent.KEYCODE_ENTER);
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_ENTER);
		game.tap(440, 200);
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.tap(30, 52);
		String before = describe(game.map(game.single()));
		game.recreate();
		assertEquals(GameStatus.GAME_SINGLE_MODE, game.screen());
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, game.single().getStatus());
		assertEquals(before, describe(game.map(game.single())));
		assertTrue(before.endsWith("true" + game.map(game.single()).getBlock().getHoldIndex()));
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		assertEquals(2, ((TetrisLevel) ReflectionHelpers.getField(game.view, "mLevel")).currentLevel());
	}

	@Test
	public void aRunningVsGameComesBackPausedOnBothSides() throws InterruptedException {
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		Thread.sleep(1500);
		game.tap(30, 52);
		Thread.sleep(200);
		String player = describe(game.map(game.single()));
		String cpu = describe(game.map(game.cpu()));
		game.recreate();
		assertEquals(GameStatus.GAME_VSCPU_MODE, game.screen());
		assertEquals(SinglePlayerThread.SINGLE_PAUSE, game.single().getStatus());
		assertEquals(CPUPlayerThread.CPU_PAUSE, game.cpu().getStatus());
		assertEquals(player, describe(game.map(game.single())));
		assertEquals(cpu, describe(game.map(game.cpu())));
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(CPUPlayerThread.CPU_RUNNING, game.cpu().getStatus());
		assertEquals(TetrisDifficulty.DIFFICULTY_NORMAL,
				((TetrisDifficulty) ReflectionHelpers.getField(game.view, "mDifficulty")).currentDifficulty());
	}
}
