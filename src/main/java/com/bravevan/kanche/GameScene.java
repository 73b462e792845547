/*
 * Runs one round-based marble game at a time: a LevelGame board with its BoardView on screen, plus
 * a fixed 320x480 HUD drawn over it. onUpdate and onDraw both switch on the state field: 0 start,
 * 1 playing, 2 and 5 pause menu, 3 round result, 4 and 6 game over. updatePlaying turns touches
 * into board input and, when the board reports an end, pays out marbles through GameData and moves
 * to 3, 4 or 6. A touch on the result screens builds a fresh board or a fresh scene. returnToMenu
 * resets the shared GameData mode flags and chooses the next screen.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import game.sprites.GameAssets;
import framework.Game;
import framework.Input;
import graphics.Camera;
import graphics.SpriteBatch;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import math.Geometry;
import math.Rect;
import math.Vector2;
import screen.Scene;

/**
 * Touch event types 0, 1 and 2 are handled. Type 1 is the only type that activates buttons or
 * moves between rounds.
 */
public class GameScene extends Scene {
	/**
	 * Set back to 0 on every type 0 and type 1 touch in updatePlaying.
	 */
	static int moveCounter;
	/**
	 * Points at the live scene from construction until returnToMenu clears it.
	 */
	static GameScene current;
	/**
	 * Cleared by the constructor. When it is 1 in modeState 3 or 4, the next onUpdate leaves for
	 * the menu.
	 */
	static int resultFlag;
	/**
	 * A copy of modeState taken at construction. returnToMenu zeroes modeState before it chooses a
	 * screen, so it reads this copy instead.
	 */
	public static int startMode;
	/**
	 * Static handle to the active board. It is replaced with each new board and set to null in
	 * returnToMenu.
	 */
	public  static LevelGame currentBoard;
	
	/**
	 * Signed marble result of the last finished round: positive means won, negative means lost.
	 * drawResultText shows it.
	 */
	static int lastWinnings;
	/**
	 * 0 sends returnToMenu to MenuScreen. Any other value picks GameScreen or GameLevelScreen.
	 */
	int startupMode;
	/**
	 * Passed to board.update each frame: 0 with no touch, 1 after a type 1 event, 2 after a type 2
	 * event. The last event of the frame wins.
	 */
	int dragMode;
	/**
	 * Set only by the exitRequest path in onUpdate. With a nonzero startupMode, it makes
	 * returnToMenu open GameScreen.
	 */
	int exitRequested;
	int state, resetCounter;
	/**
	 * 1 means the banner was hidden for play and must be shown once the result or game-over screen
	 * has run 0.1 seconds.
	 */
	int bannerPending;
	/**
	 * Only the constructor resets it, so MainActivity.finishedGames rises at most once per scene.
	 */
	int countedFlag;
	int touchCount;
	int touchIndex; 
	int touchState;
	/**
	 * Timed-mode clock, capped at 700 in onUpdate. updateNextTurn also uses it briefly to hold the
	 * finished board's outcome.
	 */
	float elapsedSeconds;
	float elapsedMillis;
	float timeFinished;
	float lastTouchY;
	float pressCameraY;
	
	GL10 gl;
	LevelGame board;
	BoardView boardView;
	/**
	 * HUD camera. Button rectangles and text positions use its 320x480 space, while board touches
	 * go through boardView.camera.
	 */
	Camera cameraView;
	/**
	 * Press position in board coordinates, or in HUD coordinates inside handlePauseTouch.
	 */
	Vector2 touchPoint;
	Vector2 dragPoint;
	/**
	 * inputPoint and lastPoint hold touches on the result and game-over screens, in HUD
	 * coordinates.
	 */
	Vector2 inputPoint;
	Vector2 lastPoint;
	SpriteBatch spriteBatch;
	LevelGame.PinActions boardListener;
	Input.TouchEvent currentTouch;
	Rect resumeButton, exitButton, pauseButton, continueButton;
	Rect centerArea, titleArea;
	List<Input.TouchEvent> touches;
	
	Vector2 startPoint;
	Vector2 endPoint;
	
	public GameScene(Game game, int mode, int startup) {
		super(game);
		
		// Clearing exitRequest keeps a pending exit request from quitting the new scene on its
		// first update.
		GameData.exitRequest = 0;
		current = this;
		resultFlag = 0;
		state = 0;
		exitRequested = 0;
		cameraView = new Camera(graphics, 320, 480);
		touchPoint = new Vector2(0, 0);
		dragPoint = new Vector2(0, 0);
		inputPoint = new Vector2(0, 0);
		lastPoint = new Vector2(0, 0);
		// One batch is shared by the scene and its BoardView.
		spriteBatch = new SpriteBatch(graphics, 2000);
		this.startupMode = startup;
		
		currentBoard = null;
		moveCounter = 0;
		lastWinnings = 0;
		resetCounter = 0;
		
		// Only mode 1 sets tutorialMode. Other modes leave whatever value GameData already holds.
		if(mode == 1) {
			GameData.tutorialMode = true;
		}
		
		// Maps each board event to exactly one sound. onBonus is the only event played at a
		// reduced volume, 0.7.
		boardListener = new LevelGame.PinActions() {
			@Override
			public void onMiss() {
				GameAssets.playSound(GameAssets.learnSound);
			}
			@Override
			public void clear() {
				GameAssets.playSound(GameAssets.clearSound);
			}
			@Override
			public void onWin() {
				GameAssets.playSound(GameAssets.goodShotSound);
			}
			@Override
			public void onLose() {
				GameAssets.playSound(GameAssets.noSound);
			}
			
			@Override
			public void onReset() {
				GameAssets.playSound(GameAssets.preTapSound);
			}
			@Override
			public void onLaunch() {
				GameAssets.playSound(GameAssets.breakSound);
			}
			@Override
			public void onBonus() {
				GameAssets.playSoundAtVolume(GameAssets.ohShotSound, 0.7f);
			}
			@Override
			public void onBounce() {
				GameAssets.playSound(GameAssets.missedSound);
			}
			@Override
			public void onHit() {
				GameAssets.playSound(GameAssets.luckySound);
			}
		};
		
			
		// Set before every LevelGame built here and in updateNextTurn, and again in returnToMenu.
		LevelGame.seedPending = 1;
			
		board = new LevelGame(boardListener);	
		currentBoard = board;
		
		// The first board always gets 1. Later boards get 1 only after an outcome of 2 in
		// modeState 1.
		board.shotCountA = 1;
		
		boardView = new BoardView(graphics, spriteBatch, board);
		
		pauseButton = new Rect(288, 448, 32, 32);

		resumeButton = new Rect(254, 276, 48, 44);
		continueButton = new Rect(70, 205, 70, 80);
		exitButton = new Rect(180, 205, 70, 80);
		
		centerArea = new Rect(80, 237, 160, 56);

		titleArea = new Rect(50, 60, 220, 60);
		
		// In modeStates below 3 the banner stays hidden during play. bannerPending brings it back
		// on the result screens.
		if(GameData.modeState < 3) {
			bannerPending = 1;
			MainActivity.banner.hide();
		}
		
		countedFlag = 0;
		elapsedSeconds = 0;
		timeFinished = 0;
		elapsedMillis = 0;
		
		startPoint = new Vector2(0, 0);
		endPoint = new Vector2(0, 0);
   
		// This timer drives the fade overlay that onDraw draws while it runs with direction 0.
		board.timer.start(2, 0);
		
		startMode = GameData.modeState;
	}
	
	// The reward depends on how the streak compares to the level's threshold and to the previous best on that level.
	private int calculateReward (int streak,int levelIndex, int levelsClearedNow) {
		// Lower streaks are better. Each streak falls in a tier worth 3 (below the threshold), 2
		// (up to threshold + 4) or 1 (above that). The reward is levelsClearedNow times the gain
		// over the stored best's tier, and never less than 0. Example: threshold 10, one level
		// cleared. With no best, a streak of 8 pays 3 and a streak of 15 pays 1. With a best of
		// 12, a streak of 8 pays 1. With a best of 20, a streak of 12 pays 1. levelIndex must be
		// at least 1 and index into both arrays.
		int reward = 0;
		
		int highscoreOnLevel;
		int[] thresholds;
		
		thresholds = GameData.shotThresholds;
		
		// highScores is read at levelIndex - 1, while thresholds is read at levelIndex.
		highscoreOnLevel = GameData.highScores[levelIndex - 1];
	
		// With challengeMode 1 the stored best is ignored, and the level pays as if played for the
		// first time.
		if(GameData.challengeMode == 1) {
			highscoreOnLevel = -1;
		}
		
		
		if(highscoreOnLevel == -1) {
			if(streak < thresholds[levelIndex]) reward = 3*levelsClearedNow;
			else if(streak <= thresholds[levelIndex] + 4) reward = levelsClearedNow*2;
			else reward = levelsClearedNow;
		}
		else if(highscoreOnLevel < thresholds[levelIndex]) {
			reward = 0;
		}
		else if(highscoreOnLevel <= thresholds[levelIndex] + 4) {
			if(streak < thresholds[levelIndex]) reward = levelsClearedNow;
			else reward = 0;
		}
		else if(highscoreOnLevel > thresholds[levelIndex] + 4) {
			if(streak < thresholds[levelIndex]) reward = levelsClearedNow*2;
			else if(streak <= thresholds[levelIndex] + 4) reward = levelsClearedNow;
			else reward = 0;
		}
		
		return reward;
	}
	
	/**
	 * Drawn in states 4 and 6, inside the myItemsTexture batch that onDraw opened.
	 */
	private void drawStatusBar() {
		if(GameData.modeState == 0) {
			GameAssets.numberFont.drawText(spriteBatch, "" + board.shotCount , 12, 468, 14, 14);
			
			// The home button lives in itemsTexture, so the open batch is ended, the button drawn
			// in its own batch, and myItemsTexture begun again for onDraw's final endBatch. The
			// touch area at the bottom right in updateGameOver tests the same conditions.
			if(!GameData.tutorialMode && GameScreen.levelIndex != 250 && GameData.challengeMode != 0) {
				spriteBatch.endBatch();
			
				spriteBatch.beginBatch(GameAssets.itemsTexture);
				spriteBatch.drawSprite(274, 446, 84, 24, GameAssets.homeButton);	
				spriteBatch.endBatch();
				spriteBatch.beginBatch(GameAssets.myItemsTexture);
			}
		}
		else {
			if(GameData.timedMode == 1 && GameData.modeState == 2) {
				GameAssets.numberFont.drawText(spriteBatch, " ", 104, 468, 13, 13);
			}
			else {
				GameAssets.numberFont.drawText(spriteBatch, "" + board.hits , 12, 468, 14, 14);
				GameAssets.numberFont.drawText(spriteBatch, "" + board.misses , 290, 468, 14, 14);
			}
		}
	}
	
	/**
	 * Drawn in state 3. A count of exactly 1 uses "Kancha" and any other count "Kanche". A loss is
	 * printed as a positive number through lastWinnings*-1, so -3 shows "You lost 3 Kanche".
	 */
	private void drawResultText() {
		if(GameData.modeState != 0 && GameData.timedMode == 0) {
			if(lastWinnings > 0) {
				if(lastWinnings == 1) {
					GameAssets.numberFont.drawText(spriteBatch, "You won " + lastWinnings + " Kancha", 
							58, 
							468, 
							12, 
							12);
				}
				else {
					GameAssets.numberFont.drawText(spriteBatch, "You won " + lastWinnings + " Kanche", 
							58, 
							468, 
							12, 
							12);
				}
				
			}
			else if(lastWinnings == -1) {
				GameAssets.numberFont.drawText(spriteBatch, "You lost " + lastWinnings*-1 + " Kancha", 
						58, 
						468, 
						12, 
						12);
			}
			else if(lastWinnings < -1) {
				GameAssets.numberFont.drawText(spriteBatch, "You lost " + lastWinnings*-1 + " Kanche", 
						58, 
						468, 
						12, 
						12);
			}
		}
		else {
			if(GameData.timedMode != 0) {
				if(GameData.bestTimeUpdated == 0) {
					// Finish time at the left, best time right-aligned at 13 pixels per character:
					// "12.345" has 6 characters, so it starts at 320 - 78 = 242.
					GameAssets.numberFont.drawText(spriteBatch, 
							String.format("%.3f", finishTime), 
							12, 
							468, 
							13, 
							13);
					
					GameAssets.numberFont.drawText(spriteBatch, 
							String.format("%.3f", GameData.bestTime), 
							320 - String.format("%.3f", GameData.bestTime).length()*13, 
							468, 
							13, 
							13);
				}
				else {
					// A new best is centred by taking 7 pixels, about half a 13-pixel character,
					// per character from 160.
					GameAssets.numberFont.drawText(spriteBatch, "Best Time: " + 
							String.format("%.3f", finishTime), 
							160 - ("Best Time: " + String.format("%.3f", finishTime)).length()*7, 
							468, 
							13, 
							13);
				}
			}
			else if(lastWinnings != 0 && board.marblesWon != 0) {
				if(board.marblesWon > 1) {
					GameAssets.numberFont.drawText(spriteBatch, "You won " + board.marblesWon + " Kanche", 
							58, 
							468, 
							12, 
							12);
				}
				else {
					GameAssets.numberFont.drawText(spriteBatch, "You won " + board.marblesWon + " Kancha", 
							58, 
							468, 
							12, 
							12);
				}
				
			}
		}
		
		GameAssets.timerFont.drawText(spriteBatch, " " , 40, 10, 14, 14);
		
	}
	
	/**
	 * Shared by states 2 and 5. State 5 is set only by returnToMenu, which leaves the screen, so
	 * nothing is drawn in it. The menu dims the board with the fade sprite at 0.9 alpha.
	 */
	private void drawPauseMenu() {
		if(state != 5) {
			int baseX;
			baseX = 80;
			float y;
			y = 295;
			spriteBatch.drawSpriteAlpha(160, 240, 320, 480, GameAssets.fadeSprite, 0.9f);
			spriteBatch.drawSprite(160, 240, 320, 130, GameAssets.creditsButton);
			spriteBatch.drawSprite(baseX, y, 100, 20, GameAssets.soundIcon);
			spriteBatch.drawSprite(baseX - 50, y, 10, 9, GameAssets.infoIcon);
			
			spriteBatch.drawSprite(baseX + 26, y - 53, 61, 56, GameAssets.rightArrow);
			spriteBatch.drawSprite(baseX + 134, y - 53, 61, 56, GameAssets.leftArrow);
			
			GameAssets.timerFont.drawText(spriteBatch, "Resume", baseX + 7, 205, 9, 14);
			GameAssets.timerFont.drawText(spriteBatch, "Exit", baseX + 121, 205, 9, 14);
			
			spriteBatch.drawSprite(280, 297, 48, 44, GameAssets.confirmButton);
			GameAssets.timerFont.drawText(spriteBatch, "Paused", 53, 295, 8.5f, 13);
		}

	}
	
	
	private void drawStartHud(float delta) {
		GameAssets.numberFont.drawText(spriteBatch, "" + board.hits, 12, 465, 14, 14);
	}


	
	/**
	 * Drawn in state 1. Timed mode shows only the clocks and returns early, so the turn labels
	 * below are skipped.
	 */
	private void drawPlayerLabels() {
		
		if(GameData.modeState == 0 || GameData.timedMode != 0) {
			if(GameData.timedMode != 0) {
				GameAssets.numberFont.drawText(spriteBatch, 
						String.format("%.3f", elapsedSeconds), 
						12, 
						468, 
						14, 
						14);
				
				// The best time appears only when below 700, the same ceiling onUpdate puts on
				// elapsedSeconds.
				if(GameData.bestTime < 700) {
					GameAssets.numberFont.drawText(spriteBatch, 
							String.format("%.3f", GameData.bestTime), 
							320 - String.format("%.3f", GameData.bestTime).length()*14, 
						    468, 
							14, 
							14);
				}
				return;
			}
			else {
				GameAssets.numberFont.drawText(spriteBatch, "" + board.shotCount, 12, 468, 14, 14);
				
				if(GameData.challengeMode == 0) {
					// The level label is right-aligned at 14 pixels per character: level 7 makes
					// "L7", two characters, drawn from 292. Level 42 is drawn from 278.
					if(board.levelIndex < 10) {
						GameAssets.numberFont.drawText(spriteBatch, "L" + board.levelIndex, 320 - 14*2, 468, 14, 14);
					}
					else if(board.levelIndex < 100) {
						GameAssets.numberFont.drawText(spriteBatch, "L" + board.levelIndex, 320 - 14*3, 468, 14, 14);
					}
					else if(board.levelIndex < 1000) {
						GameAssets.numberFont.drawText(spriteBatch, "L" + board.levelIndex, 320 - 14*4, 468, 14, 14);
					}
				}
				else {
					GameAssets.numberFont.drawText(spriteBatch, "C" + GameData.randomChallengeCount , 320 - 14*("C" + GameData.randomChallengeCount).length(), 468, 14, 14);
				}
			}
		}
		else {
			GameAssets.numberFont.drawText(spriteBatch, "" + board.hits, 12, 468, 14, 14);
			// Misses are right-aligned by their own digit count. Hits stay at the left edge.
			GameAssets.numberFont.drawText(spriteBatch, "" + board.misses, 320 - ("" + board.misses).length()*14, 468, 14, 14);
		}
		
		if(board.turnSide == 1) {
			
			// In modeState 0 no turn label is drawn.
			if(GameData.modeState == 0);
			else if(GameData.modeState == 2) {
				GameAssets.numberFont.drawText(spriteBatch, "Player 1", 
						104, 468, 
						14, 14
					);
			}
			else {
				GameAssets.numberFont.drawText(spriteBatch, "You", 
						139, 468, 
						14, 14
					);
			}
		}
		else if(board.turnSide == 2) {
			if(GameData.modeState == 0);
			else if(GameData.modeState == 1) {
				GameAssets.numberFont.drawText(spriteBatch, "CPU", 
						139, 468, 
						14, 14
					);
			}
			else if(GameData.modeState == 2) {
				GameAssets.numberFont.drawText(spriteBatch, "Player 2", 
						104, 468, 
						14, 14
					);
			}
		}
		else if(board.turnSide == -1) {
			GameAssets.numberFont.drawText(spriteBatch, "Waiting", 
					118, 468, 
					12, 12
				);
		}
	}
	
	
	/**
	 * Snapshot of elapsedSeconds taken when the board first reports state 1. drawResultText shows
	 * it and saveBestTime stores it.
	 */
	float finishTime;
	
	/**
	 * Runs in states 4 and 6. The board keeps updating without input. The first frame after 0.1
	 * seconds shows the banner (except on level 1) and returns. Later frames count the finished
	 * game once.
	 */
	private void updateGameOver(float delta) {
		board.update(delta, 0, 0, touchPoint, dragPoint);
		
		if(board.elapsed > 0.1f && GameData.modeState < 3) {
			if(bannerPending == 1) {
				bannerPending = 0;
				if(board.levelIndex != 1) {
					MainActivity.banner.show(0);
				}
				return;
			}
			else {
				if(countedFlag == 0) {
					countedFlag = 1;
					MainActivity.finishedGames++;
				}
			}
		}
		
		// Types 0 and 2 only record the point. The first type 1 event starts a new GameScene and
		// ends the loop.
		touches = game.getInput().getTouchEvents();
		touchCount = touches.size();

		touchIndex = 0;
		
		while(touchIndex < touchCount) {
			currentTouch = touches.get(touchIndex);
			
			if(currentTouch.type == 2 || currentTouch.type == 1 || currentTouch.type == 0) {
				inputPoint.set(currentTouch.x, currentTouch.y);
				cameraView.touchToWorld(inputPoint);
				
				if(currentTouch.type == 0) {
					lastPoint.set(inputPoint);
					
					touchState = 0;
				}
				
				if(currentTouch.type == 2) {
					touchState = 1;
				}
				
				if(currentTouch.type == 1) {
					// Same conditions as the home button in drawStatusBar. With challengeMode 0, a
					// release here does nothing but still ends the loop.
					if(inputPoint.x > 260 && inputPoint.y > 420 && GameData.tutorialMode == false && GameScreen.levelIndex != 250) {
						if(GameData.challengeMode != 0) {
							LevelGame.savedLevel = null;
							
							if(GameData.modeState < 3) {
								MainActivity.banner.hide();
							}
							
							// Mode 0 leaves tutorialMode as it is. Startup 1 keeps
							// returnToMenu from going to MenuScreen.
							game.setScreen(new GameScene(game, 0, 1));
						}
					}
					else if(board.levelIndex > 3 && board.levelIndex < 249) {
						if(GameData.modeState < 3) {
							MainActivity.banner.hide();
						}
						
						game.setScreen(new GameScene(game, 0, 1));
					}
					else {
						if(GameData.modeState < 3) {
							MainActivity.banner.hide();
						}
						
						game.setScreen(new GameScene(game, 0, 1));
					}
					return;
				}

			}
			
			touchIndex++;
		}
	}
	
	/**
	 * Runs in state 3. The banner timing matches updateGameOver, but here the banner is shown on
	 * every level.
	 */
	private void updateNextTurn(float delta) {
		board.update(delta, 0, 0, touchPoint, dragPoint);
		
		
		if(board.elapsed > 0.1f && GameData.modeState < 3) {
			if(bannerPending == 1) {
				bannerPending = 0;
				MainActivity.banner.show(0);
				return;
			}
			else {
				if(countedFlag == 0) {
					countedFlag = 1;
					MainActivity.finishedGames++;
				}
			}
		}
		
		touches = game.getInput().getTouchEvents();
		touchCount = touches.size();

		touchIndex = 0;
		
		while(touchIndex < touchCount) {
			currentTouch = touches.get(touchIndex);
			
			if(currentTouch.type == 2 || currentTouch.type == 1 || currentTouch.type == 0) {
				inputPoint.set(currentTouch.x, currentTouch.y);
				cameraView.touchToWorld(inputPoint);
				
				if(currentTouch.type == 0) {
					lastPoint.set(inputPoint);
					
					touchState = 0;
				}
				
				if(currentTouch.type == 2) {
					touchState = 1;
				}
				
				if(currentTouch.type == 1) {
					if(GameData.modeState == 0) {
						
						GameData.saveHighScores(GameAssets.gameInstance.getFileIO(), board.levelIndex, board.shotCount);
						
						
						// At level 250 or beyond, outside challengeMode 1, the game ends here.
						// Otherwise the level index advances, up to 250.
						if(GameScreen.levelIndex >= 250 && GameData.challengeMode != 1) { // Reached end of the game
							onBackPressed();
							return;
						}
						else if(GameScreen.levelIndex < 250) {
							GameScreen.levelIndex++;
						}
						
					}
					else if(GameData.modeState == 3 || GameData.modeState == 4) {
						// A finished round in modeState 3 moves to modeState 4.
						GameData.modeState = 4;
					}
					
					if(GameData.modeState < 3) {
						// Hiding the banner and zeroing finishedGames lets the next round's result
						// screen show the banner again.
						bannerPending = 1;
						MainActivity.finishedGames = 0;
						
						MainActivity.banner.hide();
					}
					
					// The outcome must be read before the board is replaced two steps later.
					// elapsedSeconds then goes back to 0 so the new round's clock starts fresh.
					elapsedSeconds = board.outcome;
					
					LevelGame.seedPending = 1;
					
					board = new LevelGame(this.boardListener);
					currentBoard = board;
					
					if(elapsedSeconds == 2 && GameData.modeState == 1) board.shotCountA = 1;
					else board.shotCountA = 0;
					
					elapsedSeconds = 0;

					// A new BoardView is needed because each view is built around a single board.
					boardView = new BoardView(graphics, spriteBatch, board);
					
					state = 1;
					return;
				}

			}
			
			touchIndex++;
		}
	}
	
	/**
	 * Handles only type 1 events, and only in state 2. In state 5 every touch is ignored. Resume
	 * and continue share one effect.
	 */
	private void handlePauseTouch() {
		touches = game.getInput().getTouchEvents();
		touchCount = touches.size();
		
		touchIndex = 0;
		
		while(touchIndex < touchCount) {
				currentTouch = touches.get(touchIndex);
				
				if(currentTouch.type == 1) {
					touchPoint.set(currentTouch.x, currentTouch.y);
					cameraView.touchToWorld(touchPoint);
					
					if(state == 2) {
						if(Geometry.pointInRect(resumeButton, touchPoint)
								|| Geometry.pointInRect(continueButton, touchPoint)) {
							resetCounter = 0;
							state = 1;
							
							if(GameData.musicEnabled) GameAssets.music.play();	
							
							return;
						}
						else if(Geometry.pointInRect(exitButton, touchPoint)) {
							if(GameData.musicEnabled) GameAssets.music.play();
							
							MainActivity.banner.show(0);
							
							returnToMenu();
							return;							
						}
					
					}
				}
			
			touchIndex++;
		}
	}
	
	/**
	 * State 0 lasts a single update.
	 */
	private void updateStart(float delta) {
		state = 1;
	}
	
	/**
	 * Converts touches into board coordinates and feeds them to board.update. It then checks the
	 * board's state to pay out the round and pick the next scene state.
	 */
	private void updatePlaying(float delta) {
		touches = game.getInput().getTouchEvents();
		touchCount = touches.size();
		
		dragMode = 0;
		
		touchIndex = 0;
		while(touchIndex < touchCount) {
			currentTouch = touches.get(touchIndex);
			
			if(currentTouch.type == 0 ||
				currentTouch.type == 1 ||
				currentTouch.type == 2
				
				) {
				
				if(currentTouch.type == 0) {
					
					
					lastTouchY = currentTouch.y;
					moveCounter = 0;
					
					touchPoint.set(currentTouch.x, currentTouch.y);
					cameraView.touchToWorld(touchPoint);
					
					// The press is first tested against the pause button in HUD coordinates. A hit
					// returns at once, so the board is not updated that frame and any later events
					// are dropped.
					if(Geometry.pointInRect(pauseButton, touchPoint)) return;
					
					// touchPoint is converted again, this time in board coordinates, because the
					// HUD conversion above overwrote it.
					touchPoint.set(currentTouch.x, currentTouch.y);
					boardView.camera.touchToWorld(touchPoint);
					
					pressCameraY = boardView.camera.position.y;
				}
				else if(currentTouch.type == 1) {
					moveCounter = 0;
					dragMode = 1;
					dragPoint.set(currentTouch.x, currentTouch.y);
					boardView.camera.touchToWorld(dragPoint);
				}
				else if(currentTouch.type == 2) {
					dragPoint.set(currentTouch.x, currentTouch.y);
					boardView.camera.touchToWorld(dragPoint);
					dragMode = 2;
					
				}
				
			}
			
			touchIndex++;
		}
		
		board.update(delta, 0.0f, dragMode, touchPoint, dragPoint);
			
		if(board.state == 1) {
			// board.state can stay 1 across frames, and this guard makes payouts and saves happen
			// once per round.
			if(state != 3) {
				
				
				finishTime = elapsedSeconds;
				
				if(GameData.modeState == 0) {
					if(board.levelIndex > 250) {
						GameData.incrementRandomChallenges(GameAssets.gameInstance.getFileIO());
						LevelGame.savedLevel = null;
					}
				}
				
				if(GameData.timedMode == 1 && GameData.modeState == 2) {
					GameData.saveBestTime(GameAssets.gameInstance.getFileIO(), finishTime);
				}
				
				if(GameData.modeState == 0) {
					int roundClearances;
					
					if(GameData.challengeMode == 0) {
						// hits + misses + 1 rounds count as cleared; with challengeMode set, only 1.
						roundClearances = board.hits+board.misses+1; 
					}
					else {
						roundClearances = 1;
						
					}
					lastWinnings = calculateReward(board.shotCount, board.levelIndex, roundClearances);
					
					
					
					if(lastWinnings > 0) {
						GameData.saveSettings(GameAssets.gameInstance.getFileIO(), lastWinnings);
					}
				}
				else if(GameData.modeState == 1 || GameData.modeState == 3 || GameData.modeState == 4) {
					if(GameData.modeState == 3 || GameData.modeState == 4) {
						if(board.outcome == 2) {
							GameData.updateAchievements(GameAssets.gameInstance.getFileIO(), 0);
						}
						else {
							GameData.updateAchievements(GameAssets.gameInstance.getFileIO(), 1);
						}
					}
					
					if(GameData.modeState == 1 || GameData.modeState == 4) {
						// In modeState 1 and 4 the payout is the net of hits minus misses: 5 hits
						// and 2 misses save +3.
						GameData.saveSettings(GameAssets.gameInstance.getFileIO(), board.hits - board.misses);
						
						lastWinnings = board.hits - board.misses;
						
						if(GameData.modeState == 1) {
							// A player win needs outcome 1 and unequal hits and misses. Any other
							// outcome counts as a CPU win.
							if(board.outcome == 1) {
								if(board.hits != board.misses) {
									GameData.playerWins++;
								}
							}
							else {
								GameData.cpuWins++;
							}
							GameLevelScreen.menuOpen = 2;
						
						}
						
					}
					else if(board.stage == 3) {
						// When lastShooterSide is 1, the hits are lost. Otherwise they are won.
						if(board.lastShooterSide == 1) {
							GameData.saveSettings(GameAssets.gameInstance.getFileIO(),  -board.hits);
							lastWinnings = -board.hits;
						}
						else {
							GameData.saveSettings(GameAssets.gameInstance.getFileIO(),  board.hits);
							lastWinnings = board.hits;
						}
						
					}
					else {
						// Only the sign of this value is used. With 11 pins the cutoff is
						// 10*8/10/2 = 4 in integer steps, so 3 hits give -3 and 5 hits give +5.
						lastWinnings = board.hits - (board.pins.size()-1)*8/10/2;
						
						if(lastWinnings < 0) lastWinnings = -board.hits;
						else lastWinnings = board.hits;
						
						GameData.saveSettings(GameAssets.gameInstance.getFileIO(),  lastWinnings);
					}
				}
				
				// Tutorial mode ends with the first finished round.
				GameData.tutorialMode = false;
			}
			//BOARD ENDED
			state = 3;
			
		}
		
		// Board states 2 and 3 end play without the payout above, moving to the game-over screens
		// 4 and 6.
		if(board.state == 2) {
			if(GameData.modeState == 3 || GameData.modeState == 4) {
				GameData.updateAchievements(GameAssets.gameInstance.getFileIO(), 0);
			}
			
			
			if(GameData.tutorialMode) {
				GameLevelScreen.menuOpen = 3;
			}
			//BOARD ENDED
			state = 4;
		
		}
		
		if(board.state == 3) {
			
			//BOARD ENDED
			state = 6;
		
		}
	}

	@Override
	public void onBackPressed() {
		returnToMenu();
		
	}

	@Override
	public void onStop() {}

	@Override
	public void onPause() {
		// Only play pauses. Other states keep their value.
		if(state == 1) state = 2;
	}

	@Override
	public void onDraw(float deltaTime) {
		// An exception anywhere in the frame is caught and ignored, so the rest of that frame is
		// not drawn.
		try {
		gl = graphics.getGL();
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		float restingZoom = 1.2f;
		
		// zoom falls by 2.0 per unit of deltaTime, down to 1.2. From 2.0 at deltaTime 0.017 that
		// takes about 24 frames. Until it reaches 1.2, only boardView.update runs and the HUD is
		// skipped.
		if (boardView.camera.zoom > restingZoom) {
			boardView.camera.zoom -= 2.0f * deltaTime;
			if (boardView.camera.zoom < restingZoom) {
				boardView.camera.zoom = restingZoom;
			}
		}
		
		boardView.update();
		if(boardView.camera.zoom > restingZoom) {
			return;
		}
		cameraView.apply();
		
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		
		spriteBatch.beginBatch(GameAssets.itemsTexture);
		
		// A full-width bar across the top of the HUD, drawn from itemsTexture before the HUD batch
		// opens.
		spriteBatch.drawSprite(320/2, 470, 320, 20, GameAssets.progressBar);
		spriteBatch.endBatch();
		
		spriteBatch.beginBatch(GameAssets.myItemsTexture);
      
		
			switch(state) {
			case 0:
				drawStartHud(deltaTime);
				break;
			case 1:
				drawPlayerLabels();
				break;
			case 2:
			case 5:
				drawPauseMenu();
				break;
			case 3:
				drawResultText();
				break;
			case 6:
			case 4:
				drawStatusBar();
				break;
			default:
				
			}
		
			// The fade covers 326x490, a little more than the 320x480 HUD. Its alpha follows
			// timer.progress.
			TimedAnimation timer = board.timer;
			if(timer.running != 0 && timer.direction == 0) {
				spriteBatch.drawSpriteAlpha(160, 
						240,	
						326, 
						490, 
						GameAssets.fadeSprite, 
						timer.progress
				);
			}
			
			
		spriteBatch.endBatch();
		GLES10.glDisable(GLES10.GL_BLEND);
		} catch(Exception e) {} 
	}

	@Override
	public void onResume() {
		// Only a paused game resumes. State 5 stays as it is.
		if(state == 2) state = 1;
	}
	
	@Override
	public void onUpdate(float deltaTime) {
		if((GameData.modeState == 3 || GameData.modeState == 4) && resultFlag == 1) {
			returnToMenu();
			return;
		}
		
	// exitRequest 1 is a one-shot exit request. It is cleared first so the next update does not
	// quit again, and exitRequested sends returnToMenu to MenuScene.
	if(GameData.exitRequest == 1) {
		GameData.exitRequest = 0;
		
		exitRequested = 1;
		onBackPressed();
		return;
	}
		
	try {
		
		// The clock advances a fixed 0.017 per update, and only after play has started in stage 0
		// while the renderer is in phase 1 or pins are moving.
		if(board.playStarted == 1 && board.stage == 0) {
			if(board.renderer.phase == 1 || board.pinsMoving == 1) {
				elapsedSeconds += 0.017f;
				elapsedMillis = elapsedSeconds*1000;
				elapsedSeconds = elapsedMillis/1000;
			}
		}
		
		
		if(elapsedSeconds > 700) elapsedSeconds = 700;
		
		// Every branch steps with a fixed 0.017 rather than deltaTime.
		switch(state) {
		case 0:
			updateStart(0.017f);
			break;
		case 1:
			updatePlaying(0.017f);
			break;
		case 2:
		case 5:
			handlePauseTouch();
			break;
		case 3:
			updateNextTurn(0.017f);
			break;
		case 6:
		case 4:
			// In the game-over states the music is stopped if it is enabled and still playing.
			if(GameData.musicEnabled) if(GameAssets.music.isPlaying()) {
				GameAssets.music.stop();
			}
			
			updateGameOver(0.017f);
			
			break;
		default:
			
		}
	} catch(Exception e) {} 
		
	}
	
	/**
	 * Ends the scene. It saves the high score when leaving a modeState 0 result screen, puts the
	 * scene in state 5 so the pause handlers do nothing, and resets the shared mode flags before
	 * picking the next screen.
	 */
	public void returnToMenu() {
		current = null;
		
		if(state == 3 && GameData.modeState == 0) {
			GameData.saveHighScores(GameAssets.gameInstance.getFileIO(), board.levelIndex, board.shotCount);
		}
		
		state = 5;
		currentBoard = null;
		GameData.modeState = 0;
		GameData.timedMode = 0;
		LevelGame.seedPending = 1;
		// tutorialMode survives only when energy is 30 and the shooting line was not moved (lineMoved 0).
		if(GameData.energy != 30) if(GameData.tutorialMode) GameData.tutorialMode = false;
		// lineMoved is read from the board that was live at exit.
		if(GameData.tutorialMode == true) if(board.lineMoved != 0) GameData.tutorialMode = false;
		
		
		// The order of checks gives startupMode 0 priority over exitRequested, and exitRequested
		// priority over the ad path.
		if(startupMode == 0) {
			game.setScreen(new MenuScreen(game));
		}
		else if(exitRequested == 1) {
			game.setScreen(new GameScreen(game));
		}
		else {
		if(MainActivity.adMode == 0) {
			if(startMode != 0) game.setScreen(new GameLevelScreen(game, 0, 0));
			else game.setScreen(new GameScreen(game));
		}
		else {
			// When an interstitial is shown, the method returns without changing screen and the
			// scene stays in state 5. adPending is kept set while adRepeat is nonzero.
			if(MainActivity.adPending == 1 && AdHelper.showInterstitial()) {
				if(MainActivity.adRepeat == 0) {
					MainActivity.adPending = 0;
				}
				return;
			}
			
			if(startMode != 0) game.setScreen(new GameLevelScreen(game, 0, 0));
			else game.setScreen(new GameScreen(game));
		}
		}
		
	}
}
