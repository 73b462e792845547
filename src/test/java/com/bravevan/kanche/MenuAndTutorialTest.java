package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.sprites.GameAssets;
import graphics.BitmapFont;
import graphics.Sprite;
import graphics.SpriteBatch;

/** The menu screen, the tutorial and the fireworks screen, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndTutorialTest {
	final List<String> texts = new ArrayList<>();
	float cueAlpha = -1;

	/** Plays through the splash and the title's intro, then taps the title's menu area. */
	static Host openMenu() {
		Host host = new Host();
		GameData.tutorialMode = false;
		GameData.soundEnabled = true;
		GameData.musicEnabled = true;
		host.seconds(6);
		host.tap(100, 220);
		assertTrue(host.screen() instanceof MenuScreen);
		return host;
	}

	/** A touch at a point of the board (8 x 12, y up) in view pixels. */
	static void board(Host host, int action, float x, float y) {
		host.touchPixels(action, x / 8 * host.activity.glView.getWidth(),
				(1 - y / 12) * host.activity.glView.getHeight());
		host.frames(1);
	}

	boolean shown(String text) {
		boolean shown = texts.contains(text);
		texts.clear();
		return shown;
	}

	@Test
	public void menuTogglesSoundAndMusicAsksConsentAndBackOpensReadyTitle() {
		Host host = openMenu();
		assertTrue(GameAssets.music.isPlaying());

		host.tap(70, 40);
		assertFalse(GameData.soundEnabled);
		host.tap(130, 40);
		assertFalse(GameData.musicEnabled);
		assertFalse(GameAssets.music.isPlaying());
		host.tap(130, 40);
		assertTrue(GameData.musicEnabled);
		assertTrue(GameAssets.music.isPlaying());

		// The strip's taps go nowhere while it is hidden, and ask the consent form while it shows.
		GameData.isMuted = false;
		host.tap(160, 470);
		assertFalse(MainActivity.consentManager.asked);
		GameData.isMuted = true;
		host.tap(160, 470);
		assertTrue(MainActivity.consentManager.asked);
		assertTrue(MainActivity.consentRequested);
		assertTrue(host.screen() instanceof MenuScreen);

		host.activity.onBackPressed();
		assertTrue(host.screen() instanceof GameLevelScreen);
		host.tap(100, 220);
		assertTrue(host.screen() instanceof MenuScreen);
	}

	@Test
	public void menuLinkSharesTheScoreThroughAChooser() {
		Host host = openMenu();
		GameData.energy = 50;
		host.tap(160, 259);
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try to beat my score of 50 in Kanche."));
	}

	@Test
	public void playScreenFiresFromLeftThenRightAndBackReturnsToMenu() {
		Host host = openMenu();
		host.tap(190, 40);
		PlayScreen play = (PlayScreen) host.screen();
		host.frames(1);
		assertEquals(1, play.leftGroup.active);
		assertEquals(76f, play.leftGroup.position.x, 0f);
		assertEquals(0, play.rightGroup.active);

		host.seconds(0.6f);
		assertEquals(1, play.rightGroup.active);
		assertEquals(238f, play.rightGroup.position.x, 0f);

		// The left one bursts into its particles, and once they are spent a new shell goes up.
		boolean burst = false, again = false;
		for (int i = 0; i < 200 && !again; i++) {
			host.frames(1);
			burst |= play.leftGroup.particleCount == 60;
			again = burst && play.leftGroup.active == 1 && play.leftGroup.particleCount == 0;
		}
		assertTrue(again);

		host.activity.onBackPressed();
		assertTrue(host.screen() instanceof MenuScreen);
	}

	@Test
	public void tutorialShowsIntroHintsAndCueAndAWinClearsItsFlag() {
		Host host = openMenu();
		GameAssets.numberFont = new BitmapFont(GameAssets.myItemsTexture, 0, 0, 16, 8, 8) {
			@Override
			public void drawText(SpriteBatch batch, String text, float x, float y, float w, float h) {
				texts.add(text);
			}
		};
		host.tap(250, 40);
		GameScene scene = (GameScene) host.screen();
		scene.boardView.spriteBatch = new SpriteBatch(scene.graphics, 2000) {
			@Override
			public void drawSpriteRotatedAlpha(float x, float y, float w, float h, float angle, Sprite sprite, float alpha) {
				if (sprite == GameAssets.cueSprite) cueAlpha = Math.max(cueAlpha, alpha);
			}
		};
		LevelGame board = scene.board;
		assertEquals(1, board.levelIndex);
		assertTrue(GameData.tutorialMode);

		// The intro panel slides in and stops; a tap puts it away.
		float start = board.startBanner.position.x;
		host.seconds(2);
		assertTrue(board.startBanner.position.x < start);
		assertEquals(1, board.startBanner.released);
		board(host, MotionEvent.ACTION_DOWN, 4, 6);
		board(host, MotionEvent.ACTION_UP, 4, 6);
		assertEquals(1, board.startBanner.finished);

		texts.clear();
		host.seconds(1);
		assertTrue(shown("PULL FINGER"));
		assertTrue(cueAlpha > 0.9f);

		// Pulling the shooter down far enough asks to aim and release; the release shoots.
		board(host, MotionEvent.ACTION_DOWN, 4, 3);
		for (float y = 2.6f; y > 0.5f; y -= 0.3f) {
			board(host, MotionEvent.ACTION_MOVE, 4, y);
		}
		assertTrue(shown("AIM & RELEASE"));
		board(host, MotionEvent.ACTION_UP, 4, 0.5f);
		assertEquals(1, board.pinsMoving);

		// Two marbles knocked out of the ring: the hint asks for more pull.
		board.pins.get(0).position.set(0.5f, 1.5f);
		board.pins.get(1).position.set(7.5f, 1.5f);
		host.seconds(3);
		assertEquals(2, board.passedCount);
		assertTrue(shown("MORE PULL MORE POWER"));

		// All out: the level is won and the tutorial flag is cleared; back leaves to the menu.
		for (int i = 2; i < board.pins.size() - 1; i++) {
			board.pins.get(i).position.set(-2 - i, 0);
		}
		host.frames(5);
		assertEquals(1, board.state);
		assertFalse(GameData.tutorialMode);
		host.activity.onBackPressed();
		assertTrue(host.screen() instanceof MenuScreen);
	}
}
