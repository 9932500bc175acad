/*
 * Plays game sound effects under the player's sound preferences and keeps one loaded Sound per
 * file path. Every playSound overload feeds the four-argument form. That form does nothing unless
 * sound is switched on, and it scales the requested volume by the saved effects volume. Loaded
 * instances stay cached until dispose releases them, and get returns the shared instance held by
 * the game object.
 */
package com.df.dogsledsaga.managers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.utils.PrefsUtils;

public class SoundEffectManager extends com.df.dfgdxshared.managers.SoundEffectManager {
	/**
	 * Maps a file path to its loaded Sound; getSoundInstance fills it on demand and only dispose
	 * empties it.
	 */
	ObjectMap<String, Sound> soundInstanceCache = new ObjectMap<String, Sound>();

	public SoundEffectManager(ISoundEffect[] soundEffectEnum, AssetManager assetManager) {
		super(soundEffectEnum, assetManager);
	}

	/**
	 * Loads through the parent only on a cache miss. A null result is stored, but ObjectMap also
	 * returns null for a stored null, so that path is loaded again on the next call.
	 */
	@Override public Sound getSoundInstance(String filepath) {
		Sound sound = soundInstanceCache.get(filepath);
		if (sound == null) {
			sound = super.getSoundInstance(filepath);
			soundInstanceCache.put(filepath, sound);
		}
		return sound;
	}

	public long playSound(SoundEffect soundEffect, float volume, float pitch, boolean loop) {
		// Stays -1 when sound is off or no instance is found; otherwise it holds the id returned
		// by libGDX play or loop.
		long id = -1L;
		if (isSoundOn()) {
			Sound sound = getSoundInstance(soundEffect);
			if (sound != null) {
				if (loop) {
					// Pan 0 keeps the sound centred; for example, volume 0.5 with a volume factor
					// of 0.8 plays at 0.4.
					id = sound.loop(volume * getVolumeFactor(), pitch, 0);
				} else {
					id = sound.play(volume * getVolumeFactor(), pitch, 0);
				}
			}
		}
		return id;
	}

	public long playSound(SoundEffect soundEffect, float volume) {
		return playSound(soundEffect, volume, 1f, false);
	}

	public long playSound(SoundEffect soundEffect) {
		return playSound(soundEffect, 1f);
	}

	public long playSound(SoundEffect soundEffect, boolean loop) {
		return playSound(soundEffect, 1f, 1f, loop);
	}

	public long playSound(SoundEffect soundEffect, float volume, boolean loop) {
		return playSound(soundEffect, volume, 1f, loop);
	}

	@Override public boolean isSoundOn() {
		return PrefsUtils.BooleanPref.SOUND_ON.get();
	}

	@Override public float getVolumeFactor() {
		// Returns the saved effects volume as a fraction of its maximum; for example, 7 with a
		// maximum of 10 gives 0.7.
		return (float)PrefsUtils.IntPref.SFX_VOL.get()/(float)PrefsUtils.IntPref.SFX_VOL.getMax();
	}

	public static SoundEffectManager get() {
		return DogSledSaga.instance.soundEffectManager;
	}

	@Override public String getSoundExt() {
		// Uses .caf files on iOS and .ogg on every other platform.
		return Gdx.app.getType() == Application.ApplicationType.iOS ? ".caf" : ".ogg";
	}

	public void dispose() {
		// Disposes each Sound from a copied array, skipping cached nulls, then clears the map so
		// later lookups load again.
		Array<Sound> values = soundInstanceCache.values().toArray();
		for (Sound s : values) {
			if (s != null) {
				s.dispose();
			}
		}
		soundInstanceCache.clear();
	}
}
