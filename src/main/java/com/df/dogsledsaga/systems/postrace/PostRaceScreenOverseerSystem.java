/*
 * Drives the post-race screen as a one-entity state machine: each frame it plays one dog page
 * animation at a time for each team member in order, then shows a final summary array once no
 * page, dog or array is left active. The PostRaceScreenOverseer component holds that progress as
 * entity IDs, with -1 meaning none, plus the index of the next dog. Input callers use advance() to
 * cut a page short or leave the screen, and restart() to replay from the first dog. The tag
 * registered at creation lets these methods find the overseer, and createPostRaceDogPage works out
 * which entries a dog's page shows.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessModifier;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceScreenOverseerSystem extends IteratingSystem {
    /**
     * Tag that getOverseer, advance and restart use to find the overseer entity, so
     * createPostRaceScreenOverseer must run before any of them.
     */
    private static final String OVERSEER_TAG = "PostRaceScreenOverseer";
    private static final boolean SKIP_ANIMS = false;
    PostRaceArrayPageSystem arrayPageSystem;
    PostRaceArraySystem arraySystem;
    PostRaceDogPageAnimationSystem dogPageAnimationSystem;
    GroupManager gm;
    ComponentMapper<PostRaceScreenOverseer> prsoMapper;
    TagManager tm;

    public PostRaceScreenOverseerSystem() {
        super(Aspect.all(PostRaceScreenOverseer.class));
    }

    @Override
    protected void process(int id) {
        PostRaceScreenOverseer overseer = prsoMapper.get(id);
        int teamSize = overseer.payload.raceTrack.teamSize;
        // An ID counts as running only if it is not -1 and its entity is still active, so a page
        // animation that deleted itself reads as finished.
        boolean pageIsActive = overseer.currentPageAnimID != -1 && world.getEntityManager().isActive(overseer.currentPageAnimID);
        boolean hasMorePages = overseer.nextDogPageAnimIndex < teamSize;
        boolean arrayIsActive = overseer.arrayID != -1 && world.getEntityManager().isActive(overseer.arrayID);
        // isIdle is taken before the branch below changes anything, and it needs hasMorePages to
        // be false, so starting a page and starting the array never happen in the same call.
        boolean isIdle = !pageIsActive && !hasMorePages && !arrayIsActive;

        // If no page animation is running and dogs remain, start the next one
        if (!pageIsActive && hasMorePages) {
            // The index walks dogsForTask in order and stops at the track's team size; with a team
            // of 4, dogs 0 to 3 each get one page, one after another.
            int dogID = overseer.payload.teamData.dogsForTask.get(overseer.nextDogPageAnimIndex);
            overseer.currentPageAnimID = dogPageAnimationSystem.createPageAnimation(dogID, overseer.payload);
            overseer.nextDogPageAnimIndex++;
        }

        // otherwise, if we're idle and have finished the dog page animations, start the final array
        if (isIdle) {
            // Storing the array ID makes arrayIsActive true on later frames while that entity is
            // active, which stops the array from being created again.
            overseer.arrayID = arraySystem.createArray(overseer.payload);
            world.getSystem(WavingSweaterSystem.class).fade(false);
        }
    }

    /**
     * Looks the component up through OVERSEER_TAG, so it depends on createPostRaceScreenOverseer
     * having registered the tag.
     */
    public PostRaceScreenOverseerSystem.PostRaceScreenOverseer getOverseer() {
        return prsoMapper.get(tm.getEntity(OVERSEER_TAG));
    }


    /**
     * Checks only the stored ID, not whether the entity is still active, so it stays true from
     * array creation until restart sets the ID back to -1.
     */
    public boolean isArrayActive() {
        return getOverseer().arrayID != -1;
    }


    public void scroll(int amount) {
        if (isArrayActive()) arraySystem.scroll(amount);
    }


    public void setScrollOffset(int offset) {
        if (isArrayActive()) arraySystem.setScrollOffset(offset);
    }


    /**
     * Returns -1 when no array has been created yet.
     */
    public int getArrayScrollIndex() {
        return isArrayActive() ? arraySystem.getScrollIndex() : -1;
    }


    /**
     * Returns -1 when no array has been created yet.
     */
    public int getArrayPageCount() {
        return isArrayActive() ? arraySystem.getPageCount() : -1;
    }


    /**
     * Skips the running page animation, or leaves the screen if the array is showing; when both
     * are active, one call does both.
     */
    public void advance() {
        PostRaceScreenOverseerSystem.PostRaceScreenOverseer overseer = prsoMapper.get(tm.getEntity(OVERSEER_TAG));
        boolean pageIsActive = overseer.currentPageAnimID != -1 && world.getEntityManager().isActive(overseer.currentPageAnimID);
        boolean arrayIsActive = overseer.arrayID != -1 && world.getEntityManager().isActive(overseer.arrayID);

        if (pageIsActive) {
            world.delete(overseer.currentPageAnimID);
            // Also deletes every helper entity added to this group, such as the sweat icons,
            // fatigue bar and slot movers made by PostRaceSweatToFatigueAnimSystem, so nothing
            // from the skipped page lingers.
            ImmutableBag<Entity> entities = gm.getEntities("PostRaceAnimGroup");
            for (Entity e : entities) {
                e.deleteFromWorld();
            }
        }
        if (arrayIsActive) {
            // Uses the diamond wipe to go to whatever screen ScreenSelectionUtils picks next.
            ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
        }

    }


    /**
     * Resets the overseer so the dog page animations start over from the first dog.
     */
    public void restart() {
        PostRaceScreenOverseerSystem.PostRaceScreenOverseer overseer = prsoMapper.get(tm.getEntity(OVERSEER_TAG));
        boolean arrayIsActive = overseer.arrayID != -1 && world.getEntityManager().isActive(overseer.arrayID);

        // The array entity is deleted and the waving sweater is shown again; with the IDs back at
        // -1 and the index at 0, the next process call starts the page for dog 0.
        if (arrayIsActive) {
            world.delete(overseer.arrayID);
        }
        world.getSystem(WavingSweaterSystem.class).setVisibility(true);
        overseer.arrayID = -1;
        overseer.currentPageAnimID = -1;
        overseer.nextDogPageAnimIndex = 0;
    }


    /**
     * Creates the overseer entity and registers it under OVERSEER_TAG; the payload supplies the
     * team size, the dog IDs and the data passed to the page and array systems.
     */
    public int createPostRaceScreenOverseer(PostRaceDataPayload payload) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        PostRaceScreenOverseer overseer = e.create(PostRaceScreenOverseer.class);
        overseer.payload = payload;

        tm.register(OVERSEER_TAG, id);
        return id;
    }


    /**
     * Builds an unattached page component listing the entries this dog's page shows; prevDogData
     * is read on most branches, so it must not be null.
     */
    public PostRaceDogPage createPostRaceDogPage(DogData dogData, DogData prevDogData, PostRaceDataPayload.PostRaceDogStatBundle statBundle) {
        PostRaceDogPage page = new PostRaceDogPage();
        page.statBundle = statBundle;
        page.dogData = dogData;
        page.yesterdayDogData = prevDogData;
        Array<DogDeltaEntry> dogDeltaEntries = page.dogDeltaEntries;
        // Walking values() keeps the entries in enum declaration order, which fixes the order they
        // appear on the page.
        for (DogDeltaEntry entry : DogDeltaEntry.values()) {
            switch (entry) {
                case SPECIALTY_UP: {
                    // Any change of specialty or its level counts, in either direction.
                    if (dogData.specialty != prevDogData.specialty || dogData.specialtyLvl != prevDogData.specialtyLvl) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case PERFECT_CATCHES: {
                    if (statBundle.perfectCatches > 0) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case FATIGUE_CAP_UP: {
                    if (dogData.fatigueCap > prevDogData.fatigueCap) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case SWEAT_FATIGUE: {
                    if (statBundle.hungerIncidents > 0) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case LIGHT_FATIGUE_GAIN: {
                    if (dogData.lightFatigue > prevDogData.lightFatigue) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case DEEP_FATIGUE_GAIN: {
                    if (dogData.deepFatigue > prevDogData.deepFatigue) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case DEEP_FATIGUE_LVL: {
                    // Each flag is true only when a fatigue threshold check fails for yesterday's
                    // data and passes for today's; the entry is added if any of the three newly
                    // passes.
                    boolean someDeepFatigueChanged = !HappinessModifier.SOME_FATIGUE.check(prevDogData) && HappinessModifier.SOME_FATIGUE.check(dogData);
                    boolean halfDeepFatigueChanged = !HappinessModifier.HALF_FATIGUE.check(prevDogData) && HappinessModifier.HALF_FATIGUE.check(dogData);
                    boolean fullDeepFatigueChanged = !HappinessModifier.FULL_FATIGUE.check(prevDogData) && HappinessModifier.FULL_FATIGUE.check(dogData);
                    if (someDeepFatigueChanged || halfDeepFatigueChanged || fullDeepFatigueChanged) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case FAV_THING: {
                    if (statBundle.favoriteOccurred) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case CAMERA_FLASHES: {
                    if (statBundle.fame > 0) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case FAME_LVL_UP: {
                    // Compares fame levels rather than raw fame, so a fame gain inside one level
                    // does not add the entry.
                    if (DogDataUtils.getFameLvl(dogData.fame) > DogDataUtils.getFameLvl(prevDogData.fame)) {
                        dogDeltaEntries.add(entry);
                    }
                    break;
                }
                case RAPPORT: {
                    Array<DogData.Rapport> rapports = dogData.rapports;
                    boolean found = false;
                    for (DogData.Rapport rapport : rapports) {
                        // The found flag adds RAPPORT at most once; after the first changed
                        // rapport, short-circuiting skips the check for the rest.
                        if (!found && PostRaceRapportAnimSystem.hasRapportLvlChanged(rapport, prevDogData)) {
                            dogDeltaEntries.add(entry);
                            found = true;
                        }
                    }
                    break;
                }
                // BASELINE_FATIGUE, POSITION_EXPERIENCE and HAPPINESS_CHANGE have no case, so
                // every page includes them.
                default:
                    dogDeltaEntries.add(entry);
                    break;
            }
        }
        return page;
    }


    /**
     * Entries that can appear on a dog's post-race page.
     */
    public enum DogDeltaEntry {
        SPECIALTY_UP,
        PERFECT_CATCHES,
        FATIGUE_CAP_UP,
        BASELINE_FATIGUE,
        SWEAT_FATIGUE,
        LIGHT_FATIGUE_GAIN, DEEP_FATIGUE_GAIN, DEEP_FATIGUE_LVL,
        FAV_THING,
        CAMERA_FLASHES,
        FAME_LVL_UP,
        POSITION_EXPERIENCE,
        HAPPINESS_CHANGE,
        RAPPORT,
        ;


        /**
         * True for the three entries whose display includes a fatigue bar.
         */
        public static boolean hasFatigueBar(PostRaceScreenOverseerSystem.DogDeltaEntry entry) {
            return entry == BASELINE_FATIGUE || entry == SWEAT_FATIGUE || entry == DEEP_FATIGUE_LVL;
        }

    }



    /**
     * Per-screen progress; both IDs start at -1 to mean no such entity exists yet.
     */
    public static class PostRaceScreenOverseer extends Component {
        public int currentPageAnimID = -1;
        public int arrayID = -1;
        public PostRaceDataPayload payload;
        /**
         * Index into the payload's dogsForTask of the next dog to get a page; it starts at 0.
         */
        public int nextDogPageAnimIndex;
    }

    public static class PostRaceDogPage extends Component {
        public DogData yesterdayDogData;
        public PostRaceDataPayload.PostRaceDogStatBundle statBundle;
        public DogData dogData;
        /**
         * Filled by createPostRaceDogPage in DogDeltaEntry declaration order.
         */
        public Array<DogDeltaEntry> dogDeltaEntries = new Array<>();
    }



}
