/*
 * While any dog whose skill type is NO_TANGLE has its Skill active, every entity with a
 * TangleBlockSkill is marked tangle-blocked. Its tangle time is reset, and a Paw component with a
 * tangle-free display pattern is added to it. The owner ends its skill when activeTime passes
 * TIME. Each entity then clears the block and removes the paw display on its next tick. The
 * tbSkill.active flag makes both steps happen once per activation.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.GroupManager;
import com.artemis.utils.ImmutableBag;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Paw;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.skills.TangleBlockSkill;
import com.df.dogsledsaga.display.pawdisplaypatterns.TangleFreePawDisplayPattern;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.PawDisplaySystem;

/**
 * Applies to TangleBlockSkill components.
 */
public class TangleBlockSkillSystem extends GamePausableProcessingSystem {
    ComponentMapper<Skill> sMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<RaceDog> dMapper;
    ComponentMapper<TangleBlockSkill> tbsMapper;
    GroupManager groupManager;

    /**
     * This is compared against activeTime, which builds up in world delta units.
     */
    private static final float TIME = 16;

    public TangleBlockSkillSystem(IPausableScreen raceScreen) {
        super(Aspect.all(TangleBlockSkill.class), raceScreen);
    }

    /**
     * This scans the whole "Dogs" group for any NO_TANGLE owner with an active Skill. It runs once
     * for each processed entity.
     */
    boolean isActiveForAnyDog() {
        boolean active = false;

        ImmutableBag<Entity> dogEntities = groupManager.getEntities("Dogs");
        for (int i = 0; i < dogEntities.size(); i++) {
            Entity e = dogEntities.get(i);
            DogData d = ddMapper.get(e); Skill s = sMapper.get(e);
            if (d.skillType == SkillType.NO_TANGLE && s.active) {
                active = true;
                break;
            }
        }

        return active;
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        TangleBlockSkill tbSkill = tbsMapper.get(e);
        boolean isOwner = ddMapper.get(e).skillType == SkillType.NO_TANGLE;

        if (isOwner && skill.active) {
            if (skill.activeTime > TIME) {
                skill.active = false;
            }
        }

        if (isActiveForAnyDog()) {
            if (!tbSkill.active) {
                RaceDog d = dMapper.get(e);
                d.tangleBlocked = true;
                // Resetting tangleTime when the block starts drops any tangle that was building
                // up.
                d.tangleTime = 0;
                tbSkill.active = true;
                // A new Paw component is added on each activation.
                world.edit(e).add(new Paw(ddMapper.get(e).breed, new TangleFreePawDisplayPattern()));
            }
        } else {
            if (tbSkill.active) {
                tbSkill.active = false;
                RaceDog d = dMapper.get(e);
                d.tangleBlocked = false;
                // Removes the Paw display added on activation when the shared effect ends.
                world.getSystem(PawDisplaySystem.class).removePawDisplay(world.getEntity(e));
            }
        }
    }
}
