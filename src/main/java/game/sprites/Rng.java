/*
 * A single Random shared through static access, plus a public seed value.
 */
package game.sprites;

import java.util.Random;

public class Rng {
	public static Random random = new Random();
	public static int seed;
}
