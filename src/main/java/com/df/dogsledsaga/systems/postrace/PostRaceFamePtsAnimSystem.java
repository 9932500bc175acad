/*
 * Plays the fame gain for one dog. A FamePtsAnim entity made by createAnim first fades in a Fame
 * points text at the centre of the PostRaceDestZone layout entity. It then spawns one camera icon
 * every SPAWN_INTERVAL, up to the rounded-up fame gained, each starting at PostRaceUnitIconZone
 * and aimed at the text. When an icon's entity becomes inactive, process adds one point to the
 * shared dummy DogData and refreshes the text. Once all icons are counted, the text fades out and
 * both text and anim entities are deleted.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceFamePtsAnimSystem extends IteratingSystem {

    /**
     * TEXT_SPAWN_DUR sets the text fade-in, the text fade-out and, doubled, the time until
     * deletion.
     */
    private static final float TEXT_SPAWN_DUR = 0.16666667f;
    private static final float SPAWN_INTERVAL = 0.2f;
    ComponentMapper<FamePtsAnim> fpaMapper;
    ComponentMapper<PostRacePerfectCatchAnimSystem.XPText> xptMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Display> dMapper;
    TagManager tagManager;
    GroupManager groupManager;

    public PostRaceFamePtsAnimSystem() {
        super(Aspect.all(FamePtsAnim.class));
    }

    @Override
    protected void process(int id) {
        FamePtsAnim anim = fpaMapper.get(id);
        // The text entity is created on the first frame; -1 marks it as not yet made.
        if(anim.textID == -1) {
            anim.textID = createXPText(anim);
        }
        IntArray iconIDs = anim.iconIDs;

        // Captured before an icon may be added below, so an icon created this frame is not checked
        // for completion until the next frame.
        int existingIconCount = iconIDs.size;
        // Fractional gains round up to a whole icon; e.g. 2.5 points gives 3 icons, and the cap
        // below keeps the final fame at initial plus 2.5.
        int totalFlashes = (int) Math.ceil(anim.famePtsGained);
        boolean textIsSpawning = anim.textSpawnTime < TEXT_SPAWN_DUR;
        boolean iconsAreSpawning = !textIsSpawning;

        if(textIsSpawning){
            float time = anim.textSpawnTime += world.delta;
            dMapper.get(anim.textID).alpha = Range.clamp(time / TEXT_SPAWN_DUR);
        }

        // iconSpawnDelay starts at 0, so the first icon appears on the first frame after the text
        // fade-in completes.
        boolean shouldSpawnIcon = iconsAreSpawning && anim.iconSpawnDelay <= 0f && existingIconCount < totalFlashes;
        if(shouldSpawnIcon){
            Position startPos = pMapper.get(tagManager.getEntity("PostRaceUnitIconZone"));
            Position endPos = pMapper.get(anim.textID);
            // Earlier icons get a larger offset and start higher; with 3 flashes, the icons start
            // 9, 6 and 3 units above the zone.
            int offsetIndex = totalFlashes - existingIconCount;
            int iconID = createIcon(startPos.x, startPos.y + offsetIndex * 3, endPos.x, endPos.y);
            iconIDs.add(iconID);
            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.CAMERA);
            if(iconIDs.size < totalFlashes){
                // Adding to the delay instead of resetting it carries any overshoot forward,
                // keeping the average gap at SPAWN_INTERVAL.
                anim.iconSpawnDelay += SPAWN_INTERVAL;
            }
        }

        if(iconsAreSpawning) {
            anim.iconSpawnDelay -= world.delta;
        }

        int finishedIcons = 0;
        // Slots are set to -1 once counted, so each icon's entity turning inactive awards exactly
        // one point.
        for (int i = 0; i < existingIconCount; i++) {
            int iconId = iconIDs.get(i);
            if (iconId == -1) {
                finishedIcons++;
                continue;
            }
            // if the icon is deleted
            if (!world.getEntityManager().isActive(iconId)) {
                DogData dogData = anim.dummyDogData;
                dogData.fame += 1f;
                dogData.fame = Math.min(dogData.fame, anim.initialFamePts + anim.famePtsGained);
                PostRacePerfectCatchAnimSystem.XPText xpText = xptMapper.get(anim.textID);
                xpText.ptsText.setString(getXPString(anim));
                int initialFameLvl = DogDataUtils.getFameLvl(anim.initialFamePts);
                int currentFameLvl = DogDataUtils.getFameLvl(dogData.fame);
                // Compares against the level at createAnim time; once fame crosses into a higher
                // level, the outline turns goldenrod and stays that way.
                if(currentFameLvl > initialFameLvl){
                    xpText.ptsText.setOutlineColor(Color.GOLDENROD);
                }
                DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
                world.getSystem(PostRaceDeepFatigueToHappinessSystem.class).createTextBouncer(anim.textID);
                iconIDs.set(i, -1);
                finishedIcons++;
            }
        }

        // With zero fame gained, totalFlashes is 0, so this is true on the first frame and the
        // fade-out overrides the fade-in alpha set above.
        boolean despawning = finishedIcons >= totalFlashes;
        if (despawning) {
            anim.despawnTime += world.delta;
            Display destDisplay = dMapper.get(anim.textID);
            destDisplay.alpha = 1f - Range.clamp(anim.despawnTime / TEXT_SPAWN_DUR);
            // The text reaches alpha 0 after TEXT_SPAWN_DUR, and the entities are deleted after
            // twice that, about 0.333 s.
            if(anim.despawnTime >= TEXT_SPAWN_DUR * 2){
                world.delete(anim.textID);
                world.delete(id);
            }
        }
    }

    /**
     * Shows progress within the fame level held at the start, doubling both figures. If that level
     * starts at 10 points and the next at 20, a fame of 13.5 reads 7/20 pts. The level range stays
     * fixed, so after a level-up the first figure can exceed the second.
     */
    private String getXPString(FamePtsAnim anim) {
        int prevFameLvl = DogDataUtils.getFameLvl(anim.initialFamePts);
        int ptsForPrevFameLvl = DogDataUtils.getPointsForFameLvl(prevFameLvl);
        float extraFamePts = anim.dummyDogData.fame - ptsForPrevFameLvl;
        int fameNeeded = DogDataUtils.getPointsForFameLvl(prevFameLvl + 1) - ptsForPrevFameLvl;
        return (int) (2 * extraFamePts) + "/" + fameNeeded * 2 + " pts";
    }

    /**
     * Records only the starting fame and the gain; process creates the text and icons later.
     */
    public int createAnim(DogData dummyDogData, PostRaceDataPayload.PostRaceDogStatBundle statBundle) {
        int id = world.create();
        EntityEdit e = world.edit(id);

        FamePtsAnim anim = e.create(FamePtsAnim.class);
        anim.dummyDogData = dummyDogData;
        anim.initialFamePts = dummyDogData.fame;
        anim.famePtsGained = statBundle.fame;

        groupManager.add(world.getEntity(id), PostRaceDogPageAnimationSystem.POST_RACE_ANIM_GROUP);

        return id;
    }

    private int createXPText(FamePtsAnim anim) {
        Entity destZone = tagManager.getEntity("PostRaceDestZone");
        Position destPos = pMapper.get(destZone);
        CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync destDisplay = destZone.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class);
        float destW = destDisplay.bgQuad.getWidth();
        float destH = destDisplay.bgQuad.getHeight();

        int id = world.create();
        EntityEdit e = world.edit(id);
        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        PostRacePerfectCatchAnimSystem.XPText xpText = e.create(PostRacePerfectCatchAnimSystem.XPText.class);

        display.displayable = xpText.ns;

        String famePtsString = getXPString(anim);
        xpText.labelText.setString("Fame");
        xpText.ptsText.setString(famePtsString);
        int x = (int)(destPos.x + destW / 2f);
        int y = (int)(destPos.y + destH / 2f);
        position.set(x, y);

        groupManager.add(world.getEntity(id), PostRaceDogPageAnimationSystem.POST_RACE_ANIM_GROUP);
        return id;
    }

    /**
     * The PostRaceUnitIconAnim component holds the start and destination for the icon's movement;
     * the Update action here only handles the flash.
     */
    private int createIcon(float spawnerX, float spawnerY, float destX, float destY) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Position position = e.create(Position.class);
        Display display = e.create(Display.class);
        PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim anim = e.create(PostRaceUnitIconAnimSystem.PostRaceUnitIconAnim.class);
        Sprite sprite = TextureAtlasManager.get().createSprite("camera-icon");
        display.displayable = sprite;
        anim.startX = (int) spawnerX;
        anim.startY = (int) spawnerY;
        anim.destX = (int) destX;
        anim.destY = (int) destY;

        e.create(Update.class).action = new Update.Action() {
            float time;
            final float dur = 0.13333334f;
            Color c = new Color(Color.WHITE);

            @Override
            public void update(World world) {
                // Darkens the lighten colour from white to black over 0.133 s along pow2In,
                // reusing one Color, then removes the Update so the flash runs once.
                float prog = Range.clamp((time += world.delta) / dur);
                sprite.setLightenColor(c.set(Color.WHITE).lerp(Color.BLACK, Interpolation.pow2In.apply(prog)));
                if(prog >= 1f){
                    world.edit(id).remove(Update.class);
                }
            }
        };
        position.set(anim.startX, anim.startY);

        groupManager.add(world.getEntity(id), PostRaceDogPageAnimationSystem.POST_RACE_ANIM_GROUP);

        return id;
    }

    /**
     * textID is -1 until process creates the text; iconIDs holds one slot per spawned icon, each
     * set to -1 once counted.
     */
    public static class FamePtsAnim extends Component {
        public DogData dummyDogData;
        public int textID = -1;
        public float textSpawnTime;
        public float iconSpawnDelay;
        public IntArray iconIDs = new IntArray();
        public float initialFamePts;
        public float famePtsGained;
        public float despawnTime;
    }
}
