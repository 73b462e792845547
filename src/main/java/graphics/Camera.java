/*
 * A 2D orthographic camera that shows viewWidth by viewHeight world units around position, scaled
 * by zoom. apply sets the viewport and projection on the GL thread before drawing. touchToWorld
 * maps screen pixels back to world units through the same view.
 */
package graphics;

import android.opengl.GLES10;

import math.Vector2;
import screen.GlSource;

public class Camera {
	public final Vector2 position;
	public float zoom;
	public float viewWidth, viewHeight;
	private final GlSource graphics;

	public Camera(GlSource graphics, float viewWidth, float viewHeight) {
		this.graphics = graphics;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.position = new Vector2(viewWidth / 2, viewHeight / 2);
		this.zoom = 1;
	}

	public void apply() {
		float halfWidth = viewWidth * zoom / 2;
		float halfHeight = viewHeight * zoom / 2;
		GLES10.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glOrthof(position.x - halfWidth, position.x + halfWidth,
				position.y - halfHeight, position.y + halfHeight, 1, -1);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
	}

	public void touchToWorld(Vector2 touch) {
		touch.x = (touch.x / (float) graphics.getWidth()) * viewWidth * zoom;
		// Screen y grows downward and world y grows upward, so y is flipped; a touch on the top
		// row maps to the top of the view.
		touch.y = (1 - touch.y / (float) graphics.getHeight()) * viewHeight * zoom;
		// Shifts from the view's lower-left corner into world coordinates.
		touch.add(position).sub(viewWidth * zoom / 2, viewHeight * zoom / 2);
	}
}
