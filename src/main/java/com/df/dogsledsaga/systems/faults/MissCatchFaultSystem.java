/*
 * Mirrors the generic Fault onto the dog's missCatches flag every frame, and manages an
 * exclamation mark and a short extra delay around food. While the fault is active and food is
 * focused, the delay is held at 0.5 seconds; once no food is focused it counts down, and at zero
 * the head switches to BITE and the mark hides. If the fault ends mid-countdown, the same cleanup
 * runs at once.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.dogs.DogFoodCollision;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.faults.MissCatchFault;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class MissCatchFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<DogFoodCollision> dfcMapper;
  ComponentMapper<DogHead> dhMapper;
  ComponentMapper<ExclamationMark> exmMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<MissCatchFault> mcfMapper;
  ComponentMapper<RaceDog> rdMapper;

  public MissCatchFaultSystem(IPausableScreen raceScreen) {
    super(Aspect.all(MissCatchFault.class), raceScreen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    RaceDog dog = rdMapper.get(e);
    MissCatchFault missCatch = mcfMapper.get(e);

    dog.missCatches = fault.active;

    if (fault.active) {
      DogFoodCollision collision = dfcMapper.get(e);

      // A foodFocusedID of -1 means no food is focused; any other value keeps refreshing the
      // delay.
      if (collision.foodFocusedID != -1) {
        missCatch.extraReadyTime = .5f;
        exmMapper.get(e).active = true;
      } else if (missCatch.extraReadyTime > 0) {
        // At 60 frames per second the 0.5 second delay lasts about 30 frames before the bite.
        missCatch.extraReadyTime -= world.delta;

        if (missCatch.extraReadyTime <= 0) {
          DogDisplaySystem.setHeadState(DogHeadState.BITE, dhMapper.get(e));
          exmMapper.get(e).active = false;
        }
      }
    } else if (missCatch.extraReadyTime > 0) {
      missCatch.extraReadyTime = 0;
      DogDisplaySystem.setHeadState(DogHeadState.BITE, dhMapper.get(e));
      exmMapper.get(e).active = false;
    }
  }
}
