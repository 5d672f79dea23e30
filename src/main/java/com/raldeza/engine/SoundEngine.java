package com.raldeza.engine;

import android.content.Context;
import android.content.res.Resources;

import com.raldeza.soundlib.Sound;

/**
 * The sound engine the game calls through JavaUtil's ips* methods. Each call hands on to
 * {@link Sound}; results keep JavaUtil's sense, where 0 is a failure.
 */
public class SoundEngine {
	private final Sound sound = new Sound();

	/** Loads the definition table and starts the request thread; files are looked up under appDir. */
	public int init(String appDir, Context context, String packageName, Resources resources, int rawId) {
		sound.SetMediaPath(appDir);
		// Sound returns 0 on success, while JavaUtil wants 1 for success and 0 for failure. The
		// result is flipped here and in release, pause and restart.
		return sound.SoundInit(context, appDir, resources, rawId) == 0 ? 1 : 0;
	}

	public int release() {
		return sound.SoundRelease() == 0 ? 1 : 0;
	}

	public int pause() {
		return sound.SoundPauseOnAll() == 0 ? 1 : 0;
	}

	public int restart() {
		return sound.SoundPauseOffAll() == 0 ? 1 : 0;
	}

	public void setCategoryVolume(int category, int volume) {
		sound.SetCategoryVolume(category, volume);
	}

	public int stopLabel(String label) {
		// From here on, Sound's results pass through as they are, without the 0/1 flip.
		return sound.SoundStop(label);
	}

	/** Plays a file as the jingle; loop and loopDelay become its loop points. */
	public long playFile(String fileName, int loop, int loopDelay) {
		return sound.SoundFilePlay(fileName, loop, loopDelay);
	}

	public long play(String label, int priority) {
		return sound.SoundPlay(label, priority);
	}

	public int getStatus(long playId) {
		return sound.CheckState(playId);
	}
}
