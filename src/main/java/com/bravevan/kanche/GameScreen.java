/*
 * Shows a scrollable grid of 250 level tiles, four to a row, and opens a level screen when a tile
 * is tapped. The constructor reads GameData.highScores and GameData.shotThresholds to give each
 * tile a type, lays the rows out from the top down and places the camera near the row of the first
 * level whose stored score is -1. onUpdate turns touch-down, drag and release events into camera
 * scrolling or a tap, and a tap goes through openTappedLevel, which sets the static levelIndex and
 * GameData.challengeMode before switching screens. onDraw draws the wall, the tiles through
 * drawBlocks, the optional challenge banner and the fade-in overlay.
 */
package com.bravevan.kanche;

import android.opengl.GLES10;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import framework.Game;
import framework.Input;
import graphics.Camera;
import graphics.SpriteBatch;
import math.Geometry;
import math.Rect;
import math.Vector2;
import screen.Scene;
import game.sprites.GameAssets;

public class GameScreen extends Scene {
	/**
	 * Set by openTappedLevel just before switching to the level screen; the constructor resets it
	 * to 0.
	 */
	public static int levelIndex = 0;
	/**
	 * World y of the grid's top edge, 2 above the highest row; the camera's y is clamped to
	 * between 6 and topY - 6.
	 */
	float topY;
	Camera camera;
	public final List<Tile> blocks;
	/**
	 * blockType carries over between iterations of the layout loop, so an unscored tile's type
	 * depends on the tile before it; index and blockTotal are loop counters shared by several
	 * methods.
	 */
	int scoreCount, blockType, index, blockTotal;
	float cursorX, cursorY;
	SpriteBatch spriteBatch;
	Tile currentBlock;
	float cameraY = 0;
	int blockCount = 250;
	Rect cullRect = new Rect(2, 8, 4, 1);
	Rect drawArea = new Rect(0, 0, 1, 1);
	/**
	 * Raw touch y of the last touch-down and of the latest drag event, in screen units.
	 */
	float touchDownY, dragY;
	Vector2 releasePoint = new Vector2();
	/**
	 * World points of the touch-down and the latest drag, each converted with the camera as it was
	 * at that event.
	 */
	Vector2 anchorStart = new Vector2();
	Vector2 anchorEnd = new Vector2();
	GL10 gl;
	TimedAnimation fadeAnimation = new TimedAnimation(0, 0);
	List<Input.TouchEvent> events;
	Input.TouchEvent currentEvent;

	public GameScreen(Game game) {
		super(game);
		// Direction 0, so the overlay drawn in onDraw fades from alpha 1 to 0 over 0.3 s.
		fadeAnimation.start(0.3f, 0);
		camera = new Camera(graphics, 8, 12);
		spriteBatch = new SpriteBatch(graphics, 2000);
		blocks = new ArrayList<>();
		levelIndex = 0;
		cameraY = 0;
		cursorY = 2;
		cursorX = 1;
		blockCount = 250;
		scoreCount = 0;
		// Will hold the cursorY reached at the first index whose score is -1, counting rows upward
		// from 2; it stays -1 if every level has a score.
		float lastMissingY = -1;
		// Measure the grid height, four blocks to a row
		for(index = 0; index < blockCount; index += 1) {
			if (GameData.highScores[index] == -1 && index < 250) {
				blockCount = 250;
			}
			if (GameData.highScores[index] == -1) {
				if (lastMissingY == -1) {
					lastMissingY = cursorY;
				}
			}
			// With 250 blocks this adds 2 at indices 3, 7, ..., 247, 62 times, so cursorY ends at
			// 2 + 124 = 126 and topY at 128.
			if (((index + 1) % 4 == 0) && index != 0) {
				cursorY = cursorY + 2;
			}
		}
		if (cursorY < 12) {
			cursorY = 12;
		}
		topY = cursorY + 2;
		blockType = 3;
		// Pick each block's type from its stored score and lay the rows out top-down
		for(index = 0; index < blockCount; index += 1) {
			// An unscored tile becomes type 4, which can be opened, when the tile before it has a
			// score, or at index 0 since blockType starts at 3; an unscored tile after another
			// unscored one becomes type 0, locked. Scores 12, -1, -1 give the last two tiles types
			// 4 and 0.
			if (GameData.highScores[index] == -1) {
				if (blockType != 0 && blockType != 4) {
					blockType = 4;
				} else {
					blockType = 0;
				}
				if (index < 250) {
					blockCount = 250;
				}
			} else if (GameData.highScores[index] < GameData.shotThresholds[index + 1]) {
				blockType = 3;
			} else if (GameData.highScores[index] > GameData.shotThresholds[index + 1] + 4) {
				if (GameData.highScores[index] < 50) {
					blockType = 1;
				} else {
					blockType = 5;
				}
			} else {
				blockType = 2;
			}
			// Level numbers, drawn on the tiles, start at 1.
			blocks.add(currentBlock = new Tile(cursorX, cursorY, blockType, index + 1));
			// Only types 1 to 3 are counted, so types 0, 4 and 5 never add to scoreCount.
			if (blockType >= 1 && blockType <= 3) {
				scoreCount = scoreCount + 1;
			}
			// Rows fill left to right at x = 1, 3, 5, 7 and step down by 2, so index i sits at y =
			// 126 - 2 * (i / 4) with integer division; indices 248 and 249 end at y = 2.
			if (((index + 1) % 4 == 0) && index != 0) {
				cursorY = cursorY - 2;
				cursorX = 1;
			} else {
				cursorX = cursorX + 2;
			}
		}
		// When all 250 tiles count, the challenge is made available and the camera goes to the
		// top.
		if (scoreCount >= 250) {
			GameData.randomChallengeCount = Math.max(GameData.randomChallengeCount, 1);
			lastMissingY = -1;
		}
		// Make room for the challenge banner at the top
		if (GameData.randomChallengeCount > 0) {
			blockTotal = blocks.size();
			for (index = 0; index < blockTotal; index += 1) {
				currentBlock = blocks.get(index);
				// The hit box is built from position, so it must be rebuilt after the move or taps
				// would still test the old place.
				currentBlock.position.y -= 1.4f;
				currentBlock.updateHitBox();
			}
		}
		// lastMissingY counts up from 2 while rows are laid out down from 126, so topY -
		// lastMissingY is that tile's row y: a first -1 at index 40 gives lastMissingY 22 and
		// camera y 128 - 22 = 106. Within the first five rows (below 12) the camera stays at the
		// top.
		if (lastMissingY == -1 || lastMissingY < 12) {
			camera.position.y = topY - 6;
		} else {
			camera.position.y = topY - lastMissingY;
			if (camera.position.y > topY - 6) {
				camera.position.y = topY - 6;
			}
			// With a view 12 high, these clamps keep the view between y 0 and topY.
			if (camera.position.y < 6) {
				camera.position.y = 6;
			}
		}
		// Music starts only if enabled and not already playing, so coming back to this screen does
		// not restart it.
		if (GameData.musicEnabled && !GameAssets.music.isPlaying()) {
			GameAssets.music.setVolume(0.3f);
			GameAssets.music.play();
		}
	}

	/**
	 * releasePoint is the world point of the last release. Only the first hit tile counts, and any
	 * tile type except 0 opens a level.
	 */
	private void openTappedLevel() {
		int blockLen = blocks.size();
		for(int i = 0; i < blockLen; i = i + 1) {
			Tile tile = blocks.get(i);
			if ((tile.tileType != 0) && (Geometry.pointInRect(tile.hitBox, releasePoint))) {
				if (GameData.tutorialMode) {
					levelIndex = 1;
				} else {
					levelIndex = i + 1;
				}
				GameData.challengeMode = 0;
				game.setScreen(new GameLevelScreen(game, 1, 1));
				return;
			}
		}
		// A tap above the blocks starts the challenge once it is unlocked
		if ((releasePoint.y > topY - 2.6f) && GameData.randomChallengeCount > 0) {
			// The challenge gets the index one past the last tile, 251 with the full grid.
			levelIndex = blockLen + 1;
			GameData.challengeMode = 1;
			game.setScreen(new GameLevelScreen(game, 1, 1));
		}
	}

	/**
	 * Draws the visible tiles from the texture onDraw bound, then ends that batch and opens one on
	 * myItemsTexture for level numbers and the banner; onDraw must end that second batch.
	 */
	private void drawBlocks() {
		// The cull area starts 2 units left of and below the 8 by 12 view and is 16 by 24, so
		// tiles whose centre is just off screen still draw.
		drawArea.lowerLeft.x = camera.position.x - camera.viewWidth / 2 - 2;
		drawArea.lowerLeft.y = camera.position.y - camera.viewHeight / 2 - 2;
		drawArea.width = 16;
		drawArea.height = 24;
		blockTotal = blocks.size();
		for (index = 0; index < blockTotal; index += 1) {
			currentBlock = blocks.get(index);
			if (Geometry.pointInRect(drawArea, currentBlock.position)) {
				// With tutorialMode, every tile except the first draws as locked and, below,
				// shows no number.
				if ((currentBlock.tileType == 0) || (GameData.tutorialMode && index > 0)) {
					spriteBatch.drawSprite(currentBlock.position.x, currentBlock.position.y, Tile.tileWidth, Tile.tileHeight, GameAssets.cursorSpriteAlt);
				} else if (currentBlock.tileType == 1) {
					spriteBatch.drawSprite(currentBlock.position.x, currentBlock.position.y, Tile.tileWidth, Tile.tileHeight, GameAssets.stageFrameAlt);
				} else if (currentBlock.tileType == 2) {
					spriteBatch.drawSprite(currentBlock.position.x, currentBlock.position.y, Tile.tileWidth, Tile.tileHeight, GameAssets.stageLabelAlt);
				} else if (currentBlock.tileType == 3) {
					spriteBatch.drawSprite(currentBlock.position.x, currentBlock.position.y, Tile.tileWidth, Tile.tileHeight, GameAssets.marbleSpriteAlt);
				} else {
					spriteBatch.drawSprite(currentBlock.position.x, currentBlock.position.y, Tile.tileWidth, Tile.tileHeight, GameAssets.ballSpriteAlt);
				}
			}
		}
		spriteBatch.endBatch();
		spriteBatch.beginBatch(GameAssets.myItemsTexture);
		GameAssets.numberFont.drawTextStyled(spriteBatch, " ", 10, 0, 0.1f, 0.05f, 0.1f);
		for (index = 0; index < blockTotal; index += 1) {
			currentBlock = blocks.get(index);
			if (Geometry.pointInRect(drawArea, currentBlock.position)) {
				if ((currentBlock.tileType != 0) && (!GameData.tutorialMode || index <= 0)) {
					// Numbers shift left 0.15 per extra digit to stay near the tile centre: 7 at
					// x, 42 at x - 0.15, 120 at x - 0.3.
					if (currentBlock.levelNumber > 99) {
						GameAssets.timerFont.drawText(spriteBatch, Integer.toString(currentBlock.levelNumber), currentBlock.position.x - 0.3f, currentBlock.position.y + 0.1f, 0.3f, 0.45f);
					} else if (currentBlock.levelNumber > 9) {
						GameAssets.timerFont.drawText(spriteBatch, Integer.toString(currentBlock.levelNumber), currentBlock.position.x - 0.15f, currentBlock.position.y + 0.1f, 0.3f, 0.45f);
					} else {
						GameAssets.timerFont.drawText(spriteBatch, Integer.toString(currentBlock.levelNumber), currentBlock.position.x, currentBlock.position.y + 0.1f, 0.3f, 0.45f);
					}
				}
			}
		}
		if (GameData.randomChallengeCount > 0) {
			spriteBatch.drawSprite(4, topY - 1.4f, 9, 1, GameAssets.creditsButton);
			spriteBatch.drawSprite(1.4f, topY - 1.43f, 0.7f, 0.64f, GameAssets.backgroundRight);
			GameAssets.timerFont.drawText(spriteBatch, "Now Challenge Me", 2.17f, topY - 1.43f, 0.24f, 0.36f);
			// Counts of four or more digits get a wider marble, and the text moves left 0.15 per
			// digit as with tile numbers.
			if (GameData.randomChallengeCount < 1000) {
				spriteBatch.drawSprite(7, topY - 1.4f, 1.3f, 1.3f, GameAssets.marbleSprite);
			} else {
				spriteBatch.drawSprite(7, topY - 1.4f, 1.6f, 1.3f, GameAssets.marbleSprite);
			}
			if (GameData.randomChallengeCount > 999) {
				GameAssets.timerFont.drawText(spriteBatch, Integer.toString(GameData.randomChallengeCount), 6.55f, topY - 1.4f, 0.3f, 0.45f);
			} else if (GameData.randomChallengeCount > 99) {
				GameAssets.timerFont.drawText(spriteBatch, Integer.toString(GameData.randomChallengeCount), 6.7f, topY - 1.4f, 0.3f, 0.45f);
			} else if (GameData.randomChallengeCount > 9) {
				GameAssets.timerFont.drawText(spriteBatch, Integer.toString(GameData.randomChallengeCount), 6.85f, topY - 1.4f, 0.3f, 0.45f);
			} else {
				GameAssets.timerFont.drawText(spriteBatch, Integer.toString(GameData.randomChallengeCount), 7, topY - 1.4f, 0.3f, 0.45f);
			}
		}
	}

	@Override
	public void onUpdate(float deltaTime) {
        // The step is capped at 0.1 s, so one long frame advances the fade by at most a third of
        // its 0.3 s.
        float interval = deltaTime;
        if (deltaTime > 0.1f) {
            interval = 0.1f;
        }
        fadeAnimation.update(interval);
		events = game.getInput().getTouchEvents();
		game.getInput().clearEvents();
		for (blockTotal = events.size(), index = 0; index < blockTotal; index += 1) {
			currentEvent = events.get(index);
			// Type 1 is the release; its point goes to world space for openTappedLevel's hit
			// tests.
			if (currentEvent.type == 1) {
				releasePoint.set(currentEvent.x, currentEvent.y);
				camera.touchToWorld(releasePoint);
			}
			// A release close to where the touch started counts as a tap
			if (currentEvent.type == 1) {
				// Compares raw touch y against the touch-down y with a tolerance of 8. The loop
				// breaks because openTappedLevel may already have switched screens.
				if (!(touchDownY < currentEvent.y - 8) && !(touchDownY > currentEvent.y + 8)) {
					openTappedLevel();
					break;
				}
			}
			// The raw y is kept for the tap test, the world point as the drag anchor.
			if (currentEvent.type == 0) {
				touchDownY = currentEvent.y;
				anchorStart.set(currentEvent.x, touchDownY);
				camera.touchToWorld(anchorStart);
			}
			// Dragging scrolls the camera, kept within the grid
			if (currentEvent.type == 2) {
				dragY = currentEvent.y;
				anchorEnd.set(currentEvent.x, dragY);
				camera.touchToWorld(anchorEnd);
				// Both branches add anchorStart.y - anchorEnd.y; when dragY equals touchDownY
				// neither runs and the camera stays put.
				if (dragY - touchDownY < 0) {
					camera.position.y += anchorStart.y - anchorEnd.y;
				} else if ((dragY - touchDownY > 0)) {
					camera.position.y -= anchorEnd.y - anchorStart.y;
				}
				if (camera.position.y > topY - 6) {
					camera.position.y = topY - 6;
				}
				if (camera.position.y < 6) {
					camera.position.y = 6;
				}
			}
		}
	}

	@Override
	public void onDraw(float deltaTime) {
		gl = graphics.getGL();
		GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.apply();
		// cameraY is the bottom edge of the 12-high view, so a sprite at 6 + cameraY is centred on
		// screen; the 8 by 12 wall fills the view exactly.
		cameraY = camera.position.y - 6;
		GLES10.glEnable(GL10.GL_TEXTURE_2D);
		GLES10.glEnable(GL10.GL_BLEND);
		GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		spriteBatch.beginBatch(GameAssets.itemsTexture);
		spriteBatch.drawSprite(4, 6 + cameraY, 8, 12, GameAssets.wallTile);
		// drawBlocks leaves a batch open on myItemsTexture, so the fade and tutorial sprites below
		// come from that texture and the final endBatch closes it.
		drawBlocks();
		// Drawn after the tiles with alpha equal to progress, falling from 1 to 0; at 9 by 14 it
		// overhangs the view on every side.
		if (fadeAnimation.running != 0) {
			spriteBatch.drawSpriteAlpha(4, 6 + cameraY, 9, 14, GameAssets.fadeSprite, fadeAnimation.progress);
		}
		if (GameData.tutorialMode) {
			spriteBatch.drawSpriteAlpha(1, 10.5f + cameraY, 14.8f, 21.4f, GameAssets.cancelButton, 0.7f);
		}
		spriteBatch.endBatch();
		GLES10.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void onBackPressed() {
		game.setScreen(new GameLevelScreen(game, 0, 0));
	}

	@Override
	public void onStop() {}
	
	@Override
	public void onResume() {}
	
	@Override
	public void onPause() {}

}
