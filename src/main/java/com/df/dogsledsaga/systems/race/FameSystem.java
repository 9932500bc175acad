/*
 * Holds static helpers that award fame to dogs; the system's per-entity process does nothing.
 * grantFame scales the points by how much raw fame the dog has already earned this race.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Fame;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.enums.FameTrigger;

public class FameSystem extends EntityProcessingSystem {
	public FameSystem() {
		super(Aspect.all(Fame.class));
	}
	
	@Override
	protected void process(Entity e) {
	
	}
	
	/**
	 * Adds the trigger's points to the food's stored fame potential and returns the amount added.
	 */
	public static int incrementFoodFamePotential(Food food, FameTrigger trigger) {
		food.famePoints += trigger.getPoints();
		return trigger.getPoints();
	}
	
	public static float grantFame(Fame fame, DogData dogData, FameTrigger trigger) {
		return grantFame(fame, dogData, trigger.getPoints());
	}
	
	/**
	 * Gain grows with raw fame earned earlier this race: at rawFameThisRace 0, 10 points give 10
	 * and raw becomes 10; another 10 points then give 10*(1+5) = 60. Raw fame tracks unscaled
	 * points only.
	 */
	public static float grantFame(Fame fame, DogData dogData, int famePoints) {
		float gain = famePoints * (1 + fame.rawFameThisRace * 0.5f);
		dogData.fame += gain;
		fame.rawFameThisRace += famePoints;
		return gain;
	}
}
