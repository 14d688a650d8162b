/*
 * Runs the computer opponent on its own thread. While running, each cycle scores every reachable
 * rotation and column for the current piece on a copy of the grid, animates the chosen rotation
 * and sideways moves with 100 ms pauses, then drops and locks the piece, clears lines and spawns
 * the next. It also draws the CPU board into a 480x320 design layout scaled to the canvas. Line
 * events link the two boards: clearing several lines sends rows to the user, and rows received
 * push this board up. mStatus, which other threads set, gates the loop, and the loop returns only
 * on CPU_END.
 */
package com.melvito;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

public class CPUPlayerThread extends Thread implements MapObserver{
   public static int CPU_INIT = 0;
   public static int CPU_RUNNING = 1;
   public static int CPU_END = 2;
   public static int CPU_PAUSE = 3;
   public static int CPU_GAMEOVER = 4;
   private TetrisView  mView;
   private TetrisMap mMap;
   /**
    * Volatile because setStatus is called from other threads while run() keeps reading it.
    */
   private volatile int mStatus;
   private TetrisDifficulty mDifficulty;
   Rect dstBigRect = new Rect(0, 0, 480, 320);
   Rect srcBigRect = new Rect(0, 0, 480, 320);
  
   public void saveState(Bundle map){
 	  map.putInt("CPUStatus", mStatus);
 	  mMap.saveState(map, "CPU");
 	  
   }
   /**
    * A missing key restores as CPU_PAUSE, and a saved CPU_RUNNING also comes back paused, so the
    * CPU never resumes on its own after a restore.
    */
   public void restoreState(Bundle map){
 	  mStatus = map.getInt("CPUStatus", CPU_PAUSE);
 	  mMap.restoreState(map, "CPU");
 	  if(mStatus == CPU_RUNNING) mStatus = CPU_PAUSE;
   }
   public CPUPlayerThread(TetrisView mTetrisView) {
	   mView = mTetrisView;
	   mMap = new TetrisMap(this);
  }
 public void init(){
	 mMap.init();
	 mStatus = CPU_INIT;
 }
 public int getStatus(){
	 return mStatus;
 }
 public void setStatus(int status){
	 mStatus = status;
 }
/**
 * Clearing one line sends nothing; clearing n lines sends n-1 rows to the user, for example 3
 * lines send 2 rows.
 */
public void linesDeleted(int lines) {
	if(lines>1) mView.IncreaseUserMap(lines-1);
}
public void increaseLine(int lines) {
	mMap.allUp(lines);
}
public int getScore() {
	return mMap.getScore();
}
/**
 * Target rotation and column, written by getBestMove and read by the move loops in run().
 */
int shapeBest,xBest;
public void run() {
	while(true){
		try {
			if(mStatus == CPU_RUNNING){
				getBestMove();
				Point pos=mMap.getBlock().getCurrentPosition();
				
				// Brings a piece that starts above the top row down to row 0 first, because
				// moveFit rejects any cell with a negative row.
				while(pos.y<0 && moveFit(pos.x, pos.y+1)) {
					mMap.getBlock().moveDown();
					mView.postInvalidate();
				}
				sleep(100);
				// Rotates one step at a time toward shapeBest and stops at the first rotation that
				// does not fit at pos, turning that rotation back.
				while(mMap.getBlock().getCurrentRotate()!=shapeBest){
					mMap.getBlock().rotate();
						if(moveFit(pos.x, pos.y)){
							mView.postInvalidate();
							sleep(100);
						}
						else {
							// Adding ROTATE_MAX before subtracting 1 keeps the result
							// non-negative, so rotation 0 wraps to ROTATE_MAX-1.
							mMap.getBlock().setCurrentRotate((mMap.getBlock().getCurrentRotate() + TetrisBlock.ROTATE_MAX - 1) % TetrisBlock.ROTATE_MAX);
							break;
						}
				}
				sleep(100);
				while(pos.x<xBest && moveFit(pos.x+1, pos.y)) {
					mMap.getBlock().moveRight();
					mView.postInvalidate();
					sleep(100);
				}
				while(pos.x>xBest && moveFit(pos.x-1, pos.y)) {
					mMap.getBlock().moveLeft();
					mView.postInvalidate();
					sleep(100);
				}
				// The final drop is instant, with no redraw or pause per row.
				while(mMap.getBlock().canMoveDown(mMap)){
					mMap.getBlock().moveDown();
				}
				mMap.getBlock().blockDown(mMap);
				mMap.checkAndDeleteLines();
				mMap.getBlock().nextBlock();
				// A new piece that collides where it spawns, once full lines are cleared, ends the
				// CPU game and the user wins.
				if(mMap.getBlock().isCrashAtBegin(mMap)){
					mStatus = CPU_GAMEOVER;
					mView.PlayerWin();
				}
				mView.postInvalidate();
				sleep(100);
				
			}else{
				if(mStatus == CPU_PAUSE){
					sleep(100);
				}else if( mStatus == CPU_GAMEOVER){
					sleep(100);
				}else if(mStatus == CPU_END){
					return;
				}
			}
		} catch (InterruptedException e) {
		}
	}

}
   
  
/**
 * Maps src from the design space srcBigBound into dstBigRect, keeping the aspect ratio. Comparing
 * cross products compares the two aspect ratios without dividing. Example: bound 480x320, target
 * 960x800: 480*800 >= 320*960, so it scales by width by a factor of 2, and (411,4,440,22) becomes
 * (822,8,880,44). src must have nonzero width and height.
 */
private Rect getDstRect(Rect src, final Rect srcBigBound, final Rect dstBigRect ){
		 Rect dst;
		if(srcBigBound.width() * dstBigRect.height() >= srcBigBound.height() * dstBigRect.width()){
			// scale by width
			int width = src.width() * dstBigRect.width() / srcBigBound.width();
			// Height follows from the scaled width and src's own ratio, so both sides round the
			// same way.
			int height = src.height() * width / src.width();
			int top = dstBigRect.top + dstBigRect.width() * (src.top - srcBigBound.top) / srcBigBound.width();
			int left =( dstBigRect.left + dstBigRect.width() * (src.left - srcBigBound.left) / srcBigBound.width());
			dst = new Rect(left, top, left+width, top + height);
		}else{
			int height = src.height() * dstBigRect.height() / srcBigBound.height();
			int width = src.width() * height / src.height();
			int top = dstBigRect.top + dstBigRect.height() * (src.top - srcBigBound.top) / srcBigBound.height();
			// When the target is relatively wider, the scaled layout is centred horizontally.
			// Example: target 480x160 gives a layout 240 wide, offset 120 from the left.
			int left = ( (dstBigRect.width()-srcBigBound.width() * dstBigRect.height() / srcBigBound.height())/2 + dstBigRect.left + dstBigRect.height() * ( src.left - srcBigBound.left) / srcBigBound.height());
			dst = new Rect(left, top, left+width, top + height);
		}
		return dst;
}
 public void onDraw(Canvas canvas){
		 // The target is taken again from the canvas on each draw, so the layout follows size
		 // changes.
		 dstBigRect =  canvas.getClipBounds();
		 
		 Paint mpaint = new Paint();
		 Bitmap cput = BitmapManager.getInstance().getCPUTitle();
		 Rect sSrcRect = new Rect(0,0,cput.getWidth(),cput.getHeight());
		 canvas.drawBitmap(cput, sSrcRect, getDstRect(new Rect(411, 4, 411+29, 4+18),srcBigRect,dstBigRect), mpaint);
		 
		 Bitmap cpumap = BitmapManager.getInstance().getCPUMap();
		 Rect sCPUMapRect = new Rect(0,0,cpumap.getWidth(),cpumap.getHeight());
		
		 canvas.drawBitmap(cpumap, sCPUMapRect, getDstRect(new Rect(390, 23, 390+78, 23+149),srcBigRect,dstBigRect), mpaint);
		 
		 // The grid goes 4 px in from the frame's left and 5 px down from its top, in design
		 // coordinates.
		 mMap.onDraw(canvas, getDstRect(new Rect(394, 28, 394+70, 28+140),srcBigRect,dstBigRect));
	 }
 public void setDifficulty(TetrisDifficulty difficulty) {
		mDifficulty = difficulty;
	}
	private int getDifficulty() {
		// With no difficulty set, it plays at hard.
		return mDifficulty != null ? mDifficulty.currentDifficulty() : TetrisDifficulty.DIFFICULTY_HARD;
	}
 /**
  * Stamps the current piece into playfield at (xTemp, yTemp) and scores the result. The array is
  * changed in place, so callers must refill it before each call. It also sets the priority field
  * used to break ties.
  */
 private double EvaluateRating(int[][] playfield, int xTemp, int yTemp){
	 
	 int miny, maxy;
	 miny = 3; maxy = 0;
	 for(int y=0;y<TetrisBlock.BLOCK_SIZE;y++)
		for(int x=0;x<TetrisBlock.BLOCK_SIZE;x++)
			if(mMap.getBlock().get(x, y) == 1){
				if(y<miny) miny = y;
				if(y>maxy) maxy = y;
				// Writes index + 1 so that block index 0 still marks the cell as filled.
				playfield[yTemp+y][xTemp+x] = mMap.getBlock().getCurrentBlockIndex() + 1;
			}
	 // Example: yTemp 10 with the piece in box rows 0 to 1 gives 0.5*(40-21) = 9.5.
	 double landingHeight = 1.0f * (0.5f*(40 -(yTemp*2+miny+maxy)));
	 
	 int linesEliminated = 0;
	 int pieceCellsEliminated = 0;
	 for(int y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++){
		 boolean lined = true;
		 for(int x=0;x<TetrisMap.BLOCK_WIDTH_NUM;x++){
			 if(playfield[y][x] == 0){
				 lined = false;
				 break;
			 }
		 }
		 if(lined){
			 linesEliminated ++; 
			 for(int my=0;my<TetrisBlock.BLOCK_SIZE;my++){
				 for(int mx=0;mx<TetrisBlock.BLOCK_SIZE;mx++){
					 if(mMap.getBlock().get(mx, my) == 1 && my+yTemp == y){
						 pieceCellsEliminated++;
					 }
				 }
			 }
		 }
		 
	 }
	 // Lines are weighted by how many piece cells they remove, for example 2 lines holding 3 piece
	 // cells give 6.
	 linesEliminated = linesEliminated * pieceCellsEliminated;
	 
	 int rowTransitions = 0;
	 int im=0;
	 for(int y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++){
		 boolean found = false;
		 for(int x=0;x<TetrisMap.BLOCK_WIDTH_NUM;x++){
			 if(playfield[y][x] != 0){
				 im = TetrisMap.BLOCK_HEIGHT_NUM - y;
				 found = true;
				 break;
			 }
		 }
		 if(found){
			 break;
		 }
	 }
	 // Each empty row above the stack counts 2 transitions, and an empty board gives
	 // 2*BLOCK_HEIGHT_NUM.
	 rowTransitions = 2*(TetrisMap.BLOCK_HEIGHT_NUM - im);
	 for(int y=TetrisMap.BLOCK_HEIGHT_NUM - im;y<TetrisMap.BLOCK_HEIGHT_NUM;y++){
		 for(int x=0;x<TetrisMap.BLOCK_WIDTH_NUM-1;x++){
			 if( (playfield[y][x] !=0 && playfield[y][x+1] == 0) ||
				 (playfield[y][x] ==0 && playfield[y][x+1]!= 0)){
				 rowTransitions++;
			 }
		 }
		 // The side walls count as filled, so an empty edge cell adds a transition.
		 if(playfield[y][0] == 0) rowTransitions++;
		 if(playfield[y][TetrisMap.BLOCK_WIDTH_NUM-1] == 0)rowTransitions++;
	 }
	 
	 int colTransitions = 0;
	 int buriedHoles = 0;
	 int wells = 0;
	 for(int x=0;x<TetrisMap.BLOCK_WIDTH_NUM;x++){
		 for(int y=0;y<TetrisMap.BLOCK_HEIGHT_NUM -1;y++){
			 if( (playfield[y][x] !=0 && playfield[y+1][x] == 0) ||
				 (playfield[y][x] ==0 && playfield[y+1][x]!= 0)){
				 colTransitions++;
			 }
		 }
		 // A filled top cell and an empty bottom cell each add one, as if above the board were
		 // empty and below it were floor.
		 if(playfield[0][x] != 0) colTransitions++;
		 if(playfield[TetrisMap.BLOCK_HEIGHT_NUM-1][x] == 0)colTransitions++;
		 
		 boolean colStarted = false;
		 int theHole = 0;
		 for(int y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++){
			 if(playfield[y][x] != 0){
				 colStarted = true;
			 }else{
				 if(colStarted){
					 theHole++;
				 }
			 }
		 }
		 buriedHoles += theHole;
		 
		 for(int y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++){
			 // Walls count as filled. From every row with both sides filled, the empty run below
			 // is added, so a well 3 deep between filled sides adds 3+2+1 = 6.
			 int left = (x== 0 ?  1 : playfield[y][x-1]);
			 int right = (x== TetrisMap.BLOCK_WIDTH_NUM-1 ?  1 : playfield[y][x+1]);
			 if(left !=0 && right != 0){
				 int theWell = 0;
				 for(int yt=y;yt<TetrisMap.BLOCK_HEIGHT_NUM && playfield[yt][x] == 0;yt++){
					 theWell++;
				 }
				 wells +=theWell;
			 }
			 
		 }
		 
	 }
	
	 double rating = 0;
	 
	 rating += -1.0f*landingHeight;
	 rating += 1.0f*linesEliminated;

	 // Hard uses every feature and normal adds holes only. Any other value rates by height, lines
	 // and wells.
	 if( getDifficulty() == TetrisDifficulty.DIFFICULTY_HARD){
		 rating += -1.0f*rowTransitions;
		 rating += -1.0f*colTransitions;
		 rating += -4.0f*buriedHoles;
	 }else if(getDifficulty() == TetrisDifficulty.DIFFICULTY_NORMAL){
		 rating += -4.0f*buriedHoles;
	 }else{
		 getDifficulty();
	 }
	 
	 rating += -1.0f*wells;
	 priority = 0;
	 // Tie priority grows by 100 per column away from xTemp 5, plus 10 on the left side, minus the
	 // table entry for this block and rotation, less 1.
	 int td = Math.abs(xTemp +1 - 6);
	 priority += 100 * td;
	 if(xTemp +1 < 6 ){
		 priority += 10;
	 }
	 int[][] Orientations=new int[][]
		        {
		        		  new int[]{1,1,1,1},
		        		  new int[]{1,2,1,2},
		        		  new int[]{1,2,1,2},
		        		  new int[]{1,2,1,2},
		        		  new int[]{1,2,3,4},
		        		  new int[]{1,2,3,4},
		        		  new int[]{1,2,3,4}
		        };
	 priority -= Orientations[mMap.getBlock().getCurrentBlockIndex()][mMap.getBlock().getCurrentRotate()]-1;
	 return rating;
 }
/**
 * True only if every filled cell of the current piece, placed at column i and row j, lies inside
 * the grid on an empty map cell.
 */
public boolean moveFit(int i, int j) {
	for (int y = 0; y < TetrisBlock.BLOCK_SIZE; y++) {
		for (int x = 0; x < TetrisBlock.BLOCK_SIZE; x++) {
			if(mMap.getBlock().get(x, y) == 1){
				if ( ( (i + x < 0 ) || (i + x > TetrisMap.BLOCK_WIDTH_NUM - 1) || (j + y < 0)|| (j + y > TetrisMap.BLOCK_HEIGHT_NUM - 1 ))||
						mMap.get(i + x, j + y ) != 0    ) 
					return false;
			}
		}
	}

	return true;
	
}
/**
 * If the current spot does not fit, the targets stay at the present column and rotation, so run()
 * makes no moves.
 */
public void getBestMove() {
	Point pos=mMap.getBlock().getCurrentPosition();
	int shapeCopy = mMap.getBlock().getCurrentRotate();
	int xBestTemp = pos.x;
	int shapeBestTemp = shapeCopy;
	
	
	int[][] playfieldTemp = new int[TetrisMap.BLOCK_HEIGHT_NUM][TetrisMap.BLOCK_WIDTH_NUM];
	double valueBestTemp = -1e20;
	
	if(moveFit(pos.x, pos.y)){
		int xmove,xmin,xmax,shapeTemp,ytemp;
		double valuetemp;
		// Finds the columns reachable by sliding sideways at the current row.
		for(xmove=pos.x;moveFit(xmove-1, pos.y)==true;xmove--);
		xmin = xmove;
		for(xmove=pos.x;moveFit(xmove+1, pos.y)==true;xmove++);
		xmax = xmove;
		int iPriority = 0;
		// The range widens by BLOCK_SIZE on each side because other rotations can reach columns
		// that the current one cannot.
		for(xmove =xmin-TetrisBlock.BLOCK_SIZE;xmove<=xmax+TetrisBlock.BLOCK_SIZE;xmove++){
			for(shapeTemp=0;shapeTemp<TetrisBlock.ROTATE_MAX;shapeTemp++){
				
				// Calling rotate() ROTATE_MAX times per column cycles through every rotation.
				// Candidates are tested at row 0 and dropped straight down, so slides under
				// overhangs are never tried.
				mMap.getBlock().rotate();
				if(moveFit(xmove, 0) == true){
					for(ytemp=0;moveFit(xmove, ytemp+1)==true;ytemp++);
					for(int y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++){
						for(int x=0;x<TetrisMap.BLOCK_WIDTH_NUM;x++){
							// The grid is copied again for each candidate because EvaluateRating
							// writes the piece into it.
							playfieldTemp[y][x] = mMap.get(x, y);
						}
					}
					valuetemp = EvaluateRating(playfieldTemp,xmove, ytemp);
					if(valuetemp>valueBestTemp){
						xBestTemp = xmove;
						shapeBestTemp = mMap.getBlock().getCurrentRotate();
						valueBestTemp = valuetemp;
						iPriority = priority;
					}	
					else if(valuetemp == valueBestTemp){
						// On an equal score, the higher priority wins.
						if(priority > iPriority){
							xBestTemp = xmove;
							shapeBestTemp = mMap.getBlock().getCurrentRotate();
							valueBestTemp = valuetemp;
							iPriority = priority;
						}
					}
				}
			}
		}
	}
	// Only the rotation is put back; the piece has not been moved.
	mMap.getBlock().setCurrentRotate(shapeCopy);
	xBest = xBestTemp;
	shapeBest = shapeBestTemp;
}
int priority = 0;
int evaluate(){
	int sum=0;
	sum+=ironMill();
	// Each covered hole costs 10000, far more than most height terms.
	sum-=countCoveredHoles()*10000;
	return(sum);
}

int ironMill(){
	int y,x,iron=0;
	for(y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++)
	{
		for(x=0;x<TetrisMap.BLOCK_WIDTH_NUM;x++)
		{
			if(mMap.get(x, y)>0){
				// Row y rises going down, so cubing it weights lower cells far more, for example
				// row 10 adds 1000.
				iron+=y*y*y;
			}

		}
	}
	return iron;
}
int countCoveredHoles(){
	int x,y;
	boolean swap;
	int holes=0;
	for(x=0;x<TetrisMap.BLOCK_WIDTH_NUM;x++)
	{
		swap=false;
		for(y=0;y<TetrisMap.BLOCK_HEIGHT_NUM;y++)
		{
			if(mMap.get(x, y)>0)
				swap=true;
			else
			{
				// Resetting swap after an empty cell counts a vertical gap of several cells only
				// once.
				if(swap==true)
					holes++;
				swap=false;
			}
		}
	}
	return holes;
}
}
