/*
 * Shows a single message screen about one puppy, driven by a Notification mode: just born, grown
 * up, due for conditioning, or a conditioning result. setMode finds the matching puppy in the
 * saved team data. createHardcodeBindings then wires the layout's elements: it hides the head and
 * tail placeholders, spawns a puppy or adult-dog entity at the puppy placeholder, fills the
 * crawling message from getMessage, and routes the continue button to advance. For the born and
 * grown-up modes, a timed script hides the text and button, flashes the background, fades the
 * puppy in from black and fires a ray burst. advance then leaves for naming, conditioning, or
 * turning the puppy into a kennel dog.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.StringUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.PuppyDisplayFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screens.DogNameEditorScreen;
import com.df.dogsledsaga.systems.DisposeActionSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.RaysAnimationSystem;
import com.df.dogsledsaga.utils.BreedingUtils;
import com.df.dogsledsaga.utils.DogDataUtils;

public class PuppyMessageLayoutSupportPack extends LayoutSupportPack {

    /**
     * Tag under which the spawned puppy or dog entity is registered, so the reveal script can look
     * it up by tag instead of holding its id.
     */
    private static final String PUPPY_TAG = "Puppy";
    /**
     * The puppy the message is about. It stays null if setMode found no match, and then the puppy
     * binding spawns nothing.
     */
    BreedingTask.PuppyData puppyData;
    /**
     * Defaults to PUPPY_BORN until setMode replaces it.
     */
    Notification mode = Notification.PUPPY_BORN;

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        // Every label in the Element enum is bound in createHardcodeBindings except bg, which only
        // the reveal script reads.
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "puppy-message";
    }

    /**
     * setMode overwrites this for the born, grown-up and conditioning modes, so call this after
     * setMode to force a specific puppy. PUPPY_CONDITIONING_RESULT relies on this being called,
     * because setMode picks nothing for that mode.
     */
    public PuppyMessageLayoutSupportPack setPuppyData(BreedingTask.PuppyData puppyData) {
        this.puppyData = puppyData;
        return this;
    }

    /**
     * Scans teamData.puppies for the puppy this mode applies to. None of the loops break, so the
     * last match in list order wins, and puppyData becomes null when nothing matches. Modes
     * without a branch leave puppyData as it was.
     */
    public PuppyMessageLayoutSupportPack setMode(Notification mode) {
        this.mode = mode;
        TeamData teamData = SaveDataManager.get().getTeamData();
        if (this.mode == Notification.PUPPY_BORN) {
            BreedingTask.PuppyData foundPuppy = null;
            for (BreedingTask.PuppyData aPuppy : teamData.puppies) {
                // A puppy counts as born today when its dayBorn equals the team's current
                // daysActive count.
                if (aPuppy.dayBorn == teamData.daysActive) {
                    foundPuppy = aPuppy;
                }
            }
            setPuppyData(foundPuppy);
        } else if (this.mode == Notification.PUPPY_GROWN_UP) {
            BreedingTask.PuppyData foundPuppy = null;
            for (BreedingTask.PuppyData aPuppy : teamData.puppies) {
                if (BreedingUtils.isPuppyGrownUpToday(aPuppy, teamData)) {
                    foundPuppy = aPuppy;
                }
            }
            setPuppyData(foundPuppy);
        } else if (this.mode == Notification.PUPPY_CONDITIONING) {
            BreedingTask.PuppyData foundPuppy = null;
            for (BreedingTask.PuppyData aPuppy : teamData.puppies) {
                if (BreedingUtils.shouldPuppyDoConditioning(aPuppy, teamData)) {
                    foundPuppy = aPuppy;
                }
            }
            setPuppyData(foundPuppy);
        }
        return this;
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        // One hide-binding instance is shared by both the head and tail placeholders.
        LayoutHardcodeBindings.HideElementHardcodeBinding hideBinding = new LayoutHardcodeBindings.HideElementHardcodeBinding();
        bindings.addAction(Element.puppy_head, hideBinding);
        bindings.addAction(Element.puppy_tail, hideBinding);

        bindings.addAction(Element.puppy, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                // The layout's own puppy element is only a placeholder: it is hidden, and its
                // position data and scale place the real entity.
                getComponent(world, Display.class, elementID).visible = false;

                int scale = getComponent(world, SpriteDisplayData.class, dataID).scale;
                PositionData positionData = getComponent(world, PositionData.class, dataID);
                if (puppyData != null) {
                    final int puppyID;
                    // Born and conditioning modes show the puppy sprite. Grown-up mode builds a
                    // full dog from fresh dog data, copying only the puppy's breed, so the adult
                    // body appears.
                    if (mode != Notification.PUPPY_GROWN_UP) {
                        puppyID = PuppyDisplayFactory.createPuppyDisplay(world, puppyData, positionData.x, positionData.y, scale);

                        world.getSystem(TagManager.class).register(PUPPY_TAG, puppyID);
                    } else {
                        DogData dummyDogData = DogDataFactory.createFreshDogData();
                        dummyDogData.breed = puppyData.breedType;
                        Entity dogEntity = DogFactory.createDog(world, dummyDogData);
                        NestedSprite ns = dogEntity.getComponent(RaceDog.class).nestedSprite;
                        ns.setSpriteVisible(1, false);
                        DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogEntity.getComponent(DogBody.class), dogEntity.getComponent(Harness.class));
                        // With origin at 0,0 and scale 2, the drawn width is getWidth()*2, so x
                        // centres it. For example, a width of 40 draws 80 wide and sits at
                        // MIDDLE_X - 40.
                        ns.setOrigin(0, 0);
                        ns.setScale(2);
                        dogEntity.getComponent(Position.class).set((int)(GameRes.MIDDLE_X - (ns.getWidth() * 2 / 2)), positionData.y);
                        // Copies the placeholder's z so the dog draws on the same layer the layout
                        // gave the puppy.
                        dogEntity.getComponent(Display.class).z = getComponent(world, Display.class, elementID).z;

                        world.getSystem(TagManager.class).register(PUPPY_TAG, dogEntity);
                        puppyID = dogEntity.getId();
                    }


                    // Ties the spawned entity's lifetime to the placeholder: when the element is
                    // disposed, the puppy or dog entity is deleted with it.
                    world.edit(elementID).create(DisposeActionSystem.DisposeAction.class).action = new Runnable() {
                        @Override
                        public void run() {
                            world.delete(puppyID);
                        }
                    };

                    // Every frame, keeps the puppy's y at least 5 above the top of the message's
                    // text bounds. For example, bounds y 100 and height 40 give messageTop 145, so
                    // a puppy at y 120 is moved up to 145.
                    world.edit(elementID).create(Update.class).action = new Update.Action() {
                        @Override
                        public void update(World world) {
                            int elementIDForMessage = getElementIDForElement(world, Element.message);
                            Rectangle bounds = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementIDForMessage).text.getBounds();
                            int messageTop = (int)(bounds.y + bounds.getHeight() + 5);
                            Position puppyPos = getComponent(world, Position.class, puppyID);
                            if(puppyPos.y < messageTop) {
                                puppyPos.y = messageTop;
                            }
                        }
                    };

                    // Conditioning mode shows the puppy with no reveal animation.
                    if (mode == Notification.PUPPY_BORN || mode == Notification.PUPPY_GROWN_UP) {
                        createPuppyBornAnimScript(world);
                    }
                }

                return true;
            }
        });

        bindings.addAction(Element.message, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding() {
            @Override
            public boolean act(World world, int dataID, int elementID) {
                Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;

                // special case alignment for the first conditioning message
                if (mode == Notification.PUPPY_CONDITIONING && puppyData.conditioningStepsTaken == 0) {
                    // Left alignment with x set to MIDDLE_X minus half the wrap width keeps the
                    // wrapped block centred as a whole. For example, a wrapW of 300 puts x at
                    // MIDDLE_X - 150.
                    text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.LEFT);
                    getComponent(world, Position.class, elementID).x = (int)(GameRes.MIDDLE_X - (text.getWrapW()/2));
                }

                // CrawlText is attached before the base binding sets the string. The reveal script
                // later sets its delay so the crawl waits for the animation.
                CrawlText crawlText = world.edit(elementID).create(CrawlText.class);
                crawlText.text = text;
                return super.act(world, dataID, elementID);
            }

            @Override
            protected String getDisplayString(World world, int dataID, int elementID, Text text) {
                // The string is computed from mode and puppyData at the moment the binding acts,
                // so both must already be set.
                return getMessage();
            }
        });

        bindings.addAction(Element.continue_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding() {
            @Override
            protected void doButtonAction(World world, int dataID, int elementID) {
                // Shares advance with goBack, so the button and the back action behave
                // identically.
                advance(world);
            }
        });

        return bindings;
    }

    /**
     * Spawns a standalone entity whose Update action runs the reveal and then deletes itself. The
     * whole timeline lasts totalDur = 1 + 1/3 ≈ 1.333 s, and the ray burst fires at about 0.633 s.
     * The background goes from dark to blue over 0.5–0.767 s and back to the layout colour by 1.3
     * s. The puppy fades from black to white over 1.0–1.333 s.
     */
    private int createPuppyBornAnimScript(final World world) {
        int id = world.create();
        final EntityEdit e = world.edit(id);

        // Elements kept invisible and inert until the reveal finishes.
        final Element[] hiddenElements = new Element[]{ Element.continue_button, Element.message };

        final TagManager tagManager = world.getSystem(TagManager.class);
        Update update = e.create(Update.class);
        update.action = new Update.Action() {
            // The background colour from the layout data, captured on the first frame so the flash
            // can end on it.
            Color bgOrigColor;

            float t = 0;

            final float fadeDelay = 1f;
            final float fadeDur = 1/3f;
            final float flashDelay = 0.5f;
            final float flashFirstHalfDur = 0.8f / 3f;
            final float flashSecondHalfDur = 1.6f / 3f;
            final float totalDur = fadeDelay + fadeDur;

            Color c = new Color();
            Color bgStartColor = Color.valueOf("111111");

            @Override
            public void update(World world) {
                // Setup runs only on the first frame, while no time has been accumulated.
                if(t == 0) {
                    for (Element hiddenElement : hiddenElements) {
                        getComponent(world, Display.class, hiddenElement, false).alpha = 0;
                    }
                    getComponent(world, Button.class, Element.continue_button, false).action.setEnabled(false);
                    // Delays the text crawl by the full animation length, so the message starts
                    // typing once it becomes visible again.
                    getComponent(world, CrawlText.class, Element.message, false).delay = totalDur;

                    // Starts the puppy as a black silhouette; the fade below brings it to white.
                    getComponent(world, Display.class, tagManager.getEntityId(PUPPY_TAG)).displayable.setColor(Color.BLACK);

                    QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync quadDisplayLayoutSync = getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, Element.bg, false);
                    quadDisplayLayoutSync.quad.setColor(bgStartColor);
                    // The quad is forced to the dark start colour, while the original is parsed
                    // from the layout's colour string for the flash's end point.
                    bgOrigColor = Color.valueOf(quadDisplayLayoutSync.color);
                }

                float overallProg = Range.clamp((t + world.delta) / totalDur);
                // Progress values use t + delta, the time at the end of this frame. For example,
                // an end time of 1.1667 s gives fadeProg (1.1667 - 1) / 0.3333 = 0.5, and fadeProg
                // stays 0 before 1 s.
                float fadeProg = Range.clamp((t + world.delta - fadeDelay) / fadeDur);

                // The threshold is 0.5 + (0.8/3)*0.5 ≈ 0.633 s, the middle of the flash's first
                // half, so the sound and rays land at the brightest part of the flash.
                if (crossedTimeThresh(t, world.delta, flashDelay + (flashFirstHalfDur * 0.5f))) {
                    SoundEffect.RAYS_BLAST.play();

                    Position pupPos = getComponent(world, Position.class, tagManager.getEntityId(PUPPY_TAG));
                    Display pupdisplay = getComponent(world, Display.class, tagManager.getEntityId(PUPPY_TAG));
                    // Rays are centred on the puppy's scaled middle, offset by +28 and -8, and
                    // drawn one ZList layer above the puppy. This indexing needs the puppy's z not
                    // to be the last ZList value.
                    createRays(world, pupPos.x + pupdisplay.displayable.getWidth()*pupdisplay.displayable.getScaleX()/2f + 28,
                            pupPos.y + pupdisplay.displayable.getHeight()*pupdisplay.displayable.getScaleY()/2f - 8, ZList.values()[pupdisplay.z.ordinal() + 1]);
                }

                if (fadeProg > 0) {
                    // Reuses one Color instance instead of allocating every frame.
                    c.set(Color.BLACK).lerp(Color.WHITE, fadeProg);
                    getComponent(world, Display.class, tagManager.getEntityId(PUPPY_TAG)).displayable.setColor(c);
                }

                float flashFirstHalfProg = Range.clamp(((t + world.delta - flashDelay) / flashFirstHalfDur));
                float flashSecondHalfProg = Range.clamp(((t + world.delta - flashDelay - flashFirstHalfDur) / flashSecondHalfDur));
                if (flashFirstHalfProg > 0) {
                    // Chained lerp: first toward blue by first-half progress, then toward the
                    // original by second-half progress. At 0.767 s the values are 1 and 0, giving
                    // pure blue. At 1.3 s both are 1, giving the original colour.
                    c.set(bgStartColor).lerp(CommonColor.BLUE_VAL.get(), flashFirstHalfProg).lerp(
                            bgOrigColor, flashSecondHalfProg);
                    getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, Element.bg, false).quad.setColor(c);
                }




                // update
                t += world.delta;
                // On the final frame fadeProg has already reached 1, so the puppy ends fully
                // white. The text and button are restored, and the script entity removes itself.
                if (t >= totalDur) {
                    for (Element hiddenElement : hiddenElements) {
                        getComponent(world, Display.class, hiddenElement, false).alpha = 1;
                    }
                    getComponent(world, Button.class, Element.continue_button, false).action.setEnabled(true);
                    world.delete(id);
                }
            }
        };
        return id;
    }


    /**
     * Creates a one-shot ray burst. The outer radius grows from 0 to SCREEN_FILL_RADIUS over 0.2
     * s. After a 0.1 s pause, the inner radius grows the same way over about 0.167 s, hollowing
     * the ring out. The entity deletes itself at about 0.467 s, when awayProg reaches 1.
     */
    private int createRays(World world, float x, float y, ZList z) {
        int id = world.create();
        final EntityEdit e = world.edit(id);

        final RaysAnimationSystem.Rays rays = e.create(RaysAnimationSystem.Rays.class);
        // Starts collapsed so nothing shows before the first update sets the radii.
        rays.outerRadius = 0f;
        Display display = e.create(Display.class);
        // The rays are drawn through their own nested sprite.
        display.displayable = rays.ns;
        display.z = z;
        Position position = e.create(Position.class);
        position.set((int)x, (int)y);

        e.create(Update.class).action = new Update.Action() {
            float t = 0f;

            final float expandDur = 0.2f;
            final float awayDelay = 0.1f;
            final float awayDur = 0.5f / 3f;
            @Override
            public void update(World world) {
                float expandProg = Range.clamp((t + world.delta) / expandDur);
                float awayProg = Range.clamp((t + world.delta - expandDur -awayDelay) / awayDur);

                rays.outerRadius = Range.toRange(expandProg, 0f,  RaysAnimationSystem.Rays.SCREEN_FILL_RADIUS);
                rays.innerRadius = Range.toRange(awayProg, 0f, RaysAnimationSystem.Rays.SCREEN_FILL_RADIUS);

                t += world.delta;

                if (awayProg >= 1) {
                    world.delete(id);
                }
            }

        };

        return id;
    }

    /**
     * Builds the message text for the current mode from puppyData, which must not be null. The
     * born and result modes also look up both parents through the puppy's first two parentIDs.
     * Modes without a case get a fixed fallback string.
     */
    protected String getMessage() {
        String s;
        BreedingTask.PuppyData puppy = puppyData;
        switch (mode) {
            case PUPPY_BORN: {
                TeamData teamData = SaveDataManager.get().getTeamData();
                DogData parentL = DogDataUtils.getDogDataByID(teamData, puppy.parentIDs.get(0), true);
                DogData parentR = DogDataUtils.getDogDataByID(teamData, puppy.parentIDs.get(1), true);
                s = "Great news! " + parentL.name + " and " + parentR.name + " returned with a new puppy!\n" +
                        "Now I get to give " + puppy.sex.getObjectPronoun() + " a name...";
                break;
            }
            case PUPPY_GROWN_UP: {
                s = puppy.name + " has grown up! " + StringUtils.firstCap(puppy.sex.getSubjectPronoun()) + "'s a full-fledged member of the team now. " +
                        "Let's get " + puppy.sex.getObjectPronoun() + " a harness...";
                break;
            }
            case PUPPY_CONDITIONING: {
                // No steps taken yet gives the introduction. Later steps name the previously
                // chosen category, where indices 0–3 follow the order listed in the introduction
                // and any other index gets generic wording.
                if (puppy.conditioningStepsTaken == 0) {
                    s = "I'll get 3 chances spend time with " + puppy.name + " and see what kind of attributes " + puppy.sex.getSubjectPronoun() + "'ll grow into...\n" +
                            "I can choose to condition " + puppy.sex.getPossessivePronoun() + " natural aptitude, skill type, fault type, or favorite thing\n" +
                            "Then I'll see what came of it!";
                } else {
                    String prevRequestName;
                    switch (puppy.prevConditioningRequestIndex) {
                        case 0: prevRequestName = "natural aptitude"; break;
                        case 1: prevRequestName = "skill type"; break;
                        case 2: prevRequestName = "fault type"; break;
                        case 3: prevRequestName = "favorite thing"; break;
                        default: prevRequestName = "trait from last week";
                    }
                    s = "It's time for me to do some more conditioning with " + puppy.name + ".\n" +
                            "I can try to get a different result for " + puppy.sex.getPossessivePronoun() + " " + prevRequestName + ", or try something new.";
                }
                break;
            }
            case PUPPY_CONDITIONING_RESULT: {
                TeamData teamData = SaveDataManager.get().getTeamData();
                DogData parentL = DogDataUtils.getDogDataByID(teamData, puppy.parentIDs.get(0), true);
                DogData parentR = DogDataUtils.getDogDataByID(teamData, puppy.parentIDs.get(1), true);
                boolean likeL = false, likeR = false;
                boolean known = true;
                String resultString = "something";
                // The previous request index selects which trait was just conditioned. Each case
                // builds its phrase and compares the trait with the matching field of each parent.
                // Skill, fault and favourite names are shown only if already in the journal. An
                // index outside 0–3 keeps "something" with no parent match, which leads to the
                // "Neither" wording.
                switch (puppy.prevConditioningRequestIndex) {
                    case 0: {
                        resultString = "a natural aptitude for the " + puppy.naturalAptitude.getName() + " position";
                        likeL = puppy.naturalAptitude.equals(parentL.naturalPos);
                        likeR = puppy.naturalAptitude.equals(parentR.naturalPos);
                        break;
                    }
                    case 1: {
                        known = puppy.skillType.isInJournal(teamData);
                        if (known) {
                            resultString = "the " + puppy.skillType.getPresentableName() + " skill";
                        } else {
                            resultString = "a skill I don't recognize";
                        }
                        likeL = puppy.skillType.equals(parentL.skillType);
                        likeR = puppy.skillType.equals(parentR.skillType);
                        break;
                    }
                    case 2: {
                        known = puppy.faultType.isInJournal(teamData);
                        if (known) {
                            resultString = "the " + puppy.faultType.getPresentableName() + " fault";
                        } else {
                            resultString = "a fault I don't recognize";
                        }
                        likeL = puppy.faultType.equals(parentL.faultType);
                        likeR = puppy.faultType.equals(parentR.faultType);
                        break;
                    }
                    case 3: {
                        known = puppy.favType.isInJournal(teamData);
                        if (known) {
                            resultString = puppy.favType.getPresentableName() + " as " + puppy.sex.getPossessivePronoun() + " favorite";
                        } else {
                            resultString = "something I don't recognize as " + puppy.sex.getPossessivePronoun() + " favorite";
                        }
                        likeL = puppy.favType.equals(parentL.favThing);
                        likeR = puppy.favType.equals(parentR.favThing);
                        break;
                    }
                }

                String inheritanceString;
                // Checked in priority order: unknown, both parents, left, right, then neither. An
                // unknown trait skips any comparison with the parents. For example, a known skill
                // matching only the second parent yields ", just like" followed by that parent's
                // name.
                if (!known) {
                    inheritanceString = ".";
                } else if (likeL && likeR) {
                    inheritanceString = ", just like both of " + puppy.sex.getPossessivePronoun() + " parents!";
                } else if (likeL) {
                    inheritanceString = ", just like " + parentL.name + "!";
                } else if (likeR) {
                    inheritanceString = ", just like " + parentR.name + "!";
                } else {
                    inheritanceString = ". Neither of " + puppy.sex.getPossessivePronoun() + " parents had this, but maybe it'll work out!";
                }

                s = "It looks like " + puppy.name + " will have " + resultString + inheritanceString;
                break;
            }
            default: {
                s = "didn't set the right puppy mode...";
                break;
            }
        }
        return s;
    }

    @Override
    public void goBack(World world) {
        // Back and continue share advance, so back cannot skip past the reveal while the button is
        // disabled.
        advance(world);
    }

    protected void advance(World world) {
        Button continueButton = getComponent(world, Button.class, getElementIDForElement(world, Element.continue_button));
        // Does nothing until the continue button exists and is enabled, which keeps both paths
        // inert during the reveal animation.
        if (continueButton != null && continueButton.enabled) {
            switch (mode) {
                case PUPPY_BORN: {
                    // The naming screen picks up the puppy from this static queue, so it is set
                    // before the screen is shown.
                    DogNameEditorScreen.setQueuedPuppyData(puppyData);
                    ScreenManager.getInstance().show(ScreenList.DOG_NAMING);
                    break;
                }
                case PUPPY_CONDITIONING: {
                    // Closes this message through the base goBack, then opens the conditioning
                    // category picker for the same puppy on button layer 1.
                    super.goBack(world);
                    new PuppyConditioningCategorySupportPack().setPuppyData(puppyData).setButtonLayer(1).push(world);
                    break;
                }
                case PUPPY_GROWN_UP: {
                    // move the puppy data over to a dog data
                    DogData dogData = DogDataFactory.createFreshDogData(puppyData);
                    TeamData teamData = SaveDataManager.get().getTeamData();
                    // The new dog is added only if there is a free kennel slot. For example, 8
                    // slots with 7 dogs adds it; with 8 dogs it goes to pastDogs, marked for a
                    // free rehire, and a kennel-full notification is queued.
                    if (teamData.kennelSlots >= teamData.dogDatas.size + 1) {
                        TeamDataUtils.addDogToTeamData(dogData, false);
                    } else {
                        dogData.freeRehire = true;
                        teamData.pastDogs.add(dogData);
                        // fire notification
                        Notification.PUPPY_KENNEL_FULL_OFFLOAD.add(teamData);
                    }
                    // This save runs before the puppy is removed from the list. The harness
                    // editor's goBack saves again and writes out the removal as well.
                    SaveDataManager.get().saveTeamData();

                    // Removes by identity, so only this exact PuppyData instance is dropped.
                    teamData.puppies.removeValue(puppyData, true);

                    super.goBack(world);

                    // go to color editor mode
                    new HarnessColorEditSupportPack() {
                        @Override
                        public void goBack(World world) {
                            SaveDataManager.get().saveTeamData();
                            ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
                            ScreenManager.getInstance().show(ScreenList.KENNEL);
                        }
                    }.setDogData(dogData).setButtonLayer(1).push(world);
                    break;
                }
                default: {
                    // The conditioning-result mode and any other mode just close the message.
                    super.goBack(world);
                    break;
                }
            }
        }
    }

    /**
     * Labels for this layout's elements, returned by getElementLabels for the layout bindings.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg,
        puppy,
        puppy_head,
        puppy_tail,
        message,
        continue_button,
        ;
    }
}
