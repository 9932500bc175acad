/*
 * Builds the untangling hint and picks its content from the most recent input type. Pointer input
 * gets one red text line. Any other input gets a three-row red stack: "Select with" plus a d-pad
 * lit on west and east, "Untangle with" plus the second gamepad button icon, and "Repeatedly".
 * Each row is centred horizontally on the widest row, and the result is kept in ns.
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

public class UntanglePopup extends Component {
  public UntanglePopup() {
    if (DogSledSaga.inputListener.getLatestInputType() == InputType.POINTER) {
      ns = OverheadPopupFactory.createNestedSprite("Tap dog repeatedly to untangle", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
    } else {
      ns = new NestedSprite();

      //Line 1
      final NestedSprite firstNS = OverheadPopupFactory.createNestedSprite("Select with", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
      final GamepadDPadIcon dpad = new GamepadDPadIcon();
      dpad.setHighlight(PovDirection.west, true);
      dpad.setHighlight(PovDirection.east, true);
      // The icon is placed 3 units past the text's width, measured before the icon is added, with
      // a -1 y offset.
      firstNS.addSprite(dpad, firstNS.getWidth() + 3, -1);

      //Line 2
      final NestedSprite secondNS = OverheadPopupFactory.createNestedSprite("Untangle with", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
      final GamepadButtonIcon button = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.SECOND);
      secondNS.addSprite(button, secondNS.getWidth() + 3, -1);

      //Line 3
      final NestedSprite thirdNS = OverheadPopupFactory.createNestedSprite("Repeatedly", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);

      //Set up stack
      final float widest  = Math.max(thirdNS.getWidth(), Math.max(firstNS.getWidth(), secondNS.getWidth()));
      final float tallest = Math.max(thirdNS.getHeight(), secondNS.getHeight());
      ns.addSprite(firstNS, (int) ((widest - firstNS.getWidth()) / 2f), tallest + 3 + tallest + 3);
      ns.addSprite(secondNS, (int) ((widest - secondNS.getWidth()) / 2f), tallest + 3);
      ns.addSprite(thirdNS, (int) ((widest - thirdNS.getWidth()) / 2f), 0);
    }
  }

  public NestedSprite ns;
}
