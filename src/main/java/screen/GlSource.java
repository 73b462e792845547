/*
 * Holds the GL10 of the current surface, set each time a surface is created, and reports the
 * view's pixel size for viewport and touch mapping.
 */
package screen;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class GlSource {
	private final GLSurfaceView view;
	private GL10 gl;

	public GlSource(GLSurfaceView view) {
		this.view = view;
	}

	public GL10 getGL() {
		return gl;
	}

	public void setGL(GL10 gl) {
		this.gl = gl;
	}

	public int getWidth() {
		return view.getWidth();
	}

	public int getHeight() {
		return view.getHeight();
	}
}
