/*
 * Runs a per-dog post-race sequence. A favourite-thing icon is spawned and a "days since fav"
 * counter fades in at the centre of the destination zone. When the icon entity goes inactive, the
 * counter is set to zero. If that changes the dog's happiness level, the counter slides away and a
 * happiness text takes its place. createAnim builds the controlling FavThingAnim entity, and
 * process turns that component's timers and entity IDs into per-frame flags, with -1 meaning an
 * entity is not created yet or already finished. Happiness text creation and bounce effects come
 * from PostRaceDeepFatigueToHappinessSystem.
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
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;

@Wire
public class PostRaceFavThingAnimSystem extends IteratingSystem {
    
    /**
     * Timers add world.delta, so these are in the same units; for example 2/15 is about 0.133 and
     * HAPPINESS_DELAY is 0.3.
     */
    private static final float DAYS_TEXT_SPAWN_DELAY = 2.0f / 15;
    private static final float TEXT_SPAWN_DUR = 0.1f;
    private static final float TEXT_FADE_DELAY = 4.0f / 15;
    private static final float TEXT_FADE_DUR = 3.0f / 15;
    private static final float HAPPINESS_DELAY = 4.5f / 15;

    ComponentMapper<FavThingAnim> ftaMapper;
    ComponentMapper<DaysText> dtMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<PostRaceDeepFatigueToHappinessSystem.HappinessText> htMapper;

    TagManager tagManager;
    GroupManager groupManager;

    public PostRaceFavThingAnimSystem() {
        super(Aspect.all(FavThingAnim.class));
    }

    @Override
    protected void process(final int eID) {
        FavThingAnim anim = ftaMapper.get(eID);

        // Runs on the first processed frame only, so the chime plays and the icon is created
        // exactly once per animation.
        if (!anim.hasSpawnedIcon) {
            SoundEffectManager.get().playSound(SoundEffect.FAV_CHIME);
            anim.iconID = createFavIcon();
            anim.hasSpawnedIcon = true;
        }
        // The delay stops decreasing once it reaches zero or below, and the days text appears from
        // that frame on.
        if (anim.daysSpawnDelay > 0) {
            anim.daysSpawnDelay -= world.delta;
        }

        // The icon carries a PostRaceUnitIconAnim component. This system only watches for that
        // entity to become inactive. Because iconID is cleared to -1 in the block below, this flag
        // is true for a single frame.
        boolean iconJustDespawned = anim.iconID != -1 && !world.getEntityManager().isActive(anim.iconID);
        boolean daysTextIsSpawning = anim.daysSpawnDelay <= 0 && anim.daysSpawnTime < TEXT_SPAWN_DUR;
        // Becomes true only after the despawn block has reset iconID, because iconID starts at -1
        // before the icon exists and hasSpawnedIcon guards that case.
        boolean iconComplete = anim.hasSpawnedIcon && anim.iconID == -1;
        // The window is TEXT_SPAWN_DUR + HAPPINESS_DELAY = 0.4. Once happinessPhaseTime passes it,
        // the happiness text stays at full alpha.
        boolean happyTextIsSpawning = anim.happinessChagned && iconComplete && anim.happinessPhaseTime < TEXT_SPAWN_DUR + HAPPINESS_DELAY;
        // daysTextID returns to -1 only after the Update action deletes the days text and
        // dayTextJustDespawned handles it, so this marks the end of the happiness path.
        boolean happyStepComplete = anim.happinessChagned && anim.daysTextID == -1;
        boolean dayTextJustDespawned = anim.daysTextID != -1 && !world.getEntityManager().isActive(anim.daysTextID);
        // Without a happiness change, the sequence starts fading as soon as the icon is done. With
        // a change, it waits until the days text has left.
        boolean animIsDespawning = (happyStepComplete || (!anim.happinessChagned && iconComplete));

        if (daysTextIsSpawning) {
            if (anim.daysTextID == -1) {
                // Created on the first spawning frame. Alpha is set in the same frame below, so
                // the text never shows at its default alpha first.
                anim.daysTextID = createDaysText(anim.prevDaysSinceFav);
            }
            anim.daysSpawnTime += world.delta;
            // Alpha ramps over TEXT_SPAWN_DUR. With delta 0.05, it goes to 0.5 and then to 1.0.
            dMapper.get(anim.daysTextID).alpha = Range.clamp(anim.daysSpawnTime / TEXT_SPAWN_DUR);
        }

        if (iconJustDespawned) {
            SoundEffectManager.get().playSound(SoundEffect.BASH);
            DaysText daysText = dtMapper.get(anim.daysTextID);
            // The counter resets to zero. It is also written to dogData, so the happiness level
            // computed below sees the reset.
            daysText.days = 0;
            anim.dogData.daysSinceFav = daysText.days;
            daysText.mainText.setString(String.valueOf(daysText.days));
            // Green while days is below favThingHappinessDur, otherwise red. With days just set to
            // 0, it is green whenever that duration is positive.
            daysText.mainText.setOutlineColor(daysText.days < HappinessLevel.favThingHappinessDur ? CommonColor.DARK_GREEN_VAL.get() : CommonColor.DARK_RED_VAL.get());
            // Compares against the level captured in createAnim before the reset. This single
            // result decides which of the two endings runs.
            anim.happinessChagned = HappinessLevel.getHappinessLevel(anim.dogData) != anim.prevHappinessLevel;
            world.getSystem(PostRaceDeepFatigueToHappinessSystem.class).createTextBouncer(anim.daysTextID);
            anim.iconID = -1;
        }

        if (happyTextIsSpawning) {
            anim.happinessPhaseTime += world.delta;
            // The happiness text waits HAPPINESS_DELAY after the icon finishes. It then fades in
            // over TEXT_SPAWN_DUR while the days text starts moving.
            float time = anim.happinessPhaseTime - HAPPINESS_DELAY;
            if (time > 0) {
                if (anim.happinessTextID == -1) {
                    // The text first shows the previous level. It is rewritten to the new level
                    // only when the days text has gone.
                    anim.happinessTextID = world.getSystem(PostRaceDeepFatigueToHappinessSystem.class).createHappinessText(anim.prevHappinessLevel);
                    startDaysTextToHappyAnim(anim.daysTextID);
                }
                dMapper.get(anim.happinessTextID).alpha = Range.clamp(time / TEXT_SPAWN_DUR);
            }
        }

        // Fires once, after the Update action from startDaysTextToHappyAnim deletes the days text.
        // This is when the new happiness value is stored on the dog and revealed.
        if (dayTextJustDespawned) {
            HappinessLevel happinessLevel = HappinessLevel.getHappinessLevel(anim.dogData);
            anim.dogData.happiness = happinessLevel.getValue();
            PostRaceDeepFatigueToHappinessSystem.HappinessText happinessText = htMapper.get(anim.happinessTextID);
            happinessText.happinessLevel = happinessLevel;
            happinessText.mainText.setString(happinessLevel.getName());
            happinessText.mainText.setOutlineColor(happinessLevel.getUnOutlinedIconColor());
            world.getSystem(PostRaceDeepFatigueToHappinessSystem.class).createTextBouncer(anim.happinessTextID);
            SoundEffectManager.get().playSound(SoundEffect.BASH);
            // Clearing the ID turns happyStepComplete on, which starts the despawn phase.
            anim.daysTextID = -1;
        }

        if (animIsDespawning) {
            anim.despawnTimer += world.delta;
            // Fades whichever text is still showing. In the changed path the days text has already
            // been deleted.
            int textID = anim.happinessChagned ? anim.happinessTextID : anim.daysTextID;
            if (anim.despawnTimer > TEXT_FADE_DELAY) {
                Display textDisplay = dMapper.get(textID);
                // The fade runs from despawnTimer 4/15 (about 0.267) to 7/15 (about 0.467), ending
                // at alpha 0.
                textDisplay.alpha = Range.clamp(1 - Range.toScale(anim.despawnTimer, TEXT_FADE_DELAY, TEXT_FADE_DELAY + TEXT_FADE_DUR));
            }
            if (anim.despawnTimer > TEXT_FADE_DELAY + TEXT_FADE_DUR) {
                // Deletes the controller together with the visible text. By now the icon is
                // inactive and any days text is gone.
                world.delete(eID);
                world.delete(textID);
            }
        }

    }

    /**
     * Returns the controller entity. dogData is the object this animation writes to: daysSinceFav
     * becomes 0 and happiness is updated. prevHappinessLevel is read from it before either change.
     */
    public int createAnim(int prevDaysSinceFav, DogData dummyDogData) {
        int id = world.create();

        EntityEdit e = world.edit(id);

        FavThingAnim anim = e.create(FavThingAnim.class);
        anim.dogData = dummyDogData;
        anim.prevDaysSinceFav = prevDaysSinceFav;
        anim.prevHappinessLevel =  HappinessLevel.getHappinessLevel(dummyDogData);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

        return id;
    }

    /**
     * Places the icon at the zone tagged PostRaceUnitIconZone and aims it at the centre of
     * PostRaceDestZone. Both tags must be registered before this runs.
     */
    private int createFavIcon() {
        CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay;
        float destW;
        float destH;
        Entity destZone = tagManager.getEntity("PostRaceDestZone");
        Position destPos = pMapper.get(destZone);
        destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
        destW = destDisplay.bgQuad.getWidth();
        destH = destDisplay.bgQuad.getHeight();

        Position startPos = pMapper.get(tagManager.getEntity("PostRaceUnitIconZone"));

        int id = world.create();

        EntityEdit e = world.edit(id);

        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);

        Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("fav-icon");
        sprite.setScale(2);
        sprite.setOrigin(0, 0);
        display.displayable = sprite;

        anim.startX = (int) startPos.x;
        anim.startY = (int) startPos.y;
        // The scaled sprite is centred in the zone. For example, destPos.x 100, destW 60 and
        // sprite width 8 at scale 2 give 100 + 30 - 8 = 122.
        anim.destX = (int) (destPos.x + destW / 2 - (sprite.getWidth() * sprite.getScaleX()) / 2);
        anim.destY = (int) (destPos.y + destH / 2 - (sprite.getHeight() * sprite.getScaleY()) / 2);

        position.set(anim.startX, anim.startY);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

        return id;
    }

    /**
     * The days text is positioned at the zone's centre point with no size offset, since its texts
     * are centre-aligned horizontally.
     */
    private int createDaysText(int prevDaysSinceFav) {
        CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay;
        float destW;
        float destH;
        Entity destZone = tagManager.getEntity("PostRaceDestZone");
        Position destPos = pMapper.get(destZone);
        destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
        destW = destDisplay.bgQuad.getWidth();
        destH = destDisplay.bgQuad.getHeight();

        int id = world.create();

        EntityEdit e = world.edit(id);

        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        DaysText daysText = e.create(DaysText.class);

        display.displayable = daysText.ns;
        daysText.mainText.setString(String.valueOf(prevDaysSinceFav));
        // days mirrors the shown number so that the despawn step can change both together.
        daysText.days = prevDaysSinceFav;

        int x = (int) (destPos.x + destW / 2);
        int y = (int) (destPos.y + destH / 2);

        position.set(x, y);

        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");

        return id;
    }

    /**
     * Attaches an Update action that moves the days text up to the unit icon zone's y. The text
     * holds there, drops back to its original y, then deletes itself, which is what process
     * detects as dayTextJustDespawned.
     */
    private void startDaysTextToHappyAnim(int daysTextID) { 
        Position position = pMapper.get(daysTextID);
        float destY = position.y;
        Position startPos = pMapper.get(tagManager.getEntity("PostRaceUnitIconZone"));
        float startY  = startPos.y;
        // The captured Position is the live component, so the action moves the entity directly
        // each frame.
        Update update = world.edit(daysTextID).create(Update.class);

        update.action = new Update.Action() {

            final float toStartDur = 2.0f / 12;
            final float holdDur = 4.0f / 15;
            final float toDestDur = 3.0f / 15;

            float toStartTime;
            float holdTime;
            float toDestTime;

            @Override
            public void update(World world) {
                if (toStartTime < toStartDur) {
                    toStartTime += world.delta;
                    float prog = Range.clamp(toStartTime / toStartDur);
                    // Sine easing from the text's own y to the icon zone y over toStartDur.
                    position.y = Interpolation.sine.apply(destY, startY, prog);
                } else if (holdTime < holdDur) {
                    holdTime += world.delta;
                } else if (toDestTime < toDestDur) {
                    toDestTime += world.delta;
                    float prog = Range.clamp(toDestTime / toDestDur);
                    // pow2In accelerates the return. The entity is deleted on the frame progress
                    // reaches 1, and later frames do nothing once all three timers are full.
                    position.y = Interpolation.pow2In.apply(startY, destY, prog);
                    if (prog >= 1) {
                        world.delete(daysTextID);
                    }
                }
            }

        };
    }

    /**
     * Holds all state for one sequence. The ID fields start at -1 as "no entity" markers, and the
     * float timers only increase during their phase.
     */
    public static class FavThingAnim extends Component {
        public DogData dogData;
        public int prevDaysSinceFav;
        public float daysSpawnDelay = DAYS_TEXT_SPAWN_DELAY;
        public float daysSpawnTime;
        public boolean hasSpawnedIcon;
        public int iconID = -1;
        public int daysTextID = -1;
        public int happinessTextID = -1;
        public float happinessPhaseTime;
        /**
         * Set only in the icon-despawn step. It selects between the happiness path and the direct
         * fade for the rest of the sequence.
         */
        public boolean happinessChagned;
        public float despawnTimer;
        public HappinessLevel prevHappinessLevel;
    }

    /**
     * A nested display with the number placed just above the "Days since fav" label. The number is
     * top-aligned, and both texts are outlined.
     */
    public static class DaysText extends PooledComponent {
        public NestedSprite ns = new NestedSprite();
        public Text labelText = new Text("Days since fav", Font.TEMPESTA, HAlignment.CENTER);
        public Text mainText;
        public int days;

        public DaysText() {
            labelText.setOutline(true);
            labelText.setOutlineColor(Color.DARK_GRAY);
            mainText = new Text("0", Font.RONDA_BOLD, HAlignment.CENTER);
            mainText.setOutline(true);
            mainText.setOutlineColor(CommonColor.DARK_GREEN_VAL.get());
            mainText.setVAlignment(VAlignment.TOP);
            ns.addSprite(mainText, 0, -1);
            ns.addSprite(labelText, 0, 1);
        }

        @Override
        protected void reset() {

        }
    }
}
