/*
 * Builds the mentor screen: the Element enum supplies the labels and createHardcodeBindings maps
 * each label to behaviour for the "mentor-layout" elements. The book element is only hidden. Every
 * other element fades in or out whenever JournalLayoutStateSystem enters or leaves mentor mode.
 * The title and query texts show the prompt at the system's left selected index. The ask button
 * moves that prompt into the team's journal entries, saves, and pushes a
 * MentorResponseLayoutSupportPack, so the selection held by JournalLayoutStateSystem is the state
 * these bindings share.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.enums.TextConfigs;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.menu.JournalLayoutStateSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class MentorLayoutSupportPack extends LayoutSupportPack {

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        // Each binding below is keyed by one of these enum constants.
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "mentor-layout";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        // Book is also removed from the toggle loop further down, so this hide binding is the only
        // behaviour it gets.
        bindings.addAction(Element.book, new LayoutHardcodeBindings.HideElementHardcodeBinding());

        // A single binding instance serves every non-book element, and each act call builds a
        // fresh Update.Action, so the fade timer and last-seen mode live separately for each
        // element.
        LayoutHardcodeBindings.ElementHardcodeBinding mentorToggleHardcodeBinding = new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = LayoutSupportPack.getComponent(world, Display.class, elementID);
                Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
                JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);

                // Elements start fully transparent; with wasMentorMode false and time equal to
                // dur, no transition runs until the mode first turns true.
                if (display != null) {
                    display.alpha = 0;
                }

                world.edit(elementID).create(Update.class).action = new Update.Action() {
                    // dur is 0.4 * 2 / 3 ≈ 0.2667 s, and fadeDelay ≈ 0.1667 equals dur minus
                    // fadeTime, so the fade-in starts after the delay and reaches full alpha
                    // exactly at dur.
                    final float dur = .4f * 2 / 3;
                    final float fadeTime = .1f;
                    final float fadeDelay = 0.16666669F;
                    boolean wasMentorMode = false;
                    float time = dur;

                    @Override
                    public void update(World world) {
                        boolean mentorMode = system.isMentorMode();
                        // On every mode flip the button is enabled to match the mode and the timer
                        // restarts at zero, which reopens the transition block below.
                        if (mentorMode != wasMentorMode) {
                            if (button != null) button.action.setEnabled(mentorMode);
                            wasMentorMode = mentorMode;
                            time = 0;
                        }


                        // The block only runs while a transition is in progress; once time reaches
                        // dur the element keeps its last alpha and visibility.
                        if (time < dur && display != null) {
                            // t is the elapsed time including this frame, so the first frame after
                            // a flip already moves the fade.
                            float t = time + world.delta;
                            float prog = Range.clamp(t / dur);

                            // Entering takes t=0.2 to (0.2-0.1667)/0.1 ≈ 0.33 alpha, and leaving
                            // takes t=0.05 to 1-0.5 = 0.5. Fade-out ends at 0.1 s, while fade-in
                            // waits until about 0.167 s.
                            if (mentorMode) {
                                display.alpha = t < fadeDelay ? 0 : (t - fadeDelay) / fadeTime;
                            } else {
                                display.alpha = t < fadeTime ? 1 - t / fadeTime : 0;
                            }
                            // The clamp keeps alpha within 0..1 when a large delta pushes t past
                            // dur, since the fade-in formula then exceeds 1.
                            display.alpha = Range.clamp(display.alpha);

                            // Visibility stays on during the whole fade so it can be drawn, and is
                            // settled to the mode only once progress hits 1.
                            if (prog >= 1) display.visible = mentorMode;
                            else display.visible = true;

                            time += world.delta;
                        }
                    }
                };
                return true;
            }
        };


        // Working on a copy of the enum values lets book be dropped without touching the enum.
        Array<Element> elements = new Array<>(Element.values());
        elements.removeValue(Element.book, false);
        for (Element element : elements) {
            bindings.addAction(element, mentorToggleHardcodeBinding);
        }

        bindings.addAction(Element.prompt_title, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                // The element must carry a TextDisplayLayoutSync, since its text is taken from the
                // returned component directly.
                Text text = LayoutSupportPack.getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;

                world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
                    @Override
                    public void act(JournalLayoutStateSystem system) {
                        // Outside mentor mode the text is left as it was.
                        if (system.isMentorMode()) {
                            JournalPrompt leftPrompt = system.getLeftJournalPrompt(system.getLeftSelectedIndex());
                            // With no prompt at the selected index, a light-gray placeholder
                            // replaces the title.
                            text.setString(leftPrompt == null ? "Nothing to ask!" : leftPrompt.getPromptTitle());
                            text.setColor(leftPrompt == null ? Color.LIGHT_GRAY : Color.WHITE);
                        }
                    }
                };
                return true;
            }
        });

        bindings.addAction(Element.prompt_query, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Text text = LayoutSupportPack.getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;

                world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
                    @Override
                    public void act(JournalLayoutStateSystem system) {
                        if (system.isMentorMode()) {
                            JournalPrompt leftPrompt = system.getLeftJournalPrompt(system.getLeftSelectedIndex());
                            // A missing prompt clears the query, and otherwise the prompt's
                            // segments replace the text.
                            if (leftPrompt == null) {
                                text.setString("");
                            } else {
                                text.setSegments(leftPrompt.getPromptQuery());
                            }
                        }
                    }
                };
                // Outline styling is taken from BLUE_HIGHLIGHT once at bind time. The font colour
                // is copied into a new Color so that later edits to this text's config do not
                // change the colour instance held by the shared config.
                com.df.dfgdxshared.display.Text.TextConfig textConfig = TextConfigs.BLUE_HIGHLIGHT.get();
                text.setOutlineColor(textConfig.outlineColor);
                text.getConfig().outlineFontColor = new Color(textConfig.outlineFontColor);
                return true;
            }
        });

        bindings.addAction(Element.ask_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
                // The existing display is saved before the action is replaced and re-attached
                // afterwards, so the button keeps its look.
                IButtonDisplay display = button.action.getDisplay();
                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
                        JournalPrompt prompt = system.getLeftJournalPrompt(system.getLeftSelectedIndex());

                        // Pressing with nothing selected does nothing.
                        if (prompt != null) {
                            TeamData teamData = SaveDataManager.get().getTeamData();
                            // The removal matches by identity, so only this exact prompt instance
                            // leaves the list before its entry is added.
                            teamData.journalPrompts.removeValue(prompt, true);
                            teamData.journalEntries.add(prompt.entry);
                            // The system's known entries are refreshed before saving and pushing
                            // the response layout, so the journal state already includes the new
                            // entry.
                            world.getSystem(JournalLayoutStateSystem.class).setKnownJournalEntries(teamData.journalEntries);
                            SaveDataManager.get().saveTeamData();

                            new MentorResponseLayoutSupportPack()
                                    .setPrompt(prompt)
                                    .setButtonLayer(1)
                                    .push(world);
                        }
                    }
                };
                button.action.setDisplay(display);
                button.action.setButton(button);

                world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
                    @Override
                    public void act(JournalLayoutStateSystem system) {
                        // The button is enabled only while a prompt is selected. The mentor toggle
                        // binding also calls setEnabled on this element's button action when the
                        // mode changes.
                        button.action.setEnabled(system.getLeftJournalPrompt(system.getLeftSelectedIndex()) != null);
                    }
                };
                return true;
            }
        });


        return bindings;
    }

    private enum Element implements LayoutHardcodeBindings.IElementLabel {book, portrait_frame, portrait_bg, portrait, prompt_query, prompt_title, ask_button}
}
