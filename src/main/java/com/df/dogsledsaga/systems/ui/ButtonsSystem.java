/*
 * Keeps a caller-supplied list of Button components in step with entities that have a Button. Each
 * frame while the screen is active, it updates their rectangles and actions. Entities are handled
 * from last to first, and currentLayer rises to the highest layer seen; afterwards, hovered
 * buttons on lower layers are unhovered. It tracks one click-anywhere button, kept at the end of
 * the list, and an optional home button. Selection requests are forwarded to a UIInputActions
 * object that must be set from outside.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.actions.UIInputActions;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class ButtonsSystem extends BaseEntitySystem {

    private static final String TAG = "ButtonsSystem";

    ComponentMapper<Button> bMapper;
    ComponentMapper<Position> pMapper;

    /**
     * Supplied by the constructor; inserted and removed add and drop entries, so anyone holding
     * this Array sees the live set.
     */
    private Array<Button> buttons;
    /**
     * Lets removed find the Button by entity id.
     */
    private IntMap<Button> entityIDButtonMap = new IntMap<>();
    private int currentLayer = 0;

    private boolean screenActive;
    private Button clickAnywhereButton;

    private Button homeButton;

    private UIInputActions actions;


    public ButtonsSystem(Array<Button> buttons) {
        super(Aspect.all(Button.class));
        this.buttons = buttons;
    }

    @Override
    protected void begin() {
        // Reset every frame so that process can raise currentLayer to this frame's highest layer.
        currentLayer = 0;

        // Moves the click-anywhere button to the end, so buttons.peek() returns it.
        if ((clickAnywhereButton != null && !Objects.equals(buttons.peek(), clickAnywhereButton))) {
            buttons.removeValue(clickAnywhereButton, false);
            buttons.add(clickAnywhereButton);
        }
    }

    @Override
    protected void processSystem() {
        processEntities(getSubscription().getEntities());
    }

    protected final void processEntities(IntBag entities) {
        final int[] a = entities.getData();

        // Runs from last to first. currentLayer only covers entities already visited, which is the
        // value setClickAnywhereButton sees during the pass.
        for (int i = entities.size() - 1; i >= 0; i--) {
            process(a[i]);
        }
    }

    protected void process(int e) {
        Button button = bMapper.get(e);

        if (button.layer > currentLayer) currentLayer = button.layer;

        Position p = pMapper.get(e);

        // Places the rectangle at the entity position minus padding; for example, x 100 with xPad
        // 4 gives rectangle.x 96.
        if (!button.ignoreEntityPos && p != null) {
            button.rectangle.x = p.x - button.xPad;
            button.rectangle.y = p.y - button.yPad;
        }

        if (button.clickAnywhere && !Objects.equals(clickAnywhereButton, button)) setClickAnywhereButton(button);

        button.action.setButton(button);
        button.action.update(world.delta);
    }

    @Override protected void end() {
        super.end();

        // Once every button has raised currentLayer, a hovered button on a lower layer loses
        // hover. With layers 0 and 2, layer-0 buttons are unhovered.
        for (Button b : buttons) {
            if (b.layer < currentLayer && b.hovered) b.action.setHovered(false);
        }
    }

    /**
     * When this is false, Artemis skips begin, processSystem and end, so nothing updates while the
     * screen is inactive.
     */
    @Override protected boolean checkProcessing() {
        return screenActive;
    }

    @Override protected void inserted(int e) {
        Button b = bMapper.get(e);
        if (b.action != null) b.action.setButton(b);

        buttons.add(b);
        entityIDButtonMap.put(e, b);

        if (b.clickAnywhere) setClickAnywhereButton(b);
    }

    @Override protected void removed(int e) {
        Button b = entityIDButtonMap.remove(e);

        buttons.removeValue(b, false);

        if (Objects.equals(clickAnywhereButton, b)) {
            clickAnywhereButton = null;
        } 
    }

    public int getCurrentLayer() {
        return currentLayer;
    }

    public Array<Button> getButtons() {
        return buttons;
    }

    public Button getClickAnywhereButton() {
        return clickAnywhereButton;
    }

    /**
     * Clears hover on every button, then lets actions choose the first valid button on
     * currentLayer; only the clearing happens if actions is unset.
     */
    public void selectHomeButton() {
        for (Button b : buttons) {
            b.action.setHovered(false);
        }

        if (actions != null) {
            actions.setToFirstValidButtonByLayer(currentLayer);
        }
    }

    public void setActions(UIInputActions actions) {
        this.actions = actions;
    }

    public void setScreenActive(boolean screenActive) {
        this.screenActive = screenActive;
    }

    public boolean isScreenActive() {
        return screenActive;
    }

    /**
     * Falls back to the first listed button, or null when the list is empty.
     */
    public Button getHomeButton() {
        return homeButton != null ? homeButton : buttons.size == 0 ? null : buttons.first();
    }

    public void setHomeButton(Button homeButton) {
        this.homeButton = homeButton;
    }

    public void setCurrentButton(Button b) {if (actions != null) actions.setCurrentButton(b);}

    // Let's assume the desired wiggle will be an integer (1, -1, 0)
    public static int getWiggle(float time, float dur, float dist) {
        // The fraction 1 - time/dur goes through Range.toRange with bounds 0 and 3π/2. The cosine
        // of that angle times dist is rounded to an int.
        return Math.round(MathUtils.cos(Range.toRange(1 - time / dur, 0, 3*MathUtils.HALF_PI)) * dist);
    }

    public static int getWiggle(float time) { return getWiggle(time, ButtonDisplay.WIGGLE_ANIM_DUR, ButtonDisplay.WIGGLE_ANIM_DIST); }

    /**
     * The debug log fires only when the old and new buttons both sit on currentLayer. Replacement
     * needs b.clickAnywhere plus either no current button or b.layer >= currentLayer; with
     * currentLayer 2, a layer-1 button does not replace an existing one.
     */
    public void setClickAnywhereButton(Button b) {
        if (clickAnywhereButton != null && currentLayer == clickAnywhereButton.layer && currentLayer == b.layer) {
              Gdx.app.debug(TAG, "two click anywhere buttons in layer " + currentLayer + "!");
        }

        if (b.clickAnywhere && (clickAnywhereButton == null || b.layer >= currentLayer)) {
            clickAnywhereButton = b;
        }
    }

    /**
     * Requires setActions to have been called first.
     */
    public Button getCurrentButton() {
        return actions.getCurrentButton();
    }
}
