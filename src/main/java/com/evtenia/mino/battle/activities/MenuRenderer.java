/*
 * Draws an animated menu background: brick textures are loaded into the shared Data.textureIDs
 * when the surface is created. A size change sets a centered orthographic view, fits a 480x800
 * reference layout to the screen, reinitializes the shared Data and Matrix state and builds five
 * tail quads. Each frame is paced to about 20 ms, spawns a random Shape every 333 ms at the top
 * edge, moves every shape down and sideways by dX, drops those off screen and draws an optional
 * tail under each. mShapes and mTails are parallel lists, where a tail entry of -1 means no tail.
 * onSurfaceChanged must come before the first onDrawFrame, which reads tailVertices.
 */
package com.evtenia.mino.battle.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import com.evtenia.mino.battle.Data;
import com.evtenia.mino.battle.game.Matrix;
import com.evtenia.mino.battle.game.Shape;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MenuRenderer implements GLSurfaceView.Renderer
{
	private Context context;
	private Random rand = new Random(System.nanoTime());
	/**
	 * Five quads, one for each width from 1 to 5 cells; onDrawFrame picks one by s.dimX - 1.
	 */
	private FloatBuffer[] tailVertices;

	// background
	public int dX = Math.round(-Data.W / 3);

	// falling shapes and the tails drawn under them
	private ArrayList<Float> mTails;
	/**
	 * Same length and order as mTails: each shape is paired with the tail entry at its index.
	 */
	private ArrayList<Shape> mShapes;
	private long startTime;
	private long endTime;
	private long elapsedTime;

	private long lastMoveTime;

	// screen params
	public int width;
	public int height;

	// (used in rand filling)
	private int nextType;
	private int nextAngle;
	private int nextColor;
	private float move;

	public float wscale;
	public float hscale;
	public float hscaled;
	public float wscaled;
	public int bgWidth;
	public int bgHeight;
	private float ratio;

	public MenuRenderer(Context c)
	{
		context = c;
		mTails = new ArrayList<Float>();
		mShapes = new ArrayList<Shape>();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Bitmap bitmap = null;

		gl.glClearColor(0.1019f, 0.1215f, 0.1568f, 1);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Brick images go into the slots from Data.TEXTURE_REDB onward, one for each entry of
		// Data.bricks.
		gl.glGenTextures(30, Data.textureIDs, 0);
		for (int i = 0; i < Data.bricks.length; i++)
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_REDB]);
			final InputStream stream = context.getResources().openRawResource(Data.bricks[i]);
			try
			{
				bitmap = BitmapFactory.decodeStream(stream);
			}
			catch(Exception e)
			{
				Log.d("RENDERER","f1");
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					Log.d("RENDERER","f11");
				}
			}
			// Uploads the decoded image as level 0 of the bound texture; recycle then frees the
			// bitmap's pixels, since GL keeps its own copy.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[i + Data.TEXTURE_REDB]);
			final InputStream stream2 = context.getResources().openRawResource(Data.bricks[i]);
			try
			{
				bitmap = BitmapFactory.decodeStream(stream2);
			}
			catch(Exception e)
			{
				Log.d("RENDERER","f1");
			}
			finally
			{
				try
				{
					stream2.close();
				}
				catch (IOException e)
				{
					Log.d("RENDERER","f11");
				}
			}
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		bgWidth = 480;
		bgHeight = 800;
		ratio = bgHeight / (float)bgWidth;
		Log.d("RENDERER","ratio: " + ratio + " H: " + bitmap.getHeight() + " W: " + bitmap.getWidth());
		Log.d("RENDERER","error: " + gl.glGetError());
		Log.d("RENDERER", "textures loaded");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		height = h;
		width = w;
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		Log.d("RENDERER", "W: " + w + " H: " + h);
		// The origin is at the screen center, with x in -w/2..w/2 and y in -h/2..h/2, which is why
		// the spawn and cull bounds are signed.
		GLU.gluOrtho2D(gl, -w / 2, w / 2, -h / 2, h / 2);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		Log.d("RENDERER","ratio: " + h / (float)w);
		// Fits the reference inside the screen. On 1080x1920, 1.778 > 1.667, so width governs:
		// hscaled = 1080 * 1.667 = 1800 and wscaled = 1080. On 1200x1600, 1.333 < 1.667, so height
		// governs: wscaled = 1600 / 1.667 = 960.
		if (ratio < h / (float)w)
		{
			hscaled = w * ratio;
			wscaled = w;
			Log.d("RENDERER","1 Hscaled: " + hscaled + " Wscaled: " + wscaled);
		}
		else
		{
			hscaled = h;
			wscaled = h / ratio;
			Log.d("RENDERER","2 Hscaled: " + hscaled + " Wscaled: " + wscaled);
		}
		// Both branches make the two scales equal, e.g. 1800 / 800 = 1080 / 480 = 2.25.
		hscale = hscaled / 800.0f;
		wscale = wscaled / 480.0f;
		Log.d("RENDERER","W scale: " + wscale + " H scale: " + hscale);
		// Runs before the tail quads are built, since they read Data.W and Data.H.
		initAll();

		// Four x,y,z vertices of a strip: two at y = 0 and two 20 rows up. The x of vertices 1 and
		// 3 grows in the loop.
		float[] vert =
		{ 0, 0, 0f, 0, 0, 0f, 0, Data.H * 20, 0f, 0, Data.H * 20, 0f };

		int size = vert.length * 32;
		tailVertices = new FloatBuffer[5];

		for (int i = 0; i < 5; i++)
		{
			// Widening by one cell on each pass makes tail i exactly i + 1 cells wide.
			vert[3] += Data.W;
			vert[9] += Data.W;

			// << generate a tail
			ByteBuffer vbb = ByteBuffer.allocateDirect(size);
			vbb.order(ByteOrder.nativeOrder());
			tailVertices[i] = vbb.asFloatBuffer();
			tailVertices[i].put(vert);
			((Buffer) tailVertices[i]).position(0);

			((Buffer) vbb).clear();
		}

		lastMoveTime = startTime = System.currentTimeMillis();
	}



	/**
	 * Builds one shape at the top edge with a random type, one of four rotations and an x in
	 * [-width, width). About half become fast, colored and tailed; the rest keep the ghost texture
	 * and a -1 tail entry.
	 */
	public void newShape()
	{
		nextType = rand.nextInt(Data.matrix.length);
		switch (rand.nextInt(4))
		{
		case 0:
			nextAngle = 0;
			break;
		case 1:
			nextAngle = 90;
			break;
		case 2:
			nextAngle = 180;
			break;
		case 3:
			nextAngle = 270;
			break;
		}
		nextColor = 1 + rand.nextInt(7);
		Shape s = new Shape(Data.sShapesInGame++, nextAngle, nextType, Data.TEXTURE_GHOSTB);
		s.transX = rand.nextInt(width * 2) - width;
		s.transY = height / 2;
		mShapes.add(s);

		if (rand.nextInt(100) + 1 > 50)
		{
			// posY -1 marks the shape as fast for onDrawFrame, replacing the row the constructor
			// computed.
			s.posY = -1;
			s.color = rand.nextInt(7) + 1;
			mTails.add(s.transY);
		}
		else mTails.add(-1f);
	}

	
	/**
	 * Adds the rounded offset to dX and clamps it to [-W, W]. With W = 40, dX 35 and X 10 give 45,
	 * which is clamped to 40.
	 */
	public void bgMoveX(float X)
	{
		if ((dX += Math.round(X)) > Data.W)
			dX = Math.round(Data.W);
		else if (dX < -Data.W)
			dX = Math.round(-Data.W);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// << time, fps
		endTime = System.currentTimeMillis();
		elapsedTime = endTime - startTime;
		startTime = System.currentTimeMillis();

		// elapsedTime is the gap since the previous frame began; a shorter gap sleeps out the rest
		// of 20 ms, keeping the rate near 50 frames per second.
		if (elapsedTime < 20)
		{
			try
			{
				Thread.sleep(20 - elapsedTime);
			}
			catch (InterruptedException e)
			{
			}
		}

		if (startTime - lastMoveTime > 333)
		{
			lastMoveTime = startTime;
			newShape();
		}

		// move and draw the shapes
		for (int i = 0; i < mShapes.size(); i++)
		{
			Shape s = mShapes.get(i);
			float t = mTails.get(i);

			// Fast shapes fall 2 cells per frame and drift by dX / 2; slow ones fall a quarter
			// cell and drift by dX / 5. dX is an int, so dX = -13 shifts a fast shape by +6.
			if (s.posY == -1)
			{
				s.transY -= Data.W * 2;
				s.transX -= dX / 2;
			}
			else
			{
				s.transY -= Data.W / 4;
				s.transX -= dX / 5;
			}

			// Out-of-bounds shapes are dropped from both lists at the same index so they stay
			// aligned, and the next shape, now at this index, is not skipped.
			if (s.transY < -height * 2 || s.transY > height / 2 || s.transX < -width || s.transX > width)
			{
				mShapes.remove(i);
				mTails.remove(i);
				i--;
				continue;
			}

			if (t != -1)
			{
				// << tail
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnable(GL10.GL_BLEND);
				// Picks the quad as wide as the shape, so dimX has to be 1 to 5 here.
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, tailVertices[s.dimX - 1]);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, Data.fill[s.color]);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glPushMatrix();
				// The tail is raised by dimY / 2 whole rows, so a 3-row shape starts its tail 1
				// row above transY.
				gl.glTranslatef(s.transX, s.transY + s.dimY / 2 * Data.H, 0.0f);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				gl.glDisable(GL10.GL_BLEND);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			// Shapes that still hold the ghost texture index as their color draw as ghosts; the
			// others draw their brick texture without glow.
			if (s.color == Data.TEXTURE_GHOSTB)
				s.drawAsGhost(gl);
			else s.drawNoGhostNoGlow(gl);
		}
		
	}

	/**
	 * Pushes the current scale into Data, then reinitializes Data and Matrix; this runs on every
	 * surface change.
	 */
	public void initAll()
	{
		Data.applyScale(wscale, hscale);
		Data.initData();
		Matrix.init();
	}
}
