/*
 * Keeps a 10-by-20 grid of brick IDs for a falling-block game, together with the active, hold and
 * next pieces held in a TetrisBlock, and the running score and line count. Key handlers move,
 * rotate and drop the piece through TetrisBlock. Once a piece is locked with blockDown,
 * checkAndDeleteLines clears full rows, compacts the grid, adds to the score and notifies the
 * observer, and nextBlock then brings in the next piece. lineBlockExist is a per-row occupancy
 * cache beside mapData, and resetBlockExistArray rebuilds it from the grid. The drawing methods
 * scale bitmaps from BitmapManager into a rectangle, and saveState and restoreState move all state
 * through a Bundle under a key prefix.
 */
package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;

public class TetrisMap{

	/**
	 * Active, hold and next piece state; created once in the constructor and reset by init, and
	 * handed to callers by getBlock.
	 */
	private TetrisBlock blockData;
	/**
	 * Indexed [row][column] with row 0 drawn at the top; 0 means empty and a positive value is the
	 * brick ID passed to BitmapManager.getBrick.
	 */
	private int[][] mapData;
	/**
	 * True for a row that holds at least one brick above 0; the compaction pass in
	 * checkAndDeleteLines uses it to find rows to pull down.
	 */
	private boolean[] lineBlockExist;
	/**
	 * Not final, but the arrays are sized from these two values in the constructor, so changing
	 * them afterwards would not resize the grid.
	 */
	public static int BLOCK_HEIGHT_NUM = 20;
	public static int BLOCK_WIDTH_NUM = 10;
	
	/**
	 * Returned by get for coordinates outside the grid; being positive, it makes the walls and
	 * floor read as filled to any caller testing for a value above 0.
	 */
	public static int INVALID_BLOCK = 8;
	//BlockData is brick data ID table(ID is >0) or not ID(ID<0 or ID==0)
	private MapObserver observer;
	
	private int totalScore;
	private int totalLine;
	
	/**
	 * Only allocates storage; init clears the grid, the totals and the piece data.
	 */
	public TetrisMap(MapObserver ob) {
		mapData = new int[BLOCK_HEIGHT_NUM][BLOCK_WIDTH_NUM];
		lineBlockExist = new boolean[BLOCK_HEIGHT_NUM];
		blockData = new TetrisBlock();
		observer = ob;
	}
	
	public void init() {
		totalScore = 0;
		totalLine = 0;
		for(int i=0;i<BLOCK_HEIGHT_NUM;++i) {
			for(int j=0;j<BLOCK_WIDTH_NUM;++j) {
				mapData[i][j] = 0;
			}
			lineBlockExist[i] = false;
		}
		blockData.init();
	}
	
	/**
	 * The grid is flattened row by row at index BLOCK_WIDTH_NUM*row+column, so row 2, column 3
	 * goes to 23; the prefix lets several maps share one Bundle.
	 */
	public void saveState(Bundle map, String prefix) {
		map.putInt("" + prefix + "totalScore", totalScore);
		map.putInt("" + prefix + "totalLine", totalLine);
		map.putBooleanArray("" + prefix + "lineBlockExist", lineBlockExist);
		int[] mapArray = new int[BLOCK_HEIGHT_NUM * BLOCK_WIDTH_NUM];
		for(int i=0;i<BLOCK_HEIGHT_NUM;++i) {
			for(int j=0;j<BLOCK_WIDTH_NUM;++j) {
				mapArray[BLOCK_WIDTH_NUM*i+j] = mapData[i][j];
			}
		}
		map.putIntArray(""+prefix + "mapData", mapArray);
		blockData.saveState(map, prefix);
	}
	
	/**
	 * A restored array shorter than the grid is ignored, and the current contents are kept; the
	 * same prefix that was used in saveState must be passed.
	 */
	public void restoreState(Bundle map, String prefix) {
		totalScore = map.getInt(prefix + "totalScore",0);
		totalLine = map.getInt(prefix + "totalLine",0);
		boolean[] exist = map.getBooleanArray(prefix + "lineBlockExist");
		if(exist.length >= BLOCK_HEIGHT_NUM) {
			for(int i=0;i<BLOCK_HEIGHT_NUM;++i) {
				lineBlockExist[i] = exist[i];
			}
		}
		int[] datas = map.getIntArray(prefix + "mapData");
		if(datas.length >= BLOCK_HEIGHT_NUM*BLOCK_WIDTH_NUM) {
			for(int i=0;i<BLOCK_HEIGHT_NUM;++i) {
				for(int j=0;j<BLOCK_WIDTH_NUM;++j) {
					mapData[i][j] = datas[BLOCK_WIDTH_NUM*i+j];
				}
			}
		}
		blockData.restoreState(map, prefix);
	}

	
	/**
	 * x is the column and y the row, while the array is indexed [y][x].
	 */
	public int get(int x,int y) {
		int data = INVALID_BLOCK;
		if(y>=0 && y<BLOCK_HEIGHT_NUM && x>=0 && x<BLOCK_WIDTH_NUM) {
			data = mapData[y][x];
		}
		return data;
	}

	/**
	 * Returns the live piece object, so moves made through it change this map's state.
	 */
	public TetrisBlock getBlock() {
		return blockData;
	}


	// if val is 0, this block put into map is empty and not influence
	// completely line delete right/wrong method
	public void set(int x,int y,int val) {
		// Out-of-range coordinates are ignored; writing 0 never clears the row flag, and
		// checkAndDeleteLines later rebuilds any flag that is left true.
		if(x>=0 && x<BLOCK_WIDTH_NUM && y>=0 && y<BLOCK_HEIGHT_NUM) {
			mapData[y][x] = val;
			if( val > 0 ) {
				lineBlockExist[y] = true;
			}
		}
	}

	/**
	 * Recomputes each row flag from mapData and stops scanning a row at its first brick.
	 */
	public void resetBlockExistArray() {
		for(int r=0;r<BLOCK_HEIGHT_NUM;++r) {
			lineBlockExist[r] = false;
			for(int c=0;c<BLOCK_WIDTH_NUM;++c) {
				if(mapData[r][c] > 0) {
					lineBlockExist[r] = true;
					break;
				}
			}
		}
	}

	/**
	 * Deletes all complete lines, then compacts the map:
	 * search from bottom of map, and for each empty line move the nearest
	 * line above it that still holds blocks down into it.
	 * 
	 * When no line above an empty line holds blocks, all lines up to the
	 * top of map are empty and the search stops.
	 */
	public void checkAndDeleteLines() {
		// Full rows are only emptied in this first pass, not shifted, so the row indices tested
		// later stay valid. With rows 19 and 18 full and row 17 partly filled, both are cleared,
		// and the compaction then moves row 17 to 19 and the next filled row above it to 18.
		int deletedLineNum = 0;
		for(int i=BLOCK_HEIGHT_NUM-1;i>=0;--i) {
			if( canLineBeDeleted(i) ) {
				deleteLine(i);
				++deletedLineNum;
			}
		}
		// The flags are rebuilt before compaction relies on them, because set and createDummyLine
		// can leave them out of step with the grid.
		resetBlockExistArray();
		// Walks each empty row from the bottom and fills it with the nearest filled row above it;
		// moveLine clears the source row, so that row becomes the next candidate further up.
		for(int i=BLOCK_HEIGHT_NUM-1;i>=0;--i) {
			if( lineBlockExist[i] == false ) {
				boolean isMoved = false;
				for(int j=i-1;j>=0;--j) {
					if( lineBlockExist[j] == true ) {
						moveLine(j,i);
						isMoved = true;
						break;
					}
				}
				// this situation means we handled all block in map
				// and free space are top side of map
				if( isMoved == false ) {
					// No filled row remains above this empty one, so every row from here to the
					// top is empty.
					break;
				}
				// continue check lines
			}
		}

		// getScore(0) is 0, so a call that clears nothing adds nothing, but the observer is still
		// told, with a count of 0.
		totalLine += deletedLineNum;
		totalScore += getScore(deletedLineNum);
		
		if( observer != null ) {
			observer.linesDeleted(deletedLineNum);
		}
	}

	/**
	 * Finds the bounding box of the hold piece inside its BLOCK_SIZE square and centers that box
	 * in rect; getHold(i, j) takes the column first and the row second.
	 */
	public void onDrawHold(Canvas canvas, Rect rect) {
		if( blockData.getHasHold() == false ) {
			return ;
		}
		
		// Cell size comes only from the width; rect.height is not used.
		int blockSize = rect.width()/TetrisBlock.BLOCK_SIZE;
		
		// Brick 1's dimensions serve as the source rectangle for every brick drawn below.
		Bitmap brickBmp = BitmapManager.getInstance().getBrick(1);
		Rect srcBrickRect = new Rect(0,0,brickBmp.getWidth(),brickBmp.getHeight());
		
		int hold_top = 0, hold_bottom = TetrisBlock.BLOCK_SIZE-1, hold_left = 0, hold_right = TetrisBlock.BLOCK_SIZE-1;
		
		boolean quit = false;
		// This scan finds the leftmost column that has a brick, the next one finds the rightmost
		// column, and the last two do the same for the top and bottom rows.
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getHold(i, j) > 0) {
					hold_left = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}

		quit = false;
		for(int i=TetrisBlock.BLOCK_SIZE-1;i>=0;--i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getHold(i,j) > 0) {
					hold_right = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}

		quit = false;
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getHold(j,i) > 0) {
					hold_top = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}

		quit = false;
		for(int i=TetrisBlock.BLOCK_SIZE-1;i>=0;--i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getHold(j,i) > 0) {
					hold_bottom = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}
		
		// The unused columns times the cell size are split evenly on both sides, so one spare
		// column at 20-pixel cells shifts the piece by 10 pixels.
		int xoffset = ((TetrisBlock.BLOCK_SIZE - (hold_right-hold_left+1))*blockSize)/2;
		int yoffset = ((TetrisBlock.BLOCK_SIZE - (hold_bottom-hold_top+1))*blockSize)/2;
		
		
		Paint paint = new Paint();
		
		
		// draw hold
		for(int i=hold_left;i<=hold_right;++i) {
			for(int j=hold_top;j<=hold_bottom;++j) {
				if(blockData.getHold(i, j) > 0 ) {
					
					Rect smallRect = new Rect();

					smallRect.top = rect.top+(j-hold_top)*blockSize+yoffset;
					smallRect.left = rect.left+(i-hold_left)*blockSize+xoffset;
					smallRect.right = smallRect.left + blockSize;
					smallRect.bottom = smallRect.top + blockSize;		
					
					// Piece indices start at 0 and brick IDs at 1, hence the +1.
					canvas.drawBitmap(BitmapManager.getInstance().getBrick(blockData.getHoldIndex()+1),
									srcBrickRect, smallRect, paint);
				}
			}
		}
	
	}

	/**
	 * Same bounding-box centering as onDrawHold, applied to the queued piece at position index.
	 */
	public void onDrawNext(Canvas canvas, Rect rect, int index) {
		int blockSize = rect.width()/TetrisBlock.BLOCK_SIZE;

		Bitmap brickBmp = BitmapManager.getInstance().getBrick(1);
		Rect srcBrickRect = new Rect(0,0,brickBmp.getWidth(),brickBmp.getHeight());


		int next_top = 0, next_bottom = TetrisBlock.BLOCK_SIZE-1, next_left = 0, next_right = TetrisBlock.BLOCK_SIZE-1;
		
		boolean quit = false;
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getNext(i, j, index) > 0) {
					next_left = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}

		quit = false;
		for(int i=TetrisBlock.BLOCK_SIZE-1;i>=0;--i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getNext(i,j, index) > 0) {
					next_right = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}

		quit = false;
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getNext(j,i, index) > 0) {
					next_top = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}

		quit = false;
		for(int i=TetrisBlock.BLOCK_SIZE-1;i>=0;--i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getNext(j,i, index) > 0) {
					next_bottom = i;
					quit = true;
					break;
				}
			}
			if( quit ) {
				break;
			}
		}
		
		int xoffset = ((TetrisBlock.BLOCK_SIZE - (next_right-next_left+1))*blockSize)/2;
		int yoffset = ((TetrisBlock.BLOCK_SIZE - (next_bottom-next_top+1))*blockSize)/2;
		
		
		Paint paint = new Paint();
		
		
		// draw next
		for(int i=next_left;i<=next_right;++i) {
			for(int j=next_top;j<=next_bottom;++j) {
				if(blockData.getNext(i, j, index) > 0 ) {
					
					Rect smallRect = new Rect();

					smallRect.top = rect.top+(j-next_top)*blockSize+yoffset;
					smallRect.left = rect.left+(i-next_left)*blockSize+xoffset;
					smallRect.right = smallRect.left + blockSize;
					smallRect.bottom = smallRect.top + blockSize;		
					
					canvas.drawBitmap(BitmapManager.getInstance().getBrick(blockData.getNextBlockIndex(index)+1),
									srcBrickRect, smallRect, paint);
				}
			}
		}
	
	
	}

	public int getScore() {
		return totalScore;
	}
	
	public int getLine() {
		return totalLine;
	}
	
	/**
	 * Block size comes from the width; the leftover pixels restX and restY go one each to the
	 * first columns and rows. For width 305, blockSize is 30 and restX is 5, so columns 0 to 4 are
	 * 31 pixels wide and column 5 starts at 155.
	 */
	public void onDraw(Canvas canvas, Rect rect) {

		int blockSize = rect.width()/BLOCK_WIDTH_NUM;
		int restX = rect.width() - BLOCK_WIDTH_NUM*blockSize;
		int restY = rect.height() - BLOCK_HEIGHT_NUM*blockSize;


		Paint paint = new Paint();

		Bitmap brickBmp = BitmapManager.getInstance().getBrick(1);
		Rect srcBrickRect = new Rect(0,0,brickBmp.getWidth(),brickBmp.getHeight());
		// draw map
		for(int i=0;i<BLOCK_HEIGHT_NUM;++i) {
			for(int j=0;j<BLOCK_WIDTH_NUM;++j) {
				if( mapData[i][j] > 0 ) {

					Rect smallRect = new Rect();
					smallRect.top = rect.top+blockSize*i;
					if( i < restY ) {
						smallRect.top+=i; // "i" plus is add rest Y
					} else {
						smallRect.top+=restY; // also occurred rest Y position
					}
					smallRect.left = rect.left+blockSize*j;
					if( j < restX ) {
						smallRect.left+=j; // "j" plus is add rest X
					} else {
						smallRect.left+=restX; // also occurred rest X position
					}
					smallRect.bottom = smallRect.top + blockSize;
					if( i < restY ) {
						smallRect.bottom++; // "i" plus is add rest Y
					}
					smallRect.right = smallRect.left + blockSize;
					if( j < restX ) {
						smallRect.right++; // "j" plus is add rest X
					}

					canvas.drawBitmap(BitmapManager.getInstance().getBrick(
										mapData[i][j]), srcBrickRect, smallRect, paint);
				}
			}
		}
		
		// calculate shadow draw position and draw it
		int calcY = blockData.getCurrentPosition().y;
		for(int i=calcY+1;i<BLOCK_HEIGHT_NUM;++i) {
			if( blockData.canMoveDownTo(this, i) == false ) {
				calcY = i-1;
				break;
			}
		}
		
		int currentBlockIndex = blockData.getCurrentBlockIndex();
		int currentRotate = blockData.getCurrentRotate();
		// draw shadow
		
		Point drawPosition = new Point(blockData.getCurrentPosition());
		// The shadow is drawn before the piece, so the piece covers it where the two overlap.
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				// i is the column offset and j the row offset from the piece's current position.
				if ( blockData.get(i, j, currentBlockIndex, currentRotate) > 0 ) {
					Rect smallRect = new Rect();
	
					smallRect.top = rect.top+(j+calcY)*blockSize;
					if( j+calcY < restY ) {
						smallRect.top += j+calcY; // "i" plus is add rest Y
					} else {
						smallRect.top += restY; // also occurred rest Y position
					}
	
					smallRect.left = rect.left+(drawPosition.x+i)*blockSize;
					if( drawPosition.x+i < restX ) {
						smallRect.left += drawPosition.x+i; // "i" plus is add rest X
					} else {
						smallRect.left += restX; // also occurred rest X position
					}
	
					smallRect.right = smallRect.left + blockSize;
					if( drawPosition.x+i < restX ) {
						smallRect.right++; // "i" plus is add rest X
					}
	
					smallRect.bottom = smallRect.top + blockSize;
					if( j+calcY < restY ) {
						smallRect.bottom++; // "i" plus is add rest Y
					}
					
					canvas.drawBitmap(BitmapManager.getInstance().getShadow(), srcBrickRect, smallRect, paint);
				}
			}
		}
		
		// draw current valid block
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if ( blockData.get(i, j, currentBlockIndex, currentRotate) > 0 ) {
					Rect smallRect = new Rect();

					smallRect.top = rect.top+(drawPosition.y+j)*blockSize;
					if( drawPosition.y+j < restY ) {
						smallRect.top += drawPosition.y+j; // "i" plus is add rest Y
					} else {
						smallRect.top += restY; // also occurred rest Y position
					}

					smallRect.left = rect.left+(drawPosition.x+i)*blockSize;
					if( drawPosition.x+i < restX ) {
						smallRect.left += drawPosition.x+i; // "i" plus is add rest X
					} else {
						smallRect.left += restX; // also occurred rest X position
					}

					smallRect.right = smallRect.left + blockSize;
					if( drawPosition.x+i < restX ) {
						smallRect.right++; // "i" plus is add rest X
					}

					smallRect.bottom = smallRect.top + blockSize;
					if( drawPosition.y+j < restY ) {
						smallRect.bottom++; // "i" plus is add rest Y
					}
					
					canvas.drawBitmap(BitmapManager.getInstance().getBrick(blockData.getCurrentBlockIndex()+1), srcBrickRect, smallRect, paint);
				}
			}
		}
	}
	
	
	/**
	 * Alternate layout: block size comes from the height, the grid is centered with a white
	 * border, and the first queued piece is drawn in a box to the left of the grid, with no shadow
	 * or hold.
	 */
	public void onDraw(Canvas canvas) {

		Rect rect = canvas.getClipBounds();

		Rect mapRect = new Rect(rect);
		
		Bitmap brickBmp = BitmapManager.getInstance().getBrick(1);
		Rect srcBrickRect = new Rect(0,0,brickBmp.getWidth(),brickBmp.getHeight());
		
		// Here the block size comes from the height. ypadding is half the vertical remainder and
		// goes on top and bottom; xpadding is half the horizontal remainder and goes on the sides.
		int blockSize = rect.height()/BLOCK_HEIGHT_NUM;
		// For a height of 410, blockSize is 20, the remainder is 10, and each of the top and
		// bottom gets 5.
		int ypadding = (rect.height()-BLOCK_HEIGHT_NUM*blockSize)/2;
		int xpadding = (rect.width()-BLOCK_WIDTH_NUM*blockSize)/2;
		
		mapRect.top+=ypadding;
		mapRect.left+=xpadding;
		mapRect.bottom-=ypadding;
		mapRect.right-=xpadding;
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mapRect, paint);
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// draw map
		for(int i=0;i<BLOCK_HEIGHT_NUM;++i) {
			for(int j=0;j<BLOCK_WIDTH_NUM;++j) {
				if( mapData[i][j] > 0 ) {

					Rect smallRect = new Rect();
					smallRect.top = mapRect.top+blockSize*i;
					smallRect.left = mapRect.left+blockSize*j;
					smallRect.bottom = smallRect.top + blockSize;
					smallRect.right = smallRect.left + blockSize;
					canvas.drawBitmap(BitmapManager.getInstance().getBrick(mapData[i][j]), srcBrickRect, smallRect, paint);
				}
			}
		}
		
		// draw current valid block
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if ( blockData.get(i, j) > 0 ) {
					Point pos = blockData.getCurrentPosition();
					Rect smallRect = new Rect();
					smallRect.top = mapRect.top+(pos.y+j)*blockSize;
					smallRect.left = mapRect.left+(pos.x+i)*blockSize;
					smallRect.bottom = smallRect.top + blockSize;
					smallRect.right = smallRect.left + blockSize;
					canvas.drawBitmap(BitmapManager.getInstance().getBrick(blockData.getCurrentBlockIndex()+1), srcBrickRect, smallRect, paint);
				}
			}
		}
		
		// A new Rect starts at all zeros, so the box width equals mapRect.left; with mapRect.left
		// at 120 each cell is 20 pixels, and the box spans x 20 to 100 from a top of 20.
		Rect nextRect = new Rect();
		nextRect.right = mapRect.left;
		int ypadding4next = nextRect.width()/6;
		nextRect.left+=ypadding4next;
		nextRect.right-=ypadding4next;
		nextRect.top+=ypadding4next;
		nextRect.bottom = nextRect.top+ypadding4next*TetrisBlock.BLOCK_SIZE;

		
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = BitmapManager.getInstance().getBrick(1).getWidth();
		srcRect.bottom = BitmapManager.getInstance().getBrick(1).getHeight();
		
		// The next piece is drawn at its position within its BLOCK_SIZE square, without the
		// bounding-box centering used in onDrawNext.
		for(int i=0;i<TetrisBlock.BLOCK_SIZE;++i) {
			for(int j=0;j<TetrisBlock.BLOCK_SIZE;++j) {
				if( blockData.getNext(i, j, 0) > 0) {	
					Rect smallRect = new Rect();
					smallRect.top = nextRect.top+ypadding4next*j;
					smallRect.left = nextRect.left+ypadding4next*i;
					smallRect.right = smallRect.left + ypadding4next;
					smallRect.bottom = smallRect.top + ypadding4next;
					
					canvas.drawBitmap(BitmapManager.getInstance().getBrick(blockData.getNextBlockIndex(0)+1), srcRect, smallRect, paint);
				}
			}
		}
	}

	
	/**
	 * UP is a hard drop: the piece moves down until it is blocked, is locked, full lines are
	 * cleared, and the next piece follows. Only this key returns true.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// up event
			while(blockData.canMoveDown(this) == true ) {
				blockData.moveDown();
			}
			blockData.blockDown(this);     	// block is down to map
			checkAndDeleteLines();
			blockData.nextBlock();
			return true;
		}
		return false;
	}
	
	/**
	 * DOWN moves the piece one row, or locks it when it cannot move; rotation is tried in place
	 * first, then through canRotateWithOffset. Every path returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if( blockData.canMoveLeft(this) == true ) {
				blockData.moveLeft();
			} 
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if( blockData.canMoveRight(this) == true ) {
				blockData.moveRight();
			} 
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if( blockData.canMoveDown(this) == true ) {	// can block move down ?
				blockData.moveDown();					// down this block
			} else {
				blockData.blockDown(this);     			// block is down to map
				checkAndDeleteLines();
				blockData.nextBlock();
			}
		} else if( keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER )  {
			if( blockData.canRotate(this) == true ) {
				blockData.rotate();
			} else if( blockData.canRotateWithOffset(this) == true ) {
				blockData.rotate();
			}
		}
		return false;
	}
	
	/**
	 * 1, 2, 3 and 4 lines give 10, 30, 60 and 100 points; any other count gives 0.
	 */
	private int getScore(int deletedLineNum) {
		int score = 0;
		switch( deletedLineNum ) {
			case 1:
				score = 10;
				break;
			case 2:
				score = 30;
				break;
			case 3:
				score = 60;
				break;
			case 4:
				score = 100;
				break;
			default:
				break;
		}
		return score;
	}
	
	// copy all lines in dst line number, and src line is cleared 
	private void moveLine(int src, int dst) {
		// Out-of-range rows are ignored; the destination flag comes from the copied cells, and the
		// source row ends empty with its flag cleared.
		if( src < BLOCK_HEIGHT_NUM && src >= 0 && dst < BLOCK_HEIGHT_NUM && dst >= 0 ) {
			boolean dstLineHasBlock = false;
			for(int x=0;x<BLOCK_WIDTH_NUM;++x) {
				mapData[dst][x] = mapData[src][x];
				mapData[src][x] = 0;
				
				if( mapData[dst][x] > 0 ) {
					dstLineHasBlock = true;
				} 
			}
			
			if( dstLineHasBlock  ) {
				lineBlockExist[dst] = true;
			} else {
				lineBlockExist[dst] = false;
			}
			lineBlockExist[src] = false;
		}
	}
	
	/**
	 * A row counts as full when no cell is 0; rows outside the grid are never full.
	 */
	private boolean canLineBeDeleted(int lineNumber) {
		if( lineNumber < BLOCK_HEIGHT_NUM && lineNumber >=0 ) {
			for(int x=0;x<BLOCK_WIDTH_NUM;++x) {
				if( mapData[lineNumber][x] == 0 ) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	private void deleteLine(int lineNumber) {
		if( lineNumber < BLOCK_HEIGHT_NUM && lineNumber >=0 ) {
			for(int x=0;x<BLOCK_WIDTH_NUM;++x) {
				mapData[lineNumber][x] = 0;
			}
			lineBlockExist[lineNumber] = false;
		}
	}
	
	/**
	 * Raises the floor by lines rows. Each step copies every row up by one, so row 0's old
	 * contents are overwritten, and then refills the bottom row, which the last moveLine emptied.
	 */
	public void allUp(int lines) {
		for(int i=0;i<lines;++i) {
			// A block that has already landed is locked into the map and full lines are cleared
			// before the floor rises. If the next block collides at spawn, the rise stops.
			if( blockData.canMoveDown(this) == false ) {	// can block move down ?
				blockData.blockDown(this);     			// block is down to map
				checkAndDeleteLines();
				blockData.nextBlock();
				if( blockData.isCrashAtBegin(this) == true ) {
					return;
				}
			}
			
			for(int j=0;j<BLOCK_HEIGHT_NUM-1;++j) {
				moveLine(j+1, j);
			}
			createDummyLine(BLOCK_HEIGHT_NUM-1);
		}
	}
	
	/**
	 * Places a brick in every other column and starts one column away from the first brick in the
	 * row above. If that brick is at x 0, this row uses 1, 3, 5, 7, 9; if there is none above, it
	 * starts at 0. The row flag is not set here.
	 */
	private void createDummyLine(int lineNum) {
		if( lineNum >= 0 && lineNum < BLOCK_HEIGHT_NUM ) {
			int begin = 0;
			if( lineNum > 0 ) {
				for(int x=0;x<BLOCK_WIDTH_NUM;++x) {
					if( mapData[lineNum-1][x] == TetrisBlock.DUMMY_BRICK ) {
						begin = (x+1)%2;
						break;
					}
				}
			}
			for(int x=begin;x<BLOCK_WIDTH_NUM;x+=2) {
				mapData[lineNum][x] = TetrisBlock.DUMMY_BRICK;
			}
		}
	}
	
	public void allDown(int lines) {
		for(int j=BLOCK_HEIGHT_NUM-lines-1;j>=0;--j) {
			moveLine(j, j+lines);
		}

	}

	
}
