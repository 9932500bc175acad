/*
 * Plays, loops and stops sound effects whose Sound assets are already loaded in a shared
 * AssetManager. An effect's name resolves to the asset path "sfx/" + name + extension, where the
 * extension is .mp3 on iOS and .ogg elsewhere. Subclasses can override isSoundOn() to mute
 * playback and getVolumeFactor() to scale every volume. Sounds that are not yet loaded are skipped
 * rather than loaded on demand.
 */
package com.df.dfgdxshared.managers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

public class SoundEffectManager {

    /**
     * Sound constants for easy replacement
     */
    public interface ISoundEffect {
        String getName();
        String[] getAllNames();
    }

    /**
     * Every effect whose sounds stopAllSounds() will try to stop; this may be null.
     */
    private final ISoundEffect[] soundEffects;
    private final AssetManager assetManager;

    public SoundEffectManager(ISoundEffect[] allSfx, AssetManager assetManager) {
        this.soundEffects = allSfx;
        this.assetManager = assetManager;
    }

    public long playSound(ISoundEffect sfx, float volume, float pitch, boolean loop) {
        // -1 is returned when sound is off or the asset is not loaded, so callers can tell that
        // nothing started.
        long soundId = -1;
        if (isSoundOn()) {
            Sound sound = getSoundInstance(sfx);

            if (sound != null) {
                if (loop) {
                    // The final argument is a pan of 0, which keeps every sound centred.
                    soundId = sound.loop(volume * getVolumeFactor(), pitch, 0);
                } else {
                    soundId = sound.play(volume * getVolumeFactor(), pitch, 0);
                }
            }
        }
        return soundId;
    }

    public long playSound(ISoundEffect sfx, float volume) {
        // The shorter overloads default to volume 1, pitch 1 and no looping.
        return playSound(sfx, volume, 1, false);
    }

    public long playSound(ISoundEffect sfx) {
        return playSound(sfx, 1);
    }

    public long playSound(ISoundEffect sfx, boolean loop) {
        return playSound(sfx, 1, 1, loop);
    }

    public long playSound(ISoundEffect sfx, float volume, boolean loop) {
        return playSound(sfx, volume, 1, loop);
    }

    /**
     * A single builder shared by every instance; it is reset before each use.
     */
    static final StringBuilder stringBuilder = new StringBuilder();

    public Sound getSoundInstance(ISoundEffect sfx) {
        return getSoundInstance(sfx.getName());
    }

    public Sound getSoundInstance(String name) {
        stringBuilder.setLength(0);
        String fileName = stringBuilder.append("sfx/").append(name).append(this.getSoundExt()).toString();
        // Returns null for an unloaded asset instead of letting AssetManager.get throw.
        return assetManager.isLoaded(fileName) ? assetManager.get(fileName, Sound.class) : null;
    }

    public void stopAllSounds() {
        if (soundEffects != null) {
            for (ISoundEffect sfx : soundEffects) {
                // Each effect may list several asset names, and every loaded one is stopped, which
                // halts all of its playing instances.
                String[] names = sfx.getAllNames();
                for (String name : names) {
                    Sound sound = getSoundInstance(name);

                    if (sound != null) {
                        sound.stop();
                    }
                }
            }
        }
    }

    /**
     * Override this method to control whether sounds are played.
     * @return Whether or not the sound should be on. Defaults to true
     */
    public boolean isSoundOn() {
        return true;
    }

    public String getSoundExt() {
        return Gdx.app.getType() == Application.ApplicationType.iOS ? ".mp3" : ".ogg";
    }

    /**
     * By default, returns 1. You can override this to manage volume levels across all sounds
     * @return the factor applied to the volume of every sound
     */
    public float getVolumeFactor() {
        return 1;
    }
}
