/*
 * Renders drawable resources once into fixed-size ARGB bitmaps and hands them out through one
 * shared instance. loadResource must run before any getter is used: it loads the bricks, shadow
 * and background itself, then calls each group loader in turn (menu, single-game controls, level
 * picker, difficulty, CPU, high score, help). Until a group is loaded, its getters return null.
 * Getters that take a boolean choose between the normal and the pressed or focused image of one
 * control. Indexed getters fall back to a fixed slot for out-of-range indices instead of throwing.
 */
package com.melvito;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapManager
{
	/**
	 * Created lazily by getInstance and then kept, so every caller shares the same bitmaps.
	 */
	private static BitmapManager instance;
	
	/**
	 * Length of the bricks array. Slot 0 is never loaded, so usable brick types are 1 to 8.
	 */
	private static int MAX_BRICK_NUM = 9;
	
	//block
	private Bitmap[] bricks;
	
	//shadow
	private Bitmap shadow;
	
	//background
	private Bitmap background;
	
	//Menu Item:(unfocused, focused)
	private Bitmap[] menus;
	/**
	 * Focused counterparts of menus, with the same indices.
	 */
	private Bitmap[] menusF;
	
	private Bitmap help;
	private Bitmap shareUp;
	private Bitmap musicOn;
	private Bitmap musicOff;
	
	private Bitmap largeLogo;
	
	private Bitmap singleMap;
	
	private Bitmap left;
	private Bitmap leftP;
	private Bitmap right;
	private Bitmap rightP;
	private Bitmap up;
	private Bitmap upP;
	private Bitmap down;
	private Bitmap downP;
	private Bitmap buttonA;
	private Bitmap buttonAP;
	private Bitmap buttonB;
	private Bitmap buttonBP;
	
	private Bitmap back;
	private Bitmap backp;
	
	private Bitmap pause;
	private Bitmap pausep;
	
	private Bitmap leveltitle;
	private Bitmap leftarrow;
	private Bitmap rightarrow;
	private Bitmap[] levels;
	
	private Bitmap play;
	private Bitmap playp;
	
	private Bitmap easy,easyp;
	private Bitmap normal,normalp;
	private Bitmap hard,hardp;
	
	private Bitmap cpumap;
	private Bitmap cputitle;
	
	private Bitmap resume;
	private Bitmap replay;
	
	private Bitmap win;
	private Bitmap lose;
	private Bitmap over;
	
	private Bitmap[] nos;
	
	private Bitmap hstable;
	private Bitmap hssingle;
	private Bitmap hsvscpu;
	
	private Bitmap helptitle;
	private Bitmap helpcontent;
	
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private BitmapManager()
	{
		
	}
	
	/**
	 * The first call constructs the instance and later calls return it. Its bitmap fields stay
	 * null until loadResource runs.
	 */
	public static BitmapManager getInstance()
	{
		if (instance == null)
		{
			instance = new BitmapManager();
		}
		
		return instance;
	}
	
	public Bitmap getBrick(int type)
	{
		// Type 0, negative types and types of 9 or more all fall back to bricks[1], so the null
		// slot 0 is never returned. For example, getBrick(9) gives the brick 1 image.
		if (type > 0 && type < MAX_BRICK_NUM)
		{
			return bricks[type];
		}
		else
		{
			return bricks[1];
		}
	}
	
	public Bitmap getBackground()
	{
		return background;
	}
	
	public Bitmap getMenu(int index, boolean f)
	{
		// Index 0 and any out-of-range index both select slot 0. For example, getMenu(-1, true)
		// returns menusF[0].
		if (index > 0 && index < TetrisMenu.MENU_ITEM_NUM)
		{
			return f? menusF[index]: menus[index];
		}
		else
		{
			return f? menusF[0]:menus[0];
		}
	}
	
	public Bitmap getHelp()
	{
		return help;
	}
	
	public Bitmap getShareUp()
	{
		return shareUp;
	}
	
	public Bitmap getMusic(boolean musicOn)
	{
		// The parameter hides the field of the same name, so this.musicOn is needed to reach the
		// bitmap.
		return musicOn? this.musicOn:musicOff;
	}
	
	public Bitmap getLargeLogo()
	{
		return largeLogo;
	}
	
	public Bitmap getSingleMap()
	{
		return singleMap;
	}
	
	public Bitmap getLeft(boolean pressed)
	{
		return pressed?leftP:left;
	}
	
	public Bitmap getRight(boolean pressed)
	{
		return pressed?rightP:right;
	}
	
	public Bitmap getUp(boolean pressed)
	{
		return pressed?upP:up;
	}
	
	public Bitmap getDown(boolean pressed)
	{
		return pressed?downP:down;
	}
	
	public Bitmap getA(boolean pressed)
	{
		return pressed?buttonAP:buttonA;
	}
	
	public Bitmap getB(boolean pressed)
	{
		return pressed?buttonBP:buttonB;
	}
	
	public Bitmap getBack(boolean b)
	{
		return b?backp:back;
	}
	
	public Bitmap getPause(boolean b)
	{
		return b?pausep:pause;
	}
	
	public Bitmap getLevelTitle()
	{
		return leveltitle;
	}
	
	public Bitmap getLeftArrow()
	{
		return leftarrow;
	}
	
	public Bitmap getRightArrow()
	{
		return rightarrow;
	}
	
	public Bitmap getLevel(int index)
	{
		// levels has 11 slots, and slot 0 is unused, so getLevel(0) and getLevel(11) both return
		// the level 1 image. If loadLevelResource has not run, levels is null and reading its
		// length throws NullPointerException.
		return index>0 && index < levels.length?levels[index]:levels[1];
	}
	
	public Bitmap getPlay(boolean pressed)
	{
		return pressed? playp: play;
	}
	
	public Bitmap getEasy(boolean pressed)
	{
		return pressed? easyp: easy;
	}
	
	public Bitmap getNormal(boolean pressed)
	{
		return pressed? normalp: normal;
	}

	public Bitmap getHard(boolean pressed)
	{
		return pressed? hardp: hard;
	}

	public Bitmap getCPUMap()
	{
		return cpumap;
	}
	
	public Bitmap getCPUTitle()
	{
		return cputitle;
	}
	
	public Bitmap getShadow()
	{
		return shadow;
	}
	
	public Bitmap getHSTable()
	{
		return hstable;
	}
	
	public Bitmap getHSSingle()
	{
		return hssingle;
	}
	
	public Bitmap getHSVSCPU()
	{
		return hsvscpu;
	}
	
	public Bitmap getHelpTitle()
	{
		return helptitle;
	}
	
	public Bitmap getHelpContent()
	{
		return helpcontent;
	}
	
	public Bitmap getReplay()
	{
		return replay;
	}
	
	public Bitmap getResume()
	{
		return resume;
	}
	
	public Bitmap getWin()
	{
		return win;
	}
	
	public Bitmap getLose()
	{
		return lose;
	}
	
	public Bitmap getOver()
	{
		return over;
	}
	
	public Bitmap getNo(int no)
	{
		// Only the digits 0 to 9 map to their own image. Any other value, such as 10 or -1,
		// returns the zero image.
		return (no>=0 && no<=9)?nos[no]:nos[0];
	}
	
	public void loadHelpResource(Resources res)
	{
		helptitle = loadBitmap(res, R.drawable.helpt, 57, 27);
		helpcontent = loadBitmap(res, R.drawable.helpc, 414, 245);
	}
	
	public void loadHighscoreResource(Resources res)
	{
		hstable = loadBitmap(res, R.drawable.hstable, 425, 269);
		hssingle = loadBitmap(res, R.drawable.hssingle, 65, 21);
		hsvscpu = loadBitmap(res, R.drawable.hsvscpu, 67, 21);
	}
	
	public void loadCPUResource(Resources res)
	{
		cpumap = loadBitmap(res, R.drawable.cpumap, 78, 149);
		cputitle = loadBitmap(res, R.drawable.cput, 29, 18);
	}
	
	public void loadDifficultyResource(Resources res)
	{
		easy = loadBitmap(res, R.drawable.easy, 100, 28);
		easyp = loadBitmap(res, R.drawable.easyp, 100, 28);
		
		normal = loadBitmap(res, R.drawable.normal, 100, 28);
		normalp = loadBitmap(res, R.drawable.normalp, 100, 28);
		
		hard = loadBitmap(res, R.drawable.hard, 100, 28);
		hardp = loadBitmap(res, R.drawable.hardp, 100, 28);
	}
	
	public void loadLevelResource(Resources res)
	{
		// Eleven slots let a level number from 1 to 10 index the array directly, while slot 0
		// stays null.
		levels = new Bitmap[11];
		levels[1] = loadBitmap(res, R.drawable.l1, 44, 37);
		levels[10] = loadBitmap(res, R.drawable.l10, 44, 37);
		// levels 2..9 have consecutive resource ids
		for(int i=2; i<10; i++)
		{
			// For example, i=9 loads R.drawable.l2+7. Level 10 is loaded separately above, outside
			// this range.
			levels[i] = loadBitmap(res, R.drawable.l2+i-2, 44, 37);
		}
		back = loadBitmap(res, R.drawable.back, 50, 20);
		backp = loadBitmap(res, R.drawable.backf, 50, 20);
		leveltitle = loadBitmap(res, R.drawable.levelt, 92, 30);
		leftarrow = loadBitmap(res, R.drawable.leftarrow, 26, 29);
		rightarrow = loadBitmap(res, R.drawable.rightarrow, 26, 29);
		play = loadBitmap(res, R.drawable.play, 80, 30);
		playp = loadBitmap(res, R.drawable.playp, 80, 30);
	}
	
	public void loadSingleResource(Resources res)
	{
		singleMap = loadBitmap(res, R.drawable.singlemap, 270, 315);
		left = loadBitmap(res, R.drawable.left, 50, 50);
		leftP = loadBitmap(res, R.drawable.leftp, 50, 50);
		right = loadBitmap(res, R.drawable.right, 50, 50);
		rightP = loadBitmap(res, R.drawable.rightp, 50, 50);
		up = loadBitmap(res, R.drawable.up, 50, 50);
		upP = loadBitmap(res, R.drawable.upp, 50, 50);
		down = loadBitmap(res, R.drawable.down, 50, 50);
		downP = loadBitmap(res, R.drawable.downp, 50, 50);
		buttonA = loadBitmap(res, R.drawable.a, 60, 60);
		buttonAP = loadBitmap(res, R.drawable.ap, 60, 60);
		buttonB = loadBitmap(res, R.drawable.b, 60, 60);
		buttonBP = loadBitmap(res, R.drawable.bp, 60, 60);
		pause = loadBitmap(res, R.drawable.pause, 50, 20);
		pausep = loadBitmap(res, R.drawable.pausef, 50, 20);
		resume = loadBitmap(res, R.drawable.resume, 95, 33);
		// The replay field is backed by the resource named reply.
		replay = loadBitmap(res, R.drawable.reply, 95, 33);
		win = loadBitmap(res, R.drawable.win, 86, 42);
		lose = loadBitmap(res, R.drawable.lose, 90, 37);
		over = loadBitmap(res, R.drawable.over, 98,37);
		// Digit widths range from 11 to 17 pixels, so the width of a drawn number depends on which
		// digits it contains.
		nos = new Bitmap[10];
		nos[0] = loadBitmap(res, R.drawable.no0, 17, 22);
		nos[1] = loadBitmap(res, R.drawable.no1, 11, 20);
		nos[2] = loadBitmap(res, R.drawable.no2, 17, 21);
		nos[3] = loadBitmap(res, R.drawable.no3, 15, 22);
		nos[4] = loadBitmap(res, R.drawable.no4, 17, 20);
		nos[5] = loadBitmap(res, R.drawable.no5, 15, 21);
		nos[6] = loadBitmap(res, R.drawable.no6, 17, 21);
		nos[7] = loadBitmap(res, R.drawable.no7, 16, 20);
		nos[8] = loadBitmap(res, R.drawable.no8, 16, 22);
		nos[9] = loadBitmap(res, R.drawable.no9, 16, 22);
	}
	
	public void loadMenuResource(Resources res)
	{
		// Both arrays are sized by TetrisMenu.MENU_ITEM_NUM, but only indices 0 to 2 are filled
		// below.
		menus = new Bitmap[TetrisMenu.MENU_ITEM_NUM];
		menusF = new Bitmap[TetrisMenu.MENU_ITEM_NUM];
		
		menus[0] = loadBitmap(res, R.drawable.menu1, 142, 40);
		menusF[0] = loadBitmap(res, R.drawable.menu1f, 142, 40);
		
		menus[1] = loadBitmap(res, R.drawable.menu2, 142, 40);
		menusF[1] = loadBitmap(res, R.drawable.menu2f, 142, 40);
		
		menus[2] = loadBitmap(res, R.drawable.menu3, 142, 40);
		menusF[2] = loadBitmap(res, R.drawable.menu3f, 142, 40);
		
		help = loadBitmap(res, R.drawable.help, 44, 45);
		
		shareUp = loadBitmap(res, R.drawable.shareup, 44, 44);
		
		musicOn = loadBitmap(res, R.drawable.musicon, 22, 22);
		musicOff = loadBitmap(res, R.drawable.musicoff, 22, 22);
		largeLogo = loadBitmap(res, R.drawable.largelogo, 227, 48);
	}
	
	// renders the drawable into a new bitmap of the given size
	private Bitmap loadBitmap(Resources res, int id, int wt, int ht)
	{
		// Resolves the resource through the single-argument getDrawable, which takes no theme.
		Drawable draw = res.getDrawable(id);
		// The size comes from the caller, not from the drawable's own size. At 4 bytes per pixel,
		// the 480 by 320 background takes 614,400 bytes.
		Bitmap bitmap = Bitmap.createBitmap(wt, ht, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds cover the whole bitmap, so the drawable is stretched or shrunk to exactly wt
		// by ht pixels.
		draw.setBounds(0, 0, wt, ht);
		draw.draw(canvas);
		return bitmap;
	}
	
	public void loadResource(Resources res)
	{
		// The loop starts at 1 and leaves bricks[0] null. For example, i=8 loads R.drawable.brick1+7.
		bricks = new Bitmap[MAX_BRICK_NUM];
		// brick resources have consecutive ids
		for(int i=1; i<MAX_BRICK_NUM; i++)
		{
			bricks[i] = loadBitmap(res, R.drawable.brick1+i-1, 18, 18);
		}
		// The shadow is rendered at 12 pixels square, while bricks are 18.
		shadow = loadBitmap(res, R.drawable.shadow, 12, 12);
		
		background = loadBitmap(res, R.drawable.background, 480, 320);
		
		// The group loaders run after the bricks, and each one assigns only its own fields.
		// Calling loadResource again therefore replaces every bitmap with a newly rendered one.
		loadMenuResource(res);
		loadSingleResource(res);
		loadLevelResource(res);
		loadDifficultyResource(res);
		loadCPUResource(res);
		loadHighscoreResource(res);
		loadHelpResource(res);
		
		
	}
}
