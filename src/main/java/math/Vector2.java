/*
 * A mutable 2D float vector: methods that change it modify this instance and return it, so calls
 * chain, as in add(position).sub(...), while copy makes a separate instance. Angles are in
 * degrees, counter-clockwise from the positive x axis.
 */
package math;

public class Vector2 {
	public static final float TO_RADIANS = (float) (Math.PI / 180.0);
	public static final float TO_DEGREES = (float) (180.0 / Math.PI);

	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		return set(v.x, v.y);
	}

	public Vector2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public Vector2 add(Vector2 v) {
		return add(v.x, v.y);
	}

	public Vector2 sub(float x, float y) {
		this.x -= x;
		this.y -= y;
		return this;
	}

	public Vector2 sub(Vector2 v) {
		return sub(v.x, v.y);
	}

	public Vector2 mul(float scalar) {
		x *= scalar;
		y *= scalar;
		return this;
	}

	public Vector2 nor() {
		float len = len();
		// A zero vector stays zero instead of turning into NaN.
		if (len != 0) {
			x /= len;
			y /= len;
		}
		return this;
	}

	public Vector2 rotate(float degrees) {
		float rad = degrees * TO_RADIANS;
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// Standard rotation matrix; for example, (1, 0) rotated by 90 gives about (0, 1).
		return set(x * cos - y * sin, x * sin + y * cos);
	}

	public Vector2 copy() {
		return new Vector2(x, y);
	}

	public float len() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public float angle() {
		float angle = (float) Math.atan2(y, x) * TO_DEGREES;
		// Maps atan2's range of -180 to 180 onto 0 to 360; for example, (0, -1) gives 270.
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public float dst(Vector2 v) {
		float dx = x - v.x;
		float dy = y - v.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector2)) {
			return false;
		}
		Vector2 v = (Vector2) o;
		// Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
		// with hashCode's floatToIntBits.
		return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}
}
