/*
 * Drives a save-selection screen that shows saves in three side-by-side slots, with a "new save"
 * entry ahead of them, and lets the player scroll across the saves, open one, or log in to save
 * and game services. The nested SaveSelectLayoutStateSystem holds the save list sorted newest
 * first, along with the scroll offset, the selected index and a hover flag, and it calls
 * invalidate whenever one of these changes. Each hardcode binding attaches a
 * SaveSelectLayoutStateListener to its layout element. On the system's next pass after an
 * invalidation, every stale listener's action runs once and re-reads its slot's save to update
 * visibility, text, colours or slide animations. show resets the system before the layout appears,
 * and clicking a slot loads its save and pushes the save-edit pack into the same world.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.gameservice.IGameService;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;

import java.util.Comparator;

public class SaveSelectLayoutSupportPack extends LayoutSupportPack {

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        // Every Element constant is handed back as a label, and the bindings in
        // createHardcodeBindings are keyed on these same labels.
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "save-select";
    }

    /**
     * The state system is registered because every listener binding here reads it. The save-edit
     * pack's systems are added too, because clicking a slot pushes that pack into this same world.
     */
    public static void addSystems(WorldConfigurationBuilder worldConfigurationBuilder) {
        worldConfigurationBuilder.with(new BaseSystem[]{
                new SaveSelectLayoutStateSystem()
        });

        SaveEditLayoutSupportPack.addSystems(worldConfigurationBuilder);
    }

    /**
     * Only slot 1 has add_plus and add_message, because the new-save entry can only appear in slot
     * index 0 at scroll offset 0.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        scroll_arrow_l,
        scroll_arrow_r,
        back_button, slot1_bg, slot1_bg_inner, slot2_bg, slot2_bg_inner, slot3_bg, slot3_bg_inner,
        slot1_add_plus, slot1_add_message, slot1_days,
        slot1_license_drop, slot1_license, slot1_name_label, slot1_name, slot1_time_label, slot1_time, slot1_type_label, slot1_type, slot1_current,
        slot2_days,
        slot2_license_drop, slot2_license, slot2_name_label, slot2_name, slot2_time_label, slot2_time, slot2_type_label, slot2_type, slot2_current,
        slot3_days,
        slot3_license_drop, slot3_license, slot3_name_label, slot3_name, slot3_time_label, slot3_time, slot3_type_label, slot3_type, slot3_current,
        gameservice_button, scroll_hitbox, achievements_button
    }

    @Override
    public void show(World world) {
        // The save map is refilled first. reset then empties the cached list, so the system's next
        // begin sees the sizes differ, rebuilds and re-sorts the list from the fresh map, and
        // invalidates every listener.
        SaveDataManager.get().populateFullSaveList();
        SaveSelectLayoutStateSystem system = world.getSystem(SaveSelectLayoutStateSystem.class);
        system.reset();
        system.setInputActionsEnabled(true);

        super.show(world);
    }

    @Override
    public void goBack(World world) {
        ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings b = new LayoutHardcodeBindings();

        b.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

        // These are the elements of each slot that SlotBGBinding slides together when scrolling
        // changes what the slot shows. Slot 1 also carries the add-new parts.
        Element[] slot1Movables = new Element[]{
                Element.slot1_bg, Element.slot1_bg_inner, Element.slot1_add_message, Element.slot1_add_plus,
                Element.slot1_license,Element.slot1_license_drop,
                Element.slot1_days,
                Element.slot1_name,Element.slot1_name_label, Element.slot1_time, Element.slot1_time_label,
                Element.slot1_type, Element.slot1_type_label, Element.slot1_current
        };
        Element[] slot2Movables = new Element[]{
                Element.slot2_bg, Element.slot2_bg_inner,
                Element.slot2_license,Element.slot2_license_drop,
                Element.slot2_days,
                Element.slot2_name,Element.slot2_name_label, Element.slot2_time, Element.slot2_time_label,
                Element.slot2_type, Element.slot2_type_label, Element.slot2_current
        };
        Element[] slot3Movables = new Element[]{
                Element.slot3_bg, Element.slot3_bg_inner,
                Element.slot3_license,Element.slot3_license_drop,
                Element.slot3_days,
                Element.slot3_name,Element.slot3_name_label, Element.slot3_time, Element.slot3_time_label,
                Element.slot3_type, Element.slot3_type_label, Element.slot3_current
        };

        // The indices 0, 1 and 2 are screen positions, not save indices. getTeamDataForSlot adds
        // the current scroll offset to turn a position into a save.
        b.addAction(Element.slot1_bg, new SlotBGBinding(0, Element.slot1_license,Element.slot1_license_drop, slot1Movables));
        b.addAction(Element.slot2_bg, new SlotBGBinding(1, Element.slot2_license,Element.slot2_license_drop, slot2Movables));
        b.addAction(Element.slot3_bg, new SlotBGBinding(2, Element.slot3_license,Element.slot3_license_drop, slot3Movables));

        b.addAction(Element.slot1_bg_inner, new SlotInnerBGBinding(0));
        b.addAction(Element.slot2_bg_inner, new SlotInnerBGBinding(1));
        b.addAction(Element.slot3_bg_inner, new SlotInnerBGBinding(2));

        b.addAction(Element.slot1_license, new LicenseBinding(0));
        b.addAction(Element.slot2_license, new LicenseBinding(1));
        b.addAction(Element.slot3_license, new LicenseBinding(2));

        b.addAction(Element.slot1_license_drop, new SlotPartTeamDataVisibilityBinding(0));
        b.addAction(Element.slot2_license_drop, new SlotPartTeamDataVisibilityBinding(1));
        b.addAction(Element.slot3_license_drop, new SlotPartTeamDataVisibilityBinding(2));

        b.addAction(Element.slot1_name, new SaveNameBinding(0));
        b.addAction(Element.slot2_name, new SaveNameBinding(1));
        b.addAction(Element.slot3_name, new SaveNameBinding(2));

        b.addAction(Element.slot1_name_label, new SlotPartTeamDataVisibilityBinding(0));
        b.addAction(Element.slot2_name_label, new SlotPartTeamDataVisibilityBinding(1));
        b.addAction(Element.slot3_name_label, new SlotPartTeamDataVisibilityBinding(2));

        b.addAction(Element.slot1_time, new SaveTimeBinding(0));
        b.addAction(Element.slot2_time, new SaveTimeBinding(1));
        b.addAction(Element.slot3_time, new SaveTimeBinding(2));

        b.addAction(Element.slot1_time_label, new SlotPartTeamDataVisibilityBinding(0));
        b.addAction(Element.slot2_time_label, new SlotPartTeamDataVisibilityBinding(1));
        b.addAction(Element.slot3_time_label, new SlotPartTeamDataVisibilityBinding(2));

        b.addAction(Element.slot1_type, new SaveTypeBinding(0));
        b.addAction(Element.slot2_type, new SaveTypeBinding(1));
        b.addAction(Element.slot3_type, new SaveTypeBinding(2));

        b.addAction(Element.slot1_type_label, new SlotPartTeamDataVisibilityBinding(0));
        b.addAction(Element.slot2_type_label, new SlotPartTeamDataVisibilityBinding(1));
        b.addAction(Element.slot3_type_label, new SlotPartTeamDataVisibilityBinding(2));

        b.addAction(Element.slot1_current, new SaveCurrentBinding(0));
        b.addAction(Element.slot2_current, new SaveCurrentBinding(1));
        b.addAction(Element.slot3_current, new SaveCurrentBinding(2));

        b.addAction(Element.slot1_days, new SaveDaysBinding(0));
        b.addAction(Element.slot2_days, new SaveDaysBinding(1));
        b.addAction(Element.slot3_days, new SaveDaysBinding(2));

        // A single instance serves both add-new parts because it keeps no per-element state. They
        // are visible only at scroll offset 0, which is the only time slot 1 shows the new-save
        // entry.
        LayoutHardcodeBindings.ElementHardcodeBinding addPartsBinding = new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = getComponent(world, Display.class, elementID);

                world.edit(elementID).create(SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.class).action = new SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.Action() {
                    @Override
                    public void act(SaveSelectLayoutStateSystem system) {
                        int scrollOffset = system.getScrollOffset();
                        display.visible = scrollOffset == 0;
                    }
                };

                return true;
            }
        };

        b.addAction(Element.slot1_add_message, addPartsBinding);
        b.addAction(Element.slot1_add_plus, addPartsBinding);

        b.addAction(Element.scroll_arrow_l, new ScrollArrowHardcodeBinding(true));
        b.addAction(Element.scroll_arrow_r, new ScrollArrowHardcodeBinding(false));

        b.addAction(Element.scroll_hitbox, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Button button = getComponent(world, Button.class, elementID);
                // Sound is switched off here because scrollHor plays its own sound, and only when
                // a scroll will actually happen.
                button.bubbleEvents = true;
                button.playSound = false;

                SaveSelectLayoutStateSystem system = world.getSystem(SaveSelectLayoutStateSystem.class);

                button.action = new ScrollButtonAction() {
                    @Override
                    public void scroll(int amount) {
                        // The scroll amount is negated so that scrollHor can read a positive dir
                        // as left. For example, scroll(-1) gives dir 1, which moves the offset
                        // down by one.
                        int dir = -amount;

                        scrollHor(dir);
                    }

                    @Override
                    protected void scrollVert(int dir) {

                    }

                    @Override
                    protected void scrollHor(int dir) {
                        // These are the same bounds that the arrows and setScrollOffset use. Left
                        // needs an offset above 0, and right needs an offset below the save count
                        // minus 2. With 5 saves the offset can reach 3, so a right scroll is
                        // refused at 3 and no sound plays.
                        boolean canScroll = false;
                        boolean left = (dir > 0);

                        if (left) {
                            if (system.getScrollOffset() > 0) canScroll = true;
                        } else {
                            if (system.getScrollOffset() < system.getAllTeamDatas().size - 2) canScroll = true;
                        }

                        if (canScroll) {
                            SoundEffect.BUTTON_DOWN.play(0.67f);
                            system.setScrollOffset(system.getScrollOffset() + (left ? -1 : 1)
                            );
                        }
                    }

                    @Override
                    public void setHovered(boolean b) {
                        super.setHovered(b);

                        // Hover on the strip is forwarded to the system. The LEFT/RIGHT bindings
                        // change the selection only while this flag is set, and SlotBGBinding
                        // reads it to sync slot hover.
                        system.setScrollRowHovered(b);
                    }
                };


                return true;
            }
        });

        b.addAction(Element.gameservice_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Button button = getComponent(world, Button.class, elementID);

                int buttonExtensionX = 120;
                // The nav rectangle starts 120 units left of the button and is widened by the same
                // amount, so its right edge still lines up with the button's right edge.
                button.buttonNavRectangle = new Rectangle(-buttonExtensionX, 0, button.rectangle.width + buttonExtensionX, button.rectangle.height);

                // The display created from the layout is saved here and reattached to the
                // replacement action, so only the click behaviour changes.
                IButtonDisplay buttonDisplay = button.action.getDisplay();

                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        // Asks every registered save service to log in.
                        for (ISaveService saveService : DogSledSaga.instance.saveServices) {
                            saveService.loginSaveService();
                        }
                    }
                };

                button.action.setDisplay(buttonDisplay);
                button.action.setButton(button);

                return true;
            }
        });

        b.addAction(Element.achievements_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding() {
            @Override
            protected void doButtonAction(World world, int dataID, int elementID) {
                IGameService gameService = DogSledSaga.instance.gameService;

                // When gameService is null the button does nothing. If the player is logged in,
                // achievements are shown; otherwise a login is tried unless isBlocked reports
                // true.
                if (gameService != null) {
                    if (gameService.isLoggedIn()) {
                        gameService.showAchievements();
                    } else {
                        if (!gameService.isBlocked()) {
                            gameService.login();
                        }
                    }
                }
            }
        });

        return b;
    }

    /**
     * Wraps the layout's license sprite in a NestedSprite and uses its second layer for the musher
     * photo of whichever save the slot shows.
     */
    private class LicenseBinding extends SlotPartTeamDataVisibilityBinding {
        public LicenseBinding(int index) {
            super(index);
        }

        NestedSprite ns;

        @Override
        public boolean act(World world, int dataID, int elementID) {
            // super.act registers the listener that later calls updateForTeamData, which writes
            // into the ns field set below.
            super.act(world, dataID, elementID);

            Display display = getComponent(world, Display.class, elementID);

            this.ns = new NestedSprite();
            // Layer 0 keeps the original license displayable. Layer 1 starts empty and is filled
            // for each save.
            ns.addSprite(display.displayable);
            ns.addSprite(null);

            display.displayable = ns;

            return true;
        }

        @Override
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int dataID, int elementID) {
            MusherType musherType = teamData.musherType;

            if (musherType != null) {
                // The atlas region name is built from the musher type's data name. A save with no
                // musher type clears layer 1, so a photo from the previous save does not linger.
                Sprite photo = DogSledSaga.instance.atlasManager.createSprite("musher-license-photo-" + musherType.getDataName());

                ns.setSprite(1, photo);
            } else {
                ns.setSprite(1, null);
            }
        }
    }

    private class SaveCurrentBinding extends SlotPartTeamDataVisibilityBinding {
        public SaveCurrentBinding(int index) {
            super(index);
        }

        @Override
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int dataID, int elementID) {
            TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);

            // The loaded save is fetched only when a save file exists. The slot counts as current
            // when its uniqueID matches that save's ID.
            TeamData currentSave = null;

            if (SaveDataManager.get().saveFileExists()) {
                currentSave = SaveDataManager.get().getTeamData();
            }

            boolean isCurrent = (currentSave != null && teamData.uniqueID.equals(currentSave.uniqueID));

            // The empty string matters because the same element is reused as scrolling moves other
            // saves into the slot.
            textSync.text.setString(
                    isCurrent ? "Currently Selected" : "");
        }
    }

    private class SaveDaysBinding extends SlotPartTeamDataVisibilityBinding {
        public SaveDaysBinding(int index) {
            super(index);
        }

        @Override
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int dataID, int elementID) {
            TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);

            // daysActive counts from zero and the label from one, so 0 shows as "Day 1".
            int days = teamData.daysActive + 1;

            textSync.text.setString("Day " + days);
        }
    }

    private class SaveTypeBinding extends SlotPartTeamDataVisibilityBinding {
        public SaveTypeBinding(int index) {
            super(index);
        }

        @Override
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int dataID, int elementID) {
            TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);

            textSync.text.setString(teamData.syncType.getDisplayName());
        }
    }

    private class SaveTimeBinding extends SlotPartTeamDataVisibilityBinding {
        public SaveTimeBinding(int index) {
            super(index);
        }

        @Override
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int dataID, int elementID) {
            TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);

            String string;

            // A lastSaveMillis of zero or less shows "Never". Otherwise the elapsed milliseconds
            // are cut down to whole seconds. The text is built only when the slot's save changes,
            // so it stays fixed while the same save is shown.
            if (teamData.lastSaveMillis <= 0) {
                string = "Never";
            } else {
                int seconds = (int) (TimeUtils.timeSinceMillis(teamData.lastSaveMillis) / 1000);

                string = getTimeAgoString(seconds);
            }

            textSync.text.setString(string);
        }
    }

    /**
     * Splits the seconds into days, hours within the day, minutes and seconds, then prints the
     * largest non-zero unit and the next smaller one. For example, 93784 gives d 1, h 26 % 24 = 2,
     * m 3 and s 4, so "1d 2h ago". 125 gives "2m 5s ago", and 0 gives "0s ago".
     */
    public static String getTimeAgoString(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = (seconds / 3600) % 24;
        int d = seconds / 86400;

        return (d > 0) ? d + "d " + h + "h ago" :
                (h > 0) ? h + "h " + m + "m ago" :
                        (m > 0) ? m + "m " + s + "s ago" :
                                s + "s ago";
    }

    private class SaveNameBinding extends SlotPartTeamDataVisibilityBinding {
        public SaveNameBinding(int index) {
            super(index);
        }

        @Override
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int dataID, int elementID) {
            TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);

            // The save name is shown exactly as stored.
            textSync.text.setString(teamData.saveName);
        }
    }

    /**
     * Shows the element only while its slot maps to a save. It calls updateForTeamData only when
     * that save changes, so subclasses rebuild their text or sprites once per change rather than
     * on every invalidation.
     */
    private class SlotPartTeamDataVisibilityBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        final int index;

        public SlotPartTeamDataVisibilityBinding(int index) {
            this.index = index;
        }

        /**
         * Holds the last save this element's listener saw. Each element gets its own binding
         * instance in createHardcodeBindings, so this field is never shared between elements.
         */
        TeamData prevTeamData;

        @Override
        public boolean act(World world, int dataID, int elementID) {
            Display display = getComponent(world, Display.class, elementID);

            world.edit(elementID).create(SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.class).action = new SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.Action() {
                @Override
                public void act(SaveSelectLayoutStateSystem system) {
                    TeamData teamData = system.getTeamDataForSlot(index);

                    // Visibility is updated on every pass, even when the save has not changed.
                    display.visible = (teamData != null);

                    // The comparison uses the project's Objects.equals. When the slot empties,
                    // prevTeamData becomes null, so a save that scrolls back in later triggers a
                    // fresh update.
                    if (!Objects.equals(teamData, prevTeamData)) {
                        if (teamData != null) {
                            updateForTeamData(world, system, teamData, dataID, elementID);
                        }

                        prevTeamData = teamData;
                    }
                }
            };

            return true;
        }

        /**
         * The default does nothing, which suits the label elements that only need their visibility
         * toggled.
         */
        protected void updateForTeamData(World world, SaveSelectLayoutStateSystem system, TeamData teamData, int slotDataID, int slotElementID) {}
    }

    /**
     * Shows a slot's inner quad only for the new-save entry or for a save, and tints it by which
     * of the two it is.
     */
    private class SlotInnerBGBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        private final int index;

        public SlotInnerBGBinding(int index) {
            this.index = index;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            Display display = getComponent(world, Display.class, elementID);

            Quad quad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementID).quad;
            // Both colours are parsed once, at bind time, from the layout data of the slot1 and
            // slot2 inner backgrounds. Those two layout entries therefore set the new-save and
            // existing-save colours for all three slots.
            Color newSlotColor = Color.valueOf(getComponent(world, QuadDisplayData.class, getDataIDForElement(world, Element.slot1_bg_inner)).color);
            Color existingSlotColor = Color.valueOf(getComponent(world, QuadDisplayData.class, getDataIDForElement(world, Element.slot2_bg_inner)).color);

            world.edit(elementID).create(SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.class).action = new SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.Action() {
                @Override
                public void act(SaveSelectLayoutStateSystem system) {
                    // Position index + offset is 0 only for slot 0 at offset 0, which is the
                    // new-save entry.
                    boolean newSlot = (index + system.getScrollOffset() == 0);
                    boolean active = newSlot || (system.getTeamDataForSlot(index) != null);
                    display.visible = active;

                    if (active) {
                        quad.setColor(newSlot ? newSlotColor : existingSlotColor);
                    }
                }
            };

            return true;
        }
    }

    /**
     * Makes the outer slot background the slot's clickable button, gives it flash and wiggle
     * feedback, and slides the slot's elements when the scroll offset changes.
     */
    private class SlotBGBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        final int index;
        final Element licenseElement, licenseDropElement;
        private final Element[] movableElements;

        public SlotBGBinding(int index, Element licenseElement, Element licenseDropElement, Element[] movableElements) {
            this.index = index;
            this.licenseElement = licenseElement;
            this.licenseDropElement = licenseDropElement;
            this.movableElements = movableElements;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            SaveSelectLayoutStateSystem system = world.getSystem(SaveSelectLayoutStateSystem.class);

            Display display = getComponent(world, Display.class, elementID);
            Button button = getComponent(world, Button.class, elementID);
            button.blockButtonInput = true;
            button.action = new ButtonAction() {
                @Override
                public void act() {
                    // The save is looked up at click time, so it matches what the slot shows after
                    // any scrolling.
                    TeamData teamData = system.getTeamDataForSlot(index);

                    // A chosen save has its ID stored in the SAVE_ID preference before career data
                    // is loaded with false. The only active slot without a save is the new-save
                    // entry, and it loads with true.
                    if (teamData != null) {
                        PrefsUtils.StringPref.SAVE_ID.set(teamData.uniqueID);

                        SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, false);
                    } else {
                        SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
                    }

                    // Opens the save-edit pack in this world, whose systems addSystems already
                    // registered.
                    new SaveEditLayoutSupportPack()
                            .push(world);
                }
            };

            Quad quad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementID).quad;

            Display licenseDisplay = getComponent(world, Display.class, getElementIDForElement(world, licenseElement));

            // The wiggle starts from the quad's current colour, and each flash recolours that same
            // quad.
            WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay(quad.getColor()) {
                @Override
                protected void setFlash(Color color) {
                    quad.setColor(color);
                }


                @Override
                protected void setPivot(int pivot) {
                    // The pivot always goes to the license display. It also goes to the add-new
                    // parts, but only while this slot shows the new-save entry, because only then
                    // are those parts visible.
                    applyPivotToDisplay(pivot, licenseDisplay);

                    if (index + system.getScrollOffset() == 0) {
                        Display addMessageDisplay = getComponent(world, Display.class, getElementIDForElement(world, Element.slot1_add_message));
                        Display addPlusDisplay = getComponent(world, Display.class, getElementIDForElement(world, Element.slot1_add_plus));

                        applyPivotToDisplay(pivot, addMessageDisplay);
                        applyPivotToDisplay(pivot, addPlusDisplay);
                    }
                }
            };

            buttonDisplay.setFlashColor(Color.LIGHT_GRAY);

            button.action.setButton(button);
            button.action.setDisplay(buttonDisplay);

            world.edit(elementID).create(SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.class).action = new SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.Action() {
                // Starts at 0, which matches the offset right after reset, so no slide plays when
                // the slot is first shown at offset 0.
                int prevScrollOffset;

                @Override
                public void act(SaveSelectLayoutStateSystem system) {
                    int scrollOffset = system.getScrollOffset();

                    // A slot is active when it holds a save or shows the new-save entry. An
                    // inactive slot is hidden and its button is disabled.
                    boolean active = (system.getTeamDataForSlot(index) != null) || index + scrollOffset == 0;
                    display.visible = active;
                    button.action.setEnabled(active);

                    if (active) {
                        if (prevScrollOffset != scrollOffset) {
                            // dir is +1 when the offset grew and -1 when it shrank. Each element
                            // starts 64 units further in that direction and eases back to its
                            // layout x. For example, going from offset 1 to 2 starts every element
                            // at its layout x + 64, and it then slides left.
                            int dir = (int) Math.signum(scrollOffset - prevScrollOffset);

                            // Slide the slot's elements in from the scroll direction
                            Update update = world.edit(elementID).create(Update.class);
                            update.action = new Update.Action() {
                                float t;
                                // 4/30 of a second is four frames at 30 frames per second.
                                final float dur = 4f / 30f;

                                @Override
                                public void update(World world) {
                                    // Progress counts this frame's delta before moving anything
                                    // and is clamped so it never passes 1, which leaves each
                                    // element exactly at its layout x on the last step.
                                    float prog = Range.clamp((t + world.delta) / dur);

                                    for (Element element : movableElements) {
                                        Position position = getComponent(world, Position.class, getElementIDForElement(world, element));
                                        PositionData positionData = getComponent(world, PositionData.class, getDataIDForElement(world, element));

                                        position.x = Interpolation.pow2Out.apply(positionData.x + 64 * dir,
                                                positionData.x,
                                                prog);
                                    }

                                    t += world.delta;

                                    if (prog >= 1f) {
                                        // Once finished, the Update removes itself, so later
                                        // offset changes start from a clean state.
                                        world.edit(elementID).remove(Update.class);
                                    }
                                }
                            };


                            // Running the update once with delta set to zero gives progress 0, so
                            // the elements jump to their offset start on this same frame. The real
                            // delta is restored afterwards for the rest of the world.
                            float delta = world.delta;
                            world.delta = 0;
                            update.action.update(world);
                            world.delta = delta;
                        }
                    }

                    if (active) {
                        // This runs only when the latest input came from buttons. The slot then
                        // counts as hovered when its position equals the selected index and the
                        // scroll row is hovered, and setHovered is called only when that state
                        // actually changes.
                        if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                            boolean hovered = system.getSelectedIndex() == index + scrollOffset && system.isScrollRowHovered();
                            if (button.hovered != hovered) {
                                button.action.setHovered(hovered);
                            }
                        }
                    }

                    // The offset is recorded whether or not the slot is active, so the next pass
                    // compares against the offset last seen.
                    prevScrollOffset = scrollOffset;
                }
            };

            return true;
        }
    }

    /**
     * Each arrow steps the scroll offset by one. An arrow is shown and enabled only when a step in
     * its direction is possible.
     */
    private class ScrollArrowHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

        private final boolean left;

        public ScrollArrowHardcodeBinding(boolean left) {
            this.left = left;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            Display display = getComponent(world, Display.class, elementID);
            Button button = getComponent(world, Button.class, elementID);

            SaveSelectLayoutStateSystem system = world.getSystem(SaveSelectLayoutStateSystem.class);

            button.action = new ButtonAction() {
                @Override
                public void act() {
                    // setScrollOffset clamps the result, so a step can never leave the range 0 to
                    // max(save count - 2, 0).
                    system.setScrollOffset(
                            system.getScrollOffset() + (left ? -1 : 1)
                    );
                }
            };

            button.action.setButton(button);
            // Reuses the sprite wiggle display from EmployeeHireSupportPack, with white and the
            // menu entity colour.
            button.action.setDisplay(new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(display, Color.WHITE, CommonColor.MENU_ENTITY.get()));
            button.blockButtonInput = true;

            world.edit(elementID).create(SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.class).action = new SaveSelectLayoutStateSystem.SaveSelectLayoutStateListener.Action() {
                @Override
                public void act(SaveSelectLayoutStateSystem system) {
                    // These match setScrollOffset's limits. With 5 saves, the right arrow is
                    // hidden at offset 3 and the left arrow at offset 0.
                    boolean active = left
                            ? system.getScrollOffset() > 0
                            : system.getScrollOffset() < (system.getAllTeamDatas().size - 2);

                    display.visible = active;
                    button.action.setEnabled(active);
                }
            };

            return true;
        }
    }
    /**
     * Holds the shared screen state and runs each listener's action when the listener is stale. A
     * listener stores the system's lastValidFrameIndex after it acts. invalidate moves that index
     * to the current frame count, which marks every listener stale, and several invalidations
     * before the next pass collapse into a single refresh.
     */
    public static class SaveSelectLayoutStateSystem extends IteratingSystem {
        @Override
        protected void process(int id) {
            SaveSelectLayoutStateListener listener = sslslMapper.get(id);

            // New listeners start at -1, while begin always moves the system's index off -1, so
            // each listener acts on its first pass.
            if (listener.lastValidFrameIndex != this.lastValidFrameIndex) {
                listener.action.act(this);

                listener.lastValidFrameIndex = lastValidFrameIndex;
            }
        }

        @Wire
        Array<InputActions> inputActionsArray;

        public static class SaveSelectLayoutStateListener extends Component {
            public abstract static class Action {
                public abstract void act(SaveSelectLayoutStateSystem system);
            }

            public Action action;
            public int lastValidFrameIndex = -1;
        }

        public SaveSelectLayoutStateSystem() {
            super(Aspect.all(SaveSelectLayoutStateListener.class));
        }

        public void invalidate() {
            // frameCount goes up only in begin, so this value changes once per frame at most.
            this.lastValidFrameIndex = frameCount;
        }

        /**
         * Returns the live sorted list, not a copy. Bindings read its size to work out the scroll
         * limits.
         */
        public Array<TeamData> getAllTeamDatas() {
            return allTeamDatas;
        }

        Array<TeamData> allTeamDatas = new Array<>();
        /**
         * -1 means no selection yet. begin replaces it with 1, the position of the newest save.
         */
        int selectedIndex = -1;
        int scrollOffset = 0;

        /**
         * Sorts newest first, because negating Long.compare puts a larger lastSaveMillis ahead:
         * 2000 comes before 1000. Saves with a lastSaveMillis of 0 sort last.
         */
        Comparator<TeamData> teamDataComparator = new Comparator<TeamData>() {
            @Override
            public int compare(TeamData t1, TeamData t2) {
                return -Long.compare(t1.lastSaveMillis, t2.lastSaveMillis);
            }
        };

        @Override
        protected void initialize() {
            super.initialize();

            // Fills the list once at world setup. begin rebuilds it later whenever the map's size
            // changes.
            ObjectMap<String, TeamData> teamDatasByID = SaveDataManager.get().getTeamDatasByID();
            Array<TeamData> teamDatas = teamDatasByID.values().toArray();

            allTeamDatas.addAll(teamDatas);
            allTeamDatas.sort(teamDataComparator);
        }

        @Override
        protected void begin() {
            super.begin();

            ObjectMap<String, TeamData> teamDatasByID = SaveDataManager.get().getTeamDatasByID();
            // Only a change in size is detected here. When one is found, the list is rebuilt and
            // re-sorted and every listener is invalidated.
            if (teamDatasByID.size != allTeamDatas.size) {
                allTeamDatas.clear();

                Array<TeamData> teamDatas = teamDatasByID.values().toArray();
                allTeamDatas.addAll(teamDatas);

                allTeamDatas.sort(teamDataComparator);

                invalidate();
            }

            if (selectedIndex == -1) {
                // Selecting position 1 also sets the scroll offset to 1 - 1 = 0.
                setSelectedIndex(1);
            }

            // Before any invalidation, the index is taken from the frame count so that it is no
            // longer -1. That makes every listener still at -1 act on this pass.
            if (lastValidFrameIndex == -1) {
                lastValidFrameIndex = frameCount;
            }

            // The counter goes up after the checks, so an invalidate inside begin uses this
            // frame's pre-increment value.
            frameCount++;
        }

        int frameCount;
        int lastValidFrameIndex = -1;

        public void setSelectedIndex(int selectedIndex) {
            // Range.mod folds the requested index into the bounds 0 and save count + 1. That span
            // covers position 0 (the new-save entry) and one position for each save.
            int mod = Range.mod(selectedIndex, 0, allTeamDatas.size + 1);

            if (this.selectedIndex != mod) {
                this.selectedIndex = mod;

                // The scroll follows the selection so that the selected position sits in the
                // middle slot where it can. With 5 saves, selection 4 gives offset 3, which puts
                // it in slot 1. Selection 0 asks for -1, which is clamped to 0, leaving it in slot
                // 0.
                setScrollOffset(mod - 1);

                invalidate();
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public int getScrollOffset() {
            return scrollOffset;
        }

        public void setScrollOffset(int scrollOffset) {


            // The maximum offset is save count - 2, so the last position lands in slot 2. With 5
            // saves (positions 0 to 5), offset 3 shows positions 3, 4 and 5. With fewer than two
            // saves the maximum is 0.
            int limit = Range.limit(scrollOffset, 0, Math.max(allTeamDatas.size - 2, 0));

            if (this.scrollOffset != limit) {
                this.scrollOffset = limit;

                invalidate();
            }
        }

        // Index 0 at scroll offset 0 is the "new save" slot, so saves start one slot later
        public TeamData getTeamDataForSlot(int index) {
            // For example, at offset 2, slot 0 gives 0 + 2 - 1 = 1, the second-newest save, and
            // position 0 gives -1, which returns null.
            index += scrollOffset - 1;

            // Any index outside the list returns null, which hides that slot's save parts.
            if (!Range.check(index, 0f, allTeamDatas.size - 1)) return null;

            return allTeamDatas.get(index);
        }

        ComponentMapper<SaveSelectLayoutStateListener> sslslMapper;

        public void reset() {
            // Emptying the list makes the next begin see a size change, then rebuild from
            // SaveDataManager and invalidate the listeners.
            allTeamDatas.clear();
            scrollOffset = 0;
        }

        InputActions inputActions = new InputActions() {
            @Override
            public ButtonInputActionBindings getButtonBindings() {
                ButtonInputActionBindings bindings = new ButtonInputActionBindings();

                // LEFT and RIGHT move the selection by one position, but only while the scroll row
                // is hovered. Both return true either way.
                bindings.bind(ButtonInputActionBindings.ButtonInput.LEFT, new ButtonInputActionBindings.Binding() {
                    @Override
                    public boolean press() {
                        if (scrollRowHovered) {
                            setSelectedIndex(getSelectedIndex() - 1);
                        }

                        return true;
                    }
                });

                bindings.bind(ButtonInputActionBindings.ButtonInput.RIGHT, new ButtonInputActionBindings.Binding() {
                    @Override
                    public boolean press() {
                        if (scrollRowHovered) {
                            setSelectedIndex(getSelectedIndex() + 1);
                        }

                        return true;
                    }
                });

                return bindings;
            }
        };

        public void setInputActionsEnabled(boolean b) {
            // The bindings are inserted at index 0, and only when absent, so no duplicates build
            // up. Disabling removes every copy found with an equals comparison.
            if (b && !inputActionsArray.contains(inputActions, false)) {
                inputActionsArray.insert(0, inputActions);
            } else if (!b) {
                while (inputActionsArray.contains(inputActions, false)) {
                    inputActionsArray.removeValue(inputActions, false);
                }
            }
        }

        private boolean scrollRowHovered;

        public void setScrollRowHovered(boolean scrollRowHovered) {
            // Invalidates only on a real change, so the listeners' hover sync reruns only when the
            // flag actually flips.
            if (scrollRowHovered != this.scrollRowHovered) {
                invalidate();
            }

            this.scrollRowHovered = scrollRowHovered;
        }

        public boolean isScrollRowHovered() {
            return scrollRowHovered;
        }
    }
}
