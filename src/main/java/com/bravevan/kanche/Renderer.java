package com.bravevan.kanche;

import java.util.ArrayList;
import java.util.List;

import math.Vector2;

/**
 * The aiming guide: pointCount dots on the line from (x1, y1), the hit point, toward (x2, y2).
 * Point 0 stays on the hit point; the others are evenly spaced behind it and drift toward it,
 * offset cycling from 0 to 1 spacing.
 */
public class Renderer {
	/**
	 * Size of one dot.
	 */
	public static float pinRadius = 0.15f;
	/**
	 * Holds at least pointCount points; a shorter line reuses the first ones.
	 */
	public final List<Vector2> points = new ArrayList<Vector2>();
	public int pointCount;
	/**
	 * 1 while shown, 0 while hidden.
	 */
	public int phase = 0;
	float x1, y1, x2, y2;
	float offset;

	public Renderer(float x1, float y1, float x2, float y2, int count, float offset) {
		setLine(x1, y1, x2, y2, count, offset);
	}

/////////////////////////////////////////////

	public void setLine(float x1, float y1, float x2, float y2, int count, float offset) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.offset = offset;
		pointCount = count;

		while (points.size() < count) {
			points.add(new Vector2());
		}

		placePoints();
	}

/////////////////////////////////////////////

	public void show() {
		phase = 1;
	}

	public void hide() {
		phase = 0;
	}

	public Boolean isExtended() {
		return phase == 1;
	}

/////////////////////////////////////////////

	public void update(float deltaTime) {
		// Two spacings per second; on wrapping every dot takes the place of the one ahead.
		offset += deltaTime * 2f;
		offset -= (int) offset;
		placePoints();
	}

/////////////////////////////////////////////

	void placePoints() {
		if (pointCount <= 0) {
			return;
		}

		points.get(0).set(x1, y1);

		// Point i sits (i + 1 - offset) spacings from the hit point, so the last one starts at
		// (x2, y2) and each moves one spacing toward the hit point per cycle.
		for (int i = 1; i < pointCount; i++) {
			float t = (i + 1 - offset) / pointCount;
			points.get(i).set(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
		}
	}
}
