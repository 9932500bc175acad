/*
 * Component that pairs a red two-line "Super Hungry" label and downward arrow with the RaceDog it
 * belongs to. timeAlive starts at 0 and is not advanced here.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class SuperHungryPopup extends Component {

  /**
   * The no-argument constructor leaves ns and dog null.
   */
  public SuperHungryPopup() {}

  public SuperHungryPopup(RaceDog dog) {
    this.dog = dog;
    ns = OverheadPopupFactory.createNestedSprite("Super\nHungry", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.DOWN);
  }

  public NestedSprite ns;
  public RaceDog      dog;
  public float        timeAlive;

}
