/*
 * When a dog's active skill finds it hungry, this consumes the skill and schedules a delayed
 * refill of its hunger. The dog's head shakes, an exclamation mark appears, and two countdowns
 * driven by world.delta take over. effectDelay adds 0.45 to 0.6 fullness when it runs out, capped
 * at 1, and resets the hunger rate unless the rate is locked. exclamationTimer hides the mark
 * after one second.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.skills.BlockSpeedDropSkill;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class BlockSpeedDropSkillSystem extends GamePausableProcessingSystem {
    ComponentMapper<BlockSpeedDropSkill> bsdsMapper;
    ComponentMapper<Skill> sMapper;
    ComponentMapper<Hunger> hMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<ExclamationMark> exmMapper;

    public BlockSpeedDropSkillSystem(IPausableScreen raceScreen) {
        super(Aspect.all(BlockSpeedDropSkill.class), raceScreen);
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        BlockSpeedDropSkill bsdSkill = bsdsMapper.get(e);
        if (skill.active) {
            Hunger hunger = hMapper.get(e);
            // The trigger needs both fullness below the mid cutoff and more than 2 seconds of
            // active skill time.
            if (hunger.fullness < Hunger.fullnessCutoffMid && skill.activeTime > 2f) {
                bsdSkill.effectDelay = 0.67f;
                exmMapper.get(e).active = true;
                bsdSkill.exclamationTimer = 1f;
                DogDisplaySystem.setHeadState(DogHeadState.SHAKE, dhMapper.get(e));
                // Turning the skill off makes the trigger fire only once per activation; the
                // timers below keep running anyway.
                skill.active = false;
            }
        }
        // The refill lands on the first frame the delay crosses zero; at 60 frames per second,
        // 0.67 seconds is about 41 frames.
        if (bsdSkill.effectDelay > 0){
            bsdSkill.effectDelay -= world.delta;
            if (bsdSkill.effectDelay <= 0) {
                Hunger hunger = hMapper.get(e);
                hunger.fullness += Rand.range(0.45f, 0.6f);
                hunger.fullness = Range.limit(hunger.fullness, 0f, 1f);
                // The rate drops back to its minimum only when no lock forbids changing it; the
                // fullness gain applies either way.
                if (!hunger.hungerRateIncreaseLock) hunger.rate = Hunger.rateMin;
            }
        }

        if (bsdSkill.exclamationTimer > 0) {
            bsdSkill.exclamationTimer -= world.delta;
            if (bsdSkill.exclamationTimer <= 0) {
                exmMapper.get(e).active = false;
            }
        }
    }
}
