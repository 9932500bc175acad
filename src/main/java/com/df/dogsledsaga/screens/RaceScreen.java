/*
 * Builds and runs a single sled race. prepare loads the current track and team save data into
 * fields and charges any qualifying fee. addSystems and addRenderSystems then choose which entity
 * systems run from the track's tutorial, rival, qualifying, snowfall and night flags. initialize
 * builds the terrain, scenes, track entities, opponents and team, and points the terrain camera at
 * the team. Because every setup step reads raceTrack and teamData, prepare has to run before them.
 * Pausing uses three flags and the pauseUI bag of overlay entities, which is created when the game
 * pauses and deleted when it unpauses.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.favorites.FavoriteThing;
import com.df.dogsledsaga.c.dogs.favorites.WeatherFav;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.scenery.TerrainFiveForestation;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.controllers.actions.RaceInputActions;
import com.df.dogsledsaga.data.FundingLogo;
import com.df.dogsledsaga.data.SponsorCompany;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.factories.MoonFactory;
import com.df.dogsledsaga.factories.OpponentFactory;
import com.df.dogsledsaga.factories.RaceUIFactory;
import com.df.dogsledsaga.factories.SceneFactory;
import com.df.dogsledsaga.factories.TeamFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.AnimationSystem;
import com.df.dogsledsaga.systems.BuildingClusterSystem;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.FollowsTeamSystem;
import com.df.dogsledsaga.systems.ForestationSystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.MusherSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.RivalLayer2DisplaySystem;
import com.df.dogsledsaga.systems.ShrubberySystem;
import com.df.dogsledsaga.systems.SnowSpraySystem;
import com.df.dogsledsaga.systems.TerrainCameraSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.controls.RaceInputOverseerSystem;
import com.df.dogsledsaga.systems.demo.TutorialOverseerSystem;
import com.df.dogsledsaga.systems.faults.FaultSystem;
import com.df.dogsledsaga.systems.messages.MessageBoxClickIndicatorSystem;
import com.df.dogsledsaga.systems.messages.MessageSystem;
import com.df.dogsledsaga.systems.overheadpopups.FaultActivePopupSystem;
import com.df.dogsledsaga.systems.overheadpopups.NotHungryPopupSystem;
import com.df.dogsledsaga.systems.overheadpopups.OverheadPopupSystem;
import com.df.dogsledsaga.systems.overheadpopups.RestockPopupSystem;
import com.df.dogsledsaga.systems.overheadpopups.SkillActivePopupSystem;
import com.df.dogsledsaga.systems.overheadpopups.SuperHungryPopupSystem;
import com.df.dogsledsaga.systems.overheadpopups.TangledPopupSystem;
import com.df.dogsledsaga.systems.race.AimArcSystem;
import com.df.dogsledsaga.systems.race.BreathSystem;
import com.df.dogsledsaga.systems.race.CameraFlashSystem;
import com.df.dogsledsaga.systems.race.CameraFreezeTimeSystem;
import com.df.dogsledsaga.systems.race.CrumbsSystem;
import com.df.dogsledsaga.systems.race.DogClearColorSystem;
import com.df.dogsledsaga.systems.race.DogSelectorSystem;
import com.df.dogsledsaga.systems.race.FoodBagSystem;
import com.df.dogsledsaga.systems.race.FoodSystem;
import com.df.dogsledsaga.systems.race.FundingLogoSystem;
import com.df.dogsledsaga.systems.race.HungerSystem;
import com.df.dogsledsaga.systems.race.JumperSystem;
import com.df.dogsledsaga.systems.race.OpponentSystem;
import com.df.dogsledsaga.systems.race.PaddingUnderTerrainSystem;
import com.df.dogsledsaga.systems.race.PerfectCatchBoostSystem;
import com.df.dogsledsaga.systems.race.PerfectPopupSystem;
import com.df.dogsledsaga.systems.race.PlaceUISystem;
import com.df.dogsledsaga.systems.race.PositionDriftSystem;
import com.df.dogsledsaga.systems.race.PostRaceDataSystem;
import com.df.dogsledsaga.systems.race.RaceEndSignSystem;
import com.df.dogsledsaga.systems.race.RaceTrackSystem;
import com.df.dogsledsaga.systems.race.RacerSystem;
import com.df.dogsledsaga.systems.race.RivalOpponentSystem;
import com.df.dogsledsaga.systems.race.RopeSystem;
import com.df.dogsledsaga.systems.race.SledSpeedSpraySystem;
import com.df.dogsledsaga.systems.race.TangleSystem;
import com.df.dogsledsaga.systems.race.TeamCameraSystem;
import com.df.dogsledsaga.systems.race.TeamRaceStartAnimSystem;
import com.df.dogsledsaga.systems.race.WinningsAnimSystem;
import com.df.dogsledsaga.systems.renderers.SnowfallRenderSystem;
import com.df.dogsledsaga.systems.renderers.StarsRenderSystem;
import com.df.dogsledsaga.systems.scenery.MoundsSystem;
import com.df.dogsledsaga.systems.skills.SkillSystem;
import com.df.dogsledsaga.systems.statuseffects.DragArrowsSystem;
import com.df.dogsledsaga.systems.statuseffects.EyeCatchFlashSystem;
import com.df.dogsledsaga.systems.statuseffects.PawDisplaySystem;
import com.df.dogsledsaga.systems.statuseffects.SpeedGhostSystem;
import com.df.dogsledsaga.systems.statuseffects.StarburstSystem;
import com.df.dogsledsaga.systems.statuseffects.popups.FatiguePopupSystem;
import com.df.dogsledsaga.systems.statuseffects.popups.FavPopupSystem;
import com.df.dogsledsaga.systems.trackEntities.CrossbarFinishLineSystem;
import com.df.dogsledsaga.systems.trackEntities.EmptyRestockBagSystem;
import com.df.dogsledsaga.systems.trackEntities.JumpSystem;
import com.df.dogsledsaga.systems.trackEntities.PerspectiveSwitcherSystem;
import com.df.dogsledsaga.systems.trackEntities.PopupsSystem;
import com.df.dogsledsaga.systems.trackEntities.RestockSystem;
import com.df.dogsledsaga.systems.trackEntities.TreeSystem;
import com.df.dogsledsaga.systems.trackEntities.WindSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;
import com.df.dogsledsaga.systems.ui.QualifyingRacePopupSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DogDataUtils;

/**
 * Screen for one race that also implements the pause contract. Everything about the race is driven
 * by the RaceTrack fetched in prepare.
 */
public class RaceScreen extends RenderableScreen implements IPausableScreen {

    // CONSTANTS
    public static final boolean TRAILER = false;
    private static final boolean SHOW_PERFECTION_PERCENT = false;
    private static final boolean LOG_FPS = false;

    // PAUSE STATE
    private boolean gamePaused = false;
    /**
     * When true, pauseGame pauses without building the overlay. Flipping it also deletes any
     * overlay already on screen.
     */
    private boolean hidePause = false;
    /**
     * Blocks only pauseGame. unpauseGame and toggleHidePause ignore it.
     */
    private boolean preventPause = false;

    // VARIABLES
    public RaceTrack raceTrack;
    /**
     * Set in initialize from the terrain entity. isPausedGame dereferences it, so that method is
     * only usable after initialize.
     */
    private TerrainCamera terrainCam;
    private float fpsTimer;
    private TeamData teamData;
    /**
     * Entities of the current pause overlay, or null when none is shown. Owned here so unpause can
     * delete each one.
     */
    private Bag<Entity> pauseUI;

    /**
     * Returns 1/15 of a second (about 0.067 s) as the frame duration limit the base screen asks
     * for.
     */
    @Override
    protected float getFrameDurLimit() {
        return 1F / 15F;
    }

    /**
     * Runs before systems are added. It caches the track and team, and for qualifying races it
     * subtracts the fee and saves right away, before any race entity exists. Nothing here bounds
     * the subtraction, so a fee above the balance leaves money negative.
     */
    @Override
    protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
        raceTrack = RaceTrackManager.getRaceTrack();
        teamData = SaveDataManager.get().getTeamData();

        // Handle qualifying fees
        if (raceTrack.qualifying) {
            int fee = raceTrack.league.getQualifyFee(teamData);
            teamData.money -= fee;
            SaveDataManager.get().saveTeamData();
        }
    }

    /**
     * Registers systems in this order, which artemis-odb uses as processing order unless
     * priorities say otherwise. Every system that takes this gets the screen as its handle to the
     * track and pause state.
     */
    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfigBuilder) {

        worldConfigBuilder.with(new RaceInputOverseerSystem(this));
        worldConfigBuilder.with(new DogClearColorSystem());

        // Tutorial races get no fault or skill systems at all, nor any of their subsystems.
        if (!raceTrack.tutorial) {
            // Add the fault system
            worldConfigBuilder.with(new FaultSystem(this));
            // Collects distinct subsystem classes across the whole team. If two dogs' faults or
            // skills need the same class, it is added once, so it is built only once.
            Array<Class<? extends GamePausableProcessingSystem>> systemsToAdd = new Array<>();
            // Add fault dog subsystems as dependencies
            for (int i = 0; i < raceTrack.teamSize; i++) {
                DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(i));
                Array<Class<? extends GamePausableProcessingSystem>> systemDependencies = dogData.faultType.getSystemDependencies();
                for (Class<? extends GamePausableProcessingSystem> systemType : systemDependencies) {
                    if (!systemsToAdd.contains(systemType, false)) {
                        systemsToAdd.add(systemType);
                    }
                }
            }
            worldConfigBuilder.with(new SkillSystem(this));
            // Add dog skill subsystems
            for (int i = 0; i < raceTrack.teamSize; i++) {
                DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(i));
                Array<Class<? extends GamePausableProcessingSystem>> systemDependencies = dogData.skillType.getSystemDependencies();
                for (Class<? extends GamePausableProcessingSystem> systemType : systemDependencies) {
                    if (!systemsToAdd.contains(systemType, false)) {
                        systemsToAdd.add(systemType);
                    }
                }
            }
            // Add subsystem dependencies, for both faults and skills
            FaultType.addSystems(systemsToAdd, worldConfigBuilder, this);
        }
        worldConfigBuilder.with(new TeamRaceStartAnimSystem(this));

        worldConfigBuilder.with(new HungerSystem(this));
        worldConfigBuilder.with(new DragArrowsSystem(this));
        worldConfigBuilder.with(new PositionDriftSystem(this));
        worldConfigBuilder.with(new FoodBagSystem(this));

        worldConfigBuilder.with(new TerrainTileSystem(this));
        worldConfigBuilder.with(new TerrainFiveForestation.TerrainFiveForestationSystem());
        worldConfigBuilder.with(new ForestationSystem(this));
        worldConfigBuilder.with(new ShrubberySystem(this));
        worldConfigBuilder.with(new BuildingClusterSystem(this));
        worldConfigBuilder.with(new MoundsSystem(this));

        worldConfigBuilder.with(new TeamCameraSystem(this));
        worldConfigBuilder.with(new TerrainCameraSystem(this));
        worldConfigBuilder.with(new FollowsTeamSystem(this));
        worldConfigBuilder.with(new WorldPosSystem(this));
        worldConfigBuilder.with(new ParentPositionSystem(this));
        worldConfigBuilder.with(new FadeOutSystem(this));
        worldConfigBuilder.with(new PaddingUnderTerrainSystem());

        worldConfigBuilder.with(new FoodSystem(this));
        worldConfigBuilder.with(new CrumbsSystem(this));
        worldConfigBuilder.with(new PerfectCatchBoostSystem(this));
        worldConfigBuilder.with(new PerfectPopupSystem(this));
        worldConfigBuilder.with(new RaceTrackSystem(this));
        worldConfigBuilder.with(new PostRaceDataSystem());
        worldConfigBuilder.with(new CrossbarFinishLineSystem(this));
        worldConfigBuilder.with(new PerspectiveSwitcherSystem(this));

        worldConfigBuilder.with(new OpponentSystem(this));
        worldConfigBuilder.with(new RacerSystem(this));

        worldConfigBuilder.with(new RestockSystem(this));
        worldConfigBuilder.with(new TreeSystem(this));
        worldConfigBuilder.with(new WindSystem(this));
        worldConfigBuilder.with(new JumpSystem(this));
        worldConfigBuilder.with(new JumperSystem(this));
        // Skipped in tutorials, matching initialize, which creates no end scene there.
        if (!raceTrack.tutorial) {
            worldConfigBuilder.with(new RaceEndSignSystem(this));
        }
        worldConfigBuilder.with(new MusherSystem(this));
        worldConfigBuilder.with(new FundingLogoSystem(this));

        worldConfigBuilder.with(new AimArcSystem(this));

        worldConfigBuilder.with(new DogDisplaySystem(this));
        worldConfigBuilder.with(new PawDisplaySystem(this));
        worldConfigBuilder.with(new SpeedGhostSystem(this));
        worldConfigBuilder.with(new EmptyRestockBagSystem(this));
        worldConfigBuilder.with(new SnowSpraySystem(this));
        worldConfigBuilder.with(new SledSpeedSpraySystem(this));
        worldConfigBuilder.with(new BreathSystem(this));
        worldConfigBuilder.with(new TangleSystem(this));
        worldConfigBuilder.with(new RopeSystem(this));

        worldConfigBuilder.with(new JournalQuestionPopupSystem(this));
        worldConfigBuilder.with(new EyeCatchFlashSystem(this));
        worldConfigBuilder.with(new StarburstSystem());
        worldConfigBuilder.with(new PopupsSystem(this));
        worldConfigBuilder.with(new PlaceUISystem(this));
        worldConfigBuilder.with(new FavPopupSystem(this));
        worldConfigBuilder.with(new FatiguePopupSystem(this));

        worldConfigBuilder.with(new CameraFlashSystem(this));
        worldConfigBuilder.with(new CameraFreezeTimeSystem());
        worldConfigBuilder.with(new DogSelectorSystem());
        worldConfigBuilder.with(new AnimationSystem(this));
        worldConfigBuilder.with(new WinningsAnimSystem(this));

        // The rival layer display runs for both rival and tutorial races, the same condition under
        // which getRequiredAtlases loads the "rival" atlas.
        if (raceTrack.rival || raceTrack.tutorial) {
            worldConfigBuilder.with(new RivalLayer2DisplaySystem(this));
        }
        if (raceTrack.rival) {
            worldConfigBuilder.with(new RivalOpponentSystem(this));
        }
        if (raceTrack.qualifying) {
            worldConfigBuilder.with(new QualifyingRacePopupSystem());
        }
        // Tutorial-only systems. TutorialOverseerSystem exists only here, and the pause overlay's
        // Skip button looks it up only when raceTrack.tutorial is true.
        if (raceTrack.tutorial) {
            worldConfigBuilder.with(new MessageSystem(this));
            worldConfigBuilder.with(new CrawlTextSystem(this));
            worldConfigBuilder.with(new MessageBoxClickIndicatorSystem(this));
            worldConfigBuilder.with(new TutorialOverseerSystem(this));
            worldConfigBuilder.with(new OverheadPopupSystem(this));
            worldConfigBuilder.with(new RestockPopupSystem(this));
            worldConfigBuilder.with(new NotHungryPopupSystem(this));
            worldConfigBuilder.with(new SuperHungryPopupSystem(this));
            worldConfigBuilder.with(new TangledPopupSystem(this));
            worldConfigBuilder.with(new FaultActivePopupSystem(this));
            worldConfigBuilder.with(new SkillActivePopupSystem(this));
        }
    }

    /**
     * Adds at most one extra background renderer. Snowfall wins whenever it is set; stars need
     * night without snow. Each is put at the front of the base class's renderSystems list and also
     * listed in passiveSystems.
     */
    @Override
    protected void addRenderSystems(WorldConfigurationBuilder worldConfiguration) {
        super.addRenderSystems(worldConfiguration);

        if (raceTrack.snowFall) {
            SnowfallRenderSystem system = new SnowfallRenderSystem(this);
            worldConfiguration.with(system);
            renderSystems.insert(0, system);
            passiveSystems.add(system);
        }

        // With night and snowfall both set, only snowfall is added. The moon in initialize uses
        // this same condition.
        if (raceTrack.night && !raceTrack.snowFall) {
            StarsRenderSystem system= new StarsRenderSystem();
            worldConfiguration.with(system);
            renderSystems.insert(0, system);
            passiveSystems.add(system);
        }
    }

    /**
     * Order matters here. The terrain must exist before its camera is read, and the team must
     * exist before its CameraTarget and Team components are used. The end scene position depends
     * on teamSize.
     */
    @Override
    protected void initialize() {
        super.initialize();

        // Stop all sounds
        DogSledSaga.instance.soundEffectManager.stopAllSounds();

        // The sprite renderer takes its lighting from the track, so night and day tracks differ
        // without separate systems.
        spriteRenderSystem.setLightingScheme(raceTrack.lightingScheme);

        if (raceTrack.qualifying) {
            // Runs only when QualifyingRacePopupSystem was also registered in addSystems, since
            // both check raceTrack.qualifying.
            QualifyingRacePopupSystem.createQualifyingRacePopup(world, teamData, raceTrack);
        }

        if (raceTrack.night && !raceTrack.snowFall) {
            MoonFactory.createMoon(world);
        }

        // Build up the entities that make up a race.
        Entity terrainEntity = TerrainFactory.createTerrain(world, raceTrack);
        if (!raceTrack.tutorial) {
            // Create start scene
            SceneFactory.createScene(world, raceTrack.startScene.getEntries(), 0, raceTrack.night);
        }
        TrackEntityFactory.createTrackEntities(world, raceTrack.teamSize, raceTrack);
        if (!raceTrack.tutorial) {
            // Create four opponents
            for (int i = 0; i < 4; i++) {
                OpponentFactory.createOpponent(world, i + 1, raceTrack);
            }
        }
        Entity teamEntity = TeamFactory.createTeam(world, raceTrack, teamData);

        // Point the terrain camera at the team
        terrainCam = terrainEntity.getComponent(TerrainCamera.class);
        CameraTarget teamCamTarget = teamEntity.getComponent(CameraTarget.class);
        terrainCam.target = teamCamTarget;

        // Create end scene beyond the end of the track
        float maxSpeed = raceTrack.teamSize * 2 * 0.67F;
        float endScenePos = raceTrack.endPos + ((maxSpeed * maxSpeed) / 0.05F);
        if (!raceTrack.tutorial) {
            // The scene is placed at the camera target offset plus endScenePos, while team.endDest
            // below takes endScenePos alone.
            SceneFactory.createScene(world, raceTrack.endScene.getEntries(), teamCamTarget.offsetFromWorldPosX + endScenePos, raceTrack.night);
        }

        if (!raceTrack.tutorial) {
            Team team = teamEntity.getComponent(Team.class);
            team.endDest = endScenePos;
        }

        if (!raceTrack.tutorial) {
            RaceUIFactory.createPlaceUI(world);
        }

        // The on-screen pause control is built on every platform except desktop.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            RaceUIFactory.createOnScreenPause(world, this);
        }

        inputActionsArray.add(new RaceInputActions(this));

        // Weather favorites are checked once here, at race start, for each entity in the "Dogs"
        // group whose favorite thing is WEATHER.
        if (!raceTrack.tutorial) {
            // Check for weather fav dogs and trigger their fav if necessary
            ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
            for (int i = 0; i < dogs.size(); i++) {
                Entity dogEntity = dogs.get(i);
                DogData dogData = dogEntity.getComponent(DogData.class);
                if (dogData.favThing == FavoriteThingType.WEATHER) {
                    WeatherFav.checkTrigger(world, dogData, raceTrack, dogEntity.getComponent(FavoriteThing.class), dogEntity.getComponent(WeatherFav.class), dogEntity.getComponent(Position.class));
                }
            }
        }

        // In tutorials the food bag is hidden and unlimited. This needs an entity tagged "FoodBag"
        // to exist by now, or the component lookup fails.
        if (raceTrack.tutorial) {
            // Hide the food bag and make it unlimited
            Entity foodBagEntity = world.getSystem(TagManager.class).getEntity("FoodBag");
            FoodBag foodBag = foodBagEntity.getComponent(FoodBag.class);
            foodBag.hide = true;
            foodBag.unlimited = true;
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    protected void startMusic() {
        MusicManager.get().playNewMusic(Song.Tag.getTagFromRaceTrack(raceTrack));
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Called when the app loses focus. It also pauses the race, so coming back shows the overlay
     * unless it is hidden or pausing is prevented. resume does not unpause.
     */
    @Override
    public void pause() {
        super.pause();
        pauseGame();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Leaving the screen silences sound effects and pauses the race the same way.
     */
    @Override
    public void hide() {
        super.hide();
        // Stop all sounds
        DogSledSaga.instance.soundEffectManager.stopAllSounds();
        pauseGame();
    }

    // -------------- ASSETS ----------------
    @Override
    public Array<String> getRequiredAtlases() {
        Array<String> atlases = new Array<String>();

        TeamData teamData = SaveDataManager.get().getTeamData();
        RaceTrack raceTrack = RaceTrackManager.getRaceTrack();

        // Basics
        atlases.add("basics");
        atlases.add("race-basics");
        atlases.add("wood-board");
        atlases.add("effect-icons");

        // Terrain
        atlases.add("terrain-general");
        atlases.add("terrain-mountain-ridge-wrap");
        atlases.add("terrain-mountain-one");

        // Team
        boolean customSledColor = teamData.sledpackHSV != null;
        atlases.add(customSledColor ? "sledpack-custom" : "sledpack-default");

        // Sled
        String sledFrameTypeAtlasName = SledType.get(teamData).getSpriteName();
        atlases.add(sledFrameTypeAtlasName);

        // Only these two musher types add atlases; any other value adds none.
        switch (teamData.musherType) {
            case ORIGINAL:
                atlases.add("musher-standard");
                atlases.add("musher-head-standard");
                break;
            case FUR_HOOD:
                atlases.add("musher-furhood");
                break;
        }

        // Dogs
        IntArray dogsForTask = teamData.dogsForTask;
        if (raceTrack != null) {
            // Caps at the smaller of teamSize and roster size, so a short roster loads only the
            // breeds it has. For example, teamSize 6 with 4 dogs walks 4 entries.
            int l = Math.min(raceTrack.teamSize, dogsForTask.size);
            for (int i = 0; i < l; i++) {
                DogData dogData = DogDataUtils.getDogDataByID(teamData, dogsForTask.get(i));
                dogData.breed.addRequiredAtlases(atlases);
            }

            // Scenes
            if (raceTrack.startScene.getAtlasName() != null) {
                atlases.add(raceTrack.startScene.getAtlasName());
            }
            if (raceTrack.endScene.getAtlasName() != null) {
                atlases.add(raceTrack.endScene.getAtlasName());
            }
            // Added only when absent, so a scene atlas that is already "scene-general" is not
            // listed twice.
            if (!atlases.contains("scene-general", false)) {
                atlases.add("scene-general");
            }

            if (raceTrack.night) {
                atlases.add("night-basics");
                atlases.add("terrain-nitelite");
                if (raceTrack.xmas) {
                    atlases.add("terrain-nitelite-xmas");
                }
            }

            // Tutorial and rival races load the rival atlas and also the husky breed atlases.
            if (raceTrack.tutorial || raceTrack.rival) {
                atlases.add("rival");
                BreedType.HUSKY.addRequiredAtlases(atlases);
            }
        }

        // Team Funding
        Upgrade fundingUpgrade = Upgrade.getForType(Upgrade.UpgradeType.MONEY, teamData);
        if (fundingUpgrade != null && fundingUpgrade.lvl > 0) {
            SponsorCompany sponsorCompany = SponsorCompany.getForUpgrade(fundingUpgrade);
            FundingLogo logo = sponsorCompany.getLogo();
            atlases.add(logo.getSpriteName());
            FundingLogo.FundingLogoTreatment treatment = FundingLogo.FundingLogoTreatment.values()[fundingUpgrade.lvl-1];
            if (treatment != FundingLogo.FundingLogoTreatment.NONE) {
                atlases.add(treatment.getSpriteName(logo));
            }
        }

        return atlases;
    }

    @Override
    protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
        Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
        transitionsOut.addAll(ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE, ScreenTransitionManager.ScreenTransition.DITHER_STRIPE);
        return transitionsOut;
    }

    // -------------- PAUSING ----------------

    @Override
    public void pauseGame() {
        // Does nothing when already paused or while pausing is prevented. With hidePause set, the
        // game pauses without building the overlay, and pauseUI stays null.
        if (!gamePaused && !preventPause) {

            // Sound effects stop as soon as the game pauses, whether or not the overlay is shown.
            gamePaused = true;
            DogSledSaga.instance.soundEffectManager.stopAllSounds();
            if (!hidePause) {
                pauseUI = createPauseScreenUI();
            }
        }
    }

    /**
     * Deletes every overlay entity, including the buttons and dog popups, and drops the bag.
     * preventPause is not checked, so unpausing always works once paused.
     */
    @Override
    public void unpauseGame() {
        if (gamePaused) {
            gamePaused = false;
            if (pauseUI != null) {
                int l = pauseUI.size();
                for (int i = 0; i < l; i++) {
                    pauseUI.get(i).deleteFromWorld();
                }
                pauseUI = null;
            }
        }
    }

    /**
     * While preventPause is set, toggling from the unpaused state does nothing, because pauseGame
     * returns early.
     */
    @Override
    public void togglePause() {
        if (!gamePaused) {
            pauseGame();
        } else {
            unpauseGame();
        }
    }

    /**
     * Deletes any overlay but leaves gamePaused as it is, so a paused game stays paused without
     * UI. Turning the flag back does not rebuild the overlay; that happens only on the next pause.
     */
    @Override
    public void toggleHidePause() {
        hidePause = !hidePause;

        if (pauseUI != null) {
            int l = pauseUI.size();
            for (int i = 0; i < l; i++) {
                pauseUI.get(i).deleteFromWorld();
            }
            pauseUI = null;
        }
    }

    /**
     * Also reports paused while the terrain camera's freezeTime is above zero, so a camera freeze
     * stops callers that check this just like a real pause.
     */
    @Override
    public boolean isPausedGame() {
        return gamePaused || terrainCam.freezeTime > 0;
    }

    @Override
    public boolean isPausePrevented() {
        return preventPause;
    }

    @Override
    public void setPreventPause(boolean preventPause) {
        this.preventPause = preventPause;
    }

    /**
     * Builds the overlay and returns every entity it made, so unpauseGame and toggleHidePause can
     * delete all of them. The dark quad spans x from -213 to 639 and y from -120 to 360. The text
     * and buttons sit above it at ZList.UI_F.
     */
    private Bag<Entity> createPauseScreenUI() {

        Bag<Entity> entities = new Bag<Entity>();

        // Create the darkened background
        Entity darkQuadEntity = world.createEntity();
        darkQuadEntity.edit().create(Position.class).set(-213F, -120F);
        Display display = darkQuadEntity.edit().create(Display.class);
        display.displayable = new Quad(852F, 480F, CommonColor.MENU_DARK_TRANSP_ENTITY.get());
        display.z = ZList.UI_C;
        entities.add(darkQuadEntity);

        // Create the pause text
        Entity pauseTextEntity = TextFactory.createText(world, "Paused", GameRes.MIDDLE_X, 140F, ColorUtils.createRGB255Color(206, 179, 120), Font.SUPERSCRIPT, Text.HAlignment.CENTER);
        Display pausedTextDisplay = pauseTextEntity.getComponent(Display.class);
        pausedTextDisplay.z = ZList.UI_F;
        // Fully qualified because the imported Text is a different class. The cast relies on
        // TextFactory storing this game's Text displayable.
        com.df.dogsledsaga.display.displayables.Text text = (com.df.dogsledsaga.display.displayables.Text) pausedTextDisplay.displayable;
        text.setScale(3F);
        text.setOutline(true);
        text.setOutlineColor(ColorUtils.createRGB255Color(64, 64, 64));
        entities.add(pauseTextEntity);

        // Create the RESUME button
        TextButtonDisplay resumeButtonDisplay = TextButtonDisplay.createBigButton("Resume", 78, 34, false, true);
        Entity resumeButtonEntity = ButtonFactory.createCustomButton(world, resumeButtonDisplay, new UnpauseButtonAction(this), 296F, 134F);
        resumeButtonEntity.getComponent(Display.class).z = ZList.UI_F;
        entities.add(resumeButtonEntity);

        // Create the FORFEIT button
        TextButtonDisplay forfeitButtonDisplay = TextButtonDisplay.createBigButton(raceTrack.tutorial ? "Skip" : "Forfeit", 78, 34, true, false);
        Entity forfeitButtonEntity = ButtonFactory.createCustomButton(world, forfeitButtonDisplay, new ButtonAction() {
                    @Override
                    public void act() {
                        // A forfeit records the result through PostRaceDataSystem and then
                        // transitions to the next screen. Skipping the tutorial must unpause
                        // explicitly, or the overlay would stay.
                        if (!raceTrack.tutorial) {
                            PostRaceDataSystem postRace = world.getSystem(PostRaceDataSystem.class);
                            postRace.forfeitRace();
                            ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
                        } else {
                            world.getSystem(TutorialOverseerSystem.class).skipTutorial();
                            unpauseGame();
                        }
                    }
                },
                51F, 134F);
        forfeitButtonEntity.getComponent(Display.class).z = ZList.UI_F;
        entities.add(forfeitButtonEntity);

        // Show the dog info popups
        ImmutableBag<Entity> dogEntities = world.getSystem(GroupManager.class).getEntities("Dogs");
        int l = dogEntities.size();
        for (int i = 0; i < l; i++) {
            Entity dogEntity = dogEntities.get(i);
            entities.add(RaceUIFactory.createDogInfoPopup(world, dogEntity.getComponent(DogData.class), dogEntity.getComponent(Position.class), false, true));
        }

        return entities;
    }

    /**
     * Static so it holds only the screen it is given. Its act runs unpauseGame, which deletes the
     * overlay, including this button's own entity.
     */
    private static class UnpauseButtonAction extends ButtonAction {

        private IPausableScreen screen;

        public UnpauseButtonAction(IPausableScreen screen) {
            this.screen = screen;
        }

        @Override
        public void act() {
            screen.unpauseGame();
        }
    }

}
