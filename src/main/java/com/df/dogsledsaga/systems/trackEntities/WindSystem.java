/*
 * Animates wind zones along the track and plays their sound. When the team passes a wind entity,
 * its lifespan restarts and it jumps to its next queued position, or it is marked finished when
 * none remain. While alive, its strength random-walks within 0..MAX_STRENGTH; afterwards it decays
 * to zero. Strength sets the playback speed of the gust sprites and picks one of five looping wind
 * sounds. Changing sound hands the old loop to a fade-out slot while the new one fades in.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class WindSystem extends GamePausableProcessingSystem {
	private WorldPos teamWorldPos;
	ComponentMapper<Wind> wMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<WorldPos> tpMapper;
	
	SoundEffect[] windSoundEffects = new SoundEffect[] { 
			SoundEffect.WIND0,
			SoundEffect.WIND1,
			SoundEffect.WIND2,
			SoundEffect.WIND3,
			SoundEffect.WIND4
	};
	
	/**
	 * Ten x slots and six y slots for placing gusts, spread evenly by the constructor; the shuffle
	 * bags choose which slot each new gust uses.
	 */
	private ShuffleBag posXBag = new ShuffleBag(10);
	private float[] posXValues = new float[posXBag.getSize()];
	private ShuffleBag posYBag;
	private float[] posYValues;

	public WindSystem(IPausableScreen raceScreen) {
		super (Aspect.one(Wind.class), raceScreen);
		
		for (int i=0; i<posXBag.getSize(); i++) {
			float prog = i/(float)(posXBag.getSize()-1);
			// The x slots run evenly from 60 to 320; for example, i = 9 of 10 gives prog 1 and x
			// 320.
			posXValues[i] = Range.toRange(prog, 20+40, 320); 
		}
		
		posYBag = new ShuffleBag(6);
		posYValues = new float[posYBag.getSize()];
		for (int i=0; i<posYBag.getSize(); i++) {
			float prog = i/(float)(posYBag.getSize()-1);
			// The y slots run evenly from 118 to 212 across six steps.
			posYValues[i] = Range.toRange(prog, 118, 212);
		}
	}

	public WindSystem() { this(null); }
	
	@Override
	protected void begin() {
		if (teamWorldPos == null) teamWorldPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);
	}
	
	@Override
	protected void process(int e) {
		Wind wind = wMapper.get(e);
		WorldPos worldPos = tpMapper.get(e);
		Display display = dMapper.get(e);
		
		float d = world.getDelta();
		
		float prevStrength = wind.strength;
		
		// Fires when the wind lies behind the team but at a positive world x. Moving it forward
		// stops it firing again next tick, and once positions run out, finished prevents further
		// restarts.
		if (worldPos.x - teamWorldPos.x < 0 && worldPos.x > 0 && !wind.finished) {
			wind.lifespan = Wind.LIFESPAN_START;
			
			if (wind.positions.size > 0) worldPos.x = wind.positions.removeIndex(0);
			else wind.finished = true;
		}
		
		if (wind.lifespan > 0) {
			wind.lifespan -= d;
			// The rate random-walks within plus or minus RATE_RANGE and is added to strength. A
			// step that leaves 0..MAX_STRENGTH is reflected back across the previous value by
			// subtracting twice the rate, and the rate then reverses at half its size.
			wind.rate += Rand.range(-Wind.RATE_DELTA_RANGE, Wind.RATE_DELTA_RANGE);
			wind.rate = Range.limit(wind.rate, -Wind.RATE_RANGE, Wind.RATE_RANGE);
			wind.strength += wind.rate;
			
			if (!Range.check(wind.strength, 0, Wind.MAX_STRENGTH)) {
				wind.strength -= 2 * wind.rate;
				wind.rate *= -0.5f;
			}
		} else if (wind.strength > 0) {
			// After the lifespan ends, strength falls by 0.132 per tick, not per second, and stops
			// at 0.
			wind.strength -= .11f * 1.2f;
			wind.strength = Math.max(wind.strength, 0);
		}

		// A new gust starts while the wind is active if there is no gust yet or the current one
		// has passed GUST_TRIGGER_PROG, so gusts can overlap. The chosen sprite is restarted,
		// shown, and placed at random slots.
		if ((wind.strength > 0 || wind.lifespan > 0) && (wind.currentGust == null || wind.currentGust.getProgress() > Wind.GUST_TRIGGER_PROG)) {
			int i = wind.gustBag.grab();
			wind.currentGust = wind.availableGustSprites.get(i);
			wind.currentGust.setCurrentFrame(0);
			
			NestedSprite ns = (NestedSprite) display.displayable;
			ns.setSpriteVisible(i, true);
			ns.setSpritePos(i, posXValues[posXBag.grab()], posYValues[posYBag.grab()]);
		}

		// Because calcFPS quantises strength to tenths, setFps runs only on ticks where strength
		// crosses a tenth of MAX_STRENGTH.
		float prevFPS = calcFPS(prevStrength);
		float newFPS = calcFPS(wind.strength);
		for (int i=0; i<wind.availableGustSprites.size; i++) {
			AnimatedSprite gust = wind.availableGustSprites.get(i);
			if (prevFPS != newFPS) gust.setFps(newFPS);

			gust.advanceTime(d);
			// Gust index i is shared between availableGustSprites and the nested sprite, so a
			// finished gust hides its matching child.
			if (gust.isComplete()) {
				NestedSprite ns = ((NestedSprite)display.displayable);
				ns.setSpriteVisible(i, false);
			}
		}
		
		// When both strength and lifespan are spent, the loop moves to fade-out and is cleared, so
		// the next active period starts a fresh sound.
		if (!(wind.strength > 0) && !(wind.lifespan > 0)) {
			if (wind.currentSound != null) {
				swapSoundToFadeout(wind);
				wind.currentSound = null;
				wind.currentSoundInstance = null;
			}
		} else {
			int newSoundIndex = calcSound(wind.strength);
			// A new loop starts when the sound band changes or nothing is playing; it begins at
			// volume 0.01 and fades in.
			if (calcSound(prevStrength) != newSoundIndex || wind.currentSound == null) {
				if (wind.currentSound != null) swapSoundToFadeout(wind);
				
				wind.fadeInVolume = isFadePossible() ? 0.01f : 1;
				wind.currentSound = windSoundEffects[newSoundIndex];
				wind.currentSoundInstance = SoundEffectManager.get().getSoundInstance(wind.currentSound);
				wind.currentSoundID = wind.currentSoundInstance.loop(wind.fadeInVolume);
			}
		}
		
		if (wind.fadeInVolume < 1 && wind.currentSound != null) {
			float prevVol = wind.fadeInVolume;
			// Volume rises by the frame delta, so a full fade-in takes about one second. setVolume
			// is called only when the level crosses a tenth.
			wind.fadeInVolume += d;
			wind.fadeInVolume = Math.min(wind.fadeInVolume, 1);
			if (shouldChangeVolume(wind.fadeInVolume, prevVol)) wind.currentSoundInstance.setVolume(wind.currentSoundID, wind.fadeInVolume);
		}
		
		if (wind.fadeOutSound != null) {
			float prevVol = wind.fadeOutVolume;
			wind.fadeOutVolume -= d;
			// When the fade-out reaches 0 or below, the loop is stopped and the slot is freed for
			// the next swap.
			if (wind.fadeOutVolume > 0) {
				if (shouldChangeVolume(wind.fadeOutVolume, prevVol)) wind.fadeOutSoundInstance.setVolume(wind.fadeOutSoundID, wind.fadeOutVolume);
			} else {
				wind.fadeOutSoundInstance.stop(wind.fadeOutSoundID);
				wind.fadeOutSound = null;
				wind.fadeOutSoundInstance = null;
			}
		}
	}

	// as a nearest 10th 1.0 2.0 etc
	private boolean shouldChangeVolume(float vol, float prevVol) {
		// Compares both volumes rounded up to tenths; for example, 0.42 and 0.48 both give 0.5 and
		// return false, while 0.48 and 0.51 give 0.5 and 0.6 and return true.
		return RoundUtils.roundToNearest(prevVol, 0.1f, RoundUtils.RoundType.CEIL) != RoundUtils.roundToNearest(vol, 0.1f, RoundUtils.RoundType.CEIL);
	}
	
	private boolean isFadePossible() {
		return true;
	}

	private float calcFPS(float strength) {
		// Floors strength to tenths of MAX_STRENGTH before mapping it onto MIN_FPS..MAX_FPS; for
		// example, 0.47 of max becomes 0.4.
		return Range.toRange((float)(Math.floor(strength/Wind.MAX_STRENGTH * 10)/10), Wind.MIN_FPS, Wind.MAX_FPS);
	}
	
	private int calcSound(float strength) {
		// Splits strength into five equal bands for sounds 0 to 4. Full strength would give 5, so
		// it is capped at 4; for example, 0.65 of max gives 3.
		return (int)(Math.min(Math.floor(strength/Wind.MAX_STRENGTH * 5), 4));
	}
	
	public void swapSoundToFadeout(Wind wind) {
		// Any loop that is already fading is stopped at once, so only one fade-out plays; the
		// handed-over loop then fades down from volume 1.
		if (wind.fadeOutSound != null) wind.fadeOutSoundInstance.stop(wind.fadeOutSoundID);
		
		if (isFadePossible()) {
			wind.fadeOutSound = wind.currentSound;
			wind.fadeOutSoundInstance  = wind.currentSoundInstance;
			wind.fadeOutSoundID = wind.currentSoundID;
			wind.fadeOutVolume = 1;
		} else {
			wind.currentSoundInstance.stop(wind.currentSoundID);
		}
	}
}
