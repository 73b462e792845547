/*
 * Wraps one MediaPlayer for a single asset track, which the constructor prepares. prepared records
 * whether the player can start: stop clears it, so the next play prepares again before starting.
 * play, pause, stop and dispose share the object's lock, and after dispose releases the player it
 * cannot be used again.
 */
package audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class Music {
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean prepared;

	Music(AssetFileDescriptor descriptor) throws IOException {
		mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		mediaPlayer.prepare();
		prepared = true;
	}

	public synchronized void play() {
		// Returning early keeps a second play from restarting a track that is already running.
		if (mediaPlayer.isPlaying()) {
			return;
		}
		try {
			if (!prepared) {
				mediaPlayer.prepare();
				prepared = true;
			}
			mediaPlayer.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public synchronized void stop() {
		mediaPlayer.stop();
		prepared = false;
	}

	public synchronized void dispose() {
		mediaPlayer.release();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}
}
