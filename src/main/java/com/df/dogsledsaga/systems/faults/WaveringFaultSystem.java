/*
 * Makes a dog drift sideways while its fault is active, steered by one-dimensional Perlin noise,
 * and eases it back to zero afterwards. Each move is applied to ParentPosition.xOffset as the
 * change from the last offset, so other contributions to xOffset are kept. Nothing moves while the
 * Jumper height is above zero.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.utils.PerlinNoise;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.faults.WaveringFault;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class WaveringFaultSystem extends GamePausableProcessingSystem {
  ComponentMapper<WaveringFault> wfMapper;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<ParentPosition> ppMapper;
  ComponentMapper<Jumper> jMapper;
  /**
   * One noise source is shared by all entities; each dog reads a different stretch of it through
   * its own timer.
   */
  private PerlinNoise perlin = new PerlinNoise();

  public WaveringFaultSystem(IPausableScreen screen) {
    super(Aspect.all(WaveringFault.class), screen);
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    WaveringFault wFault = wfMapper.get(e);

    if (fault.active) {
      // Initialize timer
      if(wFault.timer == 0)  {
        // A random start between 1 and 2000 gives each dog a different point on the noise curve; a
        // timer of 0 marks that no start has been chosen yet.
        wFault.timer = Rand.range(1f, 2000f);
      }

      Jumper jumper = jMapper.get(e);
      if (jumper.height <= 0) {
        ParentPosition pPos = ppMapper.get(e);
        wFault.timer += world.delta;

        // The target is the noise value times 48, and the offset closes 15% of the gap per frame.
        // For example, offsetX 0 and newDest 20 give newOffset 3, so xOffset rises by 3.
        float newDest = perlin.noise1(wFault.timer * 0.8f) * 48f;
        float newOffset = wFault.offsetX + ((newDest - wFault.offsetX) * 0.15f);
        pPos.xOffset += newOffset - wFault.offsetX; // Account for the movement in a way that allows positioning to add things on
        wFault.offsetX = newOffset;
      }
    } else {
      if(wFault.offsetX != 0)  {
        // Resetting the timer makes the next activation choose a fresh random start.
        wFault.timer = 0;
        Jumper jumper = jMapper.get(e);
        if (jumper.height <= 0) {
          // The return runs at 60 units per second and is clamped at zero, so an offset of 30
          // takes half a second and never overshoots.
          float step = world.delta * 60f;
          ParentPosition pPos = ppMapper.get(e);
          if(wFault.offsetX > 0) {
            float newOffset = Math.max(wFault.offsetX - step, 0);
            pPos.xOffset += newOffset - wFault.offsetX; // Account for the movement in a way that allows positioning to add things on
            wFault.offsetX = newOffset;
          } else {
            float newOffset = Math.min(wFault.offsetX + step, 0);
            pPos.xOffset += newOffset - wFault.offsetX; // Account for the movement in a way that allows positioning to add things on
            wFault.offsetX = newOffset;
          }
        }
      }
    }
  }
}
