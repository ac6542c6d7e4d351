/*
 * Keeps the player's grid of landed bricks as two parallel arrays, one holding a piece id per cell
 * (0 for empty) and one holding a colour, with row 0 at the top, and draws it with OpenGL ES.
 * isOkay and findGhostY test a shape against the grid, and put stores it. explode lists full rows;
 * per-frame calls to moveOut then empty them, and moveDown closes the gaps or, in gravity mode,
 * drops the pieces that hasFloating finds unsupported. appear drops bricks in from above and
 * appearBelow pushes a new row up from the bottom. All state is static; the animation methods
 * return true while they need another frame, and in multiplayer modes put, moveOut, moveDown,
 * appear and appearBelow queue the grid's colours for the opponent.
 */
package com.evtenia.mino.battle.game;

import android.util.Log;

import com.evtenia.mino.battle.BTCom;
import com.evtenia.mino.battle.Data;
import com.evtenia.mino.battle.SoundDude;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Matrix {
	
	/**
	 * Vertical shift subtracted from every brick's screen y. quake, appear and appearBelow raise
	 * it, hasFloating zeroes it, and draw eases it back by a ninth of a cell per frame.
	 */
	public static float offset;
	/**
	 * Set by the animation methods while they run and cleared when they finish; draw also
	 * recomputes it from offset.
	 */
	public static boolean somethingIsMoving;
	/**
	 * Count of moveOut frames so far; reaching GRID_WIDTH ends the slide and resets it to 0.
	 */
	private static int counter;
	private static boolean quake;
	/**
	 * moveDown's offset for the cells being dropped, stepped from 0 to -H by half cells; reaching
	 * exactly -H commits one row of movement to the grid.
	 */
	private static float offset2;
	
	/**
	 * Number of bricks in the current appear fall, 1 to 8.
	 */
	private static int qty;
	/**
	 * Frames since the fall started; every fifth frame releases another brick.
	 */
	private static int fallFrames;	
	private static int[][] fallPos;
	/**
	 * Bricks 0 to releasedBricks-1 have been released.
	 */
	private static int releasedBricks;	
	/**
	 * True from appear's first frame until its last, so the fall is set up only once.
	 */
	private static boolean fallingBricks;
	
	private static float cellWidth;
	private static float cellHeight;
	private static FloatBuffer vertexBuffer;
	private static FloatBuffer glowVertexBuffer;
	private static FloatBuffer texBuffer;
	private static int[] textureIDs;
	
	/**
	 * Piece id per cell, indexed [row][column]. The cells of one piece share an id, which lets
	 * hasFloating and moveDown support and move whole pieces together.
	 */
	private static int[][] mMatrix = new int[Data.GRID_HEIGHT][Data.GRID_WIDTH];
	/**
	 * Colour per cell, used as an index into Data.textureIDs (plus ten for the glow texture); it
	 * is only read where mMatrix is nonzero.
	 */
	private static int[][] mColorMatrix = new int[Data.GRID_HEIGHT][Data.GRID_WIDTH];
	/**
	 * Opponent's grid, filled from received bytes by setMatrix.
	 */
	public static int[][] otherMatrix = new int[Data.GRID_HEIGHT][Data.GRID_WIDTH];
	
	/**
	 * Colour bytes in row-major order, index row*GRID_WIDTH+column.
	 */
	public static byte[] colorsByteArray;
	
	/**
	 * Runs its body on the first call only. Data's sizes, buffers and texture ids must be set by
	 * then, and the fields keep the references taken at that moment.
	 */
	public static void init(){
		if(!ready){
			ready = true;
			colorsByteArray = new byte[Data.GRID_HEIGHT * Data.GRID_WIDTH];
			Matrix.cellWidth = Data.W;
			Matrix.cellHeight = Data.H;
			explodedRows = new ArrayList<Integer>();
			vertexBuffer =  Data.vertexBuffer;
			glowVertexBuffer = Data.glowVertexBuffer;
			texBuffer =  Data.texBuffer;
			textureIDs = Data.textureIDs;
		}		
	}
	
	/**
	 * Clears both grids and the colour bytes by allocating new arrays; otherMatrix, explodedRows
	 * and the animation fields are left as they are.
	 */
	public static void reset(){
		mMatrix = new int[Data.GRID_HEIGHT][Data.GRID_WIDTH];
		mColorMatrix = new int[Data.GRID_HEIGHT][Data.GRID_WIDTH];
		colorsByteArray = new byte[Data.GRID_HEIGHT * Data.GRID_WIDTH];
	}
	
	/**
	 * Shape coordinates count posY up from the bottom and posX from -6, so they are converted to
	 * the grid row and column of the shape's top-left cell. For example, posX -6, posY 0 and dimY
	 * 2 give X 0 and Y GRID_HEIGHT-2, which puts the shape's lowest row on the grid's last row.
	 */
	public static boolean isOkay(Shape shape) {
		boolean ok = true;
		int X=shape.posX+6;//modifies coordinates to fit mMatrix
		int Y=Data.GRID_HEIGHT-shape.posY-shape.dimY;
		
		Log.d("MATRIX", "okay X: " + X + " Y: " + Y);
		
		for (int c = 0; c < shape.matrix.length; c++) {
			for (int c2 = 0; c2 < shape.matrix[0].length; c2++) {
				try{
					// These bounds tests do not depend on c or c2: a shape whose rows would pass
					// the bottom, whose columns would pass the right edge, or whose X is below 0
					// fails on its first cell.
					if(Y+shape.dimY>Data.GRID_HEIGHT) {Log.d("MATRIX", "1"); ok = false;break;}
					
					if ((shape.dimX+X) > Data.GRID_WIDTH) {Log.d("MATRIX", "2"); ok = false;break;}
					
					if ((X+1) <= 0) {Log.d("MATRIX", "3");ok = false;break;}
					Log.d("MATRIX", "id: "+shape.id+
							"X: " + (c2+X) +
							" Y: " + (c+Y) +
							" val1: " + shape.matrix[c][c2] +
							" val2: " + mMatrix[c+Y][c2+X]);
					// The break leaves only the column loop; the check after that loop leaves the
					// row loop.
					if (shape.matrix[c][c2] == 1 && mMatrix[c+Y][c2+X] > 0) {Log.d("MATRIX", "4");ok = false;break;}
				}catch(ArrayIndexOutOfBoundsException e){/* cells above the grid are skipped */}
			}
			if(!ok) break;
		}
		
		return ok;
	}
	
	/**
	 * Returns the posY the shape would reach if dropped straight down. Y moves down one row per
	 * pass and steps back one row on the first overlap. Rows below the grid throw and are ignored,
	 * and the final check clamps the shape to the bottom, where the result is 0.
	 */
	public static int findGhostY(Shape shape){
		int X=shape.posX+6;//modifies coordinates to match with mMatrix
		int Y=Data.GRID_HEIGHT-shape.posY-shape.dimY;
		
		boolean ok=true;
		
		while(ok){
			Y++;
			
			for (int c = 0; c < shape.matrix.length; c++) {
				for (int c2 = 0; c2 < shape.matrix[0].length; c2++) {
					try{						
						if ((shape.matrix[c][c2] == 1) && (mMatrix[c+Y][c2+X] > 0)) {ok = false; Y--;break;}		
					}catch(ArrayIndexOutOfBoundsException e){}
				}
			}
			
			// stop at the bottom of the grid
			if(Y>=Data.GRID_HEIGHT-shape.dimY) {ok=false;Y=Data.GRID_HEIGHT-shape.dimY;}
		}
		
		return Data.GRID_HEIGHT-Y-shape.dimY;
	}	
	
	public static void quake(){
		// draw steps offset down from a third of a cell by a ninth per frame (H/3, 2H/9, H/9, 0),
		// so the shake lasts about three frames.
		offset = Data.H/3.0F;
		quake = true;
	}
	
	/**
	 * Saves in matrix the resulting element placed 
	 * @param shape
	 * @return false if the shape sticks out of the top of the grid
	 */
	public static boolean put(Shape shape){
		
		int Y=Data.GRID_HEIGHT-shape.posY-shape.dimY;
		int X=shape.posX+6;		
		int counter=0;
		
		for (int c = 0; c < shape.matrix.length; c++) {
			// Only the first row can pass this test, because c+Y grows with c. A shape whose top
			// row is at row 0 or above ends the game before any of its cells is written.
			if(c + Y<= 0) {game = false; if(Data.sGameMode!=Data.SINGLE_PLAYER)sendMatrix(); return game;}
			for (int c2 = 0; c2 < shape.matrix[0].length; c2++) {
				Log.d("MATRIX", "id: "+shape.id+ " save: " + "X: " + (X+c2) + " Y: " + (Y+c)+ " val: " + shape.matrix[c][c2]);
				if(shape.matrix[c][c2] == 1){ 
					// Cells take the shape's id so that the piece is supported and moved as a unit
					// later.
					mMatrix[c + Y][c2 + X] = shape.id;
					mColorMatrix[c + Y][c2 + X] = shape.color;
				}
			}
		}
		
		for(int a=0;a<Data.GRID_HEIGHT;a++){
			String S = "";
			for(int b=0;b<Data.GRID_WIDTH;b++){
				S = S + "  " + mMatrix[a][b];
				// Only occupied cells are written into the colour bytes here; sendMatrix rewrites
				// every entry and sets empty cells to 0.
				if(mMatrix[a][b]>0)colorsByteArray[counter] = (byte)(mColorMatrix[a][b]);
				counter++;
				}
			Log.d("MATRIX", S);
		}
			
		if(Data.sGameMode!=Data.SINGLE_PLAYER)sendMatrix();
		
		return true;		
	}
	
	public static void setMatrix(byte[] matrix){
		for(int a=0;a<Data.GRID_HEIGHT;a++){
			for(int b=0;b<Data.GRID_WIDTH;b++){
				// matrix must hold at least GRID_HEIGHT*GRID_WIDTH bytes in the same row-major
				// order that sendMatrix produces; each byte widens to an int with its sign.
				otherMatrix[a][b] = matrix[a*Data.GRID_WIDTH+b];
			}
		}
	}
	
	/**
	 * Full rows found by explode, listed top to bottom. moveOut empties them, and moveDown removes
	 * them one at a time from the front.
	 */
	static private ArrayList<Integer>explodedRows;
	
	/**
	 * Counts the rows with no empty cell and records them without changing the grid.
	 */
	public static int explode(){
		boolean exploding = true;
		int times = 0;
		Log.d("MATRIX", "EXPLODING ROWS ...");
		explodedRows.clear();
		for(int a=0;a<mMatrix.length;a++){		
			exploding = true;
			for(int b=0;b<mMatrix[0].length;b++){			
				if(mMatrix[a][b]==0) exploding = false;
			}
			// Full rows are listed top to bottom, replacing the rows of an earlier call.
			if(exploding) {times++;explodedRows.add(a);}	
		}
		
		if(times!=0) Log.d("MATRIX", "SUCCESS :" + times);
		else Log.d("MATRIX","FAIL");
		return times;
	}
	
	/**
	 * Gives each occupied cell that has no up, down, left or right neighbour with the same id a
	 * fresh id from Data.sShapesInGame. A lone cell left over from a cleared piece can then fall
	 * by itself in gravity mode.
	 */
	public static void repair(){
		
		Log.d("MATRIX", "REPAIRING MATRIX ...");
		
		ArrayList<Integer> reported = new ArrayList<Integer>();
		boolean singleElement = false;
		
		for(int a=0;a<mMatrix.length;a++){		
			for(int b=0;b<mMatrix[0].length;b++){

				singleElement = false;
				if(mMatrix[a][b]>0){	
					// a brick without a neighbour of the same id gets an id of its own
					if (( b-1 >= 0 ) && (mMatrix[a][b-1] == mMatrix[a][b])) singleElement = true;
					if (!singleElement && (b+1 < mMatrix[0].length) && (mMatrix[a][b+1] == mMatrix[a][b])) singleElement = true;
					if (!singleElement && (a-1 >= 0) && (mMatrix[a-1][b] == mMatrix[a][b])) singleElement = true;
					if (!singleElement && (a+1 < mMatrix.length) && (mMatrix[a+1][b] == mMatrix[a][b])) singleElement = true;
					
					if(!singleElement){
						mMatrix[a][b] = Data.sShapesInGame++;
					}					
				}
			}	
		}
		
		Log.d("MATRIX", "MATRIX REPAIRED");
		
		for(int a=0;a<mMatrix.length;a++){
			String S = "";
			for(int b=0;b<mMatrix[0].length;b++){
				S = S + "  " + mMatrix[a][b];
				}
			Log.d("MATRIX", S);
			}
	}
	
	/*slides every exploded row one cell to the right*/
	public static boolean moveOut(GL10 gl){
		// Call once per frame. Each call shifts the rows by one cell, draws a trail and returns
		// true until GRID_WIDTH calls have been made, by which time every brick has left the row.
		// The sound plays on every call.
		SoundDude.gtfoSound();		
		Log.d("MATRIX", "MOVING OUT A ROW ...");
		
		somethingIsMoving = true;
		if(!explodedRows.isEmpty()){
			for(int e=0;e<explodedRows.size();e++){
				int c=explodedRows.get(e);
				int first = 0;
				int color = 1;
				
				// Copying from right to left drops the rightmost cell and keeps the values that
				// are still to be read. Because b runs downward, first ends as the leftmost
				// occupied column after the shift: bricks in columns 2 to 4 move to 3 to 5, which
				// gives first 3.
				for(int b=mMatrix[c].length-1;b>0;b--){
					mMatrix[c][b] = mMatrix[c][b-1];
					mColorMatrix[c][b] = mColorMatrix[c][b-1];
					if(mMatrix[c][b] != 0){ first = b; color = mColorMatrix[c][b];}
				}	
				
				int X = -6;
				int Y = 22;
						
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);	     
			    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			    gl.glEnable(GL10.GL_BLEND);
			    
			    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Data.vertexBuffer);
			    gl.glColorPointer(4, GL10.GL_FLOAT, 0, Data.fill[color]);
			    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    
				gl.glPushMatrix();
				// A quad in the leftmost brick's colour is placed at that brick's column and
				// stretched horizontally by first*0.7, so it lengthens as the bricks move right.
				// For an empty row first is 0 and the quad has no width.
				gl.glTranslatef((X + first - 1) * Data.W + Data.GRID_OFFSET_X, (Y - c) * Data.H + Data.GRID_OFFSET_Y - offset, 0);
				gl.glScalef(first*0.7f, 1, 1);
				gl.glRotatef(90, 0, 0, 1);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);	     
			    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			    gl.glDisable(GL10.GL_BLEND);
			    			    
				// The shift loop never writes column 0, so it is emptied here.
				mMatrix[c][0] = 0;
				mColorMatrix[c][0] = 0;				
			}
		}	
		if(Data.sGameMode!=Data.SINGLE_PLAYER) sendMatrix();
		if(++counter==mMatrix[0].length) {counter=0;somethingIsMoving = false;return false;}
		else return true;
	}
	
	/**
	 * While true, draw returns at once, because moveDown draws the grid itself with its own
	 * offsets.
	 */
	private static boolean drawLock = false;
	/**
	 * Ids that hasFloating found supported; moveDown reads them in gravity mode.
	 */
	static private ArrayList<Integer>fixed = new ArrayList<Integer>();
	
	/**
	 * Fills fixed with each id that has a cell on the bottom row or directly above a cell of
	 * another piece, and returns true when some id on the grid is missing from fixed. A piece that
	 * rests only on a floating piece counts as fixed in this pass and is checked again on the next
	 * pass, after the piece below has moved.
	 */
	public static boolean hasFloating(){
		Log.d("MATRIX","SEARCHING FLOATING BRICKS ...");
		
		fixed.clear();
		offset = 0;
		ArrayList<Integer>reported = new ArrayList<Integer>();
		
		for(int c=0;c<mMatrix.length;c++){		
			for(int c2=0;c2<mMatrix[0].length;c2++){
				if(mMatrix[c][c2] > 0){				
					if(!reported.contains(mMatrix[c][c2])) reported.add(mMatrix[c][c2]);
					if(!fixed.contains(mMatrix[c][c2])){
						if(c+1>=mMatrix.length){fixed.add(mMatrix[c][c2]);}
						else if(mMatrix[c+1][c2]!=0 && mMatrix[c+1][c2]!=mMatrix[c][c2]){fixed.add(mMatrix[c][c2]);}
					}
				}
			}
		}
					
		Log.d("MATRIX", "FOUND: " + (reported.size()>fixed.size()));
		
		if(reported.size()>fixed.size()) return true;
		else return false;

	}
	
	private static boolean ready = false;
	private static boolean game = true;
	
	/**
	 * Row being closed when gravity is off: the first, topmost entry of explodedRows.
	 */
	private static int rownum;
	
	/**
	 * Per-frame step that closes the topmost exploded row when gravity is off, or drops every
	 * piece not in fixed by one row when gravity is on, and draws the grid in place of draw. In
	 * gravity mode hasFloating must have filled fixed before the first call. Returns true while
	 * more frames are needed.
	 */
	public static boolean moveDown(GL10 gl){
		drawLock = true;
		somethingIsMoving = true;

		// Gravity mode drops pieces instead of closing rows, so the list is discarded.
		if(Data.gravity) {explodedRows.clear();}
		if(explodedRows.size()>0){rownum = explodedRows.get(0);
		Log.d("MATRIX", "rn: "+ rownum);}
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);	     
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glLoadIdentity();
		
		int X = -6;
		int Y = 22;
		
		// Starting from 0, the first frame gives -H/2; on the next, -H/2-H/2 is not above -H, so
		// offset2 is set to exactly -H. Each row of movement therefore takes two frames, and the
		// equality test below holds.
		if(offset2-Data.H/2.0F>-Data.H) offset2-=Data.H/2.0F; else offset2 = -Data.H; //half-cell step per frame
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		// Glow quads are drawn first, with blending, one cell left of and one cell below each
		// brick, using the texture ten slots past the brick's.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, glowVertexBuffer);		
				
		for(int c=0;c<mMatrix.length;c++){		
			for(int c2=0;c2<mMatrix[c].length;c2++){
				if(mMatrix[c][c2] > 0){
					float transX, transY;
					if(!Data.gravity){
						// Rows at or above the closed row slide with offset2; rows below it stay
						// in place.
						if(c<=rownum){
						transX = (X + c2 - 1) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c-1) * Data.H + Data.GRID_OFFSET_Y + offset2;}
						else{transX = (X + c2 - 1) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c-1) * Data.H + Data.GRID_OFFSET_Y;}
						}
					else{
						if(fixed.contains(mMatrix[c][c2])) {transX = (X + c2 - 1) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c-1) * Data.H + Data.GRID_OFFSET_Y;}
						else{transX = (X + c2 - 1) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c-1) * Data.H + Data.GRID_OFFSET_Y + offset2;}
						}
				
					gl.glPushMatrix();
					gl.glTranslatef(transX, transY, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[mColorMatrix[c][c2]+10]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		
		for(int c=0;c<mMatrix.length;c++){		
			for(int c2=0;c2<mMatrix[c].length;c2++){
				if(mMatrix[c][c2] > 0){
					float transX, transY;
					if(!Data.gravity){
						if(c<=rownum){
						transX = (X + c2) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c) * Data.H + Data.GRID_OFFSET_Y + offset2;}
						else{transX = (X + c2) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c) * Data.H + Data.GRID_OFFSET_Y;}
						}
					else{
						if(fixed.contains(mMatrix[c][c2])) {transX = (X + c2) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c) * Data.H + Data.GRID_OFFSET_Y;}
						else{transX = (X + c2) * Data.W+Data.GRID_OFFSET_X; transY = (Y - c) * Data.H + Data.GRID_OFFSET_Y + offset2;}
						}
				
					gl.glPushMatrix();
					gl.glTranslatef(transX, transY, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[mColorMatrix[c][c2]]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		
		gl.glDisable(GL10.GL_TEXTURE_2D);		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);	     
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	
		
		if(offset2==-Data.H){//a full cell has been travelled: commit the move to the grid
			if(Data.gravity){
				Log.d("MATRIX","moved to square's bottom gravity ON");
				// This goes bottom to top, so a moved cell lands in a row already processed and is
				// not moved twice.
				for(int c=mMatrix.length-2;c>=0;c--){		
					for(int c2=0;c2<mMatrix[c].length;c2++){
						// Under each cell of a piece not in fixed there is either an empty cell or
						// a cell of the same piece, which was moved already, so the target cell is
						// always empty.
						if(mMatrix[c][c2] > 0 && !fixed.contains(mMatrix[c][c2])){
							Log.d("MATRIX", "moving X: " + c2 + " Y: " + c);
							mMatrix[c+1][c2] = mMatrix[c][c2]; mMatrix[c][c2] =0; mColorMatrix[c+1][c2] = mColorMatrix[c][c2]; mColorMatrix[c][c2] =0;						
						}
					}
				}
				
				// Dropping one row can leave a piece still unsupported or remove support from
				// another, so hasFloating runs again and offset2 restarts for another row.
				if(hasFloating()){Log.d("MATRIX", "can move  down further");offset2 = 0;return true;}
				else{for(int a=0;a<Data.GRID_HEIGHT;a++){
					String S = "";
					for(int b=0;b<Data.GRID_WIDTH;b++){
						S = S + "  " + mMatrix[a][b];
						}
					Log.d("MATRIX", S);
					}
					// Once settled, draw is unlocked, the moving flag is cleared and the grid is
					// sent.
					drawLock = false;
					somethingIsMoving = false;
					offset2 = 0;
					if(Data.sGameMode!=Data.SINGLE_PLAYER) sendMatrix();
					return false;
				}
		}
			else{
				Log.d("MATRIX","moved to square's bottom gravity OFF rn: " + rownum);
				// Rows 0 to rownum-1 each drop one row and overwrite the emptied row rownum.
				for(int c=rownum-1;c>=0;c--){		
					for(int c2=0;c2<mMatrix[c].length;c2++){
						mMatrix[c+1][c2] = mMatrix[c][c2]; mMatrix[c][c2] =0; mColorMatrix[c+1][c2] = mColorMatrix[c][c2]; mColorMatrix[c][c2] =0;	
					}
				}
				// Rows are listed top to bottom and only rows above the closed one moved, so the
				// remaining entries still point at the right rows.
				explodedRows.remove(0);
				if(explodedRows.size()>0){offset2 = 0; return true;}
				else{
					for(int a=0;a<Data.GRID_HEIGHT;a++){
						String S = "";
						for(int b=0;b<Data.GRID_WIDTH;b++){
							S = S + "  " + mMatrix[a][b];
							}
						Log.d("MATRIX", S);
						}
						drawLock = false;
						somethingIsMoving = false;
						offset2 = 0;
						if(Data.sGameMode!=Data.SINGLE_PLAYER) sendMatrix();
						return false;
				}
			}
		}else Log.d("MATRIX", "still moving");
		return true;
	}
	
	/**
	 * Starting fall height of each brick in appear. It drops by 3 per frame, so a released brick
	 * lands after nine frames.
	 */
	private static int fallOffsetY = 27;
			
	/**
	 * Per-frame animation that drops one to eight single bricks into random distinct columns,
	 * releasing one every five frames. It returns true until every brick has landed and been
	 * written to the grid.
	 */
	public static boolean appear(GL10 gl){
		
		somethingIsMoving = true;
		
		if(!fallingBricks){
			
			Log.d("MATRIX","init Falling");
			
			Random rand = new Random(System.nanoTime());
			qty = rand.nextInt(8)+1;
			
			fallFrames = 0;
			releasedBricks = 0;
			
			fallPos = new int[qty][3];//per brick: column, landing row, remaining fall height
			// Holds each column once; removing one random entry per brick needs GRID_WIDTH to be
			// at least qty.
			ArrayList<Integer> numbers = new ArrayList<Integer>();
			
			for(int cn=0;cn<Data.GRID_WIDTH;cn++) numbers.add(cn);//init tail of numbers
			for(int q=0;q<qty;q++){
				// Each brick takes a column no other brick of this fall has taken.
				fallPos[q][0] = numbers.remove(rand.nextInt(numbers.size()));
				
				int c = 0;
				
				// Scans the column from the top for the first occupied row; the brick lands just
				// above it, or on the bottom row when the column is empty. A column occupied at
				// row 0 gives -1, the same mark that mMatrix writing uses for a written brick, so
				// nothing is written for it.
				for(;c<mMatrix.length;c++){
					if(mMatrix[c][fallPos[q][0]] != 0) break;					
				}
				
				if(c>=mMatrix.length) c= mMatrix.length;
				c--;
				
				fallPos[q][1] = c;
				fallPos[q][2] = fallOffsetY;
			}
		}
		fallingBricks = true;
				
		Log.d("MATRIX", "frames: "+ fallFrames + " qty: " + qty);
		
		// Only released bricks still in the air are drawn: a glow quad and then the brick, both
		// with fixed red textures.
		for(int cnt=0;cnt<releasedBricks;cnt++){
			if(fallPos[cnt][2]!=0){
				int X = -6;
				Log.d("MATRIX", "cnt: " + cnt);
				int Y = fallPos[cnt][2] + Data.GRID_HEIGHT - 3;
		
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);	     
			    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			    
			    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);			
	    	
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, glowVertexBuffer);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glLoadIdentity();
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glPushMatrix();
				gl.glTranslatef((fallPos[cnt][0] + X - 1) * Data.W + Data.GRID_OFFSET_X, (Y - fallPos[cnt][1] - 1) * Data.H + Data.GRID_OFFSET_Y - offset + fallOffsetY, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_GL_RED]);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				gl.glDisable(GL10.GL_BLEND);
				
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glPushMatrix();
				gl.glTranslatef((fallPos[cnt][0] + X ) * Data.W + Data.GRID_OFFSET_X, (Y - fallPos[cnt][1]) * Data.H + Data.GRID_OFFSET_Y - offset + fallOffsetY, 0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_REDB]);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);	     
			    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			    gl.glDisable(GL10.GL_TEXTURE_2D);

			}
		}
		
		if(++fallFrames%5==0){if(releasedBricks<qty) releasedBricks++;}//release another brick every fifth frame
	
		boolean end = true;		
		// Bricks land in release order at the same speed, so the scan stops at the first one still
		// falling. Each landed brick is written once with a new id and colour 1, jolts the grid by
		// a twentieth of a cell, and has its row set to -1 so it is not written again.
		for(int c=0;c<qty;c++){
			if(fallPos[c][2]!=0) {end = false;break;}
			if(fallPos[c][1]!=-1){mMatrix[fallPos[c][1]][fallPos[c][0]] = Data.sShapesInGame++;mColorMatrix[fallPos[c][1]][fallPos[c][0]] = 1;offset += Data.H/20.0F;fallPos[c][1] = -1;
			SoundDude.heavyImpactSound();}
		}
		
		if(!end){
			for(int c=0;c<releasedBricks;c++){
				// Heights drop by 3 and stop at 0: 27, 24, and so on down to 3, then 0.
				if(fallPos[c][2]-3>=0) fallPos[c][2] = fallPos[c][2]-3; else fallPos[c][2] = 0;
			}			
			return true;
		}else{fallingBricks = false;if(Data.sGameMode!=Data.SINGLE_PLAYER) sendMatrix(); return false;}		
	}

	/**
	 * Moves every row up one, dropping the top row, and fills the bottom row with bricks except
	 * for one random gap. Bricks left of the gap share the current Data.sShapesInGame and bricks
	 * right of it share the next value: with 40 and a gap at column 3, columns 0-2 get 40, columns
	 * 4 onward get 41, and the counter ends at 42. Raising offset by a cell makes the rows start
	 * where they were drawn, and draw then eases them up.
	 */
	public static void appearBelow(){
		offset += Data.H;
		SoundDude.appearBelowSound();
		
		Random rand = new Random(System.nanoTime());
		int num = rand.nextInt(mMatrix[0].length);
		for(int c=0;c<mMatrix.length-1;c++){
			for(int b=0;b<mMatrix[c].length;b++){
				mMatrix[c][b] = mMatrix[c+1][b];
				mColorMatrix[c][b] = mColorMatrix[c+1][b];
			}
		}
		
		for(int b=0;b<mMatrix[0].length;b++){
			if(b!=num){mMatrix[mMatrix.length-1][b] = Data.sShapesInGame;mColorMatrix[mMatrix.length-1][b] = 1;
			}
			else{Data.sShapesInGame++;mMatrix[mMatrix.length-1][b] = 0;mColorMatrix[mMatrix.length-1][b] = 0;}
		}		
		Data.sShapesInGame++;
		if(Data.sGameMode!=Data.SINGLE_PLAYER) sendMatrix();
	}
	
	// packs the grid colours and queues them for the opponent
	private static void sendMatrix(){
		int count=0;
		for(int a=0;a<Data.GRID_HEIGHT;a++){
			for(int b=0;b<Data.GRID_WIDTH;b++)colorsByteArray[count++]=mMatrix[a][b]>0?(byte)(mColorMatrix[a][b]):0;
		}
		// PreviewMatrix is given the same array object rather than a copy.
		PreviewMatrix.colorsByteArray = Matrix.colorsByteArray;
		BTCom.addEvent(BTCom.BT_MATRIX);
	}
	
	/**
	 * Draws the grid once per frame with each brick shifted down by offset: glow quads with
	 * blending first, then the bricks. Each brick is placed at ((c2-6)*W, (22-c)*H) from the grid
	 * origin, so row 0 gets the largest y.
	 */
	public static void draw(GL10 gl){
		if (drawLock) return;
		
		// offset is the only movement draw animates itself, so the moving flag follows it.
		if(offset == 0) somethingIsMoving = false; else somethingIsMoving = true;
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);	     
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	    
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glLoadIdentity();
		
		int X = -6;
		int Y = 22;
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, glowVertexBuffer);
		
		for(int c=0;c<mMatrix.length;c++){		
			for(int c2=0;c2<mMatrix[c].length;c2++){
				if(mMatrix[c][c2] > 0){
					gl.glPushMatrix();
					gl.glTranslatef((X + c2 - 1) * Data.W + Data.GRID_OFFSET_X, (Y - c - 1) * Data.H + Data.GRID_OFFSET_Y - offset, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[mColorMatrix[c][c2]+10]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		
		for(int c=0;c<mMatrix.length;c++){		
			for(int c2=0;c2<mMatrix[c].length;c2++){
				if(mMatrix[c][c2] > 0){
					gl.glPushMatrix();
					gl.glTranslatef((X + c2 ) * Data.W + Data.GRID_OFFSET_X, (Y - c) * Data.H + Data.GRID_OFFSET_Y - offset, 0);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[mColorMatrix[c][c2]]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
			}
		}
		
		// ease the shake offset back towards zero
		if(offset-Data.H/9.0F>0) offset-=Data.H/9.0F;
		else if(offset+Data.H/9.0F<0)offset+=Data.H/9.0F;
		else { offset = 0; }
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);	     
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDisable(GL10.GL_TEXTURE_2D);
	}

}
