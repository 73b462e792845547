/*
 * Checks how GameData saves to and reloads from the app's files directory under Robolectric.
 * loadGame fills GameData's static fields from the "settings", "highscores", "besttimefile" and
 * "onlinescores" files, and keeps defaults for any file that is absent, short or unparsable. The
 * restart test saves through the real Back path of a Host, tears that activity down, then starts a
 * second Host whose start-up load reads the files back. The other tests write files directly with
 * write() and call loadGame on a FileIO built from the application context. The statics outlive
 * each test, so every test sets the fields it checks before it acts.
 */
package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import framework.FileIO;

/** What the player saved comes back in a new MainActivity; with no files, loadGame's defaults. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

	@Test
	public void settingsAndScoresComeBackAfterRestart() {
		// A first start with no files: loadGame's defaults replace whatever the statics held.
		GameData.energy = 5;
		// highScores and shotThresholds are checked only at index 9, as a sample of each array.
		GameData.bestTime = 1;
		GameData.highScores[9] = 3;
		GameData.shotThresholds[9] = 2;
		GameData.tutorialMode = false;
		GameData.soundEnabled = true;
		GameData.musicEnabled = true;
		GameData.soundPlaying = false;
		GameData.randomChallengeCount = 0;
		// menuOpen is a static of the title screen, so it is reset as well in case an earlier test
		// left it set.
		GameLevelScreen.menuOpen = 0;
		Host host = new Host();
		assertEquals(30, GameData.energy);
		assertEquals(700f, GameData.bestTime, 0);
		assertEquals(-1, GameData.highScores[9]);
		assertEquals(8, GameData.shotThresholds[9]);
		assertEquals(1, GameData.currentLevel);

		// Title screen, its menu, both toggles, then Back twice: the title screen saves and finishes.
		host.frames(480);
		assertTrue(host.screen() instanceof GameLevelScreen);
		host.tap(100, 220);
		assertTrue(host.screen() instanceof MenuScreen);
		host.tap(70, 40);
		host.tap(130, 40);
		assertFalse(GameData.soundEnabled);
		assertFalse(GameData.musicEnabled);
		// What a played game leaves, saved by the calls GameScene makes.
		FileIO fileIO = host.activity.getFileIO();
		// Level 3's score is stored at index 2: after the restart highScores[2] is 6 and
		// highScores[3] stays -1.
		GameData.saveHighScores(fileIO, 3, 6);
		GameData.saveBestTime(fileIO, 42.5f);
		GameData.incrementRandomChallenges(fileIO);
		GameData.updateAchievements(fileIO, 2);
		assertEquals(1, GameData.achievementIndex);
		host.activity.onBackPressed();
		assertTrue(host.screen() instanceof GameLevelScreen);
		host.activity.onBackPressed();
		// One frame must run after Back before isFinishing is checked; the title screen's
		// save-and-finish happens in a frame, not inside onBackPressed.
		host.frames(1);
		assertTrue(host.activity.isFinishing());
		// The first activity is torn down before the second Host creates a new one over the same
		// files.
		host.controller.pause().stop().destroy();

		// A new process starts with fresh statics.
		GameData.soundEnabled = GameData.musicEnabled = GameData.tutorialMode = true;
		// Each of these values differs from what was saved, so each assert below shows it was read
		// from a file.
		GameData.energy = 0;
		GameData.highScores[2] = 99;
		GameData.bestTime = 1;
		GameData.randomChallengeCount = 0;
		GameData.achievementIndex = 0;
		new Host();
		assertFalse(GameData.soundEnabled);
		assertFalse(GameData.musicEnabled);
		assertFalse(GameData.tutorialMode);
		assertEquals(30, GameData.energy);
		// The settings file stored level 1, and loadGame raises it by one.
		assertEquals(2, GameData.currentLevel);
		assertEquals(6, GameData.highScores[2]);
		assertEquals(-1, GameData.highScores[3]);
		assertEquals(42.5f, GameData.bestTime, 0);
		assertEquals(1, GameData.randomChallengeCount);
		assertEquals(1, GameData.achievementIndex);
	}

	static Context context() {
		// write() targets this context's files directory, which is where FileIO reads, so loadGame
		// finds the files it writes.
		return RuntimeEnvironment.getApplication();
	}

	static void write(String name, String text) throws IOException {
		try (FileWriter w = new FileWriter(new File(context().getFilesDir(), name))) {
			w.write(text);
		}
	}

	@Test
	public void saveSettingsLinesReadBackInOrderWithFloorOf15() throws IOException {
		FileIO fileIO = new FileIO(context());
		GameData.soundEnabled = false;
		GameData.musicEnabled = true;
		GameData.tutorialMode = false;
		GameData.hintsEnabled = false;
		GameData.currentLevel = 7;
		GameData.energy = 20;
		// saveSettings adds its amount to energy and floors the sum at 15. For example, 20 + (-10)
		// = 10 is raised to 15, while 40 + 4 gives 44 with no floor.
		GameData.saveSettings(fileIO, -10);
		assertEquals(15, GameData.energy);
		List<String> lines = Files.readAllLines(new File(context().getFilesDir(), "settings").toPath());
		// The line order is sound, music, tutorial, level, energy, hints; loadGame reads the lines
		// back in that order.
		assertEquals(Arrays.asList("false", "true", "false", "7", "15", "false"), lines);
		GameData.energy = 40;
		GameData.saveSettings(fileIO, 4);
		assertEquals(44, GameData.energy);

		GameData.soundEnabled = GameData.tutorialMode = GameData.hintsEnabled = true;
		GameData.musicEnabled = false;
		GameData.loadGame(fileIO);
		assertFalse(GameData.soundEnabled);
		assertTrue(GameData.musicEnabled);
		assertFalse(GameData.tutorialMode);
		assertFalse(GameData.hintsEnabled);
		// The saved level 7 comes back as 8 because loadGame adds one.
		assertEquals(8, GameData.currentLevel);
		assertEquals(44, GameData.energy);
	}

	@Test
	public void levelRisesOnLoadUpTo21() throws IOException {
		FileIO fileIO = new FileIO(context());
		// Each pair is a stored level and the level after loading. Levels up to 21 rise by one (0
		// to 1, 20 to 21, 21 to 22); 22 and 77 stay as they are.
		int[][] storedAndLoaded = {{0, 1}, {20, 21}, {21, 22}, {22, 22}, {77, 77}};
		for (int[] c : storedAndLoaded) {
			write("settings", "true\ntrue\ntrue\n" + c[0] + "\n30\ntrue");
			GameData.loadGame(fileIO);
			assertEquals("stored " + c[0], c[1], GameData.currentLevel);
		}
	}

	@Test
	public void highScoresReadLineByLineWithStored50AsNoScore() throws IOException {
		FileIO fileIO = new FileIO(context());
		write("settings", "true\ntrue\ntrue\n0\n30\ntrue");
		// A stored 50 loads as -1, the no-score value. Indexes past the last line also stay -1,
		// and index 999 shows the array reaches that far.
		write("highscores", "5\n50\n-1\n12\n");
		GameData.loadGame(fileIO);
		assertEquals(5, GameData.highScores[0]);
		assertEquals(-1, GameData.highScores[1]);
		assertEquals(-1, GameData.highScores[2]);
		assertEquals(12, GameData.highScores[3]);
		assertEquals(-1, GameData.highScores[4]);
		assertEquals(-1, GameData.highScores[999]);

		// With no settings file yet, the high scores still load.
		new File(context().getFilesDir(), "settings").delete();
		GameData.loadGame(fileIO);
		assertEquals(12, GameData.highScores[3]);
	}

	@Test
	public void shortOrBrokenFilesKeepTheDefaults() throws IOException {
		FileIO fileIO = new FileIO(context());
		// A broken level line keeps level and energy at their defaults; the high scores still load.
		write("settings", "false\ntrue\ntrue\nx\n99\ntrue");
		write("highscores", "4\n");
		// Neither "abc" nor a missing time parses, so bestTime keeps its default of 700.
		write("besttimefile", "abc");
		write("onlinescores", "3");
		GameData.soundEnabled = true;
		// points is set to 9 first so that the assert shows loadGame resets it to 0.
		GameData.points = 9;
		GameData.loadGame(fileIO);
		// The sound line comes before the broken level line, so it is still applied.
		assertFalse(GameData.soundEnabled);
		assertEquals(1, GameData.currentLevel);
		assertEquals(30, GameData.energy);
		assertEquals(4, GameData.highScores[0]);
		assertEquals(700f, GameData.bestTime, 0);
		assertEquals(3, GameData.achievementIndex);
		assertEquals(0, GameData.points);

		// A settings file cut after the booleans: level and energy keep their defaults too.
		write("settings", "true\nfalse\ntrue\n");
		GameData.loadGame(fileIO);
		assertTrue(GameData.soundEnabled);
		assertFalse(GameData.musicEnabled);
		assertEquals(1, GameData.currentLevel);
		assertEquals(30, GameData.energy);
		assertEquals(4, GameData.highScores[0]);
	}
}
