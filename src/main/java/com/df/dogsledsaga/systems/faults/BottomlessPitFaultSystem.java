/*
 * Applies and removes a hunger penalty on each dog with a BottomlessPitFault, following the
 * generic Fault's active flag. The component's own active flag records whether the penalty is
 * applied, so each change in Fault.active is acted on once rather than every frame.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.faults.BottomlessPitFault;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class BottomlessPitFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<BottomlessPitFault> bpfMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<Hunger> hMapper;

  public BottomlessPitFaultSystem(IPausableScreen raceScreen) {
    super(Aspect.all(BottomlessPitFault.class), raceScreen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    BottomlessPitFault bpFault = bpfMapper.get(e);

    if (fault.active && !bpFault.active) {
      Hunger hunger = hMapper.get(e);
      // Sets the rate to Hunger.rateMax and sets the increase lock; the release branch below
      // clears the lock and coefficients but leaves rate as it is.
      hunger.rate = Hunger.rateMax;
      hunger.rateCoefficient = 2f;
      hunger.hungerRateIncreaseLock = true;
      hunger.breathTimerCoefficient = 1.67f;
      bpFault.active = true;
    }

    if (!fault.active && bpFault.active) {
      Hunger hunger = hMapper.get(e);
      // Coefficients go back to 1.0 while rate keeps whatever value it currently has.
      hunger.rateCoefficient = 1.0f;
      hunger.hungerRateIncreaseLock = false;
      hunger.breathTimerCoefficient = 1.0f;
      bpFault.active = false;
    }
  }
}
