/*
 * Holds a static grid of cell texture indices and draws it at quarter scale: init allocates two
 * zeroed GRID_HEIGHT x GRID_WIDTH byte arrays and takes the shared vertex and texture buffers from
 * Data. reset clears both arrays, and draw reads only colorsByteArray2. init must run before draw,
 * whose buffers are null until then.
 */
package com.evtenia.mino.battle.game;

import com.evtenia.mino.battle.Data;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PreviewMatrix
{
	private static boolean init = false;

	private static FloatBuffer vertexBuffer;
	private static FloatBuffer glowVertexBuffer;
	private static FloatBuffer texBuffer;

	public static byte[] colorsByteArray;
	public static byte[] colorsByteArray2;

	public static void init()
	{
		// Row-major: cell (i, j) is at index i * GRID_WIDTH + j, matching the k counter in draw.
		colorsByteArray = new byte[Data.GRID_HEIGHT * Data.GRID_WIDTH];
		colorsByteArray2 = new byte[Data.GRID_HEIGHT * Data.GRID_WIDTH];
		vertexBuffer = Data.vertexBuffer;
		texBuffer = Data.texBuffer;
		glowVertexBuffer = Data.glowVertexBuffer;
		init = true;
	}

	public static void reset()
	{
		colorsByteArray = new byte[Data.GRID_HEIGHT * Data.GRID_WIDTH];
		colorsByteArray2 = new byte[Data.GRID_HEIGHT * Data.GRID_WIDTH];
	}

	public static void draw(GL10 gl)
	{

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		gl.glLoadIdentity();

		float offsetX = 19.8f;
		float offsetY = -20.3f;

		int k = 0;
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, glowVertexBuffer);
		for (int i = 0; i < Data.GRID_HEIGHT; i++)
		{
			for (int j = 0; j < Data.GRID_WIDTH; j++)
			{
				// 0 is empty; a positive value is a texture slot, and its glow texture sits 10
				// slots higher.
				if (colorsByteArray2[k] > 0)
				{
					gl.glPushMatrix();
					gl.glScalef(0.25f, 0.25f, 1f);
					// The glow is offset one cell left and one cell down; Matrix.offset is
					// multiplied by 4 to cancel the 0.25 scale.
					gl.glTranslatef((j + offsetX - 1) * Data.W, (offsetY - i - 1) * Data.H - Matrix.offset * 4f, 0.0f);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[10 + colorsByteArray2[k]]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
				k++;
			}
		}
		gl.glDisable(GL10.GL_BLEND);
		k = 0;
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		for (int i = 0; i < Data.GRID_HEIGHT; i++)
		{
			for (int j = 0; j < Data.GRID_WIDTH; j++)
			{
				if (colorsByteArray2[k] > 0)
				{
					gl.glPushMatrix();
					gl.glScalef(0.25f, 0.25f, 1f);
					gl.glTranslatef((j + offsetX) * Data.W, (offsetY - i) * Data.H - Matrix.offset * 4f, 0.0f);
					gl.glBindTexture(GL10.GL_TEXTURE_2D, Data.textureIDs[colorsByteArray2[k]]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glPopMatrix();
				}
				k++;
			}
		}
	}

}
