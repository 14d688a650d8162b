package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 to 6 and the high-score screen: the menus and screens, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final GameDriver game = new GameDriver();
	private final BitmapManager art = BitmapManager.getInstance();

	@After
	public void endThreads() throws InterruptedException {
		game.end();
	}

	private int focus() {
		return ((TetrisMenu) ReflectionHelpers.getField(game.view, "mMenu")).focusedItemIndex();
	}

	private int level() {
		return ((TetrisLevel) ReflectionHelpers.getField(game.view, "mLevel")).currentLevel();
	}

	private int difficulty() {
		return ((TetrisDifficulty) ReflectionHelpers.getField(game.view, "mDifficulty")).currentDifficulty();
	}

	@Test
	public void menuKeysMoveTheFocusRoundAndEnterOpensItsScreen() {
		assertTrue(game.draw().has(art.getMenu(0, true)));
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, focus());
		assertTrue(game.draw().has(art.getMenu(2, true)));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, focus());
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(GameStatus.GAME_SELECT_DIFFICULTY, game.screen());
		game.key(KeyEvent.KEYCODE_BACK);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameStatus.GAME_HIGHSCORE, game.screen());
		game.key(KeyEvent.KEYCODE_BACK);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(GameStatus.GAME_SELECT_LEVEL, game.screen());
	}

	@Test
	public void menuTouchFocusesOnDownAndOpensOnUp() {
		game.touch(MotionEvent.ACTION_DOWN, 241, 175);
		assertEquals(1, focus());
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		game.touch(MotionEvent.ACTION_UP, 300, 10);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		game.touch(MotionEvent.ACTION_DOWN, 241, 230);
		game.touch(MotionEvent.ACTION_UP, 241, 230);
		assertEquals(GameStatus.GAME_HIGHSCORE, game.screen());
		game.tap(30, 15);
		game.tap(241, 120);
		assertEquals(GameStatus.GAME_SELECT_LEVEL, game.screen());
	}

	@Test
	public void backOnTheMenuAsksBeforeExiting() {
		game.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Tetris Free", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameDriver.idle();
		assertFalse(game.activity.isFinishing());
		game.key(KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.idle();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void helpOpensFromItsIconAndBackReturns() {
		game.tap(37, 287);
		assertEquals(GameStatus.GAME_HELP, game.screen());
		assertTrue(game.draw().has(art.getHelpContent()));
		game.tap(30, 15);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		game.tap(37, 287);
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
	}

	@Test
	public void shareStartsAChooserForAPlainTextMessage() {
		game.tap(443, 287);
		Intent chooser = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share this Game via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Hey!I found an interesting Tetris game.", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.melvito"));
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
	}

	@Test
	public void musicIconTurnsSoundOffAndOnOnAnyScreen() {
		assertTrue(game.draw().has(art.getMusic(true)));
		game.tap(459, 21);
		assertFalse(SoundManager.getInstance().isMusicOn());
		GameDriver.Drawn drawn = game.draw();
		assertTrue(drawn.has(art.getMusic(false)));
		assertFalse(drawn.has(art.getMusic(true)));
		game.key(KeyEvent.KEYCODE_ENTER);
		game.tap(459, 21);
		assertTrue(SoundManager.getInstance().isMusicOn());
		assertTrue(game.draw().has(art.getMusic(true)));
		assertEquals(GameStatus.GAME_SELECT_LEVEL, game.screen());
	}

	@Test
	public void levelSelectStaysWithinOneToTenAndStartsAGameAtTheShownLevel() {
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(1, level());
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		game.tap(215, 165);
		assertEquals(1, level());
		assertFalse(game.draw().has(art.getLeftArrow()));
		for (int i = 0; i < 6; i++) game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < 6; i++) game.tap(265, 165);
		assertEquals(10, level());
		GameDriver.Drawn drawn = game.draw();
		assertTrue(drawn.has(art.getLevel(10)));
		assertFalse(drawn.has(art.getRightArrow()));
		game.tap(215, 165);
		assertEquals(9, level());
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		game.key(KeyEvent.KEYCODE_ENTER);
		game.tap(240, 215);
		assertEquals(GameStatus.GAME_SINGLE_MODE, game.screen());
		assertEquals(SinglePlayerThread.SINGLE_RUNNING, game.single().getStatus());
		assertEquals(9, level());
	}

	@Test
	public void difficultySelectCyclesAndBackReturns() {
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(TetrisDifficulty.DIFFICULTY_EASY, difficulty());
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(TetrisDifficulty.DIFFICULTY_HARD, difficulty());
		assertTrue(game.draw().has(art.getHard(true)));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(TetrisDifficulty.DIFFICULTY_EASY, difficulty());
		game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(TetrisDifficulty.DIFFICULTY_NORMAL, difficulty());
		game.touch(MotionEvent.ACTION_DOWN, 240, 205);
		assertEquals(TetrisDifficulty.DIFFICULTY_HARD, difficulty());
		game.tap(30, 15);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		assertNull(game.cpu());
	}

	@Test
	public void highscoreScreenDrawsBothTablesAndBackReturns() {
		game.highscores().setVSHighscore(TetrisDifficulty.DIFFICULTY_NORMAL, 500);
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.key(KeyEvent.KEYCODE_ENTER);
		// on 800x480 the text follows the table, fitted by height and centred: x -> 40 + 1.5x
		GameDriver.Drawn drawn = game.draw(800, 480);
		assertEquals(40 + 59 * 1.5, drawn.spots.get(42)[0], 1);
		assertEquals((85 + 7 * 30) * 1.5, drawn.spots.get(42)[1], 1);
		drawn = game.draw();
		assertTrue(drawn.has(art.getHSTable()));
		// each of the 8 rows: rank, level, score, then rank, difficulty, score
		assertEquals(48, drawn.texts.size());
		assertEquals(java.util.Arrays.asList("1", "1", "80", "1", "normal", "500"), drawn.texts.subList(0, 6));
		assertEquals(java.util.Arrays.asList("8", "1", "10", "8", "easy", "20"), drawn.texts.subList(42, 48));
		game.tap(30, 15);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
	}

	@Test
	public void touchesFollowTheDesignMappedOntoAWiderCanvas() {
		// 800x480 scales the design by 1.5 and centres it: x -> 40 + 1.5x, y -> 1.5y
		game.draw(800, 480);
		game.tap(40 + 241 * 3 / 2, 230 * 3 / 2);
		assertEquals(GameStatus.GAME_HIGHSCORE, game.screen());
		game.draw(800, 480);
		game.tap(30, 15);
		assertEquals(GameStatus.GAME_HIGHSCORE, game.screen());
		game.tap(40 + 45, 22);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		game.tap(40 + 459 * 3 / 2, 21 * 3 / 2);
		assertFalse(SoundManager.getInstance().isMusicOn());
	}

	@Test
	public void menuHitTestsOnANarrowCanvasMoveHelpAndShareUp() {
		// 320x480 is narrower than the design: it fits the width, scale 2/3, top anchored
		game.draw(320, 480);
		game.tap(37 * 2 / 3, 287 * 2 / 3);
		assertEquals(GameStatus.GAME_SHOW_MENU, game.screen());
		game.tap(37 * 2 / 3, 257 * 2 / 3);
		assertEquals(GameStatus.GAME_HELP, game.screen());
	}
}
