package com.bravevan.kanche;

import framework.GameObject;

/**
 * A panel or button flash. While running (state 1) it counts up to duration and then stops by
 * itself. Variant 0 blinks, visible in the first half of the duration; any other variant stays
 * visible while running.
 */
public class Spring extends GameObject {
	public float width;
	public float height;
	int state = 0;
	int frame = 0;
	int variant = 0;
	float duration = 0f;
	float elapsed = 0f;

	public Spring(float x, float y) {
		super(x, y, 0, 0);
	}

/////////////////////////////////////////////

	/**
	 * start 0 sets place, size and duration and leaves the flash as it is; start 1 restarts the
	 * flash and ignores the other arguments.
	 */
	public void configure(float x, float y, float width, float height, float duration, int start) {
		if (start == 0) {
			position.set(x, y);
			this.width = width;
			this.height = height;
			this.duration = duration;
			bounds.lowerLeft.set(x - width / 2, y - height / 2);
			bounds.width = width;
			bounds.height = height;
		} else {
			elapsed = 0f;
			state = 1;
		}
	}

/////////////////////////////////////////////

	public void settle() {
		state = 0;
		elapsed = 0f;
	}

	public boolean isRunning() {
		return state == 1;
	}

	public void setVariant(int variant) {
		this.variant = variant;
	}

	public boolean isVisible() {
		return state == 1 && (variant != 0 || elapsed < duration / 2);
	}

/////////////////////////////////////////////

	public void update(float deltaTime) {
		if (state != 1)
			return;

		elapsed += deltaTime;

		if (elapsed >= duration) {
			settle();
		}
	}
}
