/*
 * Maps each game sound to a base file name and a variant count, and forwards play, loop and stop
 * calls to the sound manager. A sound with several variants gets its playable name from the base
 * name plus a suffix drawn from its own ShuffleBag. getAllNames lists every suffixed name.
 */
package com.df.dogsledsaga.enums;

import com.badlogic.gdx.utils.StringBuilder;
import com.df.dfgdxshared.managers.SoundEffectManager.ISoundEffect;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.managers.SoundEffectManager;

public enum SoundEffect implements ISoundEffect {

	BARK("bark", 3),
	SMALL_BARK("small-bark0"),
	BUTTON_DOWN("button-down"),
	BUTTON_UP("button-up"),
	CAMERA("cam", 3),
	CRUMBLE("crumble"),
	CHOMP("dogChomp"),
	FOODBAGADD("foodBagAdd"),
	ORIGINAL_JUMP1("original-jump1"),
	ORIGINAL_JUMP2("original-jump2"),
	ORIGINAL_JUMP3("original-jump3"),
	ORIGINAL_FORWARD("original-forward"),
	ORIGINAL_BACK("original-back"),
	FAV_CHIME("fav-chime"),
	FURHOOD_JUMP1("furhood-jump1"),
	FURHOOD_JUMP2("furhood-jump2"),
	FURHOOD_JUMP3("furhood-jump3"),
	FURHOOD_FORWARD("furhood-forward"),
	FURHOOD_BACK("furhood-back"),
	PANT("pant", 7),
	PERFECT("perfect-chime"),
	RESTOCK("restock"),
	BASH("rockCollide"),
	RUN("run", 6),
	TAP("tap"),
	TREECOLLIDE("treeHit"),
	UNTANGLE("untangle"),
	WIND0("wind0"),
	WIND1("wind1"),
	WIND2("wind2"),
	WIND3("wind3"),
	WIND4("wind4"),
	SPEED_UPSTART("speed-upstart"),
	SPEED_DOWNSTART("speed-downstart"),
	SPEED_ACTIVELOOP("speed-activeloop"),
	SPEED_END("speed-end"),
	SPINNING_FOOD("spinning-food"),
	THROW("throw"),
	YELP("yelp", 2),
	SWEAT("sweat"),
	RAYS_BLAST("rays-blast"),
	RAYS_EXIT("rays-exit"),
	PAPER("paper", 4),
	RIVAL_SPRAY("rival-spray"),
	PETTING_SCRATCH("petting-scratch", 4),
	PETTING_HEART("petting-heart")
	;

	/**
	 * Shared by every constant. getAllNames clears it before building each name, so text from the
	 * previous name does not carry over.
	 */
	static final StringBuilder stringBuilder = new StringBuilder();

    private String baseFileName;
    private int varietyCount;
    /**
     * Created only when varietyCount exceeds 1, so it stays null for single-variant sounds. Every
     * grab() call is guarded by that same check.
     */
    private ShuffleBag bag;

    @Override
    public String getName() {
    	if (varietyCount == 1) {
        	return baseFileName;
    	}
        return baseFileName + bag.grab();
    }

	/**
	 * Draws its own value from the bag, separate from any getName call, so the two are not tied to
	 * each other. Single-variant sounds return 0.
	 */
	public int getVarietyIndex() {
		if (varietyCount == 1) {
			return 0;
		}
		return bag.grab();
	}

    @Override
	public String[] getAllNames() {
		// BARK, with 3 variants, returns bark0, bark1 and bark2. A single-variant sound returns
		// only its base name.
		String[] names = new String[varietyCount];
		if (varietyCount > 1) {
			for (int i = 0; i < varietyCount; i++) {
				stringBuilder.setLength(0);
				names[i] = stringBuilder.append(baseFileName).append(i).toString();
			}
		} else {
			names[0] = baseFileName;
        }
        return names;
	}

    SoundEffect(String name) {
        this(name, 1);
	}

	SoundEffect(String name, int varietyCount) {
        baseFileName = name;
        this.varietyCount = varietyCount;
        if (varietyCount > 1) {
        	bag = new ShuffleBag(varietyCount);
        }
    }


    /**
     * Each play and loop returns the manager's long result, which stop(long) takes to stop that
     * one instance.
     */
    public long play() {
        return SoundEffectManager.get().playSound(this);
    }

    public long play(float vol) {
    	return SoundEffectManager.get().playSound(this, vol);
    }

    public long loop() {
        return SoundEffectManager.get().playSound(this, true);
    }

    public long loop(float vol) {
        return SoundEffectManager.get().playSound(this, vol, true);
    }

	public void stop() {
		SoundEffectManager.get().getSoundInstance(this).stop();
	}

	public void stop(long id) {
		SoundEffectManager.get().getSoundInstance(this).stop(id);
	}
}
