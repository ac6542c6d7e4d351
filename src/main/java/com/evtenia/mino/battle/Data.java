/*
 * Holds the game's shared state and constants in static fields: grid and block sizes, shape types
 * and colors, texture indices, game modes and statuses, rounds, scores and readiness flags.
 * applyScale multiplies the 32-unit block by the screen scale and places the grid offset, and
 * initData then builds direct float buffers for quads, texture coordinates and per-color fills
 * from that size. Buffers take the scaled size only when applyScale runs before initData. Once
 * initData sets ready, both do nothing until reset clears it. Battle row counts live here too:
 * BTCom adds to sendRows and addRows, and rowsToSend and addARow drain them.
 */
package com.evtenia.mino.battle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Data
{
	public static final String DATABASE = "DB";
	public static final int DATABASE_VERSION = 1;

	public static float W = 32.0f;
	public static float H = 32.0f;

	public static final int GRID_WIDTH = 12;
	public static final int GRID_HEIGHT = 23;

	public static final int TYPE_NONE = 0;
	public static final int TYPE_S = 1;
	public static final int TYPE_Z = 2;
	public static final int TYPE_I = 3;
	public static final int TYPE_T = 4;
	public static final int TYPE_J = 5;
	public static final int TYPE_L = 6;
	public static final int TYPE_O = 7;

	/**
	 * Shape types run 1 to 7, so the count equals the last type and COLORS works out to 7.
	 */
	public static final int NUMBER_OF_SHAPES = TYPE_O;
	public static final int COLORS = (NUMBER_OF_SHAPES < 7) ? 7 : NUMBER_OF_SHAPES;

	// Vertex buffers
	public static FloatBuffer prevVertexBuffer; 
	public static FloatBuffer vertexBuffer;
	public static FloatBuffer glowVertexBuffer;
	public static FloatBuffer lightVertexBuffer;
	public static FloatBuffer texBuffer;

	// Color buffers
	public static float[][] colors = {
		{0.0f,		0.0f,		0.0f,		1.0f}, // dummy

		{1.0f,		0.0f,		0.0f,		1.0f}, //red
		{0.3333f,	0.7725f,	1.0f,		1.0f}, //blue
		{0.4862f,	0.9215f,	0.2832f,	1.0f}, //green
		{1.0f,		0.4705f,	0.0f,		1.0f}, //orange
		{0.9921f,	0.0f,		0.9921f,	1.0f}, //pink
		{1.0f,		0.8862f,	0.0117f,	1.0f}, //yellow
		{0.0f,		0.2549f,	0.8941f,	1.0f}  //darkblue
	};
	
	/**
	 * Built by initData, one buffer per colors row in the same order, so fill[TYPE_S] is red; each
	 * holds four RGBA colors.
	 */
	public static FloatBuffer[] fill;
	public static FloatBuffer whiteFill;
	public static FloatBuffer ghostFill;

	// Screen scale
	public static float scaleW;
	public static float scaleH;

	/**
	 * Set by initData and cleared by reset; while set, applyScale and initData return at once.
	 */
	private static boolean ready = false;

	public static float GRID_OFFSET_X = 0.0f;
	public static float GRID_OFFSET_Y = 0.0f;

	public static final float PREVIEW_SCALE = 0.5f;

	// Sync settings
	public static byte p2Sync;
	public static byte mySync;

	public static boolean sScaled = false;

	// Game rounds
	public static int sRoundNumber;
	public static int roundsWon;
	public static int roundsLost;

	public static boolean gravity = false;
	public static boolean fromAbove = false;
	public static boolean fromBelow = false;
	public static boolean freeze = false;

	public static int addRows = 0;
	public static int sendRows = 0;

	public static int myScore;
	public static int p2Score;

	public static boolean imReady = false;
	public static boolean p2Ready = false;
	public static boolean pausedByP2;
	public static boolean soundsLoaded = false;

	/**
	 * Returns to the unscaled 32-unit block and clears ready, so the next applyScale and initData
	 * redo sizes and buffers. sendRows is not cleared here; BTCom.reset does that.
	 */
	public static void reset()
	{
		W = 32.0f;
		H = 32.0f;
		ready = false;
		sScaled = false;
		roundsWon = roundsLost = 0;

		addRows = 0;
		myScore = p2Score = 0;
	}

	/**
	 * Apply the scale to the game data.
	 * @param scW width
	 * @param scH height
	 */
	public static void applyScale(float scW, float scH)
	{
		// applyScale does not set ready itself, so before initData each call scales W and H again,
		// and after initData calls are ignored.
		if(!ready)
		{
			scaleW = scW;
			scaleH = scH;

			// Example: with scW = 2, W = 32 * 2 * 0.81 = 51.84 and GRID_OFFSET_X = -51.84 * 2.3 =
			// -119.232.
			W = W * scW * 0.81f;
			H = H * scH * 0.81f;

			GRID_OFFSET_X = -W * 2.3f;
			GRID_OFFSET_Y = -H * 10.6f;

			sScaled = true;
		}

	}

	public static void initData()
	{
		if(!ready)				
		{
			ready = true;

			// Dividing by PREVIEW_SCALE 0.5 doubles W and H, so this quad is twice a block. Each
			// quad lists four corners as x, y, z in the order (0,0), (W,0), (0,H), (W,H).
			float[] _v = {
					0.0f, 0.0f, 0.0f,
					W / PREVIEW_SCALE, 0.0f, 0.0f,
					0.0f, H  / PREVIEW_SCALE, 0.0f,
					W / PREVIEW_SCALE, H / PREVIEW_SCALE, 0.0f
			};
			// Direct buffers in native byte order keep the floats outside the Java heap in the
			// platform's own layout.
			ByteBuffer vbb = ByteBuffer.allocateDirect(_v.length * 32);
			vbb.order(ByteOrder.nativeOrder());
			prevVertexBuffer = vbb.asFloatBuffer();
			// put leaves the position after the last float, so the rewind to 0 lets readers start
			// at the first vertex. The cast to Buffer binds the call to Buffer.position(int),
			// present on every runtime, rather than the FloatBuffer override in newer Java.
			prevVertexBuffer.put(_v);
			((Buffer) prevVertexBuffer).position(0);

			float[] v = {
					0.0f, 0.0f, 0.0f,
					W , 0.0f, 0.0f,
					0.0f, H, 0.0f,
					W, H, 0.0f
			};
			vbb = ByteBuffer.allocateDirect(v.length * 32);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(v);
			((Buffer) vertexBuffer).position(0);

			// Three blocks each way, for example 96 by 96 at the unscaled 32.
			float[] gv = {
					0.0f, 0.0f, 0.0f,
					W * 3, 0.0f, 0.0f,
					0.0f, H * 3, 0.0f,
					W * 3, H * 3, 0.0f
			};
			vbb = ByteBuffer.allocateDirect(gv.length * 32);
			vbb.order(ByteOrder.nativeOrder());
			glowVertexBuffer = vbb.asFloatBuffer();
			glowVertexBuffer.put(gv);
			((Buffer) glowVertexBuffer).position(0);

			// One block wide and twice the grid height, 46 blocks, so 1472 units tall at the
			// unscaled 32.
			float[] lv = {
					0.0f, 0.0f, 0.0f,
					W , 0.0f, 0.0f,
					0.0f, H * GRID_HEIGHT * 2, 0.0f,
					W, H * GRID_HEIGHT * 2, 0.0f
			};
			vbb = ByteBuffer.allocateDirect(lv.length * 32);
			vbb.order(ByteOrder.nativeOrder());
			lightVertexBuffer = vbb.asFloatBuffer();
			lightVertexBuffer.put(lv);
			((Buffer) lightVertexBuffer).position(0);

			// v runs opposite to y: vertex (0,0) gets (0,1) and vertex (0,H) gets (0,0), flipping
			// the image vertically on the quad.
			float[] t = {
					0.0f, 1.0f,
					1.0f, 1.0f,
					0.0f, 0.0f,
					1.0f, 0.0f
			};
			ByteBuffer tbb = ByteBuffer.allocateDirect(t.length * 32);
			tbb.order(ByteOrder.nativeOrder());
			texBuffer = tbb.asFloatBuffer();
			texBuffer.put(t);
			((Buffer) texBuffer).position(0);

			// Each row is four RGBA colors, one per quad corner: the block color on the first two
			// corners and transparent black on the last two. Row 0 is opaque black on all four, so
			// row indices match the TYPE_ constants.
			float[][] _f = {
					// dummy
					{0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f},

					{1.0f,		0.0f,		0.0f,		1.0f, 1.0f,		0.0f,		0.0f,		1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},	// red
					{0.3333f,	0.7725f,	1.0f,		1.0f, 0.3333f,	0.7725f,	1.0f,		1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},	// blue
					{0.4862f,	0.9215f,	0.2832f,	1.0f, 0.4862f,	0.9215f,	0.2832f,	1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},	// green
					{1.0f,		0.4705f,	0.0f,		1.0f, 1.0f,		0.4705f,	0.0f,		1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},	// orange
					{0.9921f,	0.0f,		0.9921f,	1.0f, 0.9921f,	0.0f,		0.9921f,	1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},	//pink
					{1.0f,		0.8862f,	0.0117f,	1.0f, 1.0f,		0.8862f,	0.0117f,	1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},	//yellow
					{0.0f,		0.2549f,	0.8941f,	1.0f, 0.0f,		0.2549f,	0.8941f,	1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}	//darkblue
			};

			fill = new FloatBuffer[_f.length];

			for(int c = 0; c < fill.length; c++)
			{
				vbb = ByteBuffer.allocateDirect(_f[c].length * 32);
				vbb.order(ByteOrder.nativeOrder());
				fill[c] = vbb.asFloatBuffer();
				fill[c].put(_f[c]);
				((Buffer) fill[c]).position(0);
			}

			// Same layout as the color fills, with white on the first two corners.
			float[] wh = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
			vbb = ByteBuffer.allocateDirect(wh.length * 32);
			vbb.order(ByteOrder.nativeOrder());
			whiteFill = vbb.asFloatBuffer();
			whiteFill.put(wh);
			((Buffer) whiteFill).position(0);

			// Same layout again, with the ghost color on the first two corners.
			float[] tmp = {0.145f, 0.1803f, 0.2274f, 1.0f, 0.145f, 0.1803f, 0.2274f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
			vbb = ByteBuffer.allocateDirect(tmp.length * 32);
			vbb.order(ByteOrder.nativeOrder());
			ghostFill = vbb.asFloatBuffer();
			ghostFill.put(tmp);
			((Buffer) ghostFill).position(0);
		}
	}

	public static byte rowsToSend()
	{
		// Hands over and clears the rows gathered by BTCom.sendRows; the byte cast wraps counts
		// above 127, so 130 comes back as -126.
		byte tmp = (byte)sendRows;
		sendRows = 0;
		return tmp;
	}

	public static boolean addARow()
	{
		boolean res = false;
		// Consumes one pending incoming row per call: with addRows = 2, calls return true, true,
		// then false.
		if(addRows > 0)
		{
			addRows--;
			res = true;
		}
		return res;
	}

	public static int COUNT_SHAPES_FROM = 1;
	public static int sShapesInGame = COUNT_SHAPES_FROM;

	public static final int MODE_DEFAULT = 100;
	public static final int SINGLE_PLAYER = 101;
	public static final int MULTIPLAYER_SERVER = 102;
	public static final int MULTIPLAYER_CLIENT = 103;

	public static final int STAT_DEFAULT = 200;
	public static final int STAT_LOADING_START = 201;
	public static final int STAT_LOADING_TEX = 202;
	public static final int STAT_LOADING_INIT = 203;
	public static final int STAT_LOADING_DONE = 204;
	public static final int STAT_ABOUT_TO_RUN = 205;
	/**
	 * Shares the value 204 with STAT_LOADING_DONE, so a switch cannot list both as cases and a
	 * test for one also matches the other.
	 */
	public static final int STAT_WAITING = STAT_LOADING_DONE;
	public static final int STAT_RUNNING = 206;
	public static final int STAT_PAUSED = 207;
	public static final int STAT_GAMEOVER = 208;
	public static final int STAT_P2_IS_DEAD = 209;
	public static final int STAT_INTERRUPTED = 210;
	public static final int STAT_SHOWING_ROUND = 211;
	public static final int STAT_COUNTDOWN = 212;
	public static final int STAT_ROUND_LOST = 213;
	public static final int STAT_ROUND_WON = 214;
	public static final int STAT_ROUND_BOTH_SUCK = 215;
	public static final int STAT_GAME_RESULT = 216;
	public static final int STAT_CONTINUE = 217;
	public static final int STAT_TO_EXIT = 218;

	public static boolean p2IsDead = false;

	public static int sGameMode = MODE_DEFAULT;
	public static int sGameStatus = STAT_DEFAULT;
	public static boolean sBT_Working = true;

	public static boolean sReady = false;

	/**
	 * The brick texture constants equal index + 1 here: TEXTURE_REDB is 1 for index 0,
	 * TEXTURE_DARKBLUEB is 7 for index 6 and TEXTURE_GHOSTB is 8 for index 7.
	 */
	public static final int[] bricks = {
		R.drawable.red_brick,
		R.drawable.blue_brick,
		R.drawable.green_brick,
		R.drawable.orange_brick,
		R.drawable.pink_brick,
		R.drawable.yellow_brick,
		R.drawable.dark_blue_brick,
		R.drawable.ghost_brick
	};
	/**
	 * TEXTURE_GL_RED to TEXTURE_GL_DARKBLUE are 11 to 17, in this array's order.
	 */
	public static final int[] glows = {
		R.drawable.red_glow,
		R.drawable.blue_glow,
		R.drawable.green_glow,
		R.drawable.orange_glow,
		R.drawable.pink_glow,
		R.drawable.yellow_glow,
		R.drawable.darkblue_glow
	};

	// Textures
	public static final int TEXTURE_REDB = 1,
	TEXTURE_BLUEB = TEXTURE_REDB + 1,
	TEXTURE_GREENB = TEXTURE_BLUEB + 1,
	TEXTURE_ORANGEB = TEXTURE_BLUEB + 2,
	TEXTURE_PINKB = TEXTURE_BLUEB + 3,
	TEXTURE_YELLOWB = TEXTURE_BLUEB + 4,
	TEXTURE_GHOSTB = TEXTURE_YELLOWB + 2,
	TEXTURE_DARKBLUEB = TEXTURE_YELLOWB + 1,

	TEXTURE_SCORE = TEXTURE_REDB + 9,
	TEXTURE_HOLD = TEXTURE_REDB + 20,
	TEXTURE_NEXT = TEXTURE_REDB + 21,
	TEXTURE_NAME = TEXTURE_REDB + 19,
	TEXTURE_GAMEOVER = TEXTURE_REDB + 23,
	TEXTURE_BG = TEXTURE_REDB + 22,
	TEXTURE_LOSE = TEXTURE_BG + 3,
	TEXTURE_WIN = TEXTURE_BG + 2,
	TEXTURE_GO = TEXTURE_BG + 7,
	TEXTURE_1 = TEXTURE_BG + 4,
	TEXTURE_2 = TEXTURE_BG + 5,
	TEXTURE_3 = TEXTURE_BG + 6,
	TEXTURE_PAUSE_SIGN = TEXTURE_1 + 11,

	TEXTURE_SOUND_ON = TEXTURE_1 + 12,
	TEXTURE_SOUND_OFF = TEXTURE_1 + 13,

	TEXTURE_BATTLE_LOST = TEXTURE_1 + 14,
	TEXTURE_BATTLE_WON = TEXTURE_1 + 15,
	TEXTURE_BUTTONS = TEXTURE_1 + 16,

	TEXTURE_GAME_SCORE = TEXTURE_REDB + 44,
	TEXTURE_GL_RED = TEXTURE_REDB + 10,
	TEXTURE_GL_BLUE = TEXTURE_GL_RED + 1,
	TEXTURE_GL_GREEN = TEXTURE_GL_RED + 2,
	TEXTURE_GL_ORANGE = TEXTURE_GL_RED + 3,
	TEXTURE_GL_PINK = TEXTURE_GL_RED + 4,
	TEXTURE_GL_YELLOW = TEXTURE_GL_RED + 5,
	TEXTURE_GL_DARKBLUE = TEXTURE_GL_RED + 6;


	/**
	 * Same color order as colors, with 0 at index 0 so a TYPE_ constant indexes it directly.
	 */
	public static final int sColors[] = {0,
		0xffff0000, // RED
		0xff55c5ff, // BLUE
		0xff7ceb48, // GREEN
		0xffff7800, // ORANGE
		0xfffd00fd, // PINK
		0xffffe203, // YELLOW
		0xff0041e4 // DARKBLUE
	};

	/**
	 * These follow the TEXTURE_BG + index scheme of otherTextures: TEXTURE_PAUSE is 31, which is
	 * 23 + 8 for pause_icon, and TEXTURE_ROUND_1 to _5 are 33 to 37 for indices 10 to 14.
	 */
	public static final int TEXTURE_PAUSE = TEXTURE_REDB + 30, 
	TEXTURE_PAUSE_HOVER = TEXTURE_REDB + 31,
	TEXTURE_ROUND_1 = TEXTURE_REDB + 32,
	TEXTURE_ROUND_2 = TEXTURE_REDB + 33,
	TEXTURE_ROUND_3 = TEXTURE_REDB + 34,
	TEXTURE_ROUND_4 = TEXTURE_REDB + 35,
	TEXTURE_ROUND_5 = TEXTURE_REDB + 36;

	/**
	 * 50 slots cover every TEXTURE_ constant, the largest being TEXTURE_GAME_SCORE at 45.
	 */
	public static int textureIDs[] = new int[50];

	/**
	 * Entry i pairs with the constant TEXTURE_BG + i, where TEXTURE_BG is 23: TEXTURE_WIN is 25
	 * for index 2 and TEXTURE_BUTTONS is 43 for index 20.
	 */
	public static int[] otherTextures = {
		// BG
		R.drawable.bg, 						// 0
		R.drawable.game_over, 				// 1
		R.drawable.win,						// 2
		R.drawable.lose,					// 3
		R.drawable.n1,						// 4
		R.drawable.n2,						// 5
		R.drawable.n3,						// 6
		R.drawable.go,						// 7
		R.drawable.pause_icon,				// 8
		R.drawable.menu_icon,				// 9
		R.drawable.round_1, 				// 10
		R.drawable.round_2, 				// 11
		R.drawable.round_3, 				// 12
		R.drawable.round_4, 				// 13
		R.drawable.round_5, 				// 14
		R.drawable.pause_sign,				// 15
		R.drawable.sound_on,				// 16
		R.drawable.sound_off,				// 17
		R.drawable.battle_lost,				// 18
		R.drawable.battle_won,				// 19
		R.drawable.btns						// 20
	};

	/**
	 * Fourteen block patterns, each a list of equal-length rows with 1 for a filled cell; sizes
	 * range from a single cell to a row of five.
	 */
	public static final int[][][] matrix = {
		{
			{1}
		},
		{
			{1,1}
		},
		{
			{1,0},
			{0,1}
		},
		{
			{1,0,0},
			{0,1,1}
		},
		{
			{0,0,1},
			{1,1,0}
		},
		{
			{1,1},
			{0,1}
		},
		{
			{0,1},
			{1,1}
		},
		{
			{ 1,1,1 }
		},
		{
			{0,1,0},
			{1,0,1}
		},
		{
			{1,1,1},
			{1,1,1}
		},
		{
			{1,1,0,0},
			{0,1,1,1}
		},
		{
			{0,0,1,1},
			{1,1,1,0}
		},
		{
			{1,1,1},
			{0,1,1}
		},
		{
			{1,1,1,1,1}
		}
	};

	public static final String[] NAMES = {
		"Antonio Banderas", "John Travolta", "Johnny Depp", "Arkadiy Ukupnik", "Queen Elizabeth",
		"Linus Torvalds", "Bill Gates", "Chuck Norris", "G. Leibniz", "Steve Jobs", "Albert Einstein"
	}; 

}
