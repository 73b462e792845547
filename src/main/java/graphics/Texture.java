/*
 * Loads a bitmap asset into a GL texture name and keeps its pixel size for Sprite's coordinate
 * math. load must run on the GL thread with a current context. It can run again after that context
 * is lost, since it makes a new name and uploads the image again. dispose frees the name.
 */
package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import framework.Game;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
	private final Game game;
	private final String fileName;
	private final int minFilter;
	private final int magFilter;
	int textureId;
	public int width, height;

	// minFilter and magFilter: 1 for GL_LINEAR, any other value for GL_NEAREST.
	public Texture(Game game, String fileName, int minFilter, int magFilter) {
		this.game = game;
		this.fileName = fileName;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	public void load() {
		// Each call makes a new name; this method does not free an earlier one.
		int[] textureIds = new int[1];
		GLES10.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		InputStream in = null;
		try {
			in = game.getFileIO().readAsset(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode instead of throwing.
			if (bitmap == null) {
				throw new RuntimeException("Couldn't decode texture '" + fileName + "'");
			}
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, filter(minFilter));
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, filter(magFilter));
			// Leaves no texture bound after loading; SpriteBatch binds its own in beginBatch.
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, 0);
			// The pixels now live in GL, so the bitmap's memory is freed right away.
			bitmap.recycle();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static float filter(int mode) {
		return mode == 1 ? GLES10.GL_LINEAR : GLES10.GL_NEAREST;
	}

	// count: how many texture names glDeleteTextures frees; 1 frees this texture.
	public void dispose(int count) {
		GLES10.glDeleteTextures(count, new int[] { textureId }, 0);
	}
}
