/*
 * Animates how new deep fatigue lowers a dog's happiness after a race. First the fatigue bar,
 * shared through PostRaceSweatToFatigueAnimSystem's FatigueBarDest, slides from the dest zone to
 * the unit icon zone and dims the blocks that are not new. Near the end of that slide, a happiness
 * label fades in at the dest zone. The queued HappinessModifiers are then spent one at a time.
 * Each one highlights a range of bar blocks with slot movers and sends a labelled icon toward the
 * dest zone. When an icon's entity is gone, the label drops one happiness level and bounces. Once
 * the queue is empty and every icon has finished, a shared countdown fades and deletes the
 * entities.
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
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessModifier;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;

@Wire
public class PostRaceDeepFatigueToHappinessSystem extends IteratingSystem {
    /**
     * These timings are in the same units as world.delta. For example, BAR_MOVE_DUR minus
     * TEXT_SPAWN_DUR means the label starts fading in about 0.167 into the bar's 0.267 move.
     */
    public static final float MOVER_SPAWN_INTERVAL = 1.3333334f;
    public static final float BAR_MOVE_DUR         = 0.26666668f;
    public static final float TEXT_SPAWN_DUR       = 0.1f;
    public static final float HOLD_DUR             = 0.13333334f;

    ComponentMapper<FatigueToHappyAnim> fthaMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<PostRaceSweatToFatigueAnimSystem.FatigueBarDest> fbdMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync> cdlsMapper;
    ComponentMapper<HappinessText> htMapper;
    GroupManager groupManager;
    TagManager tagManager;
    PostRaceSweatToFatigueAnimSystem sweatToFatigueAnimSystem;

    public PostRaceDeepFatigueToHappinessSystem () {
        super(Aspect.all(FatigueToHappyAnim.class));
    }

    @Override
    protected void process (int id) {
        FatigueToHappyAnim anim = fthaMapper.get(id);
        //Get the fatigue bar entity
        if (anim.fatigueBarID == -1) {
            anim.fatigueBarID = sweatToFatigueAnimSystem.getFatigueBarID(anim.dummyDogData, anim.shouldFadeFatigueBar);
        }

        // New deep-fatigue blocks sit after the fatigueCap regular slots and the old deep fatigue.
        // For example, cap 5, old deep fatigue 1 and new deep fatigue 3 give an increase of 2
        // starting at block index 6.
        int totalDFIncrease = anim.dummyDogData.deepFatigue - anim.prevDeepFatigue;
        int firstNewDFIndex = anim.dummyDogData.fatigueCap + anim.prevDeepFatigue;
        PostRaceSweatToFatigueAnimSystem.FatigueBarDest dest = fbdMapper.get(anim.fatigueBarID);
        IntArray iconIDs = anim.iconIDs;
        // The icon count is read before any mover spawns this frame, so an icon created below is
        // not checked until the next frame.
        int existingIconCount = iconIDs.size;
        boolean barIsMoving = anim.barMoveTime < BAR_MOVE_DUR;
        // Both flags use barMoveTime from before this frame's step. Text spawning can therefore
        // start during the last TEXT_SPAWN_DUR of the move and run on after the bar stops until
        // textSpawnTime reaches the duration.
        boolean textIsSpawning = anim.barMoveTime > BAR_MOVE_DUR - TEXT_SPAWN_DUR && anim.textSpawnTime < TEXT_SPAWN_DUR;
        boolean moversAreSpawning = !barIsMoving && anim.modifierQueue.size > 0;

        //move the bar
        if (barIsMoving) {
            // The increment is folded into this expression, so the elapsed time advances only
            // while the bar is moving.
            float prog = Range.clamp((anim.barMoveTime += world.delta) / BAR_MOVE_DUR);
            Entity startEntity = tagManager.getEntity("PostRaceDestZone");
            Position startPos = pMapper.get(startEntity);
            float startH = cdlsMapper.get(startEntity).bgQuad.getHeight();
            Entity endEntity = tagManager.getEntity("PostRaceUnitIconZone");
            Position endPos = pMapper.get(endEntity);
            float endH = cdlsMapper.get(endEntity).bgQuad.getHeight();

            Position barPos = pMapper.get(anim.fatigueBarID);
            // Both ends are the vertical centres of their zones' background quads, truncated to
            // ints, and pow2 eases the bar between them.
            int startY = (int)(startPos.y + startH / 2f);
            int endY = (int)(endPos.y + endH / 2f);
            barPos.y = Interpolation.pow2.apply(startY, endY, prog);

            FatigueBar fb = dest.fatigueBar;
            for (int i = 0; i < fb.getChildCount(); i++) {
                // Blocks outside the new deep-fatigue range are dimmed toward alpha 0.33 at full
                // progress. The new blocks stay fully opaque and stand out.
                if (!Range.check(i, firstNewDFIndex, firstNewDFIndex + totalDFIncrease - 1)) {
                    fb.setSpriteAlpha(i, 1f - 0.67f*prog);
                }
            }
        }

        //spawn the happiness text
        if (textIsSpawning) {
            anim.textSpawnTime += world.delta;
            float prog = Range.clamp(anim.textSpawnTime / TEXT_SPAWN_DUR);
            if (anim.textID == -1) {
                // The label is created on the first spawning frame and shows yesterday's happiness
                // level. The icons then lower it one step at a time.
                anim.textID = createHappinessText(anim.prevHappinessLevel);
            }
            Display d = dMapper.get(anim.textID);
            d.alpha = prog;
        }

        //spawn the movers
        boolean shouldSpawnMover = anim.moverSpawnDelay <= 0f && moversAreSpawning;
        if (moversAreSpawning) anim.moverSpawnDelay -= world.delta;
        if (shouldSpawnMover) {
            HappinessModifier modifier = anim.modifierQueue.removeIndex(0);
            IntArray includedIndices = new IntArray(totalDFIncrease);
            // The index ranges all start at fatigueCap, the first deep-fatigue slot. With cap 5,
            // SOME covers block 5, HALF covers blocks 5 to 7 (ceil of 2.5 is 3), and FULL covers
            // blocks 5 to 9.
            switch (modifier) {
                case SOME_FATIGUE:
                    includedIndices.add(anim.dummyDogData.fatigueCap);
                    break;
                case HALF_FATIGUE: {
                    int firstIndex = anim.dummyDogData.fatigueCap;
                    int count = (int)Math.ceil(anim.dummyDogData.fatigueCap / 2f);
                    for (int i = firstIndex; i < (firstIndex + count); i++) {
                        includedIndices.add(i);
                    }
                    break;
                }
                case FULL_FATIGUE: {
                    int firstIndex = anim.dummyDogData.fatigueCap;
                    int count = anim.dummyDogData.fatigueCap;
                    for (int i = firstIndex; i < (firstIndex + count); i++) {
                        includedIndices.add(i);
                    }
                    break;
                }
            }
            FatigueBar fb = dest.fatigueBar;
            Position barPos = pMapper.get(anim.fatigueBarID);
            Display barDisplay = dMapper.get(anim.fatigueBarID);
            int firstIndex = includedIndices.first();
            int lastIndex = includedIndices.peek();
            float firstBlockLocalX = fb.getSpriteX(firstIndex);
            float firstBlockLocalY = fb.getSpriteY(firstIndex);
            // The width runs from the first block's left edge to the last block's right edge, then
            // scales by the bar. The bar's full height is used as the range height.
            float rangeW = (fb.getSpriteX(lastIndex) + fb.getSprite(lastIndex).getWidth() - firstBlockLocalX) * fb.getScaleX();
            float rangeH = fb.getHeight() * fb.getScaleY();
            // Local block coordinates are scaled, then shifted by the bar position minus its
            // display pivot, to give the screen point where the range starts.
            float firstBlockScreenX = firstBlockLocalX * fb.getScaleX() + barPos.x - barDisplay.pivotX;
            float firstBlockScreenY = firstBlockLocalY * fb.getScaleY() + barPos.y - barDisplay.pivotY;

            //Spawn fatigue slot movers
            for (int i = 0; i < includedIndices.size; i++) {
                int index = includedIndices.get(i);
                // Every block in the range gets a mover with no start delay, so the whole range is
                // highlighted together with the icon.
                sweatToFatigueAnimSystem.createFatigueSlotMover(fb, false, index, 0f);
            }

            int iconID = createIcon(modifier, firstBlockScreenX, firstBlockScreenY, rangeW, rangeH);
            iconIDs.add(iconID);
            anim.highestHandledBlockIndex = lastIndex;
            // Adding the interval to the delay, instead of setting it, carries any overshoot past
            // zero into the next wait.
            anim.moverSpawnDelay += MOVER_SPAWN_INTERVAL;
        }

        //check icons
        int finishedIcons = 0;
        HappinessLevel[] levels = HappinessLevel.values();
        for (int i = 0; i < existingIconCount; i++) {
            int sweatId = iconIDs.get(i);
            if (sweatId == -1) {
                finishedIcons ++;
            } else if (!world.getEntityManager().isActive(sweatId)) {
                HappinessText text = htMapper.get(anim.textID);
                // When an icon lands, the label moves to the previous HappinessLevel constant in
                // declaration order, and it stays at the first constant once there. For example,
                // ordinal 2 becomes 1, and 0 stays 0.
                HappinessLevel happinessLevel = levels[Range.limit(text.happinessLevel.ordinal() - 1, 0, levels.length-1)];
                text.happinessLevel = happinessLevel;
                text.mainText.setString(happinessLevel.getName());
                text.mainText.setOutlineColor(happinessLevel.getUnOutlinedIconColor());
                createTextBouncer(anim.textID);
                SoundEffectManager.get().playSound(SoundEffect.BASH);
                iconIDs.set(i, -1);
                finishedIcons ++;
            }
        }

        //try despawning
        boolean despawnNow = finishedIcons == iconIDs.size && anim.modifierQueue.size == 0;
        if (despawnNow != dest.shouldDespawn) {
            // As in the baseline fatigue system, a flip of the shared state restarts the countdown
            // at its full duration.
            dest.despawnTime = PostRaceSweatToFatigueAnimSystem.FatigueBarDest.DESPAWN_DUR;
        }
        dest.shouldDespawn = despawnNow;
        if (dest.shouldDespawn) {
            dest.despawnTime -= world.delta;
            Display destDisplay = dMapper.get(anim.fatigueBarID);
            // The label fades with the same alpha as the bar: unchanged for the first half of the
            // countdown, then down to 0. The label fades even when the bar is not set to fade.
            float alpha = Range.clamp(dest.despawnTime / (PostRaceSweatToFatigueAnimSystem.FatigueBarDest.DESPAWN_DUR / 2));
            if (dest.shouldFade) destDisplay.alpha = alpha;
            if (anim.textID != -1) {
                Display d = dMapper.get(anim.textID);
                d.alpha = alpha;
            }
            if (dest.despawnTime <= 0f) {
                if (dest.shouldFade) world.delete(anim.fatigueBarID);
                world.delete(anim.textID);
                world.delete(id);
            }
        }
    }

    /**
     * Each modifier is queued only if it holds for the dummy (post-race) data but did not hold for
     * yesterday's data. So at most three are queued, in SOME, HALF, FULL order.
     */
    public int createAnim (DogData yesterdayDogData, DogData dummyDogData, boolean shouldFadeFatigueBar) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        FatigueToHappyAnim anim = e.create(FatigueToHappyAnim.class);
        anim.shouldFadeFatigueBar = shouldFadeFatigueBar;
        anim.dummyDogData = dummyDogData;
        anim.prevDogData = yesterdayDogData;
        anim.prevDeepFatigue = yesterdayDogData.deepFatigue;
        anim.prevHappinessLevel = HappinessLevel.getHappinessLevel(yesterdayDogData);
        if (!HappinessModifier.SOME_FATIGUE.check(yesterdayDogData) && HappinessModifier.SOME_FATIGUE.check(dummyDogData)) anim.modifierQueue.add(HappinessModifier.SOME_FATIGUE);
        if (!HappinessModifier.HALF_FATIGUE.check(yesterdayDogData) && HappinessModifier.HALF_FATIGUE.check(dummyDogData)) anim.modifierQueue.add(HappinessModifier.HALF_FATIGUE);
        if (!HappinessModifier.FULL_FATIGUE.check(yesterdayDogData) && HappinessModifier.FULL_FATIGUE.check(dummyDogData)) anim.modifierQueue.add(HappinessModifier.FULL_FATIGUE);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * The label is centred on the dest zone's background quad. Its level is stored on the
     * component so the icon checks can step it down from the current value.
     */
    public int createHappinessText (HappinessLevel prevHappinessLevel) {
        Entity destZone = tagManager.getEntity("PostRaceDestZone");
        Position destPos = pMapper.get(destZone);
        CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
        float destW = destDisplay.bgQuad.getWidth();
        float destH = destDisplay.bgQuad.getHeight();

        int id = world.create();
        EntityEdit e = world.edit(id);
        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        HappinessText happinessText = e.create(HappinessText.class);
        display.displayable = happinessText.ns;
        happinessText.mainText.setString(prevHappinessLevel.getName());
        happinessText.mainText.setOutlineColor(prevHappinessLevel.getUnOutlinedIconColor());
        happinessText.happinessLevel = prevHappinessLevel;

        int x = (int)(destPos.x + destW/2);
        int y = (int)(destPos.y + destH/2);
        position.set(x, y);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * barX, barY, barW and barH are the screen rectangle of the highlighted block range, not of
     * the whole bar.
     */
    private int createIcon (HappinessModifier modifier, float barX, float barY, float barW, float barH) {
        Entity destZone = tagManager.getEntity("PostRaceDestZone");
        Position destPos = pMapper.get(destZone);
        CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
        float destW = destDisplay.bgQuad.getWidth();
        float destH = destDisplay.bgQuad.getHeight();

        int id = world.create();
        EntityEdit e = world.edit(id);
        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);

        String str = "";
        switch(modifier){
            case SOME_FATIGUE: str = "Some"; break;
            case HALF_FATIGUE: str = "Half"; break;
            case FULL_FATIGUE: str = "Full"; break;
        }

        Text labelText = new Text(str, Font.TEMPESTA, true);
        labelText.setOutlineColor(Color.DARK_GRAY);
        display.displayable = labelText;

        // Subtracting half the label's size centres it. It starts on the middle of the block range
        // and flies to the middle of the dest zone.
        anim.startX = (int)(barX + barW/2f - labelText.getWidth()/2f);
        anim.startY = (int)(barY + barH/2f - labelText.getHeight()/2f);
        anim.destX = (int)(destPos.x + destW/2f - labelText.getWidth()/2f);
        anim.destY = (int)(destPos.y + destH/2f - labelText.getHeight()/2f);
        position.set(anim.startX, anim.startY);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * A standalone Update entity animates the target's display pivot, then deletes itself after
     * HOLD_DUR.
     */
    public int createTextBouncer (final int targetID) {
        final int id = world.create();
        EntityEdit e = world.edit(id);
        Update update = e.create(Update.class);
        update.action = new Update.Action(){
            float time;
            @Override public void update(World world) {
                time += world.delta;
                float prog = Interpolation.pow2Out.apply(time / HOLD_DUR);
                Display d = dMapper.get(targetID);
                // As prog goes from 0 to 1, the cosine runs from 1 through -1 back to about 0. The
                // pivot offset therefore moves from 1.75 to -1.75 and settles near 0.
                d.pivotY = MathUtils.cos(4.712389f * prog)*1.75f;
                // The pivot is set back to exactly 0 on the final frame, so the label does not
                // keep a small leftover offset.
                if (time >= HOLD_DUR) {
                    world.delete(id);
                    d.pivotY = 0f;
                }
            }
        };

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    public static class FatigueToHappyAnim extends Component {
        public DogData prevDogData;
        public DogData dummyDogData;
        public int prevDeepFatigue;
        public int textID = -1;
        public IntArray iconIDs = new IntArray();
        public HappinessLevel prevHappinessLevel;

        public int fatigueBarID = -1;
        /**
         * The queue is filled once by createAnim, and process removes entries from the front one
         * at a time.
         */
        public Array<HappinessModifier> modifierQueue = new Array<>(3);

        /**
         * Starting at HOLD_DUR makes the first modifier wait that long after the bar finishes
         * moving.
         */
        public float moverSpawnDelay = HOLD_DUR;
        public float barMoveTime;
        public float textSpawnTime;
        public int highestHandledBlockIndex;
        public boolean shouldFadeFatigueBar;
    }

    /**
     * reset does nothing, so a reused instance keeps its NestedSprite and texts.
     * createHappinessText overwrites the main text, its outline colour and the level.
     */
    public static class HappinessText extends PooledComponent {
        public NestedSprite ns = new NestedSprite();
        public Text labelText;
        public Text mainText;
        public HappinessLevel happinessLevel;

        public HappinessText () {
            labelText = new Text("Happiness", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            labelText.setOutline(true);
            labelText.setOutlineColor(Color.DARK_GRAY);
            mainText = new Text(HappinessLevel.GREAT.getName(), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            mainText.setOutline(true);
            mainText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
            // The main text is top-aligned just below the pivot, and the "Happiness" caption sits
            // just above it.
            ns.addSprite(mainText, 0f, -1f);
            ns.addSprite(labelText, 0f, 1f);
        }

        @Override protected void reset () {}
    }
}
