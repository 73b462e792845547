/*
 * A progress value between 0 and 1 that update moves by deltaTime / duration per call, stopping
 * and snapping to its end value once it reaches it; running is 1 while it moves.
 */
package com.bravevan.kanche;

import framework.GameObject;

public class TimedAnimation extends GameObject {
	float duration, direction, elapsed, progress;
	int running = 0;
	
	public TimedAnimation(float x, float y) {
		super(x, y, 1, 1);
		elapsed = 0;
		progress = 0;
		duration = 0;
	}
	
	/**
	 * Stops the animation and sets progress to the value the run ends on.
	 */
	public void reset() {
		running = 0;
		if (direction == 0) {
			progress = 0;
		} else {
			progress = 1;
		}
		elapsed = 0;
	}
	
	// Direction 0 runs progress from 1 down to 0, any other value from 0 up to 1
	public void start(float duration, int direction) {
		this.duration = duration;
		this.direction = direction;
		elapsed = 0;
		if (direction == 0) {
			progress = 1;
		} else {
			progress = 0;
		}
		running = 1;
	}
	
	public void update(float deltaTime) {
		if (running == 0) {
			return;
		}
		elapsed += deltaTime;
		if (direction == 0) {
			// With duration 0.3 and 0.1 s steps, progress goes 1, about 0.67, about 0.33, then to
			// 0 or just above it, and reset runs once it is at or below 0.
			progress -= deltaTime * (1 / duration);
			if (progress <= 0) {
				reset();
			}
		} else {
			progress += deltaTime * (1 / duration);
			if (progress >= 1) {
				reset();
			}
		}
	}
	
}
