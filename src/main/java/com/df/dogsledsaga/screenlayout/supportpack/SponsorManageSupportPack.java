/*
 * Connects the sponsor-management screen layout to the live upgrade state. createHardcodeBindings
 * gives each named layout element a binding. When the binding acts, it installs a button action
 * and/or a SponsorManageStateListener. Each listener reads SponsorManageStateSystem (selected
 * upgrade, active slots and bridges, group indexes, previous row data) and updates text,
 * visibility, colors and positions. Slot faces and bridges form an active row and an inactive row.
 * For an upgrade that spans several slots, only its first face is clickable; that face's button
 * covers the whole group and moves all of its parts when the upgrade changes rows. goBack asks for
 * confirmation while inactive upgrades remain; otherwise it leaves the screen and saves team data.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.BaseSystem;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.SponsorCompany;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.ButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.menu.SponsorManageStateSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;

/**
 * Layout support pack whose Element enum labels the layout's elements; subclasses can supply an
 * upward pack through getUpwardLayoutSupportPack to enable the page-up button.
 */
public class SponsorManageSupportPack extends LayoutSupportPack {
    private static final String TAG = SponsorManageSupportPack.class.getSimpleName();
    private static final boolean TESTING = false;

    @Override
    public void show(World world) {
        super.show(world);
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        // Every Element constant is offered as a label, and the bindings below also build names at
        // runtime with Element.valueOf, which throws IllegalArgumentException for any name not
        // declared in the enum.
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        // Base name of the layout loaded for this screen; its element names must match the Element
        // constants.
        return "sponsor-manage-screen";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        // One hide binding instance is shared by the page-down button and, when no upward pack
        // exists, the page-up button.
        LayoutHardcodeBindings.HideElementHardcodeBinding hideElementHardcodeBinding = new LayoutHardcodeBindings.HideElementHardcodeBinding();
        // Face bindings take a zero-based slot index and a row flag: three faces in the active
        // row, six in the inactive row. Bridge j sits between face j and face j+1, giving two
        // active and five inactive bridges.
        bindings.addAction(Element.active_face1, new SlotFaceBinding(0, true));
        bindings.addAction(Element.active_face2, new SlotFaceBinding(1, true));
        bindings.addAction(Element.active_face3, new SlotFaceBinding(2, true));
        bindings.addAction(Element.active_bridge1, new SlotBridgeBinding(0, true));
        bindings.addAction(Element.active_bridge2, new SlotBridgeBinding(1, true));
        bindings.addAction(Element.inactive_face1, new SlotFaceBinding(0, false));
        bindings.addAction(Element.inactive_face2, new SlotFaceBinding(1, false));
        bindings.addAction(Element.inactive_face3, new SlotFaceBinding(2, false));
        bindings.addAction(Element.inactive_face4, new SlotFaceBinding(3, false));
        bindings.addAction(Element.inactive_face5, new SlotFaceBinding(4, false));
        bindings.addAction(Element.inactive_face6, new SlotFaceBinding(5, false));
        bindings.addAction(Element.inactive_bridge1, new SlotBridgeBinding(0, false));
        bindings.addAction(Element.inactive_bridge2, new SlotBridgeBinding(1, false));
        bindings.addAction(Element.inactive_bridge3, new SlotBridgeBinding(2, false));
        bindings.addAction(Element.inactive_bridge4, new SlotBridgeBinding(3, false));
        bindings.addAction(Element.inactive_bridge5, new SlotBridgeBinding(4, false));

        bindings.addAction(Element.add_remove_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                final Button button = getComponent(world, Button.class, elementID);
                final TextButtonDisplay buttonDisplay = getComponent(world, ButtonDisplayLayoutSyncSystem.ButtonDisplayLayoutSync.class, elementID).buttonDisplay;
                // The action is created once, but the state system is fetched on every click, so
                // the click always acts on whatever upgrade is selected at that moment.
                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        SponsorManageStateSystem stateSystem = world.getSystem(SponsorManageStateSystem.class);
                        stateSystem.swapSelectedUpgrade();
                    }
                };
                // Linking the display and button to the action lets later setEnabled calls from
                // the listener below reach them.
                button.action.setDisplay(buttonDisplay);
                button.action.setButton(button);

                // On each state notification, the button is enabled only when
                // canSwapSelectedUpgrade allows it. It reads "remove" for an active selection and
                // "add" otherwise. Text offsets are recomputed because the new string can have a
                // different width.
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        button.action.setEnabled(system.canSwapSelectedUpgrade());
                        buttonDisplay.getText().setString(system.isSelectedUpgradeActive() ? GameStrings.get("common-ui.remove") : GameStrings.get("common-ui.add"));
                        buttonDisplay.updateTextOffsets();
                    }
                };

                return true;
            }
        });
        // Fills the localized sponsorship-type message with the selected upgrade's sponsorship
        // name. With no selection, the element is hidden and its old text is left in place.
        bindings.addAction(Element.sponsorship_type, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        if (upgrade != null) {
                            Upgrade.SponsorshipType sponsorshipType = upgrade.sponsorshipType;
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                            text.setString(GameStrings.get("sponsor-manage-screen-layout.sponsorship-type-message", sponsorshipType.getDisplayName()));
                        }
                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });
        // Shows the number of slots the selected upgrade's sponsorship type occupies, passed as a
        // string into the localized template; hidden when nothing is selected.
        bindings.addAction(Element.sponsorship_type_sub, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        if (upgrade != null) {
                            Upgrade.SponsorshipType sponsorshipType = upgrade.sponsorshipType;
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                            text.setString(GameStrings.get("sponsor-manage-screen-layout.slots", String.valueOf(sponsorshipType.getSlots())));
                        }
                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });
        // Unlike the text bindings, this one edits the layout data entity (dataID). It stores the
        // icon name and the type ordinal as the sprite index. It then asks the sprite sync system
        // to process that data entity directly, so the element picks up the new sprite.
        bindings.addAction(Element.item_icon, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, final int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        if (upgrade != null) {
                            SpriteDisplayData spriteData = getComponent(world, SpriteDisplayData.class, dataID);
                            spriteData.name = upgrade.type.getIconName();
                            spriteData.index = upgrade.type.ordinal();
                            world.getSystem(SpriteDisplayLayoutSyncSystem.class).process(dataID);
                        }

                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });
        // Shows the display name of the sponsor company resolved from the selected upgrade; hidden
        // with no selection.
        bindings.addAction(Element.company_name, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        if (upgrade != null) {
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                            text.setString(SponsorCompany.getForUpgrade(upgrade).getDisplayName());
                        }
                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });
        // Shows the level and type name through a localized template and tints the outline with
        // the upgrade type's secondary color; hidden with no selection.
        bindings.addAction(Element.upgrade_type, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        if (upgrade != null) {
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                            text.setString(GameStrings.get("sponsor-manage-screen-layout.upgrade-description", String.valueOf(upgrade.lvl), upgrade.type.getDisplayName()));

                            text.setOutlineColor(upgrade.type.getSecondaryColor());
                        }
                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });
        // The label has no dynamic text; it only follows the selection's presence so it disappears
        // together with the effects value.
        bindings.addAction(Element.effects_label, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, final int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });
        // Shows the effects string Upgrade builds for the selected upgrade; hidden with no
        // selection.
        bindings.addAction(Element.effects_value, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                world.edit(elementID).create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                    @Override
                    public void act(SponsorManageStateSystem system) {
                        Upgrade upgrade = system.getSelectedUpgrade();
                        if (upgrade != null) {
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                            text.setString(Upgrade.getEffectsString(upgrade));
                        }
                        getComponent(world, Display.class, elementID).visible = upgrade != null;
                    }
                };
                return true;
            }
        });

        // The base class returns null here, so page-up is hidden unless a subclass supplies a pack
        // to scroll to; page-down is always hidden on this screen.
        final LayoutSupportPack upwardLayoutSupportPack = getUpwardLayoutSupportPack();
        if (upwardLayoutSupportPack != null) {
            bindings.addAction(Element.pg_up_button, new TeamManageSupportPack.ScrollScreenHardcodeBinding(true, this, upwardLayoutSupportPack));
        } else {
            bindings.addAction(Element.pg_up_button, hideElementHardcodeBinding);
        }
        bindings.addAction(Element.pg_down_button, hideElementHardcodeBinding);

        // The back button binding receives this pack, whose goBack override below decides between
        // confirming and leaving.
        bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

        return bindings;
    }

    /**
     * Subclass hook; returning null hides the page-up button in createHardcodeBindings.
     */
    protected LayoutSupportPack getUpwardLayoutSupportPack() {
        return null;
    }

    /**
     * Registers the state system that every binding here looks up with world.getSystem; it must be
     * in the world configuration before these bindings act.
     */
    public static void addSystems(WorldConfigurationBuilder configBuilder) {
        configBuilder.with(new BaseSystem[]{new SponsorManageStateSystem()});
    }

    @Override
    public void goBack(World world) {
        // prompt confirmation if any upgrades are inactive
        SponsorManageStateSystem system = world.getSystem(SponsorManageStateSystem.class);
        // While any upgrade sits in the inactive row, a confirmation pack is loaded on button
        // layer 2. Its confirm runs the base confirm and then calls this goBack again, which takes
        // the else branch only once the inactive list is empty.
        if (system.getInactiveUpgrades().size > 0) {
            new SponsorConfirmSupportPack() {
                @Override
                public void confirm(World world) {
                    super.confirm(world);
                    SponsorManageSupportPack.this.goBack(world);
                }
            }.setButtonLayer(2).load(world);
        } else {
            // With no inactive upgrades, the screen is left through the base goBack and team data
            // is saved right after.
            super.goBack(world);
            SaveDataManager.get().saveTeamData();
        }
    }

    /**
     * Width of a run of faces: the spacing between the first two active faces times (slots - 1),
     * plus one face width. Example: faces at x 10 and 40, width 24, three slots give 30 * 2 + 24 =
     * 84. It reads live Position values, not layout data.
     */
    private int getWidthForSlotCount(World world, int slots) {
        int face1ElementID = getElementIDForElement(world, Element.active_face1);
        float x1 = getComponent(world, Position.class, face1ElementID).x;
        float x2 = getComponent(world, Position.class, getElementIDForElement(world, Element.active_face2)).x;
        float w = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, face1ElementID).quad.getWidth();
        return (int) ((x2 - x1) * (slots - 1) + w);
    }

    /**
     * Centering shift for the inactive row, built from layout PositionData. A full row of six
     * faces is pitch * 5 + width; the filled part is pitch * (slots - 1) + width; half the
     * difference is the offset. Example: pitch 30, width 24, two filled: (174 - 54) / 2 = 60.
     */
    private int getInactiveRowOffset(World world, int slots) {
        int x1 = getComponent(world, PositionData.class, getDataIDForElement(world, Element.active_face1)).x;
        int x2 = getComponent(world, PositionData.class, getDataIDForElement(world, Element.active_face2)).x;
        float w = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, getElementIDForElement(world, Element.active_face1)).quad.getWidth();
        int fullRowW = (int) ((x2 - x1) * 5 + w);
        int currentRowW = (int) ((x2 - x1) * (slots - 1) + w);
        return (int) ((fullRowW - currentRowW) / 2f);
    }

    /**
     * Drives one bridge (and its edge) between two neighbouring faces of a row, showing it only
     * when the state system says the bridge is active.
     */
    private class SlotBridgeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        final int index;
        final boolean activeRow;

        public SlotBridgeBinding(int index, boolean activeRow) {
            this.index = index;
            this.activeRow = activeRow;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean act(final World world, int dataID, final int elementID) {
            EntityEdit e = world.edit(elementID);

            e.create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                // Starts as true, so the first inactive report hides the bridge; if it is active
                // at first, its laid-out visibility is kept.
                boolean wasActive = true;

                @Override
                public void act(SponsorManageStateSystem system) {
                    boolean active = system.isBridgeActive(index, activeRow);
                    if (active != wasActive) {
                        getComponent(world, Display.class, elementID).visible = active;

                        // The edge name is built from the row and the one-based index, e.g.
                        // inactive row, index 2 gives inactive_bridge_edge3.
                        int edgeID = getElementIDForElement(world, Element.valueOf((activeRow ? "active" : "inactive") + "_bridge_edge" + (index + 1)));
                        getComponent(world, Display.class, edgeID).visible = active;

                        wasActive = active;
                    }
                    if (active) {
                        // The bridge takes the colors of the upgrade in the slot after it (index +
                        // 1): secondary on the bridge, tertiary on its edge. An active bridge is
                        // assumed to have an upgrade there.
                        Upgrade.UpgradeType upgradeType = system.getUpgradeForSlot(index + 1, activeRow).type;

                        Quad quad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementID).quad;
                        quad.setColor(upgradeType.getSecondaryColor());

                        Element edgeElement = Element.valueOf((activeRow ? "active" : "inactive") + "_bridge_edge" + (index + 1));
                        int edgeElementID = getElementIDForElement(world, edgeElement);
                        quad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, edgeElementID).quad;
                        quad.setColor(upgradeType.getTertiaryColor());

                        // Inactive-row parts are placed at their layout x plus the centering
                        // offset for the current number of filled inactive slots, so the row stays
                        // centered as it fills.
                        if (!activeRow) {
                            int xOffset = getInactiveRowOffset(world, system.getTotalSlotsFilled(false));
                            getComponent(world, Position.class, elementID).x = getComponent(world, PositionData.class, dataID).x + xOffset;
                            getComponent(world, Position.class, edgeElementID).x = getComponent(world, PositionData.class, getDataIDForElement(world, edgeElement)).x + xOffset;
                        }
                    }
                }
            };

            return true;
        }
    }

    /**
     * Drives one slot face: its click action, a nested sprite with highlight and level label,
     * coloring, grouping of multi-slot upgrades and the move animation.
     */
    private class SlotFaceBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        /**
         * Move animation length in seconds (one twelfth of a second).
         */
        final float animDur = 1f / 12f;
        final int index;
        final boolean activeRow;

        /**
         * The upgrade that last started a move animation in this slot; it is cleared when the slot
         * goes inactive, so the next occupant can animate.
         */
        Upgrade prevUpgrade;
        /**
         * Reset to 0 when a move starts and advanced by world.delta inside the Update action; only
         * that action reads it.
         */
        float timeSinceChange = Float.MAX_VALUE;
        /**
         * Offset from the destination slot to the previous slot, applied to every grouped part at
         * the start of the move.
         */
        int animStartX, animStartY;

        public SlotFaceBinding(int index, boolean activeRow) {
            this.index = index;
            this.activeRow = activeRow;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean act(final World world, final int dataID, final int elementID) {
            EntityEdit e = world.edit(elementID);

            final SponsorManageStateSystem stateSystem = world.getSystem(SponsorManageStateSystem.class);
            final Button button = getComponent(world, Button.class, elementID);
            button.action = new ButtonAction() {
                @Override
                public void act() {
                    // The upgrade is looked up when clicked, so the click selects whatever
                    // currently occupies this slot.
                    stateSystem.setSelectedUpgrade(stateSystem.getUpgradeForSlot(index, activeRow));
                }
            };
            button.action.setButton(button);

            // These lists are shared by the wiggle display and the listener. The listener refills
            // them only for the first face of a group, with every face, bridge and edge in that
            // group. The flash, pivot and move animation then act on the whole group. Position
            // lists are filled in matching order.
            final Array<Display> displaysInButton = new Array<>(5);
            final Array<Quad> faceQuadsInButton = new Array<>(3);
            final Array<Quad> bridgeQuadsInButton = new Array<>(2);
            final Array<Position> positionsInButton = new Array<>(10);
            final Array<PositionData> positionsDatasInButton = new Array<>(10);


            // Base bridge color used while flashing; set to the group's secondary color by the
            // listener.
            final Color bridgeColor = new Color();
            // Sprite indexes in the nested sprite are 0 outer quad, 1 inner quad and 2 level
            // label; indexes 1 and 2 are toggled below for highlight and label.
            final NestedSprite ns = new NestedSprite();
            Quad outerQuad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementID).quad;
            // The inner quad is 4 pixels smaller and placed at 2,2, leaving a 2-pixel border of
            // the outer quad.
            Quad innerQuad = new Quad(outerQuad.getWidth() - 4, outerQuad.getHeight() - 4, outerQuad.getColor());
            final Text numLabelText = new Text("", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            numLabelText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
            numLabelText.setColor(outerQuad.getColor());

            ns.addSprite(outerQuad);
            ns.addSprite(innerQuad, 2, 2);
            ns.addSprite(numLabelText, outerQuad.getWidth() / 2f, outerQuad.getHeight() / 2f);
            WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay() {
                float selectedTime = 0f;

                @Override
                protected void setFlash(Color color) {
                    // Faces take the flash color directly, while bridges blend their base color
                    // toward flashColor by flashA, so bridges flash more softly than faces.
                    for (Quad quad : faceQuadsInButton)
                        quad.setColor(color);
                    tmpColor.set(bridgeColor).lerp(flashColor, flashA);
                    for (Quad quad : bridgeQuadsInButton)
                        quad.setColor(tmpColor);
                }

                @Override
                protected void setPivot(int pivot) {
                    // The pivot applies to every display collected for the group, so the group
                    // wiggles as one.
                    for (Display display : displaysInButton)
                        display.pivotY = pivot;
                }

                @Override
                public void update(float delta) {
                    super.update(delta);

                    // While this slot's upgrade is selected, the highlight blinks. selectedTime /
                    // 0.5, wrapped into 0..1, is under 2/3 for the first third of a second of each
                    // half-second cycle. Example: at 0.4 s the value is 0.8, so it is off. Leaving
                    // the selection resets the timer, so the blink restarts in the on phase.
                    Upgrade upgrade = stateSystem.getUpgradeForSlot(index, activeRow);
                    final boolean isSelectedUpgrade;
                    if (upgrade != null && Objects.equals(stateSystem.getSelectedUpgrade(), upgrade))
                        isSelectedUpgrade = true;
                    else
                        isSelectedUpgrade = false;

                    if (isSelectedUpgrade) {
                        selectedTime += delta;

                        boolean on = false;
                        if (Range.mod(selectedTime / 0.5f, 0, 1) < 2f / 3f)
                            on = true;

                        ns.setSpriteVisible(1, on);
                        // The upgrade cannot be null here because isSelectedUpgrade requires it;
                        // the label swaps colors to contrast with the highlight state.
                        numLabelText.setColor(on ? upgrade.type.getPrimaryColor() : upgrade.type.getSecondaryColor());
                    } else {
                        selectedTime = 0f;
                    }
                }
            };
            button.action.setDisplay(buttonDisplay);

            Display display = getComponent(world, Display.class, elementID);
            // The face element now draws the nested sprite instead of its plain quad.
            display.displayable = ns;

            e.create(SponsorManageStateSystem.SponsorManageStateListener.class).action = new SponsorManageStateSystem.SponsorManageStateListener.Action() {
                // Starts as true, like the bridge binding, so a slot that is inactive on the first
                // report gets hidden and disabled.
                boolean wasActive = true;

                @Override
                public void act(final SponsorManageStateSystem system) {
                    boolean active = system.isSlotActive(index, activeRow);
                    Element edgeElement = Element.valueOf((activeRow ? "active" : "inactive") + "_face_edge" + (index + 1));
                    int edgeElementID = getElementIDForElement(world, edgeElement);

                    // Enablement and visibility of the face and its edge are changed only when the
                    // active state flips.
                    if (active != wasActive) {
                        button.action.setEnabled(active);
                        getComponent(world, Display.class, elementID).visible = active;
                        getComponent(world, Display.class, edgeElementID).visible = active;
                        wasActive = active;
                    }
                    if (active) {
                        // An active slot is assumed to hold an upgrade; the fields below are read
                        // without a null check.
                        Upgrade upgrade = system.getUpgradeForSlot(index, activeRow);
                        boolean isSelectedUpgrade = Objects.equals(system.getSelectedUpgrade(), upgrade);
                        int slotCount = upgrade.sponsorshipType.getSlots();
                        Upgrade.UpgradeType upgradeType = upgrade.type;
                        // Zero for the first slot of a multi-slot upgrade; later slots of the same
                        // upgrade get higher values.
                        int indexInGroup = system.getIndexInGroup(index, activeRow);

                        outerQuad.setColor(upgradeType.getPrimaryColor());
                        Quad edgeQuad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, edgeElementID).quad;
                        edgeQuad.setColor(upgradeType.getTertiaryColor());
                        innerQuad.setColor(upgradeType.getSecondaryColor());
                        numLabelText.setColor(isSelectedUpgrade ? upgradeType.getPrimaryColor() : upgradeType.getSecondaryColor());
                        buttonDisplay.setNormalColor(upgradeType.getPrimaryColor());

                        // Only the first face of a group stays clickable; its button is widened
                        // below to cover the whole group.
                        boolean isFirstInGroup = indexInGroup == 0;
                        button.action.setEnabled(isFirstInGroup);

                        // The lists are cleared on every call, so faces that are not first in a
                        // group keep them empty and their flash and pivot affect nothing.
                        displaysInButton.clear();
                        faceQuadsInButton.clear();
                        bridgeQuadsInButton.clear();
                        positionsInButton.clear();
                        positionsDatasInButton.clear();

                        if (isFirstInGroup) {
                            bridgeColor.set(upgradeType.getSecondaryColor());

                            // Example: a three-slot upgrade starting at inactive index 1 collects
                            // inactive_face2..4 and inactive_face_edge2..4. It also collects, for
                            // i = 1 and 2, inactive_bridge2..3 and inactive_bridge_edge2..3, which
                            // lie between those faces.
                            for (int i = 0; i < slotCount; i++) {
                                // face
                                Element faceElement = Element.valueOf((activeRow ? "active" : "inactive") + "_face" + (index + 1 + i));
                                int elementIDForFace = getElementIDForElement(world, faceElement);
                                Display display = getComponent(world, Display.class, elementIDForFace);
                                // Each grouped face's pivot is reset to 0 as it is collected,
                                // before the display may change it.
                                display.pivotY = 0f;
                                displaysInButton.add(display);
                                faceQuadsInButton.add(getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementIDForFace).quad);
                                positionsInButton.add(getComponent(world, Position.class, elementIDForFace));
                                positionsDatasInButton.add(getComponent(world, PositionData.class, getDataIDForElement(world, faceElement)));

                                // face edge
                                Element dropElement = Element.valueOf((activeRow ? "active" : "inactive") + "_face_edge" + (index + 1 + i));
                                positionsInButton.add(getComponent(world, Position.class, getElementIDForElement(world, dropElement)));
                                positionsDatasInButton.add(getComponent(world, PositionData.class, getDataIDForElement(world, dropElement)));

                                // bridge connecting the previous face to this face
                                if (i > 0) {
                                    Element bridgeElement = Element.valueOf((activeRow ? "active" : "inactive") + "_bridge" + (index + 1 + i - 1));
                                    int elementIDForBridge = getElementIDForElement(world, bridgeElement);
                                    displaysInButton.add(getComponent(world, Display.class, elementIDForBridge));
                                    bridgeQuadsInButton.add(getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementIDForBridge).quad);
                                    positionsInButton.add(getComponent(world, Position.class, elementIDForBridge));
                                    positionsDatasInButton.add(getComponent(world, PositionData.class, getDataIDForElement(world, bridgeElement)));

                                    // bridge edge
                                    Element bridgeDropElement = Element.valueOf((activeRow ? "active" : "inactive") + "_bridge_edge" + (index + 1 + i - 1));
                                    positionsInButton.add(getComponent(world, Position.class, getElementIDForElement(world, bridgeDropElement)));
                                    positionsDatasInButton.add(getComponent(world, PositionData.class, getDataIDForElement(world, bridgeDropElement)));
                                }
                            }

                            // resize button
                            button.rectangle.setWidth(getWidthForSlotCount(world, slotCount));
                        }

                        // selection highlight
                        ns.setSpriteVisible(1, isSelectedUpgrade);

                        // level
                        boolean showLvlLabel = indexInGroup == 0;
                        if (showLvlLabel)
                            numLabelText.setString(String.valueOf(upgrade.lvl));
                        ns.setSpriteVisible(2, showLvlLabel);

                        // position
                        if (!activeRow) {
                            int xOffset = getInactiveRowOffset(world, system.getTotalSlotsFilled(false));
                            getComponent(world, Position.class, elementID).x = getComponent(world, PositionData.class, dataID).x + xOffset;
                            getComponent(world, Position.class, edgeElementID).x = getComponent(world, PositionData.class, getDataIDForElement(world, edgeElement)).x + xOffset;
                        }

                        // moving
                        boolean slotUpgradeChanged = !Objects.equals(upgrade, prevUpgrade);
                        boolean upgradeChangedRow = (activeRow != system.getWasUpgradeActivePrev(upgrade));
                        if (isFirstInGroup && system.arePrevArraysValid() && slotUpgradeChanged && upgradeChangedRow) {
                            timeSinceChange = 0f;
                            prevUpgrade = upgrade;
                            boolean wasUpgradeActive = system.getWasUpgradeActivePrev(upgrade);
                            // The origin uses the previous filled count for its centering offset
                            // (second argument true); the destination uses the current count.
                            int prevSlot = system.getPrevIndexForUpgrade(upgrade, wasUpgradeActive);
                            int xOffset = activeRow ? 0 : getInactiveRowOffset(world, system.getTotalSlotsFilled(false));
                            int prevXOffset = wasUpgradeActive ? 0 : getInactiveRowOffset(world, system.getTotalSlotsFilled(false, true));
                            PositionData prevSlotPosData = getComponent(world, PositionData.class, getDataIDForElement(world, Element.valueOf((wasUpgradeActive ? "active" : "inactive") + "_face" + (prevSlot + 1))));
                            PositionData destSlotPosData = getComponent(world, PositionData.class, dataID);
                            // Origin minus destination. Example: previous face x 20 with offset 60
                            // gives 80; destination x 40 with offset 0 gives 40; every grouped
                            // part starts 40 px to the right and 0 px vertically if the rows share
                            // y.
                            animStartX = prevSlotPosData.x + prevXOffset - (destSlotPosData.x + xOffset);
                            animStartY = prevSlotPosData.y - destSlotPosData.y;
                            Update.Action action = new Update.Action() {
                                @Override
                                public void update(World world) {
                                    // Progress is (elapsed + delta) / animDur, clamped to 0..1.
                                    // Each part eases with pow2Out from its layout position plus
                                    // the start offset to its layout position, so the group keeps
                                    // its shape. At 1/60 s per frame, progress goes 0.2, 0.4 …
                                    // 1.0, and then the Update component is removed.
                                    float prog = Range.clamp((timeSinceChange + world.delta) / animDur);
                                    for (int i = 0; i < positionsInButton.size; i++) {
                                        Position position = positionsInButton.get(i);
                                        PositionData positionData = positionsDatasInButton.get(i);
                                        position.x = Interpolation.pow2Out.apply(positionData.x + animStartX + xOffset, positionData.x + xOffset, prog);
                                        position.y = Interpolation.pow2Out.apply(positionData.y + animStartY, positionData.y, prog);
                                    }
                                    timeSinceChange += world.delta;
                                    if (prog >= 1)
                                        world.edit(elementID).remove(Update.class);
                                }
                            };
                            // The Update component on this face runs the action each frame until
                            // progress reaches 1.
                            world.edit(elementID).create(Update.class).action = action;
                            // The action runs once here with delta set to zero, so the parts jump
                            // to the start offset at progress 0 without using time; the real delta
                            // is restored afterwards.
                            float delta = world.delta;
                            world.delta = 0f;
                            action.update(world);
                            world.delta = delta;
                        }
                    } else {
                        // Forgetting the last animated upgrade lets a later occupant of this slot
                        // trigger its own move.
                        prevUpgrade = null;
                    }
                }
            };

            return true;
        }
    }

    /**
     * Names must match the layout's elements; the bindings also build names as row prefix plus
     * kind plus a one-based number, so those numbered constants must stay in this form.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg,
        back_button,
        effects_value,
        effects_label,
        upgrade_type,
        company_name,
        sponsorship_type_sub,
        sponsorship_type,
        item_icon,
        add_remove_button,

        active_slot3, active_slot2, active_slot1,
        active_inner_slot3, active_inner_slot2, active_inner_slot1,
        active_bridge_edge2, active_bridge_edge1, active_face_edge3, active_face_edge2, active_face_edge1,
        active_bridge2, active_bridge1,
        active_face3, active_face2, active_face1,


        inactive_bridge_edge5, inactive_bridge_edge4, inactive_bridge_edge3, inactive_bridge_edge2, inactive_bridge_edge1,
        inactive_face_edge6, inactive_face_edge5, inactive_face_edge4, inactive_face_edge3, inactive_face_edge2, inactive_face_edge1,
        inactive_bridge5, inactive_bridge4, inactive_bridge3, inactive_bridge2, inactive_bridge1,
        inactive_face6, inactive_face5, inactive_face4, inactive_face3, inactive_face2, inactive_face1,

        active_row_label,
        inactive_row_label,

        title,
        pg_up_button,
        pg_down_button
    }
}
