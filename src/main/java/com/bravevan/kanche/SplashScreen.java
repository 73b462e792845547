/*
 * Shows a splash background and a pulsing logo, and loads sprites once the asset loader reports it
 * is ready. It then fades both out and switches to GameLevelScreen. Update ignores deltaTime and
 * uses fixed per-frame steps, so the speed follows the frame rate.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

import game.sprites.GameAssets;
import framework.Game;
import graphics.Camera;
import graphics.SpriteBatch;
import screen.Scene;

/////////////////////////////////////////////
/////////////////////////////////////////////
// CLASS SPLASH SCREEN
/////////////////////////////////////////////
/////////////////////////////////////////////

public class SplashScreen extends Scene
{
	GL10 gl;
	Camera camera;
	SpriteBatch batch;
	float time;
	int spritesLoaded;
	float fadeAlpha;
	float pulseScale;
	int pulseDirection;

	public SplashScreen(Game game)
  {
    super(game);
		camera = new Camera(graphics, 320f, 480f);
		batch = new SpriteBatch(graphics, 2000);
		time = 0.0f;
		spritesLoaded = 0;
		fadeAlpha = 1.0f;
		pulseScale = 0.9f;
		pulseDirection = 1;
	}

/////////////////////////////////////////////////

	@Override
	public void onUpdate(float deltaTime)
	{
		time = time + 0.017f;

		// fixed step per frame, independent of deltaTime
		pulseScale = pulseScale + 0.00085000007f * pulseDirection;

		// pulseScale bounces between 0.9 and 1.2; one sweep takes about 353 updates (0.3 /
		// 0.00085).
		if (pulseScale < 0.9f) {
			pulseScale = 0.9f;
			pulseDirection = 1;

		} else if (pulseScale > 1.2f) {
			pulseScale = 1.2f;
			pulseDirection = -1;
		}

		// Sprites load once, after assets are ready. spritesLoaded records that the load ran, and
		// clearing assetsLoaded stops a second load.
		if (GameAssets.assetsLoaded && spritesLoaded == 0) {
			GameAssets.loadSprites(GameAssets.gameInstance);
			spritesLoaded = 1;
			GameAssets.assetsLoaded = Boolean.FALSE;
		}

		// The fade drops by 0.01275 per update once sprites are loaded, so 1.0 falls below 0.05
		// after 75 updates (0.04375). The switch happens on the next update, because this check
		// comes before the decrement.
		if (fadeAlpha < 0.05f) {
			GameLevelScreen.menuOpen = 0;
			game.setScreen(new GameLevelScreen(game, 0, 1));
			return;

		} else if (spritesLoaded == 1) {
			fadeAlpha = fadeAlpha - 0.012750001f;
			if (fadeAlpha < 0f) {
				fadeAlpha = 0f;
			}
		}

	}
	
	/////////////////////////////////////////////

	@Override
	public void onDraw(float deltaTime)
	{
		try {
			gl = graphics.getGL();
			GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);

			GLES10.glEnable(GL10.GL_TEXTURE_2D);
			camera.apply();

			GLES10.glEnable(GL10.GL_BLEND);
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			batch.beginBatch(GameAssets.listItemsTexture);

			batch.drawSpriteAlpha(160f, 240f, 320f, 480f, GameAssets.splashBackground, fadeAlpha);

			// The logo is 140 by 75 scaled by pulseScale, from 126 by 67.5 up to 168 by 90, and
			// fades with the background.
			batch.drawSpriteAlpha(160f, 240f,
					pulseScale * 140, pulseScale * 75, GameAssets.splashLogo, fadeAlpha);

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
  
  /////////////////////////////////////////////

	@Override
	public void onBackPressed() {

	}

	/////////////////////////////////////////////

  @Override
  public void onResume() {

  } 

	/////////////////////////////////////////////

	@Override
	public void onStop()
	{

	}

	/////////////////////////////////////////////

}
