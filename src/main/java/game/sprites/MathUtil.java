/*
 * Float versions of sine and cosine, with angles in radians.
 */
package game.sprites;

public class MathUtil {
	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}
}
