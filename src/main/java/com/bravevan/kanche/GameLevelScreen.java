/*
 * Runs a title sequence and a mode-choice panel, then animates a zoom into the game scene.
 * onUpdate advances every timer by a fixed step, spawns the two swarm bursts and the bonus item,
 * starts a freezing warning pause after about 2.2 seconds, and handles taps. onDraw reads the same
 * fields (phase, stageTime, landed, panelOpen, menuOpen, fadeProgress and the shared
 * pulseAnimation frame) to choose which layers to draw. Once a tap sets phase to 1, onDraw itself
 * moves phase through 2 and 3, drives the camera zoom with its own frame delta and switches to
 * GameScene when stageTime reaches 2.98. Static GameData flags such as soundPlaying, tutorialMode
 * and musicEnabled steer both paths.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import screen.Scene;
import math.Geometry;
import math.Rect;
import math.Vector2;
import game.sprites.ParticleEmitter;
import game.sprites.GameAssets;
import framework.Game;
import framework.Input;
import graphics.Camera;
import graphics.Sprite;
import graphics.SpriteBatch;

public class GameLevelScreen extends Scene {
	/**
	 * onUpdate restarts bonusItem whenever it is inactive in phase 0; extraItem is only updated
	 * here and drawn while active once the pulse frame is 7.
	 */
	Stroke bonusItem, extraItem;
	/**
	 * While its state is nonzero, onUpdate passes a zero step to the items, timers and stageTime,
	 * freezing them, and onDraw shows the fading warning overlay.
	 */
	PulseTimer warningTimer;
	
	Timeline gameClock;
	Sprite pulseFrame;
	
	/**
	 * 0 until the marbles sound plays, 1 after it, 2 once music has been started or the intro is
	 * skipped; the constructor resets it for each new screen.
	 */
	public static int introPhase;
	/**
	 * 0 is the title state; a chosen option sets 1, onDraw turns 1 into 2 on its next frame and 2
	 * into 3 after stageTime passes 1.0.
	 */
	int phase;
	/**
	 * When 1, onDraw dims the screen under bigPanel and taps only reach leftHatch and rightHatch.
	 */
	static int menuOpen;

	/**
	 * Becomes 1 for stageTime between 2.54 and 2.98 in the exit animation; from then the zoom
	 * shrinks at a fixed rate and dotLeft covers the screen.
	 */
	int landed = 0;

	/**
	 * Seconds of scene time in fixed steps; it stops while warningTimer runs and is rewound to 0
	 * when the exit animation starts.
	 */
	float stageTime;
	/**
	 * Degrees; the table is drawn with it negated, so the table turns the opposite way from the
	 * phase 3 background.
	 */
	float rotation = 90.0F;

	float initialDelay;
	public final Random random;

	/**
	 * Zoom velocity and its rate of change, integrated by onDraw during the exit animation.
	 */
	float speed = 0, acceleration = 0;

	int touchCount;

	/**
	 * fadeProgress is the table's fade-in alpha, raised by 0.012 per step and capped at 1; the
	 * warning overlays use 1 minus it.
	 */
	float swayTime, fadeProgress;
	int introSkipped;
	GL10 gl;

	SpriteBatch spriteBatch;

	Swarm leftSwarm, rightSwarm;
	public final Launcher explosion ;
	
	Tween ball;
	List<Input.TouchEvent> touchEvents;

	Camera camera;
	ParticleEmitter sparkBurst, smokeBurst;
	TimedAnimation fader;

	Vector2 touchPoint;
	Vector2 scratch;
	
	Input.TouchEvent touchEvent;

	/**
	 * emitIndex is shared as the loop counter of the swarm drawing and of the touch loop.
	 */
	int menuIndex, emitIndex;
	/**
	 * -1 keeps the tutorial hint hidden; once set to 0 it climbs by the step size to 0.7.
	 */
	float hintAlpha;
	int introDone;
	/**
	 * Picks the swarm start points (0 gives x 76 and 238, 1 gives 66 and 254); setting it to 1
	 * also makes the after-warning setup in onUpdate run once.
	 */
	int variant;
	
	/**
	 * 1 while the stats panel with the mode options is shown; a back press sets it to 0 again.
	 */
	int panelOpen;

	/**
	 * Touch areas in the camera's 320 by 480 world space; touches are converted with touchToWorld
	 * before these are tested.
	 */
	Rect upperPanel, rightHandle, playHitbox, lowerPanel, cpuOption, levelsOption,
			leftHandle, menuHitbox, topBar, twoPlayerOption, shopHitbox, rightHatch, leftHatch,timedOption;
	
	/**
	 * startPhase becomes the initial phase, so a value above 0 begins straight in the exit
	 * animation; withIntro chooses between the full intro and the skipped one below.
	 */
	public GameLevelScreen(Game game, int startPhase,
			int withIntro) {
		
		super(game);
		
		explosion = new Launcher(0, 0);
		
		// With soundPlaying set, the explosion is launched now, and onUpdate later jumps the intro
		// to its end and plays the explosion out until stageTime passes 3.75.
		if(GameData.soundPlaying) {
			explosion.launch(220, 272, 320, 204, 0);
			explosion.setLimits(160, 320, true);
		}
		
		retryButton = new BouncingBody(220, 320, 290, 320, 46, 32, 30, 0, 0);
		hintBox = new BouncingBody(160, 320,160, 262, 36, 26, 0, 40, 0);
		
		this.random = new Random();
		ball = new Tween(0, 0);
		bonusItem = new Stroke(0, 0);
		extraItem = new Stroke(0, 0);
		warningTimer = new PulseTimer(0, 0);
		rotation = 90;
		speed = 0;
		acceleration = 0;
		landed = 0;
		
		menuIndex = 0;
		introDone = 0;
		
		leftSwarm = new Swarm(0, 0, 0, 60);
		rightSwarm = new Swarm(0, 0, 0, 60);
		
		GameData.latestStar = 0;
		// gameClock.time, offset by 0.4, selects the pulse key frame that onDraw shows during the
		// intro.
		gameClock = new Timeline(5.0F, 450.0F);
		// Every position drawn in onDraw and every hit area is in this 320 by 480 view.
		camera = new Camera(this.graphics, 320.0F, 480.0F);
		
		touchPoint = new Vector2();
		
		this.spriteBatch = new SpriteBatch(this.graphics, 2000);

		sparkBurst = new ParticleEmitter(0,0);
		smokeBurst = new ParticleEmitter(0,0);
		scratch = new Vector2(0, 0);
		hintAlpha = -1.0F;

		playHitbox = new Rect(64F, 240F, 118.0F, 70F);
		menuHitbox = new Rect(72, 198F, 118.0F, 70F);
		shopHitbox = new Rect(138, 160, 60, 55);
		
		rightHandle = new Rect(210.0F, 190.0F, 42.0F, 90.0F);
		leftHandle = new Rect(156.0F, 184.0F, 42.0F, 90.0F);
		
		upperPanel = new Rect(50.0F, 160.0F, 220F, 80f);
		lowerPanel = new Rect(50.0F, 240.0F, 220F, 80.0F);
		
		levelsOption = new Rect(50, 274, 220, 66);
		cpuOption = new Rect(50, 206, 220, 66);
		
		twoPlayerOption = new Rect(176, 140, 100, 66);
		timedOption = new Rect(50, 140, 120, 66);
		topBar = new Rect(50.0F, 68F, 220F, 60f);
		rightHatch = new Rect(176, 140.0F, 100, 86);
		leftHatch = new Rect(50, 140, 120.0F, 86);
		
		stageTime = 0;
		initialDelay = 5.0F;
		introPhase = 0;
		
		this.phase = startPhase;
		panelOpen = 0;
		variant = 0;
		fader = new TimedAnimation(2.0F, 0);
		fadeProgress = 0;
		// Starting the fader here makes the screen open under a fadeSprite overlay, drawn while
		// fader.running is nonzero.
		fader.start(0.7F, 0);
		
		// Stops any music left playing so the intro sequence can restart it at its own cue.
		if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
			GameAssets.music.stop();
		}
		// Frame 7 is the value every intro check compares against; resetting it to 0 holds those
		// checks back, while the no-intro path below sets 7 directly.
		GameAssets.pulseAnimation.frame = 0;
		introSkipped = 0;
		// A withIntro of 0 skips the intro entirely. Setting introDone to 1 means the warning timer
		// never starts. variant 1 moves the swarm start points (66 instead of 76 on the left).
		// introSkipped enables the fade-in in onUpdate and music when the right swarm fires.
		if (withIntro == 0) {
			introSkipped = 1;
			GameAssets.pulseAnimation.frame = 7;
			gameClock.time = 10.0F;
			introDone = 1;
			stageTime = 10.0F;
			introPhase = 2;
			
			if (GameData.musicEnabled) {
				GameAssets.music.stop();
			}
			variant = 1;
		}
	}

	/**
	 * Back is ignored while the sound sequence plays and first closes an open panel; only in the
	 * remaining case does it save settings, stop music and finish the game instance.
	 */
	@Override
	public void onBackPressed() {
		if(GameData.soundPlaying) {
			return;
		}
		if (this.panelOpen == 1) {
			this.panelOpen = 0;
			return;
		}
		GameData.saveSettings(GameAssets.gameInstance.getFileIO(), 0);
		if ((!GameData.soundPlaying && GameData.musicEnabled && GameAssets.music.isPlaying())) {
			GameAssets.music.stop();
		}
		GameAssets.gameInstance.finish();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	BouncingBody retryButton, hintBox;
	
	@Override
	public void onDraw(float delta) {
		
		// Any exception raised while drawing is caught and ignored, which ends that frame's
		// drawing early.
		try {
			this.gl = this.graphics.getGL();
			GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);
			GLES10.glEnable(GL10.GL_TEXTURE_2D);

			this.camera.apply();

			GLES10.glEnable(GL10.GL_BLEND);
			GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			this.spriteBatch.beginBatch(GameAssets.itemsTexture);
			//draw table

			if ((GameAssets.pulseAnimation.frame == 7) && (stageTime >= 2.6F) || (this.phase > 0)) {
				// Until landing, phase 3 adds a 2000-unit rotating dotLeft behind, and phase 2
				// adds boardPanel behind and statsPanel over the turning table; after landing a
				// 2300-unit dotLeft covers everything.
				if (this.phase == 0)
					this.spriteBatch.drawSprite(160.0F, 240.0F, 320.0F, 480.0F, GameAssets.tableSprite);
				else if (landed == 0) {
					if (this.phase == 3) {
						this.spriteBatch.drawSpriteRotated(160.0F, 240.0F, 2000F, 2000F, rotation, GameAssets.dotLeft);
					}
					if (this.phase == 2) {
						this.spriteBatch.drawSpriteRotated(162.0F, 240.0F, 436.0F, 600.0F, -rotation,GameAssets.boardPanel);
						this.spriteBatch.drawSpriteRotated(160.0F, 240.0F, 320.0F, 480.0F, -rotation, GameAssets.tableSprite);
					} else {
						this.spriteBatch.drawSpriteRotated(160.0F, 240.0F, 320.0F, 480.0F, -rotation, GameAssets.tableSprite);
					}
					if (this.phase == 2) {
						this.spriteBatch.drawSpriteRotated(160.0F, 240.0F, 220.0F, 200.0F, -rotation, GameAssets.statsPanel);
					}
				} else {
					this.spriteBatch.drawSprite(160.0F, 240.0F, 2300.0F, 2300.0F, GameAssets.dotLeft);
				}

			} else {
				// Before the intro ends the wall is drawn and the table fades in over it once the
				// warning starts; at 0.012 per frame it needs 84 frames to reach 1, after which
				// the fadeProgress == 1 test keeps it drawn at full alpha.
				this.spriteBatch.drawSprite(160.0F, 240.0F, 320.0F, 480.0F, GameAssets.wallTile);
				if (((GameAssets.pulseAnimation.frame == 7)&&(warningTimer.state != 0))|| (this.fadeProgress == 1)) {
					this.fadeProgress += 0.012F;
					if (this.fadeProgress > 1.0F) {
						this.fadeProgress = 1.0F;
					}

					this.spriteBatch.drawSpriteAlpha(160.0F, 240.0F, 320.0F, 480.0F, GameAssets.tableSprite, this.fadeProgress);
				}
			}

			// The item's progress values serve as its width and height.
			if (this.bonusItem.active != 0) {
				this.spriteBatch.drawSprite(this.bonusItem.position.x, this.bonusItem.position.y, this.bonusItem.progressX,
						this.bonusItem.progressY, GameAssets.dotLeft);
			}
			
			// A swarm with no particles is a single marble; otherwise each particle draws a 4 to
			// 12 unit dot whose colour comes from fresh random numbers: dotLeft with chance 0.4,
			// dotRight 0.6 × 0.3 = 0.18, dotMiddle the remaining 0.42.
			if(leftSwarm.active != 0) {
				if(leftSwarm.particleCount == 0) 
				this.spriteBatch.drawSprite(leftSwarm.position.x, leftSwarm.position.y, leftSwarm.width,
					leftSwarm.height, GameAssets.marbleBall);
				else {
					for(emitIndex =0; emitIndex<leftSwarm.particleCount; emitIndex++) {
						if (this.random.nextFloat() > 0.6F) {
							spriteBatch.drawSprite(leftSwarm.particles[emitIndex].x, leftSwarm.particles[emitIndex].y, 4.0F + this.random.nextFloat() * 8.0F,
									4.0F + this.random.nextFloat() * 8.0F, GameAssets.dotLeft);
						}
						else if (this.random.nextFloat() <= 0.3F){
							spriteBatch.drawSprite(leftSwarm.particles[emitIndex].x, leftSwarm.particles[emitIndex].y, 4.0F + this.random.nextFloat() * 8.0F,
									4.0F + this.random.nextFloat() * 8.0F, GameAssets.dotRight);
						
						}
						else {
							spriteBatch.drawSprite(leftSwarm.particles[emitIndex].x, leftSwarm.particles[emitIndex].y, 4.0F + this.random.nextFloat() * 8.0F,
									4.0F + this.random.nextFloat() * 8.0F, GameAssets.dotMiddle);
						}
					}
				}
			}
			
			// Same drawing rule as the left swarm.
			if(rightSwarm.active != 0) {
				if(rightSwarm.particleCount == 0) 
				this.spriteBatch.drawSprite(rightSwarm.position.x, rightSwarm.position.y,
					rightSwarm.width, rightSwarm.height, GameAssets.marbleBall);
				else {
					for(emitIndex =0; emitIndex<rightSwarm.particleCount; emitIndex++) {
						if (this.random.nextFloat() > 0.6F) {
							spriteBatch.drawSprite(rightSwarm.particles[emitIndex].x, rightSwarm.particles[emitIndex].y, 4.0F + this.random.nextFloat() * 8.0F,
									4.0F + this.random.nextFloat() * 8.0F, GameAssets.dotLeft);
						}
						else if (this.random.nextFloat() <= 0.3F){
							spriteBatch.drawSprite(rightSwarm.particles[emitIndex].x, rightSwarm.particles[emitIndex].y, 4.0F + this.random.nextFloat() * 8.0F,
									4.0F + this.random.nextFloat() * 8.0F, GameAssets.dotRight);
						
						}
						else {
							spriteBatch.drawSprite(rightSwarm.particles[emitIndex].x, rightSwarm.particles[emitIndex].y, 4.0F + this.random.nextFloat() * 8.0F,
									4.0F + this.random.nextFloat() * 8.0F, GameAssets.dotMiddle);
						}
					}
				}
			}
			 
			 // The exit animation draws nothing after the table and swarms and returns early, so
			 // panels and overlays are hidden during it.
			 if (this.phase > 0) {
				 
				// Phase 1 is turned into phase 2 once; with speed 3 and acceleration -6 the zoom
				// rises, stops at 0.5 seconds of frame time and falls back, so after 1 second the
				// change 3t − 3t² is roughly back to 0.
				if (this.phase == 1) {
					GameAssets.playSound(GameAssets.thakSound);
					this.phase = 2;
					this.rotation = 0.0F;
					this.speed = 3;
					this.acceleration = -6.0F;
					this.landed = 0;
				}

				this.spriteBatch.drawSprite(326.0F, 490.0F, 1F, 1F, GameAssets.shadowSprite);

				this.spriteBatch.endBatch();
				if (this.phase == 3) {
					// Phase 3 turns the background at 72 degrees per second of frame time,
					// starting from 90.
					this.rotation += 72 * delta;
				}

				// Uses onDraw's own delta, unlike stageTime, which advances in fixed onUpdate
				// steps.
				this.speed += this.acceleration * delta;
				if (this.landed == 0)
					this.camera.zoom += this.speed * delta;
				else {
					// After landing the zoom drops by 100 per second, e.g. 1.6 per frame at a
					// 0.016 delta, and is held at 0.2.
					this.speed = 100.0F;
					this.camera.zoom -= this.speed * delta;
					if (this.camera.zoom < 0.2F) {
						this.camera.zoom = 0.2F;
					}
				}

				if ((this.stageTime > 2.54F) && (this.stageTime < 2.98F)) {
					this.landed = 1;
				}

				// With stageTime reset to 0 at the tap, the order is phase 3 after 1.0, landing
				// after 2.54 and the switch at 2.98; GameScreen.levelIndex 1 gives GameScene(game,
				// 1, 1) and any other value GameScene(game, 0, 1).
				if (this.stageTime >= 2.98F) {
					
						if(GameScreen.levelIndex != 1)
						   game.setScreen(new GameScene(this.game, 0, 1));
						else
							game.setScreen(new GameScene(this.game, 1, 1));
					
					return;
				}
				// Phase 3 restarts the zoom at speed 3 with acceleration +12, so it keeps growing
				// faster until landing.
				if ((this.stageTime > 1.0F) && (this.phase == 2)) {
					this.phase = 3;
					this.rotation = 90F;
					this.speed = 3.0F;
					this.acceleration = 12.0F;
				}

				return;
			}

			// Title layers appear only after 0.4 seconds of stageTime.
			if (this.stageTime > 0.40F) {
				if ((GameAssets.pulseAnimation.frame == 7) && (stageTime >= 2.6F)) {
					this.spriteBatch.drawSprite(326.0F, 490.0F, 2.0F, 2.0F, GameAssets.shadowSprite);
					// Levels 3 to 21 show buttonIcons[0] near the corner that the bottom-right tap
					// (x > 200, y > 396) answers with a rate prompt; closeButton appears only on
					// multiples of 3 in that range, e.g. 3, 6, … 21.
					if((GameData.currentLevel >= 3)&&(GameData.currentLevel <= 21)) {
						this.spriteBatch.drawSprite(296.0F, 454.0F, 36, 34, GameAssets.buttonIcons[0]);
						if(((GameData.currentLevel)%3 == 0)||(GameData.currentLevel == 3))
						this.spriteBatch.drawSprite(242.0F, 418.0F, 86, 46,
								GameAssets.closeButton);
					}
				}
				
				// The shadow moves away from the marble as its scale grows: scale 28 shifts it by
				// +20 in x and −20 in y, and scale 18 puts it straight under.
				if ((GameAssets.pulseAnimation.frame == 7) && (panelOpen != 1)&&(menuOpen != 1)) {
					spriteBatch.drawSprite(ball.position.x + (ball.scale - 18) * 2,
							ball.position.y - (ball.scale - 18) * 2, ball.scale,
							ball.size, GameAssets.shadowSprite);// shadow
					this.spriteBatch.drawSprite(ball.position.x, ball.position.y, ball.scale, ball.size,GameAssets.marbleBall);
					
				}
				if (!GameData.soundPlaying) {
					 
					// Only drawn before stageTime 2.0 and not during the sound sequence, whose
					// jump sets stageTime to exactly 2.0.
					pulseFrame = GameAssets.pulseAnimation.getKeyFrame(gameClock.time - 0.4F, 1);
					if ((GameAssets.pulseAnimation.frame <= 7) && (stageTime < 2.0F)) {
						this.spriteBatch.drawSprite(160.0F, 108.0F, 300F,212F, pulseFrame);
					}
				}

			}

			this.spriteBatch.endBatch();
			// -1 hides the counter; the text start moves 6 units left per extra digit (58 below
			// 100, then 52, 46 and 40) so longer counts stay roughly centred.
			if(GameData.energy != -1) {
				spriteBatch.beginBatch(GameAssets.itemsTexture);
				spriteBatch.drawSprite(160, 10, 320, 20, GameAssets.progressBar);
				spriteBatch.endBatch();
				spriteBatch.beginBatch(GameAssets.myItemsTexture);
				if(GameData.energy<100)
				GameAssets.numberFont.drawText(spriteBatch, "You got " +GameData.energy+ " Kanche",
						58, 10, 12, 12);
				else if(GameData.energy<1000)
					GameAssets.numberFont.drawText(spriteBatch, "You got " +GameData.energy+ " Kanche",
							52, 10, 12, 12);
				else if(GameData.energy<10000)
					GameAssets.numberFont.drawText(spriteBatch, "You got " +GameData.energy+ " Kanche",
							46, 10, 12, 12);
				else
					GameAssets.numberFont.drawText(spriteBatch, "You got " +GameData.energy+ " Kanche",
							40, 10, 12, 12);
					spriteBatch.endBatch();
			}
			
			// The open panel draws statsPanel and, in tutorial mode, the full-size pauseIcon at
			// retryButton's position; otherwise tutorial mode shows it at 80% size (1/1.25),
			// offset by -94 in x and -50 in y, once the intro ends.
			if (panelOpen == 1) {
				spriteBatch.beginBatch(GameAssets.itemsTexture);
				spriteBatch.drawSprite(160.0F, 240.0F, 220.0F, 200.0F, GameAssets.statsPanel);
				if(GameData.tutorialMode) {
				spriteBatch.drawSprite(retryButton.position.x, retryButton.position.y, retryButton.width,
						retryButton.height, GameAssets.pauseIcon);
				}
				spriteBatch.endBatch();
			}
			
			else if( GameData.tutorialMode && (GameAssets.pulseAnimation.frame == 7) && (stageTime >= 2.6F))	 {

				spriteBatch.beginBatch(GameAssets.itemsTexture);
				spriteBatch.drawSprite(retryButton.position.x - 94, retryButton.position.y - 50,
						retryButton.width / 1.25F, retryButton.height / 1.25F, GameAssets.pauseIcon);
				spriteBatch.endBatch();
			
			}

			if (GameAssets.pulseAnimation.frame == 7 && this.extraItem.active != 0) {

				spriteBatch.beginBatch(GameAssets.myItemsTexture);
				spriteBatch.drawSprite(160.0F, 240.0F, 9F, 13F, GameAssets.fadeSprite);
				spriteBatch.endBatch();

				spriteBatch.beginBatch(GameAssets.itemsTexture);
				spriteBatch.drawSprite(extraItem.position.x, extraItem.position.y, extraItem.progressX,
						extraItem.progressY, GameAssets.dotLeft);

				spriteBatch.endBatch();

			}
			
			// Both warning overlays use 1 − fadeProgress, so they fade out as the table fades in.
			if ((GameAssets.pulseAnimation.frame == 7)&&(warningTimer.state != 0)) {

				spriteBatch.beginBatch(GameAssets.myItemsTexture);
				spriteBatch.drawSpriteAlpha(160.0F, 240.0F, 326.0F, 490.0F, GameAssets.fadeSprite, 1 - this.fadeProgress);
				
				spriteBatch.endBatch();

				spriteBatch.beginBatch(GameAssets.itemsTexture);

				spriteBatch.drawSpriteRotatedAlpha(160.0F, 500.0F, 2000.0F, 2000.0F, swayTime * -100.0F,
						GameAssets.dotRight, 1 - this.fadeProgress);
				spriteBatch.endBatch();

			}
			
			if (fader.running != 0) {
				spriteBatch.beginBatch(GameAssets.myItemsTexture);
				spriteBatch.drawSpriteAlpha(160.0F, 240.0F, 326.0F, 490.0F,
						GameAssets.fadeSprite, fader.progress);
				
				spriteBatch.endBatch();
			}
			
			
			// Dims the whole view at 0.7 alpha behind bigPanel while the menu is open.
			if (menuOpen == 1) {

				spriteBatch.beginBatch(GameAssets.myItemsTexture);
				spriteBatch.drawSpriteAlpha(160.0F, 240.0F, 360.0F, 540.0F,
						GameAssets.fadeSprite, 0.7F);
				spriteBatch.drawSprite(160.0F, 240.0F, 227.0F, 200.0F, GameAssets.bigPanel);
				spriteBatch.endBatch();

			}
			
			// The tutorial hint shows only in phase 0 after onUpdate sets hintAlpha from -1 to 0;
			// with the panel closed it fades in, and with it open it sits lower at a fixed 0.7.
			if(GameData.tutorialMode)
			if (hintAlpha != -1.0F && phase == 0) {

				spriteBatch.beginBatch(GameAssets.myItemsTexture);

				if (panelOpen == 0)
					spriteBatch.drawSpriteAlpha(130, 230, 520, 800, GameAssets.cancelButton, hintAlpha);
				else
					spriteBatch.drawSpriteAlpha(160.0F, 294.0F, 520.0F, 800.0F, GameAssets.cancelButton, 0.7F);

				spriteBatch.endBatch();
			}

			GLES10.glDisable(GL10.GL_BLEND);
		
		
        } catch(Exception e) {}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onUpdate(float deltaTime) {
		
		// The scene steps at a fixed rate; the passed time is not used.
		deltaTime = 0.017F;
		this.fader.update(deltaTime);
		// retryButton and hintBox are stepped before any freeze, so they keep moving during the
		// warning pause.
		retryButton.update(deltaTime);
		hintBox.update(deltaTime);
		
		// With the intro skipped, fadeProgress climbs here at the same 0.012 per step, reaching 1
		// after 84 updates.
		if (introSkipped == 1 && this.fadeProgress < 1) {
			this.fadeProgress += 0.012F;
			if (this.fadeProgress > 1.0F) {
				this.fadeProgress = 1.0F;
			}

		}
		
		// Each respawn takes one of three spots from new random draws: left with chance 0.4,
		// middle 0.6 × 0.7 = 0.42, and right the remaining 0.18 except when the last draw is
		// exactly 0.
		if((this.bonusItem.active == 0)&&(phase == 0)) {
			if(this.random.nextFloat() > 0.6F) 
				this.bonusItem.start(scratch.set(58+ this.random.nextFloat() * 7, 278+ this.random.nextFloat() * 7), 80, 40);
			else if (this.random.nextFloat() > 0.3F)
				this.bonusItem.start(scratch.set(157+ this.random.nextFloat() * 7, 280), 100, 40);
			else if (this.random.nextFloat() > 0.0F)
				this.bonusItem.start(scratch.set(290 , 270+ this.random.nextFloat() * 7), 100, 40);
		}

		// A nonzero done stops the left swarm from restarting; the start sound plays on the update
		// that starts it.
		if ((leftSwarm.active == 0) && (this.phase == 0)&&(leftSwarm.done == 0)) {
			leftSwarm.start(this.scratch.set(variant ==0 ?76:66, 286), 80, 15);

			GameAssets.playSound(GameAssets.blastSound1);
		}
		
		else if ((leftSwarm.active != 0) && (leftSwarm.time == 0) ) {
			GameAssets.playSound(GameAssets.blastSound2);
		}

		// The right swarm starts once the left swarm's time passes 0.56; on the skipped-intro path
		// its first update also starts the music at volume 0.3.
		if ((rightSwarm.active == 0) && (this.phase == 0) && (leftSwarm.time > 0.56F)&&(leftSwarm.done == 0)) {
			rightSwarm.start(this.scratch.set(variant==0?238:254, 286), 80, 15);
			GameAssets.playSound(GameAssets.blastSound1);
			
		}
		
		else if ((rightSwarm.active != 0) && (rightSwarm.time == 0)) {
			GameAssets.playSound(GameAssets.blastSound2);
			if ((GameData.musicEnabled && (introSkipped == 1))) {
				 GameAssets.music.setVolume(0.3F);
				   GameAssets.music.play();
			}
		}
		
		
		// introDone makes this run once: after 2.2 seconds the warning starts for 1.7, the thud
		// plays, the ball gets velocity (0, 250) and swayTime restarts.
		if (warningTimer.state == 0&&((introDone == 0))&& (stageTime > 2.2F) && (this.phase == 0)) {
			
			warningTimer.start( 1.7F);
			GameAssets.playSound(GameAssets.thudSound);
			introDone = 1;
			ball.velocity.set(0, 250);
			swayTime = 0;
		}
		
		warningTimer.update(deltaTime);
		if (warningTimer.state != 0)
		{
			// A zero step from here on freezes every later update in this call, including
			// stageTime and the ball, for as long as the warning runs.
			deltaTime = 0.0F;
			// swayTime uses the fixed step rather than deltaTime, so it keeps growing while the
			// rest of the scene is frozen. onDraw turns it into the overlay's rotation at -100
			// degrees per unit.
			this.swayTime += 0.017F;
			
			// Music starts once the warning has lasted 1.5 of swayTime, and introPhase 2 stops
			// this from repeating.
			if ((introPhase == 1) &&((GameAssets.pulseAnimation.frame == 7))&& (swayTime > 1.5F) && (this.phase == 0)&&(!GameData.soundPlaying)) {
				if ((GameData.musicEnabled&& ( !GameAssets.music.isPlaying()))) {
					GameAssets.music.setVolume(0.3F);
					GameAssets.music.play();
			}
				introPhase = 2;
			}
		}
		
		bonusItem.update(deltaTime);
		extraItem.update(deltaTime);
		leftSwarm.update(deltaTime);
		rightSwarm.update(deltaTime);
		sparkBurst.update(deltaTime);
		smokeBurst.update(deltaTime);
		this.stageTime += deltaTime;
		
		// Does not advance during the warning, since the step is then zero; from 0 it reaches the
		// 0.7 cap after 42 steps of 0.017.
		if(hintAlpha < 0.7F && hintAlpha != -1.0F) {
			this.hintAlpha += deltaTime;
			if(hintAlpha > 0.7F)
				hintAlpha = 0.7F;
			}
		
		retryButton.update(deltaTime);
		
		
		// The sound sequence skips the intro: the pulse jumps to frame 7 and stageTime to 2.0,
		// then the explosion runs until stageTime passes 3.75, about 103 steps of 0.017 if nothing
		// freezes them.
		if (GameData.soundPlaying && (introPhase == 0)) {
			GameAssets.pulseAnimation.frame = 7;
			stageTime = 2.0F;
			introPhase = 1;
		}
		
		else if (GameData.soundPlaying && (introPhase > 0)) {
			explosion.update(deltaTime);
			
			if(stageTime > 3.75F) {
				explosion.halt();
				GameAssets.playSound(GameAssets.breakSound);
				
				// Clearing soundPlaying ends this branch and opens the panel; stageTime 2.3 sits
				// past the 2.2 warning threshold but below the 2.6 at which onDraw shows the
				// table.
				GameData.soundPlaying = false;
				panelOpen = 1;
				stageTime = 2.3F;
			}
		}
		
		
		
		// The marbles sound marks the normal intro at 0.55 seconds.
		if (((introPhase == 0)) && (stageTime > 0.55F) && (this.phase == 0)) {
			 GameAssets.playSoundAtVolume(GameAssets.marblesSound, 1.5f);
			introPhase = 1;
		
		}

		// The ball starts when the pulse frame is 7 and it is inactive; otherwise, once the
		// warning is over, variant 0 lets the branch below run a single time, showing the hint and
		// relaunching the ball.
		if ((GameAssets.pulseAnimation.frame == 7) && (ball.active == 0)) {

			ball.start(scratch.set(156, 122), 235, 18, 17, 108, 102);
		}
		
		else if ((introDone == 1) && (warningTimer.state == 0) && (variant == 0)) {
			variant = 1;
			GameAssets.playSoundAtVolume(GameAssets.stoneSound, 0.3F);
			hintAlpha = 0.0F;
			
			ball.velocity.set(0, 250);
		}
	
		// The ball stays still during the sound sequence.
		if(!GameData.soundPlaying)
		ball.update(deltaTime);
		
		gameClock.update(deltaTime);

		// Events are read and then cleared from the input; only events of type 1 are acted on.
		this.touchEvents = this.game.getInput().getTouchEvents();
		this.game.getInput().clearEvents();
		this.touchCount = this.touchEvents.size();

		for (this.emitIndex = 0; this.emitIndex < this.touchCount; this.emitIndex += 1) {
			this.touchEvent = this.touchEvents.get(this.emitIndex);
			if (this.touchEvent.type == 1) {

				touchPoint.set(this.touchEvent.x, this.touchEvent.y);
				
				camera.touchToWorld(touchPoint);
				// While the panel is open, phase is 0 and the warning is over, every tap returns
				// here, so nothing behind the panel reacts; taps between the options do nothing.
				if ((panelOpen == 1)&& (this.phase == 0)&&(introDone == 1)&&(warningTimer.state == 0)) {
					if (Geometry.pointInRect(this.timedOption, this.touchPoint)||Geometry.pointInRect(this.levelsOption, this.touchPoint)
							|| Geometry.pointInRect(this.cpuOption, this.touchPoint)
							|| Geometry.pointInRect(this.twoPlayerOption, this.touchPoint)) {
						// timedMode is reset for any tap inside the four options, including
						// the case where the option is ignored and the method returns.
						GameData.timedMode = 0;
						
						
						 // The levels option is checked first. The other three options act only when
						 // tutorialMode is off.
						 if (Geometry.pointInRect(this.levelsOption, this.touchPoint)) {
							 GameAssets.playSound( GameAssets.preTapSound);
								GameData.modeState = 0;
								game.setScreen(new GameScreen(this.game));
								return;
					       }
						 
						 else if (Geometry.pointInRect(cpuOption, touchPoint) && (!GameData.tutorialMode)) {
							GameData.modeState = 1;
							GameData.tutorialMode = false;
							GameScreen.levelIndex = 2;
					
							GameData.modeState = 1;
						}
						else if (Geometry.pointInRect(twoPlayerOption, touchPoint) && (!GameData.tutorialMode))  {
							GameScreen.levelIndex = 2;
							GameData.tutorialMode = false;
							GameData.modeState = 2;
						} 
						else if (Geometry.pointInRect(timedOption, touchPoint) && (!GameData.tutorialMode))  {
							GameScreen.levelIndex = 2;
							GameData.tutorialMode = false;
							GameData.modeState = 2;
							GameData.timedMode = 1;
						} else {
							return;
						}
						// Setting phase 1 and rewinding stageTime starts the exit animation that
						// onDraw plays before switching to GameScene.
						this.phase = 1;
						this.stageTime = 0.0F;
						
						if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
							GameAssets.music.stop();
						}
					}
					return;
				}
				
				else if(menuOpen == 1) {
					
					// leftHatch starts the same exit animation as the CPU option; rightHatch saves
					// and stops music, then sends message 7 through MainActivity.handler when it
					// is ready, and otherwise, or on any exception, finishes the game.
					if (Geometry.pointInRect(this.leftHatch, this.touchPoint)||Geometry.pointInRect(this.rightHatch, this.touchPoint)) {
						 if (Geometry.pointInRect(this.leftHatch, this.touchPoint)) {
							menuOpen = 0;
						
							GameData.tutorialMode = false;
							GameScreen.levelIndex = 2;
							GameData.modeState = 1;
					
							this.phase = 1;
							this.stageTime = 0.0F;
							
							if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
								GameAssets.music.stop();
							}
						}
						
						
						else if (Geometry.pointInRect(this.rightHatch, this.touchPoint)) {
							GameData.saveSettings(GameAssets.gameInstance.getFileIO(), 0);
							if (GameData.musicEnabled && GameAssets.music.isPlaying()) {
								GameAssets.music.stop();
							}
							try {
								if(MainActivity.handler.ready) {
									MainActivity.handler.send(7);
								}
								else
								   GameAssets.gameInstance.finish();
							} catch (Exception err) {
								GameAssets.gameInstance.finish();
							}
							
						} 
					}
					return;
				}
				else if (Geometry.pointInRect(this.playHitbox, this.touchPoint)
						&& (this.phase == 0)&&(introDone == 1)&&(warningTimer.state == 0)) {
					GameAssets.playSound( GameAssets.preTapSound);
					panelOpen = 1;
					fader.start(0.7F, 0);
					sparkBurst.start(scratch.set(160,240), 1200,
							220, 200);
					smokeBurst.start(scratch.set(160, 98), 1200, 220, 60);
					return;
				} else if (Geometry.pointInRect(this.menuHitbox, this.touchPoint)
						&& (this.phase == 0)&&(introDone == 1)&&(warningTimer.state == 0)&& ((!GameData.tutorialMode))) {
					GameAssets.playSound( GameAssets.preTapSound);
					game.setScreen(new MenuScreen(this.game));
					return;
				}
				
				 else if ((touchPoint.x > 200) && (touchPoint.y > 396) && (phase == 0)) {
					 if((GameData.currentLevel >= 3)&&(GameData.currentLevel <= 21)) {
					 MenuActions.askToRate();
					 }
					return;
				}
			}
		}
	}
}
