/*
 * Sets up an editor screen that shows one dog of a fixed breed at a fixed spot, with a one-unit
 * red quad as a movable marker. Coordinates loaded from the "ropeAnchorCoords" JSON are handed to
 * a DogCoordinateEditorController, together with the dog entity and the marker's Position. The
 * controller is then added to the screen's input multiplexer. On each render, while the controller
 * reports that it is animating, the controller refreshes its coordinates only when the dog's
 * current animated sprite changed on its last update.
 */
package com.df.dogsledsaga.screens.editors;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerStateFrame;
import com.df.dogsledsaga.controllers.DogCoordinateEditorController;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;

public class DogCoordinateEditorScreen extends RenderableScreen {
    /**
     * Static so that initialize and getRequiredAtlases use the same breed, keeping the loaded
     * atlases in step with the dog that is created.
     */
    private static final BreedType breed = BreedType.SAMOYED;

    private DogCoordinateEditorController controller;
    private CoordinatesPerStateFrame coordinates;
    private Entity dogEntity;
    
    @Override
    protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
        // Sets the inherited blockCursor flag and shows the hardware cursor; the world builder
        // itself is left unchanged.
        blockCursor = true;
        DogSledSaga.cursorHelper.setHWCursorVisible(true);
    }
    
    @Override
    protected void initialize() {
        // Base initialization runs before any entity is created in world or any processor is added
        // to inputMultiplexer.
        super.initialize();

        // Create dog and set in a specific set-piece location
        DogData dogData = DogDataFactory.createFreshDogData();
        dogData.breed = breed;
        dogEntity = DogFactory.createDog(world, dogData);
        // Clears the RaceDog animate flag; sprite frame changes are still checked in render while
        // the controller is animating.
        dogEntity.getComponent(RaceDog.class).animate = false;
        dogEntity.getComponent(Position.class).set(15, 15);

        // Load up coordinates
        coordinates = FileUtils.loadJson(CoordinatesPerStateFrame.class, "ropeAnchorCoords", true);

        // Create coordinate holder
        Entity markerEntity = world.createEntity();
        // Only this Position is kept, through the controller; the marker entity itself is not
        // stored on the screen.
        Position pos = markerEntity.edit().create(Position.class);
        Display display = markerEntity.edit().create(Display.class);
        display.displayable = new Quad(1f, 1f, Color.RED);
        
        // Built only after the dog, the coordinates and the marker Position all exist, since all
        // three are passed in.
        controller = new DogCoordinateEditorController(coordinates, dogEntity, pos);
        inputMultiplexer.addProcessor(controller);

    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Checked every frame, but updateCoordinates runs only on frames where the sprite reported
        // a change, not on every render.
        if ( controller.animating ) {
            // Find if currently animating sprite has changed some frame within it
            DogBody db = dogEntity.getComponent(DogBody.class);
            if ( db.currentAnimatedSprite.changedLastUpdate() ) controller.updateCoordinates();
        }
    }

    @Override
    public Array<String> getRequiredAtlases() {
        Array<String> atlases = new Array<String>();
        atlases.add("basics");
        atlases.add("menu-basics");
        // The breed adds its own atlases after the two shared ones, so one list covers the single
        // dog this screen creates.
        breed.addRequiredAtlases(atlases);
        return atlases;
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        DogDisplaySystem dogDisplaySystem = new DogDisplaySystem();
        // Force update is enabled on the only system this screen adds.
        dogDisplaySystem.setForceUpdate(true);
        
        worldConfiguration.with(dogDisplaySystem);
    }
}
