/*
 * Moves a body at fixed speed inside a rectangle and reflects its velocity at each edge. When
 * bounceEnabled is 1, it can also pause the body for 0.5 s. setBounds replaces the limits and
 * speeds. update, called once per frame, advances the position and clamps it half a width or
 * height inside the edges. Direction tests compare velocity exactly with ±speedX and ±speedY. That
 * works because every assignment to velocity in the shown code uses those values.
 */
package com.bravevan.kanche;

import framework.GameObject;

public class BouncingBody extends GameObject {
	float minX, minY, maxX, maxY;
	public float width, height;
	public float speedX, speedY;
	/**
	 * Pausing runs only when this equals 1; any other value turns it off.
	 */
	int bounceEnabled;
	/**
	 * Seconds left in the current pause; update returns early while it is above zero.
	 */
	float bounceCooldown = 0f;
	float elapsedTime = 0f;
	int bouncing;
	int running;
	int frozen;
	int hitCount;
	/**
	 * Falls toward 0 during a pause, is clamped at 0, and is set back to 1 when the pause ends.
	 */
	float decay;

	/////////////////////////////////////////////

	public BouncingBody(float minX, float maxY, float maxX, float minY,
                      float width, float height, float speedX, float speedY, int shouldBounce) {

		// The argument order is minX, maxY, maxX, minY, and GameObject receives minX and maxY as
		// its first two arguments.
		super(minX, maxY, width, height);
		this.minX = minX;
		this.maxY = maxY;
		this.maxX = maxX;
		this.minY = minY;
		bounceEnabled = shouldBounce;
		this.width = width;
		this.height = height;
		this.speedX = speedX;
		this.speedY = speedY;
		// Both components start positive, so the body first heads toward maxX and maxY.
		velocity.set(speedX, speedY);
		elapsedTime = 0f;
		bouncing = 0;
		running = 1;
		frozen = 0;
		hitCount = 0;
		decay = 1f;
	}

	/////////////////////////////////////////////

	public void setBounds(float newMinX, float newMaxY, float newMaxX, float newMinY,
                        int shouldBounce, float newSpeedX, float newSpeedY) {

		// If the four bounds are unchanged the call does nothing, even when the speeds or
		// shouldBounce differ. The check uses the values before clamping.
		if ((minX == newMinX) && (maxY == newMaxY) && (maxX == newMaxX) && (minY == newMinY)) {
			return;
		}

		// minY is raised to at least 3.8 and maxY lowered to at most 11.7 before they are stored.
		if (newMinY < 3.8f) {
			newMinY = 3.8f;
		}

		if (newMaxY > 11.7f) {
			newMaxY = 11.7f;
		}

		minX = newMinX;
		maxY = newMaxY;
		maxX = newMaxX;
		minY = newMinY;
		speedX = newSpeedX;
		speedY = newSpeedY;

		// Direction survives a speed change: a positive component gets the new speed, and zero or
		// negative gets its negation, so a velocity.x of 0 becomes -newSpeedX.
		if (velocity.x > 0f) {
			velocity.x = newSpeedX;

		} else {
			velocity.x = -newSpeedX;
		}

		if (velocity.y > 0f) {
			velocity.y = newSpeedY;

		} else {
			velocity.y = -newSpeedY;
		}

		bounceEnabled = shouldBounce;
	}

	/////////////////////////////////////////////

	public void update(float deltaTime) {

		// A frozen body does not move; running drops to 0 and nothing else changes.
		if (frozen == 1) {
			running = 0;
			return;
		}

		bounceCooldown -= deltaTime;

		if (bounceCooldown > 0f) {
			// Each paused frame lowers decay by 1 minus twice the time left. For example, with 0.4
			// s left it falls by 0.2, so it drops faster as the pause nears its end.
			decay -= 1f - (bounceCooldown * 2);

			if (decay < 0f) {
				decay = 0f;
			}

			return;
		}

		// After the pause decay goes back to 1. The body snaps to minX or maxY if still heading
		// that way, and the clamps below then add half its width or height.
		if (bouncing == 1) {
			decay = 1f;
			bouncing = 0;

			if (maxX > minX && velocity.x == -speedX) {
				position.x = minX;
			}
			if (maxX < minX && velocity.x == speedX) {
				position.x = minX;
			}
			if (minY > maxY && velocity.y == -speedY) {
				position.y = maxY;
			}
			if (minY < maxY && velocity.y == speedY) {
				position.y = maxY;
			}
		}

		position.add(velocity.x * deltaTime, velocity.y * deltaTime);
		// bounds.lowerLeft is placed half a width and half a height up and right of the moved
		// position, before the clamps below adjust position.
		bounds.lowerLeft.set(position).add(width / 2f, height / 2f);

		// Each clamp pins the centre half a size inside an edge and points velocity back inward.
		// If the box is narrower than the body, the later check in this order wins.
		if (position.x < (minX + (width / 2f))) {
			position.x = minX + (width / 2f);
			velocity.x = speedX;
		}
		if (position.x > (maxX - (width / 2f))) {
			position.x = maxX - (width / 2f);
			velocity.x = -speedX;
		}
		if (position.y < (minY + (height / 2f))) {
			position.y = minY + (height / 2f);
			velocity.y = speedY;
		}
		if (position.y > (maxY - (height / 2f))) {
			position.y = maxY - (height / 2f);
			velocity.y = -speedY;
		}

		// A pause starts on any frame that ends with velocity heading toward minX or toward maxY,
		// not only on an edge hit. With the initial positive velocity and minY < maxY, this fires
		// on the first update.
		if (bounceEnabled == 1) {
			if (maxX > minX && velocity.x == -speedX) {
				bounceCooldown = 0.5f;
				bouncing = 1;
			}
			if (maxX < minX && velocity.x == speedX) {
				bounceCooldown = 0.5f;
				bouncing = 1;
			}
			if (minY > maxY && velocity.y == -speedY) {
				bounceCooldown = 0.5f;
				bouncing = 1;
			}
			if (minY < maxY && velocity.y == speedY) {
				bounceCooldown = 0.5f;
				bouncing = 1;
			}
		}

		elapsedTime += deltaTime;
	}
}
