/*
 * Draws one frame of the board screen from the LevelGame state and the static GameData flags. The
 * only state it writes back is the shared direction vector used for the aim line. update applies
 * this view's camera and then runs draw, which enables alpha blending, opens a sprite batch on
 * itemsTexture and paints fixed layers in order: side bar, tutorial hints, pins with shadows and
 * the pulling hand, then springs, panels, trajectory, scores, banners, cue, buttons and intro.
 * Sprites on myItemsTexture or handsTexture are drawn by ending the batch, reopening it on that
 * texture and then reopening it on itemsTexture, so each later layer can count on an itemsTexture
 * batch being open. Most panels are placed relative to the bottom edge of the camera view, and
 * both exits of draw end the batch and disable blending.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import screen.GlSource;
import game.sprites.GameAssets;
import graphics.Camera;
import graphics.SpriteBatch;

public class BoardView {

    float groundLevel = 3.0f;
    /**
     * Hand sprite size, reset inside draw before the pin loop each frame: width 12 and height 12 /
     * 1.64, about 7.32, so the hand keeps a 1.64 to 1 aspect.
     */
    float handHeight;
    float handWidth;
    /**
     * pin, index and pointCount are scratch state shared by the loops in draw, and index is also
     * reused as the trajectory counter, so their values between frames only reflect where the last
     * frame stopped.
     */
    Puck pin;
    LevelGame gameState;
    GlSource glSource;
    int index;
    int pointCount;
    /**
     * The batch is handed in by the caller and shared. draw switches its texture several times per
     * frame but always ends it before returning.
     */
    SpriteBatch spriteBatch;
    GL10 gl;
    /**
     * Built by this view in the constructor. Its position.y and viewHeight anchor every panel
     * whose y is given relative to the bottom of the screen.
     */
    Camera camera;
    Random random;


    /**
     * Only stores its collaborators and builds the camera and random source. Nothing is drawn
     * until update or draw is called.
     */
    public BoardView(GlSource glSource, SpriteBatch spriteBatch, LevelGame gameState) {

        this.glSource = glSource;
        this.gameState = gameState;
        this.camera = new Camera(glSource, 8.0f, 12.0f);//camera size
        // Zoom 1 together with the 8 by 12 size gives the world units used by the hard-coded
        // positions below, such as the side bar centred at (4, 6) with size 8 by 12.
        this.camera.zoom = 1;
        this.spriteBatch = spriteBatch;
        this.random = new Random();
    }

    /**
     * Per-frame entry point. The camera is applied first so its view is in effect before any
     * sprite is queued by draw.
     */
    public void update() {

        camera.apply();
        draw();
    }

    /**
     * Paints the whole board in one pass. gameState.pins must hold at least one pin, because the
     * last entry is read unconditionally for the bar drawn after the hint blocks.
     */
    public void draw() {

        gl = glSource.getGL();

        // Blending stays on for the whole frame, and both exits of this method turn it off again.
        GLES10.glEnable(GLES10.GL_BLEND);
        // With this blend function the alpha values passed to drawSpriteAlpha fade sprites over
        // what is already drawn.
        GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

        // From here on, each block that needs another texture ends this batch, begins one on its
        // own texture and then begins itemsTexture again before falling through.
        spriteBatch.beginBatch(GameAssets.itemsTexture);

        // Drawn first and sized to the full 8 by 12 view, so every later sprite lands on top of
        // it.
        spriteBatch.drawSprite(4f, 6f, 8f, 12f, GameAssets.sideBar);

        // pull hints while the cue is waiting
        if (!gameState.showingIntro) {

            // Tutorial hints only appear while slingshotA is running and not frozen, tutorialMode
            // is on, and it is side 1's turn or side 2's turn outside modeState 1.
            if (gameState.slingshotA.running == 1 && gameState.slingshotA.frozen == 0 && (gameState.turnSide == 1 || (gameState.turnSide == 2 && GameData.modeState != 1)) && GameData.tutorialMode) {

                // hitCount 0 is the state before the cue was hit, so the message board is shown
                // instead of the pull text.
                if (gameState.slingshotA.hitCount == 0) {

                    // The y check uses exact float equality, so the board hides as soon as the
                    // last pin moves even slightly away from 3. It also needs renderer.phase other
                    // than 1 and lineMoved 0.
                    if ((gameState.startBanner.finished == 1) && (gameState.renderer.phase != 1) && (gameState.pins.get(gameState.pins.size() - 1).position.y == 3f) && (gameState.lineMoved == 0)) {

                        spriteBatch.endBatch();
                        spriteBatch.beginBatch(GameAssets.myItemsTexture);
                        spriteBatch.drawSprite(4.05f, 7.15f, 5f, 0.5f, GameAssets.sideBarAlt);//message board
                        spriteBatch.endBatch();
                        spriteBatch.beginBatch(GameAssets.itemsTexture);
                    }
                } else {

                    if ((gameState.startBanner.finished == 1) && (gameState.renderer.phase != 1) && (gameState.pins.get(gameState.pins.size() - 1).position.y == 3f)) {

                        spriteBatch.endBatch();
                        spriteBatch.beginBatch(GameAssets.myItemsTexture);
                        // passedCount picks the text: 0 shows PULL FINGER with undoButton, 1 or 4
                        // and above show a blank, and 2 or 3 show the power hint. For example,
                        // passedCount 3 gives MORE PULL MORE POWER.
                        if (gameState.passedCount == 0) {
                            GameAssets.numberFont.drawText(spriteBatch, "PULL FINGER", 2.1f, 7.2f, 0.4f, 0.4f);
                            spriteBatch.drawSprite(4.07f, 6.4f, 3f, 0.5f, GameAssets.undoButton);
                        } else if ((gameState.passedCount >= 4) || (gameState.passedCount == 1)) {

                            // A single space is drawn, so these counts show no visible hint text.
                            GameAssets.numberFont.drawText(spriteBatch, " ", 1.2f, 6f, 0.3f, 0.3f);
                        } else {
                            GameAssets.numberFont.drawText(spriteBatch, "MORE PULL MORE POWER", 1.22f, 7.85f, 0.3f, 0.3f);
                            spriteBatch.drawSprite(4.05f, 7.2f, 6f, 0.43f, GameAssets.pauseIconPressed);
                        }

                        spriteBatch.endBatch();
                        spriteBatch.beginBatch(GameAssets.itemsTexture);

                    } else if (gameState.startBanner.finished == 0) {
                        spriteBatch.endBatch();
                        spriteBatch.beginBatch(GameAssets.myItemsTexture);
                        spriteBatch.drawSprite(4.06f, 5.4f, 4.6f, 0.5f, GameAssets.tutorialPanelAlt);
                        spriteBatch.endBatch();
                        spriteBatch.beginBatch(GameAssets.itemsTexture);
                    }
                }
            }
        }

        // aim hints while the trajectory is shown
        if ((gameState.turnSide == 1 || GameData.modeState != 1) && GameData.tutorialMode && gameState.renderer.phase == 1) {
            spriteBatch.endBatch();
            spriteBatch.beginBatch(GameAssets.myItemsTexture);

            // Worked cases: last pin at y 1.5 with passedCount 1 shows PULL MORE, y 1.5 with
            // passedCount 3 shows a blank, and y 0.5 with passedCount 0 shows AIM & RELEASE.
            if ((gameState.pins.get(gameState.pins.size() - 1).position.y > 0.8f) && (gameState.passedCount < 2)) {

                GameAssets.numberFont.drawText(spriteBatch, " PULL MORE ", 2.05f, 7.2f, 0.4f, 0.4f);
                spriteBatch.drawSprite(4.1f, 6.4f, 2.7f, 0.5f, GameAssets.scoreBoard);
            } else if (gameState.passedCount >= 1) {
                GameAssets.numberFont.drawText(spriteBatch, " ", 1.7f, 6f, 0.4f, 0.4f);
            } else {
                GameAssets.numberFont.drawText(spriteBatch, "AIM & RELEASE", 1.65f, 7.2f, 0.4f, 0.4f);
                spriteBatch.drawSprite(4.05f, 6.4f, 4.8f, 0.5f, GameAssets.levelBoard);
            }

            spriteBatch.endBatch();
            spriteBatch.beginBatch(GameAssets.itemsTexture);
        }

        // A thin 10 by 0.4 bar sits 3 units above the last pin's limit, with its alpha taken from
        // speedFactor. For example, limit 1 and speedFactor 0.5 draw it at y 4, half faded.
        spriteBatch.drawSpriteAlpha(4f, gameState.pins.get(gameState.pins.size() - 1).limit + 3f, 10f, 0.4f, GameAssets.ballSprite, gameState.speedFactor);

        // backgrounds under the digits

        pointCount = gameState.pins.size();
        // Stops one short of the end, so the last pin never gets this flat 0.4 shadow. Its shadow
        // is handled in the pin loop below.
        for (index = 0; index < pointCount - 1; index++) {
            pin = gameState.pins.get(index);

            // On level 1, before any hit or miss, only indices 0 to 2 and 7 onward get a shadow.
            // With 9 pins that means indices 0, 1, 2 and 7.
            if (gameState.levelIndex == 1) {
                if (gameState.hits > 0 || gameState.misses > 0) {
                    // The shadow is offset 0.1 below the pin centre and matches the 0.4 digit size
                    // drawn in the next loop.
                    spriteBatch.drawSprite(pin.position.x, pin.position.y - 0.1f, 0.4f, 0.4f, GameAssets.shadowSprite);
                } else if ((index == 3) || (index == 4) || (index == 5) || (index == 6)) {
                    // points 3 to 6 stay hidden until the first hit or miss
                } else {
                    spriteBatch.drawSprite(pin.position.x, pin.position.y - 0.1f, 0.4f, 0.4f, GameAssets.shadowSprite);
                }
            } else {
                spriteBatch.drawSprite(pin.position.x, pin.position.y - 0.1f, 0.4f, 0.4f, GameAssets.shadowSprite);
            }
        }

        // pins; the last one is the one being shot

        handWidth = 12f;
        handHeight = handWidth / 1.64f;

        pointCount = gameState.pins.size();
        // This loop includes the last pin, which is why the branch below tests index against
        // pointCount - 1 before the digit cases.
        for (index = 0; index < pointCount; index++) {
            pin = gameState.pins.get(index);

            // Only the last pin takes this branch, and only when startBanner is enabled or levelIndex
            // is neither 0 nor 1. Every other pin falls through to the digit branches.
            if (!gameState.showingIntro && index == (pointCount - 1) && (gameState.startBanner.finished == 1
                    || (gameState.levelIndex != 1 && gameState.levelIndex != 0))) {

                // Shows which side is to play in modeState 1 once no pin is moving: turnSide 2
                // gets the left sprite and any other turnSide gets the right one.
                if (GameData.modeState == 1 && gameState.pinsMoving == 0) {
                    if (gameState.turnSide == 2) {
                        spriteBatch.drawSprite(6.5f, 2.8f, 3.0f, 1.8f, GameAssets.soundButtonLeft);
                    } else {
                        spriteBatch.drawSprite(6.5f, 2.8f, 3.0f, 1.8f, GameAssets.soundButtonRight);
                    }
                }

                // The resting spot is exactly (4, 3) at stage 0. Here the hand is drawn unrotated
                // at (3, 1) with frame 0 instead of following the pull.
                if (pin.position.x == 4f && pin.position.y == 3f && gameState.stage == 0) {

                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.handsTexture);

                    // The full-size hand shows once the cue was hit, tutorialMode is off, or the
                    // point was touched. Otherwise frame 0 is drawn tiny at alpha 0.1.
                    if (gameState.slingshotA.hitCount == 1 || !GameData.tutorialMode || gameState.pinTouched == 1) {
                        spriteBatch.drawSprite(3f, 1, handWidth, handHeight, GameAssets.handAnimation.getKeyFrame(0f, 0));
                    } else {
                        spriteBatch.drawSpriteAlpha(9f, 14f, 0.1f, 0.1f, GameAssets.handAnimation.getKeyFrame(0f, 0), 0.1f);
                    }

                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.itemsTexture);
                } else if (pin.velocity.y != 0f || pin.velocity.x != 0f || pin.position.y > 3f) {

                    if (pin.position.y > 3f) {

                        // The shadow drops further as stretch grows past 0.4. For stretch 0.6 it
                        // sits 0.4 below the ball, while for exactly 0.4 it sits 0.1 below.
                        if (pin.stretch != 0.4f) {
                            spriteBatch.drawSprite(pin.position.x, pin.position.y - (pin.stretch - 0.4f) * 2, pin.stretch, pin.stretch, GameAssets.shadowSprite);//whitebackground
                        } else {
                            spriteBatch.drawSprite(pin.position.x, pin.position.y - (pin.stretch / 4), pin.stretch, pin.stretch, GameAssets.shadowSprite);//whitebackground
                        }
                        spriteBatch.drawSprite(pin.position.x, pin.position.y, pin.stretch, pin.stretch, GameAssets.marbleBall);
                    }
                } else if (gameState.stage == 0) {
                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.handsTexture);
                    float handFrame;
                    float handX;
                    float handY;

                    // hand frame and position follow how far the pin is pulled down
                    if (pin.position.x / 4 > 1) {

                        // The first band excludes 3.0 itself, so a pin resting at y 3 but off x 4
                        // falls to frame 1. Frame 1 also covers y from just above 2.2 up to 2.7.
                        if (pin.position.y > 2.7f && pin.position.y < 3.0f) {
                            handX = pin.position.x - 1;
                            handY = 1;
                            handFrame = 0;
                        } else if (pin.position.y > 2.2f) {
                            handX = pin.position.x - 1;
                            handY = 1;
                            handFrame = 1;
                        } else if (pin.position.y > 1.7f) {
                            handX = pin.position.x - 1;
                            handY = 1;
                            handFrame = 2;
                        } else if (pin.position.y > 1.2f) {
                            // Worked example: a pin at (7, 1.5) gives handX 7 - 2 = 5, handY 0.7
                            // and frame 3. At y 1.0 it would be handY 0.5 with frame 4.
                            handX = pin.position.x - (pin.position.x / 3.5f);
                            handY = 0.7f;
                            handFrame = 3;
                        } else {
                            handX = pin.position.x - (pin.position.x / 3.5f);
                            handY = 0.5f;
                            handFrame = 4;
                        }
                    } else {

                        // On this side handX is always one unit left of the pin, and only handY
                        // and the frame change with depth.
                        if (pin.position.y > 2.7f && pin.position.y < 3.0f) {
                            handX = pin.position.x - 1;
                            handY = 1;
                            handFrame = 0;
                        } else if (pin.position.y > 2.2f) {
                            handX = pin.position.x - 1;
                            handY = 1;
                            handFrame = 1;
                        } else if (pin.position.y > 1.7f) {
                            handX = pin.position.x - 1;
                            handY = 1;
                            handFrame = 2;
                        } else if (pin.position.y > 1.2f) {
                            handX = pin.position.x - 1;
                            handY = 0.7f;
                            handFrame = 3;
                        } else {
                            handX = pin.position.x - 1;
                            handY = 0.5f;
                            handFrame = 4;
                        }
                    }
                    // handFrame picks the animation frame. The rotation comes from angleHold.
                    spriteBatch.drawSpriteRotated(handX, handY, handWidth, handHeight, gameState.angleHold, GameAssets.handAnimation.getKeyFrame(handFrame, 0));
                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.itemsTexture);
                }

            // digits

            } else if ((index < pointCount - 1) && (gameState.levelIndex == 1)) {

                if (gameState.hits > 0 || gameState.misses > 0) {
                    // levelType indexes digitSprites directly, so each pin's levelType must be a
                    // valid index into that array.
                    spriteBatch.drawSprite(pin.position.x, pin.position.y, 0.4f, 0.4f, GameAssets.digitSprites[pin.levelType]);
                } else if ((index == 3) || (index == 4) || (index == 5) || (index == 6)) {
                    // points 3 to 6 stay hidden until the first hit or miss
                } else {
                    spriteBatch.drawSprite(pin.position.x, pin.position.y, 0.4f, 0.4f, GameAssets.digitSprites[pin.levelType]);
                }
            } else if (index < pointCount - 1) {
                spriteBatch.drawSprite(pin.position.x, pin.position.y, 0.4f, 0.4f, GameAssets.digitSprites[pin.levelType]);
            }
        }

        //wave spring

        if (gameState.waveSpring.isVisible() && (GameData.modeState > 2) && GameData.wins == 0 && gameState.waveSpring.state == 1) {
            // y is measured up from the bottom of the view. With the camera at y 6, viewHeight 12,
            // spring y 8 and height 2, the sprite sits at 8 and the ballSprite below it at 8 - 2 -
            // 0.5 = 5.5.
            spriteBatch.drawSprite(gameState.waveSpring.position.x, camera.position.y - camera.viewHeight / 2 + gameState.waveSpring.position.y, gameState.waveSpring.width, gameState.waveSpring.height, GameAssets.shopButton);
            spriteBatch.drawSprite(gameState.waveSpring.position.x, camera.position.y - camera.viewHeight / 2 + gameState.waveSpring.position.y - gameState.waveSpring.height - 0.5f, gameState.waveSpring.width, gameState.waveSpring.height, GameAssets.ballSprite);
        }

        //container board

        if ((gameState.modeChoice == 0) && (gameState.turnSide == 1) && (GameData.modeState > 2) && (GameData.wins == 0)) {

            spriteBatch.drawSprite(4f, 3.25f, 5f, 2.75f, GameAssets.boardFrame);
            spriteBatch.drawSprite(4f, 0.75f, 5f, 1.37f, GameAssets.ballSprite);
        }

        // With modeChoice 0, only the rank badge and marker are drawn. Trajectory, panels, cue
        // and intro are all skipped.
        if (gameState.modeChoice == 0) {

            // A wins value outside 1 to 3 draws no badge, yet the ballSprite under the panel is
            // still drawn.
            if (gameState.rankPanel.state == 1) {

                if (GameData.wins == 1) {

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankOneBadge);
                } else if (GameData.wins == 2) {

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankTwoBadge);
                } else if (GameData.wins == 3) {

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankThreeBadge);
                }

                spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y - gameState.rankPanel.height - 0.5f, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.ballSprite);
            }

            // Drawn last in this branch, so the marker sits above the rank panel.
            if (gameState.slingshotB.hitCount == 1) {
                spriteBatch.drawSprite(gameState.slingshotB.position.x, gameState.slingshotB.position.y, gameState.slingshotB.width, gameState.slingshotB.height, GameAssets.markerSprite);
            }

        } else {

            if (gameState.startBanner.state == 1) {

                // Ending and restarting on the same texture submits everything queued so far
                // before the banner sprites.
                spriteBatch.endBatch();
                spriteBatch.beginBatch(GameAssets.itemsTexture);

                // modeState 1, 4, or 2 outside timedMode shows the mode banner. modeState 0, 3, or
                // 2 in timedMode shows the continue banner. Any other combination draws only
                // the ballSprite.
                if ((GameData.modeState == 1) || (GameData.modeState == 2 && GameData.timedMode == 0) || (GameData.modeState == 4)) {

                    spriteBatch.drawSprite(gameState.startBanner.position.x + 0.05f, camera.position.y - camera.viewHeight / 2 + gameState.startBanner.position.y, gameState.startBanner.width, gameState.startBanner.height, GameAssets.modeBanner);
                } else if ((GameData.modeState == 0) || (GameData.modeState == 3) || (GameData.modeState == 2 && GameData.timedMode == 1)) {

                    spriteBatch.drawSprite(gameState.startBanner.position.x + 0.05f, camera.position.y - camera.viewHeight / 2 + gameState.startBanner.position.y, gameState.startBanner.width, gameState.startBanner.height, GameAssets.continueBanner);
                }

                // Like the other panels, the ballSprite sits one panel height plus 0.5 below the
                // banner.
                spriteBatch.drawSprite(gameState.startBanner.position.x + 0.05f, camera.position.y - camera.viewHeight / 2 + gameState.startBanner.position.y - gameState.startBanner.height - 0.5f, gameState.startBanner.width, gameState.startBanner.height, GameAssets.ballSprite);
                spriteBatch.endBatch();
                spriteBatch.beginBatch(GameAssets.itemsTexture);
            }

            // With startBanner disabled on level 0 or 1, the frame ends here. The batch is ended and
            // blending is turned off before returning, so GL state matches the normal exit.
            if ((gameState.startBanner.finished == 0) && ((gameState.levelIndex == 1) || (gameState.levelIndex == 0))) {
                // These rank and marker draws repeat the ones near the end of this branch, because
                // the return below skips those.
                if (gameState.rankPanel.state == 1) {

                    if (GameData.wins == 1) {

                        spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankOneBadge);
                    } else if (GameData.wins == 2) {

                        spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankTwoBadge);
                    } else if (GameData.wins == 3) {

                        spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankThreeBadge);
                    }

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y - gameState.rankPanel.height - 0.5f, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.ballSprite);

                }

                if (gameState.slingshotB.hitCount == 1) {
                    spriteBatch.drawSprite(gameState.slingshotB.position.x, gameState.slingshotB.position.y, gameState.slingshotB.width, gameState.slingshotB.height, GameAssets.markerSprite);
                }
                spriteBatch.endBatch();
                GLES10.glDisable(GLES10.GL_BLEND);
                return;
            }

            // trajectory
            if ((gameState.turnSide == 1 || GameData.modeState != 1) && gameState.renderer.phase == 1) {

                if (!GameData.hintsEnabled) {
                    // Points from index 1 up to renderer.pointCount - 1 are drawn as
                    // half-transparent dots of Renderer.pinRadius size.
                    for (index = 1; index < gameState.renderer.pointCount; index++) {
                        spriteBatch.drawSpriteAlpha(gameState.renderer.points.get(index).x, gameState.renderer.points.get(index).y, Renderer.pinRadius, Renderer.pinRadius, GameAssets.dotSprite, 0.5f);
                    }

                    // Point 0 is drawn after the others at full opacity and size 0.25, so it stays
                    // on top of the dotted path. renderer.points must hold at least one point.
                    spriteBatch.drawSprite(gameState.renderer.points.get(0).x, gameState.renderer.points.get(0).y, 0.25f, 0.25f, GameAssets.dotSprite);
                } else {
                    index = 0;
                    // direction is reloaded from guideEnd before sub and nor are applied to it.
                    // The aim line is centred on the midpoint of guideEnd and guideStart, with its
                    // length equal to their distance.
                    gameState.direction.x = gameState.guideEnd.x;
                    gameState.direction.y = gameState.guideEnd.y;

                    // Worked example: guideStart (4, 3) and guideEnd (4, 6) give a line centred at
                    // (4, 4.5), 3 units long, rotated to point straight up. After this call,
                    // direction holds the unit vector.
                    spriteBatch.drawSpriteRotatedAlpha((gameState.guideEnd.x + gameState.guideStart.x) / 2, (gameState.guideEnd.y + gameState.guideStart.y) / 2, gameState.guideEnd.dst(gameState.guideStart), 0.5f, gameState.direction.sub(gameState.guideStart).nor().angle(), GameAssets.aimLine, 0.5f);
                    spriteBatch.drawSprite(gameState.renderer.points.get(index).x, gameState.renderer.points.get(index).y, 0.25f, 0.25f, GameAssets.aimDot);
                }
                if (GameData.modeState == 3 || GameData.modeState == 4) {
                    if (gameState.turnSide == 2) {
                        // In modeState 3 or 4 on side 2's turn, a marker the size of slingshotA is
                        // drawn at the last pin, rotated by angleHold.
                        spriteBatch.drawSpriteRotated(gameState.pins.get(gameState.pins.size() - 1).position.x, gameState.pins.get(gameState.pins.size() - 1).position.y, gameState.slingshotA.width, gameState.slingshotA.height, gameState.angleHold, GameAssets.markerSprite);
                    }
                }
            }

            spriteBatch.drawSprite(0, 0, 0.02f, 0.02f, GameAssets.dotSprite);

            // The score boxes appear in modeState 1 when either the match-won or the cpu-won panel
            // is showing.
            if ((gameState.matchWonPanel.state == 1 || gameState.cpuWonPanel.state == 1) && GameData.modeState == 1) {
                spriteBatch.endBatch();
                spriteBatch.beginBatch(GameAssets.myItemsTexture);

                spriteBatch.drawSprite(2.52f, 7.0f, 2.3f, 2.1f, GameAssets.scorePanel);
                spriteBatch.drawSprite(5.52f, 7.0f, 2.3f, 2.1f, GameAssets.scorePanel);

                GameAssets.numberFont.drawText(spriteBatch, "YOU", 1.94f, 8.4f, 0.5f, 0.5f);
                GameAssets.numberFont.drawText(spriteBatch, "CPU", 4.94f, 8.4f, 0.5f, 0.5f);

                // Each count is shifted left by 0.15 per character to stay centred. For example,
                // 12 wins has 2 characters and starts at 2.64 - 0.3 = 2.34.
                GameAssets.timerFont.drawText(spriteBatch, "" + GameData.playerWins, 2.64f - ("" + GameData.playerWins).length() * 0.3f / 2, 7.0f, 0.5f, 0.7f);
                GameAssets.timerFont.drawText(spriteBatch, "" + GameData.cpuWins, 5.64f - ("" + GameData.cpuWins).length() * 0.3f / 2, 7.0f, 0.5f, 0.7f);

                spriteBatch.endBatch();
                spriteBatch.beginBatch(GameAssets.itemsTexture);
                spriteBatch.drawSpriteAlpha(0, 0, 0.02f, 0.02f, GameAssets.dotSprite, 0.1f);
            }

            //items
            if (gameState.burstA.active == 1) {
                // Each active burst is drawn 3 units above the camera centre, with its size taken
                // from progressX and progressY.
                spriteBatch.drawSprite(gameState.burstA.position.x, camera.position.y + 3, gameState.burstA.progressX, gameState.burstA.progressY, GameAssets.itemGlow);
            }
            if (gameState.burstB.active == 1) {
                spriteBatch.drawSprite(gameState.burstB.position.x, camera.position.y + 3, gameState.burstB.progressX, gameState.burstB.progressY, GameAssets.itemGlow);
            }
            if (gameState.burstC.active == 1) {
                spriteBatch.drawSprite(gameState.burstC.position.x, camera.position.y + 3, gameState.burstC.progressX, gameState.burstC.progressY, GameAssets.itemGlow);
            }

            if (gameState.matchWonPanel.state == 1) {

                // timedMode shows the tap icon with the small icon unless a best time was
                // updated. Otherwise equal hits and misses show a tie, except in modeState 3.
                if (GameData.timedMode == 1) {
                    spriteBatch.drawSprite(gameState.matchWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchWonPanel.position.y, gameState.matchWonPanel.width, gameState.matchWonPanel.height, GameAssets.tapIcon);
                    if (GameData.bestTimeUpdated == 0) {
                        spriteBatch.drawSprite(gameState.matchWonPanel.position.x + 1.2f, camera.position.y - camera.viewHeight / 2 + gameState.matchWonPanel.position.y + 0.4f, 2.5f, 0.4f, GameAssets.smallIcon);
                    }
                } else if ((gameState.hits == gameState.misses) && (GameData.modeState != 3)) {

                    spriteBatch.drawSprite(gameState.matchWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchWonPanel.position.y, gameState.matchWonPanel.width, gameState.matchWonPanel.height, GameAssets.tieBanner);
                } else {
                    // A decisive result, or any result in modeState 3, picks modeTwoBanner in
                    // modeState 2 and resultBanner otherwise.
                    if (GameData.modeState == 2) {
                        spriteBatch.drawSprite(gameState.matchWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchWonPanel.position.y, gameState.matchWonPanel.width, gameState.matchWonPanel.height, GameAssets.modeTwoBanner);
                    } else {
                        spriteBatch.drawSprite(gameState.matchWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchWonPanel.position.y, gameState.matchWonPanel.width, gameState.matchWonPanel.height, GameAssets.resultBanner);
                    }
                }

                spriteBatch.drawSprite(gameState.matchWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchWonPanel.position.y - gameState.matchWonPanel.height - 0.5f, gameState.matchWonPanel.width, gameState.matchWonPanel.height, GameAssets.ballSprite);
            }

            if (gameState.matchLostPanel.state == 1) {

                // timedMode draws the tap icon and returns to the shared ballSprite. Otherwise
                // a mode-specific replay banner is drawn.
                if (GameData.timedMode == 1) {
                    spriteBatch.drawSprite(gameState.matchLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchLostPanel.position.y, gameState.matchLostPanel.width, gameState.matchLostPanel.height, GameAssets.tapIcon);
                    if (GameData.bestTimeUpdated == 0) {
                        spriteBatch.drawSprite(gameState.matchLostPanel.position.x + 1.2f, camera.position.y - camera.viewHeight / 2 + gameState.matchLostPanel.position.y + 0.4f, 2.5f, 0.4f, GameAssets.smallIcon);
                    }
                    // Both branches end with the same ballSprite, placed one panel height plus 0.5
                    // below the panel.
                    spriteBatch.drawSprite(gameState.matchLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchLostPanel.position.y - gameState.matchLostPanel.height - 0.5f, gameState.matchLostPanel.width, gameState.matchLostPanel.height, GameAssets.ballSprite);
                } else {
                    if (GameData.modeState == 2) {
                        spriteBatch.drawSprite(gameState.matchLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchLostPanel.position.y, gameState.matchLostPanel.width, gameState.matchLostPanel.height, GameAssets.modeTwoReplayBanner);
                    } else {
                        spriteBatch.drawSprite(gameState.matchLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchLostPanel.position.y, gameState.matchLostPanel.width, gameState.matchLostPanel.height, GameAssets.replayBanner);
                    }
                    spriteBatch.drawSprite(gameState.matchLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.matchLostPanel.position.y - gameState.matchLostPanel.height - 0.5f, gameState.matchLostPanel.width, gameState.matchLostPanel.height, GameAssets.ballSprite);
                }
            }

            if (gameState.cpuWonPanel.state == 1) {

                // Unequal hits and misses show the score banner. An equal count shows the tie
                // banner.
                if (gameState.hits != gameState.misses) {

                    spriteBatch.drawSprite(gameState.cpuWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.cpuWonPanel.position.y, gameState.cpuWonPanel.width, gameState.cpuWonPanel.height, GameAssets.scoreBanner);
                } else {
                    spriteBatch.drawSprite(gameState.cpuWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.cpuWonPanel.position.y, gameState.cpuWonPanel.width, gameState.cpuWonPanel.height, GameAssets.tieBanner);
                }
                spriteBatch.drawSprite(gameState.cpuWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.cpuWonPanel.position.y - gameState.cpuWonPanel.height - 0.5f, gameState.cpuWonPanel.width, gameState.cpuWonPanel.height, GameAssets.ballSprite);
            }

            if (gameState.levelWonPanel.state == 1) {

                //continue mode
                if (GameData.modeState == 2 && GameData.timedMode == 1) {

                    spriteBatch.drawSprite(gameState.levelWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y, gameState.levelWonPanel.width, gameState.levelWonPanel.height, GameAssets.tapIcon);
                    spriteBatch.drawSprite(gameState.levelWonPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y - gameState.levelWonPanel.height - 0.5f, gameState.levelWonPanel.width, gameState.levelWonPanel.height, GameAssets.ballSprite);

                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.myItemsTexture);
                    // The time is formatted with three decimals and shifted left 0.2 per
                    // character. For example, 12.345 is 6 characters and moves 1.2 left of the
                    // panel centre. GameScene.current must be set here.
                    GameAssets.timerFont.drawText(spriteBatch, String.format("%.3f", GameScene.current.finishTime), gameState.levelWonPanel.position.x - (String.format("%.3f", GameScene.current.finishTime)).length() * 0.2f, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y - 0.05f, 0.4f, 0.5f);
                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.itemsTexture);
                    if (GameData.bestTimeUpdated == 0) {
                        spriteBatch.drawSprite(gameState.levelWonPanel.position.x + 1.2f, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y + 0.4f, 2.5f, 0.4f, GameAssets.smallIcon);
                    }
                } else {

                    // levelIndex 250 gets its own final banner, and every other level gets
                    // timeBanner.
                    if (gameState.levelIndex != 250) {

                        spriteBatch.drawSprite(gameState.levelWonPanel.position.x + 0.05f, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y, gameState.levelWonPanel.width, gameState.levelWonPanel.height, GameAssets.timeBanner);
                    } else {

                        spriteBatch.drawSprite(gameState.levelWonPanel.position.x + 0.05f, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y, gameState.levelWonPanel.width, gameState.levelWonPanel.height, GameAssets.finalLevelBanner);
                    }

                    spriteBatch.drawSprite(gameState.levelWonPanel.position.x + 0.05f, camera.position.y - camera.viewHeight / 2 + gameState.levelWonPanel.position.y - gameState.levelWonPanel.height - 0.5f, gameState.levelWonPanel.width, gameState.levelWonPanel.height, GameAssets.ballSprite);
                }
            }

            if (gameState.levelLostPanel.state == 1) {
                // In modeState 0 a lost level also shows the hand hint in the centre, drawn from
                // myItemsTexture.
                if (GameData.modeState == 0) {
                    spriteBatch.drawSprite(4f, 13f, 0.1f, 0.1f, GameAssets.dotSprite);

                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.myItemsTexture);

                    spriteBatch.drawSprite(4.0f, 6.5f, 2.5f, 2.4f, GameAssets.handHint);
                    spriteBatch.endBatch();
                    spriteBatch.beginBatch(GameAssets.itemsTexture);
                }

                //continue mode
                if (GameData.modeState == 2 && GameData.timedMode == 1) {
                    spriteBatch.drawSprite(gameState.levelLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.levelLostPanel.position.y, gameState.levelLostPanel.width, gameState.levelLostPanel.height, GameAssets.replayBanner);
                    spriteBatch.drawSprite(gameState.levelLostPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.levelLostPanel.position.y - gameState.levelLostPanel.height - 0.5f, gameState.levelLostPanel.width, gameState.levelLostPanel.height, GameAssets.ballSprite);
                } else {
                    // Outside timed continue mode, the menu banner and its ballSprite are nudged
                    // 0.03 right and drawn 0.15 shorter than the panel height.
                    spriteBatch.drawSprite(gameState.levelLostPanel.position.x + 0.03f, camera.position.y - camera.viewHeight / 2 + gameState.levelLostPanel.position.y, gameState.levelLostPanel.width, gameState.levelLostPanel.height - 0.15f, GameAssets.menuBanner);
                    spriteBatch.drawSprite(gameState.levelLostPanel.position.x + 0.03f, camera.position.y - camera.viewHeight / 2 + gameState.levelLostPanel.position.y - gameState.levelLostPanel.height - 0.5f, gameState.levelLostPanel.width, gameState.levelLostPanel.height - 0.15f, GameAssets.ballSprite);

                }
            }

            if (gameState.rankPanel.state == 1) {

                if (GameData.wins == 1) {

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankOneBadge);
                } else if (GameData.wins == 2) {

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankTwoBadge);
                } else if (GameData.wins == 3) {

                    spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.rankThreeBadge);
                }

                spriteBatch.drawSprite(gameState.rankPanel.position.x, camera.position.y - camera.viewHeight / 2 + gameState.rankPanel.position.y - gameState.rankPanel.height - 0.5f, gameState.rankPanel.width, gameState.rankPanel.height, GameAssets.ballSprite);

            }

            // Same gate as the pull-hint block at the top, with showingIntro checked inline, so
            // the cue and the hints appear together.
            if (!gameState.showingIntro && gameState.slingshotA.running == 1 && gameState.slingshotA.frozen == 0 && (gameState.turnSide == 1 || (gameState.turnSide == 2 && GameData.modeState != 1)) && GameData.tutorialMode) {

                if (gameState.slingshotA.hitCount == 0) {
                    // Before the cue is hit, a faint bar at 0.3 alpha marks the top edge of
                    // slingshotA.
                    spriteBatch.drawSpriteAlpha(4f, gameState.slingshotA.position.y + gameState.slingshotA.height / 2 - 0.05f, 10f, 0.4f, GameAssets.ballSprite, 0.3f);
                }
                // The cue's alpha comes from decay, so it fades as that value drops.
                spriteBatch.drawSpriteRotatedAlpha(gameState.slingshotA.position.x + 0.9f, gameState.slingshotA.position.y - 0.6f, 1f, 3.6f, 45, GameAssets.cueSprite, gameState.slingshotA.decay);//cue
                spriteBatch.drawSprite(9f, 13f, 0.1f, 0.1f, GameAssets.cueAnchor);
            }

            // The buttons appear only while the last pin rests exactly at (4, 3) at stage 0, with
            // no wins and canPress set.
            if (GameData.wins == 0 && gameState.stage == 0 && gameState.canPress && gameState.pins.get(gameState.pins.size() - 1).position.x == 4f && gameState.pins.get(gameState.pins.size() - 1).position.y == 3f) {

                // Icons 0 to 5 fill a 2 by 3 grid going right, up, left, up, right: rows at y 1.9,
                // 2.9 and 3.9, with the caption under the grid at y 0.9.
                spriteBatch.drawSprite(6.0f, 1.9f, 0.8f, 0.8f, GameAssets.buttonIcons[0]);
                spriteBatch.drawSprite(7.0f, 1.9f, 0.8f, 0.8f, GameAssets.buttonIcons[1]);
                spriteBatch.drawSprite(7.0f, 2.9f, 0.8f, 0.8f, GameAssets.buttonIcons[2]);
                spriteBatch.drawSprite(6.0f, 2.9f, 0.8f, 0.8f, GameAssets.buttonIcons[3]);
                spriteBatch.drawSprite(6.0f, 3.9f, 0.8f, 0.8f, GameAssets.buttonIcons[4]);
                spriteBatch.drawSprite(7.0f, 3.9f, 0.8f, 0.8f, GameAssets.buttonIcons[5]);
                spriteBatch.drawSprite(6.5f, 0.9f, 2.6f, 0.65f, GameAssets.tileCaption);
            }

            if (gameState.flashSpring.state != 0) {
                // flashSpring.frame indexes buttonIcons, so it must stay within that array while
                // the state is nonzero.
                spriteBatch.drawSprite(gameState.flashSpring.position.x, gameState.flashSpring.position.y, gameState.flashSpring.width, gameState.flashSpring.height, GameAssets.buttonIcons[gameState.flashSpring.frame]);
            }

            // intro banner
            if (gameState.showingIntro) {
                // An alternateIntro of exactly 0 picks the first banner, and any other value picks the
                // alternate one.
                if (gameState.alternateIntro == 0) {
                    spriteBatch.drawSprite(4.0f, 5.0f, 6.5f, 1.87f, GameAssets.introBanner);
                } else {
                    spriteBatch.drawSprite(4.0f, 5.0f, 6.5f, 1.87f, GameAssets.introBannerAlt);
                }

                // The ballSprite under the intro banner is placed at a fixed y 2.0 rather than
                // relative to the camera.
                spriteBatch.drawSprite(4.0f, 2.0f, 6.5f, 1.87f, GameAssets.ballSprite);
            }

            if (gameState.slingshotB.hitCount == 1) {
                // Drawn last in the frame, so the marker covers every other layer.
                spriteBatch.drawSprite(gameState.slingshotB.position.x, gameState.slingshotB.position.y, gameState.slingshotB.width, gameState.slingshotB.height, GameAssets.markerSprite);
            }
        }

        // Normal exit, matching the early return above: the itemsTexture batch opened at the last
        // switch is ended and blending turned off.
        spriteBatch.endBatch();
        GLES10.glDisable(GLES10.GL_BLEND);
    }
}
