/*
 * Drives one post-race dog page. A page entity carries the overseer's page data plus a
 * PostRaceDogPageAnimation. Each frame, process slides the dog sprite and name in from the left,
 * then plays the page's dog delta entries one at a time by handing each to its matching entry
 * animation system. When the entries run out, it slides and fades both out and deletes the page.
 * The dog and name are separate entities that delete themselves once the page entity is no longer
 * active. One DogData instance is handed to every entry animation, so changes made by one entry
 * are seen by the next.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceDogPageAnimationSystem extends IteratingSystem {
    /**
     * Group name that entry animation systems register their entities under;
     * PostRaceFamePtsAnimSystem adds its anim, text and icon entities to it.
     */
    public static final String POST_RACE_ANIM_GROUP = "PostRaceAnimGroup";
    PostRaceScreenOverseerSystem overseerSystem;
    ComponentMapper<PostRaceDogPageAnimation> prdpaMapper;
    ComponentMapper<PostRaceScreenOverseerSystem.PostRaceDogPage> prdpMapper;
    TagManager tagManager;
    ComponentMapper<Display> dMapper;
    ComponentMapper<ParentPosition> ppMapper;

    public PostRaceDogPageAnimationSystem() {
        super(Aspect.all(PostRaceDogPageAnimation.class));
    }

    @Override
    protected void process(int id) {
        PostRaceScreenOverseerSystem.PostRaceDogPage page = prdpMapper.get(id);
        PostRaceDogPageAnimation animation = prdpaMapper.get(id);

        int entryIndex = animation.entryIndex;
        // All phases are derived from the same state each frame. Spawning lasts SPAWN_DUR. An
        // entry starts only after spawn-in and once the previous entry's entity is gone.
        // Despawning begins when entryIndex has passed the last entry and nothing is running.
        boolean spawning = animation.spawnTime < PostRaceDogPageAnimation.SPAWN_DUR;
        boolean hasMoreEntries = entryIndex < page.dogDeltaEntries.size;
        // An entry counts as running only while its animation entity is still active; -1 means no
        // entry has been started.
        boolean isEntryActive = animation.currentEntryAnimID != -1 && world.getEntityManager().isActive(animation.currentEntryAnimID);
        boolean shouldSpawnEntry = !spawning && hasMoreEntries && !isEntryActive;
        // This is computed before incrementAndSpawnEntity runs, so the frame that exhausts the
        // list starts the despawn only on the next frame. With an empty list, entryIndex -1 still
        // counts as having more entries; the first spawn attempt moves it to 0 and finds nothing.
        boolean despawning = !hasMoreEntries && !isEntryActive;

        if(spawning){
            float time = animation.spawnTime += world.delta;
            Display dogDisplay = dMapper.get(animation.dogDisplayID);
            Display nameDisplay = dMapper.get(animation.dogNameID);
            ParentPosition dogPos = ppMapper.get(animation.dogDisplayID);
            ParentPosition namePos = ppMapper.get(animation.dogNameID);
            // The offset is (1 - pow3Out(prog)) times -60, so it shrinks toward 0 as the eased
            // progress approaches 1. Alpha reaches full after 1/6 s, before the slide ends at
            // SPAWN_DUR.
            float prog = Range.clamp(time / PostRaceDogPageAnimation.SPAWN_DUR);

            float alpha = Range.clamp(time / 0.16666667f);
            dogDisplay.alpha = alpha;
            nameDisplay.alpha = alpha;

            float xOffset = (1f - Interpolation.pow3Out.apply(prog)) * -60f;
            dogPos.xOffset = xOffset;
            namePos.xOffset = xOffset;
        }

        // At most one entry starts per frame, though incrementAndSpawnEntity may skip past several
        // entries that produce no animation.
        if(shouldSpawnEntry){
            incrementAndSpawnEntity(page, animation);
        }

        if(despawning){
            float time = animation.despawnTime += world.delta;
            Display dogDisplay = dMapper.get(animation.dogDisplayID);
            Display nameDisplay = dMapper.get(animation.dogNameID);
            ParentPosition dogPos = ppMapper.get(animation.dogDisplayID);
            ParentPosition namePos = ppMapper.get(animation.dogNameID);
            float prog = Range.clamp(time / PostRaceDogPageAnimation.DESPAWN_DUR);

            // Alpha stays clamped at 1 until the last 1/6 s of DESPAWN_DUR and then falls to 0.
            // For example, at time 0.1 the value is (0.2667 - 0.1) / 0.1667, clamped to 1; at time
            // 0.2 it is about 0.4.
            float alpha = Range.clamp((PostRaceDogPageAnimation.DESPAWN_DUR - time) / 0.16666667f);
            dogDisplay.alpha = alpha;
            nameDisplay.alpha = alpha;

            // Mirrors spawn-in: the page slides right toward +60 along an ease-in curve.
            float xOffset = Interpolation.pow3In.apply(prog) * 60f;
            dogPos.xOffset = xOffset;
            namePos.xOffset = xOffset;

            // Deleting the page entity is what lets the dog and name entities' Update actions
            // remove them on a later frame.
            if(time >= PostRaceDogPageAnimation.DESPAWN_DUR){
                world.delete(id);
            }
        }
    }
    /**
     * Advances entryIndex until an entry yields an animation entity or the index reaches the list
     * size. spawnEntry returns -1 for an index outside the list and for entries with no matching
     * case, so those are skipped in the same frame. Clearing currentEntryAnimID first means an
     * exhausted list leaves it at -1, which process reads as no entry running.
     */
    private void incrementAndSpawnEntity(PostRaceScreenOverseerSystem.PostRaceDogPage page, PostRaceDogPageAnimation animation) {
        animation.currentEntryAnimID = -1;
        while(animation.currentEntryAnimID == -1  && animation.entryIndex < page.dogDeltaEntries.size) {
            animation.entryIndex++;
            int animID = spawnEntry(page, animation);
            if(animID != -1){
                animation.currentEntryAnimID = animID;
            }
        }
    }

    /**
     * Maps the entry at entryIndex to its animation system and returns the created entity ID, or
     * -1. The index is checked against 0 to size-1 because incrementAndSpawnEntity can push it to
     * size.
     */
    private int spawnEntry(PostRaceScreenOverseerSystem.PostRaceDogPage page, PostRaceDogPageAnimation animation) {
        final int NONE = -1;
        boolean shouldSpawn = Range.check(animation.entryIndex, 0f, page.dogDeltaEntries.size - 1);

        int animID = NONE;
        if(shouldSpawn){
            PostRaceScreenOverseerSystem.DogDeltaEntry dogDeltaEntry = page.dogDeltaEntries.get(animation.entryIndex);
            // Looks one entry ahead; the last entry has no follower, so null goes to
            // hasFatigueBar. The negated result is passed to the three fatigue-related animations.
            boolean followingHasFatigueBar = PostRaceScreenOverseerSystem.DogDeltaEntry.hasFatigueBar(animation.entryIndex + 1 < page.dogDeltaEntries.size ? page.dogDeltaEntries.get(animation.entryIndex + 1) : null);

            switch(dogDeltaEntry){
                case RAPPORT -> {
                    PostRaceRapportAnimSystem system = world.getSystem(PostRaceRapportAnimSystem.class);
                    animID = system.createAnim(page.dogData, page.yesterdayDogData);
                }
                // The three level-up cases share PostRaceLevelUpAnimSystem and differ only in
                // LevelUpType. They are the only entries that also receive the dog and name
                // display IDs.
                case FAME_LVL_UP -> {
                    PostRaceLevelUpAnimSystem system = world.getSystem(PostRaceLevelUpAnimSystem.class);
                    animID = system.createAnim(PostRaceLevelUpAnimSystem.LevelUpType.FAME, page.dogData, animation.dummyDogData, page.yesterdayDogData, animation.dogDisplayID, animation.dogNameID);
                }
                case CAMERA_FLASHES -> {
                    PostRaceFamePtsAnimSystem system = world.getSystem(PostRaceFamePtsAnimSystem.class);
                    // Receives the shared dummyDogData, which the fame animation raises one point
                    // per icon.
                    animID = system.createAnim(animation.dummyDogData, page.statBundle);
                }
                case FAV_THING -> {
                    PostRaceFavThingAnimSystem system = world.getSystem(PostRaceFavThingAnimSystem.class);
                    animID = system.createAnim(page.yesterdayDogData.daysSinceFav, animation.dummyDogData);
                }
                case DEEP_FATIGUE_LVL -> {
                    PostRaceDeepFatigueToHappinessSystem system = world.getSystem(PostRaceDeepFatigueToHappinessSystem.class);
                    animID = system.createAnim(page.yesterdayDogData, animation.dummyDogData, !followingHasFatigueBar);
                }
                case SWEAT_FATIGUE -> {
                    PostRaceSweatToFatigueAnimSystem system = world.getSystem(PostRaceSweatToFatigueAnimSystem.class);
                    animID = system.createAnim(animation.dummyDogData, page.statBundle.hungerIncidents, page.statBundle.exhaustionRate, !followingHasFatigueBar);
                }
                case BASELINE_FATIGUE -> {
                    PostRaceBaselineFatigueAnimSystem system = world.getSystem(PostRaceBaselineFatigueAnimSystem.class);
                    animID = system.createAnim(animation.dummyDogData, page.statBundle.exhaustionRate, !followingHasFatigueBar);
                }
                case FATIGUE_CAP_UP -> {
                    PostRaceLevelUpAnimSystem system = world.getSystem(PostRaceLevelUpAnimSystem.class);
                    animID = system.createAnim(PostRaceLevelUpAnimSystem.LevelUpType.FATIGUE_CAP, page.dogData, animation.dummyDogData, page.yesterdayDogData, animation.dogDisplayID, animation.dogNameID);
                }
                case PERFECT_CATCHES -> {
                    PostRacePerfectCatchAnimSystem system = world.getSystem(PostRacePerfectCatchAnimSystem.class);
                    animID = system.createAnim(animation.dummyDogData, page.statBundle);
                }
                case SPECIALTY_UP -> {
                    PostRaceLevelUpAnimSystem system = world.getSystem(PostRaceLevelUpAnimSystem.class);
                    animID = system.createAnim(PostRaceLevelUpAnimSystem.LevelUpType.SPECIALTY, page.dogData, animation.dummyDogData, page.yesterdayDogData, animation.dogDisplayID, animation.dogNameID);
                }
                // Unlisted entries leave animID at -1, so the caller moves on to the next entry.
                default -> {
                }
            }
        }

        return animID;
    }

    /**
     * Looks up this dog's stat bundle, current team data and previous-day data in the payload by
     * dog ID, then builds the page from them.
     */
    public int createPageAnimation(int dogID, PostRaceDataPayload payload) {
        PostRaceDataPayload.PostRaceDogStatBundle statBundle = payload.dogBundles.get(dogID);
        DogData dogData = DogDataUtils.getDogDataByID(payload.teamData, dogID);
        DogData prevDogData = DogDataUtils.getDogDataByID(payload.prevDogDatas, dogID);
        return createPageAnimation(dogData, prevDogData, statBundle);
    }
    public int createPageAnimation(DogData dogData, DogData prevDogData, PostRaceDataPayload.PostRaceDogStatBundle statBundle) {
        // Every piece of the page hangs off this one entity: the page data, the animation state
        // and the click handler. The dog and name displays also watch this ID to know when to
        // delete themselves.
        int id = world.create();
        EntityEdit e = world.edit(id);
        PostRaceScreenOverseerSystem.PostRaceDogPage page = overseerSystem.createPostRaceDogPage(dogData, prevDogData, statBundle);
        e.add(page);
        PostRaceDogPageAnimation animation = e.create(PostRaceDogPageAnimation.class);
        // A new DogData built from yesterday's data; entry animations receive this instance and
        // change it as they play, starting from yesterday's values.
        animation.dummyDogData = new DogData(page.yesterdayDogData);
        animation.dogDisplayID = createDogDisplay(page.dogData, id);
        animation.dogNameID = createDogNameDisplay(page.dogData, id);

        // A click anywhere asks the overseer to advance, rather than acting on this page directly.
        ButtonFactory.attachClickAnywhereButtonFunctionality(world.getEntity(id), new ButtonAction() {
            @Override
            public void act() {
                world.getSystem(PostRaceScreenOverseerSystem.class).advance();
            }
        });

        return id;
    }

    /**
     * Takes the text config from the layout entity tagged PostRaceNameZone. The Position starts as
     * a copy of the zone's, while ParentPosition refers to the zone's Position object itself;
     * process writes xOffset onto that ParentPosition.
     */
    private int createDogNameDisplay(DogData dogData, int animID) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Entity layoutEntity = tagManager.getEntity("PostRaceNameZone");
        Text.TextConfig config = layoutEntity.getComponent(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).text.getConfig();

        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        ParentPosition parentPosition = e.create(ParentPosition.class);
        display.displayable = new com.df.dogsledsaga.display.displayables.Text(config, TextSegmentFactory.getDogNameLightSegment(dogData));
        Position layoutPosition = layoutEntity.getComponent(Position.class);
        position.set(layoutPosition);
        parentPosition.position = layoutPosition;

        // Checks on every update whether the page entity (animID) is still active, and deletes the
        // name entity once it is not.
        e.create(Update.class).action = new Update.Action() {
            @Override
            public void update(World world) {
                if(!world.getEntityManager().isActive(animID)){
                    world.delete(id);
                }
            }
        };

        return id;
    }

    /**
     * Creates the dog through DogFactory, pins it to the PostRaceDogZone layout entity, and gives
     * it the same self-deleting Update as the name.
     */
    private int createDogDisplay(DogData dogData, int animID) {
        Entity layoutEntity = tagManager.getEntity("PostRaceDogZone");
        Entity entity = DogFactory.createDog(world, dogData);
        EntityEdit e = entity.edit();
        e.create(Update.class).action = new Update.Action() {
            @Override
            public void update(World world) {
                if(!world.getEntityManager().isActive(animID)){
                    entity.deleteFromWorld();
                }
            }
        };

        NestedSprite ns = entity.getComponent(RaceDog.class).nestedSprite;
        // Origin 0,0 with the zone displayable's X scale makes the sprite scale from its corner to
        // match the zone; it is shown in the fast running pose on the UI_C layer.
        ns.setOrigin(0f, 0f);
        ns.setScale(layoutEntity.getComponent(Display.class).displayable.getScaleX());
        DogDisplaySystem.setBodyState(DogBodyState.RUNNING_FAST, entity.getComponent(DogBody.class), entity.getComponent(Harness.class));
        entity.getComponent(Display.class).z = ZList.UI_C;
        e.create(ParentPosition.class).position = layoutEntity.getComponent(Position.class);
        return entity.getId();
    }

    /**
     * Both durations are 0.2667 s, and spawnTime and despawnTime accumulate world delta.
     * entryIndex starts at -1 so the first increment reaches entry 0. currentEntryAnimID is -1
     * while no entry animation entity is running.
     */
    public static class PostRaceDogPageAnimation extends Component {
        public static final float SPAWN_DUR = 0.26666668f;
        public static final float DESPAWN_DUR = 0.26666668f;
        public float spawnTime;
        public float despawnTime;
        public int entryIndex = -1;
        public int currentEntryAnimID = -1;
        public int dogDisplayID;
        public int dogNameID;
        public DogData dummyDogData;
    }
}
