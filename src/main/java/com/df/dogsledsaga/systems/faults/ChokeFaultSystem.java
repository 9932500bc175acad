/*
 * Slows a dog with a choke fault while its team is close to moving up a place, and restores
 * hunger-based speed once the team is out of range or the fault ends. The team entity's Racer and
 * Team components are looked up by tag once, in begin, and cached for all later frames. An
 * exclamation mark is shown on activation and hidden after a 1.5 second timer, or earlier if the
 * choke or the fault ends.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.skills.ChokeFault;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.race.HungerSystem;

public class ChokeFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<ChokeFault> cfMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<RaceDog> dMapper;
  ComponentMapper<Hunger> hMapper;
  ComponentMapper<DogBody> dbMapper;
  ComponentMapper<DogHead> dhMapper;
  ComponentMapper<ExclamationMark> exmMapper;

  /**
   * Filled in begin, so process depends on begin having run before it.
   */
  private Racer teamRacer; // Team entity
  private Team team;
  private static final float DIST = 150f;

  public ChokeFaultSystem(IPausableScreen screen) {
    super(Aspect.all(ChokeFault.class), screen);
  }

  @Override
  protected void begin() {
    if (teamRacer == null) {
      Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
      teamRacer = teamEntity.getComponent(Racer.class);
      team = teamEntity.getComponent(Team.class);
    }
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    ChokeFault cFault = cfMapper.get(e);

    // A value of -1 means no distance is available. The threshold scales with team size: with 4
    // dogs the choke applies when the next place is under 150 * 4 = 600 units away.
    if (fault.active && teamRacer.distTillPlaceUp != -1 && teamRacer.distTillPlaceUp < (DIST * team.size)) {

      if (!cFault.active) { // Activate Choke Fault
        cFault.active = true;

        RaceDog dog = dMapper.get(e);
        dog.lockSpeedLevel = true;
        // lockSpeedLevel is set together with SLOW and cleared again on deactivation.
        dog.speedLevel = DogSpeed.SLOW;

        DogDisplaySystem.setHeadState(DogHeadState.LOOK_BACK, dhMapper.get(e));

        exmMapper.get(e).active = true;
        cFault.exclamationTimer = 1.5f;
      }

    } else { // Deactivate Choke
      if (cFault.active) {
        cFault.active = false;

        RaceDog dog = dMapper.get(e);
        dog.lockSpeedLevel = false;

        // Speed is recomputed from current hunger because the level from before the choke is not
        // stored.
        dog.speedLevel = HungerSystem.getDogSpeed(hMapper.get(e));
      }
    }

    // Disable exclamation mark
    if (cFault.exclamationTimer > 0) {
      // The timer ticks down even while the choke holds; the mark hides early if either flag
      // drops, and zeroing the timer stops this block from running again.
      cFault.exclamationTimer -= world.delta;

      if (!fault.active || !cFault.active || cFault.exclamationTimer <= 0) {
        exmMapper.get(e).active = false;
        cFault.exclamationTimer = 0;
      }
    }

  }
}
