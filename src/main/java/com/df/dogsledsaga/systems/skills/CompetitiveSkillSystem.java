/*
 * Gives a dog a temporary speed boost when the team's racer is close to overtaking the next place.
 * While the skill is active and not yet boosting, it waits until distTillPlaceUp, where -1 means
 * no target, drops below DIST times the team size. It then multiplies speed by BOOST, starts a
 * speed ghost, turns the head to look back and shows an exclamation mark for 1.5 seconds. The
 * boost, and the skill with it, ends once the racer has placed up or after MAX_TIME seconds. The
 * team's Racer and Team components are fetched by tag on the first begin and then cached.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.skills.CompetitiveSkill;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.SpeedGhostSystem;

@Wire
public class CompetitiveSkillSystem extends GamePausableProcessingSystem {

    ComponentMapper<Skill> sMapper;
    ComponentMapper<CompetitiveSkill> csMapper;
    ComponentMapper<RaceDog> dMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<ExclamationMark> exmMapper;

    private Racer teamRacer;
    private Team team;

    private static final float BOOST = 1.25f;
    private static final float MAX_TIME = 9f;
    /**
     * The trigger distance is 125 per team member; a team of 4 triggers below 500.
     */
    private static final float DIST = 25 * 5f;

    public CompetitiveSkillSystem(IPausableScreen screen) {
        super(Aspect.all(CompetitiveSkill.class), screen);
    }

    @Override
    protected void begin() {
        // The team entity is resolved only once; both cached references are filled together.
        if (teamRacer == null) {
            Entity teamEntity = this.world.getSystem(TagManager.class).getEntity("Team");
            teamRacer = teamEntity.getComponent(Racer.class);
            team = teamEntity.getComponent(Team.class);
        }
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        if (skill.active) {
            CompetitiveSkill cSkill = csMapper.get(e);
            RaceDog raceDog = dMapper.get(e);
            if (cSkill.active) {
                cSkill.boostTime += world.delta;
                // Either overtaking or 9 seconds of boost ends the skill, and the same factor is
                // divided back out of speedCoefficient.
                if (teamRacer.placedUp || cSkill.boostTime > MAX_TIME) {
                    cSkill.active = false;
                    skill.active = false;
                    raceDog.speedCoefficient /= BOOST;
                    raceDog.skillSpeedBoostActive = false;
                }
            } else {
                // The -1 check keeps the "no place to gain" value from passing the distance test.
                if (teamRacer.distTillPlaceUp != -1 && teamRacer.distTillPlaceUp < DIST * team.size) {
                    cSkill.active = true;
                    cSkill.boostTime = 0;
                    raceDog.speedCoefficient *= BOOST;
                    raceDog.skillSpeedBoostActive = true;
                    world.getSystem(SpeedGhostSystem.class).activateSpeedGhost(world.getEntity(e));
                    DogDisplaySystem.setHeadState(DogHeadState.LOOK_BACK, dhMapper.get(e));
                    exmMapper.get(e).active = true;
                    // The timer is cleared with the mark below, so the mark never outlives the
                    // boost.
                    cSkill.exclamationTimer = 1.5f;
                }
            }

            if (cSkill.exclamationTimer > 0) {
                cSkill.exclamationTimer -= world.delta;
                // The mark is hidden early on the frame the boost or the skill ends, not only when
                // its timer runs out.
                if (!skill.active || !cSkill.active || cSkill.exclamationTimer <= 0) {
                    exmMapper.get(e).active = false;
                    cSkill.exclamationTimer = 0;
                }

            }
        }
    }
}
