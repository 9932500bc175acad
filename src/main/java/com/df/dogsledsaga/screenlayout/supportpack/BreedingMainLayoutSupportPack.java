/*
 * Drives a breeding screen on which the player picks one female dog from the left column and one
 * male dog from the right column. The middle column shows details of the hovered dog, and a start
 * button opens the confirm layout. BreedingMainStateSystem holds the shared state: the dog lists
 * split by sex, each column's scroll offset, the selected and hovered list indices, and the
 * hovered dog id. Hardcode bindings attach a BreedingMainStateListener to layout elements, and the
 * system reruns each listener's action after any invalidate() call, which redraws slots, arrows,
 * info fields and the start button. addSystems must register the system before show() and clear()
 * look it up.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.BackButtonHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;
import com.df.dogsledsaga.utils.BreedingUtils;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.Objects;

import org.jetbrains.annotations.NonNls;

public class BreedingMainLayoutSupportPack extends LayoutSupportPack {

    /**
     * Labels for the elements of the "breeding-main" layout. Entries with the r_ prefix belong to
     * the right column, which the bindings tie to the male list. Unprefixed dogN entries belong to
     * the left, female column, and dogN is slot N-1 of the five visible rows.
     */
    private enum Element implements IElementLabel { bg,
        back_button,

        //right column
        r_scroll_hitbox, r_scroll_down_arrow, r_scroll_up_arrow,
            r_dog5_hitbox, r_dog5_drop, r_dog5_frame, r_dog5_bg, r_dog5_name,
            r_dog4_hitbox, r_dog4_drop, r_dog4_frame, r_dog4_bg, r_dog4_icon, r_dog4_name,
            r_dog3_hitbox, r_dog3_drop, r_dog3_frame, r_dog3_bg, r_dog3_icon, r_dog3_name,
            r_dog2_hitbox, r_dog2_drop, r_dog2_frame, r_dog2_bg, r_dog2_icon, r_dog2_name,
            r_dog1_hitbox, r_dog1_drop, r_dog1_frame, r_dog1_bg, r_dog1_icon, r_dog1_name,
        r_col_header,

        //left column
        l_scroll_hitbox,
            dog5_hitbox, dog5_drop, dog5_frame, dog5_bg, dog5_name,
            dog4_hitbox, dog4_drop, dog4_frame, dog4_bg, dog4_icon, dog4_name,
            dog3_hitbox, dog3_drop, dog3_frame, dog3_bg, dog3_icon, dog3_name,
            dog2_hitbox, dog2_drop, dog2_frame, dog2_bg, dog2_icon, dog2_name,
            dog1_hitbox, dog1_drop, dog1_frame, dog1_bg, dog1_name, dog1_icon,
        l_scroll_down_arrow, l_scroll_up_arrow, l_col_header,

        //middle column
        info_dog_display, info_dog_name, info_dog_breedtype,
        info_traits_header, info_readiness_header,
            info_happiness_field, info_happiness_val,
            info_rapport_field, info_rapport_val,
            info_relatives_field, info_relatives_val,
        info_aptitude_field, info_aptitude_val,
            info_skill_field, info_skill_val,
            info_fault_field, info_fault_val,
            info_fav_field, info_fav_val,

        //start button
        start_button,
        screen_title
    }
    /**
     * Hands every label to the base class, including ones that get no hardcode binding, such as bg
     * and screen_title.
     */
    @Override public IElementLabel[] getElementLabels() { return Element.values(); }

    /**
     * Must be applied to the world configuration before show() or clear() run, because both fetch
     * BreedingMainStateSystem from the world and call it directly.
     */
    public static void addSystems(WorldConfigurationBuilder configBuilder) {
        //create systems
        BaseSystem mainStateSystem = new BreedingMainStateSystem();
        BaseSystem dogDisplaySystem = new DogDisplaySystem();

        //register systems
        configBuilder.with(mainStateSystem);
        configBuilder.with(dogDisplaySystem);
    }


    @Override public String getLayoutFileName() { return "breeding-main"; }

    /**
     * reset() runs after the base show, so each time the screen opens it rebuilds the dog lists
     * from the team data and drops old selections, scroll offsets and hover. It also sets
     * lastValidFrameIndex to -1, which forces every listener to redraw on the next frame.
     */
    @Override
    public void show(World world) {
        super.show(world);
        BreedingMainStateSystem mainSystem = world.getSystem(BreedingMainStateSystem.class);
        mainSystem.reset();
        mainSystem.setInputActive(true);
    }
    /**
     * Only the scroll input actions are withdrawn here. The system's selection state stays in
     * memory until the next show() resets it.
     */
    @Override
    public void clear(World world) {
        super.clear(world);
        world.getSystem(BreedingMainStateSystem.class).setInputActive(false);
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        // Every binding created here captures element labels, not entity ids. It resolves them to
        // ids inside act() through getElementIDForElement, so the bound elements must exist in the
        // layout when the bindings run.
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        // One hide binding instance is shared by all eight icon elements. Row 5 of each column has
        // no icon label, so it is not listed.
        LayoutHardcodeBindings.ElementHardcodeBinding hideElementAction = new LayoutHardcodeBindings.HideElementHardcodeBinding();
        bindings.addAction(Element.dog1_icon, hideElementAction);
        bindings.addAction(Element.dog2_icon, hideElementAction);
        bindings.addAction(Element.dog3_icon, hideElementAction);
        bindings.addAction(Element.dog4_icon, hideElementAction);
        bindings.addAction(Element.r_dog1_icon, hideElementAction);
        bindings.addAction(Element.r_dog2_icon, hideElementAction);
        bindings.addAction(Element.r_dog3_icon, hideElementAction);
        bindings.addAction(Element.r_dog4_icon, hideElementAction);

        // Each slot binding gets its row index (0 to 4), its column (true is right, the male list)
        // and the drop, frame, bg and name elements it shows or hides together with its hitbox.
        bindings.addAction(Element.dog1_hitbox, new DogHardcodeBinding(0, false, Element.dog1_drop, Element.dog1_frame, Element.dog1_bg, Element.dog1_name));
        bindings.addAction(Element.dog2_hitbox, new DogHardcodeBinding(1, false, Element.dog2_drop, Element.dog2_frame, Element.dog2_bg, Element.dog2_name));
        bindings.addAction(Element.dog3_hitbox, new DogHardcodeBinding(2, false, Element.dog3_drop, Element.dog3_frame, Element.dog3_bg, Element.dog3_name));
        bindings.addAction(Element.dog4_hitbox, new DogHardcodeBinding(3, false, Element.dog4_drop, Element.dog4_frame, Element.dog4_bg, Element.dog4_name));
        bindings.addAction(Element.dog5_hitbox, new DogHardcodeBinding(4, false, Element.dog5_drop, Element.dog5_frame, Element.dog5_bg, Element.dog5_name));
        bindings.addAction(Element.r_dog1_hitbox, new DogHardcodeBinding(0, true, Element.r_dog1_drop, Element.r_dog1_frame, Element.r_dog1_bg, Element.r_dog1_name));
        bindings.addAction(Element.r_dog2_hitbox, new DogHardcodeBinding(1, true, Element.r_dog2_drop, Element.r_dog2_frame, Element.r_dog2_bg, Element.r_dog2_name));
        bindings.addAction(Element.r_dog3_hitbox, new DogHardcodeBinding(2, true, Element.r_dog3_drop, Element.r_dog3_frame, Element.r_dog3_bg, Element.r_dog3_name));
        bindings.addAction(Element.r_dog4_hitbox, new DogHardcodeBinding(3, true, Element.r_dog4_drop, Element.r_dog4_frame, Element.r_dog4_bg, Element.r_dog4_name));
        bindings.addAction(Element.r_dog5_hitbox, new DogHardcodeBinding(4, true, Element.r_dog5_drop, Element.r_dog5_frame, Element.r_dog5_bg, Element.r_dog5_name));
        // The two booleans are (right, up). Each arrow steps its own column's scroll offset by one
        // row.
        bindings.addAction(Element.l_scroll_up_arrow, new ScrollArrowHardcodeBinding(false, true));
        bindings.addAction(Element.l_scroll_down_arrow, new ScrollArrowHardcodeBinding(false, false));
        bindings.addAction(Element.r_scroll_up_arrow, new ScrollArrowHardcodeBinding(true, true));
        bindings.addAction(Element.r_scroll_down_arrow, new ScrollArrowHardcodeBinding(true, false));

        // These arrays map a visible slot number to its hitbox element. The scroll hitbox indexes
        // them with the hovered index minus the scroll offset to forward presses to the right row.
        Element[] lSlots = new Element[]{Element.dog1_hitbox, Element.dog2_hitbox, Element.dog3_hitbox, Element.dog4_hitbox, Element.dog5_hitbox};
        Element[] rSlots = new Element[]{Element.r_dog1_hitbox, Element.r_dog2_hitbox, Element.r_dog3_hitbox, Element.r_dog4_hitbox, Element.r_dog5_hitbox};
        bindings.addAction(Element.l_scroll_hitbox, new ScrollHitboxHardcodeBinding(false, lSlots, Element.l_scroll_up_arrow, Element.l_scroll_down_arrow));
        bindings.addAction(Element.r_scroll_hitbox, new ScrollHitboxHardcodeBinding(true, rSlots, Element.r_scroll_up_arrow, Element.r_scroll_down_arrow));

        // Shows the hovered dog as a sitting figure. A single dog entity is kept under a fixed
        // tag, and it is replaced whenever the hovered dog changes.
        bindings.addAction(Element.info_dog_display, new InfoHardcodeBinding() {
            static final String dogEntityTag = "BreedingMainStateSystemInfoDog";

            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                TagManager tagManager = world.getSystem(TagManager.class);
                // The previous info dog entity is deleted before a new one is made, so at most one
                // exists. When dogData is null, nothing new is created and the base listener has
                // already hidden the element.
                if (tagManager.isRegistered(dogEntityTag)) world.delete(tagManager.getEntityId(dogEntityTag));

                if (dogData != null) {
                    Entity dogEntity = DogFactory.createDog(world, dogData);
                    tagManager.register(dogEntityTag, dogEntity);
                    // The dog's Display is removed so its sprite is shown only through this
                    // element's Display, which is pointed at the same NestedSprite below.
                    dogEntity.edit().remove(Display.class);

                    // The origin is set to (0,0) and the scale taken from the layout's
                    // SpriteDisplayData, so the sprite is placed and sized like the layout element
                    // it replaces.
                    NestedSprite dogNS = getComponent(world, RaceDog.class, dogEntity.getId()).nestedSprite;
                    dogNS.setOrigin(0,0);
                    dogNS.setScale(getComponent(world, SpriteDisplayData.class, dataID).scale);
                    DogDisplaySystem.setBodyState(DogBodyState.SITTING, getComponent(world, DogBody.class, dogEntity.getId()), getComponent(world, Harness.class, dogEntity.getId()));

                    Display display = getComponent(world, Display.class, elementID);
                    display.displayable = dogNS;
                }

            }
        });
        bindings.addAction(Element.info_dog_name, new InfoHardcodeBinding() {
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    // The existing first segment is reused with the dog's name before the factory
                    // turns it into the light name segment, so its other settings carry into the
                    // styled text.
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    com.df.dfgdxshared.display.Text.TextSegment textSegment = text.getSegments().get(0);
                    textSegment.string = dogData.name;
                    text.setSegments(TextSegmentFactory.getDogNameLightSegment(dogData, textSegment));
                }
            }
        });
        bindings.addAction(Element.info_dog_breedtype, new InfoHardcodeBinding() {
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    text.setString(dogData.breed.getDisplayName());
                }
            }
        });
        bindings.addAction(Element.info_aptitude_val, new InfoHardcodeBinding() {
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    // The natural position is shown only once the dog has a specialty other than
                    // NONE with a level above 0. Otherwise the value reads "???", for example for
                    // a dog whose specialtyLvl is 0.
                    boolean aptitudeKnown = dogData.specialty != Specialty.NONE && dogData.specialtyLvl  > 0;
                    text.setString(aptitudeKnown ? dogData.naturalPos.getName() : "???");
                }
            }
        });
        bindings.addAction(Element.info_skill_val, new InfoHardcodeBinding() {
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    text.setString(dogData.skillType.getPresentableName(system.getTeamData()));
                }
            }
        });
        bindings.addAction(Element.info_fault_val, new InfoHardcodeBinding() {
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    text.setString(dogData.faultType.getPresentableName(system.getTeamData()));
                }
            }
        });
        bindings.addAction(Element.info_fav_val, new InfoHardcodeBinding() {
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    text.setString(dogData.favThing.getPresentableName(dogData, system.getTeamData()));
                }
            }
        });
        // Shows the hovered dog's happiness level and flashes it red while that level fails the
        // breeding happiness check.
        bindings.addAction(Element.info_happiness_val, new InfoHardcodeBinding() {
            boolean shouldFlash;
            @Override
            public boolean act(World world, int dataID, int elementID) {
                boolean act = super.act(world, dataID, elementID);
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                // The flash action reads this binding's shouldFlash field on every update, so
                // updateForNewDogData only has to set the flag. The Update component drives the
                // color each frame.
                world.edit(elementID).create(Update.class).action = new IneligibleFlashUpdateAction() {
                    @Override
                    boolean shouldFlash() { return shouldFlash; }
                    @Override
                    void applyColor(Color c) { text.setColor(c); }
                    @Override
                    Color getRestingColor() { return Color.WHITE; }
                };
                return act;
            }
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                // The flag is cleared first, so with no hovered dog the flash stops and the text
                // returns to white on the next update.
                shouldFlash = false;

                if (dogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    text.setString(HappinessLevel.getHappinessLevel(dogData).getName());

                    shouldFlash = !BreedingUtils.isDogHappyEnoughForBreeding(dogData);
                }
            }
        });
        // Shows the hovered dog's rapport with the dog selected in the opposite column, flashing
        // when BreedingUtils rejects that rapport for breeding.
        bindings.addAction(Element.info_rapport_val, new InfoHardcodeBinding() {
            boolean shouldFlash;
             @Override
            public boolean act(World world, int dataID, int elementID) {
                boolean act = super.act(world, dataID, elementID);
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                world.edit(elementID).create(Update.class).action = new IneligibleFlashUpdateAction() {
                    @Override
                    boolean shouldFlash() { return shouldFlash; }
                    @Override
                    void applyColor(Color c) { text.setColor(c); }
                    @Override
                    Color getRestingColor() { return Color.WHITE; }
                };
                return act;
            }
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                shouldFlash = false;

                if (dogData != null) {
                    // The hovered dog's column is taken from its sex: a male belongs to the right
                    // list, so its partner is the left selection, and any other sex looks at the
                    // right selection.
                    boolean hoveredIsRight = dogData != null && dogData.sex == Sex.Male;
                    DogData otherSelectedDogData = system.getSelectedDogData(!hoveredIsRight);
                    if (dogData != null && otherSelectedDogData != null) {
                        TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                        Text text = textSync.text;
                        DogData.Rapport rapport = DogDataUtils.getRapportByID(dogData, otherSelectedDogData.id);
                        text.setString(DogDataUtils.getRapportString(rapport));
                        shouldFlash = !BreedingUtils.isRapportEligible(dogData, otherSelectedDogData);
                    } else {
                        // With no partner selected, the value is hidden even though a dog is
                        // hovered, because rapport needs two dogs.
                        getComponent(world, Display.class, elementID).visible = false;
                    }
                }
            }
        });
        // Shows "yes" or "no" for whether the hovered dog and the selected partner are relatives,
        // and flashes when they are, since related dogs are ineligible.
        bindings.addAction(Element.info_relatives_val, new InfoHardcodeBinding() {
            boolean shouldFlash;
            @Override
            public boolean act(World world, int dataID, int elementID) {
                boolean act = super.act(world, dataID, elementID);
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                world.edit(elementID).create(Update.class).action = new IneligibleFlashUpdateAction() {
                    @Override
                    boolean shouldFlash() { return shouldFlash; }
                    @Override
                    void applyColor(Color c) { text.setColor(c); }
                    @Override
                    Color getRestingColor() { return Color.WHITE; }
                };
                return act;
            }
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                shouldFlash = false;

                if (dogData != null) {
                    boolean hoveredIsRight = dogData != null && dogData.sex == Sex.Male;
                    DogData otherSelectedDogData = system.getSelectedDogData(!hoveredIsRight);
                    if (dogData != null && otherSelectedDogData != null) {
                        TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                        Text text = textSync.text;
                        text.setString(BreedingUtils.areDogsRelatives(dogData, otherSelectedDogData) ? GameStrings.get("common-ui.yes") : GameStrings.get("common-ui.no"));
                        shouldFlash = BreedingUtils.areDogsRelatives(dogData, otherSelectedDogData);
                    } else {
                        getComponent(world, Display.class, elementID).visible = false;
                    }
                }
            }
        });
        // Plain labels use the base binding only, which shows them while any dog is hovered and
        // hides them otherwise.
        bindings.addAction(Element.info_readiness_header, new InfoHardcodeBinding());
        bindings.addAction(Element.info_traits_header, new InfoHardcodeBinding());
        bindings.addAction(Element.info_aptitude_field, new InfoHardcodeBinding());
        bindings.addAction(Element.info_fault_field, new InfoHardcodeBinding());
        bindings.addAction(Element.info_fav_field, new InfoHardcodeBinding());
        bindings.addAction(Element.info_skill_field, new InfoHardcodeBinding());
        // Flashes the happiness label together with its value when the hovered dog is not happy
        // enough. It rests at the menu light text color instead of white.
        bindings.addAction(Element.info_happiness_field, new InfoHardcodeBinding() {
            public boolean shouldFlash;
            @Override
            public boolean act(World world, int dataID, int elementID) {
                boolean act = super.act(world, dataID, elementID);
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                world.edit(elementID).create(Update.class).action = new IneligibleFlashUpdateAction() {
                    @Override
                    boolean shouldFlash() { return shouldFlash; }
                    @Override
                    void applyColor(Color c) { text.setColor(c); }
                    @Override
                    Color getRestingColor() { return CommonColor.MENU_LIGHT_TEXT.get(); }
                };
                return act;
            }
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                if (dogData != null) {
                    boolean yes = BreedingUtils.isDogHappyEnoughForBreeding(dogData);
                    shouldFlash = !yes;
                }
            }
        });
        // Builds a label of the partner's name followed by " Rapport". Only the " Rapport" part
        // flashes when the pair's rapport is ineligible.
        bindings.addAction(Element.info_rapport_field, new InfoHardcodeBinding() {
            boolean shouldFlash;
            com.df.dfgdxshared.display.Text.TextSegment dogSegment = new com.df.dfgdxshared.display.Text.TextSegment();
            com.df.dfgdxshared.display.Text.TextSegment secondSegment = new com.df.dfgdxshared.display.Text.TextSegment();
            @Override
            public boolean act(World world, int dataID, int elementID) {
                boolean act = super.act(world, dataID, elementID);
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                world.edit(elementID).create(Update.class).action = new IneligibleFlashUpdateAction() {
                    @Override
                    boolean shouldFlash() { return shouldFlash; }
                    // Only the second segment is recolored, and updateColors pushes the change
                    // into the text, so the partner's name keeps its own color while the word
                    // flashes.
                    @Override
                    void applyColor(Color c) { secondSegment.color = c; text.updateColors(); }
                    @Override
                    Color getRestingColor() { return CommonColor.MENU_LIGHT_TEXT.get(); }
                };
                return act;
            }
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                boolean hoveredIsRight = dogData != null && dogData.sex == Sex.Male;
                DogData otherSelectedDogData = system.getSelectedDogData(!hoveredIsRight);
                if (dogData != null && otherSelectedDogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    // The string is set on every dog change because the segment objects live as
                    // long as the binding and are reused.
                    secondSegment.string = " Rapport";
                    boolean yes = BreedingUtils.isRapportEligible(dogData, otherSelectedDogData);
                    shouldFlash = !yes;

                    String name = otherSelectedDogData.name;
                    dogSegment.string = name;
                    text.setSegments(TextSegmentFactory.getDogNameLightSegment(otherSelectedDogData, dogSegment), secondSegment);
                    // Trims the partner name one character at a time until the whole label fits 60
                    // units. Each pass appends "..." and drops the factory styling. For example, a
                    // name that is 10 units too wide is shortened letter by letter until name plus
                    // "..." plus " Rapport" fits, and it stops at a single letter.
                    while (text.getWidth() > 60 && name.length() > 1) {
                        name = name.substring(0, name.length()-1);
                        dogSegment.string = name + "...";
                        text.setSegments(dogSegment, secondSegment);
                    }


                } else {
                    getComponent(world, Display.class, elementID).visible = false;

                }
            }
        });
        // Same two-segment label as the rapport field, ending in " Related". The suffix flashes
        // when the hovered dog and the selected partner are relatives.
        bindings.addAction(Element.info_relatives_field, new InfoHardcodeBinding() {
            boolean shouldFlash = false;
            com.df.dfgdxshared.display.Text.TextSegment dogSegment = new com.df.dfgdxshared.display.Text.TextSegment();
            com.df.dfgdxshared.display.Text.TextSegment secondSegment = new com.df.dfgdxshared.display.Text.TextSegment();
            @Override
            public boolean act(World world, int dataID, int elementID) {
                boolean act = super.act(world, dataID, elementID);
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
                world.edit(elementID).create(Update.class).action = new IneligibleFlashUpdateAction() {
                    @Override
                    boolean shouldFlash() { return shouldFlash; }
                    @Override
                    void applyColor(Color c) { secondSegment.color = c; text.updateColors(); }
                    @Override
                    Color getRestingColor() { return CommonColor.MENU_LIGHT_TEXT.get(); }
                };
                return act;
            }
            @Override
            protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) {
                boolean hoveredIsRight = dogData != null && dogData.sex == Sex.Male;
                DogData otherSelectedDogData = system.getSelectedDogData(!hoveredIsRight);
                if (dogData != null && otherSelectedDogData != null) {
                    TextDisplayLayoutSyncSystem.TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
                    Text text = textSync.text;
                    secondSegment.string = " Related";
                    // Here "yes" means the pair is unrelated, so shouldFlash is true exactly when
                    // BreedingUtils reports them as relatives.
                    boolean yes = !BreedingUtils.areDogsRelatives(dogData, otherSelectedDogData);
                    shouldFlash = !yes;

                    String name = otherSelectedDogData.name;
                    dogSegment.string = name;
                    text.setSegments(TextSegmentFactory.getDogNameLightSegment(otherSelectedDogData, dogSegment), secondSegment);
                    while (text.getWidth() > 60 && name.length() > 1) {
                        name = name.substring(0, name.length()-1);
                        dogSegment.string = name + "...";
                        text.setSegments(dogSegment, secondSegment);
                    }


                } else {
                    getComponent(world, Display.class, elementID).visible = false;
                }
            }
        });

        // Turns the layout's start button into one that opens BreedingConfirmLayoutSupportPack on
        // button layer 1. A listener enables it only when the team meets the breeding requirements
        // and both columns have a selection.
        bindings.addAction(Element.start_button, new ElementHardcodeBinding() {
			@Override
            public boolean act(World world, int dataID, int elementID) {
                Button button = getComponent(world, Button.class, elementID);
                // The display is read before the action is replaced and reattached afterward, so
                // the new action keeps the layout's button visuals.
                IButtonDisplay buttonDisplay = button.action.getDisplay();
                button.action = new ButtonAction() {
                    private BreedingConfirmLayoutSupportPack confirmSupportPack = new BreedingConfirmLayoutSupportPack();
                    public void act() {
                        confirmSupportPack.setButtonLayer(1).push(world);
                    }
                };

                // The navigation rectangle has the button's width and one virtual screen height.
                // Its y is the negated layout y of the element, so it is not limited to the
                // button's own bounds.
                button.buttonNavRectangle = new Rectangle();
                button.buttonNavRectangle.y = -getComponent(world, PositionData.class, dataID).y;
                button.buttonNavRectangle.width = button.rectangle.width;
                button.buttonNavRectangle.height = GameRes.VIRTUAL_HEIGHT;
                button.action.setButton(button);
                button.action.setDisplay(buttonDisplay);

                // The team data is read fresh from SaveDataManager on each run, not from the
                // system's cached copy.
                world.edit(elementID).create(BreedingMainStateListener.class).action = new BreedingMainStateListener.Action() {
					@Override
                    public void act(BreedingMainStateSystem system) {
                        DogData lDogData = system.getSelectedDogData(false);
                        DogData rDogData = system.getSelectedDogData(true);
                        TeamData teamData = SaveDataManager.get().getTeamData();
                        // For example, a league with a high team size of 6 needs 8 dogs on the
                        // team. With 10 dogs, breeding needs 11 kennel slots, so the new pup has
                        // room.
                        int necessaryDogCount = teamData.currentLeague.getHiTeamSize()+2;
                        boolean enoughDogsOnTeam = teamData.dogDatas.size >= necessaryDogCount;
                        int necessaryKennelSlots = teamData.dogDatas.size + 1;
                        boolean enoughKennelSlots = teamData.kennelSlots >= necessaryKennelSlots;
                        boolean enabled = enoughDogsOnTeam && enoughKennelSlots && lDogData != null && rDogData != null;
                        // The display is touched only when the enabled state flips, so rescaling
                        // and setting text do not repeat on every invalidate.
                        if (enabled != button.action.isEnabled()) {
                            button.action.setEnabled(enabled);
                            TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync textSync = getComponent(world, TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync.class, elementID);
                            LooseTextButtonDisplay textButtonDisplay = textSync.buttonDisplay;
                            textButtonDisplay.setScale(enabled ? 2f : 1f);
                            // The first unmet rule is named: team size is checked before kennel
                            // slots. "Select two eligible dogs" appears only once both counts pass
                            // but a column has no selection. "Start" is drawn at scale 2 and the
                            // messages at scale 1.
                            textButtonDisplay.setString(enabled ? "Start"
                                    : !enoughDogsOnTeam ? ("Need " + necessaryDogCount + " dogs\non team")
                                    : !enoughKennelSlots ? ("Need " + necessaryKennelSlots + "\nkennel slots")
                                    : "Select two\neligible dogs");
                        }
                    }
                };

                return true;
            }
        });
        bindings.addAction(Element.back_button, new BackButtonHardcodeBinding(this));
        return bindings;
    }



    /**
     * Marks an entity whose action must rerun when BreedingMainStateSystem invalidates.
     * lastValidFrameIndex records the system's index at the last run, and -1 makes a new listener
     * run on its first processed frame.
     */
    public static class BreedingMainStateListener extends Component {
        public abstract static class Action {
            public abstract void act(BreedingMainStateSystem system);
        }
        public Action action;
        public int lastValidFrameIndex = -1;
    }
    /**
     * Holds the breeding screen's selection, hover and scroll state. It also reruns listener
     * actions after an invalidate(), so each setter that changes visible state calls invalidate().
     */
    public static class BreedingMainStateSystem extends IteratingSystem {

        @NonNls private static final String TAG = BreedingMainStateSystem.class.getSimpleName();

        ComponentMapper<BreedingMainStateListener> listenerMapper;
        /**
         * frameCount grows once per processed frame. lastValidFrameIndex is the frame stamp
         * listeners must match; invalidate() moves it to the current count, and any listener with
         * an older stamp reruns.
         */
        int frameCount;
        int lastValidFrameIndex = -1;
        TeamData teamData;
        Array<DogData> mDogs = new Array<>();
        Array<DogData> fDogs = new Array<>();
        Array<DogData> allDogs = new Array<>();
        /**
         * Selected and hovered indices are positions in the full male or female list, not visible
         * slots, so a selection survives scrolling. -1 means no selection.
         */
        int rSelectedIndex = -1;
        int lSelectedIndex = -1;
        boolean lColHovered;
        boolean rColHovered;
        int lHoveredIndex;
        int rHoveredIndex;
        int lScrollOffset;
        int rScrollOffset;
        /**
         * The id of the dog shown in the info column, or -1 when none is hovered.
         */
        int hoveredDogID = -1;

        /**
         * Injected by Artemis from objects registered with the world. inputActions is the shared
         * list that setInputActive edits.
         */
        @Wire Array<InputActions> inputActions;
        @Wire InputMultiplexer inputMultiplexer;

        public BreedingMainStateSystem() {
            super(Aspect.all(BreedingMainStateListener.class));
        }

        @Override
        protected void initialize() {
            super.initialize();

            // The team data is cached once, when the world initializes this system.
            // generateLists() and reset() reuse this same reference.
            teamData = SaveDataManager.get().getTeamData();
            generateLists();
            // UP and DOWN move the hover through the hovered column's list and only act while a
            // column is marked hovered. Otherwise they fall back to the default binding handling.
            scrollInputActions = new InputActions() {
                @Override
                protected ButtonInputActionBindings createButtonBindings() {
                    ButtonInputActionBindings bindings = new ButtonInputActionBindings();

                    bindings.bind(ButtonInputActionBindings.ButtonInput.UP, new ButtonInputActionBindings.Binding() {
                        @Override
                        public boolean press() {
                            boolean handled = true;
                            if (lColHovered) {
                                int count = getDogDatas(false).size;
                                // Range.mod keeps the stepped index inside 0..count. When the
                                // column can scroll, the offset is then set to put the hovered row
                                // third from the top, clamped to the scrollable range.
                                lHoveredIndex = Range.mod(lHoveredIndex-1, 0, count);
                                if (canScroll(false)) lScrollOffset = Range.limit(lHoveredIndex-2, 0, count-5);

                                // The matching arrow button is pressed down, which gives visual
                                // feedback that the key moved the list.
                                Button button = getComponent(world, Button.class,
                                        getElementIDForElement(world, Element.l_scroll_up_arrow));
                                button.action.setDown(true);
                                invalidate();
                            } else if (rColHovered) {
                                int count = getDogDatas(true).size;
                                rHoveredIndex = Range.mod(rHoveredIndex-1, 0, count);
                                if (canScroll(true)) rScrollOffset = Range.limit(rHoveredIndex-2, 0, count-5);
                                Button button = getComponent(world, Button.class,
                                        getElementIDForElement(world, Element.r_scroll_up_arrow));
                                button.action.setDown(true);
                                invalidate();
                            } else {
                                // With neither column hovered, the press is left to the base
                                // binding, so its return value decides whether the input counts as
                                // handled.
                                handled = super.press();
                            }
                            return handled;
                        }
                    });
                    bindings.bind(ButtonInputActionBindings.ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {
                        @Override
                        public boolean press() {
                            boolean handled = true;
                            if (lColHovered) {
                                int count = getDogDatas(false).size;
                                lHoveredIndex = Range.mod(lHoveredIndex+1, 0, count);
                                if (canScroll(false)) lScrollOffset = Range.limit(lHoveredIndex-2, 0, count-5);

                                Button button = getComponent(world, Button.class,
                                        getElementIDForElement(world, Element.l_scroll_down_arrow));
                                button.action.setDown(true);
                                invalidate();
                            } else if (rColHovered) {
                                int count = getDogDatas(true).size;
                                rHoveredIndex = Range.mod(rHoveredIndex+1, 0, count);
                                if (canScroll(true)) rScrollOffset = Range.limit(rHoveredIndex-2, 0, count-5);

                                Button button = getComponent(world, Button.class,
                                        getElementIDForElement(world, Element.r_scroll_down_arrow));
                                button.action.setDown(true);
                                invalidate();
                            } else {
                                handled = super.press();
                            }
                            return handled;
                        }
                    });

                    return bindings;
                }
            };
        }

        InputActions scrollInputActions;
        public void setInputActive(boolean b) {
            // Every copy is removed first, so repeated show() calls never stack duplicates. When
            // activating, the actions are inserted at the front of the shared list.
            while (inputActions.contains(scrollInputActions, false)) { inputActions.removeValue(scrollInputActions, false); }
            if (b) inputActions.insert(0, scrollInputActions);
        }

        /**
         * Clears scroll, selection and hover for both columns. Hovered indices return to row 0,
         * not -1, so button navigation starts on the first dog.
         */
        public void reset() {
            lScrollOffset = 0;
            rScrollOffset = 0;
            lSelectedIndex = -1;
            rSelectedIndex = -1;
            lHoveredIndex = 0;
            rHoveredIndex = 0;
            hoveredDogID = -1;
            generateLists();

            lastValidFrameIndex = -1;
        }

        /**
         * Splits the team's dogs by sex. Any dog that is not Male goes to the female (left) list.
         * allDogs holds males first, then females, and is searched by id when resolving the
         * hovered dog.
         */
        public void generateLists() {
            mDogs.clear();
            fDogs.clear();
            for (DogData dogData : teamData.dogDatas) {
                if (dogData.sex == Sex.Male) mDogs.add(dogData);
                else fDogs.add(dogData);
            }

            boolean testing = false;
            if (testing) {
                int dogID = teamData.dogDatas.size + teamData.pastDogs.size;
                while (mDogs.size < 8) {
                    DogData dogData = DogDataFactory.createFreshDogData();
                    dogData.sex = Sex.Male;
                    dogData.id = dogID;
                    dogID++;
                    mDogs.add(dogData);
                }
                while (fDogs.size < 8) {
                    DogData dogData = DogDataFactory.createFreshDogData();
                    dogData.sex = Sex.Female;
                    dogData.id = dogID;
                    dogID++;
                    fDogs.add(dogData);
                }
            }

            allDogs.clear();
            allDogs.addAll(mDogs);
            allDogs.addAll(fDogs);
        }

        /**
         * After a reset, the first frame stamps lastValidFrameIndex with a count no listener has
         * recorded, so all of them run. frameCount then advances, so a later invalidate() picks a
         * fresh value.
         */
        @Override protected void begin() {
            super.begin();
            if (lastValidFrameIndex == -1) lastValidFrameIndex = frameCount;
            frameCount++;
        }
        /**
         * An action runs only when its stamp differs from the system's. If an action calls
         * invalidate() during processing, listeners already handled this frame run again on the
         * next frame.
         */
        @Override
        protected void process(int id) {
            BreedingMainStateListener listener = listenerMapper.get(id);
            if (listener.lastValidFrameIndex != lastValidFrameIndex) {
                listener.action.act(this);
                listener.lastValidFrameIndex = lastValidFrameIndex;
            }
        }
        /**
         * Several calls within one frame set the same value, so listeners rerun at most once for
         * them.
         */
        public void invalidate() { lastValidFrameIndex = frameCount; }

        /**
         * Slots 0 to 4 map to list positions offset by the column's scroll. For example, with 6
         * dogs and offset 2, slot 3 is index 5, and slot 4 is index 6, which returns null so that
         * row hides.
         */
        public DogData getDogDataForSlot(boolean right, int slotIndex) {
            Array<DogData> dogs = getDogDatas(right);
            int resolvedIndex = slotIndex + getScrollOffset(right);
            return dogs.size > 0 && Range.check(resolvedIndex, 0f, dogs.size-1) ? dogs.get(resolvedIndex) : null;
        }
        public Array<DogData> getDogDatas() { return allDogs; }
        public Array<DogData> getDogDatas(boolean right) { return right ? mDogs : fDogs; }
        /**
         * Compares the slot's list position with the column's selected index, so a selected dog
         * scrolled out of view matches no slot.
         */
        public boolean isSlotSelected(boolean right, int slotIndex) {
            int resolvedIndex = slotIndex + getScrollOffset(right);
            return resolvedIndex == (right ? rSelectedIndex : lSelectedIndex);
        }
        /**
         * A slot counts as hovered only while its column is also hovered, so the highlight clears
         * when focus leaves the column.
         */
        public boolean isSlotHovered(boolean right, int slotIndex) {
            int resolvedIndex = slotIndex + getScrollOffset(right);
            return (right ? rColHovered : lColHovered) && resolvedIndex == (right ? rHoveredIndex : lHoveredIndex);
        }
        /**
         * Choosing the already selected dog again clears the selection to -1, so each slot works
         * as a toggle.
         */
        public void setSelectedSlot(boolean right, int slotIndex) {
            int resolvedIndex = slotIndex + getScrollOffset(right);
            if (right) {
                if (rSelectedIndex == resolvedIndex) resolvedIndex = -1;
                rSelectedIndex = resolvedIndex;
            } else {
                lSelectedIndex = lSelectedIndex == resolvedIndex ? -1 : resolvedIndex;
            }
            invalidate();
        }

        /**
         * invalidate() is called only on a real change. Slot listeners call this while processing,
         * so an unchanged id does not trigger an endless round of redraws.
         */
        public void setHoveredDogID(int dogID) {
            if (hoveredDogID != dogID) {
                hoveredDogID = dogID;
                invalidate();
            }
        }
        public int getHoveredDogID() { return hoveredDogID; }

        public TeamData getTeamData() { return teamData; }
        /**
         * Returns null for a selection of -1 or for an empty list.
         */
        public DogData getSelectedDogData(boolean right) {
            Array<DogData> dogs = getDogDatas(right);
            int selectedIndex = right ? rSelectedIndex : lSelectedIndex;
            return dogs.size != 0 && Range.check(selectedIndex, 0f, dogs.size-1) ? dogs.get(selectedIndex) : null;
        }

        /**
         * Scrolling needs more than five dogs. For example, 8 dogs allow offsets 0 to 3: up is
         * allowed above 0, and down below 3.
         */
        public boolean canScroll(boolean right, boolean up) {
            int count = getDogDatas(right).size;
            int scrollOffset = getScrollOffset(right);
            return count > 5 && (up ? scrollOffset > 0 : scrollOffset < count-5);
        }
        /**
         * Does not clamp the offset: the arrows are disabled past either end, and the wheel
         * handler checks canScroll(right, up) before calling. The hovered index is kept in the
         * five visible rows.
         */
        public void stepScroll(boolean right, boolean up) {
            int dir = up ? -1 : 1;
            if (right) { rScrollOffset += dir; rHoveredIndex = Range.limit(rHoveredIndex, rScrollOffset, rScrollOffset+4); }
            else { lScrollOffset += dir; lHoveredIndex = Range.limit(lHoveredIndex, lScrollOffset, lScrollOffset+4); }
            invalidate();
        }

        /**
         * Only checks that the list is longer than the five visible rows, and ignores the current
         * offset.
         */
        public boolean canScroll(boolean right) { return getDogDatas(right).size > 5; }
        /**
         * Slot hover highlights are drawn only for button input, so a pointer entering or leaving
         * a column needs no redraw.
         */
        public void setColumnHovered(boolean right, boolean b) {
            if (right) rColHovered = b;
            else lColHovered = b;
            if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) invalidate();
        }
        public int getHoveredIndex(boolean right) { return right ? rHoveredIndex : lHoveredIndex; }
        public int getScrollOffset(boolean right) { return right ? rScrollOffset : lScrollOffset; }
    }

    /**
     * Binds one scroll arrow to a one-row scroll step, and hides and disables the arrow whenever
     * that direction cannot scroll.
     */
    private class ScrollArrowHardcodeBinding extends ElementHardcodeBinding {
        final boolean right; final boolean up;
        public ScrollArrowHardcodeBinding(boolean right, boolean up) { this.right = right; this.up = up; }
        @Override
        public boolean act(World world, int dataID, int elementID) {

            Display display = getComponent(world, Display.class, elementID);
            Button button = getComponent(world, Button.class, elementID);
            BreedingMainStateSystem system = world.getSystem(BreedingMainStateSystem.class);
            button.action = new ButtonAction() {
                public void act() { system.stepScroll(right, up); }
            };
            button.action.setButton(button);
            // The wiggle display comes from EmployeeHireSupportPack, with white and gray passed as
            // its two colors.
            button.action.setDisplay(new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(display, Color.WHITE, Color.GRAY));
            button.blockButtonInput = true;

            // Hiding and disabling the arrow together at either end is what allows stepScroll to
            // skip its own clamping.
            world.edit(elementID).create(BreedingMainStateListener.class).action = new BreedingMainStateListener.Action() {
                @Override
                public void act(BreedingMainStateSystem system) {
                    boolean active = system.canScroll(right, up);
                    display.visible = active;
                    button.action.setEnabled(active);
                }
            };
            return true;
        }
    }

    /**
     * Binds one of the five visible rows of a column. It shows whichever dog the scroll offset
     * places there, marks eligibility against the other column's selection, and toggles selection
     * when pressed.
     */
    private class DogHardcodeBinding extends ElementHardcodeBinding {
        final int index; final boolean right; final Element dropElement; final Element frameElement; final Element bgElement; final Element nameElement;
        public DogHardcodeBinding(int index, boolean right, Element dropElement, Element frameElement, Element bgElement, Element nameElement) {
            this.index = index; this.right = right; this.dropElement = dropElement; this.frameElement = frameElement; this.bgElement = bgElement; this.nameElement = nameElement;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {
            // The hitbox display is reused as the selection marker. It starts hidden and gray, and
            // the listener shows it only for the selected slot.
            Display hitboxDisplay = getComponent(world, Display.class, elementID);
            hitboxDisplay.visible = false;
            hitboxDisplay.displayable.setColor(Color.GRAY);

            Button button = getComponent(world, Button.class, elementID);

            Display iconDisplay = getComponent(world, Display.class, getElementIDForElement(world, bgElement));
            // Three layers: 0 is the layout's background, 1 is the dog icon that the listener
            // swaps in, and 2 is a gray quad at 0.33 alpha, shown only while the slot is disabled.
            NestedSprite iconNS = new NestedSprite();
            iconNS.addSprite(iconDisplay.displayable);
            iconNS.addSprite(null);
            iconNS.addSprite(new Quad(iconDisplay.displayable.getWidth(), iconDisplay.displayable.getHeight(), Color.GRAY));
            iconNS.setSpriteVisible(2, false);
            iconNS.setSpriteAlpha(2, 0.33f);
            iconDisplay.displayable = iconNS;

            Display nameDisplay = getComponent(world, Display.class, getElementIDForElement(world, nameElement));
            Text nameText = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, getElementIDForElement(world, nameElement)).text;
            com.df.dfgdxshared.display.Text.TextSegment nameSegment = nameText.getSegments().first();
            Display dropDisplay = getComponent(world, Display.class, getElementIDForElement(world, dropElement));
            Display frameDisplay = getComponent(world, Display.class, getElementIDForElement(world, frameElement));
            Display[] displays = new Display[] {hitboxDisplay, iconDisplay, nameDisplay, dropDisplay, frameDisplay};

            // The room for the name is the box width minus the name's x offset inside the box,
            // less 3 units of margin. For example, a box 80 wide with the name at local x 20
            // leaves 57.
            int nameLocalX = getComponent(world, PositionData.class, getDataIDForElement(world, nameElement)).x - getComponent(world, PositionData.class, dataID).x;
            int boxW = getComponent(world, QuadDisplayData.class, dataID).w;
            int nameMaxW = ((boxW-nameLocalX)-3);
            world.edit(elementID).create(BreedingMainStateListener.class).action = new BreedingMainStateListener.Action() {
                boolean initialized;
                DogData prevDogData;

                @Override
                public void act(BreedingMainStateSystem system) {
                    DogData dogData = system.getDogDataForSlot(right, index);
                    boolean active = dogData != null;
                    // Icon, name and visibility are rebuilt only on the first run or when the dog
                    // in this row changes, for example after a scroll. Eligibility below is
                    // recomputed on every run.
                    if (!initialized || !Objects.equals(dogData, prevDogData)) {
                        for (Display display : displays) { display.visible = active; }
                        if (active) {
                            iconNS.setSprite(1, DogPortraitFactory.createDogIcon(dogData, 1, true));
                            String name = dogData.name;
                            nameSegment.string = name;
                            nameText.setSegments(TextSegmentFactory.getDogNameLightSegment(dogData, nameSegment));
                            // The name is cut one character at a time and ended with an ellipsis
                            // until it fits nameMaxW. It never goes below one character.
                            while (nameText.getWidth() > nameMaxW && name.length() > 1) {
                                name = name.substring(0, name.length()-1);
                                nameText.setString(name + "\u2026");
                            }
                        }
                        initialized = true;
                        prevDogData = dogData;
                    }
                    // With no partner selected, only happiness counts. Once a partner is chosen,
                    // the row also needs eligible rapport with it and must not be related. Empty
                    // rows are disabled.
                    boolean eligible = active;
                    if (active) {
                        DogData otherDogData = system.getSelectedDogData(!right);
                        boolean happinessEligible = BreedingUtils.isDogHappyEnoughForBreeding(dogData);
                        boolean rapportEligible = otherDogData == null || BreedingUtils.isRapportEligible(dogData, otherDogData);
                        boolean relatedEligible = otherDogData == null || !BreedingUtils.areDogsRelatives(dogData, otherDogData);
                        eligible = happinessEligible && rapportEligible && relatedEligible;
                    }
                    button.action.setEnabled(eligible );
                    hitboxDisplay.visible = active && system.isSlotSelected(right, index);
                    // For button input, the slot's hover follows the system's hovered index, and
                    // the hovered dog's id is published so the info column tracks keyboard or
                    // gamepad movement.
                    if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                        boolean slotHovered = system.isSlotHovered(right, index);
                        if (slotHovered != button.hovered) button.action.setHovered(slotHovered);
                        if (slotHovered && dogData != null) system.setHoveredDogID(dogData.id);
                    }
                }
            };
            BreedingMainStateSystem system = world.getSystem(BreedingMainStateSystem.class);
            // Pressing toggles this row's selection. Pointer hover over a row with a dog makes it
            // the info column's hovered dog.
            button.action = new ButtonAction() {
                @Override public void act() { system.setSelectedSlot(right, index); }
                @Override
                public void setHovered(boolean b) {
                    super.setHovered(b);
                    if (b) {
                        DogData dogData = system.getDogDataForSlot(right, index);
                        if (dogData != null) system.setHoveredDogID(dogData.id);
                    }
                }
            };
            button.action.setButton(button);
            button.blockButtonInput = true;

            Quad frameQuad = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, getElementIDForElement(world, frameElement)).quad;
            // The frame's original color is copied before any graying, so setEnabled(true) can put
            // it back.
            Color frameColor = frameQuad.getColor().cpy();
            RegimenTeamAssignmentSupportPack.DogIconButtonDisplay buttonDisplay = new RegimenTeamAssignmentSupportPack.DogIconButtonDisplay(world,
                        button, new IElementLabel[]{frameElement}, new IElementLabel[]{bgElement}) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b);
                    Color color = b ? frameColor : Color.GRAY;
                    frameQuad.setColor(color);
                    setNormalColor(color);
                    iconNS.setSpriteVisible(2, !b);
                    if (!b) {
                        nameText.setColor(CommonColor.DARK_RED_VAL.get());
                        nameText.setOutlineColor(Color.GRAY);
                    }
                    else {
                        nameText.setSegments(TextSegmentFactory.getDogNameLightSegment(system.getDogDataForSlot(right, index), nameSegment));
                    }
                }
                // Flashes while hovered and not held down.
                @Override
                protected boolean shouldFlash() { return hovered && !down; }
            };
            button.action.setDisplay(buttonDisplay);
            // Disabled rows still take hover, so an ineligible dog can be inspected in the info
            // column.
            button.hoverWhileDisabled = true;
            return true;
        }
    }

    /**
     * Base binding for info column elements. It hides the element and reruns updateForNewDogData
     * only when the hovered dog id changes, passing null when no dog is hovered. Subclasses
     * override the hook to fill in text.
     */
    private class InfoHardcodeBinding extends ElementHardcodeBinding {
        protected void updateForNewDogData(World world, BreedingMainStateSystem system, DogData dogData, int elementID, int dataID) { }
        @Override
        public boolean act(World world, int dataID, int elementID) {
            Display display = getComponent(world, Display.class, elementID);
            display.visible = false;
            world.edit(elementID).create(BreedingMainStateListener.class).action = new BreedingMainStateListener.Action() {
                // Integer.MIN_VALUE differs from every id and from -1, so the first run always
                // calls the hook.
                int prevDogID = Integer.MIN_VALUE;

                @Override
                public void act(BreedingMainStateSystem system) {
                    int hoveredDogID = system.getHoveredDogID();
                    if (hoveredDogID != prevDogID) {
                        // The hovered id resolves against all dogs, males and females, via
                        // allDogs.
                        display.visible = hoveredDogID != -1;
                        DogData dogData = null;
                        if (hoveredDogID != -1) {
                            dogData = DogDataUtils.getDogDataByID(system.getDogDatas(), hoveredDogID);
                        }
                        updateForNewDogData(world, system, dogData, elementID, dataID);
                        prevDogID = hoveredDogID;
                    }
                }
            };

            return true;
        }
    }

    /**
     * An invisible hitbox over a whole column. It tracks whether the column is hovered, turns
     * mouse wheel input into scroll steps, and for button input forwards presses to the slot under
     * the hovered index.
     */
    private class ScrollHitboxHardcodeBinding extends ElementHardcodeBinding {
        final boolean right;
        final Element[] slotElements;
        final Element scrollUpElement;
        final Element scrollDownElement;
        public ScrollHitboxHardcodeBinding(boolean right, Element[] slotElements, Element scrollUpElement, Element scrollDownElement) {
            this.right = right;
            this.slotElements = slotElements;
            this.scrollUpElement = scrollUpElement;
            this.scrollDownElement = scrollDownElement;
        }

        @Override
        public boolean act(World world, int dataID, int elementID) {

            getComponent(world, Display.class, elementID).visible = false;
            Button button = getComponent(world, Button.class, elementID);
            Button scrollUpButton = getComponent(world, Button.class, getElementIDForElement(world, scrollUpElement));
            Button scrollDnButton = getComponent(world, Button.class, getElementIDForElement(world, scrollDownElement));
            BreedingMainStateSystem system = world.getSystem(BreedingMainStateSystem.class);
            button.action = new ScrollButtonAction() {
                @Override
                public void act() {
                    // Only button input is forwarded. Pointer presses reach the slot buttons
                    // themselves.
                    if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                        // The hovered list index minus the scroll offset gives the visible slot, 0
                        // to 4. The UP/DOWN handlers and stepScroll keep it in that range: with
                        // offset = clamp(hovered-2, 0, count-5), hovering index 7 of 8 dogs gives
                        // offset 3 and slot 4.
                        int hoveredSlotIndex = system.getHoveredIndex(right) - system.getScrollOffset(right);
                        Element slotElement = slotElements[hoveredSlotIndex];
                        getComponent(world, Button.class, getElementIDForElement(world, slotElement)).action.act();
                    }
                }
                @Override
                public void setDown(boolean b) {
                    super.setDown(b);
                    if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                        int hoveredSlotIndex = system.getHoveredIndex(right) - system.getScrollOffset(right);
                        Element slotElement = slotElements[hoveredSlotIndex];
                        getComponent(world, Button.class, getElementIDForElement(world, slotElement)).action.setDown(b);
                    }
                }
                @Override
                public void scroll(int amount) {
                    super.scroll(amount);
                    boolean up = amount < 0;
                    if (system.canScroll(right, up)) system.stepScroll(right, up);
                }
                @Override
                public void setHovered(boolean b) {
                    super.setHovered(b);
                    scrollUpButton.action.getDisplay().setHover(b);
                    scrollDnButton.action.getDisplay().setHover(b);
                    system.setColumnHovered(right, b);
                }
            };
            button.action.setButton(button);
            button.bubbleEvents = true;
            button.playSound = false;
            button.blockTouchGravity = true;

            return true;
        }
    }

    // Pulses between the resting color and red while the field is ineligible
    private abstract class IneligibleFlashUpdateAction extends Update.Action {
        /**
         * Seconds into the flash, with 0 meaning idle. It is started at a random phase the first
         * time a flash begins.
         */
        float flashTime;
        Color flashColor = new Color();
        /**
         * One fade from the resting color to red, equal to four of the .8/12 rounding steps used
         * for the start phase.
         */
        final float cycleDur = 0.26666668f;
        abstract boolean shouldFlash();
        abstract void applyColor(Color c);
        abstract Color getRestingColor();
        @Override
        public void update(World world) {
            if (shouldFlash()) {
                // The first flashing frame adds Rand.range(cycleDur) rounded to a multiple of
                // .8/12, so fields that start flashing together need not pulse in step.
                if (flashTime == 0) { flashTime += RoundUtils.roundToNearest(Rand.range(cycleDur), .8f/12, RoundUtils.RoundType.ROUND); }
                flashTime += world.delta;
                // blend rises from 0 to 1 over one cycle and is mirrored on odd cycles, making a
                // triangle wave. For example, at 0.4 seconds it is cycle 1, the raw blend is 0.5,
                // and it stays 0.5 after mirroring.
                float blend = (flashTime % cycleDur) / cycleDur;
                if ((int) (flashTime / cycleDur) % 2 == 1) blend = 1 - blend;
                flashColor.set(getRestingColor()).lerp(CommonColor.RED_VAL.get(), blend);
                applyColor(flashColor);

                // Subtracting two whole cycles keeps the cycle count's parity, so the wave
                // continues without a jump while flashTime stays small.
                if (flashTime > cycleDur * 4) flashTime -= cycleDur * 2;

            } else {
                // The resting color is applied once, when flashing stops, not on every frame.
                if (flashTime != 0) {
                    flashTime = 0;
                    applyColor(getRestingColor());
                }
            }
        }
    }
}
