/*
 * Builds a lighting test scene with terrain, track entities and a demo team, and shows the hue,
 * saturation and value of one lighting-layer colour at a time. A working copy of the scheme picked
 * by the static index replaces the terrain entity's own lighting scheme and is passed to the
 * sprite renderer. Each render rebuilds the selected colour from the shared HSV array before
 * drawing. Buttons step between layers, move to the next stored scheme, copy the working scheme
 * back into the loader and save it, or show this screen again.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.scenery.TerrainFiveForestation;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.factories.TeamFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.ForestationSystem;
import com.df.dogsledsaga.systems.MusherSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.trackEntities.JumpSystem;
import com.df.dogsledsaga.systems.trackEntities.RestockSystem;
import com.df.dogsledsaga.systems.trackEntities.TreeSystem;
import com.df.dogsledsaga.systems.trackEntities.WindSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;

public class LightingTestScreen extends RenderableScreen{
    private RaceTrack raceTrack;
    /**
     * Static so the chosen scheme outlives this instance: initialize reads it when the screen is
     * built again, and the next-scheme and save actions both use it.
     */
    public static int lightingSchemeIdx = 0;
    /**
     * Edits land in this copy, not in the loader's stored scheme, until the save action copies it
     * back.
     */
    public LightingScheme dummyScheme;
    public Entity colorNameEntity, leftButtonEntity, rightButtonEntity, hSliderEntity, sSliderEntity, vSliderEntity;
    public LightingScheme.LightLayer currentColorEnum;
    public Color currentColor;
    /**
     * Hue is displayed as stored while saturation and value are multiplied by 100, so the last two
     * are read as fractions.
     */
    public float[] currentHSV;
    private Entity hTextEntity;
    private Entity sTextEntity;
    private Entity vTextEntity;
    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        worldConfiguration.with(new WorldPosSystem(null));
        worldConfiguration.with(new TerrainTileSystem());
        worldConfiguration.with(new DogDisplaySystem());
        worldConfiguration.with(new MusherSystem());
        worldConfiguration.with(new RestockSystem());
        worldConfiguration.with(new TerrainFiveForestation.TerrainFiveForestationSystem());
        worldConfiguration.with(new ForestationSystem(null));
        worldConfiguration.with(new TreeSystem());
        worldConfiguration.with(new WindSystem());
        worldConfiguration.with(new JumpSystem());
    }

    @Override
    protected void initialize() {
        super.initialize();

        Entity terrainEntity = TerrainFactory.createTerrain(world);

        raceTrack = terrainEntity.getComponent(RaceTrack.class);

        // A new scheme filled with set keeps the loader's scheme at this index unchanged while the
        // copy is edited.
        dummyScheme = new LightingScheme();
        dummyScheme.set(LightingSchemeLoader.getSchemeByIndex(lightingSchemeIdx));

        // The terrain's own scheme component is removed before the copy is added, so the terrain
        // entity holds only the working scheme.
        terrainEntity.edit().remove(terrainEntity.getComponent(LightingScheme.class));
        terrainEntity.edit().add(dummyScheme);

        spriteRenderSystem.setLightingScheme(dummyScheme);
        // The sky colour of the terrain's scheme becomes the renderer's background colour.
        spriteRenderSystem.setBgColor(terrainEntity.getComponent(LightingScheme.class).sky);

        // Track entities are created for the track's team size.
        TrackEntityFactory.createTrackEntities(world, raceTrack.teamSize, raceTrack);

        TeamFactory.createTeam(world, raceTrack, SaveDataManager.get().loadTeamData(TeamData.Type.DEMO, true));

        // The editor starts on LAYER1.
        currentColorEnum = LightingScheme.LightLayer.LAYER1;
        currentColor = dummyScheme.getByLayer(currentColorEnum);

        // This array is created once here; setupUI later overwrites its entries in place, so
        // render always reads the same array.
        currentHSV = ColorUtils.RGBtoHSV(currentColor.r, currentColor.g, currentColor.b);

        colorNameEntity = TextFactory.createText(world, currentColorEnum.toString(), 306, 220);

        // Reload shows this screen again, and initialize then copies the stored scheme at the
        // unchanged static index.
        ButtonFactory.createButton(world, "Reload", new ButtonAction(){
            @Override
            public void act(){
                ScreenManager.getInstance().show(ScreenList.LIGHT_TEST, true);
            }
        }, 15, 15);

        ButtonFactory.createButton(world, "NextScheme", new NextSchemeButtonAction(this), 65, 15);
        ButtonFactory.createButton(world, "Save", new SaveSchemeButtonAction(dummyScheme), 145, 15);

        // A direction of -1 steps to the previous layer and +1 to the next one.
        leftButtonEntity = ButtonFactory.createButton(world, "< prev", new LoadNewColorButtonAction(this, -1), 286, 15);
        rightButtonEntity = ButtonFactory.createButton(world, "next >", new LoadNewColorButtonAction(this, 1), 336, 15);

        hTextEntity = TextFactory.createText(world, "hue: " + Math.round(currentHSV[0]), 286, 200);
        sTextEntity = TextFactory.createText(world, "saturation: " + Math.round(currentHSV[1]*100), 286, 168);
        vTextEntity = TextFactory.createText(world, "value: " + Math.round(currentHSV[2]*100), 286, 136);
    }

    /**
     * Call after currentColor is replaced: it reloads the HSV values from the new colour and
     * refreshes the three readouts and the layer name.
     */
    public void setupUI() {
        float[] newHSV = ColorUtils.RGBtoHSV(currentColor);

        currentHSV[0] = newHSV[0];
        currentHSV[1] = newHSV[1];
        currentHSV[2] = newHSV[2];

        ((Text)hTextEntity.getComponent(Display.class).displayable).setString("hue: " + Math.round(currentHSV[0]));
        ((Text)sTextEntity.getComponent(Display.class).displayable).setString("saturation: " + Math.round(currentHSV[1]*100));
        ((Text)vTextEntity.getComponent(Display.class).displayable).setString("value: " + Math.round(currentHSV[2]*100));

        ((Text)colorNameEntity.getComponent(Display.class).displayable).setString(currentColorEnum.toString());
    }
    @Override
    public void render(float delta) {
        // Runs every frame before drawing, so currentColor is always rebuilt from currentHSV. An
        // RGB change made to currentColor without a following setupUI is overwritten here.
        ColorUtils.HSVtoRGB(currentColor, currentHSV);

        super.render(delta);
    }

    @Override
    public Array<String> getRequiredAtlases() {
        Array<String> atlases = new Array<>();

        atlases.add("basics");
        atlases.add("race-basics");
        atlases.add("menu-basics");
        atlases.add("terrain-general");

        atlases.add("terrain-mountain-ridge-wrap");
        atlases.add("terrain-mountain-one");

        atlases.add("night-basics");
        atlases.add("terrain-nitelite");

        // Every scene's atlas is added, whatever the track uses.
        for(Scene s : Scene.values()){
            atlases.add(s.getAtlasName());
        }

        return atlases;
    }
    private static class LoadNewColorButtonAction extends ButtonAction {
        private LightingTestScreen screen;
        private int direction;
        public LoadNewColorButtonAction(LightingTestScreen screen, int direction) {
            this.screen = screen;
            this.direction = direction;
        }
        @Override
        public void act(){
            // Adding the layer count before the modulo keeps the result non-negative. For example,
            // ordinal 0 with direction -1 gives (0 - 1 + n) % n = n - 1, the last layer.
            int index = (screen.currentColorEnum.ordinal() + direction + LightingScheme.LightLayer.values().length) % LightingScheme.LightLayer.values().length;
            // step over the NONE layer
            if (index == LightingScheme.LightLayer.NONE.ordinal()) {
                // A second step in the same direction skips NONE, wrapping the same way. Moving
                // back from the layer just after NONE lands on the layer just before it.
                index = (direction + index + LightingScheme.LightLayer.values().length) % LightingScheme.LightLayer.values().length;
            }

            screen.currentColorEnum = LightingScheme.LightLayer.values()[index];
            screen.currentColor = screen.dummyScheme.getByLayer(screen.currentColorEnum);
            screen.setupUI();
        }

    }
    /**
     * Holds the same scheme instance the screen edits, so a save stores the edits made up to the
     * moment of the click.
     */
    private static class SaveSchemeButtonAction extends ButtonAction {
        private LightingScheme dummyScheme;
        public SaveSchemeButtonAction(LightingScheme dummyScheme) {
            this.dummyScheme = dummyScheme;
        }
        @Override
        public void act(){
            // The loader's scheme at the static index is overwritten with the working copy before
            // every stored scheme is saved.
            LightingSchemeLoader.getSchemeByIndex(lightingSchemeIdx).set(dummyScheme);
            LightingSchemeLoader.save();
        }
    }
    private static class NextSchemeButtonAction extends ButtonAction {
        private LightingTestScreen screen;
        public NextSchemeButtonAction(LightingTestScreen screen) {
            this.screen = screen;
        }
        @Override
        public void act(){
            // The index wraps to 0 after the last scheme. With three schemes, index 2 becomes (2 +
            // 1) % 3 = 0.
            lightingSchemeIdx = (lightingSchemeIdx + 1) % LightingSchemeLoader.getLightingSchemes().size;
            // The existing copy is refilled rather than replaced, so the terrain component and the
            // save action still point at it.
            screen.dummyScheme.set(LightingSchemeLoader.getSchemeByIndex(lightingSchemeIdx));
            screen.spriteRenderSystem.setLightingScheme(screen.dummyScheme);
            screen.spriteRenderSystem.setBgColor(screen.dummyScheme.sky);
            // The selected layer stays the same; only its colour is fetched again from the new
            // scheme.
            screen.currentColor = screen.dummyScheme.getByLayer(screen.currentColorEnum);
            screen.setupUI();
        }
    }
}
