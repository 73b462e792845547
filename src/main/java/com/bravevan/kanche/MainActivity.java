package com.bravevan.kanche;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import audio.Audio;
import framework.Game;
import framework.Input;
import framework.FileIO;
import game.sprites.GameAssets;
import screen.GlSource;
import screen.Scene;

/**
 * The launcher activity: a full-screen GLSurfaceView whose renderer is this activity. The screen
 * is reached from the GL thread (each frame, and setScreen from the screens) and from the UI
 * thread (pause, resume, back), so those paths hold the activity's lock.
 */
public class MainActivity extends Activity implements Game, GLSurfaceView.Renderer {

	public static MainActivity instance;
	public static UiHandler handler;
	public static AdBanner banner;
	public static ConsentForm consentManager;
	public static Boolean consentRequested = false;
	public static int menuMode;
	public static int finishedGames;
	public static int adMode;
	public static int adPending;
	public static int adRepeat;
	public static ShotFeedback shotFeedback;

	public GLSurfaceView glView;
	GlSource graphics;
	Input input;
	FileIO fileIO;
	Audio audio;
	Scene screen;
	long startTime;

	/**
	 * Runs messages on the UI thread. Message 7 finishes the activity; its senders have saved
	 * what they need before sending.
	 */
	public class UiHandler extends Handler {
		public boolean ready;

		UiHandler() {
			super(Looper.getMainLooper());
		}

		public void send(int what) {
			sendEmptyMessage(what);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 7) {
				finish();
			}
		}
	}

	/**
	 * A short vibration when a shot is fired.
	 */
	public class ShotFeedback {
		final Vibrator vibrator;

		ShotFeedback() {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		public void trigger() {
			if (Build.VERSION.SDK_INT >= 26) {
				vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(40);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		setContentView(glView);

		graphics = new GlSource(glView);
		input = new Input(glView);
		fileIO = new FileIO(this);
		audio = new Audio(this);

		banner = new AdBanner();
		consentManager = new ConsentForm();
		shotFeedback = new ShotFeedback();
		handler = new UiHandler();

		GameData.loadGame(fileIO);
		handler.ready = true;
	}

	/**
	 * The first surface loads the assets and starts the splash screen; a later one (after the GL
	 * context was lost) loads the textures again and resumes the current screen.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		graphics.setGL(gl);
		synchronized (this) {
			if (screen == null) {
				GameAssets.loadLoadingAssets(this);
				GameAssets.loadAssets(this);
				screen = new SplashScreen(this);
				screen.onResume();
			} else {
				if (GameAssets.listItemsTexture != null) GameAssets.listItemsTexture.load();
				if (GameAssets.myItemsTexture != null) GameAssets.myItemsTexture.load();
				if (GameAssets.itemsTexture != null) GameAssets.itemsTexture.load();
				if (GameAssets.handsTexture != null) GameAssets.handsTexture.load();
				screen.onResume();
			}
		}
		startTime = SystemClock.elapsedRealtimeNanos();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		float deltaTime = (now - startTime) / 1000000000.0f;
		startTime = now;
		synchronized (this) {
			screen.onUpdate(deltaTime);
			screen.onDraw(deltaTime);
		}
	}

	@Override
	public synchronized void setScreen(Scene screen) {
		if (this.screen != null) {
			this.screen.onPause();
			this.screen.onStop();
		}
		screen.onResume();
		this.screen = screen;
	}

	public synchronized Scene getCurrentScreen() {
		return screen;
	}

	@Override
	protected void onPause() {
		synchronized (this) {
			if (screen != null) {
				screen.onPause();
			}
		}
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		synchronized (this) {
			if (screen != null) {
				screen.onResume();
			}
		}
	}

	@Override
	public synchronized void onBackPressed() {
		if (screen != null) {
			screen.onBackPressed();
		}
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public FileIO getFileIO() {
		return fileIO;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public GlSource getGraphics() {
		return graphics;
	}
}
