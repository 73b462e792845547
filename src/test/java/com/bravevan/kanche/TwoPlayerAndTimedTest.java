package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import framework.FileIO;
import math.Vector2;

/** Two players on one device (continue) and the timed game on the T0 layout (resume). */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerAndTimedTest {

	/** Starts the app with the tutorial off; music off, as a looping track under Robolectric's
	 *  MediaPlayer shadow piles up main-looper messages until the heap runs out. */
	static Host start() {
		Host host = new Host();
		GameData.tutorialMode = false;
		GameData.musicEnabled = false;
		GameData.soundPlaying = false;
		return host;
	}

	/** After the splash and the title's intro, opens the options panel and picks one. */
	static GameScene openOption(Host host, float optionX) {
		host.frames(80 + 240);
		host.tap(64, 240);
		host.tap(optionX, 140);
		host.frames(200);
		GameScene scene = (GameScene) host.screen();
		host.frames(120);
		boardTouch(host, MotionEvent.ACTION_DOWN, 4, 6); // a tap takes the intro banner away
		host.frames(1);
		boardTouch(host, MotionEvent.ACTION_UP, 4, 6);
		host.frames(10);
		return scene;
	}

	/** A touch at a point of the board's 8 x 12 camera. */
	static void boardTouch(Host host, int action, float x, float y) {
		host.touchPixels(action, x / 8f * host.activity.glView.getWidth(),
				(1 - y / 12f) * host.activity.glView.getHeight());
	}

	/** Pulls the shooter from (4, 3) down to (3.9, 1) in small steps. */
	static void pull(Host host) {
		boardTouch(host, MotionEvent.ACTION_DOWN, 4, 3);
		host.frames(1);
		for (int i = 1; i <= 10; i++) {
			boardTouch(host, MotionEvent.ACTION_MOVE, 4 - 0.01f * i, 3 - 0.2f * i);
			host.frames(1);
		}
	}

	/** Lets go and runs frames until every marble is at rest. */
	static void releaseAndSettle(Host host, LevelGame board) {
		boardTouch(host, MotionEvent.ACTION_UP, 3.9f, 1);
		host.frames(1);
		assertEquals(1, board.pinsMoving);
		for (int i = 0; i < 1200 && board.pinsMoving == 1; i++) {
			host.frames(1);
		}
		assertEquals(0, board.pinsMoving);
	}

	@Test
	public void continueStartsTwoPlayerGameWithAlternatingTurns() {
		Host host = start();
		GameScene scene = openOption(host, 176);
		LevelGame board = scene.board;
		assertEquals(2, GameData.modeState);
		assertEquals(0, GameData.timedMode);
		assertEquals(1, scene.state);
		assertEquals(1, board.turnSide); // "Player 1"

		pull(host);
		releaseAndSettle(host, board);
		assertEquals(2, board.turnSide); // "Player 2"
		assertEquals(board.passedCount, board.hits);
		assertEquals(0, board.misses);

		int hits = board.hits;
		pull(host);
		releaseAndSettle(host, board);
		assertEquals(1, board.turnSide);
		assertEquals(hits, board.hits);
		assertEquals(board.passedCount - hits, board.misses);
		assertEquals(0, board.stage);
	}

	@Test
	public void resumeStartsTimedGameAndSavesTheBestTime() throws Exception {
		Host host = start();
		GameScene scene = openOption(host, 50);
		LevelGame board = scene.board;
		assertEquals(2, GameData.modeState);
		assertEquals(1, GameData.timedMode);
		assertEquals(16, board.pinTarget); // T0's 16 marbles and the shooter
		assertEquals(4.48f, board.pins.get(0).position.x, 0f);
		assertEquals(0f, scene.elapsedSeconds, 0f);

		pull(host);
		float aimed = scene.elapsedSeconds;
		assertTrue(aimed > 0);
		releaseAndSettle(host, board);
		float time = scene.elapsedSeconds;
		assertTrue(time > aimed + 0.1f);
		host.frames(60);
		assertEquals(time, scene.elapsedSeconds, 0f); // at rest the clock stands

		// The rest of the play: every marble leaves the ring.
		for (int i = 0; i < board.pins.size() - 1; i++) {
			board.pins.get(i).setPosition(0.3f + i * 0.45f, 0.5f);
		}
		host.frames(3);
		assertEquals(1, board.stage);
		assertEquals(3, scene.state);
		assertEquals(1, board.levelWonPanel.state); // the result panel with the time
		assertEquals(time, scene.finishTime, 0f);
		assertEquals(1, GameData.bestTimeUpdated); // "Best Time"
		assertEquals(String.format(Locale.ROOT, "%.3f", time), read(host.activity.getFileIO(), "besttimefile"));
		host.frames(30);
		assertEquals(time, scene.elapsedSeconds, 0f);
	}

	static String read(FileIO fileIO, String file) throws Exception {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileIO.readFile(file)))) {
			return reader.readLine();
		}
	}

	/** A board of the given kind, its intro banner taken away. */
	static LevelGame board(int timedMode) {
		GameData.modeState = 2;
		GameData.timedMode = timedMode;
		LevelGame board = new LevelGame((LevelGame.PinActions) Proxy.newProxyInstance(
				LevelGame.class.getClassLoader(), new Class<?>[] {LevelGame.PinActions.class}, (p, m, a) -> null));
		board.startBanner.halt();
		return board;
	}

	static void step(LevelGame board) {
		board.update(0.017f, 0, 0, new Vector2(), new Vector2());
	}

	@Test
	public void settledShotCreditsItsOutsToTheSideThatShotAndPassesTheTurn() {
		start();
		LevelGame board = board(0);
		board.pins.get(0).setPosition(0.3f, 0.5f);
		board.pins.get(1).setPosition(0.8f, 0.5f);
		board.pinsMoving = 1; // a shot by player 1 has just come to rest
		step(board);
		assertEquals(2, board.hits);
		assertEquals(0, board.misses);
		assertEquals(2, board.turnSide);

		step(board);
		assertEquals(2, board.turnSide); // no shot, no turn change
		board.pins.get(2).setPosition(1.3f, 0.5f);
		board.pinsMoving = 1;
		step(board);
		assertEquals(2, board.hits);
		assertEquals(1, board.misses);
		assertEquals(1, board.turnSide);
		assertEquals(3, board.passedCount);
	}

	@Test
	public void twoPlayerRoundEndsByTheCountRuleAndTheTimedOneByAnEmptyRing() {
		start();
		int[][] cases = { // hits, misses, stage, outcome
				{16, 0, 1, 1}, {3, 16, 1, 2}, {15, 15, 1, 1}, {15, 14, 0, 0}};
		for (int[] c : cases) {
			LevelGame board = board(0);
			assertEquals(30, board.pinTarget);
			board.hits = c[0];
			board.misses = c[1];
			step(board);
			assertEquals(c[2], board.stage);
			assertEquals(c[3], board.outcome);
		}

		LevelGame timed = board(1);
		timed.hits = 16;
		step(timed);
		assertEquals(0, timed.stage); // counts do not end the timed game
		for (int i = 0; i < timed.pins.size() - 2; i++) {
			timed.pins.get(i).setPosition(0.3f + i * 0.45f, 0.5f);
		}
		step(timed);
		assertEquals(0, timed.stage); // one marble is still in the ring
		timed.pins.get(timed.pins.size() - 2).setPosition(7.5f, 1.5f);
		step(timed);
		step(timed);
		assertEquals(1, timed.stage);
		assertEquals(1, timed.state);
	}

	@Test
	public void bestTimeIsKeptOnlyWhenBeatenAndReadBackWithThreeDecimals() throws Exception {
		Host host = start();
		FileIO fileIO = host.activity.getFileIO();
		GameData.loadGame(fileIO);
		assertEquals(700f, GameData.bestTime, 0f);

		GameData.saveBestTime(fileIO, 700f); // the clock's cap does not count as a time
		assertFalse(fileIO.fileExists("besttimefile"));
		assertEquals(0, GameData.bestTimeUpdated);

		GameData.saveBestTime(fileIO, 12.3456f);
		assertEquals("12.346", read(fileIO, "besttimefile"));
		assertEquals(1, GameData.bestTimeUpdated);

		GameData.bestTimeUpdated = 0;
		GameData.saveBestTime(fileIO, 13f);
		assertEquals("12.346", read(fileIO, "besttimefile"));
		assertEquals(0, GameData.bestTimeUpdated);

		GameData.loadGame(fileIO);
		assertEquals(12.346f, GameData.bestTime, 0f);

		try (OutputStream out = fileIO.writeFile("besttimefile")) {
			out.write("fast".getBytes());
		}
		GameData.loadGame(fileIO);
		assertEquals(700f, GameData.bestTime, 0f);
	}
}
