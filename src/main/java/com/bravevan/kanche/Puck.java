/*
 * A circular game piece with its own simple physics. update snaps tiny speeds to zero, slows the
 * puck by 2 units per second squared along its direction of motion, moves it, and keeps its bounds
 * centred. applyBounce launches it, and collidesWith and resolveCollision handle contact between
 * pucks. A launched puck also carries a stretch value that rises and then falls as it climbs above
 * its launch height. Many fields are scratch values that the collision methods overwrite on each
 * call, so they hold only the last result.
 */
package com.bravevan.kanche;

import framework.GameObject;
import game.sprites.MathUtil;
import math.Vector2;

public class Puck extends GameObject {
    float otherInvMass;
    Vector2 relVelocity;
    Vector2 unitNormal;
    float normalSpeed;
    float impulse;
    Vector2 impulseVector;
    float deltaX;
    float deltaY;
    float sumRadius;
    float sumRadiusSq;
    float distSq;
    float launchSpeed;
    float angle;
    Vector2 normalOffset;
    float distance;
    Vector2 overlap;
    float invMass;
    float elapsedTime;
    float dirY;
    float dirX;
    int contactState;
    float stretchSlope;
    float stretch;
    int hitFlag;
    int stretchRising;
    /**
     * Half of the 0.4 bounds size passed to the superclass, so the collision circle fits the box.
     */
    float radius;
    /**
     * Used as limit + 3: the height at which stretch returns to its base, and the gate height in
     * collidesWith.
     */
    float limit;
    /**
     * The launch height, set by applyBounce. collidesWith treats any nonzero value as a launched
     * puck.
     */
    float baseY;
    float baseStretch;
    /**
     * Read from the third column of a level file and written back by saveLevels.
     */
    int levelType;
    int clamped;
    int mode;
    float startX;
    float startY;

    public Puck(float x, float y) {
        super(x, y, 0.4F, 0.4F);
        this.elapsedTime = 0.0F;
        this.velocity.y = 0.0F;
        this.velocity.x = 0.0F;
        this.dirY = 1.0F;
        this.dirX = 1.0F;
        // Starts at 1. applyBounce sets it to 0, and contact with the board's ring sets it back to
        // 1.
        this.contactState = 1;
        this.stretchSlope = 0.0F;
        this.stretch = 0.4F;
        this.hitFlag = 0;
        this.stretchRising = 1;
        this.radius = 0.2F;
        this.limit = 4.7F;
        this.baseY = 0.0F;
        this.baseStretch = 0.4F;
        this.levelType = 0;
        this.mode = 0;
        this.startX = x;
        this.startY = y;
    }

    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;

        // Recomputes lowerLeft so the 0.4 box stays centred on the new position; for example, (4,
        // 3) gives a lowerLeft of (3.8, 2.8).
        this.bounds.lowerLeft.set(this.position).sub(this.bounds.width / 2.0F, this.bounds.height / 2.0F);
    }

    /**
     * A launched puck is ignored until its y reaches limit + 3 - radius - 0.2, which is 7.3 with
     * the defaults; the same gate applies to the other puck. Otherwise it compares squared
     * distance with the squared radius sum, which avoids a square root. Exact touching counts:
     * centres 0.4 apart with radii 0.2 give 0.16 <= 0.16.
     */
    public boolean collidesWith(Puck puck) {
        if (this.baseY != 0.0F && this.position.y < this.limit + 3.0F - this.radius - 0.2F) {
            return false;
        } else if (puck.baseY != 0.0F && puck.position.y < puck.limit + 3.0F - puck.radius - 0.2F) {
            return false;
        } else {
            this.deltaX = this.position.x - puck.position.x;
            this.deltaY = this.position.y - puck.position.y;
            this.sumRadius = this.getRadius() + puck.getRadius();
            this.sumRadiusSq = this.sumRadius * this.sumRadius;
            this.distSq = this.deltaX * this.deltaX + this.deltaY * this.deltaY;
            return this.distSq <= this.sumRadiusSq;
        }
    }

    public float getMass() {
        return 1.0F;
    }

    public float getRadius() {
        return this.radius;
    }

    /**
     * First pushes the pucks apart along the line between their centres, splitting the correction
     * by inverse mass, which is half each for equal masses. Then, unless they are already
     * separating, it applies an impulse along that line. The centres must differ, because distance
     * is used as a divisor.
     */
    public void resolveCollision(Puck other) {
        this.normalOffset = this.position.copy().sub(other.position);
        this.distance = this.normalOffset.len();
        float totalRadius = this.getRadius() + other.getRadius();
        // Scales the centre offset to the overlap depth. Example: centres 0.3 apart with a radius
        // sum of 0.4 gives a factor of 0.1 / 0.3, so the correction has length 0.1 and each puck
        // moves 0.05.
        this.overlap = this.normalOffset.mul((totalRadius - this.distance) / this.distance);
        this.invMass = 1.0F / this.getMass();
        this.otherInvMass = 1.0F / other.getMass();
        Vector2 adjustment = this.overlap.copy().mul(this.invMass / (this.invMass + this.otherInvMass));
        this.position.add(adjustment);
        Vector2 otherAdjustment = this.overlap.copy().mul(this.otherInvMass / (this.invMass + this.otherInvMass));
        other.position.sub(otherAdjustment);

        this.relVelocity = this.velocity.copy().sub(other.velocity);
        // The normal points from the other puck toward this one, so a normalSpeed of zero or less
        // means the pucks are approaching or not separating.
        this.unitNormal = this.overlap.copy().nor();
        this.normalSpeed = this.relVelocity.x * this.unitNormal.x + this.relVelocity.y * this.unitNormal.y;
        if (!(this.normalSpeed > 0.0F)) {
            // The factor -1.8 is -(1 + 0.8), which gives a restitution of 0.8. Example: with equal
            // masses and normalSpeed -2, impulse = 3.6 / 2 = 1.8, so this puck gains 1.8 along the
            // normal and the other loses 1.8.
            this.impulse = this.normalSpeed * -1.8F / (this.invMass + this.otherInvMass);
            this.impulseVector = this.unitNormal.mul(this.impulse);
            this.velocity.add(this.impulseVector.copy().mul(this.invMass));
            other.velocity.sub(this.impulseVector.copy().mul(this.otherInvMass));
            // If either puck touches the ring, both get contactState 1. collidesWith
            // overwrites this puck's delta and distance fields.
            if (GameScene.currentBoard != null) {
                if (this.collidesWith(GameScene.currentBoard.ring)) {
                    this.contactState = 1;
                    other.contactState = 1;
                }

                if (other.collidesWith(GameScene.currentBoard.ring)) {
                    other.contactState = 1;
                    this.contactState = 1;
                }
            }
        }
    }

    /**
     * The launch angle comes from offset.angle(). When the vector set into velocity has a nonzero
     * y, the speed becomes 5.7 - originPos.y, applied at that angle. It is then scaled by 3 in
     * mode 0 and by 2.19 otherwise. Example: origin y 3 gives 2.7, which becomes 8.1 in mode 0.
     */
    public void applyBounce(Vector2 direction, Vector2 originPos) {
        Vector2 offset = direction.sub(originPos);
        this.angle = offset.angle();
        this.velocity.set(direction);
        if (this.velocity.y != 0.0F) {
            this.launchSpeed = 5.7F - originPos.y;
            this.velocity.x = this.launchSpeed * MathUtil.cos(this.angle * Vector2.TO_RADIANS);
            this.velocity.y = this.launchSpeed * MathUtil.sin(this.angle * Vector2.TO_RADIANS);
        }

        if (this.mode == 0) {
            this.velocity.x *= 3.0F;
            this.velocity.y *= 3.0F;
        } else {
            this.velocity.x *= 2.19F;
            this.velocity.y *= 2.19F;
        }

        // These fields mark the puck as launched. baseY records the launch height for both the
        // stretch curve and the collidesWith gate.
        this.contactState = 0;
        this.hitFlag = 1;
        this.baseY = this.position.y;
        // stretchSlope = 6 * baseStretch / D, with D = limit + 3 - baseY. Stretch then rises from
        // baseStretch to 4 * baseStretch at D/2 and falls back to baseStretch at D. With the
        // defaults and baseY 3: D is 4.7, stretchSlope is about 0.51, the peak of 1.6 comes near
        // y 5.35, and stretch is back to 0.4 at y 7.7.
        this.stretchSlope = this.baseStretch * 6.0F / (this.limit + 3.0F - this.baseY);
    }

    /**
     * Steps run in this order each frame: snap small speeds, update stretch, handle rest, derive
     * the slowing direction from velocity, handle leaving the table, slow each axis toward zero,
     * then move. dirX and dirY are the absolute parts of a length-2 vector along the motion.
     * Example: velocity (3, 4) gives an angle of about 53.13°, dirX 1.2 and dirY 1.6.
     */
    public void update(float deltaTime) {
        // Without this snap, the per-axis slowing could push a tiny component past zero and flip
        // its sign on each frame.
        if (this.velocity.x > -0.02F && this.velocity.x < 0.02F) {
            this.velocity.x = 0.0F;
        }

        if (this.velocity.y > -0.02F && this.velocity.y < 0.02F) {
            this.velocity.y = 0.0F;
        }

        // Stretch grows while moving up, then shrinks back once it reaches its peak
        if (this.stretch <= 1.6F && this.velocity.y > 0.0F && this.stretchRising == 1) {
            this.stretch = this.baseStretch + this.stretchSlope * (this.position.y - this.baseY);
            if (this.stretch >= 1.6F) {
                this.stretch = 1.6F;
                this.stretchRising = 0;
            }
        }

        // The falling phase joins the rising one without a jump: at the 1.6 clamp both formulas
        // give 4 * baseStretch. This block also runs in the same frame in which the clamp clears
        // stretchRising.
        if (this.stretch > 0.4F && this.velocity.y > 0.0F && this.stretchRising == 0) {
            this.stretch = this.baseStretch * 7.0F - this.stretchSlope * (this.position.y - this.baseY);
            if (this.stretch <= 0.4F) {
                this.stretch = 0.4F;
            }
        }

        // Any vertical stop puts stretch back at 0.4.
        if (this.velocity.y == 0.0F) {
            this.stretch = 0.4F;
        }

        if (this.velocity.x == 0.0F && this.velocity.y == 0.0F) {
            this.hitFlag = 0;
            // At rest on the start spot: reset the stretch state
            if (this.position.x == 4.0F && this.position.y == 3.0F) {
                this.baseStretch = 0.4F;
                this.stretch = 0.4F;
                this.stretchSlope = 0.0F;
                this.stretchRising = 1;
            }
        }


        // At rest, atan2(0, 0) gives angle 0, but the slowing below adds nothing because both
        // components are zero.
        this.angle = game.sprites.AngleUtil.atan2(this.velocity.y, this.velocity.x) * Vector2.TO_DEGREES;
        if (this.angle < 0.0F) {
            this.angle += 360.0F;
        }

        this.dirX = MathUtil.cos(this.angle * Vector2.TO_RADIANS) * 2.0F;
        this.dirY = MathUtil.sin(this.angle * Vector2.TO_RADIANS) * 2.0F;
        if (this.dirX < 0.0F) {
            this.dirX *= -1.0F;
        }

        if (this.dirY < 0.0F) {
            this.dirY *= -1.0F;
        }

        // A moving puck that leaves the table is put four times as far out and stopped, so this
        // runs once and it stays out of the ring.
        if ((this.position.x < -1.0F || this.position.x > 9.0F || this.position.y > 13.0F || this.position.y < -4.0F)
                && (this.velocity.x != 0.0F || this.velocity.y != 0.0F)) {
            this.position.x *= 4.0F;
            this.position.y *= 4.0F;
            this.velocity.x = 0.0F;
            this.velocity.y = 0.0F;
        }

        if (this.velocity.x < 0.0F) {
            this.velocity.add(this.dirX * deltaTime, 0.0F);
        } else if (this.velocity.x > 0.0F) {
            this.velocity.add(-this.dirX * deltaTime, 0.0F);
        }

        if (this.velocity.y < 0.0F) {
            this.velocity.add(0.0F, this.dirY * deltaTime);
        } else if (this.velocity.y > 0.0F) {
            this.velocity.add(0.0F, -this.dirY * deltaTime);
        }

        // Moves with the already-slowed velocity, then recentres the bounds the same way
        // setPosition does.
        this.position.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);
        this.bounds.lowerLeft.set(this.position).sub(this.bounds.width / 2.0F, this.bounds.height / 2.0F);
        // Adds up over every update; nothing in this class resets it.
        this.elapsedTime += deltaTime;
    }
}
