/*
 * A texture rectangle given in pixels and stored as coordinates from 0 to 1, so the texture must
 * already be loaded for its size to be known.
 */
package graphics;

public class Sprite {
	final float u1, v1, u2, v2;

	public Sprite(Texture texture, float x, float y, float width, float height) {
		this.u1 = x / texture.width;
		this.v1 = y / texture.height;
		this.u2 = this.u1 + width / texture.width;
		this.v2 = this.v1 + height / texture.height;
	}
}
