/*
 * A marker that, once started, advances two progress values by its vertical speed on each frame,
 * and stops itself once progressX has passed the given distance.
 */
package com.bravevan.kanche;

import framework.GameObject;
import math.Vector2;

public class Stroke extends GameObject {
    public float progressX;
    public float progressY;
    int active;
    float elapsed;
    float limit;

    public Stroke(float x, float y) {
        super(x, y, 1.0F, 1.0F);
        this.progressX = 0.2F;
        this.progressY = 0.2F;
        this.active = 0;
        this.elapsed = 0.0F;
        this.limit = 0.0F;
    }

    public void reset() {
        this.velocity.set(0.0F, 0.0F);
        this.active = 0;
    }

    /**
     * Ignored while already active, so a running stroke cannot be restarted; each start resets
     * progress to 0.2.
     */
    public void start(Vector2 position, float speed, float distance) {
        if (this.active != 1) {
            this.position.set(position.x, position.y);
            this.velocity.set(0.0F, speed);
            this.progressX = 0.2F;
            this.progressY = 0.2F;
            this.limit = distance;
            this.active = 1;
        }
    }

    public void update(float deltaTime) {
        if (this.active != 0) {
            if (this.progressX > this.limit) {
                // reset zeroes velocity, so in this same frame the additions below add nothing.
                this.reset();
            }

            this.progressX += deltaTime * this.velocity.y;
            this.progressY += deltaTime * this.velocity.y;
            this.elapsed += deltaTime;
        }
    }
}
