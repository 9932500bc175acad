/*
 * Marks a dog as tangleProne and gives it a paw display while its generic Fault is active, and
 * undoes both when the fault ends. The TangleProneFault flag ensures the Paw component is added
 * once per activation and removed once per deactivation.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Paw;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.faults.TangleProneFault;
import com.df.dogsledsaga.display.pawdisplaypatterns.TanglePronePawDisplayPattern;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.PawDisplaySystem;

public class TangleProneFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<TangleProneFault> tpfMapper;
  ComponentMapper<DogData> ddMapper;
  ComponentMapper<RaceDog> dMapper;
  ComponentMapper<Fault> fMapper;

  public TangleProneFaultSystem(IPausableScreen screen) {
    super(Aspect.all(TangleProneFault.class), screen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    TangleProneFault tpFault = tpfMapper.get(e);

    if (fault.active) {
      if (!tpFault.active) {
        dMapper.get(e).tangleProne = true;
        tpFault.active = true;
        // A new Paw is built from the dog's breed with a fresh TanglePronePawDisplayPattern each
        // time the fault starts.
        world.edit(e).add(new Paw(ddMapper.get(e).breed, new TanglePronePawDisplayPattern()));
      }

    } else {
      if (tpFault.active) {
        dMapper.get(e).tangleProne = false;
        tpFault.active = false;
        // Removal goes through PawDisplaySystem instead of a direct component edit.
        world.getSystem(PawDisplaySystem.class).removePawDisplay(world.getEntity(e));
      }
    }
  }
}
