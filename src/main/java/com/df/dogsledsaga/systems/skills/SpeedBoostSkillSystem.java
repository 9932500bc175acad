/*
 * While an entity's Skill is active, its speed is multiplied by BOOST once and a speed ghost is
 * started. When activeTime passes TIME, both active flags are cleared and the same factor is
 * divided back out, for example 1.0 to 1.25 and back to 1.0. The sbSkill.active flag keeps the
 * multiply from repeating each tick. The effect applies only to this dog and not to the team.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.skills.SpeedBoostSkill;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.SpeedGhostSystem;

public class SpeedBoostSkillSystem extends GamePausableProcessingSystem {
    ComponentMapper<Skill> sMapper;
    ComponentMapper<SpeedBoostSkill> sbsMapper;
    ComponentMapper<RaceDog> dMapper;
    SpeedGhostSystem speedGhostSystem;
    private static final float BOOST = 1.25f, TIME = 4.5f;

    public SpeedBoostSkillSystem(IPausableScreen raceScreen) {
        super(Aspect.all(SpeedBoostSkill.class), raceScreen);
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        SpeedBoostSkill sbSkill = sbsMapper.get(e);

        if (skill.active) {
            RaceDog d = dMapper.get(e);
            if (!sbSkill.active) {
                d.skillSpeedBoostActive = true;
              d.speedCoefficient *= BOOST;
              sbSkill.active = true;
              speedGhostSystem.activateSpeedGhost(world.getEntity(e));
            }

            // The end check runs in the same tick as activation too, so a skill that is already
            // past TIME is boosted and restored in one tick.
            if (skill.activeTime > TIME) {
                skill.active = false;
                sbSkill.active = false;
                d.speedCoefficient /= BOOST;
                d.skillSpeedBoostActive = false;
            }
        }
    }
}
