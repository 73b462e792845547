package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import framework.FileIO;
import math.Vector2;

/** The rules the level map and play rest on. */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	static Host start() {
		Host host = new Host();
		host.frames(1);
		GameData.modeState = 0;
		GameData.challengeMode = 0;
		GameData.tutorialMode = false;
		GameData.randomChallengeCount = 0;
		GameScreen.levelIndex = 2;
		return host;
	}

	static void step(LevelGame board, int frames) {
		for (int i = 0; i < frames; i++) board.update(0.017f, 0, 0, new Vector2(), new Vector2());
	}

	@Test
	public void tileTypeFollowsBestAgainstParAndTutorialPlaysLevelOne() {
		Host host = start();
		GameData.shotThresholds[1] = 2; // level 1's par
		int[] best = {3, 7, 13, 60, -1, -1};
		for (int i = 0; i < best.length; i++) GameData.highScores[i] = best[i];
		GameScreen map = new GameScreen(host.activity);
		int[] types = {2, 3, 1, 5, 4, 0};
		for (int i = 0; i < types.length; i++) assertEquals("tile " + (i + 1), types[i], map.blocks.get(i).tileType);

		GameData.tutorialMode = true;
		host.activity.setScreen(map);
		Tile locked = map.blocks.get(5), open = map.blocks.get(4);
		LevelPlayTest.mapTouch(host, MotionEvent.ACTION_DOWN, locked.position.x, locked.position.y);
		LevelPlayTest.mapTouch(host, MotionEvent.ACTION_UP, locked.position.x, locked.position.y);
		assertTrue(host.screen() == map);
		LevelPlayTest.mapTouch(host, MotionEvent.ACTION_DOWN, open.position.x, open.position.y);
		LevelPlayTest.mapTouch(host, MotionEvent.ACTION_UP, open.position.x, open.position.y);
		assertEquals(1, GameScreen.levelIndex);
		assertTrue(host.screen() instanceof GameLevelScreen);
	}

	@Test
	public void rewardComparesShotsWithParAndPreviousBest() throws Exception {
		Host host = start();
		GameScene scene = new GameScene(host.activity, 0, 1);
		Method reward = GameScene.class.getDeclaredMethod("calculateReward", int.class, int.class, int.class);
		reward.setAccessible(true);
		GameData.shotThresholds[5] = 10; // level 5's par; its best is highScores[4]
		// {previous best, shots, reward for 3 rounds}
		int[][] cases = {{-1, 9, 9}, {-1, 10, 6}, {-1, 14, 6}, {-1, 15, 3}, {12, 9, 3}, {12, 10, 0},
				{9, 1, 0}, {15, 9, 6}, {15, 14, 3}, {15, 15, 0}};
		for (int[] c : cases) {
			GameData.highScores[4] = c[0];
			assertEquals(c[0] + "/" + c[1], c[2], reward.invoke(scene, c[1], 5, 3));
		}
		GameData.challengeMode = 1; // a random challenge pays as a first play
		assertEquals(9, reward.invoke(scene, 9, 5, 3));
		GameData.challengeMode = 0;
	}

	@Test
	public void roundEndsByRingRulesAndBurstsFollowPar() {
		Host host = start();
		LevelGame board = new GameScene(host.activity, 0, 1).board;
		Puck target = new Puck(4, 7.4f), other = new Puck(5, 8);
		target.levelType = 2;
		target.velocity.set(1, 0);
		board.pins = new ArrayList<>(List.of(target, other, new Puck(4, 3)));
		board.shotCount = 8; // par 8: not under it, but within par + 4
		step(board, 1);
		assertEquals(0, board.stage); // a type-0 marble is still in the ring
		other.position.set(4, 12);
		step(board, 1);
		assertEquals(0, board.stage); // only the type-2 marble is left, but it still rolls
		step(board, 40);
		assertEquals(1, board.state); // won
		step(board, 180);
		assertEquals(1, board.bonusA);
		assertEquals(1, board.bonusB);
		assertEquals(0, board.bonusC);

		board = new GameScene(host.activity, 0, 1).board;
		target.position.set(4, 12);
		board.pins = new ArrayList<>(List.of(target, new Puck(5, 8), new Puck(4, 3)));
		step(board, 2);
		assertEquals(2, board.state); // a type-2 marble left the ring: lost
	}

	@Test
	public void editorAddsATappedPinButNoneOverTheShooter() throws InterruptedException {
		Host host = start();
		LevelGame board = new GameScene(host.activity, 0, 1).board;
		board.started = 1;
		int pins = board.pins.size(), target = board.pinTarget;
		board.update(0.017f, 0, 1, new Vector2(), new Vector2(0.3f, 5.5f)); // the add tool
		board.update(0.017f, 0, 1, new Vector2(), new Vector2(7, 11.5f));
		assertEquals(pins + 1, board.pins.size());
		assertEquals(target + 1, board.pinTarget);
		// A tap that overlaps the shooter at (4, 3) must return; on its own thread, a hang fails here.
		Thread tap = new Thread(() -> board.update(0.017f, 0, 1, new Vector2(), new Vector2(4, 3.3f)));
		tap.setDaemon(true);
		tap.start();
		tap.join(30000);
		assertFalse(tap.isAlive());
		assertEquals(pins + 1, board.pins.size());
		assertEquals(target + 1, board.pinTarget);
	}

	@Test
	public void pucksCollideBounceAndSlowDown() {
		Puck a = new Puck(0, 0), b = new Puck(0.3f, 0);
		a.velocity.set(2, 0);
		assertTrue(a.collidesWith(b));
		a.resolveCollision(b);
		assertEquals(0.4f, b.position.x - a.position.x, 1e-5f);
		assertEquals(0.2f, a.velocity.x, 1e-5f);
		assertEquals(1.8f, b.velocity.x, 1e-5f);
		b.update(0.1f);
		assertEquals(1.6f, b.velocity.x, 1e-5f);

		// A marble that leaves the table is put far out once and stays there.
		Puck off = new Puck(9.5f, 6);
		off.velocity.set(1, 0);
		off.update(0.1f);
		off.update(0.1f);
		assertEquals(38f, off.position.x, 1e-5f);
		assertEquals(24f, off.position.y, 1e-5f);

		// A shot: more pull, more power; it passes marbles until near the shooting line (limit + 3).
		Puck shooter = new Puck(4, 3), weak = new Puck(4, 3);
		shooter.applyBounce(new Vector2(4, 9), new Vector2(4, 1));
		weak.applyBounce(new Vector2(4, 9), new Vector2(4, 2));
		assertEquals(14.1f, shooter.velocity.len(), 1e-3f);
		assertEquals(11.1f, weak.velocity.len(), 1e-3f);
		shooter.setPosition(4, 5);
		assertFalse(shooter.collidesWith(new Puck(4, 5.2f)));
		shooter.setPosition(4, 7.5f);
		assertTrue(shooter.collidesWith(new Puck(4, 7.7f)));
	}

	@Test
	public void slingTurnsHalfItsHeightInsideItsTopAndBottom() {
		// The sling is 0.75 wide and 1 high, running up and down between y 0 and 3.5.
		BouncingBody sling = new BouncingBody(4, 3.5f, 4, 0, 0.75f, 1, 0, 1.2f, 0);
		sling.update(0.017f);
		assertEquals(3f, sling.position.y, 1e-5f);
		assertEquals(-1.2f, sling.velocity.y, 0);
		sling.position.y = 0.1f;
		sling.update(0.017f);
		assertEquals(0.5f, sling.position.y, 1e-5f);
		assertEquals(1.2f, sling.velocity.y, 0);
	}

	@Test
	public void levelFileReaderAndHighScores() {
		Host host = start();
		FileIO fileIO = host.activity.getFileIO();
		List<Puck> level = GameData.loadLevels(fileIO, 2, 0);
		assertEquals(7, level.size());
		assertEquals(7.03f, level.get(0).position.x, 1e-5f);
		assertEquals(1, level.get(1).levelType);
		assertEquals(3f, level.get(6).position.y, 0);
		assertEquals(17, GameData.loadLevels(fileIO, 5, 1).size()); // mode 1 reads T0.txt
		assertEquals(0, GameData.loadLevels(fileIO, 999, 0).size());
		FileIO bad = new FileIO(host.activity) {
			@Override
			public InputStream readAsset(String fileName) {
				return new ByteArrayInputStream("1 2 0\n3 4 x\n5 6 1\n".getBytes());
			}
		};
		assertEquals(1, GameData.loadLevels(bad, 3, 0).size()); // a bad line ends the reading

		GameData.saveSettings(fileIO, 0);
		GameData.saveHighScores(fileIO, 3, 7);
		GameData.saveHighScores(fileIO, 3, 9);
		GameData.saveHighScores(fileIO, 4, 50);
		GameData.loadGame(fileIO);
		assertEquals(7, GameData.highScores[2]); // the fewest shots stay
		assertEquals(-1, GameData.highScores[3]); // 50 reads as unplayed
	}
}
