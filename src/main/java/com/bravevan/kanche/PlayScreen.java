/*
 * Shows an animated screen in which two Swarm effects burst again and again over a wall
 * background, beneath a dialog panel and a fade-in overlay. onUpdate restarts each Swarm as soon
 * as it is inactive, and it starts the right one only while the left one's time exceeds 0.56, so
 * the two stay out of step. onDraw draws each Swarm as a single ball while it has no particles,
 * and otherwise as dots of random kind and size. Back returns to MenuScreen.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import game.sprites.GameAssets;
import framework.Game;
import math.Vector2;
import graphics.Camera;
import graphics.SpriteBatch;
import screen.Scene;

/////////////////////////////////////////////
/////////////////////////////////////////////
// CLASS PLAY SCREEN
/////////////////////////////////////////////
/////////////////////////////////////////////

public class PlayScreen extends Scene
{
	GL10 gl;
	/**
	 * This field initialiser runs after super(game) returns, as Java runs field initialisers after
	 * the superclass constructor.
	 */
	Camera camera = new Camera(graphics, 320f, 480f);
	SpriteBatch batch;
	Swarm leftGroup;
	Swarm rightGroup;
	int particleIndex;

	public final Random random;
	/**
	 * One vector serves both start calls and is set just before each one.
	 */
	Vector2 spawnPoint;

	TimedAnimation fader;

	public PlayScreen(Game game)
  {
    super(game);
	  batch = new SpriteBatch(graphics, 2000);
	  leftGroup = new Swarm(0f, 0f, 0, 60);
	  rightGroup = new Swarm(0f, 0f, 0, 60);
	  random = new Random();
	  spawnPoint = new Vector2(0f, 0f);

	  fader = new TimedAnimation(2f, 0f);
	  fader.start(0.7f, 0);
	}

/////////////////////////////////////////////////

	@Override
	public void onUpdate(float deltaTime)
	{
		// The left group restarts at (76, 286) whenever it is inactive.
		if (leftGroup.active == 0) {
			spawnPoint.set(76f, 286f);
			leftGroup.start(spawnPoint, 80f, 15f);
		}

		// The right group starts only while leftGroup.time exceeds 0.56, which staggers the two
		// bursts.
		if (rightGroup.active == 0 && leftGroup.time > 0.56f) {
			spawnPoint.set(238f, 286f);
			rightGroup.start(spawnPoint, 80f, 15f);
		}

		// deltaTime is passed on uncapped.
		leftGroup.update(deltaTime);
		rightGroup.update(deltaTime);
		fader.update(deltaTime);
	}
	
	/////////////////////////////////////////////

	@Override
	public void onDraw(float deltaTime)
	{
		try {
			gl = graphics.getGL();
			GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);

			// DRAW BACKGROUND
			GLES10.glEnable(GL10.GL_TEXTURE_2D);
			camera.apply();

			GLES10.glEnable(GL10.GL_BLEND);
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			batch.beginBatch(GameAssets.itemsTexture);

			batch.drawSprite(160f, 240f, 320f, 480f, GameAssets.wallTile);

			if (leftGroup.active != 0) {
				// Before a Swarm has particles, it is drawn as one marbleBall at half its width
				// and height.
				if (leftGroup.particleCount == 0) {
					batch.drawSprite(leftGroup.position.x, leftGroup.position.y,
							leftGroup.width / 2f, leftGroup.height / 2f, GameAssets.marbleBall);
				} else {
					particleIndex = 0;
					while (particleIndex < leftGroup.particleCount) {
						// Sprite choice is rolled again per particle per frame. A roll above 0.6
						// gives dotLeft (40%); otherwise a second roll above 0.3 gives dotRight
						// (0.6 × 0.7 = 42%); otherwise dotMiddle (18%). Width and height are
						// separate rolls in [4, 12), so the dots flicker.
						if (random.nextFloat() > 0.6f) {
							batch.drawSprite(leftGroup.particles[particleIndex].x,
									leftGroup.particles[particleIndex].y,
									random.nextFloat() * 8 + 4,
									random.nextFloat() * 8 + 4,
									GameAssets.dotLeft);
						} else if (random.nextFloat() > 0.3f) {
							batch.drawSprite(leftGroup.particles[particleIndex].x,
									leftGroup.particles[particleIndex].y,
									random.nextFloat() * 8 + 4,
									random.nextFloat() * 8 + 4,
									GameAssets.dotRight);
						} else {
							batch.drawSprite(leftGroup.particles[particleIndex].x,
									leftGroup.particles[particleIndex].y,
									random.nextFloat() * 8 + 4,
									random.nextFloat() * 8 + 4,
									GameAssets.dotMiddle);
						}

						particleIndex += 1;
					}
				}
			}

			if (rightGroup.active != 0) {
				if (rightGroup.particleCount == 0) {
					batch.drawSprite(rightGroup.position.x, rightGroup.position.y,
							rightGroup.width / 2f, rightGroup.height / 2f, GameAssets.marbleBall);
				} else {
					particleIndex = 0;
					// Same drawing as the left group, applied to rightGroup's particles.
					while (particleIndex < rightGroup.particleCount) {
						if (random.nextFloat() > 0.6f) {
							batch.drawSprite(rightGroup.particles[particleIndex].x,
									rightGroup.particles[particleIndex].y,
									random.nextFloat() * 8 + 4,
									random.nextFloat() * 8 + 4,
									GameAssets.dotLeft);
						} else if (random.nextFloat() > 0.3f) {
							batch.drawSprite(rightGroup.particles[particleIndex].x,
									rightGroup.particles[particleIndex].y,
									random.nextFloat() * 8 + 4,
									random.nextFloat() * 8 + 4,
									GameAssets.dotRight);
						} else {
							batch.drawSprite(rightGroup.particles[particleIndex].x,
									rightGroup.particles[particleIndex].y,
									random.nextFloat() * 8 + 4,
									random.nextFloat() * 8 + 4,
									GameAssets.dotMiddle);
						}

						particleIndex += 1;
					}
				}
			}

			batch.endBatch();
			// The dialog sprites and the overlay use myItemsTexture, so the batch restarts here.
			// Drawn after the Swarms, they sit on top.
			batch.beginBatch(GameAssets.myItemsTexture);

			batch.drawSprite(166f, 255f, 245f, 160f, GameAssets.dialogCenter);
			batch.drawSprite(160f, 40f, 160f, 30f, GameAssets.dialogBottom);

			// The full-screen overlay fades with fader.progress and is drawn only while the
			// animation runs.
			if (fader.running != 0) {
				batch.drawSpriteAlpha(160f, 240f, 326f, 490f,
						GameAssets.fadeSprite, fader.progress);
			}

			batch.endBatch();
			GLES10.glDisable(GL10.GL_BLEND);
		} catch (Exception e) {
		}
  }
  
  /////////////////////////////////////////////
  
  @Override
  public void onPause()
  {
  	
  }

	@Override
	public void onBackPressed() {
		// Back replaces this screen with a new MenuScreen.
		game.setScreen(new MenuScreen(game));
	}

  /////////////////////////////////////////////
  
  @Override
  public void onResume()
  {
  	
  }

	/////////////////////////////////////////////

	@Override
	public void onStop()
	{

	}

	/////////////////////////////////////////////

}
