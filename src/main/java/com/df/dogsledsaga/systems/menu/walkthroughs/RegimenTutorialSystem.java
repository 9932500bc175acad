/*
 * Runs a step-by-step walkthrough of the regimen screens, driven by one overlay entity that
 * carries a RegimenTutorial component. createTutorial builds that entity as a dim full-view quad
 * plus a click-anywhere button whose action records which explanation steps the player has
 * dismissed. Each frame, process derives the current Step from those flags, the layout on top of
 * the stack and the saved day task. When the step changes, it clears the previous step's
 * cleanup-group entities and calls the new step's setup. Once every step is satisfied, it clears
 * the regimen notification in the save data and fades out and deletes the overlay.
 */
package com.df.dogsledsaga.systems.menu.walkthroughs;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.supportpack.KennelLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenChooseTaskSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenTeamAssignmentSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;

/**
 * Artemis-odb injects the mapper, manager and system fields below when the world is built, so they
 * are set before process or createTutorial run.
 */
public class RegimenTutorialSystem extends IteratingSystem {
    public static final String TAG = RegimenTutorialSystem.class.getSimpleName();

    /**
     * Tag under which the overlay entity is registered, so steps can look it up and hide or show
     * its Display.
     */
    public static final String REGIMEN_TUTORIAL_TAG = RegimenTutorialSystem.class.getSimpleName() + "Tag";
    /**
     * Tag naming the one button a player may press during a "click this" step; setDown releases
     * every other pressed button.
     */
    private static final String TARGET_BUTTON = RegimenTutorialSystem.class.getSimpleName() + "TargetButton";
    private static final String CLEANUP_GROUP = "CleanupGroup";

    ComponentMapper<RegimenTutorial> rtMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<FadeOut> foMapper;

    TagManager tagManager;
    GroupManager groupManager;
    LayoutStackManagerSystem layoutStackManagerSystem;

    public RegimenTutorialSystem () {
        // Only entities holding a RegimenTutorial are processed, normally the single one from
        // createTutorial.
        super(Aspect.all(RegimenTutorial.class));
    }

    @Override
    protected void initialize () {
        super.initialize();
    }

    @Override
    protected void process (int id) {
        RegimenTutorial tutorial = rtMapper.get(id);
        {
            // Fades the overlay in over two thirds of a second using time including this frame,
            // e.g. totalTime 0.3 and delta 0.0167 give alpha of about 0.475.
            boolean isFadingIn = tutorial.totalTime < 0.6666667f;
            if (isFadingIn) {
                dMapper.get(id).alpha = Range.clamp((tutorial.totalTime + world.delta) / 0.6666667f);
            }
        }
        {
            // Scans from the last step down and stops at the first satisfied one, so the result is
            // one past the furthest satisfied step, or 0 if none is. With 7 steps, if only INTRO
            // through CLICK_TASK (index 2) are satisfied the result is 3, EXPLAIN_CHOOSE_TASK; if
            // CONCLUDE is satisfied the result is 7, meaning finished. The index can also move
            // backwards when a layout-based step stops holding.
            int stepIndex = steps.length;
            for (int i = steps.length - 1; i >=0; i--){
                Step step = steps[i];
                if (step.isSatisfied(world, tutorial)) {
                    break;
                }
                stepIndex--;
            }

            // Only reacts to a change, so setup runs once per step; the initial stepIndex of -1
            // never matches a computed value, which forces the first setup.
            if (stepIndex != tutorial.stepIndex) {
                ImmutableBag<Entity> entities = groupManager.getEntities(CLEANUP_GROUP);
                // Entities with a Display fade out and delete themselves, unless a fade is already
                // running; entities without one are removed at once.
                for (Entity e : entities) {
                    if (dMapper.has(e)) {
                        if (!foMapper.has(e)){
                            FadeOut fadeOut = e.edit().create(FadeOut.class);
                            fadeOut.delete = true;
                        }
                    } else {
                        e.deleteFromWorld();
                    }
                }
                // An index equal to steps.length has no step to set up; the completion branch
                // below handles it.
                if (stepIndex < steps.length) {
                    steps[stepIndex].setup(world, tutorial);
                    tutorial.stepTime = 0f;
                }
                Gdx.app.debug(TAG, "stepIndex " + stepIndex);
                tutorial.stepIndex = stepIndex;
            }
        }
        // The FadeOut check makes this run once, because the component stays on the entity until
        // the fade deletes it.
        if (tutorial.stepIndex >= steps.length && !foMapper.has(id)) {
            Notification.REGIMEN_TUTORIAL.clear(SaveDataManager.get().getTeamData());
            FadeOut fadeOut = world.edit(id).create(FadeOut.class);
            fadeOut.fadeDur = 0.5f;
            fadeOut.delete = true;
        }
        // Advanced after the fade-in check, which already added this frame's delta itself.
        tutorial.totalTime += world.delta;
    }

    /**
     * Moves a layout element to ZList.UI_F, the z the overlay quad uses, so highlighted controls
     * share the overlay's layer.
     */
    private static void changeZOfEntity (World world, int id) {
        SpriteRenderSystem srs = world.getSystem(SpriteRenderSystem.class);
        srs.moveZ(id, ZList.UI_F);
    }

    /**
     * Builds the overlay entity and returns its id; the button and quad logic read the
     * RegimenTutorial through closures, so they follow its state from here on.
     */
    public int createTutorial () {
        int id = world.create();
        EntityEdit e = world.edit(id);

        RegimenTutorial tutorial = e.create(RegimenTutorial.class);

        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        Color color = CommonColor.MENU_DARK_ENTITY.create();
        color.a = 0.9f;
        // The quad spans x from -213 to 639 and y from -120 to 360, given the position set below.
        Quad quad = new Quad(852f, 480f, color);
        display.displayable = quad;
        display.z = ZList.UI_F;
        position.x = -213f;
        position.y = -120f;

        Button button = e.create(Button.class);
        button.action = new ButtonAction() {

            // Each click marks dismissed every explanation step at or before the current index,
            // e.g. at CONCLUDE (index 6) all four flags become true. While stepIndex is still -1 a
            // click changes nothing.
            @Override
            public void act () {
                if (tutorial.stepIndex >= Step.INTRO.ordinal()) {
                    tutorial.hasDismissedIntro = true;
                }
                if (tutorial.stepIndex >= Step.EXPLAIN_CHOOSE_TASK.ordinal()) {
                    tutorial.hasDismissedChooseTask = true;
                }
                if (tutorial.stepIndex >= Step.EXPLAIN_DOGS_FOR_TASK.ordinal()) {
                    tutorial.hasDismissedDogsForTask = true;
                }
                if (tutorial.stepIndex >= Step.CONCLUDE.ordinal()) {
                    tutorial.hasDismissedConclusion = true;
                }
            }

            @Override
            public void setDown (boolean down) {
                if (down) {
                    int targetButtonEntityID = tagManager.getEntityId(TARGET_BUTTON);
                    if (targetButtonEntityID != -1) {
                        Button targetButton = LayoutSupportPack.getComponent(world, Button.class, targetButtonEntityID);
                        Array<Button> allButtons = world.getSystem(ButtonsSystem.class).getButtons();
                        for (Button button : allButtons) {
                            if (button.down) {
                                if (!button.equals(targetButton)) {
                                    button.action.setDown(false);
                                    button.down = false;
                                } else {
                                    Gdx.app.log(TAG, "found button");
                                }
                            }
                        }
                    }
                }

                super.setDown(down);
            }

            @Override
            public void update (float delta) {
                super.update(delta);
                // Clamps the index into the array because it is -1 before the first process and
                // steps.length after the last step.
                Step step = steps[Range.limit(tutorial.stepIndex, 0, steps.length - 1)];
                this.button.playSound = step.isClickToContinueStep();
                LayoutSupportPack layout = layoutStackManagerSystem.peek();
                int layoutButtonLayer = layout != null ? layout.getButtonLayer() : 0;
                // Click-to-continue steps put the overlay one layer above the current layout's
                // buttons, otherwise level with them, and make it play a sound only when a click
                // advances the text.
                this.button.layer = (step.isClickToContinueStep() ? 1 : 0) + layoutButtonLayer;

                // Action steps dim the overlay toward alpha 0.75 at 0.4 per second, and
                // explanation steps restore it toward 0.9; going from 0.9 to 0.75 takes about
                // 0.375 s. The color is pushed back into the quad only while it is changing.
                if (!step.isClickToContinueStep()) {
                    if (color.a > 0.75f) {
                        color.a -= delta * 0.4;
                        color.a = Math.max(0.75f, color.a);
                        quad.setColor(color);
                    }
                } else {
                    if (color.a < 0.9f) {
                        color.a += delta * 0.4;
                        color.a = Math.min(0.9f, color.a);
                        quad.setColor(color);
                    }
                }
            }
        };
        button.playSound = false;
        button.bubbleEvents = true;
        // Clicks anywhere count, and events still reach other buttons, so the overlay does not
        // block the controls under it.
        button.clickAnywhere = true;

        tagManager.register(REGIMEN_TUTORIAL_TAG, id);
        groupManager.add(world.getEntity(id), "PromptOverlay");

        return id;
    }

    /**
     * Declaration order is the tutorial order: ordinals are compared in the button action, and
     * process indexes the steps array by position.
     */
    private enum Step {
        /**
         * Explanation shown first; it ends when any click sets hasDismissedIntro.
         */
        INTRO {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial) {
                return tutorial.hasDismissedIntro;
            }

            @Override
            public void setup (World world, RegimenTutorial tutorial) {
                String s = "Today is my first day off, so I need to decide a regimen\nfor my dogs.";
                Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment(s));
                PreRaceReorderTutorialSystem.createMessage(world, textSegments, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 285.42f);
                PreRaceReorderTutorialSystem.createClickSpawner(world, 1.3333334f);
            }

            @Override
            public boolean isClickToContinueStep () {
                return true;
            }
        },
        /**
         * Done once the team assignment layout is on top of the layout stack, i.e. after the
         * Regimen button opens it.
         */
        CLICK_REGIMEN {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial) {
                LayoutSupportPack layout = world.getSystem(LayoutStackManagerSystem.class).peek();
                return layout != null && layout instanceof RegimenTeamAssignmentSupportPack;
            }

            @Override
            public void setup (World world, RegimenTutorial tutorial) {
                TagManager tagManager = world.getSystem(TagManager.class);
                // Registers the regimen button's hitbox as the only button allowed to stay pressed
                // during this step.
                tagManager.register(TARGET_BUTTON, LayoutSupportPack.getElementIDForElement(world, KennelLayoutSupportPack.Element.regimen_button_hitbox));
                for (LayoutHardcodeBindings.IElementLabel buttonElement : new LayoutHardcodeBindings.IElementLabel[]{
                        KennelLayoutSupportPack.Element.regimen_button_hitbox,
                        KennelLayoutSupportPack.Element.regimen_button_leftcap,
                        KennelLayoutSupportPack.Element.regimen_button_rightcap,
                        KennelLayoutSupportPack.Element.regimen_button_middle,
                        KennelLayoutSupportPack.Element.regimen_button_panel_shadow,
                        KennelLayoutSupportPack.Element.regimen_button_panel,
                        KennelLayoutSupportPack.Element.regimen_text_button
                }) {
                    changeZOfEntity(world, LayoutSupportPack.getElementIDForElement(world, buttonElement));
                }
                // The text starts empty and is filled by the input-type callback, which picks
                // wording for touch, gamepad or other input and then refreshes the displayed text.
                Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment(""));
                int messageID = PreRaceReorderTutorialSystem.createMessage(world, textSegments, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 285.42f);
                world.edit(messageID).create(InputTypeConditional.class).action = new InputTypeConditional.Action() {
                    @Override
                    public void act (ControlMode controlMode, InputType inputType) {
                        switch (controlMode) {
                            case TOUCH:
                                textSegments.get(0).string = "Tap the Regimen button in the top right";
                                break;
                            case GAMEPAD:
                                textSegments.get(0).string = "Navigate to and press the Regimen button in the top right";
                                break;
                            default:
                                textSegments.get(0).string = "Click the Regimen button in the top right";
                                break;
                        }
                        ((com.df.dogsledsaga.display.displayables.Text) LayoutSupportPack.getComponent(world, Display.class, messageID).displayable).update();
                    }
                };
            }
        },
        /**
         * Done once the choose-task layout is on top, after the player presses the first row's
         * task button.
         */
        CLICK_TASK {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial) {
                LayoutSupportPack layout = world.getSystem(LayoutStackManagerSystem.class).peek();
                return layout != null && layout instanceof RegimenChooseTaskSupportPack;
            }

            @Override
            public void setup (World world, RegimenTutorial tutorial) {
                TagManager tagManager = world.getSystem(TagManager.class);
                // Hands the target-button tag to the first row's task button, replacing the
                // regimen button registered by the previous step.
                tagManager.register(TARGET_BUTTON, LayoutSupportPack.getElementIDForElement(world, RegimenTeamAssignmentSupportPack.Element.row1_task_button));
                for (LayoutHardcodeBindings.IElementLabel buttonElement : new LayoutHardcodeBindings.IElementLabel[]{
                        RegimenTeamAssignmentSupportPack.Element.row1_task_button,
                        RegimenTeamAssignmentSupportPack.Element.row1_task_name,
                        RegimenTeamAssignmentSupportPack.Element.row1_task_icon_outline2,
                        RegimenTeamAssignmentSupportPack.Element.row1_task_icon_outline1,
                        RegimenTeamAssignmentSupportPack.Element.row1_task_icon,
                        RegimenTeamAssignmentSupportPack.Element.row1_task_error_overlay,
                }) {
                    changeZOfEntity(world, LayoutSupportPack.getElementIDForElement(world, buttonElement));
                }
                Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment(""));
                int messageID = PreRaceReorderTutorialSystem.createMessage(world, textSegments, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 285.42f);
                world.edit(messageID).create(InputTypeConditional.class).action = new InputTypeConditional.Action() {
                    @Override
                    public void act (ControlMode controlMode, InputType inputType) {
                        switch (controlMode) {
                            case TOUCH:
                                textSegments.get(0).string = "Tap the task in the top left to change it";
                                break;
                            case GAMEPAD:
                                textSegments.get(0).string = "Navigate to and press the task in the top left to change it";
                                break;
                            default:
                                textSegments.get(0).string = "Click the task in the top left to change it";
                                break;
                        }
                        ((com.df.dogsledsaga.display.displayables.Text) LayoutSupportPack.getComponent(world, Display.class, messageID).displayable).update();
                    }
                };
            }
        },

        /**
         * Click-to-continue explanation of the two task choices; dismissed through the overlay
         * button like INTRO.
         */
        EXPLAIN_CHOOSE_TASK {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial) {
                return tutorial.hasDismissedChooseTask;
            }
            @Override
            public void setup (World world, RegimenTutorial tutorial){
                String s = "I can choose to do caretaking with my dogs to alleviate their fatigue quickly, or I can train them to boost their skill warm-up";
                Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment(s));
                PreRaceReorderTutorialSystem.createMessage(world, textSegments, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 285.42f);
                PreRaceReorderTutorialSystem.createClickSpawner(world, 1.3333334f);
            }

            @Override
            public boolean isClickToContinueStep () {
                return true;
            }
        },
        /**
         * Done once the saved team data has a day task of TRAIN or REST, so the step depends on
         * save data and not on a click.
         */
        WAIT_CHOOSE_TASK {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial) {
                DayTask dayTask = SaveDataManager.get().getTeamData().dayTask;
                return Objects.equals(dayTask, DayTask.TRAIN) || Objects.equals(dayTask, DayTask.REST);
            }
            @Override
            public void setup (World world, RegimenTutorial tutorial){
                TagManager tagManager = world.getSystem(TagManager.class);
                ((RegimenChooseTaskSupportPack)world.getSystem(LayoutStackManagerSystem.class).peek()).setNoRaceAllowed(true);
                // Disables the layout's back button and hides the overlay so the player can only
                // finish choosing a task.
                LayoutSupportPack.getComponent(world, Button.class, tagManager.getEntityId("LayoutBackButton")).action.setEnabled(false);
                LayoutSupportPack.getComponent(world, Display.class, tagManager.getEntityId(REGIMEN_TUTORIAL_TAG)).visible = false;
            }
        },
        /**
         * Shows the overlay again, which WAIT_CHOOSE_TASK hid, before explaining dog selection.
         */
        EXPLAIN_DOGS_FOR_TASK {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial){
                return tutorial.hasDismissedDogsForTask;
            }
            @Override
            public void setup (World world, RegimenTutorial tutorial){
                TagManager tagManager = world.getSystem(TagManager.class);
                LayoutSupportPack.getComponent(world, Display.class, tagManager.getEntityId(REGIMEN_TUTORIAL_TAG)).visible = true;
                String s = "I can pick which dogs to participate or stay home to the right of the task button.\nIdle dogs will get a little rest.";
                Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment(s));
                PreRaceReorderTutorialSystem.createMessage(world, textSegments, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 285.42f);
                PreRaceReorderTutorialSystem.createClickSpawner(world, 1.3333334f);
            }
            @Override
            public boolean isClickToContinueStep () {
                return true;
            }
        },
        /**
         * Final explanation; its flag is set only by a click while stepIndex is 6, after which
         * process sees every step satisfied.
         */
        CONCLUDE {
            @Override
            public boolean isSatisfied (World world, RegimenTutorial tutorial){
                return tutorial.hasDismissedConclusion;
            }

            @Override
            public void setup (World world, RegimenTutorial tutorial){
                String s = "When I'm ready, the Proceed button will advance to the next day.";
                Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment(s));
                PreRaceReorderTutorialSystem.createMessage(world, textSegments, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 285.42f);
                PreRaceReorderTutorialSystem.createClickSpawner(world, 1.3333334f);
            }
            @Override
            public boolean isClickToContinueStep () {
                return true;
            }
        };

        /**
         * Default for the action steps, which wait for a UI change instead of a click; the button
         * update uses this to pick layer, sound and overlay alpha.
         */
        public boolean isClickToContinueStep () {
            return false;
        }

        public abstract boolean isSatisfied (World world, RegimenTutorial tutorial);
        public abstract void setup (World world, RegimenTutorial tutorial);
    }

    /**
     * Per-overlay progress state, shared between process and the button action's closures.
     */
    public static class RegimenTutorial extends Component {
        /**
         * -1 means no step has been set up yet, forcing setup on the first frame.
         */
        public int stepIndex = -1;
        /**
         * Reset to 0 whenever a new step is set up.
         */
        public float stepTime;
        /**
         * Seconds since the overlay started, driving the fade-in.
         */
        public float totalTime;
        /**
         * The dismissal flags are only ever set to true, by the button action, so explanation
         * steps stay satisfied once passed.
         */
        public boolean hasDismissedIntro;
        public boolean hasDismissedChooseTask;
        public boolean hasDismissedDogsForTask;
        public boolean hasDismissedConclusion;
    }

    /**
     * Cached once so process does not allocate a new values() array every frame.
     */
    private static Step[] steps = Step.values();
}
