/*
 * Float wrapper of Math.atan2 that gives the angle of (x, y) in radians, taking y first.
 */
package game.sprites;

public class AngleUtil {
	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}
}
