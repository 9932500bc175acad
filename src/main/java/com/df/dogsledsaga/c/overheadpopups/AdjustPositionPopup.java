/*
 * Builds the overhead hint that tells the player how to move a dog, and picks its content from the
 * most recent input type. Pointer input gets a single blue text line. Any other input gets a
 * two-row stack: a "Hold" row ending in the second gamepad button icon, and an "Adjust position
 * with" row ending in a d-pad icon lit on west and east. The finished sprite is kept in ns.
 */
package com.df.dogsledsaga.c.overheadpopups;

import com.artemis.Component;
import com.badlogic.gdx.controllers.PovDirection;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.GamepadDPadIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;

public class AdjustPositionPopup extends Component {
  public NestedSprite ns;

  public AdjustPositionPopup() {
    if (DogSledSaga.inputListener.getLatestInputType() == InputType.POINTER) {
      ns = OverheadPopupFactory.createNestedSprite("Drag dog to adjust position", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
    } else {
      ns = new NestedSprite();

      //Line 1
      final NestedSprite firstNS = OverheadPopupFactory.createNestedSprite("Hold ", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
      final GamepadButtonIcon button = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.SECOND);
      // The icon goes 3 units past the text's width, so getWidth must be read before the icon is
      // added; the -1 shifts it on y.
      firstNS.addSprite(button, firstNS.getWidth() + 3, -1);

      //Line 2
      final NestedSprite secondNS = OverheadPopupFactory.createNestedSprite("Adjust position with", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
      final GamepadDPadIcon dpad = new GamepadDPadIcon();
      dpad.setHighlight(PovDirection.west, true);
      dpad.setHighlight(PovDirection.east, true);
      secondNS.addSprite(dpad, secondNS.getWidth() + 3, -1);

      //Set up stack
      final float widest = Math.max(firstNS.getWidth(), secondNS.getWidth());
      // The first row sits at the second row's height plus 3, so the two rows never overlap.
      ns.addSprite(firstNS, (int) ((widest - firstNS.getWidth()) / 2f), secondNS.getHeight() + 3);
      ns.addSprite(secondNS, (int) ((widest - secondNS.getWidth()) / 2f), 0);
    }
  }
}
