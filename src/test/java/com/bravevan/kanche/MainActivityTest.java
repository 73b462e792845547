/*
 * Drives MainActivity through Host frame by frame to check start-up: the first frame loads the
 * GameAssets sprites while SplashScreen stays, and about eighty more frames hand over to
 * GameLevelScreen without the activity finishing.
 */
package com.bravevan.kanche;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.sprites.GameAssets;

/** The start: the splash screen loads the sprites and, after its fade, the title screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashLoadsSpritesThenOpensTitleScreen() {
		Host host = new Host();
		assertTrue(host.screen() instanceof SplashScreen);
		assertFalse(host.activity.isFinishing());

		host.frames(1);
		assertNotNull(GameAssets.titlePanel);
		assertNotNull(GameAssets.numberFont);
		assertTrue(host.screen() instanceof SplashScreen);

		// Eighty frames of 1/60 s are about 1.3 s, which covers the splash fade.
		host.frames(80);
		assertTrue(host.screen() instanceof GameLevelScreen);
		host.frames(10);
		assertFalse(host.activity.isFinishing());
	}
}
