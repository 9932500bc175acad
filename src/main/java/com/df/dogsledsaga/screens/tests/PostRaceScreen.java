/*
 * Runs the post-race results screen on top of the layout-sync and post-race animation systems, and
 * loads two layout support packs. A one-shot Update entity waits each frame until the layout has
 * registered the "PostRaceDogZone" tag. It then hands the saved post-race payload to the overseer
 * system, or goes to the next screen if there is no payload, and deletes itself. Up and down
 * bindings, inserted at the front of the input actions, page through the results array and switch
 * whether its button takes input. The required atlases add each racing dog's breed atlases to a
 * fixed list.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.PostRaceAnimSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.PostRaceArraySupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.RaysAnimationSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceArrayPageSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceArraySystem;
import com.df.dogsledsaga.systems.postrace.PostRaceBaselineFatigueAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceDeepFatigueToHappinessSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceDogPageAnimationSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceFamePtsAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceFavThingAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceLevelUpAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRacePerfectCatchAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceRapportAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceScreenOverseerSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceSweatToFatigueAnimSystem;
import com.df.dogsledsaga.systems.postrace.PostRaceUnitIconAnimSystem;
import com.df.dogsledsaga.systems.postrace.WavingSweaterSystem;
import com.df.dogsledsaga.systems.race.PerfectPopupSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.utils.DogDataUtils;

public class PostRaceScreen extends RenderableScreen {
    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, false);
        PostRaceAnimSupportPack.addSystems(worldConfiguration);
        worldConfiguration.with(new ParentPositionSystem());
        worldConfiguration.with(new PerfectPopupSystem());
        worldConfiguration.with(new PostRaceScreenOverseerSystem());
        worldConfiguration.with(new PostRaceDogPageAnimationSystem());
        worldConfiguration.with(new PostRacePerfectCatchAnimSystem());
        worldConfiguration.with(new PostRaceLevelUpAnimSystem());
        worldConfiguration.with(new PostRaceBaselineFatigueAnimSystem());
        worldConfiguration.with(new PostRaceSweatToFatigueAnimSystem());
        worldConfiguration.with(new PostRaceDeepFatigueToHappinessSystem());
        worldConfiguration.with(new PostRaceFavThingAnimSystem());
        worldConfiguration.with(new PostRaceFamePtsAnimSystem());
        worldConfiguration.with(new PostRaceRapportAnimSystem());
        worldConfiguration.with(new PostRaceUnitIconAnimSystem());
        worldConfiguration.with(new RaysAnimationSystem());
        worldConfiguration.with(new PostRaceArraySystem());
        worldConfiguration.with(new PostRaceArrayPageSystem());
        worldConfiguration.with(new WavingSweaterSystem());
    }

    @Override
    protected void initialize(){
        super.initialize();
        // Both packs load after super.initialize, once the world exists.
        new PostRaceAnimSupportPack().load(world);
        new PostRaceArraySupportPack().load(world);

        // Read once and final so the anonymous Update action can capture it.
        final PostRaceDataPayload payload = getPostRacePayload();

        final int starterID = world.create();
        world.edit(starterID).create(Update.class).action = new Update.Action() {
            @Override
            public void update(World world) {
                // Until the layout has created the tagged dog zone, nothing happens and the check
                // repeats on the next update.
                if (world.getSystem(TagManager.class).isRegistered("PostRaceDogZone")) {
                    if (payload != null) {
                        world.getSystem(PostRaceScreenOverseerSystem.class).createPostRaceScreenOverseer(payload);
                    }else {
                        ScreenManager.getInstance().show(ScreenSelectionUtils.getNextScreen());
                    }
                    // Deleting the starter entity makes this branch run only once.
                    world.delete(starterID);
                }
            }
        };

        // Inserted at index 0, ahead of any input actions already in the array.
        inputActionsArray.insert(0, new InputActions() {
            // Does nothing unless the overseer reports the array as active. Hovering unblocks the
            // array button and makes it the current button; unhovering only blocks it.
            void setArrayHovered(boolean b) {
                if (world.getSystem(PostRaceScreenOverseerSystem.class).isArrayActive()) {
                    TagManager tagManager = world.getSystem(TagManager.class);
                    Button button = LayoutSupportPack.getComponent(world, Button.class, tagManager.getEntityId("PostRaceArrayZone"));
                    button.blockButtonInput = !b;
                    if (b) world.getSystem(ButtonsSystem.class).setCurrentButton(button);
                }
            }
            @Override
            protected ButtonInputActionBindings createButtonBindings(){
                ButtonInputActionBindings bindings = new ButtonInputActionBindings();
                bindings.bind(ButtonInputActionBindings.ButtonInput.UP, new ButtonInputActionBindings.Binding() {
                    // Remembers whether the last press scrolled, so lift reports the same result
                    // and then clears it.
                    boolean didScroll;
                    @Override
                    public boolean press() {
                        PostRaceScreenOverseerSystem system = world.getSystem(PostRaceScreenOverseerSystem.class);
                        // Scrolling up is possible only above page 0. At the top, the scroll
                        // offset is reset to 0 and the array is unhovered instead.
                        boolean canScroll = system.getArrayScrollIndex() > 0;
                        if (canScroll) system.scroll(-1);
                        else system.setScrollOffset(0);
                        setArrayHovered(canScroll);
                        didScroll = canScroll;
                        return canScroll;
                    }

                    @Override
                    public boolean lift() {
                        // The local copy is taken before the field is cleared, so the value
                        // returned is the one from the press.
                        boolean didScroll = this.didScroll;
                        this.didScroll = false;
                        return didScroll;
                    }
                });
                bindings.bind(ButtonInputActionBindings.ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {
                    boolean didScroll;

                    @Override
                    public boolean press() {
                        PostRaceScreenOverseerSystem system = world.getSystem(PostRaceScreenOverseerSystem.class);
                        // The last page index is the page count minus 1. With three pages, indexes
                        // 0 and 1 can scroll down, while index 2 resets the offset.
                        boolean canScroll = system.getArrayScrollIndex() < system.getArrayPageCount() - 1;
                        if (canScroll) system.scroll(1);
                        else system.setScrollOffset(0);
                        setArrayHovered(canScroll);
                        didScroll = canScroll;
                        return canScroll;
                    }

                    @Override
                    public boolean lift() {
                        boolean didScroll = this.didScroll;
                        this.didScroll = false;
                        return didScroll;
                    }
                });
                return bindings;
            }
        });
    }

    /**
     * Reads the payload from save data on each call; initialize and getRequiredAtlases each fetch
     * it separately.
     */
    private PostRaceDataPayload getPostRacePayload(){
        return SaveDataManager.get().getPostRaceDataPayload();
    }
    @Override
    protected void startMusic(){
        MusicManager.get().playNewMusic(Song.Tag.STANDARD_RACE);
    }

    @Override
    protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
        // The diamond wipe is added to whatever transitions the base screen returns.
        Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
        transitionsOut.addAll(ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE);
        return transitionsOut;
    }

    @Override
    public Array<String> getRequiredAtlases(){
        // These atlases are always needed, with or without a payload.
        Array<String> atlases = new Array<>(new String[]{
                "dog-portraits",
                "fatigue-bar",
                "misc",
                "day-task-icons",
                "race-basics",
                "effect-icons",
        });

        PostRaceDataPayload payload = getPostRacePayload();
        // Without a payload or race track, only the fixed list is returned. Otherwise the first
        // teamSize entries of dogsForTask are expected to exist.
        if (payload != null && payload.raceTrack != null) {
            TeamData teamData = payload.teamData;
            int teamSize = payload.raceTrack.teamSize;
            for (int i = 0; i < teamSize; i++) {
                // Each racing slot's dog ID is resolved to its data so the dog's breed can add the
                // atlases it needs.
                DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.dogsForTask.get(i));
                dogData.breed.addRequiredAtlases(atlases);
            }
        }

        return atlases;
    }
}
