package com.bravevan.kanche;

import framework.GameObject;

/**
 * A clock placed at (x, y): time grows by the passed seconds on every update.
 */
public class Timeline extends GameObject {
	public float time = 0f;

	/////////////////////////////////////////////

	public Timeline(float x, float y) {
		super(x, y, 1, 1);
	}

	/////////////////////////////////////////////

	public void update(float deltaTime) {
		time += deltaTime;
	}
}
