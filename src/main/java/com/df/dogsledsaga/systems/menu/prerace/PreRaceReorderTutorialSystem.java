/*
 * Runs a tutorial on the pre-race lineup screen that walks the player through dragging one dog out
 * of a wrong slot into the slot for its natural position. When the system starts, it creates a
 * single tutorial entity: a dimming overlay quad that is also a click-anywhere button, plus a
 * component that holds the chosen dog and its destination slot. Each frame, process re-checks
 * every Step's condition against the live world and save data to find the current step. When the
 * step changes, it fades out or deletes whatever the previous step put in the cleanup group and
 * calls the new step's setup to show its message. Once the last condition holds, it clears the
 * tutorial notification and fades the overlay out.
 */
package com.df.dogsledsaga.systems.menu.prerace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.prerace.DogBox;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.Objects;

public class PreRaceReorderTutorialSystem extends IteratingSystem {

    /**
     * Per-tutorial state on the overlay entity; targetDogID and targetDogDestSlotIndex are filled
     * by createTutorial, hasDismissedIntro by the overlay button's act, and stepIndex starts at -1
     * so the first process call always counts as a step change and runs a setup.
     */
    public static class PreRaceReorderTutorial extends Component {
        public float totalTime, stepTime;
        public int targetDogID;
        public int targetDogDestSlotIndex;
        public boolean hasDismissedIntro;
        public int stepIndex = -1;
    }

    private static final String TAG = "PreRaceReorderTutorialSystem";
    private static final String CLEANUP_GROUP = "CleanupGroup";

    /**
     * Cached once so the per-frame scan in process does not call values(), which allocates a new
     * array each time; order here is the step order.
     */
    private static Step[] steps = Step.values();

    /**
     * Each constant pairs a condition that tells when its goal is met with a setup that shows its
     * instructions; process picks the step after the highest-numbered one whose condition holds,
     * so later conditions never need to re-check earlier ones except for the intro flag.
     */
    public enum Step {
        INTRO {
            @Override
            public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
                return tutorial.hasDismissedIntro;
            }

            @Override
            public void setup(World world, PreRaceReorderTutorial tutorial) {
                DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), tutorial.targetDogID);
                Array<Text.TextSegment> textSegments = Array.with(
                        new Text.TextSegment("Raleigh told me he thinks "),
                        TextSegmentFactory.getDogNameLightSegment(dogData),
                        new Text.TextSegment(" would make a good " + dogData.naturalPos.getName() + " dog")
                );
                // The same position (319, 120) is used by every step, so each new message takes
                // the place of the previous one as that one fades out.
                createMessage(world, textSegments, 319, 120);
                // The continue prompt appears only after about 1.33 s, and its spawner is in the
                // cleanup group, so it disappears if the step changes first.
                createClickSpawner(world, 1.333333333f);
            }
        },
        HOVER_CARD {
            @Override
            public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
                // Every step after INTRO checks this flag first, which keeps the tutorial on INTRO
                // until the overlay is clicked, even if the player has already hovered or grabbed
                // the card.
                if (!tutorial.hasDismissedIntro)
                    return false;
                int dogBoxID = world.getSystem(DogBoxSystem.class).getDogBoxEntityByDogID(tutorial.targetDogID);
                Button button = LayoutSupportPack.getComponent(world, Button.class, dogBoxID);
                return button.hovered;
            }

            @Override
            public void setup(World world, PreRaceReorderTutorial tutorial) {
                // Lifts the target card before its message shows, so the card is drawn on the same
                // UI_F layer as the overlay and messages.
                changeZForDogBox(world, tutorial);
                DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), tutorial.targetDogID);
                Array<Text.TextSegment> textSegments = Array.with(
                        new Text.TextSegment("Hover an empty part of "),
                        TextSegmentFactory.getDogNameLightSegment(dogData),
                        new Text.TextSegment("'s card in the lineup")
                );
                int messageID = createMessage(world, textSegments, 319, 120);
                // The action rewrites the first segment to match the active control mode; the
                // message starts with the mouse wording built above.
                InputTypeConditional inputTypeConditional = world.edit(messageID).create(InputTypeConditional.class);
                inputTypeConditional.action = new InputTypeConditional.Action() {
                    @Override
                    public void act(ControlMode outputtingMode, InputType outputtingInputType) {
                        switch (outputtingMode) {
                            case TOUCH:
                                textSegments.get(0).string = "Touch and hold an empty part of ";
                                break;
                            case GAMEPAD:
                                textSegments.get(0).string = "Navigate to the main part of ";
                                break;
                            default:
                                textSegments.get(0).string = "Hover an empty part of ";
                                break;
                        }
                        // After the segment string is changed, the Text displayable is told to
                        // update so the new wording is laid out.
                        Display display = LayoutSupportPack.getComponent(world, Display.class, messageID);
                        ((com.df.dogsledsaga.display.displayables.Text) display.displayable).update();
                    }
                };
            }
        },
        GRAB_CARD {
            @Override
            public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
                if (!tutorial.hasDismissedIntro)
                    return false;
                DogBox targetDog = LayoutSupportPack.getComponent(world, DogBox.class, world.getSystem(DogBoxSystem.class).getDogBoxEntityByDogID(tutorial.targetDogID));
                // A satisfied GRAB_CARD means MOVE_CARD is next; if the card is dropped back
                // without reaching the slot, the scan falls back to GRAB_CARD or HOVER_CARD.
                return targetDog.grabbed;
            }

            @Override
            public void setup(World world, PreRaceReorderTutorial tutorial) {
                // The middle segment is coloured with the icon's face colour; for mouse and touch
                // it is a single space, for gamepad it holds the icon character padded with
                // spaces.
                GamepadButtonIcon gamepadButtonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
                Array<Text.TextSegment> textSegments = Array.with(
                        new Text.TextSegment("Click and hold"),
                        new Text.TextSegment(" ", gamepadButtonIcon.getFaceColor()),
                        new Text.TextSegment("to grab the card")
                );
                int messageID = createMessage(world, textSegments, 319, 120);
                InputTypeConditional inputTypeConditional = world.edit(messageID).create(InputTypeConditional.class);
                inputTypeConditional.action = new InputTypeConditional.Action() {
                    @Override
                    public void act(ControlMode outputtingMode, InputType outputtingInputType) {
                        switch (outputtingMode) {
                            case TOUCH:
                                textSegments.get(0).string = "Click and hold";
                                textSegments.get(1).string = " ";
                                break;
                            case GAMEPAD:
                                textSegments.get(0).string = "Hold";
                                textSegments.get(1).string = " " + gamepadButtonIcon.getChar() + " ";
                                break;
                            default:
                                textSegments.get(0).string = "Click and hold";
                                textSegments.get(1).string = " ";
                                break;
                        }
                        Display display = LayoutSupportPack.getComponent(world, Display.class, messageID);
                        ((com.df.dogsledsaga.display.displayables.Text) display.displayable).update();
                    }
                };
            }
        },
        MOVE_CARD {
            @Override
            public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
                if (!tutorial.hasDismissedIntro)
                    return false;
                TeamData teamData = SaveDataManager.get().getTeamData();
                // The step is met only when the target dog's ID sits at its destination slot in
                // the saved lineup, so the tutorial reads the drop result from team data, not from
                // the card entity.
                int dogForDestSlot = teamData.dogsForTask.get(tutorial.targetDogDestSlotIndex);
                return dogForDestSlot == tutorial.targetDogID;
            }

            @Override
            public void setup(World world, PreRaceReorderTutorial tutorial) {
                DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), tutorial.targetDogID);
                Array<Text.TextSegment> textSegments = Array.with(
                        new Text.TextSegment("Drop the card in the " + dogData.naturalPos.getName() + " position")
                );
                createMessage(world, textSegments, 319, 120);
            }
        };

        public abstract boolean isSatisfied(World world, PreRaceReorderTutorial tutorial);

        public abstract void setup(World world, PreRaceReorderTutorial tutorial);
    }

    /**
     * Mappers and the group manager are not assigned here; Artemis injects them when the system is
     * added to the world.
     */
    ComponentMapper<Display> dMapper;
    ComponentMapper<FadeOut> foMapper;
    ComponentMapper<PreRaceReorderTutorial> prrtMapper;

    GroupManager groupManager;

    public PreRaceReorderTutorialSystem() {
        // Only the entity made by createTutorial has this component, so process runs once per
        // frame for that one tutorial.
        super(Aspect.all(PreRaceReorderTutorial.class));
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The tutorial entity is built as soon as the system initializes, so adding this system to
        // the world is what starts the tutorial.
        createTutorial();
    }

    @Override
    protected void process(int eID) {
        PreRaceReorderTutorial tutorial = prrtMapper.get(eID);
        // Fades the overlay in over about 0.67 s; adding this frame's delta lets the first frame
        // already show some alpha instead of 0.
        if ((tutorial.totalTime < 0.66666667f)) {
            Display display = dMapper.get(eID);
            display.alpha = Range.clamp((tutorial.totalTime + world.delta) / 0.66666667f);
        }
        // Scans from the last step down; stepIndex ends as one past the highest satisfied step, or
        // 0 if none is satisfied. Example with 4 steps: MOVE_CARD fails so it drops to 3,
        // GRAB_CARD holds so the loop stops and MOVE_CARD (3) is shown; if MOVE_CARD holds it
        // stays at 4, meaning done.
        int stepIndex = steps.length;
        for (int i = steps.length - 1; i >= 0; i--) {
            if (steps[i].isSatisfied(world, tutorial))
                break;
            stepIndex--;
        }
        if (stepIndex != tutorial.stepIndex) {
            // Clears the previous step's messages and popups: entities with a Display get a
            // deleting FadeOut unless they already have one, so a fade is not restarted; entities
            // with no Display, such as the click spawner, are deleted at once.
            ImmutableBag<Entity> entities = groupManager.getEntities(CLEANUP_GROUP);
            for (Entity e : entities) {
                if (dMapper.has(e)) {
                    if (!foMapper.has(e)) {
                        FadeOut fadeOut = e.edit().create(FadeOut.class);
                        fadeOut.delete = true;
                    }
                } else {
                    e.deleteFromWorld();
                }
            }
            // At index 4 there is no step to set up, and the finish block below handles the
            // tutorial ending.
            if (stepIndex < steps.length) {
                steps[stepIndex].setup(world, tutorial);
                tutorial.stepTime = 0f;
            }
            Gdx.app.debug(TAG, "stepIndex " + stepIndex);
            tutorial.stepIndex = stepIndex;
        }
        if (stepIndex >= steps.length) {
            // The FadeOut check makes this branch run once: the notification is cleared and the
            // 0.5 s fade started only on the first frame the tutorial is done, while the entity
            // keeps being processed until the fade deletes it.
            if (LayoutSupportPack.getComponent(world, FadeOut.class, eID) == null) {
                Notification.PRE_RACE_REORDER_TUTORIAL.clear(SaveDataManager.get().getTeamData());
                FadeOut fadeOut = world.edit(eID).create(FadeOut.class);
                fadeOut.fadeDur = 0.5f;
                fadeOut.delete = true;
            }
        }
        tutorial.totalTime += world.delta;
    }

    /**
     * Moves the target dog's card and each entity attached to it to the UI_F layer, the layer the
     * overlay and messages use, so the whole card is drawn on that layer and not left beneath the
     * overlay quad.
     */
    private static void changeZForDogBox(World world, PreRaceReorderTutorial tutorial) {
        int dogBoxID = world.getSystem(DogBoxSystem.class).getDogBoxEntityByDogID(tutorial.targetDogID);
        DogBox dogBox = LayoutSupportPack.getComponent(world, DogBox.class, dogBoxID);
        SpriteRenderSystem srs = world.getSystem(SpriteRenderSystem.class);
        srs.moveZ(dogBoxID, ZList.UI_F);
        for (int i = 0; i < dogBox.attachedEntitiesIDs.size; i++) {
            srs.moveZ(dogBox.attachedEntitiesIDs.get(i), ZList.UI_F);
        }
    }

    /**
     * Builds the overlay entity, chooses the target dog, and wires the overlay button that
     * dismisses the intro; returns the new entity ID.
     */
    public int createTutorial() {
        int id = world.create();
        EntityEdit e = world.edit(id);
        final PreRaceReorderTutorial tutorial = e.create(PreRaceReorderTutorial.class);
        final Display display = e.create(Display.class);
        final Position position = e.create(Position.class);

        TeamData teamData = SaveDataManager.get().getTeamData();
        // Three grabs from a three-slot bag, which suggests each lineup index is tried at most
        // once before the forced reshuffle on the last try.
        ShuffleBag shuffleBag = new ShuffleBag(3);
        // Pick a random dog out of its natural position; on the last try, reshuffle the lineup until it is
        for (int i = 0; i < 3; i++) {
            int lineIndex = shuffleBag.grab();
            DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(lineIndex));
            // A dog counts as out of position when its natural position does not match the duty of
            // its current slot in a 3-dog line.
            boolean isOutOfPosition = !dogData.naturalPos.matchesLinePos(DogDuty.getByLinePos(lineIndex, 3));
            while (i == 2 && !isOutOfPosition) {
                teamData.dogsForTask.shuffle();
                lineIndex = teamData.dogsForTask.indexOf(dogData.id);
                isOutOfPosition = !dogData.naturalPos.matchesLinePos(DogDuty.getByLinePos(lineIndex, 3));
            }
            if (!isOutOfPosition)
                continue;
            tutorial.targetDogID = dogData.id;
            // Maps the natural position to the lineup index checked by MOVE_CARD: WHEEL to 0,
            // MIDDLE to 1, LEAD to 2. Example: a LEAD dog found at index 0 becomes the target with
            // destination slot 2.
            switch(dogData.naturalPos) {
                case WHEEL:
                    tutorial.targetDogDestSlotIndex = 0;
                    break;
                case MIDDLE:
                    tutorial.targetDogDestSlotIndex = 1;
                    break;
                case LEAD:
                    tutorial.targetDogDestSlotIndex = 2;
                    break;
            }
            break;
        }
        Gdx.app.debug(TAG, "targetDog " + DogDataUtils.getDogDataByID(teamData, tutorial.targetDogID).name);
        Gdx.app.debug(TAG, "targetDogDestSlotIndex " + tutorial.targetDogDestSlotIndex);

        Color color = CommonColor.MENU_DARK_ENTITY.create();
        // The overlay starts at 0.85 alpha and, after the intro is dismissed, thins toward 0.55 in
        // update below.
        color.a = 0.85f;
        // An 852 by 480 quad at (-213, -120) gives the full-screen dimming layer; clickAnywhere on
        // its button lets any click dismiss the intro.
        final Quad quad = new Quad(852, 480, color);
        display.displayable = quad;
        display.z = ZList.UI_F;
        position.x = -213f;
        position.y = -120f;
        Button button = e.create(Button.class);
        button.action = new ButtonAction() {
            @Override
            public void act() {
                // Setting this flag is the only thing that moves the tutorial past INTRO, since
                // every later step tests it first.
                tutorial.hasDismissedIntro = true;
            }

            @Override
            public void setDown(boolean down) {
                // On press, every button in ButtonsSystem is forced up, so presses cannot reach
                // the rest of the menu; after the intro is dismissed the target dog's card is
                // skipped, leaving it as the only other card the player can press.
                if (down) {
                    Button targetDogButton = LayoutSupportPack.getComponent(PreRaceReorderTutorialSystem.this.world, Button.class,
                            PreRaceReorderTutorialSystem.this.world.getSystem(DogBoxSystem.class).getDogBoxEntityByDogID(tutorial.targetDogID));
                    Array<Button> allButtons = PreRaceReorderTutorialSystem.this.world.getSystem(ButtonsSystem.class).getButtons();
                    for (Button button : allButtons) {
                        if (tutorial.hasDismissedIntro) {
                            if (Objects.equals(targetDogButton, button))
                                continue;
                        }
                        button.action.setDown(false);
                    }
                    super.setDown(down);
                } else {
                    super.setDown(down);
                }
            }

            @Override
            public void update(float delta) {
                super.update(delta);
                button.playSound = !tutorial.hasDismissedIntro;
                // Before dismissal the overlay plays a sound and uses button layer 1; after
                // dismissal it goes silent and moves to layer 0.
                button.layer = tutorial.hasDismissedIntro ? 0 : 1;
                if (tutorial.hasDismissedIntro) {
                    // Drops alpha at 0.4 per second and clamps at 0.55, so going from 0.85 to the
                    // floor takes 0.75 s; once there, the quad colour is no longer reset.
                    if (color.a > 0.55f) {
                        color.a -= 0.4 * delta;
                        color.a = Math.max(0.55f, color.a);
                        quad.setColor(color);
                    }
                }
            }
        };
        // Starts silent even though update turns sound on every frame until dismissal.
        button.playSound = false;
        button.bubbleEvents = true;
        button.clickAnywhere = true;

        return id;
    }

    /**
     * Creates a step message on UI_F at (x, y) and adds it to the cleanup group so the next step
     * change fades it out; returns the ID so a step can attach an InputTypeConditional to it.
     */
    public static int createMessage(World world, Array<Text.TextSegment> textSegments, int x, int y) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        Text.TextConfig textConfig = new Text.TextConfig(Font.RONDA, 1f, 106.5f, Text.HAlignment.CENTER, Text.VAlignment.CENTER);
        final com.df.dogsledsaga.display.displayables.Text text = new com.df.dogsledsaga.display.displayables.Text(textConfig, textSegments);
        display.z = ZList.UI_F;
        display.displayable = text;
        // Alpha starts at 0 because the Update action below fades the message in after a short
        // delay.
        display.alpha = 0f;
        position.set(x, y);
        CrawlText crawlText = e.create(CrawlText.class);
        crawlText.text = text;
        // CrawlText reveals the text at one character every 0.02 s.
        crawlText.interval = 0.02f;
        Update update = e.create(Update.class);
        update.action = new Update.Action() {
            final float fadeDur = 0.13333334f, fadeDelay = 0.16666667f;
            float t;

            @Override
            public void update(World world) {
                // The message stays hidden for about 0.167 s, then fades in over about 0.133 s
                // while its pivot eases from 12 to 0. Example: t = 0.2 and delta = 0.0167 give
                // (0.2 - 0.167 + 0.0167) / 0.133, about 0.375.
                float fadeT = Range.clamp((t - fadeDelay + world.delta) / fadeDur);
                display.alpha = fadeT;
                display.pivotY = Interpolation.pow2Out.apply(12f, 0f, fadeT);
                // Once fully shown the Update component is removed, so the action stops running
                // and the final alpha and pivot stay in place.
                if (fadeT == 1f) {
                    world.edit(id).remove(Update.class);
                }
                t += world.delta;
            }
        };
        world.getSystem(GroupManager.class).add(world.getEntity(id), CLEANUP_GROUP);
        return id;
    }

    /**
     * Creates a hidden timer entity that, once delay seconds have passed, spawns the
     * click-to-continue popup and then deletes itself.
     */
    private static int createClickSpawner(World world, float delay) {
        final int clickSpawnerID = world.create();
        Update update = world.edit(clickSpawnerID).create(Update.class);
        update.action = new Update.Action() {
            float t;

            @Override
            public void update(World world) {
                // t counts time since the spawner was created, and this frame's delta is passed
                // with it so the check can fire on the frame the delay is reached.
                if (crossedTimeThresh(t, world.delta, delay)) {
                    int continueID = DemoManager.createClickToContinuePopup(world, null);
                    // The popup joins the cleanup group so the next step change removes it along
                    // with the message.
                    world.getSystem(GroupManager.class).add(world.getEntity(continueID), CLEANUP_GROUP);
                    world.delete(clickSpawnerID);
                }
                t += world.delta;
            }
        };
        // With the spawner in the cleanup group and having no Display, a step change before the
        // delay deletes it at once, so the popup never appears.
        world.getSystem(GroupManager.class).add(world.getEntity(clickSpawnerID), CLEANUP_GROUP);
        return clickSpawnerID;
    }
}
