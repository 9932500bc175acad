/*
 * Component for a green "Restock" label that points down and also carries a right-pointing arrow.
 * It holds the Restock it names, that restock's Position, and whether the popup has been on screen
 * yet.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class RestockPopup extends Component {
  public RestockPopup() { }
  public RestockPopup(Restock restock, Position restockPosition) {
    this.restock = restock;
    this.restockPosition = restockPosition;
    ns = OverheadPopupFactory.createNestedSprite("Restock", CommonColor.GREEN_VAL.get(), OverheadPopupFactory.ArrowDir.DOWN);
    final Sprite rightArrowSprite = DogSledSaga.instance.atlasManager.createSprite("arrow-right", LightingScheme.LightLayer.NONE);
    rightArrowSprite.setColor(CommonColor.GREEN_VAL.get());
    // The arrow sits 2 units past the label's width. Its y is chosen so its far edge lands at the
    // label height plus 2, and the int cast truncates that offset.
    ns.addSprite(rightArrowSprite, ns.getWidth() + 2f, (int)(ns.getHeight()+2 - rightArrowSprite.getHeight()));
    // Children are shown or hidden by index, so these two calls depend on the order in which the
    // factory and the line above add children.
    ns.setSpriteVisible(1, false);
    ns.setSpriteVisible(2, true);
  }

  public NestedSprite ns;
  public boolean wasOnScreen = false;
  public Restock restock;
  public Position restockPosition;
}
