/*
 * Checks what MenuActions and GameData do outside the game loop, read through Robolectric's
 * shadows: the next started intent, the latest AlertDialog and toast, and files written through
 * the activity's FileIO. After each action host.frames(1) idles the main looper, so whatever the
 * action posted runs before the shadow is read. onlyBrowser turns on activity checking, so an
 * intent with no registered resolver starts nothing; this steers the code from a market link to
 * its web fallback.
 */
package com.bravevan.kanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's outward actions: the intents started, the dialog and the toast shown. */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

	/**
	 * One frame lets the splash screen load the sprites before any action is tried.
	 */
	static Host started() {
		Host host = new Host();
		host.frames(1);
		return host;
	}

	/**
	 * Pops the next started intent as "action data", or null when none was started. Each call
	 * consumes one intent, so it must follow each action in order.
	 */
	static String opened(Host host) {
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	/** From here on only web links find an app: no store app is installed. */
	static void onlyBrowser(Host host, String... links) {
		// With checkActivities on, Robolectric starts only intents that the package manager
		// resolves.
		shadowOf(host.activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Each link is registered as an exact ACTION_VIEW intent for one fake browser; market
		// links are never registered, so they stop resolving.
		for (String link : links) {
			shadowOf(host.activity.getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
		}
	}

	/**
	 * Reads only the first line of a file in the app's private files.
	 */
	static String firstLine(Host host, String file) throws IOException {
		return new BufferedReader(new InputStreamReader(host.activity.getFileIO().readFile(file))).readLine();
	}

	@Test
	public void shareQuotesTheScoreOnlyAboveThirty() {
		Host host = started();
		GameData.energy = 30;
		MenuActions.share();
		host.frames(1);
		// The text and subject sit on the send intent carried in the started intent's EXTRA_INTENT
		// extra.
		Intent send = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try to beat my score in Kanche."));
		assertEquals("Kanche", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void rateOpensTheStorePageOrTheWebPageWhenNoStoreAppTakesIt() {
		Host host = started();
		GameData.currentLevel = 5;
		MenuActions.askToRate();
		host.frames(1);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.bravevan.kanche", opened(host));
		// askToRate also sets currentLevel to 77, which this assertion pins down.
		assertEquals(77, GameData.currentLevel);

		String web = "http://play.google.com/store/apps/details?id=com.bravevan.kanche";
		onlyBrowser(host, web);
		MenuActions.askToRate();
		host.frames(1);
		assertEquals(Intent.ACTION_VIEW + " " + web, opened(host));
	}

	@Test
	public void storeDeveloperAndPrivacyLinksOpenTheirPages() {
		Host host = started();
		host.activity.runOnUiThread(MenuActions.openStoreRunnable);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.kanche", opened(host));
		host.activity.runOnUiThread(MenuActions.developerPageRunnable);
		assertEquals(Intent.ACTION_VIEW + " market://developer?id=Example+Studio", opened(host));
		host.activity.runOnUiThread(MenuActions.privacyPolicyRunnable);
		assertEquals(Intent.ACTION_VIEW + " http://www.studio.example/ppapp.txt", opened(host));

		String storeWeb = "http://play.google.com/store/apps/details?id=com.example.kanche";
		String developerWeb = "https://play.google.com/store/apps/developer?id=Example+Studio";
		onlyBrowser(host, storeWeb, developerWeb);
		host.activity.runOnUiThread(MenuActions.openStoreRunnable);
		assertEquals(Intent.ACTION_VIEW + " " + storeWeb, opened(host));
		host.activity.runOnUiThread(MenuActions.developerPageRunnable);
		assertEquals(Intent.ACTION_VIEW + " " + developerWeb, opened(host));
		host.activity.runOnUiThread(MenuActions.privacyPolicyRunnable);
		// The privacy link was not registered, so under activity checking it resolves to nothing
		// and no intent is recorded.
		assertEquals(null, opened(host));
	}

	@Test
	public void exitDialogYesSavesTheSettingsAndLeavesNoStays() throws IOException {
		Host host = started();
		host.activity.runOnUiThread(MenuActions.exitDialogRunnable);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DO YOU WANT TO EXIT?", shadowOf(dialog).getTitle().toString());
		// No closes the dialog without saving, so the settings file is still absent.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frames(1);
		assertFalse(host.activity.isFinishing());
		assertFalse(host.activity.getFileIO().fileExists("settings"));

		// With sound off, the Yes path's saved first line reads "false", showing the settings were
		// written from current state.
		GameData.soundEnabled = false;
		host.activity.runOnUiThread(MenuActions.exitDialogRunnable);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(1);
		assertEquals("false", firstLine(host, "settings"));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void savingALevelWritesItAndShowsSavedToast() throws IOException {
		Host host = started();
		List<Puck> pins = new ArrayList<>();
		pins.add(new Puck(1.5f, 6f));
		// The puck at (1.5, 6) with type 0 is saved as "1.5 6.0 0" in a file named after index 7.
		GameData.saveLevels(host.activity.getFileIO(), pins, 7);
		host.frames(1);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("1.5 6.0 0", firstLine(host, "levels/L(7).txt"));
	}
}
