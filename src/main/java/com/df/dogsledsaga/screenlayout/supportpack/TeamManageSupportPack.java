/*
 * Builds the team management screen from the "team-management-screen" layout by binding code to
 * its labelled elements, and keeps those elements in step with one shared selection state.
 * TeamManageStateSystem holds the selected dog, the first lineup index shown in the five-slot dog
 * row and the more-info toggle. Its setters bound their values and invalidate. Every element
 * carrying a TeamManageStateListener then reruns its action on a later processing pass. Drags,
 * wheel scrolls, arrows and slot halos change the selection, while listeners on the slots, the
 * large sitting dog and the name label redraw from it. setForcedFireMode must be called before
 * createHardcodeBindings, and addSystems must have registered the state system before the bindings
 * run.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.Receipt;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;

/**
 * Layout support pack for the team management screen. Its bindings and the nested state system
 * drive the dog row, the detail view of the selected dog, the info panels and the page navigation.
 */
public class TeamManageSupportPack extends LayoutSupportPack {

    /**
     * When true, the screen shows a dogs-versus-kennel-slots count instead of the league expense
     * receipt. It is read only while createHardcodeBindings runs.
     */
    private boolean forcedFireMode;
    /**
     * Kennel capacity shown after the slash in the forced fire count; a team larger than this
     * turns the number red.
     */
    private int kennelSlots;

    // properties
    DogCardOneSupportPack dogCardOneSupportPack;
    /**
     * Created when the remove button is bound. Its fired callback clears it and then routes to
     * onDogFired.
     */
    TeamRemoveConfirmSupportPack teamRemoveConfirmSupportPack;
    /**
     * The latest sitting dog entity made for the body element, kept so clear can delete it from
     * the world.
     */
    private Entity lastStandingDogEntity;

    /**
     * Sets both values that createHardcodeBindings reads, so it has to be called before the layout
     * is loaded for them to take effect.
     */
    public void setForcedFireMode(boolean forcedFireMode, int kennelSlots) {
        this.forcedFireMode = forcedFireMode;
        this.kennelSlots = kennelSlots;
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "team-management-screen";
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        LayoutHardcodeBindings.ElementHardcodeBinding hideElementAction = new LayoutHardcodeBindings.HideElementHardcodeBinding();
        bindings.addAction(Element.dog1_icon, hideElementAction);
        bindings.addAction(Element.dog2_icon, hideElementAction);
        bindings.addAction(Element.dog3_icon, hideElementAction);
        bindings.addAction(Element.dog4_icon, hideElementAction);
        bindings.addAction(Element.dog5_icon, hideElementAction);

        // Dues check: once the team's active days reach the day of the next dues, the back button
        // is hidden, so this screen offers no back action. For example, daysActive 30 with
        // dayOfNextDues 30 hides it.
        TeamData teamData = SaveDataManager.get().getTeamData();
        boolean obligated = teamData.daysActive >= teamData.dayOfNextDues;
        if (obligated) {
            bindings.addAction(Element.back_button, hideElementAction);
        } else {
            bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

        }
        // Each of the five dog slots has bg, frame, shadow and halo elements. The bg shows the
        // portrait, frame and shadow only hide with the slot, and the halo takes clicks and marks
        // the selected slot. The int is the slot position from the left.
        bindings.addAction(Element.dog1_bg, new DogSlotHardcodeBinding(0));
        bindings.addAction(Element.dog2_bg, new DogSlotHardcodeBinding(1));
        bindings.addAction(Element.dog3_bg, new DogSlotHardcodeBinding(2));
        bindings.addAction(Element.dog4_bg, new DogSlotHardcodeBinding(3));
        bindings.addAction(Element.dog5_bg, new DogSlotHardcodeBinding(4));
        bindings.addAction(Element.dog1_frame, new DogSlotHidableHardcodeBinding(0));
        bindings.addAction(Element.dog2_frame, new DogSlotHidableHardcodeBinding(1));
        bindings.addAction(Element.dog3_frame, new DogSlotHidableHardcodeBinding(2));
        bindings.addAction(Element.dog4_frame, new DogSlotHidableHardcodeBinding(3));
        bindings.addAction(Element.dog5_frame, new DogSlotHidableHardcodeBinding(4));
        bindings.addAction(Element.dog1_shadow, new DogSlotHidableHardcodeBinding(0));
        bindings.addAction(Element.dog2_shadow, new DogSlotHidableHardcodeBinding(1));
        bindings.addAction(Element.dog3_shadow, new DogSlotHidableHardcodeBinding(2));
        bindings.addAction(Element.dog4_shadow, new DogSlotHidableHardcodeBinding(3));
        bindings.addAction(Element.dog5_shadow, new DogSlotHidableHardcodeBinding(4));

        bindings.addAction(Element.dog1_halo, new DogSlotButtonHardcodeBinding(0, Element.dog1_frame, Element.dog1_bg));
        bindings.addAction(Element.dog2_halo, new DogSlotButtonHardcodeBinding(1, Element.dog2_frame, Element.dog2_bg));
        bindings.addAction(Element.dog3_halo, new DogSlotButtonHardcodeBinding(2, Element.dog3_frame, Element.dog3_bg));
        bindings.addAction(Element.dog4_halo, new DogSlotButtonHardcodeBinding(3, Element.dog4_frame, Element.dog4_bg));
        bindings.addAction(Element.dog5_halo, new DogSlotButtonHardcodeBinding(4, Element.dog5_frame, Element.dog5_bg));

        // The hidden hitbox over the row turns horizontal drags and wheel scrolls into selection
        // changes. Events bubble on from it until a drag begins.
        bindings.addAction(Element.dog_row_hitbox, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Display display = world.getMapper(Display.class).get(elementID);
                display.visible = false;
                TeamManageStateSystem stateSystem = world.getSystem(TeamManageStateSystem.class);
                Button button = world.getMapper(Button.class).get(elementID);
                button.bubbleEvents = true;
                button.playSound = false;
                button.blockButtonInput = true;

                button.action = new ButtonAction() {
                    // Per-gesture state: whether a drag has begun, how long the press has lasted
                    // in seconds, and the horizontal distance not yet spent on a step.
                    boolean dragging;
                    float timeDown;
                    float totalDX = 0;

                    @Override
                    public void act() {

                    }

                    @Override
                    public void drag(float dX, float dY) {
                        super.drag(dX, dY);

                        // Holding longer than a quarter second raises the step distance from 24 to
                        // 36 and lets a drag that has already started keep stepping.
                        boolean held = timeDown > 0.25F;
                        float thresh = held ? 36.0F : 24.0F;

                        // Without holding, only the start of a drag counts. A 30 unit move to the
                        // right passes 24, steps the selection one dog left and leaves 6. Later
                        // moves add nothing until the press has lasted past 0.25 s.
                        if (!dragging || held) totalDX += dX;
                        boolean scroll = Math.abs(totalDX) > thresh;
                        if (scroll){
                            if (!dragging) {
                                dragging = true;
                                // From the first step on, the drag keeps the gesture: enter/exit
                                // changes are blocked and events stop bubbling until release.
                                button.blockEnterExit = true;
                                button.bubbleEvents = false;
                            }
                            // Dragging right gives dir 1 and lowers the selected index.
                            // Subtracting dir * thresh keeps the remainder, so a long held drag
                            // steps about once per 36 units.
                            int dir = (int) Math.signum(totalDX);
                            stateSystem.setSelectedDogIndex(stateSystem.getSelectedDogIndex() - dir);
                            totalDX -= dir * thresh;
                        }

                    }

                    @Override
                    public void setDown(boolean b) {
                        super.setDown(b);
                        // Releasing ends the gesture: events bubble again and all gesture state
                        // returns to its starting values, so the next press starts fresh.
                        if (!b) {
                            dragging = false;
                            button.bubbleEvents = true;
                            button.blockEnterExit = false;
                            totalDX = 0;
                            timeDown = 0;
                        }
                    }

                    @Override
                    public void update(float delta) {
                        super.update(delta);
                        // timeDown grows only while the button is pressed; setDown(false) resets
                        // it to zero.
                        if (isDown())
                            timeDown += delta;
                    }

                    @Override
                    public void scroll(int amount) {
                        super.scroll(amount);
                        // A wheel scroll moves the selection by its amount, and the setter bounds
                        // the result to the lineup. The sound plays even when the index was
                        // already at an end.
                        stateSystem.setSelectedDogIndex(stateSystem.getSelectedDogIndex() + amount);

                        SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, 0.67F);
                    }
                };
                button.action.setButton(button);

                return true;
            }
        });

        bindings.addAction(Element.dog_arrow_l, new DogScrollArrowHardcodeBinding(false));
        bindings.addAction(Element.dog_arrow_r, new DogScrollArrowHardcodeBinding(true));


        bindings.addAction(Element.head, hideElementAction);
        bindings.addAction(Element.tail, hideElementAction);

        // The body element is turned into a large sitting view of the selected dog; head and tail
        // are hidden above.
        bindings.addAction(Element.body, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                EntityEdit e = world.edit(elementID);

                Display display = world.getMapper(Display.class).get(elementID);
                // Width of the layout's placeholder displayable, captured once before any
                // replacement and used to line up every later dog sprite.
                float originalWidth = display.displayable.getWidth();

                // The sitting dog is rebuilt from a listener, so it follows each selection change.
                TeamManageStateSystem.TeamManageStateListener listener = e.create(TeamManageStateSystem.TeamManageStateListener.class);
                listener.action = new TeamManageStateSystem.TeamManageStateListener.Action() {
                    // prevDogIndex starts at Integer.MIN_VALUE, so the first run always builds a
                    // dog whatever index is selected.
                    Entity prevDogEntity;
                    int prevDogIndex = Integer.MIN_VALUE;

                    @Override
                    public void act(TeamManageStateSystem system) {
                        int selectedDogIndex = system.getSelectedDogIndex();

                        if (selectedDogIndex != prevDogIndex) {

                            // Only one sitting dog exists at a time: the previous entity is
                            // deleted before a new one is created.
                            if (prevDogEntity != null) prevDogEntity.deleteFromWorld();

                            TeamData teamData = system.getTeamData();
                            DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(selectedDogIndex));
                            Entity standingDogEntity = DogFactory.createDog(world, dogData);
                            // remove display and position components from dog
                            standingDogEntity.edit().remove(Display.class).remove(Position.class);
                            // The dog's own nested sprite is borrowed and drawn through this
                            // element at double scale.
                            NestedSprite dogNS = standingDogEntity.getComponent(RaceDog.class).nestedSprite;
                            dogNS.setScale(2);
                            dogNS.setOrigin(0, 0);

                            // Puts the body and harness into the sitting pose.
                            DogDisplaySystem.setBodyState(DogBodyState.SITTING, standingDogEntity.getComponent(DogBody.class), standingDogEntity.getComponent(Harness.class));

                            display.displayable = dogNS;

                            // adjust pivot for the width difference to the original element
                            float width = dogNS.getWidth();
                            // Example: a placeholder 40 wide and a dog sprite 30 wide give diff 10
                            // and pivotX -10; a dog wider than the placeholder gives a positive
                            // pivot.
                            float diff = originalWidth - width;
                            display.pivotX = -diff;

                            prevDogEntity = standingDogEntity;
                            // Also stored on the pack, so clear can delete it even after the
                            // listener is gone.
                            lastStandingDogEntity = standingDogEntity;
                        }
                        // Set on every run, so a listener rerun for another state change does not
                        // rebuild the same dog.
                        prevDogIndex = selectedDogIndex;
                    }
                };
                return true;
            }
        });

        // Rewrites the name label when the selection changes, styled from the label's current
        // first segment.
        bindings.addAction(Element.dog_name, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                EntityEdit e = world.edit(elementID);

                Text text = world.getMapper(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(elementID).text;

                TeamManageStateSystem.TeamManageStateListener listener = e.create(TeamManageStateSystem.TeamManageStateListener.class);
                listener.action = new TeamManageStateSystem.TeamManageStateListener.Action() {
                    int prevDogIndex = Integer.MIN_VALUE;

                    @Override
                    public void act(TeamManageStateSystem system) {
                        int selectedDogIndex = system.getSelectedDogIndex();

                        if (selectedDogIndex != prevDogIndex) {
                            TeamData teamData = system.getTeamData();
                            DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(selectedDogIndex));

                            // The segment is built from the dog data and the existing first
                            // segment. The name is then set on it, and it replaces all segments.
                            com.df.dfgdxshared.display.Text.TextSegment segment = TextSegmentFactory.getDogNameDarkSegment(dogData, text.getSegments().first());
                            segment.string = dogData.name;
                            text.setSegments(segment);

                        }
                        prevDogIndex = selectedDogIndex;
                    }
                };


                return true;
            }
        });

        // Forced fire mode shows the label and count and hides the receipt pair. Otherwise the
        // receipt and its shadow are built and the count pair is hidden.
        if (forcedFireMode) {
            bindings.addAction(Element.to_fire_label, new LayoutHardcodeBindings.ElementHardcodeBinding() {
                @Override
                public boolean act(World world, int dataID, int elementID) {
                    Display display = getComponent(world, Display.class, elementID);
                    display.visible = true;
                    return true;
                }
            });
            bindings.addAction(Element.to_fire_count, new LayoutHardcodeBindings.ElementHardcodeBinding() {
                @Override
                public boolean act(World world, int dataID, int elementID) {
                    Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                    // teamData is the one read at the start of createHardcodeBindings, and
                    // dogDatas counts the whole team, not only the active lineup. Example: 12 dogs
                    // with 10 kennel slots render a red 12 followed by " / 10"; 10 dogs give 10
                    // with a null colour.
                    int dogCount = teamData.dogDatas.size;
                    text.setSegments(
                            new com.df.dfgdxshared.display.Text.TextSegment(String.valueOf(dogCount), dogCount > kennelSlots  ? CommonColor.RED_VAL.create() : null),
                            new com.df.dfgdxshared.display.Text.TextSegment(" / " + kennelSlots)
                            );
                    Display display = getComponent(world, Display.class, elementID);
                    display.visible = true;
                    return true;
                }
            });
            bindings.addAction(Element.receipt, hideElementAction);
            bindings.addAction(Element.receipt_shadow, hideElementAction);

        } else {
            bindings.addAction(Element.receipt, new LayoutHardcodeBindings.ElementHardcodeBinding() {
                @Override
                public boolean act(World world, int dataID, int elementID) {
                    Display display = world.getMapper(Display.class).get(elementID);

                    // The receipt replaces the placeholder displayable and is centred vertically.
                    // A receipt 100 high on a virtual height of 180 gets y = (180 - 100) / 2 = 40.
                    Receipt receipt = Receipt.createForLeagueExpense();
                    display.displayable = receipt;

                    Position position = getComponent(world, Position.class, elementID);
                    position.y = (int) ((GameRes.VIRTUAL_HEIGHT-receipt.getHeight())/2f);

                    return true;
                }
            });
            // The shadow follows the receipt on every update. It finds the receipt's element by
            // its label, then resizes its quad to the receipt's size and sits 2 lower in y.
            bindings.addAction(Element.receipt_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding() {

                @Override
                public boolean act(World world, int dataID, int elementID) {
                    EntityEdit e = world.edit(elementID);

                    DataToElementLayoutSystem dataSystem = world.getSystem(DataToElementLayoutSystem.class);
                    int receiptElementID = dataSystem.getElementIDByDataEntityID(dataSystem.findDataIDByElementLabel(Element.receipt));
                    final Display receiptDisplay = world.getMapper(Display.class).get(receiptElementID);
                    final Position receiptPosition = getComponent(world, Position.class, receiptElementID);

                    final Position position = getComponent(world, Position.class, elementID);

                    // Both the layout data and the quad are updated, so the stored size and the
                    // drawn size agree.
                    final QuadDisplayData quadDisplayData = world.getMapper(QuadDisplayData.class).get(dataID);
                    final Quad quad = world.getMapper(QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class).get(elementID).quad;

                    Update update = e.create(Update.class);
                    update.action = new Update.Action() {
                        @Override
                        public void update(World world) {

                            float width = receiptDisplay.displayable.getWidth();
                            float height = receiptDisplay.displayable.getHeight();

                            quadDisplayData.w = (int) width;
                            quadDisplayData.h = (int) height;
                            quad.setScale(width, height);

                            position.y = receiptPosition.y - 2;
                        }
                    };

                    return true;
                }
            });
            bindings.addAction(Element.to_fire_count, hideElementAction);
            bindings.addAction(Element.to_fire_label, hideElementAction);
        }

        // The more-info button toggles a dog card for the selected dog. The card is offset by the
        // x of the dog_card_arrow_l layout data.
        bindings.addAction(Element.more_info, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {

                int dogCardLArrowID = world.getSystem(DataToElementLayoutSystem.class).findDataIDByElementLabel(Element.dog_card_arrow_l);
                int xOffset = world.getMapper(PositionData.class).get(dogCardLArrowID).x;

                Button button = world.getMapper(Button.class).get(elementID);
                // The display the layout gave the button is kept and reattached to the replacement
                // action below.
                final IButtonDisplay display = button.action.getDisplay();

                TeamManageStateSystem teamSystem = world.getSystem(TeamManageStateSystem.class);
                int selectedDogIndex = teamSystem.getSelectedDogIndex();
                TeamData teamData = teamSystem.getTeamData();
                DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(selectedDogIndex));
                // Points the dog-data listener at the currently selected dog before the card
                // exists; later selection changes do the same inside setSelectedDogIndex.
                world.getSystem(DogDataListenerSystem.class).setDogDataEntity(dogData);

                // A new card pack on button layer 1 is made each time this element is bound, and
                // the toggle starts off.
                dogCardOneSupportPack = new DogCardOneSupportPack();
                dogCardOneSupportPack.setXOffset(xOffset);
                dogCardOneSupportPack.setButtonLayer(1);
                teamSystem.setMoreInfoToggled(false);

                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        // Each click flips the toggle and hides this mode's info pair (count or
                        // receipt) while the card is open. It then loads or clears the card.
                        final boolean on = !(teamSystem.isMoreInfoToggled());
                        teamSystem.setMoreInfoToggled(on);

                        if (forcedFireMode) {
                            Display label = getComponent(world, Display.class, getElementIDForElement(world, Element.to_fire_label));
                            label.visible = !on;
                            Display count = getComponent(world, Display.class, getElementIDForElement(world, Element.to_fire_count));
                            count.visible = !on;
                        } else {
                            Display receipt = getComponent(world, Display.class, getElementIDForElement(world, Element.receipt));
                            receipt.visible = !on;
                            Display receiptShadow = getComponent(world, Display.class, getElementIDForElement(world, Element.receipt_shadow));
                            receiptShadow.visible = !on;
                        }

                        if (on) {
                            dogCardOneSupportPack.load(world);
                        } else {
                            dogCardOneSupportPack.clear(world);
                        }
                    }
                };
                button.action.setButton(button);
                button.action.setDisplay(display);

                return true;
            }
        });


        // The remove button opens a confirmation pack on button layer 2. A confirmed firing clears
        // that pack and calls onDogFired on this screen.
        bindings.addAction(Element.remove_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {

                teamRemoveConfirmSupportPack = new TeamRemoveConfirmSupportPack() {
                    @Override
                    protected void onDogFired(DogData dogData) {
                        // This clear is the confirmation pack's own, since the method belongs to
                        // its anonymous subclass.
                        clear(world);
                        TeamManageSupportPack.this.onDogFired(dogData);
                    }
                };
                teamRemoveConfirmSupportPack.setButtonLayer(2);

                Button button = world.getMapper(Button.class).get(elementID);

                TextButtonDisplay buttonDisplay = (TextButtonDisplay) button.action.getDisplay();
                Text text = buttonDisplay.getText();
                // Centres the caption and sets line height 7, then recalculates the text offsets
                // so the new text layout takes effect.
                text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                text.setLineHeight(7);
                buttonDisplay.updateTextOffsets();

                button.action = new ButtonAction() {
                    @Override
                    public void act() {
                        teamRemoveConfirmSupportPack.push(world);

                    }
                };
                button.action.setButton(button);
                button.action.setDisplay(buttonDisplay);

                TeamData teamData = SaveDataManager.get().getTeamData();
                int dogCount = teamData.dogDatas.size;
                // Firing is allowed only while the team has more than 3 dogs, counted over all
                // dogs when the button is bound; with exactly 3 dogs it stays disabled.
                button.action.setEnabled(dogCount > 3);

                return true;
            }
        });

        // Page arrows move between neighbouring management screens, and an arrow with no
        // destination pack is hidden. Subclasses can override the getters to change or drop a
        // neighbour.
        LayoutSupportPack upwardLayoutSupportPack = getUpwardLayoutSupportPack();
        if (upwardLayoutSupportPack != null) {
            bindings.addAction(Element.pg_up_arrow, new ScrollScreenHardcodeBinding(true, this, upwardLayoutSupportPack));
        } else {
            bindings.addAction(Element.pg_up_arrow, hideElementAction);
        }

        LayoutSupportPack downwardLayoutSupportPack = getDownwardLayoutSupportPack();
        if (downwardLayoutSupportPack != null) {
            bindings.addAction(Element.pg_down_arrow, new ScrollScreenHardcodeBinding(false, this, downwardLayoutSupportPack));
        } else {
            bindings.addAction(Element.pg_down_arrow, hideElementAction);

        }


        return bindings;
    }

    /**
     * Returns a new league pack on each call whose downward neighbour is this same instance, so
     * paging down from it comes back here.
     */
    protected LayoutSupportPack getUpwardLayoutSupportPack() {
        return new ChangeLeagueSupportPack() {
            @Override
            public LayoutSupportPack getDownwardLayoutSupportPack() {
                return TeamManageSupportPack.this;
            }
        }.setButtonLayer(1);
    }

    /**
     * Returns a new employee pack on each call whose upward neighbour is this instance, so paging
     * up from it returns here.
     */
    protected LayoutSupportPack getDownwardLayoutSupportPack() {
        return new EmployeeManageSupportPack() {
            @Override
            public LayoutSupportPack getUpwardLayoutSupportPack() {
                return TeamManageSupportPack.this;
            }
        }.setButtonLayer(1);
    }

    /**
     * Removes the dog from the team data, then disposes and reshows the kennel screen so it is
     * rebuilt from the updated data.
     */
    protected void onDogFired(DogData dogData) {
        TeamDataUtils.removeDogFromTeamData(dogData);

        // refresh kennel
        ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
        ScreenManager.getInstance().show(ScreenList.KENNEL);
    }

    /**
     * Labels for the layout's elements. getElementLabels hands all of them to the layout, and each
     * binding above refers to one of them.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg,
        back_button,

        to_fire_count,
        to_fire_label,

        receipt_shadow,
        receipt,

        dog_card_arrow_r,
        dog_card_arrow_l,
        dog_card,

        dog_row_hitbox,

        dog1_halo,
        dog1_shadow,
        dog1_frame,
        dog1_bg,
        dog1_icon,

        dog2_halo,
        dog2_shadow,
        dog2_frame,
        dog2_bg,
        dog2_icon,

        dog3_halo,
        dog3_shadow,
        dog3_frame,
        dog3_bg,
        dog3_icon,

        dog4_halo,
        dog4_shadow,
        dog4_frame,
        dog4_bg,
        dog4_icon,

        dog5_halo,
        dog5_shadow,
        dog5_frame,
        dog5_bg,
        dog5_icon,

        dog_arrow_r,
        dog_arrow_l,

        remove_button,

        body,
        tail,
        head,

        dog_name,
        more_info,

        title,

        pg_down_arrow,
        pg_up_arrow
    }


    /**
     * Has to be applied to this screen's world configuration: the bindings look up
     * TeamManageStateSystem, and the card pack needs its own systems.
     */
    public static void addSystems(WorldConfigurationBuilder configBuilder) {
        DogCardOneSupportPack.addSystems(configBuilder);
        configBuilder.with(new TeamManageStateSystem());
    }

    @Override
    public void clear(World world) {
        // Besides the base clearing, removes the dog card if one was made and deletes the sitting
        // dog, which lives as its own entity.
        super.clear(world);
        if (dogCardOneSupportPack != null)
            dogCardOneSupportPack.clear(world);
        if (lastStandingDogEntity != null) {
            lastStandingDogEntity.deleteFromWorld();
            lastStandingDogEntity = null;
        }
    }

    @Wire
    public static class TeamManageStateSystem extends IteratingSystem {
        DogDataListenerSystem dogDataListenerSystem;
        ComponentMapper<TeamManageStateListener> listenerMapper;

        /**
         * frameCount counts processing passes, and lastValidFrameIndex is the pass number at which
         * state last changed; it is -1 until the first pass.
         */
        int frameCount;
        int lastValidFrameIndex  = -1;

        int dogScrollOffset;
        int selectedDogIndex;
        boolean moreInfoToggled;

        /**
         * Team data is fetched once when the system is constructed, so every listener reads that
         * same object.
         */
        TeamData teamData = SaveDataManager.get().getTeamData();

        public TeamManageStateSystem() {
            // Only entities with a TeamManageStateListener are processed.
            super(Aspect.all(TeamManageStateListener.class));
        }

        @Override
        protected void begin() {
            super.begin();
            // Trace: the first pass sets lastValidFrameIndex to 0 and frameCount to 1, and
            // listeners start at -1, so all run once. An invalidate during a pass with frameCount
            // 6 sets 6. Listeners processed later in that pass run at once, and earlier ones run
            // on the next pass.
            if (lastValidFrameIndex == -1) lastValidFrameIndex = frameCount;
            frameCount++;
        }

        @Override
        protected void process(int id) {
            TeamManageStateListener listener = listenerMapper.get(id);
            // run when invalidated since last time the listener ran
            if (listener.lastValidFrameIndex != lastValidFrameIndex) {
                // The stamp is taken after the action. If the action itself invalidates, the
                // listener records the new stamp and does not repeat for that change.
                listener.action.act(this);
                listener.lastValidFrameIndex = lastValidFrameIndex;
            }
        }

        public void invalidate() {
            lastValidFrameIndex = frameCount;
        }

        public TeamData getTeamData() {
            return teamData;
        }

        public int getDogScrollOffset() {
            // Reapplying the setter first bounds the stored offset against the current team, which
            // can invalidate if dogs were removed.
            setDogScrollOffset(dogScrollOffset);
            return dogScrollOffset;
        }

        public void setDogScrollOffset(int dogScrollOffset) {
            // Scrolling needs more than five dogs in the whole team, but the upper bound uses the
            // active lineup. Eight active dogs allow offsets 0 to 3, and with five or fewer the
            // offset is 0.
            int dogCount = teamData.dogDatas.size;
            boolean canScroll = dogCount > 5;

            int limit = 0;
            if (canScroll) limit = Range.limit(dogScrollOffset, 0, teamData.activeDogLineup.size - 5);

            // Invalidates only when the bounded value actually changes.
            if (limit != this.dogScrollOffset){
                this.dogScrollOffset = limit;
                invalidate();
            }
        }

        public int getSelectedDogIndex() {
            // Reapplying the setter bounds the stored index to the current lineup before it is
            // returned.
            setSelectedDogIndex(selectedDogIndex);
            return selectedDogIndex;
        }

        public void setSelectedDogIndex(int selectedDogIndex) {

            // Bounded to 0 through lineup size - 1; with 6 dogs, a request of 9 becomes 5.
            int limit = Range.limit(selectedDogIndex, 0, teamData.activeDogLineup.size-1);
            if (limit != this.selectedDogIndex)
            {
                this.selectedDogIndex = limit;
                DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(limit));
                // Keeps the dog-data listener on the selected dog, which the dog card reads.
                dogDataListenerSystem.setDogDataEntity(dogData);

                invalidate();

                // adjust dogScrollOffset to show selectedIndex
                if (!Range.check(limit, dogScrollOffset, dogScrollOffset+4)) {
                    // Worked example with 8 dogs at offset 0: selecting 6 falls outside 0..4, so
                    // the offset becomes 6 - 4 = 2 and the row shows dogs 2 to 6. Selecting 1 from
                    // offset 2 sets offset 1.
                    if (limit < dogScrollOffset) setDogScrollOffset(limit);
                    else setDogScrollOffset(limit-4);
                }
            }
        }

        public boolean isMoreInfoToggled() {
            return moreInfoToggled;
        }

        public void setMoreInfoToggled(boolean moreInfoToggled) {
            // Any call invalidates, even with an unchanged value, so listeners rerun.
            this.moreInfoToggled = moreInfoToggled;
            invalidate();
        }

        /**
         * Maps a slot to a lineup index: slot 2 with offset 3 is dog 5. With exactly three dogs,
         * slot 1 is dog 0 and slot 3 is dog 2.
         */
        public static int getDogIndex(int slotIndex, int dogScrollOffset, int dogCount) {
            // with three dogs the row starts one slot further right
            return slotIndex + dogScrollOffset - (dogCount == 3 ? 1 : 0);
        }

        /**
         * Component marking an element as reacting to state changes. Its stamp starts at -1, so a
         * new listener runs on its first pass.
         */
        public static class TeamManageStateListener extends Component {
            public Action action;
            public int lastValidFrameIndex = -1;


            public static abstract class Action {
                public abstract void act(TeamManageStateSystem system);
            }
        }
    }

    /**
     * Binds a page arrow to leave for a neighbouring screen. On click it clears the current pack,
     * pops the layout stack and pushes the destination, and the arrow gets a wiggle sprite
     * display.
     */
    public static class ScrollScreenHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

        private final boolean up;
        private LayoutSupportPack currentSupportPack;
        private final LayoutSupportPack destSupportPack;

        public ScrollScreenHardcodeBinding(boolean up, LayoutSupportPack currentSupportPack, LayoutSupportPack destSupportPack) {
            this.up = up;
            this.currentSupportPack = currentSupportPack;
            this.destSupportPack = destSupportPack;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            Button button = getComponent(world, Button.class, elementID);

            button.action = new ButtonAction() {
                @Override
                public void act() {
                    // Clearing comes first so the leaving pack removes its own entities before the
                    // stack changes.
                    currentSupportPack.clear(world);
                    world.getSystem(LayoutStackManagerSystem.class).pop(false);
                    destSupportPack.push(world);
                }
            };
            EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction buttonDisplay = new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(getComponent(world, Display.class, elementID));
            button.action.setDisplay(buttonDisplay);

            return true;
        }
    }

    /**
     * Left or right arrow that moves the selection by one dog. It is shown and enabled only while
     * the row can scroll further that way.
     */
    private class DogScrollArrowHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

        private final boolean right;

        public DogScrollArrowHardcodeBinding(boolean right) {
            this.right = right;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            EntityEdit e = world.edit(elementID);

            Display display = world.getMapper(Display.class).get(elementID);

            TeamManageStateSystem stateSystem = world.getSystem(TeamManageStateSystem.class);

            Button button = world.getMapper(Button.class).get(elementID);
            button.action = new ButtonAction() {

                @Override
                public void act() {
                    stateSystem.setSelectedDogIndex(stateSystem.getSelectedDogIndex() + (right ? 1 : -1));
                }
            };

            TeamManageStateSystem.TeamManageStateListener listener = e.create(TeamManageStateSystem.TeamManageStateListener.class);
            listener.action = new TeamManageStateSystem.TeamManageStateListener.Action() {
                @Override
                public void act(TeamManageStateSystem system) {
                    TeamData teamData = system.getTeamData();
                    int dogCount = teamData.activeDogLineup.size;
                    boolean active = false;
                    // Example with 8 dogs: offset 0 shows only the right arrow, offset 3 only the
                    // left, and offset 1 both. With five or fewer dogs both stay hidden.
                    int scrollOffset = stateSystem.getDogScrollOffset();
                    if (dogCount > 5) {
                        if (right) active = scrollOffset < dogCount - 5;
                        else active = scrollOffset > 0;
                    }
                    display.visible = active;
                    button.action.setEnabled(active);
                }
            };

            return true;
        }
    }

    /**
     * Halo over a slot: clicking selects the dog shown in that slot, and the halo is visible only
     * on the slot holding the selected dog.
     */
    private class DogSlotButtonHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {


        private final int index;
        private final Element frame;
        private final Element slot;

        public DogSlotButtonHardcodeBinding(int index, Element frame, Element slot) {
            this.index = index;
            this.frame = frame;
            this.slot = slot;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            EntityEdit e = world.edit(elementID);

            TeamManageStateSystem stateSystem = world.getSystem(TeamManageStateSystem.class);

            Display display = world.getMapper(Display.class).get(elementID);


            Button button = world.getMapper(Button.class).get(elementID);

            button.action = new ButtonAction() {

                @Override
                public void act() {
                    TeamData teamData = stateSystem.getTeamData();
                    int dogCount = teamData.activeDogLineup.size;

                    // The index is computed at click time from the current offset, so the same
                    // halo selects different dogs as the row scrolls.
                    int dogIndex = TeamManageStateSystem.getDogIndex(index, stateSystem.getDogScrollOffset(), dogCount);

                    stateSystem.setSelectedDogIndex(dogIndex);
                }
            };
            button.action.setButton(button);

            // Pressed feedback is drawn through the slot's frame and bg elements.
            button.action.setDisplay(new RegimenTeamAssignmentSupportPack.DogIconButtonDisplay(world, button, new LayoutHardcodeBindings.IElementLabel[]{frame}, new LayoutHardcodeBindings.IElementLabel[]{slot}));

            TeamManageStateSystem.TeamManageStateListener listener = e.create(TeamManageStateSystem.TeamManageStateListener.class);
            listener.action = new TeamManageStateSystem.TeamManageStateListener.Action() {
                @Override
                public void act(TeamManageStateSystem system) {
                    TeamData teamData = system.getTeamData();
                    int dogCount = teamData.activeDogLineup.size;

                    boolean active = false;
                    // Slot activity rule shared with the frame, shadow and bg bindings: all five
                    // slots with five or more dogs, slots 1 to 3 always, and slot 0 too with four
                    // dogs, so four dogs fill slots 0 to 3.
                    if (dogCount >= 5 || Range.check(index, 1, 3) || (dogCount == 4 && index == 0)) {
                        active = true;
                    }

                    int dogIndex = TeamManageStateSystem.getDogIndex(index, system.getDogScrollOffset(), dogCount);

                    // Visibility follows the selection while enabled follows activity, so an
                    // inactive slot's halo cannot be clicked.
                    display.visible = stateSystem.getSelectedDogIndex() == dogIndex;
                    button.action.setEnabled(active);
                }
            };

            return true;
        }
    }

    /**
     * Frame or shadow of a slot, shown only while the slot is active under the same rule as the
     * halo.
     */
    private class DogSlotHidableHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

        private final int index;

        public DogSlotHidableHardcodeBinding(int index) {
            this.index = index;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            EntityEdit e = world.edit(elementID);

            Display display = world.getMapper(Display.class).get(elementID);


            TeamManageStateSystem.TeamManageStateListener listener = e.create(TeamManageStateSystem.TeamManageStateListener.class);
            listener.action = new TeamManageStateSystem.TeamManageStateListener.Action() {
                @Override
                public void act(TeamManageStateSystem system) {
                    TeamData teamData = system.getTeamData();
                    int dogCount = teamData.activeDogLineup.size;

                    boolean active = false;
                    if (dogCount >= 5 || Range.check(index, 1, 3) || (dogCount == 4 && index == 0)) {
                        active = true;
                    }

                    display.visible = active;
                }
            };

            return true;
        }
    }

    /**
     * Background element of a slot, which carries the dog's portrait icon.
     */
    private class DogSlotHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

        private final int index;

        /**
         * Shows the dog icon for a slot and hides unused slots
         *
         * @param index slot index left to right
         */
        public DogSlotHardcodeBinding(int index) {
            this.index = index;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            EntityEdit e = world.edit(elementID);

            Display display = world.getMapper(Display.class).get(elementID);


            TeamManageStateSystem.TeamManageStateListener listener = e.create(TeamManageStateSystem.TeamManageStateListener.class);
            listener.action = new TeamManageStateSystem.TeamManageStateListener.Action() {
                int prevDogIndex = Integer.MIN_VALUE;

                @Override
                public void act(TeamManageStateSystem system) {
                    TeamData teamData = system.getTeamData();
                    int dogCount = teamData.activeDogLineup.size;

                    boolean active = false;
                    if (dogCount >= 5 || Range.check(index, 1, 3) || (dogCount == 4 && index == 0)) {
                        active = true;
                    }

                    int dogIndex = TeamManageStateSystem.getDogIndex(index, system.getDogScrollOffset(), dogCount);

                    // The icon is rebuilt only when the slot maps to a different dog, such as
                    // after the row scrolls. An inactive slot keeps its last icon but is hidden.
                    if (active && dogIndex != prevDogIndex) {
                        DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(dogIndex));
                        display.displayable = DogPortraitFactory.createDogIcon(dogData, 1, true);

                        prevDogIndex = dogIndex;
                    }


                    display.visible = active;
                }
            };

            return true;
        }
    }
}
