/*
 * Drives a timed level-up celebration for one dog on the post-race screen. createAnim makes an
 * entity holding a LevelUpAnim. Each frame, process advances its clock and checks it against fixed
 * time windows: fade out the dog page, pop in a portrait, grow and fade rays behind it, show a
 * message, then remove everything in reverse order. The portrait, rays and message entities are
 * created lazily the first time their window is active, and their IDs are kept in the component.
 * Every spawned entity joins the "PostRaceAnimGroup" group.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.RaysAnimationSystem;
import com.df.dogsledsaga.utils.DogDataUtils;

@Wire
public class PostRaceLevelUpAnimSystem extends IteratingSystem {
    /**
     * Reads the per-animation state; process needs nothing else to know where in the sequence an
     * entity is.
     */
    ComponentMapper<LevelUpAnim> luaMapper;

    GroupManager groupManager;
    TagManager tagManager;

    ComponentMapper<Display> dMapper;
    ComponentMapper<Portrait> ptMapper;
    ComponentMapper<RaysAnimationSystem.Rays> rMapper;

    /**
     * Scratch color shared by both color lerps in the rays-fading phase, so no Color is allocated
     * per frame.
     */
    Color tmpColor = new Color();

    /**
     * The timings are seconds from the start of the animation. Windows: page fade 0–0.2, portrait
     * spawn 0.133–0.367, rays grow 0.533–0.8, rays fade 0.8–1.0, message in 1.067–1.2, rays out
     * 2.7–2.967, message out 2.967–3.1, portrait out 3.233–3.433. Rays-out ends exactly where
     * message-out begins.
     */
    private static final float PAGE_FADE_DUR = .2f;

    private static final float RAY_START_DELAY = .53333336f;
    private static final float RAY_START_DUR = .26666668f; //grow rays
    private static final float RAY_FADE_START = .8000001f; //when to start fading rays
    private static final float RAY_FADE_DUR = .2f; //how quick to fade rays
    private static final float PORTRAIT_SPAWN_DELAY = .13333334f;
    private static final float PORTRAIT_SPAWN_DUR = .23333333f;
    private static final float MESSAGE_SPAWN_DELAY = 1.0666667f;
    private static final float MESSAGE_SPAWN_DUR = .13333334f; //message bar pops in
    private static final float MESSAGE_HOLD_DUR = 1.5f;
    private static final float RAY_DESPAWN_DELAY = 2.7f;
    private static final float RAY_DESPAWN_DUR = .26666668f;
    private static final float MESSAGE_FADE_DELAY = 2.9666667f;
    private static final float MESSAGE_FADE_DUR = .13333334f;
    private static final float PORTRAIT_FADE_DELAY = 3.2333336f;
    private static final float PORTRAIT_FADE_DUR = .2f;
    public PostRaceLevelUpAnimSystem() {
        super(Aspect.all(LevelUpAnim.class));
    }

    @Override
    protected void process(int id) {
        // The phase flags below use the time at the start of the frame. Each progress value uses
        // totalTime + delta, the time at the end of the frame. So the last frame inside a window
        // computes progress at or past the window end, and the prog == 1 checks can fire. Example:
        // totalTime 0.15 and delta 0.05 give pageIsFading true, and prog = 0.2/0.2 = 1.
        LevelUpAnim anim = luaMapper.get(id);
        float totalTime = anim.totalTime;
        anim.totalTime += world.delta;
        boolean pageIsFading = totalTime < PAGE_FADE_DUR;
        boolean portraitIsSpawning = Range.check(totalTime, PORTRAIT_SPAWN_DELAY, PORTRAIT_SPAWN_DELAY + PORTRAIT_SPAWN_DUR);
        boolean raysAreSpawning = Range.check(totalTime, RAY_START_DELAY, RAY_START_DELAY + RAY_START_DUR);
        boolean raysAreFading = Range.check(totalTime, RAY_FADE_START, RAY_FADE_START + RAY_FADE_DUR);
        boolean messageIsSpawning = Range.check(totalTime, MESSAGE_SPAWN_DELAY, MESSAGE_SPAWN_DELAY + MESSAGE_SPAWN_DUR);
        boolean raysAreDespawning = Range.check(totalTime, RAY_DESPAWN_DELAY, RAY_DESPAWN_DELAY + RAY_DESPAWN_DUR);
        boolean messageIsFading = Range.check(totalTime, MESSAGE_FADE_DELAY, MESSAGE_FADE_DELAY + MESSAGE_FADE_DUR);
        boolean portraitIsFading = Range.check(totalTime, PORTRAIT_FADE_DELAY, PORTRAIT_FADE_DELAY + PORTRAIT_FADE_DUR);
        // After this becomes true, the done block deletes this entity, so the block runs on only
        // one frame.
        boolean done = totalTime > PORTRAIT_FADE_DELAY + PORTRAIT_FADE_DUR;

        // The page fade and the portrait spawn overlap between 0.133 and 0.2 s, so both can run in
        // the same frame.
        if (pageIsFading) {
            float prog = Range.clamp((world.delta + totalTime) / PAGE_FADE_DUR);
            dMapper.get(anim.dogDisplayID).alpha = dMapper.get(anim.dogNameID).alpha = 1f - prog;
            // Mutes the dog display only once the page is fully transparent; the portrait-fade
            // phase unmutes it.
            if (prog == 1f) {
                world.getSystem(DogDisplaySystem.class).setMute(true);
            }
        }

        if (portraitIsSpawning) {
            // -1 marks an entity not yet created. The portrait and its throw sound are made on the
            // first frame of the spawn window.
            if (anim.portraitID == -1) {
                anim.portraitID = createPortrait(anim);
                SoundEffectManager.get().playSound(SoundEffect.THROW);
            }
            Portrait portrait = ptMapper.get(anim.portraitID);
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, PORTRAIT_SPAWN_DELAY, PORTRAIT_SPAWN_DELAY + PORTRAIT_SPAWN_DUR));
            // Scales from 0, set in createPortrait, up to 3 over the spawn window.
            portrait.ns.setScale(Interpolation.backOut.apply(prog) * 3f);
        }
        if (raysAreSpawning) {
            RaysAnimationSystem.Rays rays;
            // Captured before createRays overwrites raysID, so the sound below can tell whether
            // this frame made the rays.
            boolean raysCreated = anim.raysID == -1;
            // The portrait spawn window ends before the rays window starts, so portraitID is
            // already set here.
            if (anim.raysID == -1) {
                anim.raysID = createRays();
                rays = rMapper.get(anim.raysID);
                Portrait portrait = ptMapper.get(anim.portraitID);
                // Inserts the rays into the portrait at sprite index 1, centered on the portrait.
                // Sprite 3 is set to black here, and the rays-fading phase later lerps that same
                // index.
                portrait.ns.insertSprite(1, rays.ns, portrait.ns.getWidth() / 2f, portrait.ns.getHeight() / 2f);
                portrait.ns.getSprite(3).setColor(Color.BLACK);
            } else {
                rays = rMapper.get(anim.raysID);
            }
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, RAY_START_DELAY, RAY_START_DELAY + RAY_START_DUR));
            // The outer radius grows linearly from 0 to SCREEN_FILL_RADIUS across the window.
            rays.outerRadius = Interpolation.linear.apply(0, RaysAnimationSystem.Rays.SCREEN_FILL_RADIUS, prog);
            // The sound fires only on the frame that creates the rays.
            if (raysCreated) {
                SoundEffectManager.get().playSound(SoundEffect.RAYS_BLAST);
            }
        }

        if (raysAreFading) {
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, RAY_FADE_START, RAY_FADE_START + RAY_FADE_DUR));
            RaysAnimationSystem.Rays rays = rMapper.get(anim.raysID);
            Color color = RaysAnimationSystem.Rays.color;
            // Keeps the rays' RGB and moves their alpha from the base color's alpha to 0.5 as prog
            // goes from 0 to 1.
            rays.ns.setColor(tmpColor.set(color).lerp(color.r, color.g, color.b, .5f, prog));
            Portrait portrait = ptMapper.get(anim.portraitID);
            IDisplayable dogSprite = portrait.ns.getSprite(3);
            // Lerps the sprite blacked out during ray spawn toward the given RGB at full alpha.
            dogSprite.setColor(tmpColor.set(Color.BLACK).lerp(0.64705884f, 0.7294118f, 0.8f, 1f, prog));
        }

        if (messageIsSpawning) {
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, MESSAGE_SPAWN_DELAY, MESSAGE_SPAWN_DELAY + MESSAGE_SPAWN_DUR));
            // The message kind comes from anim.type. FATIGUE_CAP is built from dummyDogData, the
            // next-level data; the other two kinds read dogData.
            if (anim.messageID == -1) {
                switch (anim.type) {
                    case SPECIALTY:
                        anim.messageID = createSpecialtyMessage(anim.dogData);
                        break;
                    case FATIGUE_CAP:
                        anim.messageID = createFatigueCapUpMessage(anim.dummyDogData);
                        break;
                    case FAME:
                        anim.messageID = createFameMessage(anim.dogData);
                        break;
                }
            }
            Display display = dMapper.get(anim.messageID);
            display.alpha = prog;
            // Fades the message in while its pivotY eases from 20 to 0 as prog goes from 0 to 1.
            display.pivotY = Interpolation.backOut.apply(20, 0, prog);
        }
        if (raysAreDespawning) {
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, RAY_DESPAWN_DELAY, RAY_DESPAWN_DELAY + RAY_DESPAWN_DUR));
            RaysAnimationSystem.Rays rays = rMapper.get(anim.raysID);
            // Growing the inner radius to SCREEN_FILL_RADIUS hollows out the rays. On the frame
            // prog reaches 1 the rays entity is deleted and raysID goes back to -1.
            rays.innerRadius = Interpolation.linear.apply(0, RaysAnimationSystem.Rays.SCREEN_FILL_RADIUS, prog);
            if (prog == 1) {
                world.delete(anim.raysID);
                anim.raysID = -1;
            }
            // raysExitPlayed keeps the exit sound to the first frame of this window.
            if (!anim.raysExitPlayed) {
                anim.raysExitPlayed = true;
                SoundEffectManager.get().playSound(SoundEffect.RAYS_EXIT);
            }
        }
        if (messageIsFading) {
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, MESSAGE_FADE_DELAY, MESSAGE_FADE_DELAY + MESSAGE_FADE_DUR));
            Display display = dMapper.get(anim.messageID);
            display.alpha = 1f - prog;
            // Deletes the message once it is fully faded, and resets messageID so the deletion
            // happens only once.
            if (prog == 1 && anim.messageID != -1) {
                world.delete(anim.messageID);
                anim.messageID = -1;
            }
        }
        if (portraitIsFading) {
            float prog = Range.clamp(Range.toScale(world.delta + totalTime, PORTRAIT_FADE_DELAY, PORTRAIT_FADE_DELAY + PORTRAIT_FADE_DUR));
            dMapper.get(anim.portraitID).alpha = 1f - prog;
            // The dog page reappears only in the last three quarters of the portrait fade.
            // Example: prog 0.625 maps through toScale(.25, 1) to 0.5 alpha, and prog 0.25 or less
            // gives 0.
            dMapper.get(anim.dogDisplayID).alpha = dMapper.get(anim.dogNameID).alpha = Range.clamp(Range.toScale(prog, .25f, 1f));
            // Called on every frame of this window, not only the first.
            world.getSystem(DogDisplaySystem.class).setMute(false);
        }

        // Deletes the portrait and this animation entity. The page alphas are forced to 1 in case
        // the final portrait-fade frame left them short of 1.
        if (done) {
            world.delete(anim.portraitID);
            world.delete(id);
            Display display = dMapper.get(anim.dogNameID);
            dMapper.get(anim.dogDisplayID).alpha = 1f;
            display.alpha = 1f;
        }
    }


    //-----------------------------------------------------------------
    // Display
    //-----------------------------------------------------------------
    public int createAnim(LevelUpType levelUpType, DogData dogData, DogData dummyDogData, DogData yesterdayDogData, int dogDisplayID, int dogNameID) {
        // Only builds the LevelUpAnim state; process creates the portrait, rays and message later.
        // dogDisplayID and dogNameID must be existing entities with a Display, because process
        // writes their alpha.
        int id = world.create();
        EntityEdit e = world.edit(id);
        LevelUpAnim anim = e.create(LevelUpAnim.class);
        anim.type = levelUpType;
        anim.dogData = dogData;
        anim.dummyDogData = dummyDogData;
        anim.yesterdayDogData = yesterdayDogData;
        anim.dogDisplayID = dogDisplayID;
        anim.dogNameID = dogNameID;
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * Builds the portrait from dummyDogData and centers it using its unscaled size. The center
     * origin makes later scaling grow outward from the middle, and scale 0 keeps it invisible
     * until the spawn phase.
     */
    private int createPortrait(LevelUpAnim anim) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        Portrait portrait = e.create(Portrait.class);
        NestedSprite ns = DogPortraitFactory.createDogPortrait(anim.dummyDogData);
        portrait.ns = ns;
        display.displayable = ns;
        position.set(GameRes.MIDDLE_X - ns.getWidth() / 2f, GameRes.MIDDLE_Y - ns.getHeight() / 2f);
        ns.setOriginCenter();
        ns.setScale(0);
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * Only the outer radius is set here; process grows it and later the inner radius.
     */
    private int createRays() {
        int id = world.create();
        EntityEdit e = world.edit(id);
        RaysAnimationSystem.Rays rays = e.create(RaysAnimationSystem.Rays.class);
        rays.outerRadius = 0;
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * Stacks the fatigue bar at y 0, the "UP" text 2 px above it, and the label 2 px above that.
     * The bar and "UP" are offset to center within the widest element. The label is placed at
     * maxW/2 because its own alignment is CENTER.
     */
    private int createFatigueCapUpMessage(DogData dogData) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Text labelText = new Text("Fatigue\nCapacity", Font.TEMPESTA);
        labelText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        labelText.setLineHeight(7);
        labelText.setOutline(true);
        labelText.setOutlineColor(Color.DARK_GRAY);

        Text biggerText = new Text("UP", Font.RONDA_BOLD);
        biggerText.setOutline(true);
        biggerText.setOutlineColor(Color.DARK_GRAY);

        FatigueBar fatigueBar = new FatigueBar(dogData);
        int maxW = (int) Math.max(labelText.getWidth(), Math.max(biggerText.getWidth(), fatigueBar.getWidth()));

        NestedSprite ns = new NestedSprite();
        ns.addSprite(fatigueBar, (int) ((maxW - fatigueBar.getWidth()) / 2f), 0);
        ns.addSprite(biggerText, (int) ((maxW - biggerText.getWidth()) / 2f), ns.getHeight() + 2);
        ns.addSprite(labelText, (int) (maxW / 2f), ns.getHeight() + 2);
        ns.setScale(2f);

        Display display = e.create(Display.class);
        display.displayable = ns;
        Position position = e.create(Position.class);
        // Centers on screen using the scaled size, since the sprite is drawn at scale 2.
        position.x = GameRes.MIDDLE_X - (int) (ns.getWidth() * ns.getScaleX() / 2f);
        position.y = GameRes.MIDDLE_Y - (int) (ns.getHeight() * ns.getScaleY() / 2f);

        //after a short wait, raise the bar to the new cap and drop the two new slots in one after the other
        Update update = e.create(Update.class);
        // After 0.267 s, recomputes fatigueCap from fatigueCapExp and refreshes the bar. It then
        // starts drop-in animations for slots cap-1 and 2·cap-1, the second 0.267 s later; with
        // cap 5 these are slots 4 and 9. Removing Update makes this run once.
        update.action = new Update.Action() {
            float time;
            float addSlotTime = 0.26666668f;

            @Override
            public void update(World world) {
                time += world.delta;
                if (time >= addSlotTime) {
                    dogData.fatigueCap = DogDataUtils.getFatigueCap(dogData.fatigueCapExp);
                    fatigueBar.setFromDogData(dogData);
                    createFatigueSlotMover(fatigueBar, dogData.fatigueCap - 1, 0);
                    createFatigueSlotMover(fatigueBar, dogData.fatigueCap * 2 - 1, 0.26666668f);
                    world.edit(id).remove(Update.class);
                }
            }
        };
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * Centers any displayable on screen by its scaled size. Example: width 40 at scale 2 gives x =
     * MIDDLE_X - 40.
     */
    private int createBasicMessage(IDisplayable displayable) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        Display display = e.create(Display.class);
        display.displayable = displayable;
        Position position = e.create(Position.class);
        position.x = GameRes.MIDDLE_X - (int) (displayable.getWidth() * displayable.getScaleX() / 2f);
        position.y = GameRes.MIDDLE_Y - (int) (displayable.getHeight() * displayable.getScaleY() / 2f);
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    /**
     * The "LVL n" text sits at y 0 with the label 2 px above it. Both are center-aligned at
     * maxW/2. Origin 0,0 makes the scale of 2 extend from the bottom-left corner, which matches
     * the scaled-size centering in createBasicMessage.
     */
    private int createSpecialtyMessage(DogData dogData) {
        NestedSprite ns = new NestedSprite();
        Specialty specialty = dogData.specialty;
        int lvl = dogData.specialtyLvl;
        Text labelText = new Text(specialty.getName() + "\nSpecialty", Font.TEMPESTA);
        labelText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        labelText.setLineHeight(7);
        labelText.setOutline(true);
        labelText.setOutlineColor(Color.DARK_GRAY);
        Text biggerText = new Text("LVL " + lvl, Font.RONDA_BOLD);
        biggerText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        biggerText.setOutline(true);
        biggerText.setOutlineColor(Color.DARK_GRAY);
        int maxW = (int) Math.max(labelText.getWidth(), biggerText.getWidth());

        ns.addSprite(biggerText, maxW / 2f, 0);
        ns.addSprite(labelText, maxW / 2f, ns.getHeight() + 2);
        ns.setOrigin(0, 0);
        ns.setScale(2f);

        return createBasicMessage(ns);
    }

    private int createFameMessage(DogData dogData) {
        NestedSprite ns = new NestedSprite();
        // The shown level comes from DogDataUtils.getFameLvl applied to the dog's fame, not from a
        // stored level.
        int fameLvl = DogDataUtils.getFameLvl(dogData.fame);
        Text labelText = new Text("Fame", Font.TEMPESTA);
        labelText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        labelText.setLineHeight(7);
        labelText.setOutline(true);
        labelText.setOutlineColor(Color.DARK_GRAY);
        Text biggerText = new Text("LVL " + fameLvl, Font.RONDA_BOLD);
        biggerText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        biggerText.setOutline(true);
        biggerText.setOutlineColor(Color.DARK_GRAY);
        int maxW = (int) Math.max(labelText.getWidth(), biggerText.getWidth());

        ns.addSprite(biggerText, maxW / 2f, 0);
        ns.addSprite(labelText, maxW / 2f, ns.getHeight() + 2);
        ns.setOrigin(0, 0);
        ns.setScale(2f);

        return createBasicMessage(ns);
    }

    /**
     * Animation to drop new fatigue slot into place.
     */
    private int createFatigueSlotMover(FatigueBar fatigueBar, int slotToMove, float delay) {
        int id = world.create();
        EntityEdit e = world.edit(id);
        // Hides the slot at once so it does not show during the delay before its drop starts.
        fatigueBar.setSpriteAlpha(slotToMove, 0f);
        e.create(Update.class).action = new Update.Action() {
            float time;
            float startY;
            boolean started;

            @Override
            public void update(World world) {
                // The local time is the elapsed time before this frame minus the delay. It is
                // positive only after the delay has passed.
                final float time = this.time - delay;
                this.time += world.delta;
                if (time > 0) {
                    // On the first active frame, plays the sound and records the slot's resting y,
                    // which the drop offsets from.
                    if (!started) {
                        SoundEffectManager.get().playSound(SoundEffect.THROW);
                        startY = fatigueBar.getSpriteY(slotToMove);
                        started = true;
                    }
                    // prog is not clamped. On the final frame it can exceed 1, but the snap block
                    // below then sets the exact resting y and alpha 1.
                    float prog = time / 0.2f;
                    // The slot starts 10 px below its resting y and eases to an offset of 0 over
                    // 0.2 s.
                    float yOffset = Interpolation.backOut.apply(-10, 0, prog);
                    fatigueBar.setSpriteY(slotToMove, startY + yOffset);
                    fatigueBar.setSpriteAlpha(slotToMove, prog);
                }
                // Ends the mover 0.2 s after its delay. Since the active branch runs first, startY
                // is captured even when one frame jumps past the whole window.
                if (time >= 0.2f) {
                    world.delete(id);
                    fatigueBar.setSpriteY(slotToMove, startY);
                    fatigueBar.setSpriteAlpha(slotToMove, 1);
                }
            }
        };
        groupManager.add(world.getEntity(id), "PostRaceAnimGroup");
        return id;
    }

    public enum LevelUpType {SPECIALTY, FATIGUE_CAP, FAME}

    /**
     * One instance per running animation. Entity IDs of -1 mean not created yet or already
     * deleted. totalTime is the only clock that process reads.
     */
    public static class LevelUpAnim extends Component {
        public float totalTime;
        public LevelUpType type;
        public DogData dogData;
        public DogData dummyDogData; //this is the "next level" dog data
        public DogData yesterdayDogData;
        public int dogDisplayID = -1;
        public int dogNameID = -1;
        public int portraitID = -1;
        public int raysID = -1;
        public int messageID = -1;
        /**
         * Set once the rays exit sound has played, so it is not replayed on later frames of the
         * despawn window.
         */
        public boolean raysExitPlayed;
    }

    /**
     * Holds the portrait's NestedSprite so process can scale it, insert the rays and recolor its
     * sprites.
     */
    public static class Portrait extends Component {
        NestedSprite ns;
    }
}
