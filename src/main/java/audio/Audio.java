/*
 * Loads assets into playable objects: newMusic opens an asset descriptor and hands it to a Music,
 * which prepares its own player from it, while newSound loads the asset into one shared SoundPool
 * and wraps the returned id in a Sound. Both close the descriptor afterwards and turn an
 * IOException into a RuntimeException naming the file.
 */
package audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import java.io.IOException;

public class Audio {
	private final AssetManager assets;
	private final SoundPool soundPool;

	public Audio(Context context) {
		assets = context.getAssets();
		// At most 20 streams from this pool play at the same time.
		soundPool = new SoundPool.Builder().setMaxStreams(20).build();
	}

	public Music newMusic(String fileName) {
		try {
			AssetFileDescriptor descriptor = assets.openFd(fileName);
			try {
				return new Music(descriptor);
			} finally {
				descriptor.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
		}
	}

	public Sound newSound(String fileName, int priority) {
		try {
			AssetFileDescriptor descriptor = assets.openFd(fileName);
			try {
				return new Sound(soundPool, soundPool.load(descriptor, priority));
			} finally {
				descriptor.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}
}
