/*
 * Checkbox component built from one nested sprite with four layers, whose visibility and colors
 * show four states. setState is the only place that maps a state to those layers.
 * CheckboxButtonDisplay drives setState from button events: press release and enable changes ask a
 * CheckboxCheckerAction again whether the box counts as checked. Each frame, its update recolors
 * the outer frame, which pulses while the box is hovered.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class Checkbox extends Component {
    public NestedSprite ns = new NestedSprite();

    /**
     * The order of the layers fixes the indices that setState uses. Layer 0 is the 12×12 frame;
     * layer 1 is the 8×8 fill, centred by a 2-pixel inset ((12−8)/2); layer 2 is the black check
     * shadow; layer 3 is the check, drawn 2 pixels above the shadow. setState runs last because it
     * reads layers 1 to 3.
     */
    public Checkbox() {
        ns.addSprite(new Quad(12, 12, ButtonDisplay.UP_DEFAULT), 0, 0);
        ns.addSprite(new Quad(8, 8, ButtonDisplay.DOWN_DEFAULT), 2, 2);

        Sprite checkShadow = TextureAtlasManager.get().createSprite("checkmark", LightingScheme.LightLayer.NONE);
        checkShadow.setColor(Color.BLACK);

        ns.addSprite(checkShadow, -2, 0);
        ns.addSprite(TextureAtlasManager.get().createSprite("checkmark", LightingScheme.LightLayer.NONE), -2, 2);

        setState(CheckState.OPEN_ACTIVE);
    }

    public enum CheckState {
        OPEN_ACTIVE, CHECKED_ACTIVE, INACTIVE, OCCUPIED
    }

    public CheckState state;

    /**
     * Frame layer 0 is never hidden here. OCCUPIED shows a gray check with no fill or shadow,
     * while CHECKED_ACTIVE shows a white check over the fill and shadow.
     */
    public void setState(CheckState state) {
        this.state = state;
        switch (state) {
            case OPEN_ACTIVE:
                ns.setSpriteVisible(1, true);
                ns.setSpriteVisible(2, false);

                ns.setSpriteVisible(3, false);
                break;
            case CHECKED_ACTIVE:
                ns.setSpriteVisible(1, true);
                ns.setSpriteVisible(2, true);

                ns.getSprite(3).setColor(Color.WHITE);
                ns.setSpriteVisible(3, true);
                break;
            case INACTIVE:
                ns.setSpriteVisible(1, false);
                ns.setSpriteVisible(2, false);

                ns.setSpriteVisible(3, false);
                break;
            case OCCUPIED:
                ns.setSpriteVisible(1, false);
                ns.setSpriteVisible(2, false);

                ns.getSprite(3).setColor(Color.GRAY);
                ns.setSpriteVisible(3, true);
                break;
        }
    }

    public abstract static class CheckboxCheckerAction {
        public abstract boolean check();
    }

    public static class CheckboxButtonDisplay implements IButtonDisplay {
        private Checkbox checkbox;
        private ButtonAction action;
        private CheckboxCheckerAction checkerAction;

        public CheckboxButtonDisplay(Checkbox checkbox, ButtonAction action, CheckboxCheckerAction checkerAction) {
            this.checkbox = checkbox;
            this.action = action;
            this.checkerAction = checkerAction;
        }

        @Override
        public void setDown(boolean pressed) {
            // The fill takes the up color while pressed and the down color otherwise. The state
            // changes only on release, and only while the action is enabled.
            checkbox.ns.getSprite(1).setColor(pressed ? ButtonDisplay.UP_DEFAULT : ButtonDisplay.DOWN_DEFAULT);

            if (!pressed && action.isEnabled()) {
                checkbox.setState(checkerAction.check() ? CheckState.CHECKED_ACTIVE : CheckState.OPEN_ACTIVE);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            // A disabled box maps checked to OCCUPIED and unchecked to INACTIVE; an enabled box
            // maps them to CHECKED_ACTIVE or OPEN_ACTIVE.
            if (!enabled) {
                checkbox.setState(checkerAction.check() ? CheckState.OCCUPIED : CheckState.INACTIVE);
            } else {
                checkbox.setState(checkerAction.check() ? CheckState.CHECKED_ACTIVE : CheckState.OPEN_ACTIVE);
            }
        }

        float hoverTime;
        boolean hovered;
        Color tmpColor = new Color();

        @Override
        public void setHover(boolean hover) {
            if (hover != hovered) hoverTime = 0;

            hovered = hover;
        }

        @Override
        public void update(float delta) {
            if (action.isHovered() && action.isEnabled()) {
                hoverTime += delta;
                // sin(hoverTime × 12) repeats every 2π/12 ≈ 0.52 s. Its −1..1 value goes to
                // Range.toScale with those bounds, and the result weights the lerp from the up
                // color toward white.
                float t = Range.toScale(MathUtils.sin(hoverTime * 12), -1, 1);
                tmpColor.set(ButtonDisplay.UP_DEFAULT).lerp(Color.WHITE, t);
            } else {
                if (action.isEnabled())
                    tmpColor.set(ButtonDisplay.UP_DEFAULT);
                else
                    tmpColor.set(ButtonDisplay.DISABLED_DEFAULT);
            }

            // Only frame layer 0 is recolored here, and setState never changes its color.
            checkbox.ns.getSprite(0).setColor(tmpColor);
        }
    }
}
