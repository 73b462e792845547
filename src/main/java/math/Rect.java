/*
 * An axis-aligned rectangle given by its lower-left corner, width and height.
 */
package math;

public class Rect {
	public final Vector2 lowerLeft;
	public float width, height;

	public Rect(float x, float y, float width, float height) {
		lowerLeft = new Vector2(x, y);
		this.width = width;
		this.height = height;
	}
}
