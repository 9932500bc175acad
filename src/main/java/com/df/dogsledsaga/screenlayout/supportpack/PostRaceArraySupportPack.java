/*
 * Sets up the "post-race-dog-page-array" layout. Its elements are tagged for lookup by other code,
 * and every element except the replay and continue buttons gets a hide binding. The arrow
 * underlays are turned into edge-pinned scroll indicators. Replay and continue call restart and
 * advance on PostRaceScreenOverseerSystem. The array zone becomes a throttled scroll surface that
 * forwards scrolls to the same system. Each per-update action keys off whether an entity is
 * registered under the "PostRaceArray" tag, which gates button enabling, button visibility and the
 * arrow indicators.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceArraySystem;
import com.df.dogsledsaga.systems.postrace.PostRaceScreenOverseerSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;
import com.df.dogsledsaga.utils.NestedSpriteUtils;

public class PostRaceArraySupportPack extends LayoutSupportPack {
    /**
     * These tag names are the lookup keys other code uses, so they must stay in step with their
     * readers.
     */
    public static final String ARRAY_TAG = "PostRaceArrayZone";
    public static final String DOG_TAG = "PostRaceArrayDogZone";
    public static final String NAME_TAG = "PostRaceArrayNameZone";
    public static final String OKAY_BUTTON_TAG = "PostRaceArrayOkayButton";
    public static final String REPLAY_BUTTON_TAG = "PostRaceArrayReplayButton";
    public static final String SCROLL_DN = "PostRaceArrayScrollDn";
    public static final String SCROLL_UP = "PostRaceArrayScrollUp";


    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "post-race-dog-page-array";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        bindings.addAction(Element.dog_name, new LayoutHardcodeBindings.SetTagHardcodeBinding(NAME_TAG));

        bindings.addAction(Element.dog, new LayoutHardcodeBindings.SetTagHardcodeBinding(DOG_TAG));

        bindings.addAction(Element.array_zone,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceArraySupportPack.ARRAY_TAG));

        bindings.addAction(Element.replay_button,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceArraySupportPack.REPLAY_BUTTON_TAG));
        bindings.addAction(Element.continue_button,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceArraySupportPack.OKAY_BUTTON_TAG));

        bindings.addAction(Element.arrow_underlay_up,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceArraySupportPack.SCROLL_UP));
        bindings.addAction(Element.arrow_underlay_down,
                new LayoutHardcodeBindings.SetTagHardcodeBinding(PostRaceArraySupportPack.SCROLL_DN));




        // One hide instance is shared by every element. Replay and continue are skipped because
        // their Update actions below set their visibility.
        LayoutHardcodeBindings.HideElementHardcodeBinding hide = new LayoutHardcodeBindings.HideElementHardcodeBinding();
        for (Element element : Element.values()) {
            // The arrow_up and arrow_down elements are hidden here as well;
            // ScrollIndicatorHardcodeBinding reuses their sprites inside the underlay's nested
            // sprite.
            if (element == Element.replay_button || element == Element.continue_button) continue;
            bindings.addAction(element, hide);
        }


        // The boolean selects the direction, so false gives the down indicator.
        bindings.addAction(Element.arrow_underlay_down, new ScrollIndicatorHardcodeBinding(false));
        bindings.addAction(Element.arrow_underlay_up, new ScrollIndicatorHardcodeBinding(true));

        bindings.addAction(Element.continue_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Button button = getComponent(world, Button.class, elementID);
                // The current display is kept and re-attached after the action is swapped, so the
                // button keeps its visuals.
                final IButtonDisplay buttonDisplay = button.action.getDisplay();
                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        world.getSystem(PostRaceScreenOverseerSystem.class).advance();
                    }
                };
                button.action.setDisplay(buttonDisplay);
                button.action.setButton(button);


                final Display display = getComponent(world, Display.class, elementID);
                final TagManager tagManager = world.getSystem(TagManager.class);
                world.edit(elementID).create(Update.class).action = new Update.Action() {

                    @Override
                    public void update(World world) {
                        // The button is shown and clickable only while an entity is tagged
                        // "PostRaceArray"; this is checked on every update, so it follows that tag
                        // appearing or going away.
                        final boolean active = tagManager.isRegistered("PostRaceArray");
                        display.visible = active;
                        button.action.setEnabled(active);

                    }
                };

                return true;
            }
        });

        bindings.addAction(Element.replay_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Button button = getComponent(world, Button.class, elementID);
                final IButtonDisplay buttonDisplay = button.action.getDisplay();
                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        // Replay mirrors continue, except the press calls restart instead of
                        // advance.
                        world.getSystem(PostRaceScreenOverseerSystem.class).restart();
                    }
                };
                button.action.setDisplay(buttonDisplay);
                button.action.setButton(button);


                final Display display = getComponent(world, Display.class, elementID);
                final TagManager tagManager = world.getSystem(TagManager.class);
                world.edit(elementID).create(Update.class).action = new Update.Action() {

                    @Override
                    public void update(World world) {
                        final boolean active = tagManager.isRegistered("PostRaceArray");
                        display.visible = active;
                        button.action.setEnabled(active);

                    }
                };

                return true;
            }
        });

        bindings.addAction(Element.array_zone, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {


                Button button = getComponent(world, Button.class, elementID);
                // The zone acts as a silent scroll surface, with its blocking flags set on.
                button.playSound = false;
                button.blockButtonInput = true;
                button.blockTouchGravity = true;
                // The hit rectangle is sized from the layout data entity (dataID), not from the
                // element entity.
                CustomDisplayData customDisplayData = getComponent(world, CustomDisplayData.class, dataID);
                button.rectangle.setWidth(customDisplayData.w);
                button.rectangle.setHeight(customDisplayData.h);
                // Clicks do nothing; only scroll and hover are overridden.
                button.action = new ScrollButtonAction() {
                    float delay;

                    @Override
                    public void act() {
                    }

                    @Override
                    public void setHovered(boolean hovered) {
                        super.setHovered(hovered);
                        // The block flag is set again whenever the pointer leaves, so it is true
                        // after every hover.
                        if (!hovered) {
                            button.blockButtonInput = true;
                        }
                    }

                    @Override
                    public void scroll(int dir) {
                        // A scroll passes only after the delay has run out. With 1/15 s ≈ 0.067 s,
                        // two wheel ticks 0.03 s apart forward only the first, which allows about
                        // 15 scroll steps a second.
                        if (!(delay > 0)) {
                            super.scroll(dir);
                            world.getSystem(PostRaceScreenOverseerSystem.class).scroll(dir);
                            delay = 1 / 15f;
                        }
                    }

                    @Override
                    public void update(float delta) {
                        super.update(delta);
                        // The delay counts down by the frame delta and may go below zero, which
                        // the check above still treats as ready.
                        if (delay > 0) delay -= delta;
                    }
                };
                button.action.setButton(button);


                final TagManager tagManager = world.getSystem(TagManager.class);
                world.edit(elementID).create(Update.class).action = new Update.Action() {

                    @Override
                    public void update(World world) {
                        final boolean active = tagManager.isRegistered("PostRaceArray");
                        // Unlike the buttons, the zone only toggles whether it is enabled and
                        // never changes its visibility.
                        button.action.setEnabled(active);
                    }
                };

                return true;
            }
        });

        return bindings;
    }

    private enum Element implements LayoutHardcodeBindings.IElementLabel {dog_name, dog, arrow_underlay_down, arrow_underlay_up, arrow_down, arrow_up, array_zone, replay_button, continue_button}

    /**
     * This is an inner class, so it can call the outer pack's getComponent and
     * getElementIDForElement.
     */
    private class ScrollIndicatorHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        private final boolean up;

        public ScrollIndicatorHardcodeBinding(boolean up) {
            this.up = up;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {

            Display display = getComponent(world, Display.class, elementID);

            // The arrow sprite comes from the matching arrow element, and the quad comes from this
            // underlay element.
            Element element = up ? Element.arrow_up : Element.arrow_down;
            Sprite arrowSprite = getComponent(world, SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync.class,
                    getElementIDForElement(world, element)).sprite;
            Quad quad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementID).quad;
            // The underlay quad is drawn at 0.85 alpha.
            quad.setAlpha(.85f);
            // The quad and arrow are combined into one nested sprite, centred on both axes, which
            // replaces the element's displayable.
            NestedSprite ns = new NestedSprite();
            ns.addSprite(quad);
            ns.addSprite(arrowSprite);

            NestedSpriteUtils.centerChildrenHor(ns);
            NestedSpriteUtils.centerChildrenVert(ns);
            display.displayable = ns;
            // The indicator is moved to the UI_F z layer.
            world.getSystem(SpriteRenderSystem.class).moveZ(elementID, ZList.UI_F);

            EntityEdit edit = world.edit(elementID);
            // The indicator is pinned to the top edge for up and the bottom edge for down, using
            // the quad's height.
            EdgePinUI edgePin = edit.create(EdgePinUI.class);
            edgePin.vLocation = up ? EdgePinUI.VAlign.TOP : EdgePinUI.VAlign.BOTTOM;
            edgePin.vAlign = up ? EdgePinUI.VAlign.TOP : EdgePinUI.VAlign.BOTTOM;
            edgePin.h = (int) quad.getHeight();

            final TagManager tagManager = world.getSystem(TagManager.class);

            // Show the arrow only while there is another page to scroll to in its direction
            edit.create(Update.class).action = new Update.Action() {
                @Override
                public void update(World world) {
                    boolean visible = false;
                    if (tagManager.isRegistered("PostRaceArray")) {
                        PostRaceArraySystem.PostRaceArray array = getComponent(world, PostRaceArraySystem.PostRaceArray.class,
                                tagManager.getEntity("PostRaceArray").getId());
                        // With pageIDs.size 3, index 0 shows only down, index 2 shows only up, and
                        // index 1 shows both. With a size of 1 and index 0, neither arrow shows.
                        if ((up && array.selectedDogIndex != 0) || (!up && array.selectedDogIndex != array.pageIDs.size - 1))
                            visible = true;
                    }
                    // Without a "PostRaceArray" entity, both arrows stay hidden.
                    display.visible = visible;
                }
            };

            return true;
        }
    }
}
