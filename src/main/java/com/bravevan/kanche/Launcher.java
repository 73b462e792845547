/*
 * Slides an object horizontally at constant speed until it crosses the limit on its side, then
 * holds it there. launch or launchFromSide sets position, size and direction and sets state to 1.
 * update then moves it each frame until side 0 reaches minLimit or side 1 reaches maxLimit. At
 * that point release stops the motion and, with autoReset, halt clears state. inFlight is static,
 * so all Launchers share one flag.
 */
package com.bravevan.kanche;

import framework.GameObject;

public class Launcher extends GameObject {
	int state = 0;
	public float width;
	public float height;
	float elapsed = 0.0f;
	int side = 0;
	int released = 0;
	int finished = 0;
	static Boolean inFlight;
	float minLimit = 4f;
	float maxLimit = 4f;
	Boolean autoReset = false;

	public Launcher(float x, float y) {
		super(x, y, 1, 1);
		inFlight = true;
	}

/////////////////////////////////////////////

	public void halt()
  {
    inFlight = false;
    // finished stays 1, so later launch calls on this instance are ignored.
    finished = 1;
    velocity.set(0, 0);
    state = 0;
  }

/////////////////////////////////////////////

	public void setLimits(float min, float max, Boolean autoReset) {
		minLimit = min;
		maxLimit = max;
		this.autoReset = autoReset;
	}

/////////////////////////////////////////////

	public void launch(float width, float height, float x, float y, int side) {

		// Ignored while already launched or after halt. Side 0 moves left at 90 units per second;
		// any other side moves right.
		if (state != 1 && finished != 1) {
			inFlight = true;
			released = 0;
			this.width = width;
			this.height = height;
			this.side = side;
			position.set(x, y);
			velocity.set(side == 0 ? -90f : 90f, 0f);
			state = 1;
		}
	}

/////////////////////////////////////////////

	public void launchFromSide(float width, float height, int side) {

		if (state != 1 && finished != 1) {
			inFlight = true;
			released = 0;
			this.width = width;
			this.height = height;
			this.side = side;

			// Side 0 starts at width/2 + 8 and moves left at 5; other sides start at -width/2 and
			// move right.
			if (side == 0) {
				position.set((width / 2) + 8, 4.0f);
				velocity.set(-5.0f, 0.0f);
			} else {
				position.set(-(width / 2), 4.0f);
				velocity.set(5.0f, 0.0f);
			}

			state = 1;
		}
	}

/////////////////////////////////////////////

	public void release() {
		released = 1;

		if (autoReset) {
			halt();
		}
	}

/////////////////////////////////////////////

	public void update(float deltaTime) {
		if (state == 0)
			return;

		// Once past the limit this runs on every frame. Without autoReset, state stays 1 and the
		// object just holds its position.
		if ((position.x <= minLimit && side == 0) || (position.x >= maxLimit && side == 1)) {
			release();
		}

		// released stops movement, but elapsed keeps counting.
		if (released == 0) {
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
		}

		elapsed += deltaTime;
	}

}
