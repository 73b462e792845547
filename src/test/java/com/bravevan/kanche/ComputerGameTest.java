package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import game.sprites.GameAssets;
import graphics.BitmapFont;
import graphics.Camera;
import graphics.SpriteBatch;
import math.Vector2;

/** Playing against the computer (modeState 1): turns, the computer's aim and shot, scores and energy. */
@RunWith(RobolectricTestRunner.class)
public class ComputerGameTest {

	@Test
	public void retryPlaysARoundAgainstTheComputerAndATapStartsTheNext() throws Exception {
		Host host = new Host();
		GameData.tutorialMode = false; // the tutorial flag: retry acts only with it off
		GameData.musicEnabled = false; // no music: the MediaPlayer shadow doubles its events on each loop
		host.frames(80 + 240);
		host.tap(100, 270); // the play area opens the options panel
		host.tap(160, 240); // retry
		host.frames(200);
		GameScene scene = (GameScene) host.screen();
		LevelGame board = GameScene.currentBoard;
		assertEquals(1, GameData.modeState);
		assertEquals(31, board.pins.size()); // 30 marbles and the shooter
		host.frames(60);
		boardTap(host, 4, 8); // away with the intro banner, once it has come in
		Puck shooter = board.pins.get(30);
		List<String> texts = recordFonts();
		int energy = GameData.energy, won = GameData.playerWins, lost = GameData.cpuWins;

		for (int turn = 0; board.stage == 0; turn++) {
			assertTrue(turn < 40);
			assertEquals(1, board.turnSide); // the player shoots first
			float x = 3.4f + turn % 5 * 0.4f;
			boardTouch(host, MotionEvent.ACTION_DOWN, x, 3);
			boardTouch(host, MotionEvent.ACTION_MOVE, x, 2.5f);
			boardTouch(host, MotionEvent.ACTION_UP, x, 2.5f);
			assertEquals("turn " + turn, 1, board.pinsMoving);
			int misses = board.misses;
			settle(host, board);
			assertEquals(misses, board.misses); // the player's outs are hits
			assertEquals(board.passedCount, board.hits + board.misses);
			if (board.stage != 0) break;
			assertEquals(2, board.turnSide);
			int hits = board.hits;
			host.frames(57); // under 1 s into its turn the computer waits
			assertEquals(3f, shooter.position.y, 0f);
			host.frames(5); // then aims: the shooter goes below its line
			assertTrue(shooter.position.y < 0.2f);
			assertEquals(0f, shooter.velocity.len(), 0f);
			host.frames(60); // and past 2 s it has shot
			assertEquals(1, board.pinsMoving);
			settle(host, board);
			assertEquals(hits, board.hits); // the computer's outs are misses
			assertEquals(board.passedCount, board.hits + board.misses);
		}
		texts.clear();
		host.frames(3);
		int diff = board.hits - board.misses;
		assertEquals(Math.max(15, energy + diff), GameData.energy);
		assertEquals("" + GameData.energy, settings(host).get(4));
		assertEquals(won + (diff > 0 ? 1 : 0), GameData.playerWins);
		assertEquals(lost + (diff < 0 ? 1 : 0), GameData.cpuWins);
		assertTrue(texts.contains(GameData.playerWins + "@7.0") && texts.contains(GameData.cpuWins + "@7.0")); // score boxes

		host.frames(10);
		host.tap(160, 240);
		texts.clear();
		host.frames(30);
		assertSame(scene, host.screen());
		assertNotSame(board, GameScene.currentBoard);
		assertEquals(0, GameScene.currentBoard.hits + GameScene.currentBoard.misses);
		assertTrue(texts.contains("You@468.0")); // the player's turn again
	}

	@Test
	public void computerAimsBesideTheMostCrowdedMarbleAndShootsAfterTwoSeconds() {
		new Host(); // the shot's vibration goes through the activity
		// (4, 8) is 1 above: 1 - 4.5; (4, 5) is 2 below and costs nothing: + 2
		LevelGame g = ring(4, 7, 4, 8, 4, 5);
		assertEquals(-1.5f, g.crowdScore(g.pins.get(0)), 1e-4f);
		// the best marble above, up right at 45 degrees, moves the aim 0.1 left; up left, 0.1 right
		g = ring(4, 7, 5, 8);
		assertEquals(-0.1f, g.aimOffsetFor(g.pins.get(0)), 1e-4f);
		g = ring(4, 7, 3, 8);
		assertEquals(0.1f, g.aimOffsetFor(g.pins.get(0)), 1e-4f);

		// crowdScore: (2, 5) 4.07, (5, 8) 5.66, (4, 7) -0.26: the computer takes (4, 7)
		g = ring(2, 5, 5, 8, 4, 7);
		g.turnSide = 2;
		Puck shooter = g.pins.get(3);
		step(g, 58);
		assertEquals(3f, shooter.position.y, 0f);
		step(g, 2);
		// the line from (4, 3) through (3.9, 7) meets y -0.7 at x 4 + 0.1 * 3.7 / 4
		float x = 4 + 0.1f * 3.7f / 4;
		assertEquals(x, shooter.position.x, 1e-3f);
		assertEquals(-0.7f, shooter.position.y, 0f);
		assertEquals(4f, shooter.limit, 1e-4f); // its shooting line runs through the target
		step(g, 57);
		assertEquals(0f, shooter.velocity.len(), 0f);
		step(g, 1);
		assertTrue(shooter.velocity.len() > 10);
		assertEquals(new Vector2(4, 3).sub(x, -0.7f).angle(), shooter.velocity.angle(), 0.5f);
	}

	@Test
	public void outsCountForTheSideThatShotAndTheTurnPassesOnceAllStop() {
		LevelGame g = ring(4, 7, 5, 8, 2, 5, 3, 9);
		// the player's shot has put marble 0 out; marble 1 still rolls
		g.pins.get(0).setPosition(4, 0.5f);
		g.pins.get(1).velocity.set(0, 1);
		g.pinsMoving = 1;
		step(g, 1);
		assertEquals(1, g.turnSide);
		assertEquals(0, g.hits);
		step(g, 60);
		assertEquals(2, g.turnSide);
		assertEquals(1, g.hits);
		assertEquals(0, g.misses);
		assertTrue(g.elapsed < 1); // the computer's time starts at the hand-over
		// the computer's shot puts two more out
		g.pins.get(2).setPosition(8.5f, 2);
		g.pins.get(3).setPosition(0, 12);
		g.pinsMoving = 1;
		step(g, 1);
		assertEquals(1, g.turnSide);
		assertEquals(1, g.hits);
		assertEquals(2, g.misses);
	}

	@Test
	public void roundEndsWhenAllAreOutOrOnePassesFifteenAndIsBooked() throws Exception {
		Host host = new Host();
		GameData.tutorialMode = false;
		GameData.musicEnabled = false;
		host.frames(80);
		GameData.modeState = 1; // as retry leaves it; GameLevelScreen then opens GameScene
		host.activity.setScreen(new GameScene(host.activity, 0, 1));
		LevelGame b = round(host, 15, 14); // 29 of 30 out, neither past 15: play goes on
		assertEquals(0, b.stage);
		b.misses = 15; // all 30 out, 15 each: the tie goes to the player, nothing booked
		host.frames(3);
		assertEquals(1, b.outcome);
		assertEquals(1, b.state);
		assertEquals(30, GameData.energy);
		assertEquals(0, GameData.playerWins + GameData.cpuWins);

		host.frames(10);
		host.tap(160, 240);
		b = round(host, 16, 4); // won by 12
		assertEquals(1, b.outcome);
		assertEquals(42, GameData.energy);
		assertEquals(1, GameData.playerWins);

		host.frames(10);
		host.tap(160, 240);
		b = round(host, 2, 16); // lost by 14
		assertEquals(2, b.outcome);
		assertEquals(28, GameData.energy);
		assertEquals(1, GameData.cpuWins);
		assertEquals("28", settings(host).get(4));
	}

	/** Sets the current board's score and runs four frames. */
	static LevelGame round(Host host, int hits, int misses) {
		LevelGame b = GameScene.currentBoard;
		b.startBanner.halt(); // the intro banner
		b.hits = hits;
		b.misses = misses;
		host.frames(4);
		return b;
	}

	/** A board of modeState 1 holding these marbles and the shooter at (4, 3). */
	static LevelGame ring(float... xy) {
		GameData.modeState = 1;
		GameData.tutorialMode = false;
		GameData.musicEnabled = false;
		GameData.soundEnabled = false;
		LevelGame g = new LevelGame((LevelGame.PinActions) Proxy.newProxyInstance(LevelGame.class.getClassLoader(),
				new Class<?>[] { LevelGame.PinActions.class }, (p, m, a) -> null));
		g.startBanner.halt();
		g.pins.clear();
		for (int i = 0; i < xy.length; i += 2) g.pins.add(new Puck(xy[i], xy[i + 1]));
		g.pins.add(new Puck(4, 3));
		g.pinTarget = xy.length / 2;
		return g;
	}

	static void step(LevelGame g, int n) {
		for (int i = 0; i < n; i++) g.update(0.017f, 0, 0, new Vector2(), new Vector2());
	}

	static void settle(Host host, LevelGame b) {
		for (int i = 0; i < 3000 && b.pinsMoving == 1; i++) host.frames(1);
	}

	/** A touch at a board point, through the board's camera, then a frame. */
	static void boardTouch(Host host, int action, float x, float y) {
		Camera c = ((GameScene) host.screen()).boardView.camera;
		float w = host.activity.glView.getWidth(), h = host.activity.glView.getHeight();
		host.touchPixels(action, ((x - c.position.x) / (c.viewWidth * c.zoom) + 0.5f) * w,
				(0.5f - (y - c.position.y) / (c.viewHeight * c.zoom)) * h);
		host.frames(1);
	}

	static void boardTap(Host host, float x, float y) {
		boardTouch(host, MotionEvent.ACTION_DOWN, x, y);
		boardTouch(host, MotionEvent.ACTION_UP, x, y);
		host.frames(60);
	}

	/** Records "text@y" of what the two fonts draw. */
	static List<String> recordFonts() {
		List<String> texts = new ArrayList<>();
		GameAssets.timerFont = GameAssets.numberFont = new BitmapFont(GameAssets.myItemsTexture, 0, 0, 21, 1, 1) {
			@Override
			public void drawText(SpriteBatch batch, String text, float x, float y, float w, float h) {
				texts.add(text + "@" + y);
			}
		};
		return texts;
	}

	static List<String> settings(Host host) throws Exception {
		return Files.readAllLines(new File(host.activity.getFilesDir(), "settings").toPath());
	}
}
