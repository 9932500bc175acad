/*
 * Shared animation state for overhead popups: spawn and despawn timers, an offset, and an
 * animation timer randomised at construction so separate popups start at different phases.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dfgdxshared.utils.Rand;

public class OverheadPopup extends Component {

  //Consts:
  public static final  float Y_RANGE   = 5f; //+- range;
  public static final  float ANIM_LOOP = 0.67f;
  public static final  float SPAWN_DUR = 0.26666668f;

  public boolean active      = true;
  public float   spawnTimer  = SPAWN_DUR;
  public float   despawnTimer;
  public float   offset;
  public float   animTimer;

  public OverheadPopup() {
    animTimer = Rand.range(1f);
    despawnTimer = 0.33f;
  }
}
