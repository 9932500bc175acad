/*
 * Puts a copy of the dog's current animation on the DogBody's UNDER_EFFECT layer, 4 px to the
 * left, and keeps it a frame behind the body while a boost lasts. activateSpeedGhost adds or
 * reuses the SpeedGhost component and builds the sprite. process rebuilds the sprite whenever the
 * body state changes and ends the ghost once both RaceDog boosts are off. An inactive ghost is
 * left alone until activateSpeedGhost is called again.
 */
package com.df.dogsledsaga.systems.statuseffects;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.statuseffects.SpeedGhost;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

/**
 * Speed Ghost is a trailing copy of the dog's current animation that shows while a skill speed boost
 * or perfect catch boost is active. It vanishes once neither boost is active.
 *
 */
@Wire
public class SpeedGhostSystem extends GamePausableProcessingSystem {
	ComponentMapper<DogBody> dbMapper;
	ComponentMapper<DogData> ddMapper;
	ComponentMapper<Jumper> jMapper;
	ComponentMapper<RaceDog> rdMapper;
	ComponentMapper<Skill> sMapper;
	ComponentMapper<SpeedGhost> sgMapper;
	
	/**
	 * Lighten tint reapplied to the ghost sprite on every active frame.
	 */
	private Color lightenColor = new Color(0, 29f/255f, 102f/255f, 1f);
	
	public SpeedGhostSystem(IPausableScreen screen) {
		super(Aspect.all(SpeedGhost.class), screen);
	}

	@Override
	protected void process(int e) {
		SpeedGhost speedGhost = sgMapper.get(e);
		
		if (speedGhost.active) {
			DogBody dogBody = dbMapper.get(e);
			RaceDog raceDog = rdMapper.get(e);
			
			// Possibly end Speed Ghost.
			if (!raceDog.skillSpeedBoostActive && !raceDog.perfectCatchBoostActive) {
				// Clearing the layer removes the ghost from view at once; the sprite reference is
				// kept but no longer updated.
				speedGhost.active = false;
				dogBody.display.setSprite(DogBody.NSLayer.UNDER_EFFECT.ordinal(), null);
			} else {
				// A new body state means a different animation, so the ghost sprite is rebuilt to
				// match it.
				if (dogBody.state != speedGhost.state) {
					updateSpeedGhostState(speedGhost, dogBody, ddMapper.get(e));
				}
				
				speedGhost.animatedSprite.setLightenColor(lightenColor);
				speedGhost.animatedSprite.setColor(1, 1, 1, 0.67f);
				
				// Stays one frame behind and wraps, so body frame 0 of 6 gives ghost frame 5.
				speedGhost.animatedSprite.setCurrentFrame(
					Range.mod(
						dogBody.currentAnimatedSprite.getCurrentFrame() - 1, 
						dogBody.currentAnimatedSprite.getNumFrames()));
				
				Jumper jumper = jMapper.get(e);
				// While airborne the lag is dropped and the ghost matches the body frame; this
				// requires the entity to have a Jumper.
				if (jumper.height > 0) {
					speedGhost.animatedSprite.setCurrentFrame(dogBody.currentAnimatedSprite.getCurrentFrame());
				}
			}
		}
	}
	
	public void activateSpeedGhost(Entity e) {
		SpeedGhost speedGhost = sgMapper.get(e);
		// Works whether or not the entity already has a SpeedGhost; an existing one is reused as
		// is.
		if (speedGhost == null) speedGhost = e.edit().create(SpeedGhost.class);
		
		speedGhost.active = true;
		updateSpeedGhostState(speedGhost, dbMapper.get(e), ddMapper.get(e));
	}
	
	/**
	 * Records the state so process can detect the next change.
	 */
	private void updateSpeedGhostState(SpeedGhost speedGhost, DogBody dogBody, DogData dogData) {
		speedGhost.state = dogBody.state;
		speedGhost.animatedSprite = dogBody.state.getAnimatedSprite(dogData.breed.getInternalName());
		
		dogBody.display.setSprite(DogBody.NSLayer.UNDER_EFFECT.ordinal(), speedGhost.animatedSprite);
		dogBody.display.setSpriteX(DogBody.NSLayer.UNDER_EFFECT.ordinal(), -4);
	}
	
}
