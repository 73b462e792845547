/*
 * A grid tile with a type, a level number and a tileWidth by tileHeight hit box centred on its
 * position, used for tap tests.
 */
package com.bravevan.kanche;

import framework.GameObject;
import math.Rect;

public class Tile extends GameObject {
	/**
	 * Shared by every tile; changes affect hit boxes built afterwards and the drawn size.
	 */
	public static float tileWidth = 1;
	public static float tileHeight = 1;
	int tileType = 0;
	int levelNumber = 0;
	public Rect hitBox;
	
	public Tile(float x, float y, int type, int number) {
		super(x, y, tileWidth, tileHeight);
		hitBox = new Rect(position.x - tileWidth / 2, position.y - tileHeight / 2, tileWidth, tileHeight);
		tileType = type;
		levelNumber = number;
	}
	
	// Rebuilds the hit box around the current position
	void updateHitBox() {
		hitBox = new Rect(position.x - tileWidth / 2, position.y - tileHeight / 2, tileWidth, tileHeight);
	}
	
}
