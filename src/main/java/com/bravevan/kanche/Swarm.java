package com.bravevan.kanche;

import java.util.Random;

import framework.GameObject;
import math.Vector2;

/**
 * A firework. start() sends one shell of width x height straight up from a point; gravity slows
 * it, and at the top of its climb it bursts into burstCount particles that fly outward and fall.
 * particleCount is 0 while the shell climbs. time counts seconds since start() until the burst,
 * where it is reset to 0, and then seconds since the burst. active is 1 from start() until the
 * particles are spent; then done becomes 1.
 */
public class Swarm extends GameObject {
	static final float GRAVITY = 80f;
	static final float PARTICLE_LIFETIME = 1.5f;

	public float width, height;
	public int active = 0;
	public int done = 0;
	public float time = 0f;
	public int particleCount;
	public final Vector2[] particles;
	final Vector2[] particleVelocities;
	final int burstCount;
	float burstSpeed;
	final Random random = new Random();

	/////////////////////////////////////////////

	public Swarm(float x, float y, int particleCount, int burstCount) {
		super(x, y, 1, 1);
		this.particleCount = particleCount;
		this.burstCount = burstCount;
		particles = new Vector2[burstCount];
		particleVelocities = new Vector2[burstCount];
		for (int i = 0; i < burstCount; i++) {
			particles[i] = new Vector2(x, y);
			particleVelocities[i] = new Vector2();
		}
	}

	/////////////////////////////////////////////

	public void start(Vector2 pos, float speed, float size) {
		position.set(pos);
		velocity.set(0f, speed);
		width = size;
		height = size;
		burstSpeed = speed;
		particleCount = 0;
		time = 0f;
		done = 0;
		active = 1;
	}

	/////////////////////////////////////////////

	void burst() {
		float speed;

		for (int i = 0; i < burstCount; i++) {
			particles[i].set(position);
			// Each particle flies off in a random direction at 30% to 100% of the launch speed.
			speed = burstSpeed * (0.3f + 0.7f * random.nextFloat());
			particleVelocities[i].set(speed, 0f).rotate(random.nextFloat() * 360f);
		}
		particleCount = burstCount;
		time = 0f;

		if (particleCount == 0) {
			finish();
		}
	}

	/////////////////////////////////////////////

	void finish() {
		particleCount = 0;
		active = 0;
		done = 1;
	}

	/////////////////////////////////////////////

	public void update(float deltaTime) {

		if (active == 0) {
			return;
		}

		if (particleCount == 0) {
			// The shell climbs until gravity has used up its speed, then bursts.
			velocity.y -= GRAVITY * deltaTime;
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
			time += deltaTime;
			if (velocity.y <= 0) {
				burst();
			}
			return;
		}

		time += deltaTime;
		for (int i = 0; i < particleCount; i++) {
			particleVelocities[i].y -= GRAVITY * deltaTime;
			particles[i].add(particleVelocities[i].x * deltaTime, particleVelocities[i].y * deltaTime);
		}

		if (time >= PARTICLE_LIFETIME) {
			finish();
		}
	}
}
