/*
 * Oscillates scale between minScale and maxScale after start and derives size from it. Scale
 * starts at maxSize and shrinks at half the speed, then grows at full speed from minScale.
 */
package com.bravevan.kanche;

import framework.GameObject;
import math.Vector2;

public class Tween extends GameObject {
	public float scale = 0.2f;
	public float size = 0.2f;
	int active = 0;
	float elapsed = 0.0f;
	float maxScale = 0f;
	float minScale;
	int direction = 0;
	float initialSize;
	float baseSize;

	/////////////////////////////////////////////

	public Tween(float x, float y) {
		super(x, y, 1f, 1f);
	}

	/////////////////////////////////////////////

	public void start(Vector2 startPos, float speed, float minSize,
			float baseSize, float maxSize, float startSize) {

		if (active == 1) {
			return;
		}

		position.set(startPos.x, startPos.y);
		// The speed is kept in velocity.y; update never moves position.
		velocity.set(0f, speed);

		scale = maxSize;
		size = startSize;
		maxScale = maxSize;
		minScale = minSize;
		initialSize = startSize;
		this.baseSize = baseSize;
		active = 1;
	}

	/////////////////////////////////////////////

	public void update(float deltaTime) {
		if (active == 0) {
			return;
		}

		if (scale >= maxScale) {
			direction = 1;

		} else if (scale <= minScale) {
			direction = 0;
			scale = minScale;
			size = minScale;
		}

		if (direction == 0) {
			scale = scale + velocity.y * deltaTime;
		} else {
			scale = scale - velocity.y * deltaTime * 0.5f;
		}

		// size is in proportion to scale and equals baseSize at minScale. With baseSize 2,
		// minScale 0.5 and scale 0.8, size is 3.2. A minSize of 0 makes this divide by zero.
		size = (baseSize / minScale) * scale;
		elapsed += deltaTime;
	}
}
