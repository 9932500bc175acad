/*
 * Plays one looping background track at a time and crossfades between tracks. switchSong moves the
 * playing track into fadeOutMusic. It then starts the new track at once, or sets startMusicDelay
 * when a fade is under way. update must run every frame: it lowers the fading track's volume in
 * steps, counts play time, starts delayed tracks, and replaces menu music after twice its length.
 * Volume is the MUSIC_VOL preference taken as a fraction of its maximum.
 */
package com.df.dogsledsaga.managers;

import com.badlogic.gdx.audio.Music;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;

public class MusicManager {

    /**
     * With a 1.33 s fade, a track started after this 1 s wait overlaps the last 0.33 s of the old
     * track's fade.
     */
    static final float START_MUSIC_DELAY = 1f;

    Song currentSong;
    Music currentMusic;
    Music fadeOutMusic;

    /**
     * Reset by playSong and advanced only by update while playing.
     */
    float currentSongTime;
    /**
     * Null means any song. Only MENU makes update rotate songs.
     */
    Song.Tag prevTagRequest;
    /**
     * While positive, update counts it down and calls playSong when it reaches zero.
     */
    float startMusicDelay;
    /**
     * Seconds left in the current fade, counted down from FADEOUT_DUR.
     */
    float fadeOutTime;
    boolean playing;


    static final Song[] songs = Song.values();
    /**
     * grab() supplies the indices into songs.
     */
    ShuffleBag songBag = new ShuffleBag(songs.length);

    public static MusicManager get() {
        return DogSledSaga.instance.musicManager;
    }

    /**
     * Draws from the bag until a song with the tag appears; a null tag accepts the first draw.
     */
    public void playNewMusic(final Song.Tag tag) {
        prevTagRequest = tag;
        int songIdx = songBag.grab();
        while (tag != null && !songs[songIdx].getTags().contains(tag, false)) {
            songIdx = songBag.grab();
        }
        switchSong(songs[songIdx]);
    }

    public void switchSong(Song song) {
        // With music off in preferences, nothing changes.
        if (PrefsUtils.BooleanPref.MUSIC_ON.get()) {
            if (isPlaying()) {
                fadeOutMusic();
            }

            currentSong = song;
            currentMusic = DogSledSaga.instance.assetManager.get(currentSong.getPath());
            // The same track cannot fade out and play at once, so its fade is dropped, and so is
            // a start still waiting from an earlier switch.
            if (fadeOutMusic == currentMusic) {
                fadeOutMusic = null;
                startMusicDelay = 0;
            }
            // Example: switching from A to B while A plays puts A in the fade slot, so B waits
            // START_MUSIC_DELAY seconds; with nothing fading, B starts immediately.
            if (fadeOutMusic != null) {
                startMusicDelay = START_MUSIC_DELAY;
            } else {
                playSong();
            }
        }
    }

    /**
     * stop() before play() restarts from the beginning even after a pause. Looping is on, so menu
     * rotation depends on update's timer.
     */
    protected void playSong() {
        if (currentMusic != null) {
            currentSongTime = 0;
            currentMusic.stop();
            currentMusic.play();
            currentMusic.setVolume(getVolume());
            currentMusic.setLooping(true);
            playing = true;
        }
    }

    /**
     * Example: MUSIC_VOL 7 of max 10 gives 0.7; the float casts keep integer division from
     * producing 0.
     */
    static float getVolume() {
        return (float) PrefsUtils.IntPref.MUSIC_VOL.get() / (float) PrefsUtils.IntPref.MUSIC_VOL.getMax();
    }

    /**
     * Continues from the pause point, unlike playSong.
     */
    public void resumeMusic() {
        if (currentMusic != null) {
            currentMusic.play();
            playing = true;
        }
    }

    /**
     * Together these give ten volume steps over the fade.
     */
    static final float FADEOUT_DUR = 1.33f;
    static final float FADEOUT_STEP_INTERVAL = .133f;

    /**
     * Only a playing track is moved to the single fade slot, and any track already fading is
     * stopped. currentMusic and currentSong are cleared either way.
     */
    public void fadeOutMusic() {
        if (isPlaying()) {
            playing = false;
            if (fadeOutMusic != null) {
                fadeOutMusic.stop();
            }
            fadeOutMusic = currentMusic;
            fadeOutTime = FADEOUT_DUR;
        }
        currentMusic = null;
        currentSong = null;
    }

    public void pauseMusic() {
        if (currentMusic != null) {
            currentMusic.pause();
        }
        playing = false;
    }

    public void update(float deltaTime) {
        // Caps a frame at 1/15 s, so a stall advances fades and timers by no more than that.
        deltaTime = Range.limit(deltaTime, 0, .06666667f);
        if (fadeOutMusic != null) {
            float time = fadeOutTime - deltaTime;
            if (time <= 0) {
                fadeOutMusic.stop();
                fadeOutMusic = null;
            } else {
                // Volume changes only when the remaining time crosses a multiple of the interval.
                // Example: going from 1.20 to 1.18 moves from step 9 to step 8, so the volume
                // becomes about 0.887 of getVolume().
                int step = (int) (time / FADEOUT_STEP_INTERVAL);
                int prevStep = (int) (fadeOutTime / FADEOUT_STEP_INTERVAL);
                if (step != prevStep) {
                    float newVolume = getVolume() * (time / FADEOUT_DUR);
                    fadeOutMusic.setVolume(newVolume);
                }
            }
            fadeOutTime = time;
        }

        if (isPlaying()) {
            currentSongTime += deltaTime;
            // Example: a 90 s menu song is replaced once it has played for more than 180 s.
            if (Objects.equals(prevTagRequest, Song.Tag.MENU)) {
                float len = currentSong.getDur();
                if (currentSongTime > len * 2) {
                    playNewMusic(Song.Tag.MENU);
                }
            }
        }

        if (startMusicDelay > 0) {
            startMusicDelay -= deltaTime;
            if (startMusicDelay <= 0) {
                playSong();
            }
        }
    }

    /**
     * switchSong checks the MUSIC_ON preference, so that preference must already be on when this
     * is called with true.
     */
    public void musicToggled(boolean on) {
        if (!on) {
            fadeOutMusic();
        } else {
            ScreenList screen = ScreenManager.getInstance().getCurrentScreenList();
            if (screen == ScreenList.RACE) {
                playNewMusic(Song.Tag.getTagFromRaceTrack(RaceTrackManager.getRaceTrack()));
            } else {
                playNewMusic(Song.Tag.MENU);
            }
        }
    }


    /**
     * Only references and the flag are cleared; the Music objects are neither stopped nor disposed
     * here.
     */
    public void dispose() {
        currentMusic = null;
        currentSong = null;
        fadeOutMusic = null;
        playing = false;
    }

    public Song.Tag getPrevTagRequest() {
        return prevTagRequest;
    }

    public boolean isPlaying() {
        // Both conditions are needed because fadeOutMusic clears currentMusic but leaves the Music
        // object playing.
        return currentMusic != null && playing;
    }

    public void updateMusicVolume() {
        if (currentMusic != null && isPlaying()) {
            currentMusic.setVolume(getVolume());
        }
    }
}
