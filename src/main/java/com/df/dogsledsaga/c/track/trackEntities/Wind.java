/*
 * Component for wind zones. It holds positions, strength, rate, lifespan and fade volumes, the
 * gust sprite and sound instances currently in use, and eight gust animations chosen through a
 * ShuffleBag. The constructor creates the gusts and zeroes strength, rate and lifespan.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.SoundEffect;

public class Wind extends Component {
    public static final float MAX_STRENGTH = 16, RATE_RANGE = .2f, RATE_DELTA_RANGE = .05f, LIFESPAN_START = 10f, GUST_TRIGGER_PROG=.25f, MIN_FPS = 14, MAX_FPS = 30;
    public AnimatedSprite currentGust;
    public float strength, rate, lifespan, fadeInVolume, fadeOutVolume;
    public FloatArray positions;
    public Array<AnimatedSprite> availableGustSprites;
    public Sound currentSoundInstance, fadeOutSoundInstance;
    public long currentSoundID, fadeOutSoundID;
    public SoundEffect currentSound, fadeOutSound;
    public ShuffleBag gustBag;
    public boolean finished;

    public Wind() {
        availableGustSprites = new Array<>();
        for (int gust = 1; gust <= 8; gust++) {
            // gust % 4 + 1 yields 2, 3, 4, 1, 2, 3, 4, 1, so each of the four animations is
            // created twice.
            availableGustSprites.add(DogSledSaga.instance.atlasManager.createAnimatedSprite("windGust" + (gust % 4 + 1), LightingScheme.LightLayer.LAYER2));
        }
        // The bag is sized to the sprite count, eight, so its draws can index
        // availableGustSprites.
        gustBag = new ShuffleBag(availableGustSprites.size);
        lifespan = 0;
        strength = 0;
        rate = 0;
    }
}
