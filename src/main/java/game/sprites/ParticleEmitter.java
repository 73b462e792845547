/*
 * Sixteen particles that burst from one point: start places all of them at pos and gives each a
 * random direction at the same speed. Each update then moves every particle in a straight line by
 * its velocity times the seconds passed. There is no gravity, lifetime or end state, so callers
 * decide when to stop drawing.
 */
package game.sprites;

import java.util.Random;

import math.Vector2;

public class ParticleEmitter {
	private static final int PARTICLE_COUNT = 16;

	public final Vector2[] particles = new Vector2[PARTICLE_COUNT];
	private final Vector2[] velocities = new Vector2[PARTICLE_COUNT];
	private final Random random = new Random();
	public float width, height;

	public ParticleEmitter(float x, float y) {
		for (int i = 0; i < PARTICLE_COUNT; i++) {
			particles[i] = new Vector2(x, y);
			velocities[i] = new Vector2();
		}
	}

	// Every particle, width x height, leaves pos in a random direction at speed.
	public void start(Vector2 pos, float speed, float width, float height) {
		this.width = width;
		this.height = height;
		for (int i = 0; i < PARTICLE_COUNT; i++) {
			particles[i].set(pos);
			velocities[i].set(speed, 0).rotate(random.nextFloat() * 360);
		}
	}

	public void update(float deltaTime) {
		for (int i = 0; i < PARTICLE_COUNT; i++) {
			particles[i].add(velocities[i].x * deltaTime, velocities[i].y * deltaTime);
		}
	}
}
