/*
 * Holds a sound id in a shared SoundPool; play plays it once at equal left and right volume,
 * priority 0, normal rate.
 */
package audio;

import android.media.SoundPool;

public class Sound {
	private final SoundPool soundPool;
	private final int soundId;

	Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
