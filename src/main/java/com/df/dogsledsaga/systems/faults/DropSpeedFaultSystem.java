/*
 * Holds a dog at SLOW speed for as long as its generic Fault is active, using the DropSpeedFault's
 * own flag so the change is applied and undone only on transitions. On release, speed is taken
 * from the dog's hunger through HungerSystem rather than from any saved value.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.DropSpeedFault;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.race.HungerSystem;

public class DropSpeedFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<DropSpeedFault> dsfMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<RaceDog> dMapper;
  ComponentMapper<Hunger> hMapper;

  public DropSpeedFaultSystem(IPausableScreen raceScreen) {
    super(Aspect.all(DropSpeedFault.class), raceScreen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    DropSpeedFault dsFault = dsfMapper.get(e);

    if (fault.active && !dsFault.active) {

      RaceDog dog = dMapper.get(e);
      // The lock and SLOW are set once on activation; nothing here sets SLOW again on later
      // frames.
      dog.lockSpeedLevel = true;
      dog.speedLevel = DogSpeed.SLOW;

      dsFault.active = true;

    } else if (!fault.active && dsFault.active) {

      RaceDog dog = dMapper.get(e);
      dog.lockSpeedLevel = false;

      dog.speedLevel = HungerSystem.getDogSpeed(hMapper.get(e));

      dsFault.active = false;
    }

  }

}
