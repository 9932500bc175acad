/*
 * Shows an exclamation mark on a dog with an active fault whenever the tagged Restock entity is
 * full and its x lies within the current screen bounds, and hides it otherwise.
 * RestockThiefFault.active records whether the mark is shown, so the mark is only toggled on
 * changes. The Restock entity is looked up by tag each frame while the fault is active, so that
 * entity must exist at those times.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.faults.RestockThiefFault;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class RestockThiefFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<RestockThiefFault> rtfMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<ExclamationMark> exmMapper;
  ComponentMapper<Restock> rMapper;
  ComponentMapper<Position> pMapper;
  ComponentMapper<DogBody> dbMapper;
  ComponentMapper<DogHead> dhMapper;

  public RestockThiefFaultSystem(IPausableScreen screen) {
    super(Aspect.all(RestockThiefFault.class), screen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    RestockThiefFault restockThief = rtfMapper.get(e);
    
    if(fault.active) {
      // Because this lookup runs each frame, whichever entity holds the tag at that moment is
      // used.
      Entity restockEntity = world.getSystem(TagManager.class).getEntity("Restock");
      Restock restock = rMapper.get(restockEntity);
      Position restockPos = pMapper.get(restockEntity);

      boolean restockVisible = true;

      // A restock that is not full counts as not visible even when it is on screen.
      if(!restock.full || !Range.check(restockPos.x, GameRes.screenOriginX, GameRes.screenOriginX + GameRes.currentWidth)) {
        restockVisible = false;
      }
      
      if(restockVisible && !restockThief.active) {
        exmMapper.get(e).active = true;
        restockThief.active = true;
      }
      
      else if(!restockVisible && restockThief.active) {
        exmMapper.get(e).active = false;
        restockThief.active = false;
      }
      
    } else {
      // When the fault ends, the mark is cleared whatever the restock's state.
      if (restockThief.active) {
        exmMapper.get(e).active = false;
        restockThief.active = false;
      }
    }
  }
}
