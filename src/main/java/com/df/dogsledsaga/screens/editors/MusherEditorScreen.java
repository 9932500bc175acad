/*
 * Runs an in-game editor for the offsets that place a musher's body parts. Key presses only add to
 * pending counters on a shared MusherEditorOverseer component. Each frame MusherEditorSystem
 * applies those counters to the musher entity, zeroes them, and redraws a text readout. If no
 * musher exists, the system opens a menu of musher types, and choosing one creates the musher and
 * returns to this screen. The coordinate set can be saved to or loaded from a JSON file through a
 * Swing file chooser, which starts in the last path stored in preferences.
 */
package com.df.dogsledsaga.screens.editors;

import com.artemis.Aspect;
import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.musher.MusherCoordinates;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.states.MusherHeadState;
import com.df.dogsledsaga.enums.states.MusherLegState;
import com.df.dogsledsaga.enums.states.MusherRightArmState;
import com.df.dogsledsaga.factories.MusherFactory;
import com.df.dogsledsaga.listmenu.actions.NullSelectAction;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.ListMenuScreen;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.MusherSystem;
import com.df.dogsledsaga.utils.EnumUtils;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MusherEditorScreen extends RenderableScreen {
    @Override
    protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
        blockCursor = true;
        DogSledSaga.cursorHelper.setHWCursorVisible(true);
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // Artemis runs systems in the order they are registered, so the editor system applies each
        // frame's edits before MusherSystem processes the musher in that same frame.
        worldConfiguration.with(new MusherEditorSystem());
        MusherSystem musherSystem = new MusherSystem();
        musherSystem.setForceUpdate(true);
        // Animations start paused so that frames change only through comma and period. SPACE
        // toggles playback.
        musherSystem.setPlayAnimations(false);
        worldConfiguration.with(musherSystem);
    }

    @Override
    protected void initialize() {
        super.initialize();
        Entity overseerEntity = createOverseerEntity(world);
        // Index 0 puts the editor controller ahead of the other processors. Because keyDown
        // returns true for every key it handles, those keys never reach the processors after it.
        inputMultiplexer.addProcessor(
                0,
                new MusherEditorController(overseerEntity.getComponent(MusherEditorOverseer.class), world));
    }

    @Override
    public Array<String> getRequiredAtlases() {
        Array<String> atlases = new Array<>();
        atlases.add("basics");
        atlases.add("menu-basics");

        atlases.add("musher-standard");
        atlases.add("musher-head-party");
        atlases.add("musher-head-standard");
        atlases.add("musher-furhood");
        return atlases;
    }

    /**
     * Builds the single entity that carries the overseer. It has black text, right-aligned and
     * top-aligned, at (411, 225) as the readout. The text starts empty, and process reads that as
     * a signal to fill the readout on its first frame with a musher.
     */
    private static Entity createOverseerEntity(World world) {
        Entity e = world.createEntity();
        MusherEditorOverseer overseer = e.edit().create(MusherEditorOverseer.class);
        overseer.text = new Text("", Font.RONDA, com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
        overseer.text.setColor(Color.BLACK);
        overseer.text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
        Display display = e.edit().create(Display.class);
        display.displayable = overseer.text;
        e.edit().create(Position.class).set(411, 225);
        return e;
    }

    /**
     * W and S step through parts in this declared order, via EnumUtils.getByDelta.
     */
    private enum Part {
        HEAD,
        ARM,
        ARM_GRAB,
        TORSO,
        LEGS
    }

    /**
     * Holds the editor state shared by the controller and the system. The controller only adds to
     * the delta fields. The system reads each delta, applies it, and resets it to zero, so several
     * presses between frames are applied together.
     */
    public static class MusherEditorOverseer extends Component {
        public Text text;
        public Part selectedPart = Part.HEAD;
        public int selectedPartDelta;
        public int stateDelta;
        public int frameDelta;
        public Entity musherEntity;
        public MusherType musherType;
        public Vector2 deltaV2 = new Vector2();
        /**
         * For array-backed selections this is the array element itself, not a copy. Adding to it
         * therefore edits musher.coordinates directly, which is what gets saved.
         */
        public Vector2 currentV2;
        public String currentV2Name;
        /**
         * Set while the musher-type menu is open so that repeated calls do not rebuild it. Cleared
         * on the first frame that finds a musher.
         */
        public boolean loading;
    }

    private static class MusherEditorController extends InputAdapter {
        private final MusherEditorOverseer overseer;
        private final World world;

        private MusherEditorController(MusherEditorOverseer overseer, World world) {
            this.overseer = overseer;
            this.world = world;
        }

        /**
         * Comma and period step frames, A and D change state, W and S change the selected part,
         * and the arrows nudge the selected offset by one unit. ENTER saves, F1 loads, F2 picks a
         * musher, and ESCAPE logs the JSON and leaves for the debug menu. Any other key returns
         * false so that later processors receive it.
         */
        @Override
        public boolean keyDown(int keycode) {
            boolean handled = true;
            if (keycode == Input.Keys.PERIOD) {
                overseer.frameDelta++;
            } else if (keycode == Input.Keys.COMMA) {
                overseer.frameDelta--;
            } else if (keycode == Input.Keys.A) {
                overseer.stateDelta--;
            } else if (keycode == Input.Keys.D) {
                overseer.stateDelta++;
            } else if (keycode == Input.Keys.W) {
                overseer.selectedPartDelta--;
            } else if (keycode == Input.Keys.S) {
                overseer.selectedPartDelta++;
            } else if (keycode == Input.Keys.RIGHT) {
                overseer.deltaV2.x++;
            } else if (keycode == Input.Keys.LEFT) {
                overseer.deltaV2.x--;
            } else if (keycode == Input.Keys.UP) {
                overseer.deltaV2.y++;
            } else if (keycode == Input.Keys.DOWN) {
                overseer.deltaV2.y--;
            } else if (keycode == Input.Keys.SPACE) {
                MusherSystem system = world.getSystem(MusherSystem.class);
                system.setPlayAnimations(!system.getPlayAnimations());
            } else if (keycode == Input.Keys.ENTER) {
                // The save and load calls run inside the key handler. They open modal Swing
                // dialogs, which block until closed.
                world.getSystem(MusherEditorSystem.class).saveCoordinatesFile(overseer);
            } else if (keycode == Input.Keys.F1) {
                world.getSystem(MusherEditorSystem.class).loadCoordinatesFile(overseer);
            } else if (keycode == Input.Keys.F2) {
                world.getSystem(MusherEditorSystem.class).loadMusher(overseer);
            } else if (keycode == Input.Keys.ESCAPE) {
                world.getSystem(MusherEditorSystem.class).logCurrentJson(overseer);
                ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
            } else {
                handled = false;
            }

            return handled;
        }
    }

    @Wire
    public static class MusherEditorSystem extends EntityProcessingSystem {
        /**
         * Lighten tint applied to the selected part.
         */
        public static final Color selectedColor = new Color(0.1f, 0.2f, 0.3f, 1);

        ComponentMapper<Musher> mMapper;
        ComponentMapper<MusherEditorOverseer> meoMapper;

        @SuppressWarnings("unchecked")
        public MusherEditorSystem() {
            super(Aspect.all(MusherEditorOverseer.class));
        }

        @Override
        protected void process(Entity e) {
            MusherEditorOverseer overseer = meoMapper.get(e);
            // With no musher, or with a deleted one, the system opens the type menu and skips all
            // editing this frame.
            if (overseer.musherEntity == null || !overseer.musherEntity.isActive()) {
                loadMusher(overseer);
                return;
            }
            // Reaching this line means a musher exists, so clearing the flag lets a later F2 build
            // the menu again.
            overseer.loading = false;
            Musher musher = mMapper.get(overseer.musherEntity);

            // Empty text (first frame with a musher) or a null currentV2 (also after a coordinates
            // file is loaded) forces selection, highlight and text to be computed once.
            boolean textDirty = overseer.text.getString().equals("");
            boolean selectedV2Dirty = overseer.currentV2 == null;
            boolean highlightDirty = overseer.currentV2 == null;

            // Changing the part also changes which vector is edited, which display is lit, and the
            // readout, so all three are marked dirty.
            if (overseer.selectedPartDelta != 0) {
                overseer.selectedPart = EnumUtils.getByDelta(overseer.selectedPart, overseer.selectedPartDelta);
                overseer.selectedPartDelta = 0;
                textDirty = true;
                selectedV2Dirty = true;
                highlightDirty = true;
            }

            // TORSO has no case here. A and D still mark everything dirty for it but change no
            // state.
            if (overseer.stateDelta != 0) {
                switch (overseer.selectedPart) {
                    case HEAD:
                        MusherHeadState newHeadState = EnumUtils.getByDelta(musher.headState, overseer.stateDelta);
                        newHeadState.start(musher);
                        break;
                    case ARM:
                        // The right arm keeps its state while the legs are in PUSH_OFF.
                        if (musher.legState != MusherLegState.PUSH_OFF) {
                            MusherRightArmState newRightArmState = EnumUtils.getByDelta(musher.rightArmState, overseer.stateDelta);
                            // Grabbing arm states are only allowed when they match the current leg
                            // state's grab state. Any other grabbing state is skipped one step at
                            // a time in the press direction, because Range.limit clamps the step
                            // to -1..1. For example, a delta of +3 that lands on a mismatched
                            // grabbing state moves on by +1 until it reaches a non-grabbing state
                            // or the matching one.
                            while (newRightArmState.grabbing() && newRightArmState != musher.legState.rightGrabState()) {
                                newRightArmState = EnumUtils.getByDelta(newRightArmState, Range.limit(overseer.stateDelta, -1, 1));
                            }
                            newRightArmState.start(musher);
                        }
                        break;
                    case ARM_GRAB:
                        if (musher.legState != MusherLegState.PUSH_OFF) {
                            MusherRightArmState newRightArmState = EnumUtils.getByDelta(musher.rightArmState, overseer.stateDelta);
                            while (newRightArmState.grabbing() && newRightArmState != musher.legState.rightGrabState()) {
                                newRightArmState = EnumUtils.getByDelta(newRightArmState, Range.limit(overseer.stateDelta, -1, 1));
                            }
                            newRightArmState.start(musher);
                        }
                        break;
                    case LEGS:
                        // A leg state brings its own sled state. That sled state is set, and sled
                        // visibility updated, before the new leg state starts.
                        MusherLegState newLegsState = EnumUtils.getByDelta(musher.legState, overseer.stateDelta);
                        musher.sledState = newLegsState.sledState();
                        MusherSystem.setSledNSVisiblity(musher);
                        newLegsState.start(musher, true);
                        break;
                }
                overseer.stateDelta = 0;
                textDirty = true;
                selectedV2Dirty = true;
                highlightDirty = true;
            }

            // Only parts with a frame case step. HEAD always advances, while ARM and LEGS advance
            // only if their current state is animated. ARM_GRAB and TORSO ignore frame keys apart
            // from refreshing the text.
            if (overseer.frameDelta != 0) {
                switch (overseer.selectedPart) {
                    case HEAD:
                        musher.currentHead.advanceFrame(overseer.frameDelta);
                        break;
                    case ARM:
                        if (musher.rightArmState.animated()) {
                            ((AnimatedSprite) musher.currentRightArm).advanceFrame(overseer.frameDelta);
                        }
                        break;
                    case LEGS:
                        if (musher.legState.isAnimated()) {
                            ((AnimatedSprite) musher.currentLegs).advanceFrame(overseer.frameDelta);
                        }
                        // PUSH_OFF positions depend on the frame, so the musher is repositioned
                        // and the selected vector is looked up again.
                        if (musher.legState == MusherLegState.PUSH_OFF) {
                            MusherLegState.PUSH_OFF.reposition(musher);
                            selectedV2Dirty = true;
                            highlightDirty = true;
                        }
                        break;
                }
                overseer.frameDelta = 0;
                textDirty = true;
            }

            // Picks the coordinate vector that the arrow keys edit, plus a name that records which
            // table and index it came from. For example, an ARM with torso ordinal 2 that is not
            // grabbing gives armOffsetByTorso[2], named "armOffsetByTorso_2".
            if (selectedV2Dirty) {
                switch (overseer.selectedPart) {
                    case HEAD:
                        overseer.currentV2 = musher.coordinates.getHeadOffset(musher);
                        overseer.currentV2Name = "headOffsetByTorso_" + musher.torsoState.ordinal();
                        break;
                    case ARM:
                        // A non-grabbing arm is offset by torso state. A grabbing arm is offset by
                        // leg index, the same entry ARM_GRAB edits.
                        if (!musher.rightArmState.grabbing()) {
                            overseer.currentV2 = musher.coordinates.armOffsetByTorso[musher.torsoState.ordinal()];
                            overseer.currentV2Name = "armOffsetByTorso_" + musher.torsoState.ordinal();
                        } else {
                            overseer.currentV2 = musher.coordinates.armOffsetByLeg[MusherCoordinates.getLegIndex(musher)];
                            overseer.currentV2Name = "armOffsetByLeg_" + MusherCoordinates.getLegIndex(musher);
                        }
                        break;
                    case ARM_GRAB:
                        overseer.currentV2 = musher.coordinates.armOffsetByLeg[MusherCoordinates.getLegIndex(musher)];
                        overseer.currentV2Name = "armOffsetByLeg_" + MusherCoordinates.getLegIndex(musher);
                        break;
                    case TORSO:
                        overseer.currentV2 = musher.coordinates.getTorsoOffset(musher);
                        overseer.currentV2Name = "torsoOffsetByLeg_" + MusherCoordinates.getLegIndex(musher);
                        break;
                    case LEGS:
                        // Flat and tilted sleds each have their own offset table, and both are
                        // indexed by leg ordinal.
                        if (musher.sledState == Musher.SledState.FLAT) {
                            overseer.currentV2 = musher.coordinates.flatSledOffsetByLeg[musher.legState.ordinal()];
                            overseer.currentV2Name = "flatSledOffsetByLeg_" + musher.legState.ordinal();
                        } else {
                            overseer.currentV2 = musher.coordinates.tiltedSledOffsetByLeg[musher.legState.ordinal()];
                            overseer.currentV2Name = "tiltedSledOffsetByLeg_" + musher.legState.ordinal();
                        }
                        break;
                }
                textDirty = true;
            }

            // currentV2 cannot be null here, because it is looked up above whenever it is null.
            // The delta is added in place, so the musher moves on its next update.
            if (overseer.deltaV2.x != 0 || overseer.deltaV2.y != 0) {
                overseer.currentV2.add(overseer.deltaV2);
                overseer.deltaV2.setZero();
                textDirty = true;
            }

            if (highlightDirty) {
                // The whole-musher display is tinted only when LEGS is selected. Otherwise it is
                // set to black, and then the selected part's own display is tinted.
                musher.musherDisplay.setLightenColor(overseer.selectedPart == Part.LEGS ? selectedColor : Color.BLACK);
                switch (overseer.selectedPart) {
                    case HEAD:
                        musher.headDisplay.setLightenColor(selectedColor);
                        break;
                    case ARM:
                        musher.rightArmDisplay.setLightenColor(selectedColor);
                        break;
                    case ARM_GRAB:
                        musher.rightArmDisplay.setLightenColor(selectedColor);
                        musher.leftArmDisplay.setLightenColor(selectedColor);
                        break;
                    case TORSO:
                        musher.torsoDisplay.setLightenColor(selectedColor);
                        break;
                }
            }

            // The readout shows five lines: musher data name, part, state, vector name, and "x :
            // y". For example, the state line reads "state: <ARM state>_3" when the arm is
            // animated and on frame 3.
            if (textDirty) {
                String stateString = "";
                switch (overseer.selectedPart) {
                    case HEAD:
                        stateString = musher.headState.toString() + "_" + musher.currentHead.getCurrentFrame();
                        break;
                    case ARM:
                        stateString = musher.rightArmState.toString();
                        if (musher.rightArmState.animated()) {
                            stateString += "_" + ((AnimatedSprite)musher.currentRightArm).getCurrentFrame();
                        }
                        break;
                    case ARM_GRAB:
                        // ARM_GRAB shows the left arm's state. No frame is shown, because this
                        // part has no frame stepping.
                        stateString = musher.leftArmState.toString();
                        break;
                    case TORSO:
                        stateString = musher.torsoState.toString();
                        break;
                    case LEGS:
                        stateString = musher.legState.toString();
                        if (musher.legState.isAnimated()) {
                            stateString += "_" + ((AnimatedSprite) musher.currentLegs).getCurrentFrame();
                        }
                        break;
                }
                overseer.text.setString(
                        musher.type.getDataName() +
                                "\nselected part: " + overseer.selectedPart.toString() +
                                "\nstate: " + stateString +
                                "\ncurrentV2: " + overseer.currentV2Name +
                                "\n" + overseer.currentV2.x + " : " + overseer.currentV2.y);
            }
        }

        /**
         * Builds one menu entry per MusherType and shows the menu screen. Every entry's action
         * captures this same overseer, so the musher it creates becomes the one the editor edits.
         */
        private void loadMusher(final MusherEditorOverseer overseer) {
            // select a musher type to edit
            if (!overseer.loading) {
                overseer.loading = true;
                final MusherType[] musherTypes = MusherType.values();
                Array<EntryStructure> entries = new Array<>(musherTypes.length);
                for (final MusherType musherType : musherTypes) {
                    Entry.GoAction goAction = new Entry.GoAction() {
                        @Override
                        public void act(World world) {
                            // The musher is created in the world of the screen that show returns,
                            // not through this system's world reference.
                            MusherEditorScreen screen = (MusherEditorScreen) ScreenManager.getInstance().show(ScreenList.MUSHER_EDIT);
                            overseer.musherType = musherType;
                            // Deletes the previous musher first, so only one musher is edited at a
                            // time.
                            if (overseer.musherEntity != null && overseer.musherEntity.isActive()) {
                                overseer.musherEntity.deleteFromWorld();
                            }
                            // The factory is given SledType.ORIGINAL; the remaining arguments are
                            // null and 0.
                            overseer.musherEntity = MusherFactory.createMusher(screen.getWorld(), musherType, SledType.ORIGINAL, null, 0, null);
                            NestedSprite ns = (NestedSprite) overseer.musherEntity.getComponent(Display.class).displayable;
                            ns.setScale(2f);
                            // Centres the musher at GameRes.MIDDLE_X, MIDDLE_Y by subtracting half
                            // its size, read after the 2x scale. For example, a width of 40 puts x
                            // at MIDDLE_X - 20.
                            overseer.musherEntity.getComponent(Position.class).set(GameRes.MIDDLE_X - (int)(ns.getWidth() / 2f), GameRes.MIDDLE_Y - (int)(ns.getHeight() / 2f));
                        }
                    };
                    EntryStructure structure = new EntryStructure(
                            musherType.toString(),
                            new NullSelectAction(),
                            goAction);
                    entries.add(structure);
                }
                ListMenuStructure listMenuStructure = new ListMenuStructure("Musher Types", entries);
                // Back returns to the editor. Since loading is still true and there is no musher,
                // the else branch below shows the menu again without rebuilding the entries.
                listMenuStructure.backButtonDestination = ScreenList.MUSHER_EDIT;
                ListMenuScreen screen = (ListMenuScreen) ScreenManager.getInstance().show(ScreenList.MENU);
                screen.setMenuStructure(listMenuStructure);
            } else {
                ScreenManager.getInstance().show(ScreenList.MENU);
            }
        }

        /**
         * Needs a musher, so it falls back to the type menu when there is none. On approval it
         * replaces the musher's whole coordinates object with the parsed file.
         */
        public void loadCoordinatesFile(MusherEditorOverseer overseer) {
            if (overseer.musherEntity == null) {
                loadMusher(overseer);
            } else {
                String prevDir = PrefsUtils.getPrefs().getString("prevEditorDir", "");
                JFileChooser fileChooser =
                        new JFileChooser(prevDir.equals("") ? null : new File(prevDir));
                FileNameExtensionFilter filter = new FileNameExtensionFilter("json files", "json");
                fileChooser.setFileFilter(filter);
                int returnVal = fileChooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    if (file != null && !file.getName().equals("")) {
                        Musher musher = mMapper.get(overseer.musherEntity);
                        musher.coordinates =
                                FileUtils.deserializeJsonString(MusherCoordinates.class, Gdx.files.absolute(file.getAbsolutePath()).readString(StringUtils.UTF_8));
                        // The old currentV2 belongs to the replaced coordinates. Clearing it
                        // forces the next frame to select a vector from the new data and to
                        // refresh the highlight and text.
                        overseer.currentV2 = null;
                        Preferences prefs = PrefsUtils.getPrefs();
                        // Stores the chosen file's full path, which both dialogs use as their next
                        // starting point.
                        prefs.putString("prevEditorDir", file.getAbsolutePath());
                        prefs.flush();
                    }
                }
            }
        }

        /**
         * Builds and logs the JSON before any dialog opens, so the log is written even if saving
         * is cancelled. Returns without writing when there is no musher, the dialog is cancelled,
         * or the file name is empty.
         */
        public void saveCoordinatesFile(MusherEditorOverseer overseer) {
            // save coordinates
            String jsonString = logCurrentJson(overseer);

            String prevDir = PrefsUtils.getPrefs().getString("prevEditorDir", "");
            JFileChooser fileChooser =
                    new JFileChooser(prevDir.equals("") ? null : new File(prevDir));
            FileNameExtensionFilter filter = new FileNameExtensionFilter("json files", "json");
            fileChooser.setFileFilter(filter);
            if (overseer.musherEntity == null) {
                return;
            }

            int returnVal = fileChooser.showSaveDialog(null);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fileChooser.getSelectedFile();
            if (file == null || file.getName().equals("")) {
                return;
            }
            String path = file.getAbsolutePath();
            // Adds the extension when the typed name lacks it. For example, "musher1" is saved as
            // "musher1.json".
            if (!path.endsWith(".json")) {
                path = path + ".json";
            }
            // The false argument overwrites any existing file instead of appending.
            Gdx.files.absolute(path).writeString(jsonString, false);
            Preferences prefs = PrefsUtils.getPrefs();
            prefs.putString("prevEditorDir", path);
            prefs.flush();
        }

        /**
         * Serialises the current musher's coordinates and logs them under the tag "saving".
         * Returns an empty string without logging when no musher exists. Both saving and ESCAPE
         * call it.
         */
        public String logCurrentJson(MusherEditorOverseer overseer) {
            String jsonString;
            if (overseer.musherEntity == null) {
                jsonString = "";
            } else {
                jsonString =
                        FileUtils.getJsonString(mMapper.get(overseer.musherEntity).coordinates);
                Gdx.app.log("saving", jsonString);
            }
            return jsonString;
        }
    }
}
