/*
 * Base for placed objects: a position, a velocity starting at zero, and bounds centred on the
 * start point. Bounds is not tied to position, so whoever moves the object must also update its
 * bounds.
 */
package framework;

import math.Rect;
import math.Vector2;

public class GameObject {
	public final Vector2 position;
	public final Vector2 velocity;
	public final Rect bounds;

	public GameObject(float x, float y, float width, float height) {
		position = new Vector2(x, y);
		velocity = new Vector2();
		bounds = new Rect(x - width / 2, y - height / 2, width, height);
	}
}
