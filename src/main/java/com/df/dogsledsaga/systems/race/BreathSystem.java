/*
 * Moves each breath puff away from its start point, shifting x by time² and y by time³. It
 * advances the puff's animated sprite and deletes the entity once that non-looping animation
 * completes. Big breaths also flash gray, with a white lighten colour, during a window of their
 * lifetime when shouldFlashBigBreaths is set. Each pooled Breath builds a small and a big sprite
 * once in its constructor, and aSprite must be pointed at one of them before processing, since it
 * is used without a null check.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.PooledComponent;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class BreathSystem extends GamePausableProcessingSystem {
	ComponentMapper<Breath> bMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<Display> dMapper;

    boolean shouldFlashBigBreaths = true;

	public BreathSystem(IPausableScreen raceScreen) {
		super(Aspect.all(Breath.class), raceScreen);
	}

	@Override
	protected void initialize() {
		super.initialize();
	}

	@Override
	protected void process(int eID) {
		Breath b = bMapper.get(eID);
		Position p = pMapper.get(eID);
		float dlta = world.getDelta();
		
		b.time += dlta;
		// Example: at time 0.5 with xSpeed 1, x = startX - 3 and y = startY + 1.375.
		p.x = b.startX - b.time * b.time * 12 * b.xSpeed;
		p.y = b.startY + b.time * b.time * b.time * 11;
		
		//"Animate" this prop
        if (shouldFlashBigBreaths && b.big) {
            // Counts elapsed time in 60 fps frames, so the flash pattern is tied to time rather
            // than the real frame rate.
            int framesActive = Math.round(b.time * 60);

            int flashAnimLength = 6;
            // Each 6-frame cycle gives type 0 for frames 0–1, type 1 for frames 2–3, and type 2
            // for frames 4–5.
            int flashAnimFrame = framesActive % flashAnimLength;
            int currentCycle = framesActive / flashAnimLength;

            int frameType = Range.limit(flashAnimFrame / 2, 0, 3);
            // Outside cycles 4–6 the type is forced to 3, which falls to the default plain white;
            // e.g. time 0.45 → frame 27 → frame 3 of cycle 4 → type 1.
            if (!Range.check(currentCycle, 4f, 6f)) {
                frameType = 3;
            }

            AnimatedSprite aSprite = b.bigASprite;

            switch (frameType) {
                case 0:
                    aSprite.setColor(Color.GRAY);
                    aSprite.setLightenColor(Color.BLACK);
                    break;
                case 1:
                    aSprite.setColor(Color.GRAY);
                    aSprite.setLightenColor(Color.WHITE);
                    break;
                default:
                    aSprite.setColor(Color.WHITE);
                    aSprite.setLightenColor(Color.BLACK);
                    break;
            }
        }

        AnimatedSprite aS = b.aSprite;

		aS.advanceTime(dlta);

		if (aS.isComplete()) {
			world.delete(eID);
		}
	}
	
	public static class Breath extends PooledComponent {
		public static final float RATE_1 = 2.2f;
		public static final float RATE_2 = 1.1f;
		
		public float time;
		public boolean big;
		public float startX;
		public float startY;
		public float xSpeed;
		
		
		public AnimatedSprite aSprite;

        public AnimatedSprite smallASprite;
        public AnimatedSprite bigASprite;

		/**
		 * breath1 becomes the 7 fps small sprite and breath2 the 6 fps big one; both are
		 * non-looping so isComplete can end the puff.
		 */
		public Breath(){
            for (int i = 0; i < 2; i++) {
                int num =  i + 1;
                AnimatedSprite aS = DogSledSaga.instance.atlasManager.createAnimatedSprite("breath" + num, LightingScheme.LightLayer.LAYER2);
                aS.setFps(num == 1 ? 7 : 6);
                aS.setLoop(false);

                if (num == 1) smallASprite = aS;
                else bigASprite = aS;
            }
            
            // reset touches both sprites, so it can only run after the loop has created them.
            reset();
		}
		
		@Override
		protected void reset() {
			time = 0;
			startY = 0;
			startX = 0;
			xSpeed = 0;
			// aSprite is cleared and both sprites return to frame 0 with default colours, ready
			// for the next reuse.
			aSprite = null;

			bigASprite.setCurrentFrame(0);
            bigASprite.setLightenColor(Color.BLACK);
            bigASprite.setColor(Color.WHITE);

            smallASprite.setCurrentFrame(0);
            smallASprite.setLightenColor(Color.BLACK);
            smallASprite.setColor(Color.WHITE);
		}
	}

}
