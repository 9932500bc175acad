/*
 * Copies the generic Fault's active state onto the dog's blockBreath flag, writing only when it
 * differs from the last value recorded in TooProudFault.activated.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.faults.TooProudFault;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class TooProudFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<TooProudFault> tpfMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<RaceDog> rdMapper;

  public TooProudFaultSystem(IPausableScreen screen) {
    super(Aspect.all(TooProudFault.class), screen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    TooProudFault tpFault = tpfMapper.get(e);

    if (fault.active != tpFault.activated) {
      RaceDog dog = rdMapper.get(e);
      // The chained assignment sets the recorded state and the dog flag to the same value in one
      // step.
      dog.blockBreath = tpFault.activated = fault.active;
    }
  }
}
