/*
 * Runs the main menu in 320 by 480 world units. It draws a background, four round buttons, a share
 * button and an optional ad-consent strip, and fades in under a TimedAnimation overlay. Each
 * update drains the input queue. It returns after the first type-1 touch that hits the top strip
 * or a button, so later events from that frame are dropped. Sound, music, mute and score settings
 * are static GameData fields, read by both the touch handler and the draw code.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import game.sprites.GameAssets;
import framework.Game;
import framework.Input.TouchEvent;
import math.Geometry;
import math.Rect;
import math.Vector2;
import graphics.Camera;
import graphics.SpriteBatch;
import screen.Scene;

/////////////////////////////////////////////
/////////////////////////////////////////////
// CLASS MENU SCREEN
/////////////////////////////////////////////
/////////////////////////////////////////////

public class MenuScreen extends Scene
{
	GL10 gl;
	Camera camera;
	Vector2 touchPoint;
	SpriteBatch batch;
	List<TouchEvent> touchEvents;
	TouchEvent touchEvent;
	int touchIndex, touchCount, state;
	Rect topButton, shareButton, secondaryButton, tertiaryButton;
	Rect soundButton;
	Rect musicButton;
	Rect playButton;
	Rect tutorialButton;

	/**
	 * Started in the constructor; onDraw reads its running and progress values.
	 */
	TimedAnimation fader;

	public MenuScreen(Game game)
  {
    super(game);
		// camera.touchToWorld maps raw touches into these 320 by 480 world coordinates.
		camera = new Camera(graphics, 320f, 480f);
		touchPoint = new Vector2();
		batch = new SpriteBatch(graphics, 2000);

    soundButton = new Rect(50f, 20f, 40f, 40f);
    musicButton = new Rect(110f, 20f, 40f, 40f);
    playButton = new Rect(170f, 20f, 40f, 40f);
	  tutorialButton = new Rect(230f, 20f, 40f, 40f);

	  fader = new TimedAnimation(2f, 0f);
	  fader.start(0.7f, 0);

		topButton = new Rect(90f, 342f, 140f, 26f);
		shareButton = new Rect(90f, 246f, 140f, 26f);
		secondaryButton = new Rect(20f, 206f, 140f, 26f);
		tertiaryButton = new Rect(20f, 206f, 140f, 26f);
		state = 0;
	}


  /////////////////////////////////////////////
	
	@Override
	public void onUpdate(float deltaTime)
	{
		// Capped at 0.017 so a long frame does not jump the fade ahead.
		if (deltaTime > 0.017f) {
			deltaTime = 0.017f;
		}

		fader.update(deltaTime);

		touchEvents = game.getInput().getTouchEvents();
    // The queue is cleared right after reading, so events skipped by an early return are not seen
    // again.
    game.getInput().clearEvents();
    touchCount = touchEvents.size();
    touchIndex = 0;

		while (touchIndex < touchCount) {
			touchEvent = touchEvents.get(touchIndex);

			// Only type 1 events are handled; all others are passed over.
			if (touchEvent.type == 1) {
				touchPoint.set(touchEvent.x, touchEvent.y);
				camera.touchToWorld(touchPoint);

        // The top strip is checked before any button. It always ends the frame, even when isMuted
        // is false and nothing happens.
        if (touchPoint.y >= 460f) {

          if (GameData.isMuted) {
            GameAssets.playSound(GameAssets.preTapSound);

            // Any exception from the consent form is swallowed, and consentRequested is already
            // TRUE by then.
            try {
              MainActivity.consentRequested = Boolean.TRUE;
              MainActivity.consentManager.showConsentForm();
            } catch (Exception e) {
              // Do nothing
            }
          }

          return;
        }

        // soundButton flips GameData.soundEnabled. musicButton below flips GameData.musicEnabled and
        // pauses or plays GameAssets.music.
        if (Geometry.pointInRect(soundButton, touchPoint)) {
          GameAssets.playSound(GameAssets.preTapSound);

          if (GameData.soundEnabled) {
            GameData.soundEnabled = false;
          } else {
            GameData.soundEnabled = true;
          }

          return;
        }

        if (Geometry.pointInRect(musicButton, touchPoint)) {
          GameAssets.playSound(GameAssets.preTapSound);

					if (GameData.musicEnabled) {
						GameData.musicEnabled = false;
						GameAssets.music.pause();

					} else {
						GameData.musicEnabled = true;
						GameAssets.music.play();
					}

					return;
				}

				// Round state and challengeMode are reset, and music is stopped, before GameScene
				// opens.
				if (Geometry.pointInRect(tutorialButton, touchPoint)) {
          GameAssets.playSound(GameAssets.preTapSound);
          GameData.resetRound();
          GameData.challengeMode = 0;

          // Music is stopped only when it was both enabled and playing.
          if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
            GameAssets.music.stop();
          }

          game.setScreen(new GameScene(game, 1, 0));
          return;
        }

        if (Geometry.pointInRect(playButton, touchPoint)) {
          GameAssets.playSound(GameAssets.preTapSound);
          // Unlike the tutorial button, this opens PlayScreen without resetting the round or
          // stopping music.
          game.setScreen(new PlayScreen(game));
          return;
        }

        if (Geometry.pointInRect(shareButton, touchPoint)) {
          GameAssets.playSound(GameAssets.preTapSound);
          MenuActions.share();
          return;
        }
						
			}
			
			touchIndex += 1;
		}
	}

  /////////////////////////////////////////////

  void drawToggles() {
    // Each button is a base sprite, chosen by its setting where it has one, with a smaller icon
    // drawn at the same centre. The icon must follow its base to appear above it.
    if (GameData.soundEnabled) {
      batch.drawSprite(70f, 46f, 40f, 40f, GameAssets.stripLeft);

    } else {
      batch.drawSprite(70f, 46f, 40f, 40f, GameAssets.stripRight);
    }

    batch.drawSprite(70f, 46f, 26f, 24f, GameAssets.stripExtra);

    if (GameData.musicEnabled) {
      batch.drawSprite(130f, 46f, 40f, 40f, GameAssets.stripLeft);

    } else {
      batch.drawSprite(130f, 46f, 40f, 40f, GameAssets.stripRight);
    }

    batch.drawSprite(130f, 46f, 26f, 24f, GameAssets.stripCenter);

    // PLAY BUTTON
    batch.drawSprite(190f, 46f, 40f, 40f, GameAssets.stripLeft);
    // The play and tutorial bases always use stripLeft, since they have no on/off state.
    batch.drawSprite(190f, 46f, 26f, 24f, GameAssets.dialogRight);

    // TUTORIAL BUTTON
    batch.drawSprite(250f, 46f, 40f, 40f, GameAssets.stripLeft);
    batch.drawSprite(250f, 46f, 26f, 24f, GameAssets.dialogLeft);
  }

  /////////////////////////////////////////////
  
	@Override
	public void onDraw(float deltaTime)
	{
		// Any exception while drawing is caught and dropped, which ends the frame's drawing
		// silently.
		try {
			gl = graphics.getGL();
			GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);

			// DRAW BACKGROUND
			GLES10.glEnable(GL10.GL_TEXTURE_2D);
			camera.apply();

			GLES10.glEnable(GL10.GL_BLEND);
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// Sprites come from two textures, so two batches are used: itemsTexture for the wall
			// and myItemsTexture for everything after it.
			batch.beginBatch(GameAssets.itemsTexture);

			batch.drawSprite(160f, 240f, 320f, 480f, GameAssets.wallTile);

			batch.endBatch();
			batch.beginBatch(GameAssets.myItemsTexture);

			// AD CONSENT
			if (GameData.isMuted) {
				// Drawn under the same isMuted condition that makes a tap in the top strip open
				// the consent form.
				batch.drawSprite(160f, 470f, 320f, 20f, GameAssets.fadeSprite);

				GameAssets.numberFont.drawText(batch, "Consent For Ads", 76, 470f, 12f, 14f);
			}

			drawToggles();

			// SHARE BUTTON
			if (MainActivity.menuMode == 0) {
				batch.drawSprite(160f, 260f,
						140f, 26f, GameAssets.lvlSelectItem);

			} else {
				batch.drawSprite(160f, 260f,
						140f, 26f, GameAssets.lvlSelectItem);
			}

			// When GameData.score is 1, a sprite slightly larger than the 320 by 480 view covers
			// the whole screen.
			if (GameData.score == 1) {
				batch.drawSprite(160f, 240f, 326f, 490f,
						GameAssets.smallBar);
			}

			batch.endBatch();

			// The fade overlay is drawn last in its own batch, so it sits over every other sprite,
			// with alpha taken from fader.progress.
			if (fader.running != 0) {
				batch.beginBatch(GameAssets.myItemsTexture);
				batch.drawSpriteAlpha(160f, 240f, 326f, 490f,
						GameAssets.fadeSprite, fader.progress);
				batch.endBatch();
			}

			GLES10.glDisable(GL10.GL_BLEND);
		} catch (Exception e) {
		}
  }
  
  /////////////////////////////////////////////

	@Override
	public void onBackPressed() {
		game.setScreen(new GameLevelScreen(game, 0, 0));
	}

  /////////////////////////////////////////////
  
  @Override
  public void onPause()
  {
  	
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

}
