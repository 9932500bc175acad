/*
 * Builds and runs the kennel menu screen as an Artemis world. addSystems registers the layout,
 * kennel, scenery and display systems, and initialize then creates the overseer, terrain, camera
 * target, scenery, kennel building, stove, sitting musher and the per-day dogs and panning
 * surface. Entities find each other through TagManager tags ("KennelOverseer", "Kennel",
 * "Terrain", "CameraTarget") and GroupManager groups, so createPerDayEntities needs those tags
 * registered before it runs. The KennelOverseer component is the shared state: the kennel builder
 * writes its slot count and camera limits, and the dog and view buttons write its selection,
 * petting and pan fields. Static helpers build prompt overlays whose KennelFadable actions tie
 * their alpha and button enablement to the kennel fade.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.menu.kennel.KennelDog;
import com.df.dogsledsaga.c.menu.kennel.KennelFadable;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.c.scenery.TerrainFiveForestation;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.SceneFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.factories.menu.MenuGeneralFactory;
import com.df.dogsledsaga.factories.menu.RaceDetailsCardFactory;
import com.df.dogsledsaga.gameservice.Achievement;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.BreedingMainLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.ChangeLeagueSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.ColorEditLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardOneSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardThreeSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeHireSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.JournalLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.KennelLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.QuickErrandSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenDogAssignmentSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenTeamAssignmentSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.SponsorManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.TeamManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.AnimationSystem;
import com.df.dogsledsaga.systems.BuildingClusterSystem;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.ForestationSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.RaysAnimationSystem;
import com.df.dogsledsaga.systems.ShrubberySystem;
import com.df.dogsledsaga.systems.TerrainCameraSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelDogDeltaPopupSystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelDogInfoPopupSystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelDogSystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelHeartPopupSystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelNotificationOverlaySystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelOverseerSystem;
import com.df.dogsledsaga.systems.menu.walkthroughs.RegimenTutorialSystem;
import com.df.dogsledsaga.systems.race.PaddingUnderTerrainSystem;
import com.df.dogsledsaga.systems.scenery.MoundsSystem;
import com.df.dogsledsaga.systems.statuseffects.popups.FavPopupSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

import org.jetbrains.annotations.Nullable;

public class KennelScreen extends AbstractMenuScreen {

    /**
     * Horizontal offset of the interior walls from the kennel's left edge. It also appears in the
     * x offsets of the musher, stove and dogs, so all of them line up with the walls.
     */
    static final int EXTERIOR_LEFT_EXTRA_X = 37;

    // Wall dimensions
    static final int WALL_SECTION_W = 80;
    /**
     * One slot pitch is WALL_SECTION_W + SEPARATOR_W = 86. That is the literal 86 used below to
     * place the musher, the stove and each dog by slot index.
     */
    static final int SEPARATOR_W = 6;

    /**
     * 68 px band at the top of the screen that the kennel view entity's hit rectangle leaves out.
     */
    private static final int TOP_PANEL_HEIGHT = 52 + 16;
    private static final int TOP_PANEL_OFFSET = 16;
    private static final int TOP_PANEL_QUAD_HEIGHT = TOP_PANEL_HEIGHT - TOP_PANEL_OFFSET;

    /**
     * Tag under which createSittingMusher registers the musher entity. It is public, so the musher
     * can be looked up by this tag outside this class.
     */
    public static final String KENNEL_MUSHER_TAG = "KennelMusher";

    /**
     * Set in initialize and read by show for the background colour, so show relies on initialize
     * having run first.
     */
    LightingScheme lightingScheme;
    RaceTrack todaysRaceTrack;

    /**
     * Pushed from a dog's button action when an already selected dog is activated.
     */
    LayoutSupportPack dogCardSupportPack;
    /**
     * Pushed on every createPerDayEntities call unless the overseer is in trailer mode.
     */
    LayoutSupportPack kennelLayoutSupportPack;

    @Override
    protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
        // Both support packs are built here, before the world exists, so the dog button closures
        // and createPerDayEntities can push them later.
        super.prepare(worldConfigBuilder);
        dogCardSupportPack = new DogCardThreeSupportPack();
        dogCardSupportPack.setButtonLayer(1);
        // The anonymous subclass sends the layout's back action to KennelScreen.super.goBack().
        // That is the parent class's goBack, not this class's override below, which looks up the
        // layout back button and triggers its action.
        kennelLayoutSupportPack = new KennelLayoutSupportPack() {
            @Override
            public void goBack(World world) {
                KennelScreen.super.goBack();
            }
        };
        kennelLayoutSupportPack.setZ(ZList.LAYER1_F);

        // These save-data checks run once per screen preparation, before any entity exists.
        TeamData teamData = SaveDataManager.get().getTeamData();
        Achievement.checkAll(teamData);
        // The isInJournal guard means repeated visits during the season add the Halloween entry
        // only once.
        if (StoryJournalEntry.SEASONAL_HALLOWEEN.check(teamData)
                && !StoryJournalEntry.SEASONAL_HALLOWEEN.isInJournal(teamData)) {
            StoryJournalEntry.SEASONAL_HALLOWEEN.add(teamData);
        }
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfigurationBuilder) {
        // Layout systems
        LayoutEditorScreen.addLayoutSyncSystems(worldConfigurationBuilder, false);
        // Each support pack used by this screen contributes its own systems, so any pack pushed
        // from here must also be listed.
        SponsorManageSupportPack.addSystems(worldConfigurationBuilder);
        QuickErrandSupportPack.addSystems(worldConfigurationBuilder);
        DogCardThreeSupportPack.addSystems(worldConfigurationBuilder);
        DogCardOneSupportPack.addSystems(worldConfigurationBuilder);
        RegimenTeamAssignmentSupportPack.addSystems(worldConfigurationBuilder);
        RegimenDogAssignmentSupportPack.addSystems(worldConfigurationBuilder);
        BreedingMainLayoutSupportPack.addSystems(worldConfigurationBuilder);
        TeamManageSupportPack.addSystems(worldConfigurationBuilder);
        ChangeLeagueSupportPack.addSystems(worldConfigurationBuilder);
        KennelLayoutSupportPack.addSystems(worldConfigurationBuilder);
        EmployeeHireSupportPack.addSystems(worldConfigurationBuilder);
        EmployeeManageSupportPack.addSystems(worldConfigurationBuilder);
        ColorEditLayoutSupportPack.addSystems(worldConfigurationBuilder);
        JournalLayoutSupportPack.addSystems(worldConfigurationBuilder);

        // Only the notification overlay system gets a reference to this screen. The other kennel
        // systems are built without arguments.
        worldConfigurationBuilder.with(new KennelNotificationOverlaySystem(this));
        worldConfigurationBuilder.with(new KennelOverseerSystem());
        worldConfigurationBuilder.with(new KennelOverseerSystem.KennelFadableSystem());
        worldConfigurationBuilder.with(new KennelDogDeltaPopupSystem());
        worldConfigurationBuilder.with(new KennelDogSystem());
        worldConfigurationBuilder.with(new KennelHeartPopupSystem());
        worldConfigurationBuilder.with(new TerrainFiveForestation.TerrainFiveForestationSystem());
        worldConfigurationBuilder.with(new ForestationSystem(null));
        worldConfigurationBuilder.with(new ShrubberySystem(null));
        worldConfigurationBuilder.with(new BuildingClusterSystem(null));
        worldConfigurationBuilder.with(new MoundsSystem(null));
        worldConfigurationBuilder.with(new FavPopupSystem());
        worldConfigurationBuilder.with(new TerrainCameraSystem());
        worldConfigurationBuilder.with(new WorldPosSystem());
        worldConfigurationBuilder.with(new ParentPositionSystem());
        worldConfigurationBuilder.with(new TerrainTileSystem());
        worldConfigurationBuilder.with(new PaddingUnderTerrainSystem());

        worldConfigurationBuilder.with(new RaysAnimationSystem());
        worldConfigurationBuilder.with(new DogDisplaySystem());
        worldConfigurationBuilder.with(new AnimationSystem());

        worldConfigurationBuilder.with(new CrawlTextSystem());
        worldConfigurationBuilder.with(new FadeOutSystem());

        // The tutorial check runs once, while the world is being configured. A REGIMEN_TUTORIAL
        // notification that appears later does not add the system to this world.
        if (Notification.REGIMEN_TUTORIAL.has(SaveDataManager.get().getTeamData())) {
            worldConfigurationBuilder.with(new RegimenTutorialSystem());
        }
    }

    @Override
    protected void initialize() {
        // The steps below run in order because each one feeds the next. The overseer must exist
        // before createKennel fills its limits. The camera x must be fixed before the kennel's
        // screen x is converted to a world x. The limits createKennel computes then decide where
        // the camera starts.
        super.initialize();

        // The "Clear" scheme is applied to the sprite renderer, and the same instance is passed to
        // the terrain and later to the sky colour in show.
        lightingScheme = LightingSchemeLoader.getSchemeByName("Clear");
        spriteRenderSystem.setLightingScheme(lightingScheme);

        TeamData teamData = SaveDataManager.get().getTeamData();

        // Create the kennel overseer
        Entity overseerEntity = createKennelOverseer(world);
        KennelOverseer overseer = overseerEntity.getComponent(KennelOverseer.class);

        // Create the outside terrain
        Entity terrainEntity = TerrainFactory.createKennelTerrain(world, lightingScheme);
        TerrainCamera terrainCam = terrainEntity.getComponent(TerrainCamera.class);

        // Create the camera target
        Entity cameraTargetEntity = KennelScreen.createCameraTarget(world);
        CameraTarget cameraTarget = cameraTargetEntity.getComponent(CameraTarget.class);

        // A pending KENNEL_PAN notification or any queued journal entry starts the camera at y 200
        // instead of at the target's y. The overseer state is then left as created rather than
        // being forced to NORMAL further down.
        boolean needToPan = Notification.KENNEL_PAN.has(teamData) || teamData.storyJournalQueue.size > 0;
        terrainCam.y = needToPan ? 200 : cameraTarget.y;
        terrainCam.yOffset = -16;
        // yOffset and maintainVelocity are set once here. Nothing else in this class changes them.
        terrainCam.maintainVelocity = false;
        WorldPos cameraTargetWPos = cameraTargetEntity.getComponent(WorldPos.class);
        // The target, the camera and the target's WorldPos are all moved to x 500 together, so the
        // camera does not lerp from elsewhere. The scene is laid out from terrainCam.x - 200 =
        // 300, and createKennel converts its screen x using this same camera x.
        cameraTarget.x = 500;
        terrainCam.x = 500;
        cameraTargetWPos.x = 500;
        terrainCam.target = cameraTarget;

        // The rest of the scene with buildings, etc.
        SceneFactory.createScene(world, Scene.KENNEL_SCREEN.getEntries(), terrainCam.x - 200, false);

        // Create the kennel entity
        Entity kennelEntity = createKennel(world, teamData, terrainCam, overseer);
        // This Position object is handed by reference as ParentPosition.position to the stove,
        // musher, construction overlay and dogs, so they are placed relative to the kennel.
        Position kennelPos = kennelEntity.getComponent(Position.class);

        // Create extra entities
        createStoveAndWoodpile(world, teamData.kennelSlots, kennelPos);
        createSittingMusher(world, teamData, kennelPos);

        // While an expansion is under construction, the camera starts at the right limit, near the
        // construction overlay, which sits 234 px left of the kennel's right edge. Otherwise it
        // starts at the left limit. Example: kennel world x 100, kennelW 583 gives a start of 533
        // under construction and 250 otherwise.
        int initialCamTargetX = teamData.kennelExpansionConstructionDays > 0 ? overseer.maxCamX : overseer.minCamX;
        cameraTarget.x = initialCamTargetX;
        terrainCam.x = initialCamTargetX;
        cameraTargetWPos.x = initialCamTargetX;

        // Entities that are rebuilt per-day. Some will be rebuilt with dynamic data, some will
        // return to their initial state with the same values.
        createPerDayEntities(world);

        // Only trailer mode gets keyboard panning. A and D set or clear the overseer's leftward
        // and rightward flags on press and release.
        if (overseer.trailerMode) {
            // Inserted at index 0 so these keys are seen before other processors. Returning false
            // lets the same events continue to them.
            inputMultiplexer.addProcessor(0, new InputAdapter() {
                @Override
                public boolean keyDown(int keycode) {
                    if (keycode == Input.Keys.A) {
                        overseer.camLeftward = true;
                    }
                    if (keycode == Input.Keys.D) {
                        overseer.camRightward = true;
                    }
                    return false;
                }

                @Override
                public boolean keyUp(int keycode) {
                    if (keycode == Input.Keys.A) {
                        overseer.camLeftward = false;
                    }
                    if (keycode == Input.Keys.D) {
                        overseer.camRightward = false;
                    }
                    return false;
                }
            });
        }

        // Without a pan, the overseer goes straight to NORMAL with a fresh state timer.
        if (!needToPan) {
            overseer.state = KennelOverseer.State.NORMAL;
            overseer.stateTime = 0f;
        }

        // Cleared after needToPan has been read, so one notification causes one pan. A non-empty
        // journal queue still triggers a pan on the next visit.
        Notification.KENNEL_PAN.clear(teamData);
    }

    public void createPerDayEntities(World world) {
        // The four tag lookups assume createKennelOverseer, createKennel, createCameraTarget and
        // the terrain factory have already registered their entities in this world. A missing tag
        // fails here.
        TeamData teamData = SaveDataManager.get().getTeamData();
        TagManager tagManager = world.getSystem(TagManager.class);
        KennelOverseer overseer = tagManager.getEntity("KennelOverseer").getComponent(KennelOverseer.class);
        Position kennelPos = tagManager.getEntity("Kennel").getComponent(Position.class);
        TerrainCamera terrainCam = tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
        WorldPos camTargetWPos = tagManager.getEntity("CameraTarget").getComponent(WorldPos.class);

        KennelDogInfoPopupSystem kennelDogInfoPopupSystem = world.getSystem(KennelDogInfoPopupSystem.class);
        // The info popup system is cleared before createDog asks it for new popups, so popups from
        // an earlier day do not pile up across rebuilds.
        kennelDogInfoPopupSystem.clear();

        if (!overseer.trailerMode) {
            kennelLayoutSupportPack.push(world);
        }

        // Create the kennel view entity
        createKennelViewEntity(world, camTargetWPos, terrainCam, overseer);

        // Create the dogs
        for (int i = 0; i < Math.min(teamData.dogDatas.size, teamData.kennelSlots); i++) {
            DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(i));
            createDog(world, i, dogData, kennelPos, overseer);
        }
    }

    public static RaceTrack getTodaysRaceTrack() {
        RaceTrack raceTrack;
        TeamData teamData = SaveDataManager.get().getTeamData();

        // A DEMO team reuses whatever track RaceTrackManager currently holds. Other teams look the
        // track up in their schedule by daysActive.
        if (teamData.type == TeamData.Type.DEMO) {
            raceTrack = RaceTrackManager.getRaceTrack();
        } else {
            raceTrack = ScheduleManager.getRaceSchedule(teamData).getRaceTrackForDay(teamData.daysActive);
        }

        return raceTrack;
    }

    @Override
    public void show() {
        super.show();

        // The background uses the sky colour of the scheme loaded in initialize.
        spriteRenderSystem.setBgColor(lightingScheme.sky);
    }

    /**
     * Creates an entity holding only a default KennelOverseer and tags it "KennelOverseer", which
     * createPerDayEntities and advanceDay look up.
     */
    public static Entity createKennelOverseer(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();
        e.create(KennelOverseer.class);
        world.getSystem(TagManager.class).register("KennelOverseer", entity);
        return entity;
    }

    /**
     * Assembles the whole kennel building into one NestedSprite from its left cap, roof, walls,
     * separators, right cap, propane tank and floor, then positions and tags it. When an overseer
     * is given, the method also writes the overseer's slot count, kennel width and camera limits.
     * The overseer may be null, and then only the entity is built.
     */
    public static Entity createKennel(World world, TeamData teamData, TerrainCamera terrainCam, @Nullable KennelOverseer overseer) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();
        TextureAtlasManager atlas = DogSledSaga.instance.atlasManager;

        // Example: 4 real slots and no construction give kennelSize 4 + 2 = 6. While an expansion
        // is being built it is 8. Trailer mode always uses 6.
        boolean underConstruction = teamData.kennelExpansionConstructionDays > 0;
        int kennelSize;
        int actualSlots = teamData.kennelSlots;
        if (overseer != null && overseer.trailerMode) {
            kennelSize = 6;
        } else {
            kennelSize = actualSlots + 2//Real slots plus 2 extra sections
                    + (underConstruction ? 2 : 0); //plus 2 empty while an expansion is under construction
        }
        // Walls plus the separators between them, for example 6 * 80 + 5 * 6 = 510 px for six
        // sections.
        int wallSectionsW = kennelSize * WALL_SECTION_W +
                (kennelSize - 1) * SEPARATOR_W;
        if (overseer != null) {
            overseer.kennelSlotCount = kennelSize;
        }

        NestedSprite ns = new NestedSprite();

        final int kennelOffsetX = EXTERIOR_LEFT_EXTRA_X; // Horizontal offset of the interior from the left edge of the kennel
        Sprite exteriorCapLeft;
        // Left roof
        {
            exteriorCapLeft = atlas.createSprite("kennel-exterior-cap-l");
            ns.addSprite(exteriorCapLeft);
        }
        // Center roof
        {
            Sprite roofSection = atlas.createSprite("kennel-exterior-roof-peak");

            // Example: kennelSize 6 gives 2 roof pieces. Piece 0 is the peak at the left cap's
            // width. Piece 1 is an extension, and its x is computed from the extension's own
            // width. All pieces sit 116 px up.
            final int peakCount = (kennelSize - 2) / 2;
            for (int i = 0; i < peakCount; ++i) {
                // Only the first piece uses the peak sprite. From index 1 on, roofSection is
                // replaced by the extension sprite.
                if (i == 1) {
                    roofSection = atlas.createSprite("kennel-exterior-roof-extension");
                }

                float x = exteriorCapLeft.getWidth() + i * roofSection.getWidth();
                ns.addSprite(roofSection, x, 32f + 84);
            }
        }
        // Propane Tank
        {
            Sprite propaneTank = atlas.createSprite("scene-kennel-l2-propane");
            // The tank sits just right of the walls, at 28 px past their end.
            ns.addSprite(propaneTank, wallSectionsW + kennelOffsetX + 36 - 8, 0f);
        }
        // Right roof
        Sprite exteriorCapRight;
        {
            exteriorCapRight = atlas.createSprite("kennel-exterior-cap-r");
            // The x is chosen so the right cap's right edge lands exactly at wallSectionsW +
            // kennelOffsetX + 36, the same 36 px that later goes into kennelW.
            ns.addSprite(exteriorCapRight, wallSectionsW + kennelOffsetX - (exteriorCapRight.getWidth() - 36f), 0);
        }
        // Under roof
        Sprite exteriorBottomExtension = atlas.createSprite("kennel-exterior-bottom-extension");
        {
            exteriorBottomExtension.setOrigin(0, 0);
            // The horizontal scale equals the pixel gap between the left cap's right edge and the
            // right cap's left edge, plus one. The sprite is placed one pixel left of that gap, so
            // it overlaps the left cap by one pixel.
            int exteriorScaleW = (int) (wallSectionsW
                    - ((int) exteriorCapLeft.getWidth() - kennelOffsetX)
                    - (exteriorCapRight.getWidth() - 36f));
            exteriorBottomExtension.setScale(exteriorScaleW + 1, 1f);
            ns.addSprite(exteriorBottomExtension, (int) exteriorCapLeft.getWidth() - 1, 0f);
        }
        // Floor
        Quad floor = new Quad(wallSectionsW, 16f, ColorUtils.createRGB255Color(137f, 128f, 112f));
        // The floor quad spans exactly the wall width, starting at the interior offset 14 px up.
        ns.addSprite(floor, kennelOffsetX, 14f);

        // Walls
        boolean isHalloween = DateUtils.isHalloween(teamData);
        boolean isXmas = DateUtils.isXmas(teamData);
        int currentWallW = 0;
        // Example with 4 real slots and kennelSize 6: i 0 to 3 use sections 0, 1, 2, 3. i 4 equals
        // actualSlots and is forced blank (3). i 5 is forced to the window wall (0). With
        // construction, i 6 and 7 fall under i >= actualSlots + 2 and are also blank.
        for (int i = 0; i < kennelSize; ++i) {
            String wallName = "kennel-wall";
            int wallSection = i % 4; // Cycle through the 4 wall sections

            if (i == actualSlots || i >= actualSlots + 2) {
                wallSection = 3; // Blank wall
            }
            if (i == actualSlots + 1) {
                wallSection = 0; // Window wall
            }

            // Extra wall behind window
            if (wallSection == 0) {
                // Every section 0 wall gets a semi-transparent extra wall drawn first at the same
                // spot, so it shows behind that wall.
                Sprite extraWallSection = atlas.createSprite("kennel-wall-extra", 0);
                extraWallSection.setAlpha(0.85f);
                ns.addSprite(extraWallSection, kennelOffsetX + currentWallW, 26f);
            }

            // Example: with 4 slots, i 3 is section 3 but still below actualSlots, so it keeps its
            // seasonal variant. i 4 is blank and past the slots, so it uses the plain wall.
            boolean hideWall = wallSection == 3 && i >= actualSlots; // Blank sections past the real slots get no seasonal decoration
            if (!hideWall && isHalloween) { // Halloween
                wallName = "kennel-wall-halloween";
            } else if (!hideWall && isXmas) { // Xmas
                wallName = "kennel-wall-xmas";
            }
            // Halloween is checked before Xmas, so if both dates matched, the Halloween wall would
            // be used.
            Sprite wallSprite = atlas.createSprite(wallName, wallSection);
            ns.addSprite(wallSprite, kennelOffsetX + currentWallW, 26f);
            currentWallW += WALL_SECTION_W;

            // Each real slot, including the last, is followed by a regular separator. Later
            // sections get patch separators except after the final one. In normal mode that gives
            // kennelSize - 1 separators, matching the count in wallSectionsW.
            if (i <= actualSlots - 1) {
                Sprite separator = atlas.createSprite("kennel-wall-separator");
                ns.addSprite(separator, kennelOffsetX + currentWallW, 26f);
                currentWallW += SEPARATOR_W;
            } else if (i < kennelSize - 1) {
                Sprite separator = atlas.createSprite("kennel-wall-separator-patch");
                ns.addSprite(separator, kennelOffsetX + currentWallW, 26f);
                currentWallW += SEPARATOR_W;
            }
        }

        // The snowman is placed at (-50, 31 - kennelOffsetX), which is left of and below the
        // nested sprite's origin.
        if (isXmas) {
            Sprite xmasMan = atlas.createSprite("kennel-snowman-xmas");
            ns.addSprite(xmasMan, -50, -kennelOffsetX + 31);
        }

        Display display = e.create(Display.class);
        display.displayable = ns;
        display.z = ZList.LAYER2_B;

        Position position = e.create(Position.class);
        // The kennel is centred on MIDDLE_X using the full nested sprite width, including caps and
        // tank. Its base sits on the top of terrain layer L2.
        position.set(GameRes.MIDDLE_X - (int) (ns.getWidth() / 2f), TerrainLayerList.L2.getTop());

        if (underConstruction) {
            // The width passed is the right cap's right edge, so the overlay's offset is measured
            // back from the kennel's right end.
            createConstructionOverlay(world, overseer, position, wallSectionsW + kennelOffsetX + 36);
        }

        WorldPos worldPos = e.create(WorldPos.class);
        worldPos.terrainLayer = TerrainLayerList.L2;
        // This world x depends on terrainCam.x at call time. initialize sets the camera to 500
        // first, so the kennel's world position matches the scene laid out at the same camera x.
        worldPos.x = WorldPosUtils.screenToWorldX(position.x, terrainCam.x, TerrainLayerList.L2.getParallaxRatio());
        worldPos.y = 0;

        TagManager tagManager = world.getSystem(TagManager.class);
        tagManager.register("Kennel", entity);

        // Example: with 4 slots, kennelW = 510 + 36 + 37 = 583. The normal camera range is then
        // worldPos.x + 150 to worldPos.x + 433. Trailer mode instead allows panning 240 px left of
        // the kennel.
        if (overseer != null) {
            int camLimitPad = 150;
            overseer.kennelW = wallSectionsW + 36 + kennelOffsetX;
            if (overseer.trailerMode) {
                overseer.minCamX = (int) (worldPos.x - 240f);
                overseer.maxCamX = (int) (worldPos.x + overseer.kennelW - camLimitPad);
            } else {
                overseer.minCamX = (int) (worldPos.x + camLimitPad);
                overseer.maxCamX = (int) (worldPos.x + overseer.kennelW - camLimitPad);
            }
        }

        return entity;
    }

    private static int createConstructionOverlay(World world, KennelOverseer overseer, Position kennelPos, int kennelW) {
        // The overlay is a separate entity that follows the kennel through ParentPosition, offset
        // 234 px left of the passed kennel width and 7 px down.
        int id = world.create();
        EntityEdit e = world.edit(id);

        Display display = e.create(Display.class);
        display.displayable = TextureAtlasManager.get().createFullFeaturedSprite("construction-slices", LightingScheme.LightLayer.LAYER2);
        display.z = ZList.LAYER2_F;

        Position position = e.create(Position.class);
        ParentPosition parentPosition = e.create(ParentPosition.class);
        parentPosition.position = kennelPos;
        parentPosition.xOffset = kennelW - 234;
        parentPosition.yOffset = -7f;

        TeamData teamData = SaveDataManager.get().getTeamData();
        Update update = e.create(Update.class);
        // The update deletes the overlay itself once the overseer is RESTARTING and the team's
        // construction day counter has reached zero or below. The counter is read live from
        // teamData on each update.
        update.action = new Update.Action() {
            @Override
            public void update(World world) {
                if (overseer.state == KennelOverseer.State.RESTARTING && teamData.kennelExpansionConstructionDays <= 0) {
                    world.delete(id);
                }
            }
        };

        return id;
    }

    public static int createSittingMusher(World world, TeamData teamData, Position kennelPos) {
        // Builds a table-and-musher NestedSprite from parts named after the musher's data name. An
        // Update action animates and nudges the writing arm. The entity is tagged with
        // KENNEL_MUSHER_TAG.
        int id = world.create();
        EntityEdit e = world.edit(id);
        int kennelSlots = teamData.kennelSlots;
        MusherType musherType = teamData.musherType;

        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        ParentPosition parentPosition = e.create(ParentPosition.class);
        Update update = e.create(Update.class);

        NestedSprite ns = new NestedSprite();

        // This prefix must match the "kennel-musher-" atlas that getRequiredAtlases adds for the
        // same musher type.
        String musherPartsPrefix = "kennel-musher-" + musherType.getDataName() + "-";

        // Create musher parts
        boolean isHalloween = DateUtils.isHalloween(teamData);
        boolean isXmas = DateUtils.isXmas(teamData);
        AnimatedSprite writeArmAS =
                TextureAtlasManager.get().createAnimatedSprite(musherPartsPrefix + "write-arm", LightingScheme.LightLayer.NONE);
        writeArmAS.setFps(8);
        Sprite body =
                TextureAtlasManager.get().createSprite(musherPartsPrefix + "body", LightingScheme.LightLayer.NONE);
        AnimatedSprite headAS =
                TextureAtlasManager.get().createAnimatedSprite(musherPartsPrefix + "head" + (isHalloween ? "-halloween" : ""), LightingScheme.LightLayer.NONE);
        AnimatedSprite foreArmAS =
                TextureAtlasManager.get().createAnimatedSprite(musherPartsPrefix + "fore-arm", LightingScheme.LightLayer.NONE);


        // Put the parts together, starting with the back of the table, then the sitting man, then the front of the table
        ns.addSprite(TextureAtlasManager.get().createSprite("table-back", LightingScheme.LightLayer.NONE));

        // Child order matters. table-back is child 0 and writeArmAS is child 1, which the update
        // moves with setSpriteX(1, ...). Adding a sprite before it would make the update move the
        // wrong part.
        ns.addSprite(writeArmAS);
        ns.addSprite(body);
        ns.addSprite(headAS);
        ns.addSprite(foreArmAS);
        // Halloween is checked before Xmas for the table front as well.
        ns.addSprite(TextureAtlasManager.get().createSprite(isHalloween ? "table-fore-halloween" : isXmas ? "table-fore-xmas" : "table-fore", LightingScheme.LightLayer.NONE));

        // Setup entity stuff
        display.displayable = ns;
        display.z = ZList.LAYER2_C;

        parentPosition.position = kennelPos;
        // The musher sits 50 px past the interior start of the slot just after the last real one.
        // Example: 4 slots give 4 * 86 + 37 + 50 = 431.
        parentPosition.xOffset = kennelSlots * 86 + EXTERIOR_LEFT_EXTRA_X + 50;
        parentPosition.yOffset = 21f;

        update.action = new Update.Action() {
            float armMoveTimer = 0f;
            final float armMoveInterval = 0.5f;

            @Override
            public void update(World world) {
                // Animate and shift the writing arm only on randomly chosen frames
                writeArmAS.advanceTime((Rand.chance() ? 0 : 1) * world.delta);

                float newSourceTime = armMoveTimer + (Rand.chance() ? 0 : 1) * world.delta;
                // The timer is cut into 0.5 s steps. When the step index changes, the arm's x
                // becomes index % 2, which is 0 or 1 px. Example: timer 0.49 rising to 0.51
                // changes the index from 0 to 1 and sets x to 1.
                int newWriteArmMoveIdx = (int) (newSourceTime / armMoveInterval);

                if (((int) (armMoveTimer / armMoveInterval)) != newWriteArmMoveIdx) {
                    ns.setSpriteX(1, newWriteArmMoveIdx % 2);
                }

                armMoveTimer = newSourceTime;
                // At index 2 (one second), one second is subtracted so the timer wraps. Example:
                // 0.99 to 1.01 sets x back to 0 and leaves the timer at 0.01, whose index 0
                // triggers no second change on the next frame.
                if (newWriteArmMoveIdx >= 2) {
                    armMoveTimer -= 1f;
                }
            }
        };

        TagManager tagManager = world.getSystem(TagManager.class);
        tagManager.register(KENNEL_MUSHER_TAG, id);

        return id;
    }

    public static int createStoveAndWoodpile(World world, int kennelSlots, Position kennelPos) {
        // Builds the stove with eight flickering quads, its chimney, animated smoke and the
        // woodpile. The Update action recolours the flicker quads and advances the smoke.
        int id = world.create();
        EntityEdit e = world.edit(id);

        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        ParentPosition parentPosition = e.create(ParentPosition.class);
        Update update = e.create(Update.class);

        // Every flicker quad, at creation and on each recolour, takes one of these three colours,
        // picked by index through Rand.intRange.
        Color[] flickerColors = {Color.valueOf("6e4c2e"), Color.valueOf("725231"), Color.valueOf("7a5836")};

        NestedSprite ns = new NestedSprite();
        NestedSprite flickerNS = new NestedSprite();
        {
            flickerNS.addSprite(new Quad(3, 7, flickerColors[Rand.intRange(flickerColors.length - 1)]), 6, 12);
            flickerNS.addSprite(new Quad(2, 7, flickerColors[Rand.intRange(flickerColors.length - 1)]), 11, 12);
            flickerNS.addSprite(new Quad(2, 7, flickerColors[Rand.intRange(flickerColors.length - 1)]), 16, 12);
            flickerNS.addSprite(new Quad(3, 7, flickerColors[Rand.intRange(flickerColors.length - 1)]), 20, 12);
            flickerNS.addSprite(new Quad(7, 2, flickerColors[Rand.intRange(flickerColors.length - 1)]), 6, 21);
            flickerNS.addSprite(new Quad(7, 2, flickerColors[Rand.intRange(flickerColors.length - 1)]), 16, 21);
            flickerNS.addSprite(new Quad(6, 2, flickerColors[Rand.intRange(flickerColors.length - 1)]), 7, 26);
            flickerNS.addSprite(new Quad(6, 2, flickerColors[Rand.intRange(flickerColors.length - 1)]), 16, 26);
        }
        Sprite stove = TextureAtlasManager.get().createSprite("stove", LightingScheme.LightLayer.NONE);
        // The woodpile and its shadow start 3 px right of the stove and 2 px below it, with the
        // shadow drawn first at 40% alpha.
        float woodpileX = stove.getWidth() + 3;
        ns.addSprite(stove);
        ns.addSprite(flickerNS);
        ns.addSprite(TextureAtlasManager.get().createSprite("stove-chimney", LightingScheme.LightLayer.NONE), 8, 127);
        AnimatedSprite smokeAS = TextureAtlasManager.get().createAnimatedSprite("stove-smoke", LightingScheme.LightLayer.NONE);
        smokeAS.setFps(7);
        ns.addSprite(smokeAS, -7, 118);
        Sprite woodShadow = TextureAtlasManager.get().createSprite("wood-pile-shadow", LightingScheme.LightLayer.NONE);
        woodShadow.setAlpha(0.40f);
        ns.addSprite(woodShadow, woodpileX, -2);
        ns.addSprite(TextureAtlasManager.get().createSprite("wood-pile", LightingScheme.LightLayer.NONE), woodpileX, -2);
        display.displayable = ns;
        display.z = ZList.LAYER2_C;

        parentPosition.position = kennelPos;
        // The stove sits 7 px into the same slot as the musher, which is placed at +50.
        parentPosition.xOffset = kennelSlots * 86 + EXTERIOR_LEFT_EXTRA_X + 7;
        parentPosition.yOffset = 26f;

        update.action = new Update.Action() {
            float flickerTimer = 0f;
            final float flickerFrameInterval = 6;

            @Override
            public void update(World world) {
                // The timer is converted to 60-per-second ticks including this frame's delta. A
                // recolour needs at least 7 ticks, about 0.117 s. Subtracting 0.1 instead of
                // zeroing keeps the leftover time, so recolours average close to every 0.1 s.
                int flickerTicks = (int) ((flickerTimer + world.delta) * 60f);
                if (flickerTicks > flickerFrameInterval) {
                    for (int i = 0; i < flickerNS.getChildCount(); ++i) {
                        flickerNS.getSprite(i).setColor(flickerColors[Rand.intRange(flickerColors.length - 1)]);
                    }
                    flickerTimer -= 0.1f;
                }
                flickerTimer += world.delta;

                smokeAS.advanceTime(world.delta);
            }
        };

        return id;
    }

    private Entity createDog(World world, int idx, DogData dogData, Position kennelPos, KennelOverseer overseer) {
        // Builds a race dog entity for the given data, then repurposes it for the kennel. It
        // replaces its Display with a NestedSprite that holds the dog (child 0) and a hidden info
        // popup (child 1), places it by kennel index, and gives it a Button for selection, opening
        // the dog card and petting.
        Entity entity = DogFactory.createDog(world, dogData);
        EntityEdit e = entity.edit();

        KennelDog kennelDog = e.create(KennelDog.class);
        kennelDog.index = idx;
        kennelDog.fullNS = new NestedSprite();
        kennelDog.popupNS = world
                .getSystem(KennelDogInfoPopupSystem.class)
                .getInfoPopupForDog(dogData, KennelDogInfoPopupSystem.ArrowDir.DOWN);
        kennelDog.dogData = dogData;

        Display display = entity.getComponent(Display.class);
        NestedSprite ns = kennelDog.fullNS;
        display.displayable = ns;
        display.z = ZList.UI_B;

        RaceDog dog = entity.getComponent(RaceDog.class);

        // Each dog starts standing or sitting at random, with the harness updated along with the
        // body.
        DogDisplaySystem.setBodyState(Rand.chance() ? DogBodyState.STANDING : DogBodyState.SITTING, entity.getComponent(DogBody.class), entity.getComponent(Harness.class));
        ns.addSprite(dog.nestedSprite);
        dog.nestedSprite.setOrigin((int) (dog.nestedSprite.getWidth() / 2f), 0);

        // Index 0 always faces right. In trailer mode index 1 does too. The dog whose index equals
        // dogDatas.size - 1 is always flipped, and the rest flip at random.
        if (idx != 0 &&
                !(overseer.trailerMode && idx == 1) &&
                (Rand.chance() || idx == SaveDataManager.get().getTeamData().dogDatas.size - 1)) {
            dog.nestedSprite.setScale(-1, 1);
        }

        // The popup is centred over the dog and starts 5 px above its sprite height. popupY keeps
        // that height on the KennelDog, while the popup is hidden through child index 1.
        int popupY = (int) dog.nestedSprite.getHeight() + 5;
        ns.addSprite(kennelDog.popupNS, (int) ((dog.nestedSprite.getWidth() - kennelDog.popupNS.getWidth()) / 2f), popupY);
        ns.setSpriteVisible(1, false);
        kennelDog.popupY = popupY;

        ParentPosition parentPosition = e.create(ParentPosition.class);
        parentPosition.position = kennelPos;
        // Example: index 2 and a 30 px wide dog give 172 + 37 + 40 - 15 = 234 px, plus a jitter of
        // -2 to 2. The y offset is 21 with the same jitter.
        parentPosition.xOffset = idx * (86) + EXTERIOR_LEFT_EXTRA_X + 40 - (int) (dog.nestedSprite.getWidth() / 2f) + Rand.intRange(-2, 2);
        parentPosition.yOffset = Rand.intRange(-2, 2) + 21;

        Position position = entity.getComponent(Position.class);

        // Both outline colours keep the harness hue and change only saturation and value. The
        // light one marks a pressed selected dog, and the dark one is used otherwise.
        final Color popupOutlineHoverColor = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], 0.05f, 0.98f);
        final Color popupOutlineDarkColor = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], 0.1f, 0.6f);

        Button button = e.create(Button.class);
        button.rectangle.width = 64;
        button.rectangle.height = 32;
        // The starting rectangle, 64 by 32, is centred on the dog using the kennel's position plus
        // offsets. From then on update recomputes it from the dog's own Position each frame.
        // ignoreEntityPos keeps the button from using the entity position itself.
        button.rectangle.x = kennelPos.x + parentPosition.xOffset + dog.nestedSprite.getWidth() / 2f - button.rectangle.width / 2f;
        button.rectangle.y = kennelPos.y + parentPosition.yOffset;
        button.buttonNavRectangle = new Rectangle(0, 0, button.rectangle.width, button.rectangle.height);
        button.ignoreEntityPos = true;
        // This assumes the popup's first child is a NestedSprite whose first child is the outline.
        // A different popup layout breaks this cast.
        IDisplayable outlineQuad = ((NestedSprite)kennelDog.popupNS.getSprite(0)).getSprite(0);
        button.action = new ButtonAction() {
            final float petDistThresh = 4;
            float petDelay;
            float dragDX, dragDY;
            int prevPetQuadrant = 0;

            @Override
            public void act() {
                // The selection check comes before the touch selection below. On touch, the first
                // activation only selects the dog and a second one opens its card. With a pointer,
                // hovering has already selected it, so one activation opens the card. A dog
                // reacting to petting never opens the card.
                if (overseer.selectedDogIdx == kennelDog.index && !kennelDog.isReactingToPet) {
                    world.getSystem(DogDataListenerSystem.class).setDogDataEntity(dogData);
                    dogCardSupportPack.push(world);
                }
                if (DogSledSaga.inputListener.getPredictedControlMode() == ControlMode.TOUCH && !kennelDog.isReactingToPet) {
                    overseer.selectedDogIdx = kennelDog.index;
                }
                if (overseer.selectedDogIdx == kennelDog.index) {
                    overseer.shouldSyncCamToDogPos = true;
                }
            }

            @Override
            public void setDown(boolean down) {
                // Pressing marks this dog as the one being petted and resets the drag totals.
                // Releasing after at least one counted pet makes the dog react and clears the
                // selection. Either way the petting index and count are reset.
                if (overseer.selectedDogIdx == kennelDog.index && down) {
                    outlineQuad.setColor(popupOutlineHoverColor);
                } else {
                    outlineQuad.setColor(popupOutlineDarkColor);
                }
                // blockEnterExit is true only while pressed, so hover enter and exit do not clear
                // the selection during a petting drag.
                button.blockEnterExit = down;
                dragDX = 0;
                dragDY = 0;
                if (down) {
                    overseer.pettingDogIdx = kennelDog.index;
                } else if (overseer.pettingDogIdx == kennelDog.index) {
                    if (overseer.petCount > 0) {
                        kennelDog.isReactingToPet = true;
                        kennelDog.reactingToPetTime = 0;
                        overseer.selectedDogIdx = -1;
                    }
                    overseer.pettingDogIdx = -1;
                    overseer.petCount = 0;
                }
            }

            @Override
            public void drag(float dZoomedX, float dZoomedY) {
                super.drag(dZoomedX, dZoomedY);
                dragDX += dZoomedX;
                dragDY += dZoomedY;

                final int quadrant;
                // The quadrant comes from the signs of the drag accumulated since the press. For
                // example, +5/+1 is 0 and +5/-1 is 1. X exactly 0 goes to 2 or 3.
                if (dragDX > 0) {
                    if (dragDY > 0) {
                        quadrant = 0;
                    } else {
                        quadrant = 1;
                    }
                } else {
                    if (dragDY < 0) {
                        quadrant = 2;
                    } else {
                        quadrant = 3;
                    }
                }
                // A pet counts only after the drag leaves a 4 px radius and crosses into a new
                // quadrant. petDelay then blocks further pets and scratch sounds for 4/30 s.
                // prevPetQuadrant is updated even while blocked and is not reset between presses.
                if (Vector2.dst(0, 0, dragDX, dragDY) > petDistThresh && quadrant != prevPetQuadrant) {
                    if (petDelay <= 0f) {
                        SoundEffectManager.get().playSound(SoundEffect.PETTING_SCRATCH, Rand.range(0.67f, 0.75f), Rand.range(0.85f, 1.15f), false);
                        overseer.petCount++;
                        petDelay = 4f / 30f;
                    }
                    prevPetQuadrant = quadrant;
                }
            }

            @Override
            public void setHovered(boolean hovered) {
                // Leaving the button clears this dog's selection and petting. Entering selects it.
                // Only button-style input also moves the camera to the dog.
                if (!hovered && overseer.selectedDogIdx == kennelDog.index) {
                    overseer.selectedDogIdx = -1;
                }
                if (!hovered && overseer.pettingDogIdx == kennelDog.index) {
                    overseer.pettingDogIdx = -1;
                }

                if (hovered) {
                    overseer.selectedDogIdx = kennelDog.index;
                }

                if (hovered && DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                    overseer.shouldSyncCamToDogPos = true;
                }
            }

            @Override
            public void update(float dt) {
                // The hit box follows the dog's Position every frame, and the pet throttle counts
                // down here.
                button.rectangle.x = position.x + dog.nestedSprite.getWidth() / 2f - button.rectangle.width / 2f;
                button.rectangle.y = position.y;
                if (petDelay > 0) {
                    petDelay -= dt;
                }
            }
        };

        KennelFadable fadable = e.create(KennelFadable.class);
        fadable.action = new KennelFadable.IKennelFadable() {
            @Override
            public void setFade(float fade) {
                // The button works only at full fade, so it stays disabled for any partial fade.
                button.enabled = fade == 1f;
            }
        };

        GroupManager groupManager = world.getSystem(GroupManager.class);
        // "ClearOnKennelRestart" marks dogs as per-day entities that createPerDayEntities builds
        // again. The view entity is in the same group.
        groupManager.add(entity, "Dogs");
        groupManager.add(entity, "ClearOnKennelRestart");

        return entity;
    }

    public static Entity createCameraTarget(World world) {
        // The target starts at world (0, 4) on L2. initialize then moves its x to 500 and to the
        // kennel's camera limit.
        Entity e = world.createEntity();
        WorldPos worldPos = e.edit().create(WorldPos.class);
        worldPos.set(0, 4f, TerrainLayerList.L2);
        CameraTarget cameraTarget = new CameraTarget();
        e.edit().add(cameraTarget);

        //Register camera target
        TagManager tagManager = world.getSystem(TagManager.class);
        tagManager.register("CameraTarget", e);

        return e;
    }

    /* Although not visible, this entity informs user input and allows
    * panning operations */
    private static Entity createKennelViewEntity(World world, WorldPos camTargetWPos, TerrainCamera terrainCam, KennelOverseer overseer) {
        // This lerp value applies when overrideLerp is set, and the update sets overrideLerp while
        // pointer input is in use.
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();
        terrainCam.lerpOverrideVal  = 0.12f;

        Button button = e.create(Button.class);
        // A full-width invisible button covers the screen between a 24 px bottom band and the top
        // panel. Example: a height of 360 gives 360 - 68 - 24 = 268 px. It blocks enter/exit and
        // plays no sound.
        button.blockButtonInput = true;
        button.blockTouchGravity = true;
        button.blockEnterExit = true;
        button.playSound = false;
        button.rectangle.width = GameRes.currentWidth;
        button.rectangle.height = GameRes.currentHeight - TOP_PANEL_HEIGHT - 24f;
        button.rectangle.x = GameRes.screenOriginX;
        button.rectangle.y = GameRes.screenOriginY + 24f;
        button.action = new ButtonAction() {
            @Override
            public void act() {
                // On touch, tapping empty kennel space deselects the current dog.
                if (DogSledSaga.inputListener.getPredictedControlMode() == ControlMode.TOUCH) {
                    overseer.selectedDogIdx = -1;
                }
            }

            @Override
            public void setDown(boolean down) {
                // The button moves to layer 1 while pressed and back to 0 on release.
                button.layer = down ? 1 : 0;
            }

            @Override
            public void drag(float dZoomedX, float dZoomedY) {
                // The camera target moves opposite to the drag, so the scene follows the finger. A
                // drag of +10 moves the target x by -10. The overseer records that a pan happened.
                camTargetWPos.x -= dZoomedX;
                overseer.hasPanned = true;
            }

            @Override
            public void update(float dt) {
                // The rectangle is rebuilt every frame from GameRes, so it tracks changes to the
                // screen size and origin.
                button.rectangle.width = GameRes.currentWidth;
                button.rectangle.height = GameRes.currentHeight - TOP_PANEL_HEIGHT - 24f;
                button.rectangle.x = GameRes.screenOriginX;
                button.rectangle.y = GameRes.screenOriginY + 24f;

                // Override the camera lerp while a pointer is being used
                if (!overseer.trailerMode) {
                    terrainCam.overrideLerp = DogSledSaga.inputListener.getLatestInputType() == InputType.POINTER;
                }
            }
        };

        KennelFadable fadable = e.create(KennelFadable.class);
        fadable.action = new KennelFadable.IKennelFadable() {
            @Override
            public void setFade(float fade) {
                button.enabled = fade == 1f;
            }
        };

        GroupManager groupManager = world.getSystem(GroupManager.class);
        groupManager.add(entity, "ClearOnKennelRestart");

        return entity;

    }


    public static void createRacePopup(World world, RaceTrack raceTrack) {
        // Shows a "Race Today" prompt with the race details card. Enter commits the day to racing
        // and wipes to the pre-race screen. DEMO teams get no decline button, because null is
        // passed as its label.
        NestedSprite raceDetailsNS = RaceDetailsCardFactory.createRaceDetailsCard(raceTrack);

        TeamData teamData = SaveDataManager.get().getTeamData();

        // The closure captures this array while it is still empty. It is filled right after the
        // overlay is created, before act can run.
        Array<Entity> entities = new Array<>();
        final ButtonAction buttonAction = new ButtonAction() {
            @Override
            public void act() {
                teamData.dayTask = DayTask.RACE;
                for (Entity entity1 : entities) {
                    entity1.deleteFromWorld();
                }
                RaceTrackManager.setRaceTrack(raceTrack);
                // Example: team size 6 with 8 dogs chosen trims the list to 6. A larger team size
                // leaves it unchanged.
                teamData.dogsForTask.size = Math.min(raceTrack.teamSize, teamData.dogsForTask.size); // If the team size was stepped down, take off some of the dogs
                ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE.transitionTo(world, ScreenList.PRE_RACE);
            }
        };

        Array<Entity> promptOverlay = MenuGeneralFactory.createPromptOverlay(
                world,
                raceDetailsNS,
                66,
                39,
                "Race\nToday",
                "Enter",
                teamData.type == TeamData.Type.DEMO ? null : "Not yet",
                288,
                buttonAction,
                1);
        entities.addAll(promptOverlay);
        for (Entity entity : entities) {
            Display display = entity.getComponent(Display.class);
            Button button = entity.getComponent(Button.class);
            EntityEdit e = entity.edit();
            KennelFadable fadable = e.create(KennelFadable.class);
            fadable.action = new KennelFadable.IKennelFadable() {
                @Override
                public void setFade(float fade) {
                    display.alpha = fade;
                    // Not every overlay entity has a Button, so only the ones that do get their
                    // action enabled or disabled.
                    if (button != null) {
                        button.action.setEnabled(fade == 1f);
                    }
                }
            };
        }
    }

    public static void createLeaguePopup(World world, TeamData teamData) {
        String leagueText;
        // Example: current league ordinal 2 and highest ordinal 2 give 3 > 2, so the team has not
        // yet reached the next league and the qualifying text is shown. If the highest ordinal is
        // 3, the plain join text is shown.
        if (teamData.currentLeague.ordinal() + 1 > teamData.highestLeague.ordinal()) {
            // We're newly qualifying for the next highest league
            leagueText = "You can\nafford to enter\na qualifying race\nfor League " + (teamData.currentLeague.getNumber() + 1);
        } else {
            // We have already qualified and are now just visiting the league office
            leagueText = "You can\nafford to join\nLeague " + (teamData.currentLeague.getNumber() + 1);
        }

        Text text = new Text(leagueText, Font.RONDA);
        text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
        text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
        text.setScale(2f);
        text.setWrapW(140f);

        Array<Entity> entities = new Array<>();
        final ButtonAction buttonAction = new ButtonAction() {
            @Override
            public void act() {

                // Yes pushes the league change layout on button layer 1, with a team manage pack
                // as the layout below it, and then removes the prompt entities.
                new ChangeLeagueSupportPack() {
                    @Override
                    protected LayoutSupportPack getDownwardLayoutSupportPack() {
                        return new TeamManageSupportPack().setButtonLayer(1);
                    }
                }.setButtonLayer(1).push(world);

                for (Entity entity1 : entities) {
                    entity1.deleteFromWorld();
                }
            }
        };

        Array<Entity> promptOverlay = MenuGeneralFactory.createPromptOverlay(
                world,
                text,
                GameRes.MIDDLE_X,
                GameRes.MIDDLE_Y,
                "Visit\nLeague\nOffice?",
                "Yes",
                "Not now",
                272,
                buttonAction,
                1);
        entities.addAll(promptOverlay);

        for (Entity entity : entities) {
            Display display = entity.getComponent(Display.class);
            Button button = entity.getComponent(Button.class);
            EntityEdit e = entity.edit();
            KennelFadable fadable = e.create(KennelFadable.class);
            fadable.action = new KennelFadable.IKennelFadable() {
                @Override
                public void setFade(float fade) {
                    display.alpha = fade;
                    button.action.setEnabled(fade == 1f);
                }
            };
        }
    }

    public static void createAffordDogPopup(World world) {
        Text text = new Text("You can\nafford to hire\nanother dog", Font.RONDA);
        text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
        text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
        text.setScale(2f);
        text.setWrapW(140f);

        final ButtonAction buttonAction = new ButtonAction() {
            @Override
            public void act() {
                // The hire screen is disposed before it is shown, so it is rebuilt with rehireMode
                // false rather than reused.
                AssociationRosterScreen.rehireMode = false;
                ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
                ScreenManager.getInstance().show(ScreenList.HIRE);
            }
        };

        Array<Entity> promptOverlay = MenuGeneralFactory.createPromptOverlay(
                world,
                text,
                GameRes.MIDDLE_X,
                GameRes.MIDDLE_Y,
                "View\nRoster?",
                "Yes",
                "Not now",
                272,
                buttonAction,
                1);
        for (Entity entity : promptOverlay) {
            Display display = entity.getComponent(Display.class);
            Button button = entity.getComponent(Button.class);
            EntityEdit e = entity.edit();
            KennelFadable fadable = e.create(KennelFadable.class);
            fadable.action = new KennelFadable.IKennelFadable() {
                @Override
                public void setFade(float fade) {
                    display.alpha = fade;
                    button.action.setEnabled(fade == 1f);
                }
            };
        }
    }

    public static void createEmployeeUpdatePopup(World world, Notification notification) {
        // Any notification other than EMPLOYEE_PERK_IMPROVEMENT gets the hiring-slot text.
        boolean isPerk = notification == Notification.EMPLOYEE_PERK_IMPROVEMENT;
        String updateText = isPerk ? "Employees with better perks are available for hire" : "You've been granted a slot to hire an Employee";
        Text text = new Text(updateText, Font.RONDA);
        text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
        text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
        text.setScale(2f);
        text.setWrapW(150f);

        final ButtonAction buttonAction = new ButtonAction() {
            @Override
            public void act() {
                // Three packs are pushed in order, quick errand, employee manage, then employee
                // hire, the first two with false. The overlay is then removed by deleting every
                // entity in the "PromptOverlay" group rather than a captured array.
                new QuickErrandSupportPack().setButtonLayer(1).push(world, false);
                new EmployeeManageSupportPack().setButtonLayer(1).push(world, false);
                new EmployeeHireSupportPack().setButtonLayer(1).push(world);

                ImmutableBag<Entity> entities = world.getSystem(GroupManager.class).getEntities("PromptOverlay");
                for (Entity entity : entities) {
                    entity.deleteFromWorld();
                }
            }
        };

        Array<Entity> promptOverlay = MenuGeneralFactory.createPromptOverlay(
                world,
                text,
                GameRes.MIDDLE_X,
                GameRes.MIDDLE_Y,
                "View\nResumes?",
                "Yes",
                "Not now",
                272,
                buttonAction,
                1);
        for (Entity entity : promptOverlay) {
            Display display = entity.getComponent(Display.class);
            Button button = entity.getComponent(Button.class);
            EntityEdit e = entity.edit();
            KennelFadable fadable = e.create(KennelFadable.class);
            fadable.action = new KennelFadable.IKennelFadable() {
                @Override
                public void setFade(float fade) {
                    display.alpha = fade;
                    button.action.setEnabled(fade == 1f);
                }
            };
        }
    }

    public static void advanceDay(World world) {
        // This only raises the overseer's shouldStartDayAdvance flag. Nothing in this method
        // changes team data.
        TagManager tagManager = world.getSystem(TagManager.class);
        KennelOverseer overseer = tagManager.getEntity("KennelOverseer").getComponent(KennelOverseer.class);
        overseer.shouldStartDayAdvance = true;
    }

    @Override
    public ScreenList getBackButtonDestination() {
        return ScreenList.MAIN_MENU;
    }


    @Override
    public void goBack() {
        // If the kennel layout has a back_button element, its own action handles back. A result of
        // -1 means no such element, and then the music fades and the parent class's goBack runs.
        DataToElementLayoutSystem dataToElementLayoutSystem = world.getSystem(DataToElementLayoutSystem.class);
        int layoutBackButton = dataToElementLayoutSystem.findDataIDByElementLabel(KennelLayoutSupportPack.Element.back_button);
        if (layoutBackButton != -1) {
            // The element is found through its data entity ID. The button and action checks guard
            // against an element with no Button or no action.
            Button button = world.getMapper(Button.class).get(dataToElementLayoutSystem.getElementIDByDataEntityID(layoutBackButton));
            if (button != null && button.action != null) {
                button.action.act();
            }
        } else {
            MusicManager.get().fadeOutMusic();
            super.goBack();
        }
    }

    @Override
    protected boolean hasPadding() {
        // The parent's padding, sweater and back button are all switched off for this screen.
        return false;
    }

    @Override
    protected boolean hasSweater() {
        return false;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public Array<String> getRequiredAtlases() {
        // This reads save data to add the musher atlas for the current musher type and every
        // breed's atlases, so the team data must be loaded before this is called.
        Array<String> atlases = super.getRequiredAtlases();

        TeamData teamData = SaveDataManager.get().getTeamData();

        atlases.add("kennel-screen");
        atlases.add("race-basics");
        atlases.add("terrain-general");
        atlases.add("terrain-mountain-ridge-wrap");
        atlases.add("terrain-mountain-one");
        atlases.add("race-details");

        atlases.add("wood-board");
        atlases.add("day-task-icons");
        atlases.add("fatigue-bar");
        atlases.add("effect-icons");

        MusherType musherType = teamData.musherType;
        atlases.add("kennel-musher-" + musherType.getDataName());

        for (int i = 0, n = teamData.dogDatas.size; i < n; ++i) {
            DogData dogData = teamData.dogDatas.get(i);
            // Each dog's breed adds its own atlases. Dogs that share a breed add them again.
            dogData.breed.addRequiredAtlases(atlases);
        }

        return atlases;
    }

    @Override
    protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
        Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
        // DIAMOND_WIPE is added to the allowed exit transitions. createRacePopup uses it to reach
        // PRE_RACE.
        transitionsOut.add(ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE);
        return transitionsOut;
    }

    public LayoutSupportPack getKennelLayoutSupportPack() {
        return kennelLayoutSupportPack;
    }

}
