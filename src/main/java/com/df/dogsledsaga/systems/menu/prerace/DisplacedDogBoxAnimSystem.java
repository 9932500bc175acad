/*
 * Animates a dog box's x position after its lineup slot changes, using a separate short-lived
 * entity that carries a DisplacedDogBoxAnim. create spawns that entity with the dog's id and its
 * old lineup position, and inserted places the box at its start point. Each process call advances
 * the timer, eases the box toward its current slot with pow2Out, and deletes the animation entity
 * once progress reaches 1 or the box entity is gone. The box entity is found lazily by matching
 * the dog id within the "LineupDogBoxes" group, and that lookup also plays the throw sound.
 */
package com.df.dogsledsaga.systems.menu.prerace;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.menu.prerace.DogBox;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.PreRaceScreen;

// slides a displaced dog box from its previous lineup position to its new one
@Wire
public class DisplacedDogBoxAnimSystem extends IteratingSystem {
	public static final String TAG = "DisplacedDogBoxAnimSystem";
	
	/**
	 * Animation length in seconds; animTime divided by this gives the progress, which is clamped
	 * before it is used.
	 */
	public static final float ANIM_DUR = 0.13333334f;
	
	ComponentMapper<DisplacedDogBoxAnim> ddbaMapper;
	ComponentMapper<DogBox> dbMapper;
	ComponentMapper<Position> pMapper;

	GroupManager groupManager;
	
	public DisplacedDogBoxAnimSystem() {
		super(Aspect.all(DisplacedDogBoxAnim.class));
	}
	
	@Override
	protected void inserted(int entityId) {
		super.inserted(entityId);
		{
			DisplacedDogBoxAnim anim = ddbaMapper.get(entityId);
			positionBox(anim, 0f);
		}
	}

	@Override
	protected void process(int entityId) {
		DisplacedDogBoxAnim anim = ddbaMapper.get(entityId);
		int boxID = getBoxID(anim);
		// While no matching box has been found, the timer does not advance, so the animation waits
		// until the dog's box joins the lineup group.
		if (boxID != -1) {
			// If the box is deleted mid-animation, the animation ends instead of writing to a dead
			// entity's Position.
			if (!world.getEntityManager().isActive(boxID)) {
				world.delete(entityId);
				return;
			}
			anim.animTime += world.delta;
			float prog = Range.clamp(anim.animTime / ANIM_DUR);
			positionBox(anim, prog);
			if (prog >= 1f) {
				world.delete(entityId);
			}
		}
	}
	void positionBox(DisplacedDogBoxAnim anim, float prog) {
		int boxID = getBoxID(anim);
		DogBox dogBox = (boxID == -1 ? null : dbMapper.get(boxID));
		if (dogBox != null) {
			float startX, endX;
			// When the slot is unchanged, the box starts 12 units left of its slot so it still
			// visibly slides in; for example, a slot at x 100 animates from 88 to 100.
			if (anim.prevLinePos == dogBox.linePos) {
				startX = PreRaceScreen.getDogBoxX(dogBox.linePos) - 12;
			} else {
				startX = PreRaceScreen.getDogBoxX(anim.prevLinePos);
			}
			endX = PreRaceScreen.getDogBoxX(dogBox.linePos);
			pMapper.get(boxID).x = Interpolation.pow2Out.apply(startX, endX, prog);
		}
	}
	/**
	 * The lookup runs only while the cached id is -1. The loop does not break, so each match
	 * overwrites the id and plays the throw sound again. It returns -1 while no grouped box has
	 * the dog's id.
	 */
	int getBoxID(DisplacedDogBoxAnim anim) {
		if (anim.boxEntityID == -1) {
			ImmutableBag<Entity> lineupDogBoxes = groupManager.getEntities("LineupDogBoxes");
			for (Entity e : lineupDogBoxes) {
				DogBox dogBox = dbMapper.get(e);
				if (dogBox != null && dogBox.dogData.id == anim.dogID) {
					anim.boxEntityID = e.getId();
					SoundEffectManager.get().playSound(SoundEffect.THROW, 0.33333334f);
				}
			}
		}
		return anim.boxEntityID;
	}
	
	/**
	 * Returns the animation entity's id. The box is moved to its start point when inserted runs
	 * for this entity.
	 */
	public int create(int dogID, int prevLineupPos) {
		int id = world.create();
		EntityEdit e = world.edit(id);
		DisplacedDogBoxAnim anim = e.create(DisplacedDogBoxAnim.class);
		anim.dogID = dogID;
		anim.prevLinePos = prevLineupPos;
		return id;
	}

	public static class DisplacedDogBoxAnim extends PooledComponent {
		public float animTime;
		public int dogID;
		public int prevLinePos;
		/**
		 * -1 means not yet resolved; reset restores it so a pooled component redoes the lookup,
		 * while create overwrites dogID and prevLinePos.
		 */
		public int boxEntityID = -1;
		
		@Override
		protected void reset() {
			animTime = 0f;
			boxEntityID = -1;
		}
	}
}
