/*
 * Animates sweat drops flying from a unit icon zone into a fatigue bar, adding one fatigue point
 * per drop until the dog's maximum is reached. Drops past that maximum are thrown off to the side
 * instead. createAnim sets up a SweatToFatigueAnim entity, and process spawns one drop per spawn
 * interval and watches for each drop's entity to stop being active. For each landed drop it adds
 * fatigue to a dummy DogData and wiggles the filled slot, then fades and removes the bar when
 * every drop is done. The fatigue bar is shared through a tag so later animations can reuse it.
 * Every entity created here joins the PostRaceAnimGroup, so the overseer's advance() can clear
 * them together.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceSweatToFatigueAnimSystem extends IteratingSystem {

    /**
     * Tag of the shared fatigue bar entity; getFatigueBarID reuses whatever entity holds it.
     */
    public static final String FATIGUE_BAR_TAG = "PostRaceFatigueBar";
    ComponentMapper<Display> dMapper;
    ComponentMapper<PostRaceSweatToFatigueAnimSystem.FatigueBarDest> fbdMapper;
    GroupManager gm;
    ComponentMapper<Position> pMapper;
    ComponentMapper<PostRaceSweatToFatigueAnimSystem.SweatToFatigueAnim> stfaMapper;
    TagManager tm;
    public PostRaceSweatToFatigueAnimSystem() {
        super(Aspect.all(PostRaceSweatToFatigueAnimSystem.SweatToFatigueAnim.class));
    }
    @Override
    protected void process(int id) {
        SweatToFatigueAnim anim = stfaMapper.get(id);
        // The bar is looked up or created on the first process call rather than in createAnim.
        if (anim.fatigueBarID == -1) {
            anim.fatigueBarID = getFatigueBarID(anim.dummyDogData, anim.shouldFadeFatigueBar);
        }
        FatigueBarDest dest = fbdMapper.get(anim.fatigueBarID);
        IntArray sweatIconIDs = anim.sweatIconIDs;
        int existingSweatCount = sweatIconIDs.size;

        // spawn a new sweat droplet if we still have more to spawn and the spawn delay is <= 0
        boolean shouldSpawnSweat = anim.sweatSpawnDelay <= 0 && existingSweatCount < anim.totalCount;
        if (shouldSpawnSweat) {
            int index = existingSweatCount;
            // A drop overflows when baseline fatigue plus its index reaches the maximum; with
            // baseline 3 and max 5, drops 0 and 1 fill slots and drop 2 onward are thrown out.
            boolean throwOut = index + anim.exhaustionRate.getBaselineFatigue() >= anim.exhaustionRate.getMaxFatigue();

            // The start pos is the sweat location, the end pos is the custom display location (or an offset point when thrown out)
            Position startPos = pMapper.get(tm.getEntity("PostRaceUnitIconZone"));
            Position endPos;
            // Thrown-out drops aim 20 units left and 40 units up from where they start.
            if (throwOut) endPos = new Position(startPos.x - (20f), startPos.y + (40f));
            else endPos = pMapper.get(tm.getEntity("PostRaceDestZone"));

            // determines the offset if we're filling a fatigue slot
            float fatigueOffset = throwOut ? 0f : dest.fatigueBar.getSlotX(dest.fatigueBar.getNextEmptySlotIndex(index)) * dest.fatigueBar.getScaleX();

            // Creates a sweat unit icon entity and tracks it
            int sweatID = createSweatUnitIcon(startPos.x, startPos.y, endPos.x + fatigueOffset, endPos.y);
            SoundEffectManager.get().playSound(SoundEffect.SWEAT);
            sweatIconIDs.add(sweatID);

            // set a delay to avoid spawning another one immediately
            if (index+1 < anim.totalCount) {
                // Adding to the delay rather than setting it keeps any overshoot from this frame,
                // so the average spacing stays at SPAWN_INTERVAL; no delay is added after the last
                // drop.
                anim.sweatSpawnDelay += SweatToFatigueAnim.SPAWN_INTERVAL;
            }
        }
        // decrement spawn delay
        anim.sweatSpawnDelay -= world.delta;

        // check if a droplet should deliver its payload
        int finishedSweats = 0;
        // Loops only up to the count from before this frame's spawn, so a drop made this frame is
        // first checked next frame.
        for (int i = 0; i < existingSweatCount; i++) {
            int sweatId = sweatIconIDs.get(i);
            if (sweatId == -1) {
                finishedSweats++;
                continue;
            }
            // A drop counts as landed once its entity is no longer active; its index decides
            // overflow by the same rule used at spawn.
            if (!world.getEntityManager().isActive(sweatId)) {
                boolean throwOut = anim.exhaustionRate.getBaselineFatigue() + i >= anim.exhaustionRate.getMaxFatigue();
                if (!throwOut) {
                    FatigueBar fatigueBar = dest.fatigueBar;
                    // The dummy dog data and the bar both gain one point, the bar through the slot
                    // mover once it starts.
                    DogDataUtils.applyFatigueDelta(anim.dummyDogData, 1);
                    createFatigueSlotMover(fatigueBar, true, fatigueBar.getNextEmptySlotIndex(), 0f);
                }
                // Setting the entry to -1 marks it handled, so its fatigue is applied only once.
                sweatIconIDs.set(i, -1);
                finishedSweats++;
            }
        }
        // Despawn the fatigue bar once all the sweat has finished
        boolean allSweatsDone = finishedSweats >= anim.totalCount;
        // When the done state flips, the despawn timer restarts at the full duration. With a
        // totalCount of 0 this happens on the first frame, so the bar shows only briefly.
        if (allSweatsDone != dest.shouldDespawn) {
            dest.despawnTime = FatigueBarDest.DESPAWN_DUR;
        }
        dest.shouldDespawn = allSweatsDone;
        if (dest.shouldDespawn) {
            dest.despawnTime -= world.delta;
            Display destDisplay = dMapper.get(anim.fatigueBarID);
            // despawnTime divided by half the duration falls from 2 to 0, crossing 1 halfway, so
            // the fade can only show in the second half.
            if (dest.shouldFade) destDisplay.alpha = Range.clamp(dest.despawnTime / (FatigueBarDest.DESPAWN_DUR / 2));
            if (dest.despawnTime <= 0) {
                // A bar that should not fade stays registered under the tag for the next
                // animation; the animation entity itself is always removed.
                if (dest.shouldFade) world.delete(anim.fatigueBarID);
                world.delete(id);
            }
        }
    }


    /**
     * Creates an animation that spawns sweat icons one at a time, each adding fatigue to the fatigue bar
     * unless the dog's fatigue is already at its maximum.
     */
    public int createAnim(DogData dummyDogData, int sweatCount, ExhaustionRate exhaustionRate, boolean shouldFadeFatigueBar) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        PostRaceSweatToFatigueAnimSystem.SweatToFatigueAnim anim = e.create(PostRaceSweatToFatigueAnimSystem.SweatToFatigueAnim.class);
        anim.dummyDogData = dummyDogData;
        anim.totalCount = sweatCount;
        anim.shouldFadeFatigueBar = shouldFadeFatigueBar;
        anim.exhaustionRate = exhaustionRate;
        gm.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }


    /**
     * A reused bar has its despawn state cleared and all sprites shown, but it is not refreshed
     * from dogData, which is used only when a new bar is created.
     */
    public int getFatigueBarID(DogData dogData, boolean shouldFadeFatigueBar) {
        int id;
        if (tm.isRegistered(FATIGUE_BAR_TAG)) {
            Entity destEntity = tm.getEntity(FATIGUE_BAR_TAG);
            FatigueBarDest dest = fbdMapper.get(destEntity);
            dest.reset();
            dest.shouldFade = shouldFadeFatigueBar;
            id = destEntity.getId();
        } else {
            id = createFatigueBar(dogData, shouldFadeFatigueBar);
        }
        return id;
    }

    /**
     * Creates the destination fatigue bar that the fatigue drops will hit.
     */
    public int createFatigueBar(DogData dogData, boolean shouldFadeFatigueBar) {
        Entity destZone = tm.getEntity("PostRaceDestZone");
        Position destPos = pMapper.get(destZone);
        CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
        float destW = destDisplay.bgQuad.getWidth();
        float destH = destDisplay.bgQuad.getHeight();

        int id = world.create();
        EntityEdit e = world.edit(id);
        FatigueBarDest dest = e.create(FatigueBarDest.class);
        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        dest.shouldFade = shouldFadeFatigueBar;

        FatigueBar fatigueBar = dest.fatigueBar;
        fatigueBar.setFromDogData(dogData);
        int scale = 2;
        fatigueBar.setOrigin(0,0);
        fatigueBar.setScale(scale);
        // The pivot is half the scaled size, so with a bar 40 wide at scale 2 pivotX is 40 and the
        // bar centres on its position.
        display.pivotX = (int) (fatigueBar.getWidth()/2f * scale);
        display.pivotY = (int) (fatigueBar.getHeight()/2f * scale);
        display.displayable = fatigueBar;
        // Centres the bar in the destination zone by adding half of that zone's background size to
        // its position.
        int x = (int)(destPos.x + destW/2);
        int y = (int)(destPos.y + destH/2);
        position.set(x,y);
        tm.register(FATIGUE_BAR_TAG, id);
        gm.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * Causes the fatigue slot at the designated slot to wiggle a tiny bit after a given delay
     */
    public int createFatigueSlotMover(FatigueBar fatigueBar, boolean shouldIncrement, int slot, float delay) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        e.create(Update.class).action = new Update.Action() {
            float startY;
            float time;
            int slotToMove = -1;
            boolean addedFatigue;
            @Override
            public void update(World world) {
                // The local time runs delay behind the real elapsed time, so nothing happens until
                // it turns positive.
                float time = this.time - delay; // effective interval
                this.time += world.delta; // actual interval since spawn
                if (time > 0) {
                    if (slotToMove == -1) {
                        // The slot is picked before incrementFatigue, so the next empty slot is
                        // the one that fatigue point fills.
                        if (shouldIncrement) slotToMove = fatigueBar.getNextEmptySlotIndex();
                        else slotToMove = slot;
                    }
                    if (!addedFatigue) {
                        SoundEffectManager.get().playSound(SoundEffect.BASH);
                        if (shouldIncrement) fatigueBar.incrementFatigue(1);
                        // Records the slot's resting y once, so the bob is relative to it and can
                        // be restored.
                        startY =  fatigueBar.getSpriteY(slotToMove);
                        addedFatigue = true;
                    }
                    float prog = Interpolation.pow2Out.apply(time / SweatToFatigueAnim.SPAWN_INTERVAL);
                    // With eased progress p, the offset is -cos(1.5πp) times 1.75: -1.75 at p=0, 0
                    // at p=1/3, +1.75 at p=2/3 and back to 0 at p=1.
                    float yOffset = -MathUtils.cos(MathUtils.PI * 1.5f * prog) * 1.75f;
                    fatigueBar.setSpriteY(slotToMove, startY + yOffset);
                }
                // On the last frame the entity is deleted and the sprite is snapped back to
                // startY, undoing any overshoot past p=1.
                if (time >= SweatToFatigueAnim.SPAWN_INTERVAL) {
                    world.delete(id);
                    fatigueBar.setSpriteY(slotToMove, startY);
                }
            }
        };
        gm.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }


    /**
     * Creates a sweat unit icon from a spawn location to a certain destination
     */
    public int createSweatUnitIcon(float spawnerX, float spawnerY, float destX, float destY) {
        // Only the start and destination are stored on the PostRaceUnitIconAnim component;
        // PostRaceUnitIconAnimSystem moves the icon from there.
        int id = world.create();
        EntityEdit e = world.edit(id);
        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);
        SweatIcon sweat = e.create(SweatIcon.class);

        display.displayable = sweat.sprite;
        // Jitters the start x by a random step from -5 to 5, times the sprite scale of 2, so drops
        // do not stack exactly.
        int x = (int) (spawnerX + Rand.intRange(-5,5) * sweat.sprite.getScaleX());
        int y = (int) spawnerY;
        anim.startX = x;
        anim.startY = y;
        anim.destX = (int) destX;
        anim.destY = (int) destY;
        position.set(anim.startX,anim.startY);

        gm.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }


    public static class FatigueBarDest extends PooledComponent {
        /**
         * About a third of a second from the moment all drops finish until the bar is removed.
         */
        public static final float DESPAWN_DUR = 0.33333334f;
        public FatigueBar fatigueBar = new FatigueBar();
        public boolean shouldDespawn;
        public float despawnTime;
        public boolean shouldFade;
        @Override
        protected void reset() {
            // Clears the despawn state and makes every slot sprite visible again, so a pooled or
            // reused bar starts fully shown.
            this.despawnTime = 0;
            this.shouldDespawn = false;
            for (int i = 0; i < fatigueBar.getChildCount(); i++) {
                fatigueBar.setSpriteVisible(i, true);
            }
        }
    }
    public static class SweatIcon extends PooledComponent {
        public Sprite sprite;
        /**
         * Each instance builds its sprite once; reset does nothing, so a pooled instance keeps its
         * sprite.
         */
        public SweatIcon() {
            sprite = TextureAtlasManager.get().createSprite("fatigue-popup");
            sprite.setOrigin(0,0);
            sprite.setScale(2);
        }
        @Override
        protected void reset() {
        }
    }
    public static class SweatToFatigueAnim extends Component {
        /**
         * About 0.133 s between drops, also used as the length of each slot wiggle.
         */
        public static final float SPAWN_INTERVAL = 1/7.5f;
        public int fatigueBarID = -1;
        /**
         * Entity IDs of the spawned drops, in spawn order; an index here is the drop's fatigue
         * slot order, and -1 marks one already handled.
         */
        public IntArray sweatIconIDs = new IntArray();
        public DogData dummyDogData;
        public boolean shouldFadeFatigueBar;
        public int totalCount;
        public float sweatSpawnDelay;
        public ExhaustionRate exhaustionRate;
    }
}
