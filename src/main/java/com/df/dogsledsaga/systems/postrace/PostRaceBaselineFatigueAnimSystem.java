/*
 * Plays the post-race animation that adds a dog's baseline fatigue to its fatigue bar. The bar and
 * its shared FatigueBarDest state come from PostRaceSweatToFatigueAnimSystem. Each frame passes
 * through up to three stages. While no icon and no adders exist, it throws an exhaustion-rate icon
 * toward the bar's next empty slot. Once that icon entity is gone, it spawns one slot mover per
 * baseline fatigue point. As each mover finishes, one point of fatigue is applied to the dummy dog
 * data. When every point has landed, a despawn countdown fades the bar if needed and deletes the
 * entities.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceBaselineFatigueAnimSystem extends IteratingSystem {
    ComponentMapper<BaselineFatigueAnim> bfaMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<PostRaceSweatToFatigueAnimSystem.FatigueBarDest> fbdMapper;
    ComponentMapper<Display> dMapper;
    GroupManager groupManager;
    TagManager tagManager;
    PostRaceSweatToFatigueAnimSystem sweatToFatigueAnimSystem;

    public PostRaceBaselineFatigueAnimSystem () {
        super(Aspect.all(BaselineFatigueAnim.class));
    }

    @Override
    protected void process (int id) {
        BaselineFatigueAnim anim = bfaMapper.get(id);
        // The bar entity is looked up lazily on the first processed frame and cached, so later
        // frames reuse the same ID.
        if (anim.fatigueBarID == -1) {
            anim.fatigueBarID = sweatToFatigueAnimSystem.getFatigueBarID(anim.dummyDogData, anim.shouldFadeFatigueBar);
        }
        PostRaceSweatToFatigueAnimSystem.FatigueBarDest dest = fbdMapper.get(anim.fatigueBarID);
        // This count sets both how many adders are spawned and how many must finish before the
        // despawn countdown starts.
        int fatigueCount = anim.exhaustionRate.getBaselineFatigue();

        //Spawn the icon
        if (anim.iconID == -1 && anim.fatigueAdderIDs.size == 0) {
            Entity startEntity = tagManager.getEntity("PostRaceUnitIconZone");
            Position startPos = pMapper.get(startEntity);
            Entity endEntity = tagManager.getEntity("PostRaceDestZone");
            Position endPos = pMapper.get(endEntity);
            // The icon's end point is the slot's local x scaled into screen units. For example, a
            // slot at local x 12 on a bar scaled by 2 lands 24 units right of the dest zone.
            float xOffset = dest.fatigueBar.getSlotX(dest.fatigueBar.getNextEmptySlotIndex()) * dest.fatigueBar.getScaleX();
            anim.iconID = createIcon(anim.exhaustionRate, startPos.x, startPos.y, endPos.x + xOffset, endPos.y);
            SoundEffectManager.get().playSound(SoundEffect.THROW);
        }

        //Spawn fatigue adders
        if (anim.iconID != -1 && !world.getEntityManager().isActive(anim.iconID)) {
            anim.iconID = -1;
            FatigueBar fatigueBar = dest.fatigueBar;
            for (int i = 0; i < fatigueCount; i++) {
                // Each mover gets a start delay of i times 0.13333334, so three points start at 0,
                // 0.133 and 0.267 and fill the slots one after another.
                int adderID = sweatToFatigueAnimSystem.createFatigueSlotMover(fatigueBar, true, fatigueBar.getNextEmptySlotIndex(i + 1), i * 0.13333334f);
                anim.fatigueAdderIDs.add(adderID);
            }
        }

        //Check fatigue adders
        int finishedAdders = 0;
        for (int i = 0; i < anim.fatigueAdderIDs.size; i++) {
            int adderID = anim.fatigueAdderIDs.get(i);
            if (adderID == -1) {
                finishedAdders ++;
            } else if (!world.getEntityManager().isActive(adderID)) {
                // Fatigue is applied once per adder, at the moment it is first seen inactive.
                // Marking the entry -1 afterwards stops it being applied again on later frames.
                DogDataUtils.applyFatigueDelta(anim.dummyDogData, 1);
                anim.fatigueAdderIDs.set(i, -1);
                finishedAdders ++;
            }
        }

        //Try despawning
        {
            boolean despawnNow = finishedAdders >= fatigueCount;
            // The shared countdown is reset to its full duration whenever the despawn state flips,
            // so a countdown never carries over from an earlier state.
            if (despawnNow != dest.shouldDespawn) dest.despawnTime = PostRaceSweatToFatigueAnimSystem.FatigueBarDest.DESPAWN_DUR;
            dest.shouldDespawn = despawnNow;
        }
        if (dest.shouldDespawn) {
            dest.despawnTime -= world.delta;
            Display destDisplay = dMapper.get(anim.fatigueBarID);
            // Dividing by half the duration keeps the ratio at or above 1 for the first half. The
            // bar only fades during the second half; for example, a quarter of the duration left
            // gives alpha 0.5.
            if (dest.shouldFade) destDisplay.alpha = Range.clamp(dest.despawnTime / (PostRaceSweatToFatigueAnimSystem.FatigueBarDest.DESPAWN_DUR / 2));
            if (dest.despawnTime <= 0f) {
                // A bar that is not set to fade is left in the world; only this animation entity
                // is removed.
                if (dest.shouldFade) world.delete(anim.fatigueBarID);
                world.delete(id);
            }
        }
    }

    /**
     * The fatigue bar, icon and adders are not created here. They are made by process on later
     * frames, and dummyDogData is changed as the points land.
     */
    public int createAnim (DogData dummyDogData, ExhaustionRate exhaustionRate, boolean shouldFadeFatigueBar) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        BaselineFatigueAnim anim = e.create(BaselineFatigueAnim.class);
        anim.dummyDogData = dummyDogData;
        anim.exhaustionRate = exhaustionRate;
        anim.shouldFadeFatigueBar = shouldFadeFatigueBar;
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * Coordinates are truncated to ints before being stored as the icon's start and end, and the
     * icon starts at its start point.
     */
    private int createIcon (ExhaustionRate exhaustionRate, float spawnerX, float spawnerY, float destX, float destY) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);
        ExhaustionRateIcon icon = e.create(ExhaustionRateIcon.class);

        icon.text.setString(exhaustionRate.getPresentableName() + "\nExhaustion\nRate");
        display.displayable = icon.text;

        anim.startX = (int)spawnerX;
        anim.startY = (int)spawnerY;
        anim.destX = (int)destX;
        anim.destY = (int)destY;
        position.set(anim.startX, anim.startY);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    public static class BaselineFatigueAnim extends Component {
        public DogData dummyDogData;
        public ExhaustionRate exhaustionRate;
        /**
         * A value of -1 means "not created yet" for both the bar ID and the icon ID, and process
         * tests for exactly that value.
         */
        public int fatigueBarID = -1;
        public int iconID = -1;
        public IntArray fatigueAdderIDs = new IntArray();
        public boolean shouldFadeFatigueBar;
    }

    public static class ExhaustionRateIcon extends PooledComponent {
        public Text text = new Text("", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        public ExhaustionRateIcon () {
            text.setOutline(true);
            text.setOutlineColor(CommonColor.MENU_DARK_ENTITY.get());
        }
        /**
         * reset does nothing, so a reused instance keeps its Text object. createIcon overwrites
         * the string each time.
         */
        @Override protected void reset () {}
    }
}
