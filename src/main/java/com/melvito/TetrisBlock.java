/*
 * Tracks the falling Tetris piece: its shape and rotation, its cell position on a TetrisMap grid,
 * a five-slot preview queue and a one-slot hold. The game calls nextBlock to spawn a piece, calls
 * a canMove/canRotate check before the matching move or rotate mutator, and calls blockDown to
 * stamp the piece into the map. Every collision check overlays the 4x4 pattern at a trial position
 * and treats any map.get value above 0 as blocked. saveState and restoreState keep all of this
 * state except the random generators in a Bundle.
 */
package com.melvito;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;

import java.util.Random;

public class TetrisBlock {

	/**
	 * Patterns are 4x4 grids, and the get methods return 0 for any coordinate outside 0..3.
	 */
	public static int BLOCK_SIZE = 4;
	/**
	 * Rotation indices wrap modulo 4, and every shape lists exactly four rotations, so shapes with
	 * fewer distinct orientations repeat entries.
	 */
	public static int ROTATE_MAX = 4;
	/**
	 * getBrickColor maps cell value 8 to the last color entry, the gray 0x808080.
	 */
	public static int DUMMY_BRICK = 8;
	/**
	 * Length of the preview queue; slot 0 is the piece that becomes current on the next spawn.
	 */
	private static int NEXT_SIZE = 5;
	
	/**
	 * RGB values without alpha, indexed by cell value minus 1, so the seven shape indices take the
	 * first seven entries.
	 */
	public static int[] BRICK_COLORS = {0xFF0000, 0xCC00FF, 0x0000FF, //红蓝紫
										0xFF6600, 0x00FF00, 0x66CCFF, //橙绿琉
										0xFFFF00, 0x808080};		  //黄，灰
	
	/**
	 * Parallel to BRICK_COLORS, with the same index for each brick's outline.
	 */
	public static int[] BRICK_BORDER_COLORS = {0x330000, 0x110033, 0x000033, //红蓝紫
		0x331100, 0x003300, 0x001133, //橙绿琉
		0x333300, 0x333333};		  //黄，灰
	
	
	/**
	 * Indexed as [shape][rotation][row y][column x]; a 1 marks a filled cell, and there are seven
	 * shapes.
	 */
	public static int[][][][] BLOCK_PATTERN = {
		//块0
		{
			{
				{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			}
		},
		
		//块1
		{
			{
				{0, 0, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 0, 0},
			 	{0, 1, 1, 1},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 0, 0},
			 	{0, 1, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{1, 1, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 0, 0}
			}
		},
		
		//块2
		{
			{
				{0, 1, 0, 0},
			 	{0, 1, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 1},
			 	{0, 1, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 1, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 0, 1, 0},
			 	{1, 1, 1, 0},
			 	{0, 0, 0, 0}
			}
		},	
		
		//块3
		{
			{
				{0, 0, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 1, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{1, 1, 1, 1},
			 	{0, 0, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 1, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{1, 1, 1, 1},
			 	{0, 0, 0, 0},
			 	{0, 0, 0, 0}
			}
		},
		
		//块4
		{
			{
				{0, 0, 0, 0},
			 	{1, 1, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{1, 1, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 1, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 0, 0},
			 	{0, 0, 0, 0}
			}
		},
		
		//块5
		{
			{
				{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{1, 1, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 1, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 0, 0, 0},
			 	{0, 1, 1, 0},
			 	{1, 1, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 1, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 0, 1, 0},
			 	{0, 0, 0, 0}
			}
		},
		
		//块6
		{
			{
				{0, 0, 0, 0},
			 	{1, 1, 1, 0},
			 	{0, 1, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 1, 0, 0},
			 	{1, 1, 0, 0},
			 	{0, 1, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 1, 0, 0},
			 	{1, 1, 1, 0},
			 	{0, 0, 0, 0},
			 	{0, 0, 0, 0}
			},
			{
			 	{0, 1, 0, 0},
			 	{0, 1, 1, 0},
			 	{0, 1, 0, 0},
			 	{0, 0, 0, 0}
			}
		},
		
	};
	
	
	/**
	 * Separate generators draw the shape sequence and the rotation sequence independently.
	 */
	private Random blockRandom;
	private Random rotateRandom;
	
	/**
	 * Map cell of the pattern's top-left corner; y can be -1 when a pattern's first row is empty.
	 */
	private Point currentPosition;			//当前位置
	private int currentBlockIndex;			//当前块编号
	private int currentRotate;				//当前块旋转编号
	private int[] nextBlockIndex;			//接下来的块编号
	private int[] nextRotate;				//接下来的块旋转编号
	
	private boolean hasHold;
	private int holdBlockIndex;
	private int holdRotate;
	
	/**
	 * Cleared by holdCurrent and set again only by nextBlock, so each spawned piece can be held
	 * once.
	 */
	private boolean canHold;				//是否允许改变
	
	public TetrisBlock(){
		init();
	}

	/**
	 * Every key is the prefix plus a field name, so distinct prefixes let several blocks share one
	 * Bundle.
	 */
	public void saveState(Bundle map, String key)
	{
		map.putInt(key + "x", currentPosition.x);
		map.putInt(key + "y", currentPosition.y);
		map.putInt(key + "curBlockIndex", currentBlockIndex);
		map.putInt(key + "curRotate", currentRotate);
		
		map.putBoolean(key + "hasHold", hasHold);
		map.putBoolean(key + "canHold", canHold);
		map.putInt(key + "holdBlockIndex", holdBlockIndex);
		map.putInt(key + "holdRotate", holdRotate);
		
		map.putIntArray(key + "nextBlockIndex", nextBlockIndex);
		map.putIntArray(key + "nextRotate", nextRotate);
	}
	
	public void restoreState(Bundle map, String key)
	{
		// Missing keys fall back to a piece at (4, 0) with no hold.
		currentPosition.set(map.getInt(key + "x", 4), map.getInt(key + "y", 0));
		currentBlockIndex = map.getInt(key + "curBlockIndex", 0);
		currentRotate = map.getInt(key + "curRotate", 0);
		
		hasHold = map.getBoolean(key + "hasHold", false);
		canHold = map.getBoolean(key + "canHold", true);
		holdBlockIndex = map.getInt(key + "holdBlockIndex", 0);
		holdRotate = map.getInt(key + "holdRotate", 0);
		
		// The queue is copied element by element, and only when the stored array is long enough;
		// otherwise the random queue built by init stays.
		int[] iArray = map.getIntArray(key + "nextBlockIndex");
		
		if(iArray != null && iArray.length >= nextBlockIndex.length)
		{
			for(int i=0;i<nextBlockIndex.length;i++)
			{
				nextBlockIndex[i] = iArray[i];
			}
		}
		
		iArray = map.getIntArray(key + "nextRotate");
		
		if(iArray != null && iArray.length >= nextRotate.length)
		{
			for(int i=0;i<nextRotate.length;i++)
			{
				nextRotate[i] = iArray[i];
			}
		}
		
	}
	
	/**
	 * Replaces all state, including the Point, so a reference taken earlier from
	 * getCurrentPosition no longer moves the piece.
	 */
	public void init(){
		currentPosition = new Point();
		
		nextBlockIndex = new int[NEXT_SIZE];
		nextRotate = new int[NEXT_SIZE];
		
		blockRandom = new Random();
		rotateRandom = new Random();
		
		// The queue starts as zeros, and each call shifts it left and appends a random entry;
		// after five calls all five slots are random, but the current piece is still shape 0
		// rotation 0 from the zeroed slot.
		nextBlock();
		nextBlock();
		nextBlock();
		nextBlock();
		nextBlock();
		//过一次去使得下一个块显示
		nextBlock();

		hasHold = false;
		holdBlockIndex = 0;
		holdRotate = 0;
		
		canHold = true;
	}
	
	/**
	 * Reads the current piece's cell, with row y selected before column x.
	 */
	public int get(int x, int y){
		if(x < 0 || x >= BLOCK_SIZE || y < 0 || y >= BLOCK_SIZE) return 0;
		return BLOCK_PATTERN[currentBlockIndex][currentRotate][y][x];
	}
	
	public int get(int x, int y, int blockIndex, int rotate){
		if(x < 0 || x >= BLOCK_SIZE || y < 0 || y >= BLOCK_SIZE) return 0;
		return BLOCK_PATTERN[blockIndex][rotate][y][x];
	}
	
	/**
	 * Before the first hold this reads shape 0 rotation 0, so callers check getHasHold first.
	 */
	public int getHold(int x, int y){
		if(x < 0 || x >= BLOCK_SIZE || y < 0 || y >= BLOCK_SIZE) return 0;
		return BLOCK_PATTERN[holdBlockIndex][holdRotate][y][x];
	}
	
	/**
	 * index must lie in 0..NEXT_SIZE-1, because unlike getNextBlockIndex it is not clamped.
	 */
	public int getNext(int x, int y, int index){
		if(x < 0 || x >= BLOCK_SIZE || y < 0 || y >= BLOCK_SIZE) return 0;
		return BLOCK_PATTERN[nextBlockIndex[index]][nextRotate[index]][y][x];
	}
	
	/**
	 * Promotes queue slot 0 to current, shifts the rest forward, refills the last slot, and
	 * re-centres the spawn position.
	 */
	public void nextBlock()
	{
		currentBlockIndex = nextBlockIndex[0];
		currentRotate = nextRotate[0];
		
		for(int i=0;i<NEXT_SIZE - 1;i++){
			nextBlockIndex[i] = nextBlockIndex[i + 1];
			nextRotate[i] = nextRotate[i + 1];
		}
		
		nextBlockIndex[NEXT_SIZE - 1] = Math.abs(blockRandom.nextInt()) % 7;		
		nextRotate[NEXT_SIZE - 1] = Math.abs(rotateRandom.nextInt()) % ROTATE_MAX;
		
		// For example, a 10-wide map gives x = 4, matching restoreState's default.
		currentPosition.x = TetrisMap.BLOCK_WIDTH_NUM / 2 -1;
		
		boolean valid = false;
		
		// If the pattern's top row is empty, the piece spawns one row higher so its first filled
		// row lands on map row 0; the square's rows 1 and 2 then occupy map rows 0 and 1.
		for (int j = 0; j < BLOCK_PATTERN[currentBlockIndex][currentRotate][0].length; j++) {
			if(BLOCK_PATTERN[currentBlockIndex][currentRotate][0][j] == 1){
				valid = true;
				break;
			}
		}
		
		if(valid){
			currentPosition.y = 0;
		}
		else{
			currentPosition.y = -1;
		}
		canHold = true;
		
	}
	
	/**
	 * An out-of-range index returns slot 0 instead of failing.
	 */
	public int getNextBlockIndex(int index){
		if(index < 0 || index >= NEXT_SIZE) return nextBlockIndex[0];	
		return nextBlockIndex[index];
	}
	
	public int getNextRotate(int index){
		if(index < 0 || index >= NEXT_SIZE) return nextRotate[0];	
		return nextRotate[index];
	}
	
	/**
	 * If a piece is held, it swaps in at the current x with y reset to 0, without a collision
	 * check; otherwise the current piece is stored and a new one spawns. Returns whether the hold
	 * happened.
	 */
	public boolean holdCurrent(TetrisMap map){
		if(canHold){
			if(hasHold){
				int tmp = currentBlockIndex;
				currentBlockIndex = holdBlockIndex;
				holdBlockIndex = tmp;
				
				tmp = currentRotate;
				currentRotate = holdRotate;
				holdRotate = tmp;
				
				currentPosition.y = 0;
			}
			else{
				holdBlockIndex = currentBlockIndex;
				holdRotate = currentRotate;
				
				// nextBlock sets canHold to true, so the assignment after this branch must come
				// last to block a second hold.
				nextBlock();
				hasHold = true;
			}
			SoundManager.getInstance().playSound(SoundManager.SOUND_HOLD);
			canHold = false;
			return true;
		}
		else{
			SoundManager.getInstance().playSound(SoundManager.SOUND_UNHOLD);
			return false;
		}
	}
	
	public int getCurrentBlockIndex()
	{
		return currentBlockIndex;
	}

	/**
	 * Returns the live Point, so changes a caller makes to it move the piece.
	 */
	public Point getCurrentPosition()
	{
		return currentPosition;
	}
	
	/**
	 * Values outside 0..3 are ignored, leaving the rotation unchanged.
	 */
	public void setCurrentRotate(int r){
		if(r >= 0 && r < ROTATE_MAX){
			currentRotate = r;
		}
	}
	
	public int getCurrentRotate()
	{
		return currentRotate;
	}
	
	public void onDraw(Canvas canvas)
	{
		
	}
	
	public boolean getHasHold(){
		return hasHold;
	}
	
	public int getHoldIndex()
	{
		return holdBlockIndex;
	}
	
	/**
	 * Writes shape index plus 1 into each covered cell, so stamped cells are 1..7 and nonzero and
	 * select their color through getBrickColor; the current piece is not advanced.
	 */
	public void blockDown(TetrisMap map)
	{
		int x = currentPosition.x;
		int y = currentPosition.y;
		int r = currentRotate;
		int in = currentBlockIndex;
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0)
				{
					map.set(x+j, y+i, in + 1);
				}
			}
		}
	}
	
	/**
	 * Tests the pattern one column left without moving; the map's own get decides how off-grid
	 * cells count.
	 */
	public boolean canMoveLeft(TetrisMap map){		
		int x = currentPosition.x;
		int y = currentPosition.y;
		int r = currentRotate;
		int in = currentBlockIndex;
		x--;
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0 && map.get(x + j, y + i) > 0)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Same overlay test at the unshifted position, returning true on any overlap, such as a new
	 * piece spawning onto filled cells.
	 */
	public boolean isCrashAtBegin(TetrisMap map)
	{
		int x = currentPosition.x;
		int y = currentPosition.y;
		int r = currentRotate;
		int in = currentBlockIndex;
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0 && map.get(x + j, y + i) > 0)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean canMoveRight(TetrisMap map){		
		int x = currentPosition.x;
		int y = currentPosition.y;
		int r = currentRotate;
		int in = currentBlockIndex;
		x++;
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0 && map.get(x + j, y + i) > 0)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	public boolean canMoveDown(TetrisMap map){		
		int x = currentPosition.x;
		int y = currentPosition.y;
		int r = currentRotate;
		int in = currentBlockIndex;
		y++;
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0 && map.get(x + j, y + i) > 0)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Tests the absolute row to at the current x instead of one row down, letting callers probe
	 * how far the piece can drop.
	 */
	public boolean canMoveDownTo(TetrisMap map, int to){		
		int x = currentPosition.x;
		int r = currentRotate;
		int in = currentBlockIndex;
		int y = to; 
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0 && map.get(x + j, y + i) > 0)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Tests the next rotation, (r+1)%4, at the current position without applying it.
	 */
	public boolean canRotate(TetrisMap map){
		int x = currentPosition.x;
		int y = currentPosition.y;
		int r = currentRotate;
		int in = currentBlockIndex;
		
		r = (r+1) % ROTATE_MAX;
		
		for(int i=0;i<BLOCK_PATTERN[in][r].length;i++)
		{
			for(int j=0;j<BLOCK_PATTERN[in][r][i].length;j++)
			{
				if(BLOCK_PATTERN[in][r][i][j] > 0 && map.get(x + j, y + i) > 0)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Nudges the position toward the grid and retries canRotate after each one-cell step; on
	 * success the shifted position is kept but the rotation is not applied, and on failure each
	 * axis is restored.
	 */
	public boolean canRotateWithOffset(TetrisMap map){
		int x = currentPosition.x;
		int y = currentPosition.y;
		//左边越界时向右移
		while(currentPosition.x < 0){
			currentPosition.x++;
			
			if(canRotate(map)){
				return true;
			}
		}
		currentPosition.x = x;
		
		//右边越界时向左移
		while(currentPosition.x + BLOCK_SIZE >= TetrisMap.BLOCK_WIDTH_NUM){
			currentPosition.x--;
			
			if(canRotate(map)){
				return true;
			}
		}
		currentPosition.x = x;
		
		//上边越界时向下移
		while(currentPosition.y < 0){
			currentPosition.y++;
			
			if(canRotate(map)){
				return true;
			}
		}
		currentPosition.y = y;
		
		return false;
	}
	
	public void moveLeft(){
		currentPosition.x--;
	}
	
	public void moveRight(){
		currentPosition.x++;
	}
	
	public void moveDown(){
		currentPosition.y++;
	}
	
	/**
	 * Applies unconditionally, so pair it with canRotate or canRotateWithOffset.
	 */
	public void rotate(){
		currentRotate = (currentRotate + 1) % ROTATE_MAX;
	}
	
	public static int getBrickColor(int in)
	{
		// Cell values 1..8 map to colors 0..7; empty and anything out of range give 0.
		if(in > 0 && in <= BRICK_COLORS.length){
			return BRICK_COLORS[in - 1];
		}
		
		return 0;
	}
}
