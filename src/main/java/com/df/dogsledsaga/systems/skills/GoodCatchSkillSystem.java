/*
 * Runs a team-wide food-catching mode. Every entity with GoodCatchSkill takes part whenever any
 * dog owning the GOOD_CATCH skill has it active, and the owner's skill ends after TIME seconds.
 * While the mode is on, untargeted dogs randomly move their heads into READY every ANIM_INTERVAL
 * if hungry. A grounded dog that focuses food locks onto it, makes itself and the dog behind
 * tug-immune, and slides toward the food, adding the slide to offset. When the food is gone, the
 * immunity is lifted and the dog eases back by MOTION_RATE per frame until offset is zero.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.utils.ImmutableBag;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogFoodCollision;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.PositionDrift;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.skills.GoodCatchSkill;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.race.FoodSystem;

@Wire
public class GoodCatchSkillSystem extends GamePausableProcessingSystem {
    /**
     * The skill lasts 16 seconds of active time.
     */
    private static final float TIME = 9f + 7f;
    private static final float ANIM_INTERVAL = 1f / 3f;
    private static final float MOTION_RATE = 1f;

    ComponentMapper<Skill> sMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<GoodCatchSkill> gcsMapper;
    ComponentMapper<DogFoodCollision> dfcMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<RaceDog> rdMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<ParentPosition> ppMapper;
    ComponentMapper<Hunger> hMapper;
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<Jumper> jMapper;
    ComponentMapper<PositionDrift> pdMapper;

    FoodSystem foodSystem;

    GroupManager groupManager;

    public GoodCatchSkillSystem(IPausableScreen raceScreen) {
        super(Aspect.all(GoodCatchSkill.class), raceScreen);
    }

    /**
     * The method scans the whole "Dogs" group and is called once per processed entity, so it stays
     * true for every dog while any owner's skill is active.
     */
    boolean isActiveForAnyDog() {
        ImmutableBag<Entity> dogEntities = groupManager.getEntities("Dogs");
        for (int i = 0; i < dogEntities.size(); i++) {
            Entity entity = dogEntities.get(i);
            if (ddMapper.get(entity).skillType == SkillType.GOOD_CATCH && sMapper.get(entity).active) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        GoodCatchSkill gcSkill = gcsMapper.get(e);
        boolean isSkillOwner = ddMapper.get(e).skillType == SkillType.GOOD_CATCH;
        // Only the owning dog ends the skill; the other dogs just read its state.
        if (isSkillOwner && skill.active && skill.activeTime > TIME) skill.active = false;

        if (isActiveForAnyDog()) {
            if (!gcSkill.active) {
                // A random start phase keeps the dogs' head animations from moving in step.
                gcSkill.animTimer = Rand.range(ANIM_INTERVAL);
                gcSkill.active = true;
            }

            DogFoodCollision collision = dfcMapper.get(e);
            // A target is taken only on the ground, at height 0, and only once until it is
            // released.
            if (collision.foodFocusedID != -1 && jMapper.get(e).height == 0 && !gcSkill.hasTarget) {
                gcSkill.hasTarget = true;
                PositionDrift drift = pdMapper.get(e);
                if (drift != null) drift.tugImmune = true;
                RaceDog dog = rdMapper.get(e);
                ImmutableBag<Entity> dogs = groupManager.getEntities("Dogs");
                // The group index linePos + 1 is used as the next dog in line; the last dog has
                // nobody behind it.
                if (dog.linePos + 1 < dogs.size()) {
                    drift = pdMapper.get(dogs.get(dog.linePos + 1));
                    if (drift != null) drift.tugImmune = true;
                }
            }

            if (!gcSkill.hasTarget) {
                // The check adds delta before comparing, and subtracting the interval keeps any
                // overshoot, so the head updates about three times a second.
                if (gcSkill.animTimer + world.delta > ANIM_INTERVAL) {
                    DogHead dogHead = dhMapper.get(e);
                    // A dog already READY returns to its rest state; otherwise it has a
                    // one-in-three chance to turn READY, and only when hungry.
                    if (dogHead.state == DogHeadState.READY)
                        DogDisplaySystem.setHeadState(dogHead.restState, dogHead, true);
                    else {
                        boolean look = Rand.chance(ANIM_INTERVAL);
                        if (look && foodSystem.hungryCheck(hMapper.get(e)))
                            DogDisplaySystem.setHeadState(DogHeadState.READY, dogHead);
                    }
                    gcSkill.animTimer -= ANIM_INTERVAL;
                }

                gcSkill.animTimer += world.delta;
            }
        } else if (gcSkill.active) {
            DogHead dogHead = dhMapper.get(e);
            boolean ready = dogHead.state == DogHeadState.READY;
            DogDisplaySystem.setHeadState(dogHead.restState, dogHead, ready);
            gcSkill.active = false;
        }

        if (gcSkill.hasTarget) {
            DogFoodCollision collision = dfcMapper.get(e);
            // -1 means the dog no longer has food in focus, so the lock is released.
            if (collision.foodFocusedID == -1) {
                gcSkill.hasTarget = false;
                PositionDrift drift = pdMapper.get(e);
                if (drift != null) drift.tugImmune = false;
                RaceDog dog = rdMapper.get(e);
                ImmutableBag<Entity> dogs = groupManager.getEntities("Dogs");
                if (dog.linePos + 1 < dogs.size()) {
                    Entity otherDogEntity = dogs.get(dog.linePos + 1);
                    drift = pdMapper.get(otherDogEntity);
                    // The dog behind keeps its immunity if it has a target of its own.
                    if (drift != null && !gcsMapper.get(otherDogEntity).hasTarget)
                        drift.tugImmune = false;
                }
            } else {
                Position dogPos = pMapper.get(e);
                ParentPosition dogParentPos = ppMapper.get(e);
                float dogHeadX = dogPos.x + collision.hitX;
                float foodX = dogHeadX;
                // If the food entity is no longer active, foodX equals the head x, so the step is
                // zero.
                if (world.getEntityManager().isActive(collision.foodFocusedID))
                    foodX = pMapper.get(world.getEntity(collision.foodFocusedID)).x;

                // Each frame closes 20% of the remaining gap: a gap of 10 moves 2, then 1.6, then
                // 1.28.
                float xDelta = (foodX - dogHeadX) * 0.2f;
                dogParentPos.xOffset += xDelta;
                gcSkill.offset += xDelta;
                // xDelta is rescaled from the -1 to 1 span into a body animation rate between 0.5
                // and 2.
                dbMapper.get(e).frameRateCoefficient = (Range.toRange(Range.toScale(xDelta, -1f, 1f), 0.5f, 2f));
            }
        } else if (gcSkill.offset != 0 && jMapper.get(e).height == 0) {
            // ease the dog back to its original position
            ParentPosition dogPos = ppMapper.get(e);
            // A negative offset means the dog slid left, so it moves right by at most MOTION_RATE
            // per frame: -2.5 returns in steps of 1, 1 and 0.5. The animation runs fast when
            // moving right and slow when moving left.
            if (gcSkill.offset < 0) {
                dogPos.xOffset += Math.min(-gcSkill.offset, MOTION_RATE);
                gcSkill.offset = Math.min(gcSkill.offset + MOTION_RATE, 0);
                dbMapper.get(e).frameRateCoefficient = (2f);
            } else {
                dogPos.xOffset -= Math.min(gcSkill.offset, MOTION_RATE);
                gcSkill.offset = Math.max(gcSkill.offset - MOTION_RATE, 0);
                dbMapper.get(e).frameRateCoefficient = (0.5f);
            }

            // The normal animation rate is restored only once the dog is fully back at its
            // original position.
            if (gcSkill.offset == 0) dbMapper.get(e).frameRateCoefficient = (1f);
        }
    }
}
