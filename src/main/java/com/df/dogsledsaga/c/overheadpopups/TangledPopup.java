/*
 * Component that pairs a red "Tangled" label with a downward arrow and the RaceDog it marks.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class TangledPopup extends Component {

  /**
   * The no-argument constructor leaves ns and dog null.
   */
  public TangledPopup() {}

  public TangledPopup(RaceDog dog) {
    this.dog = dog;
    ns = OverheadPopupFactory.createNestedSprite("Tangled", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.DOWN);
  }

  public NestedSprite ns;
  public RaceDog      dog;

}
