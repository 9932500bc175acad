/*
 * Builds the kennel screen from the "kennel-screen" layout by attaching live game data, button
 * actions and fade handling to its elements. createHardcodeBindings registers one binding per
 * interactive or data-driven element, then adds a single shared KennelFadableHardcodeBinding to
 * every element; that shared binding skips any element that already has a KennelFadable, such as
 * the regimen hitbox and back button. The four upcoming-event slots are driven by
 * UpcomingIconsConfigSystem entries: a listener component refreshes each slot's sprites, texts and
 * visibility, and the slot's button opens a race details card or a dues receipt as a modal
 * overlay. Buttons are enabled only when their fade value reaches exactly 1.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.kennel.KennelFadable;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.MoneyText;
import com.df.dogsledsaga.display.displayables.special.Receipt;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.factories.menu.MenuGeneralFactory;
import com.df.dogsledsaga.factories.menu.RaceDetailsCardFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.menu.JournalLayoutStateSystem;
import com.df.dogsledsaga.systems.menu.kennel.UpcomingIconsConfigSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.StringUtils;

import java.util.Locale;

public class KennelLayoutSupportPack extends LayoutSupportPack {


    /**
     * Registers UpcomingIconsConfigSystem in the world configuration, because the upcoming-icon
     * bindings fetch it with world.getSystem.
     */
    public static void addSystems(WorldConfigurationBuilder worldConfiguration) {
        worldConfiguration.with(new UpcomingIconsConfigSystem());
    }

    /**
     * Labels for the layout's elements. The upcoming groups form four slots numbered 01 to 04, and
     * UpcomingIconHardcodeBinding looks up each slot's parts by hyphenated names built from its
     * index rather than through these constants.
     */
    public enum Element implements LayoutHardcodeBindings.IElementLabel
    {
        back_button,

        regimen_button_hitbox,
        regimen_button_leftcap,
        regimen_button_rightcap,
        regimen_button_middle,
        regimen_button_panel_shadow,
        regimen_button_panel,
        regimen_text_button,

        quick_errands_button,

        date_text,
        money_text,
        day_count_text,

        journal_shadow,
        journal_outline,
        journal_icon,
        journal_notification,
        journal_notification_num,

        upcoming_01_shadow,
        upcoming_01_outline,
        upcoming_01_icon,
        upcoming_01_day_num,
        upcoming_01_day_text,
        upcoming_01_dues_text,

        upcoming_02_shadow,
        upcoming_02_outline,
        upcoming_02_icon,
        upcoming_02_day_num,
        upcoming_02_day_text,
        upcoming_02_dues_text,

        upcoming_03_shadow,
        upcoming_03_outline,
        upcoming_03_icon,
        upcoming_03_day_num,
        upcoming_03_day_text,
        upcoming_03_dues_text,

        upcoming_04_shadow,
        upcoming_04_outline,
        upcoming_04_icon,
        upcoming_04_day_num,
        upcoming_04_day_text,
        upcoming_04_dues_text,
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels()
    {
        // Returns every constant; the fadable loop at the end of createHardcodeBindings also walks
        // the full set.
        return Element.values();
    }

    @Override
    public String getLayoutFileName()
    {
        return "kennel-screen";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings()
    {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        // Slot indices are zero-based entry indices into UpcomingIconsConfigSystem; the binding
        // adds 1 to build the 01 to 04 name prefix.
        bindings.addAction(Element.upcoming_01_icon, new UpcomingIconHardcodeBinding(0));
        bindings.addAction(Element.upcoming_02_icon, new UpcomingIconHardcodeBinding(1));
        bindings.addAction(Element.upcoming_03_icon, new UpcomingIconHardcodeBinding(2));
        bindings.addAction(Element.upcoming_04_icon, new UpcomingIconHardcodeBinding(3));

        bindings.addAction(Element.journal_icon, new LayoutHardcodeBindings.ElementHardcodeBinding()
        {
            @Override
            public boolean act(final World world, int dataID, int elementID)
            {
                // The layout's Button keeps its component, but its action is replaced with one
                // that opens the journal.
                Button button = getComponent(world, Button.class, elementID);

                button.action = new ButtonAction()
                {
                    // One JournalLayoutSupportPack is created per action and reused on every
                    // press.
                    JournalLayoutSupportPack supportPack = new JournalLayoutSupportPack();

                    @Override
                    public void act()
                    {
                        // Mentor mode is switched off before the push, so the journal opens in its
                        // normal mode; unlike the regimen and errands actions, the kennel layout
                        // is not cleared first.
                        world.getSystem(JournalLayoutStateSystem.class).setMentorMode(false);
                        supportPack.setButtonLayer(1).push(world);
                    }
                };

                button.action.setButton(button);
                // The outline's sync is fetched once and captured. Its layout colour string seeds
                // the wiggle display, and flashes recolour the outline sprite.
                final SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync outlineSpriteSync = getComponent(world, SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync.class, getElementIDForElement(world, Element.journal_outline));
                // These parts move together on each wiggle step, so the icon, badge and outline
                // stay aligned.
                final Element[] faceElements = { Element.journal_icon, Element.journal_notification, Element.journal_notification_num,  Element.journal_outline };
                button.action.setDisplay(new WiggleButtonDisplay(Color.valueOf(outlineSpriteSync.color))
                {
                    @Override
                    protected void setFlash(Color color)
                    {
                        outlineSpriteSync.sprite.setColor(color);
                    }

                    @Override
                    protected void setPivot(int pivot)
                    {
                        for(Element element : faceElements)
                        {
                            Display display = getComponent(world, Display.class, getElementIDForElement(world, element));
                            // X gets the negated pivot and Y the pivot itself, so a pivot of 2
                            // shifts each part by (-2, 2).
                            display.pivotX = -pivot;
                            display.pivotY = pivot;
                        }
                    }
                });

                return true;
            }
        });

        bindings.addAction(Element.journal_notification_num, new LayoutHardcodeBindings.ElementHardcodeBinding()
        {
            @Override
            public boolean act(World world, int dataID, int elementID)
            {
                // The number of pending journal prompts. Zero hides the badge number; any other
                // count is written as digits, so 3 prompts show "3".
                int count = SaveDataManager.get().getTeamData().journalPrompts.size;
                if(count == 0) {
                    getComponent(world, Display.class, elementID).visible = false;
                } else {
                    Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                    text.setString(String.valueOf(count));
                }
                return true;
            }
        });

        bindings.addAction(Element.journal_notification, new LayoutHardcodeBindings.ElementHardcodeBinding()
        {
            @Override
            public boolean act(World world, int dataID, int elementID)
            {
                // Hides the badge background under the same zero-prompt rule as
                // journal_notification_num, so the badge never shows without a count.
                int count = SaveDataManager.get().getTeamData().journalPrompts.size;
                if(count == 0) {
                    getComponent(world, Display.class, elementID).visible = false;
                }
                return true;
            }
        });

        bindings.addAction(Element.regimen_button_hitbox, new LayoutHardcodeBindings.ElementHardcodeBinding()
        {
            @Override
            public boolean act(final World world, int dataID, int elementID)
            {
                // Final because the fade callback below reads button.enabled later.
                final Button button = getComponent(world, Button.class, elementID);

                button.action = new ButtonAction()
                {
                    @Override
                    public void act()
                    {
                        // Clears the kennel layout before pushing the regimen team assignment
                        // screen on button layer 1.
                        KennelLayoutSupportPack.this.clear(world);
                        RegimenTeamAssignmentSupportPack teamAssignmentSupportPack = new RegimenTeamAssignmentSupportPack();
                        teamAssignmentSupportPack.setButtonLayer(1);
                        teamAssignmentSupportPack.push(world);
                    }
                };

                // The hitbox borrows the visual display of regimen_text_button, so presses on the
                // invisible hitbox animate the text button. Disabled colours are switched off so
                // fading does not recolour the text.
                TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync sync = getComponent(world, TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync.class, getElementIDForElement(world, Element.regimen_text_button));
                LooseTextButtonDisplay buttonDisplay = sync.buttonDisplay;
                buttonDisplay.setUseDisabledColors(false);
                button.action.setDisplay(buttonDisplay);
                button.action.setButton(button);

                world.edit(elementID).create(KennelFadable.class).action = new KennelFadable.IKennelFadable() {
                    @Override
                    public void setFade(float f)
                    {
                        // Toggles only when the state must change. A disabled button at f = 1
                        // gives (!false) == true, so it is enabled; an enabled button at f = 0.5
                        // gives false == false, so it is disabled; an enabled button at f = 1 is
                        // left alone.
                        boolean isFull = f == 1;
                        boolean needsToggle = (!button.enabled) == isFull;
                        if(needsToggle)
                        {
                            button.action.setEnabled(isFull);
                        }
                    }
                };

                // Only the hitbox's Button area is used, so its own display is hidden.
                Display display = getComponent(world, Display.class, elementID);
                display.visible = false;

                return true;
            }
        });

        bindings.addAction(Element.quick_errands_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, int elementID)
            {
                Button button = getComponent(world, Button.class, elementID);
                // Saves the display the layout built before the action is replaced, then
                // reattaches it so the errands button keeps its look.
                IButtonDisplay display = button.action.getDisplay();

                button.action = new ButtonAction()
                {
                    @Override
                    public void act()
                    {
                        KennelLayoutSupportPack.this.clear(world);
                        new QuickErrandSupportPack().setButtonLayer(1).push(world);
                    }
                };

                button.action.setButton(button);
                button.action.setDisplay(display);

                return true;
            }
        });

        bindings.addAction(Element.date_text, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID)
            {
                TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                // The date string is derived from the team's daysActive counter.
                sync.text.setString(StringUtils.getDateString(SaveDataManager.get().getTeamData().daysActive));
                return true;
            }
        });

        bindings.addAction(Element.day_count_text, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID)
            {
                TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                // Day count is one-based: daysActive 0 shows day 1.
                sync.text.setString(GameStrings.get("kennel-screen-layout.day-count-text", String.valueOf(SaveDataManager.get().getTeamData().daysActive + 1)));
                return true;
            }
        });

        bindings.addAction(Element.money_text, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID)
            {
                TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                Display display = getComponent(world, Display.class, elementID);

                // Replaces the layout's plain text displayable with an outlined MoneyText. It is
                // prefixed with "$" and keeps the alignment set in the layout.
                MoneyText moneyText = new MoneyText("$" + StringUtils.numberCommas(SaveDataManager.get().getTeamData().money), Font.TEMPESTA);
                moneyText.setOutline(true);
                moneyText.setAlignment(sync.text.getAlignment());
                display.displayable = moneyText;
                display.pivotY = 1;
                return true;
            }
        });

        bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this) {
            @Override
            public boolean act(World world, int dataID, int elementID)
            {
                // The base back-button binding runs first and sets up the action whose display is
                // recoloured below.
                super.act(world, dataID, elementID);

                final Display display = getComponent(world, Display.class, elementID);
                final Button button = getComponent(world, Button.class, elementID);
                Color downColor = CommonColor.MENU_DARK_ENTITY.create();
                Color upColor = CommonColor.MENU_MEDIUM_ENTITY.create();
                // The cast expects the display installed by the base binding to be a
                // WiggleButtonDisplay.
                WiggleButtonDisplay wiggleButtonDisplay = (WiggleButtonDisplay) button.action.getDisplay();
                wiggleButtonDisplay.setNormalColor(downColor);
                wiggleButtonDisplay.setFlashColor(upColor);

                // Starts disabled; the fade callback enables it only once f reaches 1.
                button.action.setEnabled(false);

                world.edit(elementID).create(KennelFadable.class).action = new KennelFadable.IKennelFadable() {
                    @Override
                    public void setFade(float f)
                    {
                        // Alpha follows the fade value directly, without the layout alpha factor
                        // used by KennelFadableHardcodeBinding.
                        display.alpha = f;
                        button.action.setEnabled(f == 1);
                    }
                };

                return true;
            }
        });

        // One shared instance serves every element, because act builds its per-element state anew
        // on each call.
        LayoutHardcodeBindings.ElementHardcodeBinding kennelFadableAction = new KennelFadableHardcodeBinding();
        for(Element element : Element.values())
        {
            bindings.addAction(element, kennelFadableAction);
        }

        return bindings;
    }

    /**
     * Non-static inner class, so it can use the pack's element lookup helpers on behalf of one
     * upcoming slot.
     */
    private class UpcomingIconHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
    {
        private final int index;

        public UpcomingIconHardcodeBinding(int index)
        {
            this.index = index;
        }

        @Override
        public boolean act(final World world, int dataID, int elementID)
        {
            // Sibling parts are resolved by name: index 2 yields "upcoming-03-dues-text" and so
            // on. The single-digit padding only holds for indices 0 to 8.
            int duesTextID = getElementIDForElement(world, "upcoming-0" + (index + 1) + "-dues-text");
            int dayTextID = getElementIDForElement(world, "upcoming-0" + (index + 1) + "-day-text");
            int dayNumID = getElementIDForElement(world, "upcoming-0" + (index + 1) + "-day-num");
            int outlineID = getElementIDForElement(world, "upcoming-0" + (index + 1) + "-outline");
            int dropID = getElementIDForElement(world, "upcoming-0" + (index + 1) + "-shadow");

            // allParts includes the shadow for show and hide, while faceParts leaves it out so the
            // shadow stays still while the face wiggles.
            final int[] allParts = { elementID, duesTextID, dayTextID, dayNumID, outlineID, dropID };
            final int[] faceParts = { elementID, duesTextID, dayNumID, dayTextID, outlineID };

            // Layout data IDs, unlike element IDs, are needed to rename the outline and shadow
            // sprites when the entry type changes.
            final int outlineDataID = getDataIDForElement(world, "upcoming-0" + (index + 1) + "-outline");
            final int dropDataID = getDataIDForElement(world, "upcoming-0" + (index + 1) + "-shadow");

            final Button button = getComponent(world, Button.class, elementID);
            final UpcomingIconsConfigSystem system = world.getSystem(UpcomingIconsConfigSystem.class);

            button.action = new ButtonAction()
            {
                @Override
                public void act()
                {
                    // The entry is read at press time, so the overlay reflects the latest config;
                    // an empty slot does nothing.
                    UpcomingIconsConfigSystem.UpcomingIconEntry entry = system.getEntry(index);
                    if(entry != null)
                    {
                        TeamData teamData = SaveDataManager.get().getTeamData();
                        Receipt receipt;
                        NestedSprite raceDetailsNS;
                        switch(entry.type)
                        {
                            case RACE:
                                // The race is looked up for the day daysActive + entry.days, e.g.
                                // day 10 with an entry 2 days out gives day 12.
                                RaceTrack raceTrack = ScheduleManager.getRaceSchedule(teamData).getRaceTrackForDay(teamData.daysActive + entry.days);
                                raceDetailsNS = RaceDetailsCardFactory.createRaceDetailsCard(raceTrack);
                                MenuGeneralFactory.createModalOverlay(world, raceDetailsNS, false, GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
                                break;
                            case DUES:
                                receipt = Receipt.createForLeagueExpense();
                                MenuGeneralFactory.createModalOverlay(world, receipt, false, GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
                                break;
                        }
                    }
                }

                @Override
                public void setEnabled(boolean enabled)
                {
                    // Gates every enable on the slot having an entry, so a fade to 1 cannot enable
                    // an empty slot's button.
                    super.setEnabled(enabled && system.getEntry(index) != null);
                }
            };

            button.action.setButton(button);
            // The wiggle display's base colour comes from the outline's layout data rather than
            // its live sprite.
            SpriteDisplayData spriteDisplayData = getComponent(world, SpriteDisplayData.class, outlineDataID);
            button.action.setDisplay(new WiggleButtonDisplay(Color.valueOf(spriteDisplayData.color))
            {
                @Override
                protected void setFlash(Color color)
                {
                    // The outline sync is looked up on every flash instead of being captured once.
                    SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync spriteDisplayLayoutSync = getComponent(world, SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync.class, outlineID);
                    spriteDisplayLayoutSync.sprite.setColor(color);
                }

                @Override
                protected void setPivot(int pivot)
                {
                    for(int element : faceParts)
                    {
                        Display display = getComponent(world, Display.class, element);
                        display.pivotX = -pivot;
                        display.pivotY = pivot;
                    }
                }
            });

            // Attaches a listener component to the icon entity; UpcomingIconsConfigSystem calls
            // its action with itself to refresh the slot.
            UpcomingIconsConfigSystem.UpcomingIconsConfigListener configListener = world.edit(elementID).create(UpcomingIconsConfigSystem.UpcomingIconsConfigListener.class);
            configListener.action = new UpcomingIconsConfigSystem.UpcomingIconsConfigListener.Action() {
                @Override
                protected void act(UpcomingIconsConfigSystem system)
                {
                    UpcomingIconsConfigSystem.UpcomingIconEntry entry = system.getEntry(index);

                    for(int allPart : allParts)
                    {
                        // All six parts share one visibility: shown when the slot has an entry,
                        // hidden when it does not.
                        getComponent(world, Display.class, allPart).visible = entry != null;
                    }

                    if(entry != null)
                    {
                        SpriteDisplayLayoutSyncSystem spriteSystem = world.getSystem(SpriteDisplayLayoutSyncSystem.class);

                        // Renames and reprocesses the icon (i = 0), outline (1) and shadow (2)
                        // sprites. For a RACE entry the icon becomes "upcoming-icons-race" and
                        // both outline and shadow become "upcoming-icons-race-outline". process
                        // applies the new name immediately.
                        for(int i = 0; i < 3; i++)
                        {
                            int id;
                            if(i == 0)
                                id = dataID;
                            else if (i == 1)
                                id = outlineDataID;
                            else
                                id = dropDataID;

                            SpriteDisplayData spriteData = getComponent(world, SpriteDisplayData.class, id);
                            spriteData.name = "upcoming-icons-" + entry.type.toString().toLowerCase(Locale.US) + (i == 0 ? "" : "-outline");
                            spriteSystem.process(id);
                        }

                        // A money value of -1 means the entry has no amount, so the dues text is
                        // hidden.
                        if(entry.money == -1)
                        {
                            getComponent(world, Display.class, duesTextID).visible = false;
                        }
                        else
                        {
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, duesTextID).text;
                            text.setString("$" + StringUtils.numberCommas(entry.money));
                        }

                        Text dayText = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, dayTextID).text;
                        // Chooses the label by day count: 0 uses the today string, 1 the
                        // single-day string, and any other count the plural string.
                        dayText.setString(entry.days == 0 ? GameStrings.get("kennel-screen-layout.upcoming-icon-today")
                                : entry.days == 1 ? GameStrings.get("kennel-screen-layout.upcoming-icon-day-single")
                                : GameStrings.get("kennel-screen-layout.upcoming-icon-day-plural"));

                        // On day 0 the number is hidden and only the today label shows; for 5 days
                        // it shows "5" beside the plural label.
                        if(entry.days == 0)
                        {
                            getComponent(world, Display.class, dayNumID).visible = false;
                        }
                        else
                        {
                            Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, dayNumID).text;
                            text.setString(String.valueOf(entry.days));
                        }
                    }
                }
            };

            return true;
        }
    }

    /**
     * Default fade handling for any element that no specific binding has given a KennelFadable.
     */
    public static class KennelFadableHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
    {
        @Override
        public boolean act(World world, int dataID, int elementID)
        {
            // Leaves existing fade handling in place, so the regimen hitbox and back button keep
            // their custom setFade.
            if(getComponent(world, KennelFadable.class, elementID) == null)
            {
                final Display display = getComponent(world, Display.class, elementID);
                final Button button = getComponent(world, Button.class, elementID);
                final DisplayData displayData = getComponent(world, DisplayData.class, dataID);

                KennelFadable fadable = world.edit(elementID).create(KennelFadable.class);

                fadable.action = new KennelFadable.IKennelFadable()
                {
                    @Override
                    public void setFade(float f)
                    {
                        // Alpha scales the layout's alpha by the fade value, e.g. 0.8 × 0.5 = 0.4;
                        // with no DisplayData the layout alpha counts as 1. Elements without a
                        // Display or Button skip that step, and buttons are enabled only at
                        // exactly f = 1.
                        if(display != null) display.alpha = (displayData == null ? 1 : displayData.alpha) * f;
                        if(button != null) button.action.setEnabled(f == 1);
                    }
                };
            }
            return true;
        }
    }
}
