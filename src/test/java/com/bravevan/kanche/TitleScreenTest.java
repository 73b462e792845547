/*
 * Drives the title screen through a Robolectric Host and checks the timing of its intro, the
 * sounds it plays, and where each tap leads. A SoundPool shadow gives every asset sound a distinct
 * id taken from its offset in the package and records each play. plays() reopens an asset and
 * counts the recorded ids that match its offset. title() runs frames until the splash hands over,
 * and ready() adds enough frames for the intro to finish. The coordinate arrays name where each
 * option sits in Host.tap's space. The last two tests drive Swarm and PulseTimer directly, without
 * a Host.
 */
package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import game.sprites.GameAssets;
import math.Vector2;

/** The title screen (GameLevelScreen) as SplashScreen opens it: its intro and where each option leads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TitleScreenTest.AssetSoundPool.class)
public class TitleScreenTest {

	/**
	 * SoundPool gives every asset sound the id 0 under Robolectric; this one gives each the asset's
	 * offset in the package, so the sounds played can be told apart.
	 */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		/**
		 * The list is synchronized because plays are recorded from pool threads. It is static
		 * because it is shared by every shadow instance, and clearSounds empties it before each
		 * test.
		 */
		static final List<Integer> played = Collections.synchronizedList(new ArrayList<>());

		@Implementation
		protected int load(AssetFileDescriptor descriptor, int priority) {
			// Assets start at different offsets in the package, so each asset gets its own id, and
			// play() later receives that same id.
			return (int) descriptor.getStartOffset();
		}

		@Override
		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
			played.add(soundId);
			return 1;
		}
	}

	/**
	 * The Host that title() sets; tap() and plays() both use it.
	 */
	Host host;

	@Before
	public void clearSounds() {
		AssetSoundPool.played.clear();
	}

	/** How often the asset sound was played; GameAssets plays each on a thread of its own. */
	int plays(String asset) throws IOException {
		// Waits until every thread whose name starts with "pool-" is neither running nor blocked,
		// so that pending plays are in the list before they are counted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			while (thread.getName().startsWith("pool-") && (thread.getState() == Thread.State.RUNNABLE
					|| thread.getState() == Thread.State.BLOCKED)) {
				Thread.onSpinWait();
			}
		}
		// Opening the asset again yields the same start offset that load() returned as its id.
		try (AssetFileDescriptor sound = host.activity.getAssets().openFd(asset)) {
			return Collections.frequency(AssetSoundPool.played, (int) sound.getStartOffset());
		}
	}

	/** Starts the game and runs the splash screen until the title screen opens, with the tutorial flag as given. */
	GameLevelScreen title(boolean tutorial) {
		host = new Host();
		GameData.tutorialMode = tutorial;
		GameData.soundEnabled = true;
		GameData.soundPlaying = false;
		// This gives up after 200 frames; if the title screen has still not opened, the cast below
		// throws.
		for (int i = 0; i < 200 && !(host.screen() instanceof GameLevelScreen); i++) {
			host.frames(1);
		}
		return (GameLevelScreen) host.screen();
	}

	/** The title screen once its intro has played out. */
	GameLevelScreen ready(boolean tutorial) {
		GameLevelScreen title = title(tutorial);
		// The intro test shows the intro is done 240 frames after title() returns (30 + 6 + 84 +
		// 20 + 80 + 20), so 260 frames is past that point.
		host.frames(260);
		return title;
	}

	/**
	 * Each array is an x, y pair in the coordinates Host.tap takes; RATE sits at the top right.
	 */
	static final float[] PLAY = {120, 275}, MENU = {130, 230}, QUIT = {160, 300}, RETRY = {160, 240},
			CONTINUE = {220, 170}, RESUME = {100, 170}, RATE = {260, 440};

	void tap(float[] at) {
		host.tap(at[0], at[1]);
	}

	@Test
	public void introPlaysOutThenTheScreenIsReady() throws IOException {
		GameLevelScreen title = title(false);
		// blast1 has played once after 30 frames; marbles starts only 6 frames later.
		host.frames(30);
		assertEquals(1, plays("blast1.ogg"));
		assertEquals(0, plays("marbles.ogg"));
		host.frames(6);
		assertEquals(2, plays("blast1.ogg"));
		assertEquals(1, plays("marbles.ogg"));

		host.frames(84);
		assertEquals(7, GameAssets.pulseAnimation.frame);
		assertEquals(2, plays("blast2.ogg"));
		assertEquals(0, title.warningTimer.state);

		host.frames(20);
		assertEquals(1, title.warningTimer.state);
		assertEquals(1, plays("thud.ogg"));
		// stageTime stands still while warningTimer is in state 1. It moves again only after the
		// further 80 + 20 frames, when the intro ends.
		float frozen = title.stageTime;
		host.frames(80);
		assertEquals(1, title.warningTimer.state);
		assertEquals(frozen, title.stageTime, 0);

		host.frames(20);
		assertEquals(0, title.warningTimer.state);
		assertEquals(1, title.introDone);
		assertTrue(title.stageTime > frozen);
		assertEquals(1, plays("stone.ogg"));
		// During 120 more frames after the intro, blast1 and blast2 are not played again.
		host.frames(120);
		assertEquals(2, plays("blast1.ogg"));
		assertEquals(2, plays("blast2.ogg"));
	}

	@Test
	public void playOpensThePanelAndQuitGoesToTheMap() {
		GameLevelScreen title = ready(false);
		// modeState is preset to 2 so the assert shows that Quit writes 0.
		GameData.modeState = 2;
		tap(PLAY);
		assertEquals(1, title.panelOpen);
		tap(QUIT);
		assertTrue(host.screen() instanceof GameScreen);
		assertEquals(0, GameData.modeState);
	}

	@Test
	public void optionsPlayTheClosingAnimationThenStartTheirGame() {
		// Each case holds an option's position, the modeState it should set, and the timedMode it
		// should set. timedMode is preset to 5 so that both 0 and 1 show a write.
		Object[][] cases = { { RETRY, 1, 0 }, { CONTINUE, 2, 0 }, { RESUME, 2, 1 } };
		for (Object[] option : cases) {
			GameLevelScreen title = ready(false);
			GameData.timedMode = 5;
			tap(PLAY);
			tap((float[]) option[0]);
			assertTrue(title.phase > 0);
			assertEquals(option[1], GameData.modeState);
			assertEquals(option[2], GameData.timedMode);
			// After 150 frames the closing animation still holds the title screen; by 180 frames
			// the game scene has opened.
			host.frames(150);
			assertTrue(host.screen() instanceof GameLevelScreen);
			host.frames(30);
			assertTrue(host.screen() instanceof GameScene);
		}
	}

	@Test
	public void menuAreaOpensTheMenu() {
		ready(false);
		tap(MENU);
		assertTrue(host.screen() instanceof MenuScreen);
	}

	@Test
	public void topRightAsksToRateOnlyOnLevels3To21() {
		ready(false);
		// At levels 2 and 22 a tap at RATE starts no activity; level 3 opens the store page.
		for (int level : new int[] { 2, 22 }) {
			GameData.currentLevel = level;
			tap(RATE);
			assertNull(shadowOf(host.activity).getNextStartedActivity());
		}
		GameData.currentLevel = 3;
		tap(RATE);
		Intent rate = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.bravevan.kanche", rate.getDataString());
		assertTrue(host.screen() instanceof GameLevelScreen);
	}

	@Test
	public void backClosesThePanelThenSavesTheSettingsAndFinishes() throws IOException {
		GameLevelScreen title = ready(false);
		File settings = new File(host.activity.getFilesDir(), "settings");
		tap(PLAY);
		host.activity.onBackPressed();
		host.frames(1);
		assertEquals(0, title.panelOpen);
		assertFalse(host.activity.isFinishing());
		// Closing the panel with Back writes no settings file.
		assertFalse(settings.exists());

		// 123 is distinctive, so "\n123\n" finds it on the energy line, which lies between the
		// level and hints lines.
		GameData.energy = 123;
		host.activity.onBackPressed();
		host.frames(1);
		assertTrue(host.activity.isFinishing());
		assertTrue(Files.readString(settings.toPath()).contains("\n123\n"));
	}

	@Test
	public void backFromTheMapOpensTheTitleReadyAtOnce() {
		ready(false);
		tap(PLAY);
		tap(QUIT);
		host.activity.onBackPressed();
		host.frames(1);
		GameLevelScreen title = (GameLevelScreen) host.screen();
		// introDone is already 1 after a single frame, without replaying the intro.
		assertEquals(1, title.introDone);
		tap(PLAY);
		assertEquals(1, title.panelOpen);
	}

	@Test
	public void withTheTutorialFlagOnOnlyQuitActs() {
		GameLevelScreen title = ready(true);
		tap(MENU);
		assertSame(title, host.screen());
		tap(PLAY);
		for (float[] option : new float[][] { RETRY, CONTINUE, RESUME }) {
			tap(option);
			assertEquals(0, title.phase);
			assertEquals(1, title.panelOpen);
		}
		tap(QUIT);
		assertTrue(host.screen() instanceof GameScreen);
	}

	@Test
	public void tapsWaitUntilTheIntroIsOver() {
		GameLevelScreen title = title(false);
		// 30 frames into the intro, taps on PLAY and MENU are ignored. They are still ignored at
		// 140 frames, while warningTimer is in state 1.
		host.frames(30);
		tap(PLAY);
		tap(MENU);
		host.frames(110);
		assertEquals(1, title.warningTimer.state);
		tap(PLAY);
		tap(MENU);
		assertEquals(0, title.panelOpen);
		assertSame(title, host.screen());
	}

	@Test
	public void swarmBurstsAtTheTopOfItsClimbAndEndsOnce() {
		Swarm swarm = new Swarm(0, 0, 0, 60);
		swarm.start(new Vector2(76, 286), 80, 15);
		for (int i = 0; i < 58; i++) {
			swarm.update(0.017f);
		}
		// After 58 updates of 0.017 s, the swarm has climbed from y 286 to about 325 with no
		// particles. The 59th update bursts it into 60 particles and resets time to 0.
		assertEquals(0, swarm.particleCount);
		assertEquals(325, swarm.position.y, 1);
		swarm.update(0.017f);
		assertEquals(60, swarm.particleCount);
		assertEquals(0, swarm.time, 0);
		for (int i = 0; i < 88; i++) {
			swarm.update(0.017f);
		}
		// It stays active through 88 more updates and ends on the 89th, setting done to 1.
		assertEquals(1, swarm.active);
		swarm.update(0.017f);
		assertEquals(0, swarm.active);
		assertEquals(1, swarm.done);
	}

	@Test
	public void warningTimerPulsesFromTheStartAfterARestart() {
		PulseTimer timer = new PulseTimer(0, 0);
		timer.start(0.5f);
		for (int i = 0; i < 30; i++) {
			timer.update(0.017f);
		}
		// After 30 updates of 0.017 s (0.51 s), a timer started with 0.5 has run out: state and
		// phase are both 0.
		assertEquals(0, timer.state);
		assertEquals(0, timer.phase);
		// Restarted, it pulses once in its first three frames, as it did when new.
		timer.start(1.7f);
		int pulses = 0;
		for (int i = 0; i < 3; i++) {
			timer.update(0.017f);
			pulses += timer.phase;
		}
		assertEquals(1, pulses);
	}
}
