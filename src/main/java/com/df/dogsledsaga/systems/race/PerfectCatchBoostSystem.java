/*
 * Applies a temporary speed multiplier to each race dog for a fixed time after a perfect catch,
 * and removes it when the time runs out. A speed ghost effect is started whenever the boost
 * switches on.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.SpeedGhostSystem;

@Wire
public class PerfectCatchBoostSystem extends GamePausableProcessingSystem
{
	ComponentMapper<RaceDog> rdMapper;
	SpeedGhostSystem speedGhostSystem;
	
	public PerfectCatchBoostSystem(IPausableScreen screen)
	{
		super(Aspect.all(RaceDog.class), screen);
	}

	@Override
	protected void process(int e) 
	{
		RaceDog dog = rdMapper.get(e);

		boolean shouldActivateBoost = dog.timeSincePerfectCatch < RaceDog.PERFECT_CATCH_BOOST_DUR;
		// Acts only when the wanted state differs from the current one. The multiplier is
		// therefore applied once and undone once by division, which keeps other scaling of
		// speedCoefficient intact.
		if(shouldActivateBoost != dog.perfectCatchBoostActive)
		{
			if(shouldActivateBoost)
			{
				dog.speedCoefficient *= RaceDog.PERFECT_CATCH_BOOST;
				speedGhostSystem.activateSpeedGhost(world.getEntity(e));
			}
			else
				dog.speedCoefficient /= RaceDog.PERFECT_CATCH_BOOST;

			dog.perfectCatchBoostActive = shouldActivateBoost;
		}
		
		// Advanced after the check, so a timer that is already at or above the duration keeps the
		// boost off.
		dog.timeSincePerfectCatch += world.delta;
	}
}
