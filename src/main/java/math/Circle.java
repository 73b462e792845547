/*
 * A circle given by centre and radius, used by Geometry's containment test.
 */
package math;

public class Circle {
	public final Vector2 center;
	public float radius;

	public Circle(float x, float y, float radius) {
		center = new Vector2(x, y);
		this.radius = radius;
	}
}
