/*
 * Models one falling piece: a 0/1 cell mask from Data.matrix[type], its grid cell (posX, posY),
 * its screen translation (transX, transY) and a preview position. A spin turns the mask, nudges
 * the position and checks the result with Matrix.isOkay, trying up to two sideways shifts before
 * restoring every field. Drawing issues one textured quad per set cell from vertex buffers shared
 * through Data, optionally over a glow pass and a dim column at the piece's x. calcGhostTranslateY
 * caches the y of the row Matrix reports.
 */
package com.evtenia.mino.battle.game;

import android.util.Log;

import com.evtenia.mino.battle.Data;
import com.evtenia.mino.battle.Prefs;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Shape
{
	public int id;
	public int color;

	public int type = 0;
	public int orientation = 0; // 0 90 180 270
	public int dimX;
	public int dimY;
	public int posX;
	public int posY;

	public float transX;
	public float transY;
	public float prevTransX;
	public float prevTransY;
	public float ghostTransY;

	private float scl = Data.PREVIEW_SCALE;
	public int[][] matrix;

	private FloatBuffer vertexBuffer;
	private FloatBuffer prevVertexBuffer;
	private FloatBuffer texBuffer;
	private FloatBuffer glowVertexBuffer;
	private FloatBuffer lightVertexBuffer;

	public Shape(int id, int _orientation, int _type, int _color)
	{
		this.id = id;
		type = _type;
		vertexBuffer = Data.vertexBuffer;
		prevVertexBuffer = Data.prevVertexBuffer;
		texBuffer = Data.texBuffer;
		glowVertexBuffer = Data.glowVertexBuffer;
		lightVertexBuffer = Data.lightVertexBuffer;
		color = _color;
		// Shares the Data array; rotateMatrix builds a new array, so the shared mask is not
		// written here.
		matrix = Data.matrix[type];
		float w = Data.W;
		float h = Data.H;

		dimY = matrix.length;
		dimX = matrix[0].length;

		// Only a quarter turn rotates the mask here; 180 leaves both the mask and orientation
		// unchanged.
		if(_orientation == 90 || _orientation == 270)
		{
			rotateMatrix(_orientation);
		}

		// Centers by whole cells: dimX 3 gives dimX / 2 = 1, one cell left of GRID_OFFSET_X,
		// matching posX = -1. The lowest row starts 22 rows up.
		transX = Data.GRID_OFFSET_X - dimX / 2 * w;
		transY = Data.GRID_OFFSET_Y + 22 * h;

		prevTransX = Data.GRID_OFFSET_X + Data.W * 11.5f / 0.81f;
		prevTransY = (float) (Data.GRID_OFFSET_Y + 28.5 * h);

		// Rounds as the renderer does, so a fractional h still gives 22.
		posY = Math.round((transY - Data.GRID_OFFSET_Y) / h);
		posX = -(dimX / 2);

	}

	/**
	 * Moves cell (i, j) to (j, rows - 1 - i) and swaps dimX and dimY, so a 2x3 mask becomes 3x2.
	 * The array turns the same way for either sign; _orientation only changes the orientation
	 * count.
	 */
	private void rotateMatrix(int _orientation)
	{
		orientation += _orientation;

		// Wraps one step past either end, keeping orientation in 0..270 for ±90 steps.
		if(orientation == 360) orientation = 0;
		if(orientation == -90) orientation = 270;

		int[][] tmp = new int[matrix[0].length][];
		for(int i = 0; i < matrix[0].length; i++)
			tmp[i] = new int[matrix.length];

		for(int i = 0; i < matrix.length; i++)
		{
			for(int j = 0; j < matrix[0].length; j++)
			{
				tmp[j][tmp[0].length - 1 - i] = matrix[i][j];
			}
		}

		matrix = tmp;
		dimX = matrix[0].length;
		dimY = matrix.length;
	}

	/**
	 * Type 0 never spins. Before turning, the piece shifts one cell diagonally, in a direction set
	 * by whether orientation is 90/270 or not.
	 */
	public void spin(int _orientation)
	{
		if (type != 0)
		{
			Log.d("ROTATION","SPIN X: " + posX + " Y: " + posY + " trX: " + transX + " trY: " + transY);
			int oposX = posX;
			int oposY = posY;
			int odimX = dimX;
			int odimY = dimY;
			float otransX = transX;
			float otransY = transY;
			// Snapshot for the rollback below; omatrix keeps the old array, since the rotation
			// replaces it.
			int[][] omatrix = matrix;
			if (orientation == 90 || orientation == 270)
			{
				posX--;
				posY++;
				transX -= Data.W;
				transY += Data.H;
				Log.d("ROTATION","90 || 270 X: " + posX + " Y: " + posY + " trX: " + transX + " trY: " + transY);
			}
			else
			{
				posX++;
				posY--;
				transX += Data.W;
				transY -= Data.H;
				Log.d("ROTATION","0 || 180 X: " + posX + " Y: " + posY + " trX: " + transX + " trY: " + transY);
			}
			rotateMatrix(_orientation);
			if(Matrix.isOkay(this))
			{
				Log.d("ROTATION","OK");
				calcGhostTranslateY();
			}
			else
			{
				// try to shift the rotated shape back into the grid
				Log.d("SHAPE"," TRY TO MOVE posX: " + posX + " dimX: " + dimX + " w/2: 6");
				// First shift: if the piece extends past 4 on the right, posX snaps to 1 and
				// transX moves by the same number of cells, e.g. posX 3 moves 2 cells left.
				if(posX + dimX > 4)
				{
					transX -= (posX - 1) * Data.W;
					posX = 1;
					if(Matrix.isOkay(this))
					{
						Log.d("ROTATION","OK");
						calcGhostTranslateY();
						return;
					}
					else Log.d("SHAPE","MOVE 1 posX: " + posX + " dimX: " + dimX + " w/2: 6");
				}
				// Second shift: one cell right, when posX - dimX falls under -7.
				if(posX - dimX < -7)
				{
					posX++;
					transX += Data.W;
					if(Matrix.isOkay(this))
					{
						Log.d("ROTATION","OK");
						calcGhostTranslateY();
						return;
					}
					else Log.d("SHAPE","MOVE 2 posX: " + posX + " dimX: " + dimX + " w/2: 6");
				}
				// rotation failed, restore the previous state
				orientation -= _orientation;
				if(orientation == 360) orientation = 0;
				if(orientation == -90) orientation = 270;
				matrix = omatrix;
				posX = oposX;
				posY = oposY;
				dimX = odimX;
				dimY = odimY;
				transX = otransX;
				transY = otransY;
				Log.d("ROTATION","Not OK X: " + posX + " Y: " + posY + " trX: " + transX + " trY: " + transY);
			}
		}
	}

	public float calcGhostTranslateY()
	{
		// Turns the row from Matrix into a y the same way transY relates to rows, row * H +
		// GRID_OFFSET_Y, and keeps it for drawing.
		ghostTransY = Matrix.findGhostY(this) * Data.H + Data.GRID_OFFSET_Y;
		return ghostTransY;
	}

	public void draw(GL10 gl)
	{
		calcGhostTranslateY();
		// The light column is drawn first, so the piece's cells cover it.
		if (Prefs.ghost)
			drawLight(gl, transX);
		drawCells(gl, vertexBuffer, transX, transY, 1f, color, 0.0f, true);
	}

	public void drawPreview(GL10 gl)
	{
		// Draws at scale scl; since drawCells scales before translating, prevTransX and prevTransY
		// are scaled too.
		drawCells(gl, vertexBuffer, prevTransX, prevTransY, scl, color, 0.0f, true);
	}

	public void drawNoGhost(GL10 gl)
	{
		drawCells(gl, vertexBuffer, transX, transY, 1f, color, 0.0f, true);
	}

	public void drawAsGhost(GL10 gl)
	{
		drawCells(gl, vertexBuffer, transX, transY, 1f, Data.TEXTURE_GHOSTB, 0.0f, false);
	}

	public void drawNoGhostNoGlow(GL10 gl)
	{
		drawCells(gl, vertexBuffer, transX, transY, 1f, color, 0.0f, false);
	}

	/**
	 * Draws one quad at x = t and y = -H * GRID_HEIGHT, stretched to the mask width and tinted at
	 * a tenth of the piece color. The color is reset to white afterwards so later textured draws
	 * are not tinted.
	 */
	private void drawLight(GL10 gl, float t)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);

		gl.glLoadIdentity();
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lightVertexBuffer);

		gl.glPushMatrix();
		gl.glColor4f(Data.colors[color][0] * 0.1f, Data.colors[color][1] * 0.1f, Data.colors[color][2] * 0.1f, Data.colors[color][3] * 0.1f);
		gl.glTranslatef(t, -Data.H * Data.GRID_HEIGHT, 0.0f);
		gl.glScalef(matrix[0].length, 1f, 1f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);

	}

	/**
	 * Draws each set cell as a quad. With usingForGame, a blended glow pass using slot colorNum +
	 * 10 goes first, then the solid pass with slot colorNum. Scaling precedes translation, so x
	 * and y are in scaled units: with scaleK 0.5, x = 100 lands at 50.
	 */
	private void drawCells(GL10 gl, FloatBuffer vb, float transX, float transY, float scaleK, int colorNum, float z, boolean usingForGame)
	{
		gl.glFrontFace(GL10.GL_CCW);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glLoadIdentity();

		try
		{

			if (usingForGame)
			{

				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[colorNum + 10]);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, glowVertexBuffer);

				for (int i = 0; i < matrix.length; i++)
				{
					for (int j = 0; j < matrix[i].length; j++)
					{
						if (matrix[i][j] == 1)
						{
							// The glow quad sits one cell left of its cell and one row lower.
							float x = transX + (j - 1) * Data.W;
							float y = transY - (i - (matrix.length - 1) + 1) * Data.H;

							gl.glPushMatrix();
							gl.glScalef(scaleK, scaleK, 1f);
							gl.glTranslatef(x, y, z);
							gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
							gl.glPopMatrix();
						}
					}

				}

				gl.glDisable(GL10.GL_BLEND);
			}

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[colorNum]);
			for (int i = 0; i < matrix.length; i++)
			{
				for (int j = 0; j < matrix[i].length; j++)
				{
					if (matrix[i][j] == 1)
					{
						float x = transX + j * Data.W;
						// The last mask row lands at transY, and row i sits rows - 1 - i rows
						// above it: in a 3-row mask, row 0 is at transY + 2H.
						float y = transY - (i - (matrix.length - 1)) * Data.H;

						gl.glPushMatrix();
						gl.glScalef(scaleK, scaleK, 1f);
						gl.glTranslatef(x, y, z);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
						gl.glPopMatrix();
					}
				}

			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{}

		// Also reached after the caught exception, so the client states and texturing are turned
		// off in both cases.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

}
