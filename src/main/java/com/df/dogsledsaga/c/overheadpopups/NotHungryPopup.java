/*
 * Component that carries a red two-line "Not Hungry" label with a downward arrow, built at
 * construction, and a lifespan that starts at 2.5.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class NotHungryPopup extends Component {

  public NestedSprite ns;
  public float        lifespan = 2.5f;


  public NotHungryPopup() {
    ns = OverheadPopupFactory.createNestedSprite("Not\nHungry", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.DOWN);
  }
}
