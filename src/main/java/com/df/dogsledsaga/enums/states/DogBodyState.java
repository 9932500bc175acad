/*
 * Picks the body, harness and tail artwork for each posture a dog can be drawn in, and says
 * whether that posture counts as running. Every getter asks the atlas manager for a sprite on
 * lighting layer LAYER2. It builds the region name by adding a fixed suffix to the caller's name
 * for body and tail, or to the breed's harness type for the harness. The three running postures
 * differ only in that suffix. Standing and sitting also supply a separate tail animation, which
 * the running postures leave as null.
 */
package com.df.dogsledsaga.enums.states;

import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;

public enum DogBodyState {
	RUNNING_FAST {
		@Override
		public boolean running() {
			return true;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String neutralName) {
			// The region name is the given name plus "-fast", so a name n reads n-fast. All three
			// running postures play at the same 20 fps and differ only in this suffix.
			AnimatedSprite sprite = DogSledSaga.instance.atlasManager
					.createAnimatedSprite(neutralName + "-fast", LightingScheme.LightLayer.LAYER2);
			sprite.setFps(20f);
			return sprite;
		}

		// The harness for a running posture is animated. Its region joins the breed's harness type
		// with the same speed suffix the body uses.
		@Override
		public Sprite getHarnessSprite(BreedType breed) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite("harness-" + breed.getHarnessType() + "-fast",
					LightingScheme.LightLayer.LAYER2);
		}

		// A fixed constant, not read from the loaded sprite, so it must be kept in step with the
		// atlas art by hand: 8 for each running posture and 2 for standing and sitting.
		@Override
		public int frameCount() {
			return 8;
		}
	},
	RUNNING_MID {
		@Override
		public boolean running() {
			return true;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String neutralName) {
			AnimatedSprite sprite = DogSledSaga.instance.atlasManager
					.createAnimatedSprite(neutralName + "-mid", LightingScheme.LightLayer.LAYER2);
			sprite.setFps(20f);
			return sprite;
		}

		@Override
		public Sprite getHarnessSprite(BreedType breed) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite("harness-" + breed.getHarnessType() + "-mid",
					LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public int frameCount() {
			return 8;
		}
	},
	RUNNING_SLOW {
		@Override
		public boolean running() {
			return true;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String neutralName) {
			AnimatedSprite sprite = DogSledSaga.instance.atlasManager
					.createAnimatedSprite(neutralName + "-slow", LightingScheme.LightLayer.LAYER2);
			sprite.setFps(20f);
			return sprite;
		}

		@Override
		public Sprite getHarnessSprite(BreedType breed) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(
					"harness-" + breed.getHarnessType() + "-slow", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public int frameCount() {
			return 8;
		}
	},
	STANDING {
		@Override
		public boolean running() {
			return false;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String neutralName) {
			// The idle body plays at only 1 fps, so each of its frames holds for a full second.
			AnimatedSprite sprite = DogSledSaga.instance.atlasManager
					.createAnimatedSprite(neutralName + "-idle-body", LightingScheme.LightLayer.LAYER2);
			sprite.setFps(1f);
			return sprite;
		}

		@Override
		public Sprite getHarnessSprite(BreedType breed) {
			// Unlike the running postures, the idle harness is a still sprite from createSprite,
			// even though the return type also admits animated ones.
			return DogSledSaga.instance.atlasManager.createSprite("harness-" + breed.getHarnessType() + "-idle",
					LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public int frameCount() {
			return 2;
		}

		// Only STANDING and SITTING override this. The tail gets its own sprite at 15 fps, much
		// faster than the 1 fps body it belongs to.
		@Override
		public AnimatedSprite getTailAnimatedSprite(String name) {
			AnimatedSprite animatedSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-idle-tail",
					LightingScheme.LightLayer.LAYER2);
			animatedSprite.setFps(15f);
			return animatedSprite;
		}
	},
	SITTING {
		@Override
		public boolean running() {
			return false;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String neutralName) {
			AnimatedSprite sprite = DogSledSaga.instance.atlasManager
					.createAnimatedSprite(neutralName + "-sit-body", LightingScheme.LightLayer.LAYER2);
			sprite.setFps(1f);
			return sprite;
		}

		@Override
		public Sprite getHarnessSprite(BreedType breed) {
			return DogSledSaga.instance.atlasManager.createSprite("harness-" + breed.getHarnessType() + "-sit",
					LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public int frameCount() {
			return 2;
		}

		@Override
		public AnimatedSprite getTailAnimatedSprite(String name) {
			AnimatedSprite animatedSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-sit-tail",
					LightingScheme.LightLayer.LAYER2);
			animatedSprite.setFps(15f);
			return animatedSprite;
		}
	};

	public abstract boolean running();

	public abstract AnimatedSprite getAnimatedSprite(String name);

	public abstract Sprite getHarnessSprite(BreedType breed);

	public abstract int frameCount();

	/**
	 * This default serves the running postures, which have no separate tail, so any caller must
	 * handle a null result.
	 */
	public AnimatedSprite getTailAnimatedSprite(String name) {
		return null;
	}
}
