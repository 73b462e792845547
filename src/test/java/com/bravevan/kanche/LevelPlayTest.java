package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level map and playing a level, as a user drives them through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {

	/** Title screen -> play -> quit opens the map; the statics set here stand for saved state. */
	static GameScreen toMap(Host host, int played) {
		host.frames(90);
		host.seconds(6);
		host.tap(64, 240);
		host.frames(30);
		GameData.tutorialMode = false; // the tutorial flag
		GameData.randomChallengeCount = 0;
		for (int i = 0; i < played; i++) GameData.highScores[i] = 5;
		host.tap(50, 274);
		host.frames(2);
		return (GameScreen) host.screen();
	}

	/** Touches the map at a world point (the map's camera shows 8 x 12 around its position). */
	static void mapTouch(Host host, int action, float x, float y) {
		GameScreen map = (GameScreen) host.screen();
		host.touchPixels(action, x / 8 * 320, (0.5f - (y - map.camera.position.y) / 12) * 470);
		host.frames(1);
	}

	static GameScene playTile(Host host, int level) {
		Tile tile = ((GameScreen) host.screen()).blocks.get(level - 1);
		mapTouch(host, MotionEvent.ACTION_DOWN, tile.position.x, tile.position.y);
		mapTouch(host, MotionEvent.ACTION_UP, tile.position.x, tile.position.y);
		assertTrue(host.screen() instanceof GameLevelScreen);
		host.seconds(3.5f);
		return (GameScene) host.screen();
	}

	/** Leaves the given marbles on the board, the first one in the path of a straight pull. */
	static void arrange(LevelGame board, Puck... marbles) {
		Puck shooter = board.pins.get(board.pins.size() - 1);
		board.pins.clear();
		board.pins.addAll(List.of(marbles));
		board.pins.add(shooter);
		marbles[0].position.set(3.75f, shooter.limit + 3);
	}

	/** Touches the board (an 8 x 12 world over the 320 x 470 view). */
	static void boardTouch(Host host, int action, float x, float y) {
		host.touchPixels(action, x / 8 * 320, (1 - y / 12) * 470);
		host.frames(1);
	}

	/** Grabs the shooter at (4, 3), pulls it straight down to y 1.25 (the guide shows) and lets go. */
	static void shoot(Host host, LevelGame board) {
		boardTouch(host, MotionEvent.ACTION_DOWN, 4, 3);
		for (float y = 2.75f; y >= 1.25f; y -= 0.25f) boardTouch(host, MotionEvent.ACTION_MOVE, 4, y);
		assertEquals(1, board.renderer.phase);
		assertEquals(1.25f, board.pins.get(board.pins.size() - 1).position.y, 0.01f);
		boardTouch(host, MotionEvent.ACTION_UP, 4, 1.25f);
	}

	static void untilRoundEnds(Host host, LevelGame board) {
		for (int i = 0; i < 120 && board.state == 0; i++) host.frames(1);
	}

	static String line(String file, int index) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		return Files.readAllLines(new File(dir, file).toPath()).get(index);
	}

	static void write(String file, String text) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		Files.writeString(new File(dir, file).toPath(), text);
	}

	@Test
	public void tileOpensLevelAndWinPaysRewardSavesScoreAndOpensNext() throws Exception {
		Host host = new Host();
		GameScreen map = toMap(host, 1);
		// A drag scrolls the map, kept within the grid, and opens nothing.
		mapTouch(host, MotionEvent.ACTION_DOWN, 4, 118);
		mapTouch(host, MotionEvent.ACTION_MOVE, 4, 122);
		mapTouch(host, MotionEvent.ACTION_UP, 4, 122);
		assertEquals(118, map.camera.position.y, 0.1f);
		assertTrue(host.screen() == map);

		GameScene scene = playTile(host, 2);
		LevelGame board = scene.board;
		assertEquals(2, board.levelIndex);
		arrange(board, board.pins.get(0));
		shoot(host, board);
		assertEquals(1, board.shotCount);
		assertTrue(board.renderer.phase == 0 && board.pins.get(1).velocity.y > 5);
		untilRoundEnds(host, board);
		// Won: the panel slides in and the reward (3 for one shot under par 8) is saved.
		assertEquals(1, board.state);
		assertEquals(1, board.levelWonPanel.state);
		assertEquals(33, GameData.energy);
		assertEquals("33", line("settings", 4));
		host.seconds(3);
		assertEquals(1, board.bonusC);
		assertEquals(3, board.marblesWon);
		host.tap(160, 240);
		assertEquals("1", line("highscores", 1));
		// The scene stays and takes a new board on the next level.
		assertNotSame(board, scene.board);
		assertEquals(3, scene.board.levelIndex);
	}

	@Test
	public void lossRestartsLevelAndPauseExitAndBackLeave() {
		Host host = new Host();
		toMap(host, 9);
		GameScene scene = playTile(host, 10);
		LevelGame board = scene.board;
		Puck kept = null, other = null;
		for (Puck puck : board.pins) {
			if (puck.levelType == 2) kept = puck;
			else if (other == null) other = puck;
		}
		other.position.set(6, 6);
		arrange(board, kept, other);
		shoot(host, board);
		untilRoundEnds(host, board);
		assertEquals(2, board.state);
		assertEquals(30, GameData.energy);
		host.tap(160, 240);
		GameScene again = (GameScene) host.screen();
		assertNotSame(scene, again);
		assertEquals(10, again.board.levelIndex);

		host.frames(2);
		host.controller.pause();
		assertEquals(2, again.state);
		host.tap(105, 245); // Resume
		assertEquals(1, again.state);
		host.controller.pause();
		host.tap(215, 245); // Exit
		assertTrue(host.screen() instanceof GameScreen);

		playTile(host, 10);
		host.activity.onBackPressed();
		assertTrue(host.screen() instanceof GameScreen);
		host.activity.onBackPressed();
		assertTrue(host.screen() instanceof GameLevelScreen);
	}

	@Test
	public void randomChallengeWinAddsOneToSavedCount() throws Exception {
		write("settings", "true\ntrue\nfalse\n22\n30\ntrue\n");
		write("highscores", "5\n".repeat(250) + "-1\n".repeat(750));
		write("randomchallenges", "5");
		LevelGame.savedLevel = null;
		Host host = new Host();
		host.frames(90);
		host.seconds(6);
		host.tap(64, 240);
		host.frames(30);
		host.tap(50, 274);
		host.frames(2);
		assertEquals(5, GameData.randomChallengeCount);
		// The banner above the tiles opens level 251, a random layout of 20 to 25 marbles.
		mapTouch(host, MotionEvent.ACTION_DOWN, 4, 126.6f);
		mapTouch(host, MotionEvent.ACTION_UP, 4, 126.6f);
		host.seconds(3.5f);
		LevelGame board = ((GameScene) host.screen()).board;
		assertEquals(251, board.levelIndex);
		assertTrue(board.pins.size() >= 21 && board.pins.size() <= 26);
		Puck marble = board.pins.get(0);
		marble.levelType = 0;
		arrange(board, marble);
		shoot(host, board);
		untilRoundEnds(host, board);
		assertEquals(1, board.state);
		assertEquals("6", line("randomchallenges", 0));
	}
}
