/*
 * Component that builds a jump prompt. Three animated tap prompts and three gamepad button icons
 * are laid out as two overlapping rows in one NestedSprite, and a jump sign is centred above them.
 * The first icon's original face colour is kept as a separate copy.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class JumpPopup extends Component {
    public Array<AnimatedSprite> tapPrompts;
    public Array<GamepadButtonIcon> buttonPrompts;
    public NestedSprite display;
    public int countActive = -1;
    public float animTime;
    public boolean useButtons;
    public Color originalButtonColor;

    public JumpPopup() {
        display = new NestedSprite();
        tapPrompts = new Array<>(3);
        for (int i = 0; i < 3; i++) {

            AnimatedSprite tapAS = DogSledSaga.instance.atlasManager.createAnimatedSprite("tap-prompt", LightingScheme.LightLayer.NONE);
            tapAS.setFps(10);
            tapPrompts.add(tapAS);
            // Each tap prompt starts its width plus a 2-unit gap after the previous one; for
            // example, with a width of 10 they land at x 0, 12 and 24.
            display.addSprite(tapAS, i * (tapAS.getWidth() + 2), 0);
        }

        buttonPrompts = new Array<>(3);
        for (int i = 0; i < 3; i++) {
            GamepadButtonIcon buttonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
            buttonIcon.setScale(2);
            buttonPrompts.add(buttonIcon);
            // The icons are scaled by 2, so their spacing uses twice the reported width plus 2,
            // with the whole row shifted 2 left and 2 up.
            display.addSprite(buttonIcon, i * ((buttonIcon.getWidth() * 2) + 2) - 2, 2);
        }
        // cpy makes this an independent Color, so later changes to the icon's face colour leave it
        // unchanged.
        originalButtonColor = buttonPrompts.get(0).getFaceColor().cpy();

        Sprite sign = DogSledSaga.instance.atlasManager.createSprite("jump-sign", LightingScheme.LightLayer.NONE);
        // The width and height are read after both rows are added, so the sign is centred across
        // the full row and placed 2 units above it.
        display.addSprite(sign, (display.getWidth() - sign.getWidth()) / 2, display.getHeight() + 2);
    }
}
