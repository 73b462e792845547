package com.bravevan.kanche;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import screen.Scene;

/**
 * Does the host's part for the tests: starts MainActivity under Robolectric, calls its GL
 * renderer's callbacks (Robolectric runs no GL thread), steps time by frames of 1/60 s and sends
 * touches to the GL view as MotionEvents in its pixels.
 */
public class Host {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;

	public Host() {
		// MediaPlayer under Robolectric needs to be told what each source holds; a long clip keeps
		// the looping music from piling up completion events.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, activity.glView.getWidth(), activity.glView.getHeight());
	}

	public Scene screen() {
		return activity.getCurrentScreen();
	}

	/** Runs n frames of 1/60 s each, with what the UI thread has to do between them. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 60));
			activity.onDrawFrame(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs frames until the given seconds have passed. */
	public void seconds(float s) {
		frames(Math.round(s * 60));
	}

	/** Sends a touch at a point of the 320 x 480 world (y up) that the menus use. */
	public void touch(int action, float worldX, float worldY) {
		touchPixels(action, worldX / 320f * activity.glView.getWidth(),
				(1 - worldY / 480f) * activity.glView.getHeight());
	}

	public void touchPixels(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.glView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap on the 320 x 480 world, one frame down and one frame up. */
	public void tap(float worldX, float worldY) {
		touch(MotionEvent.ACTION_DOWN, worldX, worldY);
		frames(1);
		touch(MotionEvent.ACTION_UP, worldX, worldY);
		frames(1);
	}
}
