/*
 * Builds an editor screen for adjusting dogs' head positions. The world gets a
 * HeadPositionerOverseerSystem and a DogDisplaySystem with forced updates and locked head state.
 * initialize creates an overseer entity whose HeadPositionerOverseer text is also its displayable,
 * places it at a fixed point and tags it "Overseer". It then puts a HeadPositionerController,
 * built from the world and that component, at the front of the input multiplexer. Atlases for
 * every BreedType are requested.
 */
package com.df.dogsledsaga.screens.editors;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.editors.HeadPositionerOverseer;
import com.df.dogsledsaga.controllers.HeadPositionerController;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.editors.HeadPositionerOverseerSystem;

/**
 * Used to adjust the dog's head positions.
 */
public class HeadPositionerScreen extends RenderableScreen {
    
    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // Create overseer
        worldConfiguration.with(new HeadPositionerOverseerSystem());
        
        // Create the display system that will display the dogs
        DogDisplaySystem dogDisplaySystem = new DogDisplaySystem();
        dogDisplaySystem.setForceUpdate(true);
        // With the head state locked, head placement can be adjusted without the head moving
        // between states.
        dogDisplaySystem.setLockHeadState(true); // Keep all dog heads locked in same place
        worldConfiguration.with(dogDisplaySystem);
    }
    
    @Override
    protected void initialize() {
        super.initialize();
        
        Entity overseerEntity = createOverseer(world);
        HeadPositionerController controller = new HeadPositionerController(world, overseerEntity.getComponent(HeadPositionerOverseer.class));
        // Index 0 puts the controller ahead of processors already in the multiplexer, so libGDX
        // offers each input event to it first and stops when it returns true.
        inputMultiplexer.addProcessor(0, controller);
    }
    
    @Override
    public void show() {
        // Only delegates to the base screen; hide does the same.
        super.show();
    }
    
    @Override
    public void hide() {
        super.hide();
    }
    
    @Override
    public Array<String> getRequiredAtlases() {
        Array<String> atlases = new Array<String>();
        atlases.add("basics");
        atlases.add("menu-basics");
        // Adds atlases for every value of BreedType, not just one breed.
        for ( BreedType breed : BreedType.values() ) {
            breed.addRequiredAtlases(atlases);
        }
        return atlases;
    }
    
    private Entity createOverseer(World world) {
        Entity entity = world.createEntity();
        
        HeadPositionerOverseer overseer = entity.edit().create(HeadPositionerOverseer.class);
        
        // The text starts empty; the same Text object becomes the Display below, so any change
        // made through overseer.text appears on screen.
        overseer.text = new Text("", Font.TEMPESTA, HAlignment.RIGHT);
        overseer.text.setColor(Color.BLACK);
        overseer.text.setVAlignment(VAlignment.TOP);
        
        Display display = entity.edit().create(Display.class);
        display.displayable = overseer.text;
        
        entity.edit().create(Position.class).set(411, 225);
        
        // Registering the tag requires a TagManager in the world; the entity can then be looked up
        // under "Overseer".
        world.getSystem(TagManager.class).register("Overseer", entity);
        
        return entity;
    }
}
