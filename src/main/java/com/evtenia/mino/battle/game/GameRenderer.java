/*
 * Runs a falling-block game on an OpenGL ES 1.x surface: onSurfaceCreated uploads label and image
 * textures, onSurfaceChanged fits a 480x800 layout to the screen and builds every quad buffer, and
 * each onDrawFrame advances a state machine keyed on Data.sGameStatus and Data.sGameMode before
 * moving, committing and drawing shapes. Input methods only set flags and offsets that the next
 * frame consumes. Game state lives in static fields, so a renderer rebuilt while paused continues
 * the same game, and all signs share one set of animation counters that state changes reset. In
 * multiplayer, BTCom events and the mySync/p2Sync counters keep both sides in step.
 */
package com.evtenia.mino.battle.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.evtenia.mino.battle.BTCom;
import com.evtenia.mino.battle.Data;
import com.evtenia.mino.battle.Prefs;
import com.evtenia.mino.battle.R;
import com.evtenia.mino.battle.Score;
import com.evtenia.mino.battle.ScoresDAO;
import com.evtenia.mino.battle.SoundDude;
import com.evtenia.mino.battle.activities.GameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer{
	
	/**
	 * Surface size in pixels, set in onSurfaceChanged; bgWidth and bgHeight hold the fixed 480x800
	 * design size that the layout is fitted from.
	 */
	public int width, height, bgWidth, bgHeight;
	/**
	 * wscaled by hscaled is the largest 480:800 rectangle that fits the surface; wscale and hscale
	 * are its size over the design size, passed to Data.applyScale so grid units grow with the
	 * screen.
	 */
	public float hscaled, wscaled, hscale, wscale;
	/**
	 * Bottom-left corners of the HUD quads in the centred GL coordinate system (origin at the
	 * screen middle, one unit per pixel), all computed in onSurfaceChanged from Data.W, Data.H and
	 * the grid offsets.
	 */
	private float transXbg, transYbg, transXscore, transYscore, transXnext, transYnext, transXhold, transYhold, transXname, transYname, transXsound, transYsound, 
				transXbuttons, transYbuttons,
				transXsign1, transYsign1, transXsign2, transYsign2, transXsign3, transYsign3,
				transXnumbers, transYnumbers, transXpause, transYpause,
				transXgameScore, transYgameScore;
	
	private static Shape mActive;	//not final, should be switched with mPreview
	/**
	 * Shape parked by hold(); null means the next hold parks instead of swapping, so each new game
	 * or round sets it back to null.
	 */
	private static Shape mHolded = null;
	/**
	 * Static so the game survives a new renderer, but overwritten by each constructor call, so
	 * callbacks reach the activity passed most recently.
	 */
	private static GameActivity.CallBackClass interfaceCallBack;
	private static Context context;
	/**
	 * startTime is when the current frame began and feeds the 20 ms frame cap; lastMoveTime marks
	 * the last one-row step; lastQueryTime the last poll of the on-screen buttons.
	 */
	private static long startTime, endTime, elapsedTime, lastMoveTime, lastQueryTime;
	/**
	 * Frame-to-frame flags: drop and fullSpeed pick a shorter step interval, movingOut, movingDown
	 * and bricksFalling select which grid animation the frame runs instead of normal play,
	 * ignoreGestures blocks input from a shape's commit until the next touch, and game is true
	 * while a shape is in play.
	 */
	private static boolean drop = false,
						fullSpeed = false,
						movingOut = false,
						ignoreGestures = false,
						bricksFalling = false,
						bricksAppearing = false,
						halt = false,	//matrix modifies the value of the brick, and the brick has to check boolean matrix states before updating
						game = false,
						movingDown  = false;
	/**
	 * Columns requested by gestures or the side buttons since the last frame; onDrawFrame applies
	 * as much of it as fits and sets it back to zero.
	 */
	public static int sideOffset = 0;
	private Paint paint;
	private Canvas canvas;
	private Bitmap text;
	/**
	 * freeze copies Data.freeze at the start of each frame and stops movement; wait is true while
	 * a landed shape is in its 500 ms grace period.
	 */
	private static boolean freeze = false, wait = false;
	/**
	 * Vertical step for this frame: zero, minus one row height, or minus two when dropping.
	 */
	private static float move = 0f;
	private int rememberGameStatus;
	/**
	 * Each buffer holds one quad as a four-vertex triangle strip, or its texture coordinates,
	 * built in onSurfaceChanged with the quad's bottom-left corner at the origin.
	 */
	private FloatBuffer backgroundVertices, scoreVertices, scoreTex, backgroundTex, nameVertices, nameTex, darkVertices, signVertices, gameOverVertices, gameOverTex, fullTex, numberVertices,
		numberTex, goVertices, goTex, winVertices, loseVertices, winTex, loseTex, gameScoreVertices;
	/**
	 * Five tail strips, index i being i + 1 bricks wide, so a shape's tail is picked with dimX -
	 * 1.
	 */
	private FloatBuffer[] tailVertices;
	/**
	 * Zero means no grace period is running; otherwise it holds the time the active shape first
	 * rested on its landing row.
	 */
	private static long startWaitTime = 0;
	
	private FloatBuffer pauseVertices;
	
	/**
	 * Design aspect, height over width: 800 / 480, about 1.667.
	 */
	private float ratio;
	
	/**
	 * Random attributes of the next preview shape; only the values from the latest draw are kept.
	 */
	private static int nextType, nextAngle, nextColor;
	private static Shape mPreview;
	private Random rand = new Random(System.nanoTime());
	/**
	 * Multiplayer speed level for the current round, turned into the step interval in ms.
	 */
	private static float speedModifier;
	
	/**
	 * Drop tail stretch: tailScale grows each step by 1 + 1 / tailScaleFactor while
	 * tailScaleFactor rises, and newShape resets both to 1.
	 */
	private float tailScaleFactor = 1;
	private float tailScale = 1;
	
	/**
	 * Animation state shared by every sign: opacity fades 0 to 1, scale shrinks 2 to 1, and
	 * signOffsetX multiplies the sign's x offset so it slides from twice its distance to its
	 * place. Any code starting a new sign must reset these.
	 */
	private static float signOpacity = 0f, signScale = 2f, signOffsetX = 2f, signOffsetY = 0f;
	/**
	 * Texture index of the countdown digit on screen; the countdown steps it from TEXTURE_3 to
	 * TEXTURE_2 to TEXTURE_1.
	 */
	private static int signFrameCounter = 0, signT = Data.TEXTURE_3;
	/**
	 * Each flag turns true when its sign has run its course; the state machine checks them to
	 * advance and clears them when a new round or game begins.
	 */
	private static boolean countdownDrawn = false,
							signGoDrawn = false,
							signGameOverDrawn = false,
							signWinDrawn = false,
							signLoseDrawn = false,
							signRoundDrawn = false,
							signPauseDrawn = false,
							signResultDrawn = false;

	
	private FloatBuffer pauseSignVertices;
	
	/**
	 * Localised labels read from R.array.Game in the constructor and drawn into the label and
	 * score textures.
	 */
	private static String 	menuString,
							soundString,
							scoreString,
							holdString,
							nextString,
							sendString, cameString,
							speedString;
	
	private FloatBuffer roundVertices;
	
	/**
	 * Decorative shapes that rain across the screen during the final battle result; the list
	 * persists between frames.
	 */
	private static ArrayList<Shape> fallshapes = new ArrayList<Shape>();
	
	private FloatBuffer buttonsVertices;
	
	/**
	 * On-screen button latches set by touch and cleared on ACTION_UP; onDrawFrame polls them every
	 * 100 ms so a held button keeps acting.
	 */
	private boolean rightButtonPressed = false, leftButtonPressed = false, downButtonPressed = false;
	
	
	/**
	 * Milliseconds between one-row steps, computed as 2000 divided by (level + 1), with a divisor
	 * of 20 at the top level.
	 */
	private static int speed;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public GameRenderer(Context con, GameActivity.CallBackClass callback){
		// Setup is skipped when the status is already 207, so that state and whatever the previous
		// renderer left survive; the callback is always the newest. newShape runs first, so
		// mActive takes the old preview (null on the very first construction) and a fresh preview
		// is made. R.array.Game must hold at least eight entries in the order read below.
		Log.d("RENDERER", "constructed");
		context = con;
		interfaceCallBack = callback;
		if(Data.sGameStatus != Data.STAT_PAUSED){
			mHolded = null;
			newShape();
			countdownDrawn		= false;
			signGoDrawn			= false;
			signGameOverDrawn	= false;
			signWinDrawn		= false;
			signLoseDrawn		= false;
			signRoundDrawn		= false;
			
			signT = Data.TEXTURE_3;
			signFrameCounter = 0;
			
			
			signOpacity = 0f;
			signScale = 2f;
			signOffsetX = 2f;
			signOffsetY = 0f;
			signFrameCounter = 0;
			

			menuString = con.getResources().getStringArray(R.array.Game)[0];
			soundString = con.getResources().getStringArray(R.array.Game)[1];
			holdString = con.getResources().getStringArray(R.array.Game)[2];
			nextString = con.getResources().getStringArray(R.array.Game)[3];
			sendString = con.getResources().getStringArray(R.array.Game)[4];
			cameString = con.getResources().getStringArray(R.array.Game)[5];
			scoreString = con.getResources().getStringArray(R.array.Game)[6];
			speedString = con.getResources().getStringArray(R.array.Game)[7];
			// Starts the loading status chain that onSurfaceCreated and onSurfaceChanged advance.
			Data.sGameStatus = Data.STAT_LOADING_START;
		}
	}
	
	/**
	 * Runs on the GL thread each time the context is created, so every texture is uploaded again
	 * here; status becomes the texture-loading state unless the game is paused, which keeps the
	 * pause intact.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("RENDERER", "onSurfaceCreated");
		
		if(Data.sGameStatus != Data.STAT_PAUSED)Data.sGameStatus = Data.STAT_LOADING_TEX;
		// Clear colour matches the 0xFF171B24 fill of the name label (23, 27 and 36 out of 255),
		// so that label blends with the empty screen.
		gl.glClearColor(0.09019f, 0.1058f, 0.1411f, 1.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Reserves 50 texture names into Data.textureIDs; every Data.TEXTURE_* index used later
		// must fall below 50 to point at a name made here.
		gl.glGenTextures(50, Data.textureIDs, 0);
		Paint txtPaint = new Paint();
		// Name bar label: a 512x128 bitmap filled with the background colour, with the menu and
		// sound strings drawn at x 80 and 265 on baseline 64, uploaded to TEXTURE_NAME.
		Bitmap bmp2 = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);
    	Canvas cnvs2 = new Canvas(bmp2);
    	txtPaint.setColor(0xFF171B24);
    	cnvs2.drawPaint(txtPaint);
    	txtPaint.setAntiAlias(true);
    	txtPaint.setColor(0xFFD9D9D9);
    	txtPaint.setTextSize(36);
    	txtPaint.setStyle(Paint.Style.FILL);
    	// The same Impact.ttf asset is loaded for every label here and again for the score paint.
    	txtPaint.setTypeface(Typeface.createFromAsset(context .getAssets(), "Impact.ttf"));
    	cnvs2.drawText(menuString, 80, 64, txtPaint);
    	cnvs2.drawText(soundString, 265, 64, txtPaint);
    	
    	//load text title 20 - name
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_NAME]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_NAME]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		
		// texImage2D has copied the pixels into GL, so the bitmap can be recycled at once.
		bmp2.recycle();
    	
    	// Hold label: 128x32, transparent, 30 px text at x 34 on baseline 31, uploaded to
    	// TEXTURE_HOLD; the next-label bitmap below keeps the same size and text settings.
    	bmp2 = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
    	cnvs2 = new Canvas(bmp2);
    	txtPaint.setColor(0x00000000);
    	cnvs2.drawPaint(txtPaint);
    	txtPaint.setColor(0xFFD9D9D9);
		txtPaint.setTextSize(30);
    	txtPaint.setStyle(Paint.Style.FILL);
    	txtPaint.setTypeface(Typeface.createFromAsset(context .getAssets(), "Impact.ttf"));
    	cnvs2.drawText(holdString, 34, 31, txtPaint);
		
    	//load texture title 21 - hold
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_HOLD]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_HOLD]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
    	
		bmp2.recycle();
		
		bmp2 = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
    	cnvs2 = new Canvas(bmp2);
    	txtPaint.setColor(0x00000000);
    	cnvs2.drawPaint(txtPaint);
    	txtPaint.setColor(0xFFD9D9D9);
    	txtPaint.setTypeface(Typeface.createFromAsset(context .getAssets(), "Impact.ttf"));
    	cnvs2.drawText(nextString, 34, 31, txtPaint);
    	//load texture title 22 - next
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_NEXT]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_NEXT]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		
		
		bmp2.recycle();
		
		
		
    	// bitmap starts as the recycled label bitmap only so the variable has a value; each
    	// successful decode below assigns a new one.
    	InputStream is = null;
    	Bitmap bitmap = bmp2;
    	
        //load textures
        for(int i = 0; i < Data.bricks.length; ++i){
        	// Parameters set before this bind still go to the texture bound last; the second block
        	// below, set after the bind, is what gives textureIDs[i + Data.TEXTURE_REDB] its filters.
        	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_REDB]);
    		
    		is = context .getResources().openRawResource(Data.bricks[i]);
    		
          
            // A failed decode is only logged; the finally block closes the raw resource stream in
            // every case.
            try {
                bitmap = BitmapFactory.decodeStream(is);
            }catch(Exception e){
            	Log.d("RENDERER", "f1");
            } finally {
                try {
                    is.close();
                }catch(IOException e){
                	Log.d("RENDERER", "f11");
                }
            }
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_REDB]);
    		
    		is = context .getResources().openRawResource(Data.bricks[i]);
    		
          
            try {
                bitmap = BitmapFactory.decodeStream(is);
            }catch(Exception e){
            	Log.d("RENDERER", "f1");
            } finally {
                try {
                    is.close();
                }catch(IOException e){
                	Log.d("RENDERER", "f11");
                }
            }
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        
        // Layout uses a fixed 480x800 design size rather than any bitmap's size; ratio 800 / 480 =
        // 1.667 decides in onSurfaceChanged which screen side limits the fit.
        bgWidth = 480;
        bgHeight = 800;
        ratio = (float)bgHeight / bgWidth;
        
        Log.d("RENDERER", "ratio: " + ratio + " H: " + bitmap.getHeight() + " W: " + bitmap.getWidth());
        
        //load glows
        for(int i = 0; i < Data.glows.length; ++i){
			// Glow images go to consecutive texture slots from TEXTURE_GL_RED, in the order of
			// Data.glows, with the same load pattern as the bricks.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_GL_RED]);
			is = context .getResources().openRawResource(Data.glows[i]);
            
            try {
                bitmap = BitmapFactory.decodeStream(is);
            }catch(Exception e){
            	Log.d("RENDERER", "f3");
            } finally {
                try {
                    is.close();
                }catch(IOException e){
                	Log.d("RENDERER", "f31");
                }
            }
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_GL_RED]);
			is = context .getResources().openRawResource(Data.glows[i]);
            
            try {
                bitmap = BitmapFactory.decodeStream(is);
            }catch(Exception e){
            	Log.d("RENDERER", "f3");
            } finally {
                try {
                    is.close();
                }catch(IOException e){
                	Log.d("RENDERER", "f31");
                }
            }
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        
        // Slot 0 of otherTextures is the background, chosen per mode before loading; the rest land
        // at TEXTURE_BG + i, so the array order fixes which TEXTURE_* constant names which image.
        if(Data.sGameMode == Data.SINGLE_PLAYER){
        	Data.otherTextures[0] = R.drawable.bg;
		} else {
			Data.otherTextures[0] = R.drawable.bg_mp;
		}
        
        for(int i = 0; i < Data.otherTextures.length; ++i){
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_BG]);
			is = context .getResources().openRawResource(Data.otherTextures[i]);
            
            try {
                bitmap = BitmapFactory.decodeStream(is);
            }catch(Exception e){
            	Log.d("RENDERER", "f3");
            } finally {
                try {
                    is.close();
                }catch(IOException e){
                	Log.d("RENDERER", "f31");
                }
            }
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_BG]);
			is = context .getResources().openRawResource(Data.otherTextures[i]);
            
            try {
                bitmap = BitmapFactory.decodeStream(is);
            }catch(Exception e){
            	Log.d("RENDERER", "f3");
            } finally {
                try {
                    is.close();
                }catch(IOException e){
                	Log.d("RENDERER", "f31");
                }
            }
            
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        
        // Reports the GL error state once, after all uploads.
        Log.d("RENDERER", "error: " + gl.glGetError());
        Log.d("RENDERER", "textures loaded");
	}

	/**
	 * Called after creation and on every size change; sets up a pixel-unit orthographic
	 * projection, fits the layout, rescales the game data and rebuilds all quad buffers, the score
	 * paint and the step interval.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if(Data.sGameStatus != Data.STAT_PAUSED)Data.sGameStatus = Data.STAT_LOADING_INIT;
		this.height = height;
		this.width = width;
		
		// The projection centres the origin: x runs from -width/2 to width/2 and y from -height/2
		// to height/2 with one unit per pixel, so HUD offsets are relative to the screen middle.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		Log.d("RENDERER", "W: " + width + " H: " + height);
		GLU.gluOrtho2D(gl, -width/2, width/2, -height/2, height/2);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		Log.d("RENDERER", "ratio: " + height / (float)width);
		// Fits the design rectangle: on a 720x1280 surface (1.778 > 1.667) width limits, giving
		// 720 x 1200 and scales of 1.5; on 800x1280 (1.6) height limits, giving 768 x 1280 and
		// scales of 1.6.
		if(ratio < height / (float)width){
			hscaled = width * ratio;
			wscaled = width;
			Log.d("RENDERER", "1 Hscaled: " + hscaled + " Wscaled: " + wscaled);
		} else {
			hscaled = height;
			wscaled = height / ratio;
			Log.d("RENDERER", "2 Hscaled: " + hscaled + " Wscaled: " + wscaled);
		}
		
		hscale = hscaled / 800;
		wscale = wscaled / 480;
		
		Log.d("RENDERER", "W scale: " + wscale + " H scale: " + hscale);
		
		// initAll rescales Data and rebuilds both grids; it must run before the offsets below,
		// which read Data.W, Data.H and the grid offsets. When paused the old grid values are
		// kept.
		if(Data.sGameStatus != Data.STAT_PAUSED)initAll();
		
		// All HUD offsets are multiples of Data.W and Data.H added to the grid offsets, so they
		// scale with the fitted layout.
		transXnumbers = Data.GRID_OFFSET_X - (Data.W / 0.81F);
		transYnumbers = Data.GRID_OFFSET_Y + (Data.H * 10F / 0.81F);
		
		transXsign1 = Data.GRID_OFFSET_X - (Data.W * 3.5F / 0.81F);
		transYsign1 = Data.GRID_OFFSET_Y + (Data.H * 10F / 0.81F);
		
		transXsign2 = Data.GRID_OFFSET_X - (Data.W * 4.5F / 0.81F);
		transYsign2 = Data.GRID_OFFSET_Y + (Data.H * 10F / 0.81F);
		
		transXsign3 = Data.GRID_OFFSET_X - (Data.W * 4F / 0.81F);
		transYsign3 = Data.GRID_OFFSET_Y + (Data.H * 13F / 0.81F);
		
		transXname = Data.GRID_OFFSET_X - (7F * Data.H);
		transYname = Data.GRID_OFFSET_Y + (23F * Data.H);
		
		transXhold = Data.GRID_OFFSET_X + (Data.W * 5.5F / 0.81F);
		transYhold = (5F * Data.H) / 0.81F;
		
		
		transXnext = Data.GRID_OFFSET_X + (Data.W * 5.5F / 0.81F);
		transYnext = (9.4F * Data.H) / 0.81F;
		
		// Bottom-left corner of the wscaled x hscaled background, which centres it on the screen.
		transXbg = - (wscaled / 2);
		transYbg = - (hscaled / 2);	//the draw follows Matrix.offset
		
		transXpause = Data.GRID_OFFSET_X - (5.75F * Data.H);
		transYpause = Data.GRID_OFFSET_Y + (24.25F * Data.H);
		
		transXsound = Data.GRID_OFFSET_X - (-1.5F * Data.H);
		transYsound = Data.GRID_OFFSET_Y + (24.25F * Data.H);
		
		transXgameScore = Data.GRID_OFFSET_X + (7F * Data.H);
		transYgameScore = Data.GRID_OFFSET_Y + (23.25F * Data.H);
		
		transXscore = Data.GRID_OFFSET_X + (Data.W * 5.5F / 0.81F);
		transYscore = -(Data.H * 5.2F) / 0.81F;
		
		transXbuttons = Data.GRID_OFFSET_X - (Data.W * 5.2F / 0.81F);
		transYbuttons = -(Data.H * 12F) / 0.81F;
		
		// Quad vertices in triangle-strip order: bottom-left, bottom-right, top-left, top-right,
		// three floats each.
		float[] bgVertArray = {0, 0, 0,
								wscaled, 0, 0,
								0, hscaled, 0,
								wscaled, hscaled, 0};
		
		// GL pointer calls need direct, native-order buffers; put() advances the position, so
		// position(0) rewinds it for GL to read from the first vertex. bb.clear() resets only the
		// byte buffer's own position. The same pattern builds every buffer below.
		ByteBuffer bb = ByteBuffer.allocateDirect(bgVertArray.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		backgroundVertices = bb.asFloatBuffer();
		backgroundVertices.put(bgVertArray);
		backgroundVertices.position(0);
		bb.clear();
		
		float[] txv1 = {0, 0, 0,
						3.5f * Data.W / 0.81F, 0, 0,
						0, 7f * Data.H / 0.81F, 0,
						3.5f * Data.W / 0.81F, 7f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv1.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		scoreVertices = bb.asFloatBuffer();
		scoreVertices.put(txv1);
		scoreVertices.position(0);
		bb.clear();
		
		float[] txv2 = {0, 0, 0,
						16f * Data.W / 0.81F, 0, 0,
						0, 3f * Data.H / 0.81F, 0,
						16f * Data.W / 0.81F, 3f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv2.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		nameVertices = bb.asFloatBuffer();
		nameVertices.put(txv2);
		nameVertices.position(0);
		bb.clear();
		
		//sign
		float[] txv3 = {0, 0, 0,
						3.5f * Data.W / 0.81F, 0, 0,
						0, 0.875f * Data.H / 0.81F, 0,
						3.5f * Data.W / 0.81F, 0.875f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv3.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		signVertices = bb.asFloatBuffer();
		signVertices.put(txv3);
		signVertices.position(0);
		bb.clear();
		
		float[] txv7 = {0, 0, 0,
				10f * Data.W / 0.81F, 0, 0,
				0, 10f * Data.H / 0.81F, 0,
				10f * Data.W / 0.81F, 10f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv7.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		gameOverVertices = bb.asFloatBuffer();
		gameOverVertices.put(txv7);
		gameOverVertices.position(0);
		bb.clear();
		
		float[] txv7a = {0, 0, 0,
				13f * Data.W / 0.81F, 0, 0,
				0, 5f * Data.H / 0.81F, 0,
				13f * Data.W / 0.81F, 5f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv7a.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		winVertices = bb.asFloatBuffer();
		winVertices.put(txv7a);
		winVertices.position(0);
		bb.clear();
		
		float[] txv7b = {0, 0, 0,
				11f * Data.W / 0.81F, 0, 0,
				0, 5f * Data.H / 0.81F, 0,
				11f * Data.W / 0.81F, 5f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv7b.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		loseVertices = bb.asFloatBuffer();
		loseVertices.put(txv7b);
		loseVertices.position(0);
		bb.clear();
		
		
		float[] txv8 = {0, 0, 0,
				4f * Data.W / 0.81F, 0, 0,
				0, 7f * Data.H / 0.81F, 0,
				4f * Data.W / 0.81F, 7f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv8.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		numberVertices = bb.asFloatBuffer();
		numberVertices.put(txv8);
		numberVertices.position(0);
		bb.clear();
		
		float[] txv9 = {0, 0, 0,
				10f * Data.W / 0.81F, 0, 0,
				0, 9f * Data.H / 0.81F, 0,
				10f * Data.W / 0.81F, 9f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv9.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		goVertices = bb.asFloatBuffer();
		goVertices.put(txv9);
		goVertices.position(0);
		bb.clear();
		
		//tail quads, one per shape width (1 to 5 bricks)
		float[] tmp1 = {0, 0, 0,
						0, 0, 0,
						0, 1f * Data.H / 0.81F, 0,
						0, 1f * Data.H / 0.81F, 0};
		
		tailVertices = new FloatBuffer[5];
		for(int i = 0; i < 5; ++i){
			
			tmp1[3] += Data.W;
			tmp1[9] += Data.W;
		
			
			bb = ByteBuffer.allocateDirect(tmp1.length * 4 * 8);
			bb.order(ByteOrder.nativeOrder());
			tailVertices[i] = bb.asFloatBuffer();
			tailVertices[i].put(tmp1);
			tailVertices[i].position(0);
			bb.clear();
		}
		
		//pause texture
		float[] txv11 = {	0, 0, 0,
							0.9f * Data.W / 0.81F, 0, 0,
							0, 0.9f * Data.H / 0.81F, 0,
							0.9f * Data.W / 0.81F, 0.9f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv11.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		pauseVertices = bb.asFloatBuffer();
		pauseVertices.put(txv11);
		pauseVertices.position(0);
		bb.clear();
		
		//round sign
		float[] txv12 = {	0, 0, 0,
							13f * Data.W / 0.81F, 0, 0,
							0, 4f * Data.H / 0.81F, 0,
							13f * Data.W / 0.81F, 4f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv12.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		roundVertices = bb.asFloatBuffer();
		roundVertices.put(txv12);
		roundVertices.position(0);
		bb.clear();
		
		// game status (round score) vertices
		float[] txv13 = {	0, 0, 0,
				4f * Data.W / 0.81F, 0, 0,
				0, 2f * Data.H / 0.81F, 0,
				4f * Data.W / 0.81F, 2f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv13.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		gameScoreVertices = bb.asFloatBuffer();
		gameScoreVertices.put(txv13);
		gameScoreVertices.position(0);
		bb.clear();
		
		//dark overlay quad
		float[] txv6 = {	0, 0, 0,
				width, 0, 0,
				0, height, 0,
				width, height, 0};
		
		bb = ByteBuffer.allocateDirect(txv6.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		darkVertices = bb.asFloatBuffer();
		darkVertices.put(txv6);
		darkVertices.position(0);
		bb.clear();
		
		//pause sign
		float[] txv10 = {	0, 0, 0,
							11f * Data.W / 0.81F, 0, 0,
							0, 5.5f * Data.H / 0.81F, 0,
							11f * Data.W / 0.81F, 5.5f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv10.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		pauseSignVertices = bb.asFloatBuffer();
		pauseSignVertices.put(txv10);
		pauseSignVertices.position(0);
		bb.clear();
		
		//on-screen buttons
		float[] txv14 = {	0, 0, 0,
							14f * Data.W / 0.81F, 0, 0,
							0, 7f * Data.H / 0.81F, 0,
							14f * Data.W / 0.81F, 7f * Data.H / 0.81F, 0};
		
		bb = ByteBuffer.allocateDirect(txv14.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		buttonsVertices = bb.asFloatBuffer();
		buttonsVertices.put(txv14);
		buttonsVertices.position(0);
		bb.clear();
		
		// Texture coordinates follow the same strip order with v flipped, so the bottom-left
		// vertex takes the bottom of the image region. The background samples only u 0..15/16 and
		// v 0..25/32 of its texture.
		float[] txt1 = {	0, 25f / 32, 15f / 16, 25f / 32,
				0, 0,
				15f / 16, 0};
		
		bb = ByteBuffer.allocateDirect(txt1.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		backgroundTex = bb.asFloatBuffer();
		backgroundTex.put(txt1);
		backgroundTex.position(0);
		bb.clear();
		
		float[] txt2 = {	0, 4f / 5, 1, 4f / 5,
				0, 0,
				1, 0};
		
		bb = ByteBuffer.allocateDirect(txt2.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		gameOverTex = bb.asFloatBuffer();
		gameOverTex.put(txt2);
		gameOverTex.position(0);
		bb.clear();
		
		
		// round win #texture
		float[] txt2b = {	0, 11f / 16, 3f / 5, 11f / 16,
							0, 0,
							3f / 5, 0};
		
		bb = ByteBuffer.allocateDirect(txt2b.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		winTex = bb.asFloatBuffer();
		winTex.put(txt2b);
		winTex.position(0);
		bb.clear();
		
		// round lost #texture
		float[] txt2c = {	0, 11f / 16, 3f / 5, 11f / 16,
							0, 0,
							3f / 5, 0};
		
		bb = ByteBuffer.allocateDirect(txt2c.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		loseTex = bb.asFloatBuffer();
		loseTex.put(txt2c);
		loseTex.position(0);
		bb.clear();
		
		float[] txt3 = {	0, 4f / 5, 1,
							4f / 5,
							0, 0,
							1, 0};
		
		bb = ByteBuffer.allocateDirect(txt3.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		numberTex = bb.asFloatBuffer();
		numberTex.put(txt3);
		numberTex.position(0);
		bb.clear();
		
		float[] txt4 = {	0, 7f / 10, 9f / 10,
							7f / 10,
							0, 0,
							9f / 10, 0};
		
		bb = ByteBuffer.allocateDirect(txt4.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		goTex = bb.asFloatBuffer();
		goTex.put(txt4);
		goTex.position(0);
		bb.clear();
		
		float[] txt5 = {	0, 6f / 8, 1,
							6f / 8,
							0, 0,
							1, 0};
		
		bb = ByteBuffer.allocateDirect(txt5.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		nameTex = bb.asFloatBuffer();
		nameTex.put(txt5);
		nameTex.position(0);
		bb.clear();
		
		// Maps the whole texture; scoreTex shares this buffer.
		float[] txt6 = {	0, 1, 1,
				1,
				0, 0,
				1, 0};
		
		bb = ByteBuffer.allocateDirect(txt6.length * 4 * 8);
		bb.order(ByteOrder.nativeOrder());
		fullTex = bb.asFloatBuffer();
		fullTex.put(txt6);
		fullTex.position(0);
		bb.clear();
		
		scoreTex = fullTex;
		
		// Initial step interval: level 3 gives 2000 / 4 = 500 ms per row, level 9 uses the divisor
		// 20 for 100 ms. changeScore below may replace it in single player.
		if(Data.sGameMode == Data.SINGLE_PLAYER){
			speed = 2000 / (Prefs.speed == 9 ? 20 : Prefs.speed + 1);
		} else {
			speed = 2000 / (Prefs.startSpeed_MP == 9 ? 20 : Prefs.startSpeed_MP + 1);
		}
		

		// paint is created here, so changeScore and changeGameScore may only run after the first
		// onSurfaceChanged.
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.createFromAsset(context .getAssets(), "Impact.ttf"));
		paint.setAntiAlias(true);
		
		// Restarting both timers keeps the first frame from seeing a huge elapsed time and
		// stepping at once.
		lastMoveTime = startTime = System.currentTimeMillis();
		
		changeScore(gl);
		
		if(Data.sGameStatus != Data.STAT_PAUSED)Data.sGameStatus = Data.STAT_LOADING_DONE;
		
	}
	
	/**
	 * Hold is refused unless the game is running and not frozen. The first
	 * hold parks the active shape and promotes the preview. Later holds swap only if the held
	 * shape fits where the active one is, taking over its position.
	 */
	public void hold(){	//holds if possible, then it moves the stuff to top
		if(game && !freeze){
			if(mHolded == null){
				mHolded = mActive;
				newShape();
				SoundDude.holdSound();
				mHolded.prevTransY = 7F * Data.H;
			} else {
					SoundDude.holdSound();
					mHolded.posX = mActive.posX;
					mHolded.posY = mActive.posY;
					mHolded.transX = mActive.transX;
					mHolded.transY = mActive.transY;
				// When the held shape does not fit, nothing is swapped, though the sound has
				// played and mHolded keeps the copied coordinates.
				if(Matrix.isOkay(mHolded)){
					Shape tmp = mActive;
					mActive = mHolded;
					mHolded = tmp;
					mHolded.prevTransY = 6F * Data.H / 0.81F;
				}
			}
		}
	}
	
	/**
	 * Promotes the preview to active and draws a new preview: type from 0 to Data.matrix.length -
	 * 1, angle one of 0, 90, 180 or 270, colour 2 to 7. Each shape gets the next serial from
	 * Data.sShapesInGame.
	 */
	public void newShape(){
		nextType = rand.nextInt(Data.matrix.length);
		switch(rand.nextInt(4)){
		case 0: nextAngle = 0; break;
		case 1: nextAngle = 90; break;
		case 2: nextAngle = 180; break;
		case 3: nextAngle = 270; break;
		}
		nextColor = rand.nextInt(6) + 2;
		
		mActive = mPreview;
		mPreview = new Shape(Data.sShapesInGame++, nextAngle, nextType, nextColor);
		
		//reset tail scale
		tailScaleFactor = 1;
		tailScale = 1;
	}
	
	/**
	 * Recomputes the single-player speed from the score when speed-up is on, then redraws the
	 * score texture; callers run it after any score change.
	 */
	public void changeScore(GL10 gl){
		// The level is Prefs.speed plus a bonus that grows on reaching scores 5, 10, 25, 50, 75,
		// 100, 150 and 200, with divisor 20 once past 9. With Prefs.speed 3 and score 30 the level
		// is 6, so 2000 / 6 = 333 ms; with score 0 it is 2000 / 3 = 666 ms. From 300 on the last
		// speed stays.
		if(Data.sGameMode == Data.SINGLE_PLAYER && Prefs.speedup){
			if(Data.myScore < 5){
				speed = 2000 / (Prefs.speed <= 9 ? Prefs.speed : 20);
			} else if(Data.myScore < 10){
				speed = 2000 / (Prefs.speed + 1 <= 9 ? Prefs.speed + 1 : 20);
			} else if(Data.myScore < 25){
				speed = 2000 / (Prefs.speed + 2 <= 9 ? Prefs.speed + 2 : 20);
			} else if(Data.myScore < 50){
				speed = 2000 / (Prefs.speed + 3 <= 9 ? Prefs.speed + 3 : 20);
			} else if(Data.myScore < 75){
				speed = 2000 / (Prefs.speed + 4 <= 9 ? Prefs.speed + 4 : 20);
			} else if(Data.myScore < 100){
				speed = 2000 / (Prefs.speed + 5 <= 9 ? Prefs.speed + 5 : 20);
			} else if(Data.myScore < 150){
				speed = 2000 / (Prefs.speed + 6 <= 9 ? Prefs.speed + 6 : 20);
			} else if(Data.myScore < 200){
				speed = 2000 / (Prefs.speed + 7 <= 9 ? Prefs.speed + 7 : 20);
			} else if(Data.myScore < 300){
				speed = 2000 / (Prefs.speed + 8 <= 9 ? Prefs.speed + 8 : 20);
			}
		}
		
    	// The score panel is a 128x256 bitmap: a small label and a large number on top, a second
    	// label and number below. Numbers shift left by 16 px per extra digit (x 48, 32, 16) so
    	// one to three digits line up.
    	text = Bitmap.createBitmap(128, 256, Bitmap.Config.ARGB_8888);
    	
    	canvas = new Canvas(text);
    	paint.setColor(0x00000000);
    	canvas.drawPaint(paint);
    	paint.setColor(0xFFD9D9D9);
    	paint.setTextSize(32);
    	
    	// Multiplayer shows rows sent and rows received; single player shows the score and the
    	// speed.
    	if(Data.sGameMode != Data.SINGLE_PLAYER){
    		canvas.drawText(sendString, 32, 32, paint);
    		paint.setTextSize(64);
    		// Clamps the stored score itself to 999 so it never needs four digits.
    		if(Data.myScore > 999)Data.myScore = 999;
    		if(Data.myScore > 99){canvas.drawText("" + Data.myScore, 16, 96, paint);
    		}else if(Data.myScore > 9){canvas.drawText("" + Data.myScore, 32, 96, paint);
    		}else {canvas.drawText("" + Data.myScore, 48, 96, paint);};
    		
    		paint.setTextSize(32);
    		canvas.drawText(cameString, 24, 136, paint);
    		paint.setTextSize(64);
    		if(Data.p2Score > 999)Data.p2Score = 999;
    		if(Data.p2Score > 99){canvas.drawText("" + Data.p2Score, 16, 200, paint);
    		}else if(Data.p2Score > 9){canvas.drawText("" + Data.p2Score, 32, 200, paint);
    		}else {canvas.drawText("" + Data.p2Score, 48, 200, paint);};
    		
    	} else {
    		canvas.drawText(scoreString, 25, 32, paint);
    		paint.setTextSize(64);
    		if(Data.myScore > 999)Data.myScore = 999;
    		if(Data.myScore > 99){canvas.drawText("" + Data.myScore, 16, 96, paint);
    		}else if(Data.myScore > 9){canvas.drawText("" + Data.myScore, 32, 96, paint);
    		}else {canvas.drawText("" + Data.myScore, 48, 96, paint);};
    		
    		paint.setTextSize(32);
    		canvas.drawText(speedString, 24, 136, paint);
    		paint.setTextSize(64);
    		// Speed as steps per second to one decimal: speed 333 gives 1000 / 333 = 3.003, shown
    		// as 3.0.
    		canvas.drawText("" + (Math.round((1000F / speed) * 10F) / 10F), 25, 200, paint);
    	}
    	
    	// Replaces the TEXTURE_SCORE image; the score quad in drawInterfaceBottomLVL shows it from
    	// the next draw. gl must be the current context, so this runs on the GL thread.
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_SCORE]);
    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, text, 0);
    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_SCORE]);
    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, text, 0);
    	
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    	
    	text.recycle();
    	
	}
	
	/**
	 * Draws the rounds tally as won : lost, for example 2 : 1, into the 128x64 TEXTURE_GAME_SCORE
	 * image, which only multiplayer shows.
	 */
	public void changeGameScore(GL10 gl){
		//round status texture # 45
		text = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888);
    	
    	canvas = new Canvas(text);
    	paint.setColor(0x00000000);
    	canvas.drawPaint(paint);
    	paint.setColor(0xFFD9D9D9);
    	paint.setTextSize(40);
    	
    	
    	canvas.drawText(Data.roundsWon + " : " + Data.roundsLost, 16, 40, paint);
    	
    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_GAME_SCORE]);
    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, text, 0);
    	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_GAME_SCORE]);
    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, text, 0);
    	
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    	
    	text.recycle();
	}
	
	
///////////////////////////////////////////////////////////////
//	 	touch input
//////////////////////////////////////////////////////////////
	public void newTouch(){
		// Re-enables gestures after a shape commit set ignoreGestures, so a swipe still in
		// progress cannot act on the next shape; ignored while no game runs or while frozen.
		if(game && !freeze)ignoreGestures = false;
	}

	/**
	 * Requests a hard drop; the next frames step two rows each time 20 ms have passed until the
	 * shape lands.
	 */
	public void drop(){
		if(game && !freeze && !ignoreGestures){
			drop = true;
			SoundDude.dropSound();
		}
	}

	/**
	 * Soft drop: steps every 35 ms until slowDown or the down-button poll clears it.
	 */
	public void speedUp(){
		if(game && !freeze && !ignoreGestures){
			fullSpeed = true;
		}
	}

	public void slowDown(){
		if(game && !freeze && !ignoreGestures){
			fullSpeed = false;
		}
	}

	/**
	 * No game check here, so a request made while no shape moves waits in sideOffset for the next
	 * running frame; two calls of +1 before a frame try a two-column move.
	 */
	public void moveAside(int offset){
		if(!freeze && !ignoreGestures){
			sideOffset = sideOffset + offset;
		}
	}

	/**
	 * Rotates the active shape by +90; blocked when paused as well as when frozen.
	 */
	public void spinRight(){
		if(game && mActive != null && !(freeze) && !ignoreGestures && Data.sGameStatus != Data.STAT_PAUSED){
			mActive.spin(90);
			SoundDude.rotateSound();
		}
	}

	public void spinLeft(){
		if(game && mActive != null && !(freeze) && !ignoreGestures && Data.sGameStatus != Data.STAT_PAUSED){
			mActive.spin(-90);
			SoundDude.rotateSound();
		}
	}

	/**
	 * Per-frame loop: caps the frame rate, works out this frame's step, runs the state machine for
	 * the current mode and status, then draws the pause screen, a sign, a grid animation or normal
	 * play. Several branches return early so nothing moves during signs.
	 */
	@Override
	public void onDrawFrame(GL10 gl){
		
		// The local freeze mirrors Data.freeze every frame, so other code controls pausing through
		// Data.freeze.
		if(Data.freeze){
			freeze = true;
		} else {
			freeze = false;
		}
		
		//end activity
		if(Data.sGameStatus == Data.STAT_TO_EXIT){
			// Switching to paused and frozen before finish() makes the rest of this frame and any
			// later ones only redraw the still field.
			Data.sGameStatus = Data.STAT_PAUSED;
			Data.freeze = true;
			interfaceCallBack.finish();
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// elapsedTime is the time since the previous frame began; a frame that came 12 ms after
		// the last sleeps 8 ms, capping the rate at 50 fps.
		endTime = System.currentTimeMillis();
		elapsedTime = endTime - startTime;
		
		startTime = System.currentTimeMillis();
		
		//limit fps to 50
		if(elapsedTime < 20){
			try {
				Thread.sleep(20 - elapsedTime);
			} catch (InterruptedException e) {}
		}
		//calculation of move
		if(startTime - lastMoveTime > (drop ? 20 : (fullSpeed ? 35 : speed)) && !freeze){
			move = drop ? - Data.H * 2 : - Data.H;
			lastMoveTime = startTime;
		} else {
			move = 0;
		}
		
		// Held buttons act every 100 ms: holding right moves one column per poll, and fullSpeed
		// follows the down button, overriding any swipe.
		if(Prefs.buttons && (startTime - lastQueryTime > 100)){
			lastQueryTime = startTime;
			if(rightButtonPressed)moveAside(1);
			if(leftButtonPressed)moveAside(-1);
			fullSpeed = downButtonPressed;
		}

		//pause
		if(Data.sGameStatus == Data.STAT_PAUSED){
			
			// Paused: redraws the field and shape without moving anything, then dims it with the
			// pause overlay.
			drawInterfaceBottomLVL(gl);

			Matrix.draw(gl);
			if(mActive != null)mActive.draw(gl);
			drawInterfaceUpperLVL(gl);
			
			signPause(gl);
		} else {
			
			// The first frame after a pause resets the shared sign animation so the next sign
			// starts fresh.
			if(signPauseDrawn){
				signPauseDrawn = false;
				signFrameCounter = 0;
				signOpacity = 0f;
				signScale = 2f;
				signOffsetX = 2f;
				signOffsetY = 0f;
			}
			
			//multiplayer mode
			if(Data.sGameMode == Data.MULTIPLAYER_CLIENT){
				
				// Runs once per round while the client is not yet ready: clears signs, scores,
				// grids, hold and row counters, picks a preview of type 1 to 7, sets the round
				// speed and reports BT_READY.
				if(Data.imReady == false && Data.sGameStatus == Data.STAT_WAITING){
					Log.d("GAME", "MP STAT_WAITING");
					Data.imReady = true;
					
					signGoDrawn			= false;
					countdownDrawn		= false;
					signRoundDrawn		= false;
					signResultDrawn		= false;
					signLoseDrawn		= false;
					signWinDrawn		= false;
					
					signFrameCounter	= 0;
					signT				= Data.TEXTURE_3;
					
					// Gestures stay off until the Go sign ends.
					ignoreGestures = true;
					
					
					Data.myScore = 0;
					Data.p2Score = 0;
					Matrix.reset();
					PreviewMatrix.reset();
					changeGameScore(gl);
					changeScore(gl);
					mHolded = null;
					Data.addRows = 0;
					Data.sendRows = 0;
					Data.p2Sync = 0;
					Data.mySync = 0;
					
					
					
					nextType = rand.nextInt(7) + 1;
					switch(rand.nextInt(4)){
					case 0: nextAngle = 0; break;
					case 1: nextAngle = 90; break;
					case 2: nextAngle = 180; break;
					case 3: nextAngle = 270; break;
					}
					nextColor = rand.nextInt(6) + 2;
					mPreview = new Shape(Data.sShapesInGame++, nextAngle, nextType, nextColor);
					
					// Here sRoundNumber counts the rounds already played. After one round the speed
					// is the average of start and final speed; e.g. 2 and 8 give 5, so speed =
					// 2000 / 6 = 333 ms. Otherwise each round played adds a rounds_MP-th of the gap
					// to the start speed. A modifier above 9.5 uses a divisor of 20 (100 ms).
					if(Data.sRoundNumber == 1){
						speedModifier = (Prefs.startSpeed_MP + Prefs.finalSpeed_MP) / 2F;
					} else {
						speedModifier = Prefs.startSpeed_MP + (float)(Prefs.finalSpeed_MP - Prefs.startSpeed_MP) / Prefs.rounds_MP * Data.sRoundNumber;
					}
					speed = (int)(2000F / (speedModifier > 9.5 ? 20F : speedModifier + 1F));
					BTCom.addEvent(BTCom.BT_READY);
				}
				
				// The client's own shape could not be placed: it reports BT_iFAIL once and leaves
				// the running state.
				if(!game && Data.sGameStatus == Data.STAT_RUNNING){
					Log.d("GAME", "MP STAT_RUNNING END");
					BTCom.addEvent(BTCom.BT_iFAIL);
					Data.sGameStatus = Data.STAT_DEFAULT;
				}
				
				//round sign and sign countdown are played by both
				if(Data.sGameStatus == Data.STAT_COUNTDOWN){
					if(!signRoundDrawn){
						drawInterfaceBottomLVL(gl);
						drawInterfaceUpperLVL(gl);
						signRound(gl);
						return;
					}
					if(!signGoDrawn){
						drawInterfaceBottomLVL(gl);
						drawInterfaceUpperLVL(gl);
						signCountDown(gl);
						return;
					}
					Data.sGameStatus = Data.STAT_ABOUT_TO_RUN;
				}
				
				if(Data.sGameStatus == Data.STAT_ABOUT_TO_RUN){
					Log.d("GAME", "MP STAT_ABOUT_TO_RUN");
					// Starts the round: zeroes the row counters, clears the opponent's dead flag
					// and the sign animation, promotes the preview and sets game true.
					Data.p2Score = 0;
					Data.myScore = 0;
					changeScore(gl);
					
					Data.p2IsDead = false;
					
					signFrameCounter = 0;
					signOffsetX = 2f;
					signOffsetY = 0f;
					signScale = 2f;
					signOpacity = 0f;
					
					newShape();
					game = true;
					Data.sGameStatus = Data.STAT_RUNNING;
				}
				
			} else if(Data.sGameMode == Data.MULTIPLAYER_SERVER){
				// Server side of the per-round reset; unlike the client it sends nothing here and
				// waits for Data.p2Ready.
				if(Data.imReady == false && Data.sGameStatus == Data.STAT_WAITING){
					Log.d("GAME", "MPS STAT_WAITING");
					
					Matrix.reset();
					PreviewMatrix.reset();
					
					Data.imReady = true;
					
					signGoDrawn			= false;
					countdownDrawn		= false;
					signRoundDrawn		= false;
					signResultDrawn		= false;
					signLoseDrawn		= false;
					signWinDrawn		= false;
					
					signFrameCounter	= 0;
					signT				= Data.TEXTURE_3;
					
					ignoreGestures = true;
					
					
					Data.myScore = 0;
					Data.p2Score = 0;
					changeGameScore(gl);
					changeScore(gl);
					mHolded = null;
					Data.addRows = 0;
					Data.sendRows = 0;
					Data.p2Sync = 0;
					Data.mySync = 0;
					
					
					
					nextType = rand.nextInt(7) + 1;
					switch(rand.nextInt(4)){
					case 0: nextAngle = 0; break;
					case 1: nextAngle = 90; break;
					case 2: nextAngle = 180; break;
					case 3: nextAngle = 270; break;
					}
					nextColor = rand.nextInt(6) + 2;
					mPreview = new Shape(Data.sShapesInGame++, nextAngle, nextType, nextColor);
					
					
					if(Data.sRoundNumber == 1){
						speedModifier = (Prefs.startSpeed_MP + Prefs.finalSpeed_MP) / 2F;
					} else {
						speedModifier = Prefs.startSpeed_MP + (float)(Prefs.finalSpeed_MP - Prefs.startSpeed_MP) / Prefs.rounds_MP * Data.sRoundNumber;
					}
					speed = (int)(2000F / (speedModifier > 9.5 ? 20F : speedModifier + 1F));
				}
				
				// Both sides ready: the server counts the round, tells the client to show the
				// round sign and countdown, and enters the countdown itself. The speed above was
				// computed before this increment.
				if(Data.p2Ready && Data.imReady && Data.sGameStatus == Data.STAT_WAITING){
					Log.d("GAME", "MPS STAT_WAITING2");
					Data.sRoundNumber++;
					
					BTCom.addEvent(BTCom.BT_ROUND);
					BTCom.addEvent(BTCom.BT_COUNTDOWN);
					Data.sGameStatus = Data.STAT_COUNTDOWN;
					
					try {Thread.sleep(100);} catch (InterruptedException e) {}
				}
				
				//round sign and sign countdown are played by both
				if(Data.sGameStatus == Data.STAT_COUNTDOWN){
					if(!signRoundDrawn){
						drawInterfaceBottomLVL(gl);
						drawInterfaceUpperLVL(gl);
						signRound(gl);
						return;
					}
					if(!signGoDrawn){
						drawInterfaceBottomLVL(gl);
						drawInterfaceUpperLVL(gl);
						signCountDown(gl);
						return;
					}
					Data.sGameStatus = Data.STAT_ABOUT_TO_RUN;
				}
				
				// The server decides each round: its own game ended with the opponent alive means
				// lost, the opponent dead means won, both dead is a draw. The event sent is the
				// result from the client's side, such as BT_RESULT_WIN when the server lost.
				if(Data.sGameStatus == Data.STAT_RUNNING){
					if(game){
						if(Data.p2IsDead){
							Data.sGameStatus = Data.STAT_ROUND_WON;
							game = false;
							BTCom.addEvent(BTCom.BT_RESULT_FAIL);
						}
					} else {
						if(Data.p2IsDead){	//both are dead
							Data.sGameStatus = Data.STAT_ROUND_BOTH_SUCK;
							BTCom.addEvent(BTCom.BT_RESULT_NONE);
						} else {
							Data.sGameStatus = Data.STAT_ROUND_LOST;
							BTCom.addEvent(BTCom.BT_RESULT_WIN);
						}
					}
				}
				
				if(Data.sGameStatus == Data.STAT_ABOUT_TO_RUN){
					Log.d("GAME", "MPS STAT_ABOUT_TO_RUN");
					Data.p2Score = 0;
					Data.myScore = 0;
					changeScore(gl);
					
					Data.p2IsDead = false;
					
					signFrameCounter = 0;
					signOffsetX = 2f;
					signOffsetY = 0f;
					signScale = 2f;
					signOpacity = 0f;
					
					newShape();
					game = true;
					Data.sGameStatus = Data.STAT_RUNNING;
				}
				
				
				
			} else	if(Data.sGameMode == Data.SINGLE_PLAYER){

				// Mode 101 flow: 204 resets and moves straight to 212; 212 shows the countdown one
				// frame at a time and then sets 205; 205 starts the game on the following frame.
				// mActive is null and game false from the 204 reset until newShape runs in 205,
				// and the NullPointerException catches further down cover the frame in between.
				if(Data.sGameStatus == Data.STAT_ABOUT_TO_RUN){
					Log.d("GAME", "SP STAT_ABOUT_TO_RUN");
					//reset everything
					Data.myScore = 0;
					changeScore(gl);
					signFrameCounter = 0;
					signOffsetX = 2f;
					signOffsetY = 0f;
					signScale = 2f;
					signOpacity = 0f;
					
					signGameOverDrawn = false;
					
					newShape();
					game = true;
					Data.sGameStatus = Data.STAT_RUNNING;
				}
				
				if(Data.sGameStatus == Data.STAT_WAITING){
					Log.d("GAME", "SP STAT_WAITING");
					//reset everything
					signGoDrawn			= false;
					countdownDrawn		= false;
					signRoundDrawn		= false;
					
					signFrameCounter	= 0;
					signOffsetX = 2f;
					signOffsetY = 0f;
					signScale = 2f;
					signOpacity = 0f;
					signT				= Data.TEXTURE_3;
					
					mActive = null;
					game = false;
					
					Data.mySync = 0;
					ignoreGestures = true;
					
					nextType = rand.nextInt(7) + 1;
					switch(rand.nextInt(4)){
					case 0: nextAngle = 0; break;
					case 1: nextAngle = 90; break;
					case 2: nextAngle = 180; break;
					case 3: nextAngle = 270; break;
					}
					nextColor = rand.nextInt(6) + 2;
					mPreview = new Shape(Data.sShapesInGame++, nextAngle, nextType, nextColor);
					Data.myScore = 0;
					changeScore(gl);
					mHolded = null;
					Matrix.reset();
					
					Data.sGameStatus = Data.STAT_COUNTDOWN;
					
				}

				//countdown before the game starts
				if(Data.sGameStatus == Data.STAT_COUNTDOWN){
					// Single player has no round sign and no sync wait, so only the digits and Go
					// are shown.
					if(!signGoDrawn){
						drawInterfaceBottomLVL(gl);
						drawInterfaceUpperLVL(gl);
						signCountDown(gl);
						return;
					}
					Data.sGameStatus = Data.STAT_ABOUT_TO_RUN;
					Log.d("GAME", "SP STAT_COUNTDOWN ENDS");
				}
				
			}
			
			// Normal frame: background and grid first, then exactly one of four phases in priority
			// order: cleared rows moving out, bricks dropping into gaps, incoming rows falling
			// from above, or normal play.
			drawInterfaceBottomLVL(gl);
			if(movingOut && !freeze){
				// When the move-out animation ends the grid is repaired and checked for bricks
				// left over gaps, which starts the move-down phase.
				movingOut = Matrix.moveOut(gl);
				if(!movingOut){
					Matrix.repair();
					movingDown = Matrix.hasFloating();	//if there are holes under or over some tiles, bricks should fall accordingly
				}
				drawInterfaceUpperLVL(gl);
			} else if(movingDown && !freeze){
				// After bricks settle the grid is scored again, so one clear can cascade: each new
				// clear sends its rows, updates the score and restarts move-out. With
				// Matrix.explode() returning 2, dif is 2 and BTCom.sendRows(2) is called.
				movingDown = Matrix.moveDown(gl);
				if(!movingDown){
					int oldscore = Data.myScore;
					Data.myScore += Matrix.explode();
					int dif = Data.myScore - oldscore;
					if(dif > 0){
						BTCom.sendRows(dif);
						changeScore(gl);
						Matrix.repair();
						movingOut = true;	//send the new bricks
					}
				}
				drawInterfaceUpperLVL(gl);
			} else if(bricksFalling && !freeze){
				// Incoming rows keep falling from above while the active shape keeps stepping and
				// is clamped at its landing height; a halt set here is handled by the next
				// normal-play frame.
				bricksFalling = Matrix.appear(gl);	//have to return to continue until appear phase ends
				
				if(mActive.transY + move > mActive.ghostTransY){
					mActive.transY += move;
				} else {
					mActive.transY = mActive.ghostTransY;
					halt = true;
				}
				// posY is the grid row nearest transY; transY at GRID_OFFSET_Y plus 5.2 rows gives
				// row 5.
				mActive.posY = Math.round((mActive.transY - Data.GRID_OFFSET_Y) / Data.H);
				mActive.draw(gl);
				
				if(!bricksFalling){
					int oldscore = Data.myScore;
					Data.myScore += Matrix.explode();
					int dif = Data.myScore - oldscore;
					if(dif > 0){
						BTCom.sendRows(dif);
						changeScore(gl);
						Matrix.repair();
						movingOut = true;	//send the new bricks
					}
				}
				drawInterfaceUpperLVL(gl);
			} else {
				
				// Each pending received row is inserted from below or dropped from above per
				// Data.fromBelow and Data.fromAbove, and counted in p2Score, which the panel shows
				// as rows received.
				if(Data.sGameMode != Data.SINGLE_PLAYER){
					if(Data.addARow()){
						if(Data.fromBelow)Matrix.appearBelow();
						if(Data.fromAbove)bricksFalling = Matrix.appear(gl);
						Data.p2Score++;
						changeScore(gl);
					}
				}
				
				//move and draw Shape
				try{
					if(game && !freeze){
						
						// Side moves apply only when not dropping and the grid is still; a request
						// that does not fit shrinks toward zero one column at a time, so +3 where
						// only +1 fits tries +3, +2, then +1.
						if(sideOffset != 0 && !drop && !Matrix.somethingIsMoving){
							int tmpX = mActive.posX;	//temp posX
							mActive.posX += sideOffset;
							
							//if new pos is not okay, step back towards the start until brick can fit
							while(!Matrix.isOkay(mActive)){
								Log.d("RENDERER", " adjusting offset: " + sideOffset);
								sideOffset += sideOffset > 0 ? -1 : 1;
								mActive.posX = tmpX + sideOffset;
							}
							
							// transX is rebuilt from the column, and the landing height is
							// recomputed for the new column.
							mActive.transX = Data.GRID_OFFSET_X + mActive.posX * Data.W;
							
							sideOffset = 0;
							
							//after changing of horizontal position, update translateTakedown
							mActive.calcGhostTranslateY();
							
							
						}
						// Steps down, but never below the landing height ghostTransY; reaching it
						// sets halt for this frame.
						if(mActive.transY + move > mActive.ghostTransY){
							mActive.transY += move;
						} else {
							mActive.transY = mActive.ghostTransY;
							halt = true;
						}
						
						mActive.posY = Math.round((mActive.transY - Data.GRID_OFFSET_Y) / Data.H);
						// Grace period: the first halted frame stamps startWaitTime, and the shape
						// is committed once 500 ms have passed, so it can still slide or rotate. A
						// hard drop skips the wait and shakes the grid.
						if(halt){
							halt = false;
							wait = true;
							if(startWaitTime == 0){
								startWaitTime = System.currentTimeMillis();
							}
							if(System.currentTimeMillis() - startWaitTime > 500){
								startWaitTime = 0;
								wait = false;
							}
							if(drop){
								Matrix.quake();	//does the quake
								drop = false;
								SoundDude.impactSound();
								wait = false;	//cancel waiting period
							}
							// Commit: Matrix.put returns false when the shape cannot be placed,
							// ending the game; otherwise the shape is drawn once and the preview
							// takes its place. Gestures stay blocked until the next touch.
							if(!wait){
								fullSpeed = false;
								ignoreGestures = true;
								game = Matrix.put(mActive);
								SoundDude.fixSound();
								if(game) {
									mActive.draw(gl);
									newShape();
								}

								// Scores the rows cleared by this commit, sends them to the
								// opponent and starts the move-out animation.
								int oldscore = Data.myScore;
								Data.myScore += Matrix.explode();
								int dif = Data.myScore - oldscore;
								if(dif > 0){
									BTCom.sendRows(dif);
									changeScore(gl);
									movingOut = true;
								}
								Log.d("RENDERER", "GAME: " + game);
							}
						}
						
					}
				} catch (NullPointerException e1){}
				// The drop tail goes before mActive.draw so it lies behind the shape.
				if(drop && !Matrix.somethingIsMoving && !freeze)drawTail(gl);
				try{
					mActive.draw(gl);
				} catch (NullPointerException e1){}
				
				drawInterfaceUpperLVL(gl);
				
				// Single-player game over happens once, on the first frame with game false while
				// still running: sound, the game-over callback, and a saved score if above zero,
				// keeping the best 100. The sign then draws every frame.
				if(Data.sGameMode == Data.SINGLE_PLAYER){
					if(!game){
						if(Data.sGameStatus == Data.STAT_RUNNING){
							Data.sGameStatus = Data.STAT_GAMEOVER;
							SoundDude.gameOverSound();
							interfaceCallBack.spawnGameover();
							
							if(Data.myScore > 0){
								ScoresDAO helper = new ScoresDAO(context);
								helper.insertRow(new Score(0, Prefs.name, Data.myScore, true));
								helper.leaveBest(100);
							}
						}
						if(Data.sGameStatus == Data.STAT_GAMEOVER){
							signGameOver(gl);
						}
					}
				} else {
					// Round end: the result sign plays until its flag is set; then a one-time step
					// guarded by mySync != 100 updates the tally, stops play, saves any nonzero
					// scores and sends BT_SYNC with mySync at 100.
					switch(Data.sGameStatus){
					case Data.STAT_ROUND_LOST:
						signLose(gl);
						if(signLoseDrawn){
							if(Data.mySync != 100){
								Data.roundsLost++;
								changeGameScore(gl);
								freeze = true;
								game = false;
								Data.imReady = false;
								if(Data.myScore + Data.p2Score > 0){	//save result if there is at least 1 point
									ScoresDAO helper = new ScoresDAO(context);
									if(Data.myScore > 0)helper.insertRow(new Score(0, Prefs.name, Data.myScore, true));
									if(Data.p2Score > 0)helper.insertRow(new Score(0, Prefs.namePl2, Data.p2Score, false));
									helper.leaveBest(100);
									Log.d("TMP", "WR name: " + Prefs.namePl2 + " len: " + Prefs.namePl2.length());
								}
								Data.mySync = 100;
								BTCom.addEvent(BTCom.BT_SYNC);
							}
							// The server moves on only when p2Sync equals mySync: with rounds_MP
							// 3, round 3 gives 3 + 1 > 3 and ends with the result screen, while an
							// earlier round reloads and waits for the next.
							if(Data.sGameMode == Data.MULTIPLAYER_SERVER && Data.mySync == Data.p2Sync){
								Data.p2Ready = false;
								if(Data.sRoundNumber + 1 > Prefs.rounds_MP){	//if no more rounds
									Data.sGameStatus = Data.STAT_GAME_RESULT;
									BTCom.addEvent(BTCom.BT_GAME_RESULT);
								} else {
									BTCom.addEvent(BTCom.BT_RELOAD);
									Data.sGameStatus = Data.STAT_WAITING;
								}
							}
						}
						break;
					case Data.STAT_ROUND_WON:
						signWin(gl);
						if(signWinDrawn){
							if(Data.mySync != 100){
								Data.roundsWon++;
								changeGameScore(gl);
								freeze = true;
								game = false;
								Data.imReady = false;
								if(Data.myScore + Data.p2Score > 0){	//save result if there is at least 1 point
									ScoresDAO helper = new ScoresDAO(context);
									if(Data.myScore > 0)helper.insertRow(new Score(0, Prefs.name, Data.myScore, true));
									if(Data.p2Score > 0)helper.insertRow(new Score(0, Prefs.namePl2, Data.p2Score, false));
									helper.leaveBest(100);
									Log.d("TMP", "WR name: " + Prefs.namePl2 + " len: " + Prefs.namePl2.length());
								}
								Data.mySync = 100;
								BTCom.addEvent(BTCom.BT_SYNC);
							}
							if(Data.sGameMode == Data.MULTIPLAYER_SERVER && Data.mySync == Data.p2Sync){
								Data.p2Ready = false;
								if(Data.sRoundNumber + 1 > Prefs.rounds_MP){	//if no more rounds
									Data.sGameStatus = Data.STAT_GAME_RESULT;
									BTCom.addEvent(BTCom.BT_GAME_RESULT);
								} else {
									BTCom.addEvent(BTCom.BT_RELOAD);
									Data.sGameStatus = Data.STAT_WAITING;
								}
							}
							
						}
						break;
					// A draw changes neither the rounds tally nor its texture, but otherwise ends
					// the round like a loss.
					case Data.STAT_ROUND_BOTH_SUCK:
						signLose(gl);
						if(signLoseDrawn){
							if(Data.mySync != 100){
								Data.imReady = false;
								freeze = true;
								game = false;
								if(Data.myScore + Data.p2Score > 0){	//save result if there is at least 1 point
									ScoresDAO helper = new ScoresDAO(context);
									if(Data.myScore > 0)helper.insertRow(new Score(0, Prefs.name, Data.myScore, true));
									if(Data.p2Score > 0)helper.insertRow(new Score(0, Prefs.namePl2, Data.p2Score, false));
									helper.leaveBest(100);
									Log.d("TMP", "WR name: " + Prefs.namePl2 + " len: " + Prefs.namePl2.length());
								}
								Data.mySync = 100;
								BTCom.addEvent(BTCom.BT_SYNC);
							}
							if(Data.sGameMode == Data.MULTIPLAYER_SERVER && Data.mySync == Data.p2Sync){
								Data.p2Ready = false;
								if(Data.sRoundNumber + 1 > Prefs.rounds_MP){	//if no more rounds
									Data.sGameStatus = Data.STAT_GAME_RESULT;
									BTCom.addEvent(BTCom.BT_GAME_RESULT);
								} else {
									BTCom.addEvent(BTCom.BT_RELOAD);
									Data.sGameStatus = Data.STAT_WAITING;
								}
							}
						}
						break;
					// The first result frame resets the animation left by the win or lose sign;
					// clearing those flags keeps the reset to that one frame. Equal tallies show
					// the won sign.
					case Data.STAT_GAME_RESULT:
						if(signWinDrawn || signLoseDrawn){
							signFrameCounter = 0;
							signOffsetX = 2f;
							signOffsetY = 0f;
							signScale = 2f;
							signOpacity = 0f;
							signLoseDrawn = false;
							signWinDrawn = false;
						}
						if(Data.roundsLost > Data.roundsWon){
							signBattleLost(gl);
						} else {
							signBattleWon(gl);
						}
						break;
					default:
						break;
					}
				}
				
			}
		}
	}
	
	
	

	/**
	 * Round-won sign: dims the screen, slides and fades the sign in, plays the sound at frame 10,
	 * and sets signWinDrawn at frame 100, when the counter wraps to zero while the sign stays
	 * drawn each frame.
	 */
	private void signWin(GL10 gl){
		
		if(signFrameCounter == 100){	//end of sign
			signFrameCounter = 0;
			signWinDrawn = true;
		}
		
		if(signFrameCounter == 10){
			SoundDude.winSound();
		}
		
		signFrameCounter++;
		
		//make every area except Sign gray
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// Blend ONE, ONE_MINUS_SRC_ALPHA treats colours as premultiplied, so the overlay with
		// alpha 0.8 keeps a fifth of the scene, and equal glColor4f channels fade the whole sign.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//dark overlay quad
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, darkVertices);
		
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		
		// The overlay quad starts at the origin, so shifting by half the surface moves it to the
		// bottom-left corner of the centred projection.
		gl.glTranslatef(-width/2, -height/2, 0);
		
		gl.glColor4f(0.01f, 0.01f, 0.01f, 0.8f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		
		
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		//win sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, winVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, winTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_WIN]);
		
		// Entry at 0.15 per frame: opacity reaches 0.9 after six frames and clamps to 1 on the
		// seventh, while offset and scale fall from 2 through 1.1 to 1 over the same frames.
		if(signFrameCounter <= 25){
			if(signOffsetX - 0.15f > 1)signOffsetX -= 0.15f; else signOffsetX = 1;
			if(signOpacity + 0.15f < 1)signOpacity += 0.15f; else signOpacity = 1;
			if(signScale - 0.15f > 1)signScale -= 0.15f; else signScale = 1;
		}
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		// Multiplying the x offset by signOffsetX starts the sign at twice its final distance from
		// the centre and slides it in as the factor falls to 1.
		gl.glTranslatef(transXsign2 * signOffsetX, transYsign2, 0);
		
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		
		gl.glScalef(signScale, signScale, 1);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Same as signWin with the lose texture and sound; a draw uses it too.
	 */
	private void signLose(GL10 gl){
		
		if(signFrameCounter == 100){	//end of sign
			signFrameCounter = 0;
			signLoseDrawn = true;
		}
		
		if(signFrameCounter == 10){
			SoundDude.loseSound();
		}
		
		signFrameCounter++;
		
		//make every area except Sign gray
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//dark overlay quad
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, darkVertices);
		
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		
		gl.glTranslatef(-width/2, -height/2, 0);
		
		gl.glColor4f(0.01f, 0.01f, 0.01f, 0.8f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		
		
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		//lose sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, loseVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, loseTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_LOSE]);
		
		if(signFrameCounter <= 25){
			if(signOffsetX - 0.15f > 1)signOffsetX -= 0.15f; else signOffsetX = 1;
			if(signOpacity + 0.15f < 1)signOpacity += 0.15f; else signOpacity = 1;
			if(signScale - 0.15f > 1)signScale -= 0.15f; else signScale = 1;
		}
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		gl.glTranslatef(transXsign2 * signOffsetX, transYsign2, 0);
		
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		
		gl.glScalef(signScale, signScale, 1);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Battle-won result: after 150 frames sets signResultDrawn, and meanwhile rains shapes of
	 * colour 3 behind the sign, one new shape every five frames.
	 */
	private void signBattleWon(GL10 gl){
		
		//quit condition
		if(signFrameCounter > 150){
			signResultDrawn = true;
		}
		
		//every 5 frames spawn a falling brick
		if(signFrameCounter % 5 == 0){
			//add new brick
			int type = rand.nextInt(7) + 1;
			int angle = 0;
			switch(rand.nextInt(4)){
			case 0: angle = 0; break;
			case 1: angle = 90; break;
			case 2: angle = 180; break;
			case 3: angle = 270; break;
			}
			
			Shape tmp = new Shape(0, angle, type, 3);
			// Each shape starts on the top edge at a random x in [-width, width) and then moves
			// W/10 right and one row down per frame.
			tmp.transX = (rand.nextInt(width * 2) - width);
			tmp.transY = height / 2;
			
			fallshapes.add(tmp);
		}
		
		signFrameCounter++;
		
		//make every area except Sign gray
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//dark overlay quad
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, darkVertices);
		
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		
		gl.glTranslatef(-width/2, -height/2, 0);
		
		gl.glColor4f(0.01f, 0.01f, 0.01f, 0.8f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();
		
		
		gl.glColor4f(1, 1, 1, 1);
		//falling blocks, removed once off screen
		for(int i = 0; i < fallshapes.size(); ++i){
			Shape tmp = fallshapes.get(i);
			// Shapes outside the band from -2 x height up to the top edge, or beyond plus or minus
			// width, leave the list.
			if(tmp.transY < -height * 2 || tmp.transY > height / 2 || tmp.transX < -width || tmp.transX > width){
				fallshapes.remove(i);
			}
			
			//tail
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tailVertices[0]);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, Data.fill[3]);
			gl.glPushMatrix();
			gl.glTranslatef(tmp.transX, tmp.transY + (tmp.dimY / 2) * Data.H, 0);
			// tailVertices[0] is one brick wide, so scaling x by dimX matches the shape's width,
			// and y by 10 gives a tail ten times the base height.
			gl.glScalef(tmp.dimX, 10, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
			tmp.drawNoGhostNoGlow(gl);
			tmp.transX += Data.W / 10;
			tmp.transY -= Data.H;
			
		}
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		//result sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, goVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_BATTLE_WON]);
		
		if(signFrameCounter <= 25){
			if(signOffsetX - 0.15f > 1)signOffsetX -= 0.15f; else signOffsetX = 1;
			if(signOpacity + 0.15f < 1)signOpacity += 0.15f; else signOpacity = 1;
			if(signScale - 0.15f > 1)signScale -= 0.15f; else signScale = 1;
		}
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		gl.glTranslatef(transXsign1 * signOffsetX, transYsign1, 0);
		
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		
		gl.glScalef(signScale, signScale, 1);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		
		
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	/**
	 * Same as signBattleWon but with colour 1 shapes and the lost texture.
	 */
	private void signBattleLost(GL10 gl){
		
		//quit condition
		if(signFrameCounter > 150){
			signResultDrawn = true;
		}
		
		//every 5 frames spawn a falling brick
		if(signFrameCounter % 5 == 0){
			//add new brick
			int type = rand.nextInt(7) + 1;
			int angle = 0;
			switch(rand.nextInt(4)){
			case 0: angle = 0; break;
			case 1: angle = 90; break;
			case 2: angle = 180; break;
			case 3: angle = 270; break;
			}
			
			Shape tmp = new Shape(0, angle, type, 1);
			tmp.transX = (rand.nextInt(width * 2) - width);
			tmp.transY = height / 2;
			
			fallshapes.add(tmp);
		}
		
		signFrameCounter++;
		
		//make every area except Sign gray
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//dark overlay quad
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, darkVertices);
		
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		
		gl.glTranslatef(-width/2, -height/2, 0);
		
		gl.glColor4f(0.01f, 0.01f, 0.01f, 0.8f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();
		
		
		gl.glColor4f(1, 1, 1, 1);
		//falling blocks, removed once off screen
		for(int i = 0; i < fallshapes.size(); ++i){
			Shape tmp = fallshapes.get(i);
			if(tmp.transY < -height * 2 || tmp.transY > height / 2 || tmp.transX < -width || tmp.transX > width){
				fallshapes.remove(i);
			}
			
			//tail
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tailVertices[0]);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, Data.fill[1]);
			gl.glPushMatrix();
			gl.glTranslatef(tmp.transX, tmp.transY + (tmp.dimY / 2) * Data.H, 0);
			gl.glScalef(tmp.dimX, 10, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
			tmp.drawNoGhostNoGlow(gl);
			tmp.transX += Data.W / 10;
			tmp.transY -= Data.H;
			
		}
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		//result sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, goVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_BATTLE_LOST]);
		
		if(signFrameCounter <= 25){
			if(signOffsetX - 0.15f > 1)signOffsetX -= 0.15f; else signOffsetX = 1;
			if(signOpacity + 0.15f < 1)signOpacity += 0.15f; else signOpacity = 1;
			if(signScale - 0.15f > 1)signScale -= 0.15f; else signScale = 1;
		}
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		gl.glTranslatef(transXsign1 * signOffsetX, transYsign1, 0);
		
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		
		gl.glScalef(signScale, signScale, 1);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		
		
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Pause overlay: dims the scene to 40%, and only when the other player paused, shows the pause
	 * sign sliding in over ten frames.
	 */
	private void signPause(GL10 gl){
		
		//update
		signFrameCounter++;
		if(signFrameCounter > 10){
			signPauseDrawn = true;
		}
		
		//make every area except Sign gray
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//pause quad
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, darkVertices);
		
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		
		gl.glTranslatef(-width/2, -height/2, 0);
		
		gl.glColor4f(0.01f, 0.01f, 0.01f, 0.6f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		
		
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		//pause sign
		
		
		if(signFrameCounter < 10){
			if(signOffsetX - 0.15f > 1)signOffsetX -= 0.15f; else signOffsetX = 1;
			if(signOpacity + 0.15f < 1)signOpacity += 0.15f; else signOpacity = 1;
			if(signScale - 0.15f > 1)signScale -= 0.15f; else signScale = 1;
		}
		
		if(Data.pausedByP2){
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pauseSignVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_PAUSE_SIGN]);
			
			gl.glPushMatrix();
			
			gl.glTranslatef(transXsign3 * signOffsetX, transYsign3, 0);
			
			gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
			
			gl.glScalef(signScale, signScale, 1);
			
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		gl.glColor4f(1, 1, 1, 1);
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Game-over sign: animates in over the first ten frames, sets signGameOverDrawn at frame 10,
	 * and keeps drawing every frame afterwards.
	 */
	private void signGameOver(GL10 gl){
		
		//update
		if(signFrameCounter == 10){
			signGameOverDrawn = true;
		}
		
		signFrameCounter++;
		
		//make every area except Sign gray
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//dark overlay quad
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, darkVertices);
		
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		
		gl.glTranslatef(-width/2, -height/2, 0);
		
		gl.glColor4f(0.01f, 0.01f, 0.01f, 0.8f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		
		
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		//game over sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, gameOverVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, gameOverTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_GAMEOVER]);
		
		if(signFrameCounter < 10){
			if(signOffsetX - 0.15f > 1)signOffsetX -= 0.15f; else signOffsetX = 1;
			if(signOpacity + 0.15f < 1)signOpacity += 0.15f; else signOpacity = 1;
			if(signScale - 0.15f > 1)signScale -= 0.15f; else signScale = 1;
		}
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		gl.glTranslatef(transXsign1 * signOffsetX, transYsign1, 0);
		
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		
		gl.glScalef(signScale, signScale, 1);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Counts down 3, 2, 1, Go. Each digit slides in over 30 frames, then drifts down 30 px and
	 * fades by 0.1 per frame; at frame 50 it sends a sync, and after that advances once both
	 * sides' sync counters match, or at once in single player.
	 */
	private void signCountDown(GL10 gl){
		
		if(countdownDrawn){
			signGo(gl);
			// After Go, signT goes back to TEXTURE_3 so the next countdown starts at three.
			signT = Data.TEXTURE_3;
		} else {
			
			
			if(signFrameCounter == 50){	//sync players before countdown
				Data.mySync++;
				BTCom.addEvent(BTCom.BT_SYNC);
			}
			
			if(signFrameCounter > 50){
				//single player, or both players in sync: next number
				if(Data.sGameMode == Data.SINGLE_PLAYER || Data.p2Sync == Data.mySync){
					signFrameCounter = 0;
					signOffsetX = 2f;
					signOffsetY = 0f;
					signScale = 2f;
					signOpacity = 0f;
					// On the last digit it switches to Go with its sound instead of drawing a
					// digit this frame.
					if(signT == Data.TEXTURE_1){
						countdownDrawn = true;
						SoundDude.goSound();
						signGo(gl);
						return;
					} else  if(signT == Data.TEXTURE_2){
						signT = Data.TEXTURE_1;
					} else if(signT == Data.TEXTURE_3){
						signT = Data.TEXTURE_2;
					}
				}
			}
			
			//update
			signFrameCounter++;
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			
			//sign
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, numberVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, numberTex);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[signT]);
			
			// The sound number counts up from 1 for TEXTURE_3 to 3 for TEXTURE_1, played ten
			// frames into each digit.
			if(signFrameCounter == 10)
				switch(signT){
				case Data.TEXTURE_1:
					SoundDude.countdownSound(3);
					break;
				case Data.TEXTURE_2:
					SoundDude.countdownSound(2);
					break;
				case Data.TEXTURE_3:
					SoundDude.countdownSound(1);
					break;
				}
			
			if(signFrameCounter > 30){
				signOffsetY -= 30f;
				if(signOpacity - 0.1f > 0)signOpacity -= 0.1f; else signOpacity = 0;
				
			} else {
				if(signOffsetX - 0.1f > 1)signOffsetX -= 0.1f; else signOffsetX = 1;
				if(signOpacity + 0.1f < 1)signOpacity += 0.1f; else signOpacity = 1;
				if(signScale - 0.1f > 1)signScale -= 0.1f; else signScale = 1;
			}
			
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef(transXnumbers * signOffsetX, transYnumbers + signOffsetY, 0);
			gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
			gl.glScalef(signScale, signScale, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			
			gl.glColor4f(1, 1, 1, 1);
			
			//disable stuff
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
		
	}
	
	/**
	 * Go sign: at frame 30 sends a sync and ends once both sides match, setting signGoDrawn and
	 * re-enabling gestures; after frame 25 it grows and fades by 0.3 per frame, gone on the fourth
	 * frame.
	 */
	private void signGo(GL10 gl){
		
		if(signFrameCounter == 30){
			Data.mySync++;
			BTCom.addEvent(BTCom.BT_SYNC);
		}
		if(signFrameCounter > 30 && (Data.sGameMode == Data.SINGLE_PLAYER || Data.mySync == Data.p2Sync)){
			signFrameCounter = 0;
			signOffsetX = 2f;
			signScale = 2f;
			signGoDrawn = true;
			ignoreGestures = false;
		} else {
		
		//update
		signFrameCounter++;
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		//sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, goVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, goTex);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_GO]);
		
		if(signFrameCounter > 25){
			signOffsetX += 0.3;
			signScale += 0.3f;
			if(signOpacity - 0.3f > 0)signOpacity -= 0.3f; else signOpacity = 0;
		} else {
			if(signOffsetX - 0.1f > 1)signOffsetX -= 0.1f; else signOffsetX = 1;
			if(signOpacity + 0.1f < 1)signOpacity += 0.1f; else signOpacity = 1;
			if(signScale - 0.1f > 1)signScale -= 0.1f; else signScale = 1;
		}
		
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXsign1 * signOffsetX, transYsign1, 0);
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		gl.glScalef(signScale, signScale, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		}
	}
	
	/**
	 * Round sign: sound at frame 20, sync at frame 100, finish once both sides agree. In the final
	 * round a sound plays only when ahead by two or more rounds (killSound) or level
	 * (roundSound(SoundDude.FINAL_ROUND)); otherwise it is silent.
	 */
	private void signRound(GL10 gl){
		
		if(signFrameCounter == 100){	//sync players before countdown
			Data.mySync++;
			BTCom.addEvent(BTCom.BT_SYNC);
		}
		// Ends once both sides sync after frame 100, or at once in single player; frames past 70
		// zoom the sign out and fade it by 0.3 per frame.
		if(signFrameCounter > 100 && (Data.sGameMode == Data.SINGLE_PLAYER || Data.mySync == Data.p2Sync)){
			signFrameCounter = 0;
			signOffsetX = 2f;
			signScale = 2f;
			signRoundDrawn = true;
		}
		
		if(signFrameCounter == 20){	//on round announce sound
			if(Data.sRoundNumber == Prefs.rounds_MP){	//final round
				if(Data.roundsWon > Data.roundsLost + 1){
					SoundDude.killSound();
				}
				if(Data.roundsWon == Data.roundsLost){
					SoundDude.roundSound(SoundDude.FINAL_ROUND);
				}
				
			} else {
				SoundDude.roundSound(Data.sRoundNumber);
			}
		}
		
		signFrameCounter++;
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		//sign
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, roundVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.sRoundNumber + Data.TEXTURE_ROUND_1 - 1]);	//round 1 uses texture 33
		
		if(signFrameCounter > 70){
			signOffsetX += 0.3;
			signScale += 0.3f;
			if(signOpacity - 0.3f > 0)signOpacity -= 0.3f; else signOpacity = 0;
		} else {
			if(signOffsetX - 0.1f > 1)signOffsetX -= 0.1f; else signOffsetX = 1;
			if(signOpacity + 0.1f < 1)signOpacity += 0.1f; else signOpacity = 1;
			if(signScale - 0.1f > 1)signScale -= 0.1f; else signScale = 1;
		}
		
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXsign2 * signOffsetX, transYsign2, 0);
		gl.glColor4f(signOpacity, signOpacity, signOpacity, signOpacity);
		gl.glScalef(signScale, signScale, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glColor4f(1, 1, 1, 1);
		
		//disable stuff
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Stretches a coloured tail above the dropping shape. On frames with a step, factor 1.25 gives
	 * scale 1 + 0.8 + 1 = 2.8, then factor 1.5 gives 2.8 + 0.667 + 1 = 4.47, so the tail grows by
	 * a little over one height per step.
	 */
	private void drawTail(GL10 gl){
		
		
		if(move != 0){
			tailScaleFactor += 0.25;	//adjust this value (higher => faster stretch)
			tailScale += 1 / tailScaleFactor + 1;
		}
		
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// dimX - 1 picks the strip with the same number of bricks, so dimX must lie between 1 and
		// 5.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tailVertices[mActive.dimX - 1]);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, Data.fill[mActive.color]);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(mActive.transX, mActive.transY + (mActive.dimY / 2 * Data.H), 0);
		gl.glScalef(1, tailScale, 1);	//stretch tail vertically
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		
	}
	
	/**
	 * Draws the HUD layer over the field: name bar, multiplayer tally, hold and next labels, pause
	 * and sound buttons, the opponent's preview in multiplayer, and the on-screen buttons when
	 * enabled.
	 */
	private void drawInterfaceUpperLVL(GL10 gl){
		
		//draw main interface
		gl.glEnable(GL10.GL_DITHER);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		//box 'name'
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, nameVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, nameTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_NAME]);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXname, transYname, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//MP game result box top left
		if(Data.sGameMode != Data.SINGLE_PLAYER){
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, gameScoreVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_GAME_SCORE]);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef(transXgameScore, transYgameScore, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			
		}
		
		//box 'hold'
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, signVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_HOLD]);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXhold, transYhold, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		//box 'next'
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, signVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_NEXT]);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXnext, transYnext, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		//pause and sound button
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pauseVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		// The pause button shows its hover image while the game is frozen.
		if(!freeze){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_PAUSE]);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_PAUSE_HOVER]);
		}
		
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXpause, transYpause, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pauseVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
		
		if(!SoundDude.muted){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_SOUND_ON]);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_SOUND_OFF]);
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXsound, transYsound, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		//opponent's field preview
		if(Data.sGameMode != Data.SINGLE_PLAYER){
			PreviewMatrix.draw(gl);
		}
		
		//on-screen buttons
		if(Prefs.buttons){
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buttonsVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, fullTex);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_BUTTONS]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        // Button opacity from Prefs.opacity in tenths: 6 gives 0.6 on all four channels, which
	        // with premultiplied blending fades the whole image.
	        float op = Prefs.opacity / 10F;
	        gl.glColor4f(op, op, op, op);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef(transXbuttons, transYbuttons, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			gl.glDisable(GL10.GL_BLEND);
			gl.glColor4f(1, 1, 1, 1);
		}
		
		//disable necessary
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
				
		//disable stuff
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	
	/**
	 * Lowest layer: background, score panel, the grid, then the next and held shapes. mPreview is
	 * read without a null check, so it must exist before any frame draws.
	 */
	private void drawInterfaceBottomLVL(GL10 gl){
		//draw BG (texture #23)
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backgroundVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, backgroundTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_BG]);
		
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(transXbg, transYbg - Matrix.offset, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		//score
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, scoreVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, scoreTex);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[Data.TEXTURE_SCORE]);
		
		//	draw score
		gl.glPushMatrix();
		
		gl.glTranslatef(transXscore, transYscore, 0);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		
		
		
		
		Matrix.draw(gl);
		mPreview.drawPreview(gl);
		if(mHolded != null) mHolded.drawPreview(gl);	
	}
	
	/**
	 * Handles taps on HUD areas in screen pixels with y growing downward; returns true for
	 * ACTION_UP and for handled taps.
	 */
	public boolean touch(float touchX, float touchY, int action){	//hold, pause, sound and on-screen buttons
		boolean flag = true;
		// Lifting a finger releases all three latched buttons.
		if(action == MotionEvent.ACTION_UP){	//both click and gesture
			if(Prefs.buttons){
				downButtonPressed = false;
				rightButtonPressed = false;
				leftButtonPressed = false;
			}
			flag = true;
		} else {
			// Any touch on the battle result screen leaves the game and tells the other side.
			if(Data.sGameStatus == Data.STAT_GAME_RESULT){
				interfaceCallBack.finish();
				BTCom.addEvent(BTCom.BT_EXIT);
			}
			if(action == MotionEvent.ACTION_DOWN){
				// Hold area: a box in the right quarter of the fitted area, a few rows below its
				// top; it answers in any status, since hold() checks the game state itself.
				if(touchX > ((width - wscaled) / 2) + wscaled * 0.75 && touchX < ((width - wscaled) / 2) + wscaled * 0.75 + Data.W * 3.2 / 0.81F
						&& touchY > ((height - hscaled) / 2) + Data.H * 6.8 / 0.81F && touchY < ((height - hscaled) / 2) + Data.H * 10.2 / 0.81F){
					hold();
					return true;
				}
				// Pause and sound buttons sit in the top strip and answer only while running.
				if(Data.sGameStatus == Data.STAT_RUNNING){	//display pause dialog on touch event
					if(touchX > (((width - wscaled) / 2) + Data.W * 0.5F / 0.81F) && touchX < (((width - wscaled) / 2) + Data.W * 4.5F / 0.81F) && touchY < (Data.W * 2.5F / 0.81F)){
						BTCom.addEvent(BTCom.BT_PAUSE);
						if(Data.sGameStatus == Data.STAT_PAUSED){
							Data.sGameStatus = Data.STAT_RUNNING;
							freeze = false;
							Data.freeze = false;
						} else {
							// Pausing sets both freeze copies, because onDrawFrame overwrites the
							// local one from Data.freeze each frame, and resets the sign animation
							// for the pause overlay.
							rememberGameStatus = Data.sGameStatus;
							Data.sGameStatus = Data.STAT_PAUSED;
							freeze = true;
							Data.freeze = true;
						}
						signOpacity = 0f;
						signScale = 2f;
						signOffsetX = 2f;
						signOffsetY = 0f;
						signFrameCounter = 0;
						interfaceCallBack.spawnPause();
						return true;
					}
					if(touchX > (((width - wscaled) / 2) + Data.W * 6.5F / 0.81F) && touchX < (((width - wscaled) / 2) + Data.W * 11F / 0.81F) && touchY < (Data.W * 2.5F / 0.81F)){
						SoundDude.mute();
						return true;
					}
				}
				
				//check for buttons
				if(Prefs.buttons){
					// Four buttons in a row near the bottom: left, down and right latch while
					// pressed and are polled every 100 ms, while rotate acts once per press. Each
					// hit calls newTouch to lift a gesture block, and a miss clears that button's
					// latch.
					if(touchX > (((width - wscaled) / 2.0F) 				  ) 
					&& touchX < (((width - wscaled) / 2.0F) + Data.W * 3.0F / 0.81F) 
					&& touchY > (hscaled - (Data.W * 8.0F / 0.81F)) 
					&& touchY < (hscaled - (Data.W * 3.0F / 0.81F))) {
						newTouch();
						leftButtonPressed = true;
						Log.d("TMP", "touch1");
						return true;
					} else {
						leftButtonPressed = false;
					}
					if(touchX > (((width - wscaled) / 2.0F) + Data.W * 3.5 / 0.81F) 
					&& touchX < (((width - wscaled) / 2.0F) + Data.W * 6.25 / 0.81F) 
					&& touchY > (hscaled - (Data.W * 8.0F / 0.81F)) 
					&& touchY < (hscaled - (Data.W * 2.0F / 0.81F))) {
						newTouch();
						downButtonPressed = true;
						Log.d("TMP", "touch2");
						return true;
					} else {
						downButtonPressed = false;
					}
					if(touchX > (((width - wscaled) / 2.0F) + Data.W * 7.25 / 0.81F) 
					&& touchX < (((width - wscaled) / 2.0F) + Data.W * 9.75 / 0.81F) 
					&& touchY > (hscaled - (Data.W * 8.0F / 0.81F)) 
					&& touchY < (hscaled - (Data.W * 3.0F / 0.81F))) {
						newTouch();
						rightButtonPressed = true;
						Log.d("TMP", "touch3");
						return true;
					} else {
						rightButtonPressed = false;
					}
					if(action == MotionEvent.ACTION_DOWN
					&&  touchX > (((width - wscaled) / 2.0F) + Data.W * 10.25 / 0.81F) 
					&& touchX < (((width - wscaled) / 2.0F) + Data.W * 13.5 / 0.81F) 
					&& touchY > (hscaled - (Data.W * 8.0F / 0.81F)) 
					&& touchY < (hscaled - (Data.W * 3.0F / 0.81F))) {
						newTouch();
						spinRight();
						Log.d("TMP", "touch4");
						return true;
					}
				}
				
			}
			// Touches that hit nothing return false.
			flag = false;
		}
		return flag;
	}
	
	/**
	 * The new scale goes into Data before Data.initData, and Matrix and PreviewMatrix are
	 * initialised after that; onSurfaceChanged reads Data.W and Data.H only once this returns.
	 */
	public void initAll(){
		Data.applyScale(wscale, hscale);
		
		Data.initData();
		
		Matrix.init();
		PreviewMatrix.init();
	}
	
}
