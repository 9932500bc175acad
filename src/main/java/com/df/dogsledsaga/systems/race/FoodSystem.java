/*
 * Moves each thrown food item every frame and settles what happens to it against the race dogs,
 * the ground and an optional tree. process applies constant horizontal speed and constant vertical
 * acceleration, sets the looping spin sound's volume from the food's height, then tests the food
 * against every dog. A dog either turns its head to READY, catches the food or knocks it away with
 * its head. Catches update hunger, counters, fame and favourite-thing triggers. Two catches close
 * together earn a synchronised bonus through quickCatchTimer and prevCatchDogEntity, which carry
 * over between frames; begin refreshes that timer and the cached entities before any food is
 * processed.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Collision;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogFoodCollision;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Fame;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.BottomlessPitFault;
import com.df.dogsledsaga.c.dogs.favorites.ConsecutiveCatchFav;
import com.df.dogsledsaga.c.dogs.favorites.FameFav;
import com.df.dogsledsaga.c.dogs.favorites.FavoriteThing;
import com.df.dogsledsaga.c.dogs.favorites.PerfectCatchFav;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.TeamCamera;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.DeleteAfterPassed;
import com.df.dogsledsaga.c.track.trackEntities.Tree;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.FameTrigger;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.FoodFactory;
import com.df.dogsledsaga.factories.HitEffectFactory;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;
import com.df.dogsledsaga.utils.PrefsUtils;

@Wire
public class FoodSystem extends GamePausableProcessingSystem {
    /**
     * Used as both width and height of the food's hit box in every centered-rectangle collision
     * test below.
     */
    public static final float FOOD_SIZE = 12;
    /**
     * Window in seconds in which a second catch counts as synchronised with the previous one; 1/12
     * s is about five frames at 60 fps.
     */
    private static final float QUICK_CATCH_START_TIME = 1 / 12f;

    CameraFlashSystem cameraFlashSystem;
    GroupManager groupManager;

    ComponentMapper<Food> fMapper;
    ComponentMapper<DogFoodCollision> dfcMapper;
    ComponentMapper<Hunger> hMapper;
    ComponentMapper<Jumper> jMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<RaceDog> dgMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<BottomlessPitFault> bpfMapper;
    ComponentMapper<FavoriteThing> ftMapper;
    ComponentMapper<ConsecutiveCatchFav> ccfMapper;
    ComponentMapper<PerfectCatchFav> pcfMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<Fame> faMapper;
    ComponentMapper<FameFav> ffMapper;
    ComponentMapper<Display> dMapper;

    /**
     * A dog's index in this bag is what food.dogIgnored stores, so the bag's order has to stay the
     * same while food is in the air.
     */
    private ImmutableBag<Entity> dogs;
    /**
     * Six-value shuffle bag that spreads tree-bounce strengths evenly, so the same bounce does not
     * repeat too often.
     */
    private ShuffleBag bounceFunctionBag = new ShuffleBag(6);
    /**
     * When true, hungryCheck reports every dog as hungry, whatever its fullness and rate.
     */
    private boolean overrideReadyCheck;

    /**
     * Stays null until a "Tree" tag is registered; all tree logic in process is skipped while it
     * is null.
     */
    private Tree tree;
    private Position treePosition;
    private Position musherPos;

    /**
     * Counts down in begin; a positive value means a catch happened within the last
     * QUICK_CATCH_START_TIME seconds. It starts at 0, so the first catch of a race can never be
     * synchronised.
     */
    private float quickCatchTimer;
    private Entity prevCatchDogEntity;
    private Array<Entity> prevCatchCrumbsEntities;
    private TerrainCamera terrainCam;
    private int foodsThrown;
    private int foodsCaught;
    private int foodsBopped;
    /**
     * True while the perfect-feeding journal prompt is still owed; cleared after the first perfect
     * catch shows it, so the popup appears at most once per system instance.
     */
    private boolean perfectJournalQueue;

    private TeamCamera teamCam;

    private Sound spinSound;

    /**
     * Only entities with a Food component reach process; the screen is handed to the pausable base
     * class.
     */
    public FoodSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Food.class), raceScreen);
    }

    @Override
    protected void initialize() {
        dogs = super.world.getSystem(GroupManager.class).getEntities("Dogs");

        TeamData teamData = SaveDataManager.get().getTeamData();

        // Decides once, at start-up, whether a perfect catch should add the PERFECT_FEEDING
        // journal prompt.
        perfectJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.PERFECT_FEEDING);
    }

    @Override
    protected void begin() {
        TagManager tm = super.world.getSystem(TagManager.class);

        // The tree is cached the first frame its tag exists, so a tree registered mid-race is
        // still picked up.
        if (tm.isRegistered("Tree") && tree == null) {
            Entity e = tm.getEntity("Tree");
            tree = e.getComponent(Tree.class);
            treePosition = e.getComponent(Position.class);
        }

        if (musherPos == null)
            musherPos = tm.getEntity("Musher").getComponent(Position.class);

        if (terrainCam == null)
            terrainCam = tm.getEntity("Terrain").getComponent(TerrainCamera.class);

        // Decremented once per frame, not once per food, so several foods in the same frame share
        // one window. It keeps falling below zero until the next catch resets it.
        quickCatchTimer -= super.world.delta;

        spinSound = DogSledSaga.instance.soundEffectManager.getSoundInstance(SoundEffect.SPINNING_FOOD);
    }

    @Override
    protected void process(int e) {
        float delta = super.world.getDelta();
        Food food = fMapper.get(e);
        Position position = pMapper.get(e);
        WorldPos worldPos = wpMapper.get(e);

        // A head-bopped food freezes its spin animation.
        if (!food.headBopped)
            food.animatedSprite.advanceTime(delta);

        food.timeAlive += delta;

        // Position and world position get the same offset so the two stay in step.
        worldPos.x += food.vX * delta;
        position.x += food.vX * delta;

        // SUVAT equation to get delta y from initial velocity, acceleration,
        // and time:
        float halfAccel = food.dVY * delta * 0.5f;
        // Example: vY = 100, dVY = -200, delta = 0.1 gives halfAccel = -10 and a rise of (100 -
        // 10) * 0.1 = 9; vY then becomes 80. Velocity is updated after the move because the
        // half-acceleration term needs the velocity from the start of the step.
        worldPos.y += (food.vY + halfAccel) * delta;
        position.y += (food.vY + halfAccel) * delta;
        food.vY += food.dVY * delta;


        // An ID of -1 means no loop is playing yet; with sound off it stays -1 and the check is
        // repeated every frame.
        if (food.spinSoundID == -1 && PrefsUtils.BooleanPref.SOUND_ON.get()) {
            food.spinSoundID = this.spinSound.loop();
            food.prevSpinSoundVol = -1f;
        }

        // Heights at or below 48 play at full volume and heights at or above 96 at 0.33, with the
        // scale clamped to 0..1 in between.
        if (!food.headBopped) {
            final float minPitchY = 48;
            final float maxPitchY = 96;
            float scale = Range.limit(Range.toScale(worldPos.y, minPitchY, maxPitchY), 0, 1);
            float volume = Range.toRange(scale, 1, 0.33f);
            // Volume is only pushed when it moves by more than 0.1. The -1 sentinel guarantees the
            // first update, since every volume here is at least 0.33.
            if (Math.abs(volume - food.prevSpinSoundVol) > 0.1f) {
                if (this.spinSound != null) {
                    this.spinSound.setVolume(food.spinSoundID, volume);
                    food.prevSpinSoundVol = volume;
                }
            }
        }

        // Food that has fallen below the top of layer L2 skips every dog check; it is not removed
        // here.
        boolean foodDestroyed = (position.y < TerrainLayerList.L2.getTop());

        //check vs. each dog
        for (int i = 0; i < this.dogs.size() && !foodDestroyed; i++) {
            // Skips the dog that last head-bopped this food, so the same dog cannot bop it again.
            if (i != food.dogIgnored) {
                Entity dogEntity = this.dogs.get(i);
                RaceDog raceDog = dgMapper.get(dogEntity);
                DogFoodCollision dogFoodCollision = dfcMapper.get(dogEntity);
                Position dogPosition = pMapper.get(dogEntity);
                Hunger dogHunger = hMapper.get(dogEntity);
                DogHead head = dhMapper.get(dogEntity);

                // A hungry dog not yet READY whose ready box overlaps the food turns its head and
                // records the focus. A dog that is already READY, or that fails the hungry check,
                // falls through to the hit-box test instead.
                if (head.state != DogHeadState.READY && this.hungryCheck(dogHunger) && Collision.checkCenteredRectCollision(dogPosition.x + dogFoodCollision.readyX, dogPosition.y + dogFoodCollision.readyY, dogFoodCollision.readyW, dogFoodCollision.readyH, position.x, position.y, FOOD_SIZE, FOOD_SIZE)) {
                    DogDisplaySystem.setHeadState(DogHeadState.READY, head);
                    food.dogsAlerted.add(dogEntity);
                    dogFoodCollision.foodFocusedID = e;
                } else {
                    if (Collision.checkCenteredRectCollision(dogPosition.x + dogFoodCollision.hitX, dogPosition.y + dogFoodCollision.hitY, dogFoodCollision.hitW, dogFoodCollision.hitH, position.x, position.y, FOOD_SIZE, FOOD_SIZE)) {
                        // A dog that is not hungry knocks the food away. A hungry dog with
                        // missCatches set lets the food pass and only loses its catch streak.
                        if (this.hungryCheck(dogHunger)) {
                            if (!raceDog.missCatches) {
                                DogDisplaySystem.setHeadState(DogHeadState.BITE, head);

                                // A catch is perfect only at hunger-rate level 2, at FAST speed,
                                // and when the dog has no active bottomless-pit fault.
                                boolean perfect = HungerSystem.getDogHungerRateLevel(dogHunger) == 2 && HungerSystem.getDogSpeed(dogHunger) == DogSpeed.FAST && (!bpfMapper.has(dogEntity) || !bpfMapper.get(dogEntity).active);

                                raceDog.foodsCaught++;

                                if (perfect) {
                                    raceDog.perfectTimingFoodsCaught++;
                                    raceDog.timeSincePerfectCatch = 0;
                                }

                                if (perfect && this.pcfMapper.has(dogEntity))
                                    PerfectCatchFav.checkTrigger(super.world, ddMapper.get(dogEntity), this.ftMapper.get(dogEntity), this.pcfMapper.get(dogEntity), dogPosition);

                                if (perfect && this.perfectJournalQueue) {
                                    TeamData teamData = SaveDataManager.get().getTeamData();
                                    JournalPrompt newPrompt = new JournalPrompt(GeneralJournalEntry.PERFECT_FEEDING);
                                    teamData.journalPrompts.add(newPrompt);
                                    JournalQuestionPopupSystem.createJournalQuestionPopup(super.world, dogPosition.x + raceDog.nestedSprite.getWidth() / 2, dogPosition.y + 32, null, GeneralJournalEntry.PERFECT_FEEDING);
                                    this.perfectJournalQueue = false;
                                }

                                // A catch always refills fullness. The rate drops to its minimum
                                // unless hungerRateIncreaseLock is set.
                                dogHunger.fullness = 1f;

                                if (!dogHunger.hungerRateIncreaseLock)
                                    dogHunger.rate = Hunger.rateMin;

                                DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.CHOMP);
                                // The catching dog is taken off dogsAlerted before endFood so that
                                // unalertDogs does not reset its streak or change its bite pose.
                                dogFoodCollision.foodFocusedID = -1;
                                food.dogsAlerted.removeValue(dogEntity, false);
                                Array<Entity> crumbsEntities = this.endFood(e, perfect);
                                // Ends the dog loop, so no second dog can catch or bop the same
                                // food.
                                foodDestroyed = true;
                                this.foodsCaught++;
                                dogHunger.foodsCaught++;

                                // The mid-air bonus is added before famePoints is read below, so
                                // it counts toward this catch.
                                if (jMapper.get(dogEntity).height > 0) {
                                    FameSystem.incrementFoodFamePotential(food, FameTrigger.MIDAIR_CATCH);
                                }

                                // Fame is only granted when bounces or a mid-air catch have built
                                // up points on this food. The flash covers the crumbs and the dog.
                                if (food.famePoints > 0) {
                                    DogData dogData = this.ddMapper.get(dogEntity);
                                    float fameGranted = FameSystem.grantFame(faMapper.get(dogEntity), dogData, food.famePoints);

                                    Array<Entity> flashTargets = new Array<>();
                                    flashTargets.addAll(crumbsEntities);
                                    flashTargets.add(dogEntity);
                                    this.cameraFlashSystem.triggerFlash((int) fameGranted, flashTargets);

                                    if (ffMapper.has(dogEntity))
                                        FameFav.checkTrigger(world, dogData, fameGranted, ftMapper.get(dogEntity), ffMapper.get(dogEntity), pMapper.get(dogEntity));
                                }

                                // A second catch inside the window grants SYNCHRONISED_CATCH fame
                                // to both dogs. The flash uses the average, truncated first: fame1
                                // = 10.5 and fame2 = 6.3 give (int) 16.8 = 16, then 16 / 2 = 8.
                                // The timer and previous dog are not reset, so a third catch in
                                // the same window pairs with the same earlier dog.
                                if (this.quickCatchTimer > 0) {
                                    float fame1 = FameSystem.grantFame(faMapper.get(this.prevCatchDogEntity), this.ddMapper.get(this.prevCatchDogEntity), FameTrigger.SYNCHRONISED_CATCH);
                                    float fame2 = FameSystem.grantFame(faMapper.get(dogEntity), this.ddMapper.get(dogEntity), FameTrigger.SYNCHRONISED_CATCH);

                                    Array<Entity> flashTargets = new Array<>();
                                    flashTargets.add(dogEntity);
                                    flashTargets.addAll(crumbsEntities);
                                    flashTargets.add(this.prevCatchDogEntity);
                                    flashTargets.addAll(this.prevCatchCrumbsEntities);

                                    this.cameraFlashSystem.triggerFlash((int) (fame1 + fame2) / 2, flashTargets);

                                    if (ffMapper.has(prevCatchDogEntity)) {
                                        DogData dogData = this.ddMapper.get(prevCatchDogEntity);
                                        FameFav.checkTrigger(world, dogData, fame1, ftMapper.get(prevCatchDogEntity), ffMapper.get(prevCatchDogEntity), pMapper.get(prevCatchDogEntity));
                                    }

                                    if (ffMapper.has(dogEntity)) {
                                        DogData dogData = this.ddMapper.get(dogEntity);
                                        FameFav.checkTrigger(world, dogData, fame2, ftMapper.get(dogEntity), ffMapper.get(dogEntity), pMapper.get(dogEntity));
                                    }
                                } else {
                                    // With no open window, this catch becomes the reference for a
                                    // possible synchronised follow-up.
                                    this.prevCatchDogEntity = dogEntity;
                                    this.prevCatchCrumbsEntities = crumbsEntities;
                                    this.quickCatchTimer = QUICK_CATCH_START_TIME;
                                }

                                // Checked before the increment, so the favourite can only trigger
                                // from a dog's second consecutive catch onward.
                                if (raceDog.consecutiveCatches > 0 && ccfMapper.has(dogEntity))
                                    ConsecutiveCatchFav.checkTrigger(super.world, this.ddMapper.get(dogEntity), this.ftMapper.get(dogEntity), this.ccfMapper.get(dogEntity), dogPosition);

                                raceDog.consecutiveCatches++;
                            } else
                                raceDog.consecutiveCatches = 0;
                        } else {
                            // A dog that is not hungry bops the food with its head instead of
                            // catching it.
                            DogDisplaySystem.setHeadState(DogHeadState.WINCE, head);

                            // Bounces the food up and slows it: vY = -120 becomes 18, and vX is
                            // halved.
                            food.vY = (float) (food.vY * -0.15);
                            food.vX = (float) (food.vX * 0.5);
                            food.dogIgnored = i;
                            food.headBopped = true;

                            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
                            if (this.spinSound != null)
                                this.spinSound.stop(food.spinSoundID);
                            food.prevSpinSoundVol = -1f;

                            // Bopped food can still be caught later by another dog, and this adds
                            // to the fame that catch would earn.
                            FameSystem.incrementFoodFamePotential(food, FameTrigger.HEAD_BOUNCE_CATCH);

                            raceDog.consecutiveCatches = 0;
                            this.foodsBopped++;

                            HitEffectFactory.createHitEffect(super.world, position.x, position.y + 1, ZList.ROPE);
                        }
                    }
                }
            }
        }

        // Food that reaches world y below 0 lands. It becomes a static sprite half sunk into a
        // snow pile, loses Food so this system stops processing it, stops following the team, and
        // is marked for deletion once passed.
        if (worldPos.y < 0) {
            this.unalertDogs(food);

            // The bone sprite and the snow pile share one nested sprite, both offset by half the
            // bone's height so they line up at the ground.
            NestedSprite ns = new NestedSprite();
            ns.addSprite(food.animatedSprite, -food.animatedSprite.getWidth() / 2, -food.animatedSprite.getHeight() / 2);
            Sprite snowPile = DogSledSaga.instance.atlasManager.createSprite("bone-snow-pile");
            ns.addSprite(snowPile, -snowPile.getWidth() / 2, -food.animatedSprite.getHeight() / 2);

            Display display = dMapper.get(e);
            display.displayable = ns;
            display.pivotY = 0;
            display.pivotX = 0;

            if (this.spinSound != null)
                this.spinSound.stop(food.spinSoundID);
            food.prevSpinSoundVol = -1f;

            super.world.edit(e).remove(Food.class).remove(FollowsTeam.class).create(DeleteAfterPassed.class);
            this.groupManager.remove(super.world.getEntity(e), "food");

            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.TREECOLLIDE);
        }

        if (this.tree != null) {
            // The collision line is the tree's x plus a per-type offset taken from
            // Tree.treeCollision.
            float treeCollisionX = this.treePosition.x + Tree.treeCollision[tree.treeType];

            // Only trees whose collision line lies between the musher's x and 639 count.
            // treeBounced ensures each food hits a tree at most once.
            if (!food.treeBounced && Range.check(treeCollisionX, musherPos.x, 639)) {
                float treeTop = Tree.treeHeights[tree.treeType] + this.treePosition.y;

                // pastTree flips once, on the frame the food crosses the collision line. Food
                // below the tree top bounces off it; food above earns OVER_TREE fame.
                if (!food.pastTree && this.isFoodPastTree(position.x)) {
                    food.pastTree = true;

                    if (position.y < treeTop) {
                        DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.TREECOLLIDE);

                        food.treeBounced = true;

                        // The bag's draw divided by its size of 6 gives a scale that is mapped
                        // onto -0.5..0.33. Negative results reverse the food's horizontal
                        // direction, and positive ones slow it.
                        float bounceScale = bounceFunctionBag.grab() / (float) bounceFunctionBag.getSize();
                        float bounceCoefficient = Range.toRange(bounceScale, -0.5f, 0.33f);

                        food.vX *= bounceCoefficient;

                        FameSystem.incrementFoodFamePotential(food, FameTrigger.TREE_BOUNCE);

                        // Restarts the tree's skew animation from the beginning on every hit.
                        this.tree.skewAnimTimer = 0;
                        this.tree.skewAnimActive = true;
                    } else
                        FameSystem.incrementFoodFamePotential(food, FameTrigger.OVER_TREE);
                }
            }
        }
    }

    /**
     * Returns false when there is no tree or when its collision line is outside the musher-to-639
     * range, matching the range test in process.
     */
    private boolean isFoodPastTree(float foodX) {
        boolean foodPast = false;

        if (this.tree != null) {
            float treeCollisionX = this.treePosition.x + Tree.treeCollision[tree.treeType];
            boolean treeInRelevantRange = Range.check(treeCollisionX, musherPos.x, 639);
            foodPast = treeInRelevantRange && foodX > treeCollisionX;
        }

        return foodPast;
    }

    /**
     * Releases any dogs this food alerted, stops its spin loop, deletes the entity and plays the
     * crumble sound. A perfect catch adds a popup and sound. Returns the crumb entities so callers
     * can include them in camera flashes.
     */
    private Array<Entity> endFood(int e, boolean perfect) {
        Food food = this.fMapper.get(e);
        WorldPos worldPos = this.wpMapper.get(e);

        this.unalertDogs(food);
        if (this.spinSound != null)
            this.spinSound.stop(food.spinSoundID);
        super.world.delete(e);
        SoundEffectManager.get().playSound(SoundEffect.CRUMBLE);

        if (perfect) {
            PerfectPopupSystem.createPerfectPopup(super.world, this.pMapper.get(e), worldPos);
            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.PERFECT);
        }

        return FoodFactory.createCrumbs(super.world, this.terrainCam, perfect, worldPos.x, worldPos.y);
    }

    /**
     * Any alerted dog still in READY when the food ends snaps to BITE, unless missCatches is set,
     * and loses its catch streak. Every alerted dog's focus is cleared.
     */
    private void unalertDogs(Food food) {
        for (int i = 0; i < food.dogsAlerted.size; i++) {
            Entity dogEntity = food.dogsAlerted.get(i);
            DogHead head = this.dhMapper.get(dogEntity);
            RaceDog dog = this.dgMapper.get(dogEntity);

            if (head.state == DogHeadState.READY) {
                if (!dog.missCatches)
                    DogDisplaySystem.setHeadState(DogHeadState.BITE, head);

                dog.consecutiveCatches = 0;
            }

            this.dfcMapper.get(dogEntity).foodFocusedID = -1;
        }
    }

    /**
     * A dog counts as hungry when either override is on, when fullness is below the mid cutoff, or
     * when the rate, scaled between rateMin and rateMax, is above the mid cutoff.
     */
    public boolean hungryCheck(Hunger hunger) {
        return hunger.overRideReadyCheck || (hunger.fullness < Hunger.fullnessCutoffMid || Range.toScale(hunger.rate, Hunger.rateMin, Hunger.rateMax) > Hunger.rateCutoffMid || overrideReadyCheck);
    }

    public void setOverrideReadyCheck(boolean overrideReadyCheck) {
        this.overrideReadyCheck = overrideReadyCheck;
    }

    /**
     * Each newly added food counts as thrown. Food spawned already beyond the tree starts with
     * pastTree set, so it earns no tree bonus or bounce.
     */
    @Override
    protected void inserted(int id) {
        float foodX = this.pMapper.get(id).x;
        this.fMapper.get(id).pastTree = this.isFoodPastTree(foodX);

        this.foodsThrown++;
    }

    /**
     * These three counters only ever increase during the system's lifetime; nothing here resets
     * them.
     */
    public int getFoodsCaught() {
        return this.foodsCaught;
    }

    public int getFoodsThrown() {
        return this.foodsThrown;
    }

    public int getFoodsBopped() {
        return this.foodsBopped;
    }
}
