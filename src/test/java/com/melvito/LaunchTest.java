package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsTheMainMenu() {
		BattleTetris activity = Robolectric.buildActivity(BattleTetris.class).setup().get();
		TetrisView view = (TetrisView) activity.findViewById(R.id.tetris);
		assertNotNull(view);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
		BitmapManager bitmaps = BitmapManager.getInstance();
		assertEquals(480, bitmaps.getBackground().getWidth());
		assertEquals(18, bitmaps.getBrick(8).getWidth());
		assertEquals(142, bitmaps.getMenu(2, true).getWidth());
		assertEquals(98, bitmaps.getOver().getWidth());
		Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(GameStatus.GAME_SHOW_MENU, view.saveState().getInt("mStatus_screen"));
	}
}
