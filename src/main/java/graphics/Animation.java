/*
 * Picks one of its key frames from elapsed time, with each frame shown for frameDuration seconds;
 * frame holds the index last returned.
 */
package graphics;

public class Animation {
	public int frame;
	private final Sprite[] keyFrames;
	private final float frameDuration;

	public Animation(float frameDuration, Sprite... keyFrames) {
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
	}

	// mode 0 loops; mode 1 holds the last frame (and the first before time 0).
	public Sprite getKeyFrame(float stateTime, int mode) {
		// Example: at 0.25 s with 0.1 s frames this gives 2; with 3 frames, mode 0 wraps 5 to 2.
		int frameNumber = (int) (stateTime / frameDuration);
		if (mode == 0) {
			frameNumber = frameNumber % keyFrames.length;
		} else {
			frameNumber = Math.max(0, Math.min(keyFrames.length - 1, frameNumber));
		}
		frame = frameNumber;
		return keyFrames[frame];
	}
}
