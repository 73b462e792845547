/*
 * Collects textured quads in a float array and draws them with one indexed GL ES 1.0 call.
 * beginBatch binds a texture and empties the batch. Each draw call then appends one quad's four
 * vertices, and endBatch copies them into a direct buffer and draws them. Calls must come in that
 * order on the GL thread. A full batch draws itself and keeps filling with the same texture.
 */
package graphics;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import screen.GlSource;

public class SpriteBatch {
	// Per vertex: x, y, r, g, b, a, u, v.
	private static final int VERTEX_FLOATS = 8;
	/**
	 * Byte distance from one vertex to the next: 8 floats of 4 bytes each, so 32 bytes.
	 */
	private static final int STRIDE = VERTEX_FLOATS * 4;

	private final float[] verticesBuffer;
	private final FloatBuffer vertices;
	private final ShortBuffer indices;
	private final int maxSprites;
	private int bufferIndex;
	private int numSprites;

	public SpriteBatch(GlSource graphics, int maxSprites) {
		this.maxSprites = maxSprites;
		// Four corners per sprite; for example, 100 sprites need 3200 floats.
		this.verticesBuffer = new float[maxSprites * 4 * VERTEX_FLOATS];
		this.vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Six 2-byte indices per sprite. The index table never changes, so it is built once here.
		this.indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < maxSprites; i++) {
			// Each quad is two triangles, (0,1,2) and (2,3,0), over its corners. GL reads the
			// indices as unsigned 16-bit values, so up to 16384 sprites fit.
			short first = (short) (i * 4);
			indices.put(first).put((short) (first + 1)).put((short) (first + 2))
					.put((short) (first + 2)).put((short) (first + 3)).put(first);
		}
		// Sets the limit to the filled size and the position to 0 so that GL reads the whole
		// table.
		indices.flip();
	}

	public void beginBatch(Texture texture) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture.textureId);
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		// With nothing queued, no draw call and no state change happen.
		if (numSprites == 0) {
			return;
		}
		vertices.clear();
		// Only the filled part is copied; entries beyond bufferIndex hold old data that is not
		// drawn.
		vertices.put(verticesBuffer, 0, bufferIndex);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		// The three pointers share one buffer with the same stride, and the buffer position marks
		// where each attribute starts: 0 for x, y, 2 for the colour, 6 for u, v.
		vertices.position(0);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, STRIDE, vertices);
		vertices.position(2);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, STRIDE, vertices);
		vertices.position(6);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, STRIDE, vertices);
		indices.position(0);
		// Six indices for each queued sprite.
		GLES10.glDrawElements(GLES10.GL_TRIANGLES, numSprites * 6, GLES10.GL_UNSIGNED_SHORT, indices);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
		// Resetting lets add keep filling after a flush while the texture stays bound.
		numSprites = 0;
		bufferIndex = 0;
	}

	public void drawSprite(float x, float y, float width, float height, Sprite sprite) {
		add(x, y, width, height, 0, sprite, 1);
	}

	public void drawSpriteAlpha(float x, float y, float width, float height, Sprite sprite, float alpha) {
		add(x, y, width, height, 0, sprite, alpha);
	}

	public void drawSpriteRotated(float x, float y, float width, float height, float angle, Sprite sprite) {
		add(x, y, width, height, angle, sprite, 1);
	}

	public void drawSpriteRotatedAlpha(float x, float y, float width, float height, float angle, Sprite sprite, float alpha) {
		add(x, y, width, height, angle, sprite, alpha);
	}

	// x, y is the centre; angle in degrees, counter-clockwise.
	private void add(float x, float y, float width, float height, float angle, Sprite sprite, float alpha) {
		// A full batch is drawn first, so one batch can take any number of sprites.
		if (numSprites == maxSprites) {
			endBatch();
		}
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// Each corner is the half-size offset rotated by angle; at 90 degrees the lower-left
		// offset (-w/2, -h/2) becomes (h/2, -w/2).
		float rad = angle * (float) (Math.PI / 180.0);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// Corners go lower-left, lower-right, upper-right, upper-left to match the index order.
		// Bottom corners take v2 and top corners v1 because bitmap rows run top-down.
		vertex(x + (-halfWidth * cos + halfHeight * sin), y + (-halfWidth * sin - halfHeight * cos), alpha, sprite.u1, sprite.v2);
		vertex(x + (halfWidth * cos + halfHeight * sin), y + (halfWidth * sin - halfHeight * cos), alpha, sprite.u2, sprite.v2);
		vertex(x + (halfWidth * cos - halfHeight * sin), y + (halfWidth * sin + halfHeight * cos), alpha, sprite.u2, sprite.v1);
		vertex(x + (-halfWidth * cos - halfHeight * sin), y + (-halfWidth * sin + halfHeight * cos), alpha, sprite.u1, sprite.v1);
		numSprites++;
	}

	private void vertex(float x, float y, float alpha, float u, float v) {
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		// Red, green and blue are fixed at 1, so only alpha varies per sprite.
		verticesBuffer[bufferIndex++] = 1;
		verticesBuffer[bufferIndex++] = 1;
		verticesBuffer[bufferIndex++] = 1;
		verticesBuffer[bufferIndex++] = alpha;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
