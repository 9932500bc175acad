/*
 * Gives a one-page dog card layout its hardcoded behavior. Each label in the element enum names a
 * layout element, and createHardcodeBindings attaches a binding to it. Each binding runs with the
 * world, the element's data entity and its display entity. Most bindings add DogDataListener or
 * PageTurnListener components whose actions capture that element's Display, Button or text, so
 * later dog changes and page-turn progress are written straight into those objects. The main page
 * binding sets the page-turn system's visible count to 1 and trims the shared pages-to-show list.
 * The right-edge hang bindings read the total and visible counts at the moment they run, so their
 * thresholds reflect whatever the system holds then. addSystems registers the systems these
 * components rely on.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.PositionLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogCardPageSystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem;
import com.df.dogsledsaga.systems.menu.dogcard.PageTurnListenerSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class DogCardOneSupportPack extends LayoutSupportPack {
    /**
     * Labels for every element this pack can bind; getElementLabels hands all of them to the
     * layout machinery.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg, hang_r2, hang_r2_shadow, hang_r1, hang_r1_shadow, hang_l2, hang_l2_shadow, hang_l1, hang_l1_shadow, main_page, anim_page,
        portrait_shadow, banner_shadow, header_banner, paw, dog_portrait_frame, dog_portrait_bg, dog_portrait, dog_name, right_arrow,
        left_arrow
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        // Layout resource whose elements the labels below refer to.
        return "dog-details-1page";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
        // One hide binding instance is shared by three elements; this works because it receives
        // the world and entity ids on each call.
        LayoutHardcodeBindings.ElementHardcodeBinding hideElementAction = new LayoutHardcodeBindings.HideElementHardcodeBinding();
        bindings.addAction(Element.bg, hideElementAction);
        bindings.addAction(Element.dog_portrait_bg, hideElementAction);
        bindings.addAction(Element.dog_portrait, hideElementAction);
        // Makes the name visible, then registers a listener so each new dog rewrites the name
        // text.
        bindings.addAction(Element.dog_name, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getEntity(elementID).getComponent(Display.class);
                display.visible = true;
                // The sync component is fetched once and captured, so every later dog change
                // writes into this same text object.
                TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textDisplayLayoutSync = world.getMapper(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(elementID);
                DogDataListenerSystem.DogDataListener dogDataListener = world.edit(elementID).create(DogDataListenerSystem.DogDataListener.class);
                dogDataListener.setNewDogDataAction = new DogDataListenerSystem.DogDataListener.SetNewDogDataAction() {
                    @Override
                    public void set(DogData dogData) {
                        textDisplayLayoutSync.text.setSegments(TextSegmentFactory.getDogNameDarkSegment(dogData));
                    }
                };
                return true;
            }
        });
        // On each dog change the frame's displayable is replaced by a freshly built portrait,
        // discarding the sprite loaded from the layout.
        bindings.addAction(Element.dog_portrait_frame, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                DogDataListenerSystem.DogDataListener dogDataListener = world.edit(elementID).create(DogDataListenerSystem.DogDataListener.class);
                dogDataListener.setNewDogDataAction = new DogDataListenerSystem.DogDataListener.SetNewDogDataAction() {
                    @Override
                    public void set(DogData dogData) {
                        display.displayable = DogPortraitFactory.createDogPortrait(dogData);
                    }
                };
                return true;
            }
        });
        bindings.addAction(Element.left_arrow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                Button button = world.getMapper(Button.class).get(elementID);
                // Hit area is the arrow sprite plus 10 on each side, e.g. a 16x12 arrow gets a
                // 36x32 rectangle; the sprite must already be set or getWidth fails.
                button.yPad = 10;
                button.xPad = 10;
                button.rectangle.width = display.displayable.getWidth() + button.xPad * 2;
                button.rectangle.height = display.displayable.getHeight() + button.yPad * 2;
                // The replacement action reuses the display of the action the layout installed, so
                // button.action must be non-null here; clicking turns back one page.
                button.action = new ButtonAction(button.action.getDisplay()) {
                    @Override
                    public void act() {
                        world.getSystem(PageTurnListenerSystem.class).turnPage(-1);
                    }
                };
                // Links the new action to its button, since the constructor only received the
                // display.
                button.action.setButton(button);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction() {
                    @Override
                    public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir) {
                        // Enabled only when a page exists before the current index. When disabled,
                        // the arrow fades out during the turn, e.g. prog 0.25 gives alpha 0.75,
                        // and it is hidden once prog reaches 1.
                        boolean enabled = index > 0;
                        display.visible = enabled || prog < 1f;
                        display.alpha = enabled ? 1f : 1f - prog;
                        button.action.setEnabled(enabled);
                    }
                };
                return true;
            }
        });
        bindings.addAction(Element.right_arrow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                Button button = world.getMapper(Button.class).get(elementID);
                button.yPad = 10;
                button.xPad = 10;
                button.rectangle.width = display.displayable.getWidth() + button.xPad * 2;
                button.rectangle.height = display.displayable.getHeight() + button.yPad * 2;
                button.action = new ButtonAction(button.action.getDisplay()) {
                    @Override
                    public void act() {
                        world.getSystem(PageTurnListenerSystem.class).turnPage(1);
                    }
                };
                button.action.setButton(button);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction() {
                    @Override
                    public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir) {
                        // Enabled while pages remain past the visible window, e.g. index 2,
                        // visibleCount 1, totalCount 3 gives 3 < 3, so the arrow is disabled and
                        // fades out as the turn finishes.
                        boolean enabled = index + visibleCount < totalCount;
                        display.visible = enabled || prog < 1f;
                        display.alpha = enabled ? 1f : 1f - prog;
                        button.action.setEnabled(enabled);
                    }
                };
                return true;
            }
        });
        // Main page: wraps the layout sprite in a NestedSprite held by its DogCardPage, limits the
        // card to one visible page, and turns the element into a page-turn button.
        bindings.addAction(Element.main_page, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                NestedSprite ns = new NestedSprite();
                ns.addSprite(display.displayable);
                display.displayable = ns;
                // One page shown at a time; the right-edge hang thresholds and the arrows' enable
                // checks use this count.
                world.getSystem(PageTurnListenerSystem.class).setVisibleCount(1);
                Array<DogCardThreeSupportPack.DogCardPageType> pagesToShow = world.getSystem(DogCardPageSystem.class).getPagesToShow();
                // removeValue with identity false compares by equals and removes only the first
                // match, leaving the other page types in the shared list.
                pagesToShow.removeValue(DogCardThreeSupportPack.DogCardPageType.Status, false);
                pagesToShow.removeValue(DogCardThreeSupportPack.DogCardPageType.Record, false);
                pagesToShow.removeValue(DogCardThreeSupportPack.DogCardPageType.Edit, false);
                EntityEdit e = world.edit(elementID);
                DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
                // Index 0 marks this as the page in the resting, visible slot.
                dogCardPage.positionIndex = 0;
                dogCardPage.element = Element.main_page;
                dogCardPage.ns = ns;
                // A listener with no action; the entity still gets the component even though
                // nothing is set on it here.
                e.create(PageTurnListenerSystem.PageTurnListener.class);
                Button button = world.getMapper(Button.class).get(elementID);
                // The button is silent, passes events on and blocks other button input. Its action
                // is the shared page-turn action.
                button.playSound = false;
                button.bubbleEvents = true;
                button.blockButtonInput = true;
                button.action = new DogCardThreeSupportPack.PageTurnButtonAction(world);
                button.action.setButton(button);
                return true;
            }
        });
        // Animation page used for the turn effect. Its position and slot are rewritten from the
        // turn direction on every progress update.
        bindings.addAction(Element.anim_page, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                NestedSprite ns = new NestedSprite();
                ns.addSprite(display.displayable);
                display.displayable = ns;
                PositionData positionData = world.getMapper(PositionData.class).get(dataID);
                PositionLayoutSyncSystem.PositionSync positionSync = world.getMapper(PositionLayoutSyncSystem.PositionSync.class).get(elementID);
                // Folds the layout x offset into the stored x and zeroes it, so positionData.x
                // alone is the base used for the resting and leftward/rightward x below.
                positionData.x += positionSync.layoutXOffset;
                positionSync.layoutXOffset = 0;
                EntityEdit e = world.edit(elementID);
                DogCardPageSystem.DogCardPage dogCardPage = e.create(DogCardPageSystem.DogCardPage.class);
                dogCardPage.positionIndex = -1;
                // Tagged with main_page, not anim_page.
                dogCardPage.element = Element.main_page;
                dogCardPage.ns = ns;
                PageTurnListenerSystem.PageTurnListener pageTurnListener = e.create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new PageTurnListenerSystem.PageTurnListener.PageTurnAction() {
                    @Override
                    public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir) {
                        // Alpha runs from 1 at prog 0 down to 0 at prog 1, eased by pow3Out on the
                        // inverted progress.
                        display.alpha = Interpolation.pow3Out.apply(1f - prog);
                        // For dir 1 the page sits at slot -1; any other direction puts it at slot
                        // 1.
                        dogCardPage.positionIndex = dir == 1 ? -1 : 1;
                        dogCardPage.leftwardX = dogCardPage.rightwardX = positionData.x;
                        // Resting point is 32 units off the base, opposite to the slot side, e.g.
                        // base x 100 with dir 1 gives restingX 68, and any other dir gives 132.
                        dogCardPage.restingX = (dir != 1 ? 1 : -1) * 32 + positionData.x;
                    }
                };
                return true;
            }
        });
        // Left hang cards take threshold 2 for the outer card and 1 for the inner card, with flag
        // true; each shadow gets the same arguments so it tracks its card.
        bindings.addAction(Element.hang_l2, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(2, true, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_l2_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(2, true, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_l1, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(1, true, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_l1_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(1, true, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_r2, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
                // Threshold counts back from the last window start, e.g. totalCount 5,
                // visibleCount 1 gives 2 here, and 3 for the inner r1 card.
                int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 2;
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(thresh, false, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_r2_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
                int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 2;
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(thresh, false, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_r1, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
                int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 1;
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(thresh, false, display);
                return true;
            }
        });
        bindings.addAction(Element.hang_r1_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                PageTurnListenerSystem.PageTurnListener pageTurnListener = world.edit(elementID).create(PageTurnListenerSystem.PageTurnListener.class);
                PageTurnListenerSystem pageTurnListenerSystem = world.getSystem(PageTurnListenerSystem.class);
                int thresh = pageTurnListenerSystem.getTotalCount() - pageTurnListenerSystem.getVisibleCount() - 1;
                pageTurnListener.action = new DogCardThreeSupportPack.EdgeHangCardPageTurnAction(thresh, false, display);
                return true;
            }
        });
        return bindings;
    }

    /**
     * Must be called while building the world configuration, because the bindings above fetch
     * these systems with world.getSystem. It also registers the systems of the harness color pack.
     */
    public static void addSystems(WorldConfigurationBuilder configBuilder) {
        configBuilder.with(new DogDataListenerSystem());
        configBuilder.with(new PageTurnListenerSystem());
        configBuilder.with(new DogCardPageSystem());
        configBuilder.with(new DogDisplaySystem());
        HarnessColorEditSupportPack.addSystems(configBuilder);
    }
}
