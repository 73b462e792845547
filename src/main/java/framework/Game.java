/*
 * Lists what screens and helpers need from the host: input, files, audio, graphics, switching
 * screens, running work on the UI thread and closing.
 */
package framework;

import audio.Audio;
import screen.GlSource;
import screen.Scene;

public interface Game {
	Input getInput();

	FileIO getFileIO();

	Audio getAudio();

	GlSource getGraphics();

	void setScreen(Scene screen);

	void runOnUiThread(Runnable action);

	void finish();
}
