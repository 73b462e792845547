/*
 * Base for screens, holding the game and its graphics from construction. The host calls onUpdate
 * then onDraw each frame, and the lifecycle methods on pause, resume, screen switch and back.
 */
package screen;

import framework.Game;

public abstract class Scene {
	public final Game game;
	public final GlSource graphics;

	public Scene(Game game) {
		this.game = game;
		this.graphics = game.getGraphics();
	}

	public abstract void onUpdate(float deltaTime);

	public abstract void onDraw(float deltaTime);

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onBackPressed();
}
