/*
 * Containment tests in which a point on the edge counts as inside, for both shapes.
 */
package math;

public class Geometry {
	public static boolean pointInRect(Rect r, Vector2 p) {
		return r.lowerLeft.x <= p.x && r.lowerLeft.x + r.width >= p.x
				&& r.lowerLeft.y <= p.y && r.lowerLeft.y + r.height >= p.y;
	}

	public static boolean pointInCircle(Circle c, Vector2 p) {
		float dx = c.center.x - p.x;
		float dy = c.center.y - p.y;
		// Compares squared distances, so no square root is needed.
		return dx * dx + dy * dy <= c.radius * c.radius;
	}
}
