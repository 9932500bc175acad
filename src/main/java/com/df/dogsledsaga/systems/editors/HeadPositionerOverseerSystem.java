/*
 * Runs an editor that shows one dog at double scale and lets the head offset for each body state,
 * body frame and head state be nudged, viewed and saved. Requests arrive as pending fields on the
 * HeadPositionerOverseer component: frame, state and offset deltas, a bop toggle and a zero-out
 * flag. process applies each of them once and resets it. Without a live dog, process sends the
 * user to a breed menu built by loadDog, whose choice creates the dog and loads its head
 * coordinates. The coordinates can be replaced from, or written to, a JSON file picked in a Swing
 * dialog, with the last path kept in preferences.
 */
package com.df.dogsledsaga.systems.editors;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.c.editors.HeadPositionerOverseer;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.listmenu.actions.NullSelectAction;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.ListMenuScreen;
import com.df.dogsledsaga.screens.editors.HeadPositionerScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

@Wire
public class HeadPositionerOverseerSystem extends EntityProcessingSystem {

    ComponentMapper<HeadPositionerOverseer> hpoMapper;
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<Harness> hMapper;
    ComponentMapper<RaceDog> rdMapper;

    private DogBodyState[] dogBodyStateValues = DogBodyState.values();
    /**
     * Holds only the head states whose coordsIndex(null) equals their ordinal; headStateIdx
     * indexes this filtered list, not the enum.
     */
    private Array<DogHeadState> dogHeadStateValues = new Array<>(DogHeadState.values());

    /**
     * True from the moment the breed menu is built until process next sees an active dog; while it
     * is set, loadDog only reshows the menu instead of rebuilding it.
     */
    private boolean loading;

    public HeadPositionerOverseerSystem() {
        super(Aspect.all(HeadPositionerOverseer.class));

        // Walks backwards so removeIndex doesn't shift entries still to be checked.
        for (int i = dogHeadStateValues.size - 1; i >= 0; i--) {
            DogHeadState dogHeadState = dogHeadStateValues.get(i);

            if (dogHeadState.coordsIndex(null) != dogHeadState.ordinal()) {
                dogHeadStateValues.removeIndex(i);
            }
        }
    }

    @Override
    protected void process(Entity entity) {
        HeadPositionerOverseer overseer = hpoMapper.get(entity);

        // A missing or deleted dog reopens the breed menu on every tick until one is created.
        if (overseer.dogEntity == null || !overseer.dogEntity.isActive()) {
            this.loadDog(overseer);
        } else {
            loading = false;

            DogBody dogBody = dbMapper.get(overseer.dogEntity);
            DogHead dogHead = dhMapper.get(overseer.dogEntity);
            RaceDog raceDog = rdMapper.get(overseer.dogEntity);

            // Each pending delta is applied in a single step and then zeroed, so it takes effect
            // only once.
            if (overseer.frameDelta != 0) {
                dogBody.currentAnimatedSprite.advanceFrame(overseer.frameDelta);
                overseer.frameDelta = 0;
            }

            if (overseer.bodyStateDelta != 0) {
                // The new body state index is the current ordinal plus the delta, put through
                // Range.mod with the number of body states; the dog's harness is passed along with
                // it.
                DogBodyState newState = dogBodyStateValues[Range.mod(dogBody.state.ordinal() + overseer.bodyStateDelta, dogBodyStateValues.length)];
                DogDisplaySystem.setBodyState(newState, dogBody, hMapper.get(overseer.dogEntity));
                overseer.bodyStateDelta = 0;
            }
            if (overseer.headStateDelta != 0) {
                // headStateIdx is kept by the overseer rather than read back from the dog, so
                // cycling moves through the filtered list and the highlighted text row follows it.
                overseer.headStateIdx = Range.mod(overseer.headStateIdx + overseer.headStateDelta, dogHeadStateValues.size);
                DogDisplaySystem.setHeadState(dogHeadStateValues.get(overseer.headStateIdx), dogHead, true);
                overseer.headStateDelta = 0;
            }
            // queueBop switches to WINCE from any other head state, and from WINCE back to IDLE.
            if (overseer.queueBop) {
                if (dogHead.state != DogHeadState.WINCE) {
                    DogDisplaySystem.setHeadState(DogHeadState.WINCE, dogHead, true);
                } else {
                    DogDisplaySystem.setHeadState(DogHeadState.IDLE, dogHead, true);
                }

                overseer.queueBop = false;
            }
            // Head frames can only be stepped on animated states, but the delta is cleared either
            // way so it can't take effect later after a state change.
            if (overseer.headFrameDelta != 0) {
                if (dogHead.state.animated()) {
                    AnimatedSprite aSprite = (AnimatedSprite) dogHead.spritesPerState.get(dogHead.state);
                    aSprite.setCurrentFrame(Range.mod(aSprite.getCurrentFrame() + overseer.headFrameDelta, aSprite.getNumFrames()));
                }

                overseer.headFrameDelta = 0;
            }

            raceDog.animate = overseer.animating;

            // SITTING always reads the frame 0 coordinates, whatever frame the body sprite shows.
            int bodyFrame = dogBody.state == DogBodyState.SITTING ? 0 : dogBody.currentAnimatedSprite.getCurrentFrame();
            CoordinatesPerHeadStateFrame.Coords coord = dogHead.positioner.getCoordinate(dogHead, dogBody.state, bodyFrame);

            // Offsets are only edited while animation is off. Zero-out sets x and y to 0 before
            // the nudge, so a zero request and a dX of 3 in the same tick give x = 3.
            // shouldZeroOut is cleared even while animating, which drops the request, whereas dX
            // and dY stay pending until animation stops.
            if (!overseer.animating) {

                if (overseer.shouldZeroOut) {
                    coord.y = 0;
                    coord.x = 0;
                }

                coord.x += overseer.dX;
                coord.y += overseer.dY;

                overseer.dY = 0;
                overseer.dX = 0;
            }
            overseer.shouldZeroOut = false;

            // The Text's segments are cleared and rebuilt once: index 0 holds the breed, 1 the
            // body state and frame, then one row per filtered head state, so row i maps to
            // dogHeadStateValues index i - 2.
            if (overseer.textSegments == null) {

                Array<Text.TextSegment> segments = overseer.text.getSegments();
                overseer.textSegments = segments;
                overseer.textSegments.clear();

                overseer.textSegments.add(new Text.TextSegment("", Color.WHITE, true, Color.BLACK));  //0 breed type
                overseer.textSegments.add(new Text.TextSegment(""));  //1 body state

                for (int i = 0; i < dogHeadStateValues.size; i++) {
                    overseer.textSegments.add(new Text.TextSegment("", Color.BLACK, false, CommonColor.SELECTED_OUTLINE_BLUE.get()));  //2+ dog head state coord sets
                }
            }

            String text;
            for (int i = 0; i < overseer.textSegments.size; i++) {
                Text.TextSegment textSegment = overseer.textSegments.get(i);

                if (i == 0) {
                    text = overseer.breedType.toString() + "\n";
                    textSegment.string = text;
                } else if (i == 1) {
                    text = dogBody.state.toString() + " f" + dogBody.currentAnimatedSprite.getCurrentFrame() + "\n\n";
                    textSegment.string = text;
                } else {
                    int adjustedIdx = i - 2;
                    DogHeadState headState = dogHeadStateValues.get(adjustedIdx);

                    // Each row reads that head state's coordinates at the current body state and
                    // frame; the row matching headStateIdx is drawn white with an outline, the
                    // rest black without one.
                    coord = dogHead.positioner.getCoordinate(headState.coordsIndex(dogHead), dogBody.state, bodyFrame);

                    text = headState.toString() + " - " + coord.x + " x " + coord.y + "\n";
                    textSegment.string = text;
                    textSegment.outline = adjustedIdx == overseer.headStateIdx;
                    textSegment.color = adjustedIdx == overseer.headStateIdx ? Color.WHITE : Color.BLACK;
                }
            }

            overseer.text.update();
        }
    }

    /**
     * With no dog it opens the breed menu instead. Otherwise the chosen JSON file replaces the dog
     * head's positioner outright, and the file's absolute path is flushed to preferences as
     * prevEditorDir, from which the next chooser starts. An empty preference lets the chooser use
     * its default directory, and cancelling changes nothing.
     */
    public void loadCoordinatesFile(HeadPositionerOverseer overseer) {
        if (overseer.dogEntity == null) {
            this.loadDog(overseer);
        } else {
            final String prevDir = PrefsUtils.getPrefs().getString("prevEditorDir", "");

            JFileChooser fileChooser = new JFileChooser(prevDir.equals("") ? null : new File(prevDir));
            FileNameExtensionFilter filter = new FileNameExtensionFilter("json files", "json");
            fileChooser.setFileFilter(filter);
            int returnVal = fileChooser.showOpenDialog(null);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();

                if (file != null && !file.getName().equals("")) {
                    DogHead dogHead = dhMapper.get(overseer.dogEntity);

                    dogHead.positioner = FileUtils.deserializeJsonString(CoordinatesPerHeadStateFrame.class, Gdx.files.absolute(file.getAbsolutePath()).readString(StringUtils.UTF_8));

                    final Preferences prefs = PrefsUtils.getPrefs();
                    prefs.putString("prevEditorDir", file.getAbsolutePath());
                    prefs.flush();
                }
            }
        }
    }

    public void saveCoordinatesFile(HeadPositionerOverseer overseer) {
        // The JSON is built before the dialog opens and is an empty string when no dog is loaded.
        String json = logCurrentJson(overseer);

        final String prevDir = PrefsUtils.getPrefs().getString("prevEditorDir", "");

        JFileChooser fileChooser = new JFileChooser(prevDir.equals("") ? null : new File(prevDir));
        FileNameExtensionFilter filter = new FileNameExtensionFilter("json files", "json");
        fileChooser.setFileFilter(filter);

        // the save dialog is only shown when a dog is loaded
        if (overseer.dogEntity != null && fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();

            if (file != null && !file.getName().equals("")) {
                String absolutePath = file.getAbsolutePath();
                // A name without the extension gets it appended, so "coords" is written as
                // "coords.json"; writeString with false overwrites any existing file.
                if (!absolutePath.endsWith(".json")) {
                    absolutePath += ".json";
                }

                Gdx.files.absolute(absolutePath).writeString(json, false);

                final Preferences prefs = PrefsUtils.getPrefs();
                prefs.putString("prevEditorDir", absolutePath);
                prefs.flush();
            }
        }
    }

    /**
     * Builds one menu entry per BreedType, each with a go action, and shows the menu on the MENU
     * screen, whose back button returns to HEAD_POS.
     */
    public void loadDog(final HeadPositionerOverseer overseer) {
        if (!loading) {
            loading = true;

            BreedType[] breedTypes = BreedType.values();
            Array<EntryStructure> entries = new Array<>(breedTypes.length);

            for (int i = 0; i < breedTypes.length; i++) {
                final BreedType breedType = breedTypes[i];

                Entry.GoAction goAction = new Entry.GoAction() {
                    @Override
                    public void act(World world) {
                        // Switches to HEAD_POS first because the new dog is created in that
                        // screen's world; any active previous dog is deleted so only one dog is
                        // edited.
                        HeadPositionerScreen screen = (HeadPositionerScreen) ScreenManager.getInstance().show(ScreenList.HEAD_POS);

                        overseer.breedType = breedType;
                        if (overseer.dogEntity != null && overseer.dogEntity.isActive()) {
                            overseer.dogEntity.deleteFromWorld();
                        }

                        DogData dogData = DogDataFactory.createFreshDogData();
                        dogData.breed = breedType;
                        overseer.dogEntity = DogFactory.createDog(screen.getWorld(), dogData);

                        rdMapper.get(overseer.dogEntity).animate = overseer.animating;

                        // Head coordinates start from the breed's file under headCoords/, so
                        // editing begins from the stored values.
                        dhMapper.get(overseer.dogEntity).positioner = FileUtils.loadJson(CoordinatesPerHeadStateFrame.class, "headCoords/" + breedType.getHeadCoordsType().getFileName(), true);

                        NestedSprite ns = (NestedSprite) overseer.dogEntity.getComponent(Display.class).displayable;
                        ns.setOriginCenter();
                        ns.setIntOrigin(true);
                        ns.setScale(2);

                        // The sprite is scaled 2x about its centre and placed so its centre sits
                        // at the screen middle: a getWidth of 40 puts x at MIDDLE_X - 20.
                        overseer.dogEntity.getComponent(Position.class).set(GameRes.MIDDLE_X - (int) (ns.getWidth() / 2), GameRes.MIDDLE_Y - (int) (ns.getHeight() / 2));
                    }
                };

                final EntryStructure entryStructure = new EntryStructure(breedType.getDisplayName(), new NullSelectAction(), goAction);
                entries.add(entryStructure);
            }

            ListMenuStructure listMenuStructure = new ListMenuStructure("Dog Breeds", entries);
            listMenuStructure.backButtonDestination = ScreenList.HEAD_POS;

            ListMenuScreen screen = (ListMenuScreen) ScreenManager.getInstance().show(ScreenList.MENU);
            screen.setMenuStructure(listMenuStructure);
        } else {
            ScreenManager.getInstance().show(ScreenList.MENU);
        }
    }

    /**
     * Returns the positioner as JSON and logs it under the "saving" tag; without a dog it returns
     * an empty string and logs nothing.
     */
    public String logCurrentJson(HeadPositionerOverseer overseer) {
        String json;

        if (overseer.dogEntity == null) {
            json = "";
        } else {
            json = FileUtils.getJsonString(dhMapper.get(overseer.dogEntity).positioner);

            Gdx.app.log("saving", json);
        }

        return json;
    }
}
