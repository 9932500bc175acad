/*
 * Component that pairs a red two-line "Fault Active" label and downward arrow with the Fault it
 * reports, plus a lifespan that starts at 5.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class FaultActivePopup extends Component {

  /**
   * The no-argument constructor leaves ns and fault null.
   */
  public FaultActivePopup() {}

  public FaultActivePopup(Fault fault) {
    this.fault = fault;
    ns = OverheadPopupFactory.createNestedSprite("Fault\nActive", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.DOWN);
  }

  public NestedSprite ns;
  public Fault        fault;
  public float        lifespan = 5f;

}
