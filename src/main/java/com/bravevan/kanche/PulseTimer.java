/*
 * Counts elapsed time up to a duration after start. While running, it sets phase to 1 for a single
 * update whenever more than 0.02 s has passed since phase last returned to 0.
 */
package com.bravevan.kanche;

import framework.GameObject;

public class PulseTimer extends GameObject {
	int state = 0;
	float elapsed = 0.0f;
	float duration = 0f;
	int phase = 0;
	float lastToggleTime = 0.0f;

	/////////////////////////////////////////////

	public PulseTimer(float x, float y) {
		super(x, y, 1, 1);
	}

	/////////////////////////////////////////////

	public void stop() {
		state = 0;
	}

	/////////////////////////////////////////////

	public void start(float duration) {

		if (state == 1) {
			return;
		}

		this.duration = duration;
		this.elapsed = 0f;
		this.lastToggleTime = 0f;
		state = 1;
	}

	/////////////////////////////////////////////

	public void update(float deltaTime) {

		if (state == 0) {
			return;
		}

		elapsed += deltaTime;

		if (phase == 0) {
			// At 0.0167 s steps, phase becomes 1 at 0.0333 and returns to 0 at 0.05, so it is 1 on
			// every third update.
			if (elapsed - lastToggleTime > 0.02) {
				phase = 1;
			}

		} else {
			phase = 0;
			lastToggleTime = elapsed;
		}

		if (elapsed >= duration) {
			stop();
		}

	}
}
