/*
 * While any dog whose skill type is SLOW_HUNGER has its Skill active, every entity with a
 * SlowHungerSkill halves its hunger rate and flashes its body and head between two colours. The
 * owner's skill ends once its activeTime passes TIME. After that, each entity restores its rate
 * and resets its lighten colour to black the next time it is processed. The shared state is
 * recomputed per entity, so dogs processed before the owner in the tick the owner turns off still
 * see the effect for that tick. SkillSystem must set active and advance activeTime.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.GroupManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.skills.SlowHungerSkill;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

/**
 * Applies to SlowHungerSkill components.
 */
public class SlowHungerSkillSystem extends GamePausableProcessingSystem {
    ComponentMapper<Skill> sMapper;
    ComponentMapper<Hunger> hMapper;
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<SlowHungerSkill> shsMapper;
    GroupManager groupManager;

    /**
     * TIME is compared against activeTime, which builds up in world delta units. CUT is the
     * divisor applied to the hunger rate.
     */
    private static final float TIME = 12, CUT = 2;
    public static final Color UP_COLOR = new Color(103/255f, 82/255f, 29/255f, 1), DOWN_COLOR = new Color(Color.BLACK);
    /**
     * This single Color instance is reused for every entity. It is refilled just before each
     * entity's display calls.
     */
    public Color flashColor = new Color();

    public SlowHungerSkillSystem(IPausableScreen raceScreen) {
        super(Aspect.all(SlowHungerSkill.class), raceScreen);
    }

    /**
     * This walks the whole "Dogs" group and reads DogData and Skill for each member. It runs once
     * for every processed entity.
     */
    boolean isActiveForAnyDog() {
        boolean active = false;

        ImmutableBag<Entity> dogEntities = groupManager.getEntities("Dogs");
        for (int i = 0; i < dogEntities.size(); i++) {
            Entity e = dogEntities.get(i);
            DogData d = ddMapper.get(e); Skill s = sMapper.get(e);
            if (d.skillType == SkillType.SLOW_HUNGER && s.active) {
                active = true;
                break;
            }
        }

        return active;
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        SlowHungerSkill shSkill = shsMapper.get(e);
        boolean isOwner = ddMapper.get(e).skillType == SkillType.SLOW_HUNGER;

        // Only the dog that owns the skill ends it. The other dogs just follow the shared state.
        if (isOwner && skill.active) {
            if (skill.activeTime > TIME) {
                skill.active = false;
            }
        }

        if (isActiveForAnyDog()) {
            // This guard means the rate is divided once per activation and multiplied back once
            // where shSkill.active is cleared, e.g. 1.0 -> 0.5 -> 1.0.
            if (!shSkill.active) {
                Hunger h = hMapper.get(e);
                h.rateCoefficient /= CUT;
                shSkill.active = true;
                // The timer starts at a random offset, so each dog's flash begins at a different
                // phase.
                shSkill.flashTimer = Rand.range(10f);
            }

            shSkill.flashTimer += world.delta;
            // The cosine of flashTimer * 10 swings back and forth, and its scale blends each
            // channel between UP_COLOR and DOWN_COLOR.
            float scale = Range.toScale((float)Math.cos(shSkill.flashTimer * 10), 1, -1);
            flashColor.set(Range.toRange(scale, UP_COLOR.r, DOWN_COLOR.r),
                    Range.toRange(scale, UP_COLOR.g, DOWN_COLOR.g),
                    Range.toRange(scale, UP_COLOR.b, DOWN_COLOR.b), 1);
            DogBody dBody = dbMapper.get(e); DogHead dHead = dhMapper.get(e);
            dBody.display.setLightenColor(flashColor);
            dHead.display.setLightenColor(flashColor);
        } else {
            if (shSkill.active) {
                shSkill.active = false;
                Hunger h = hMapper.get(e);
                // Resetting to black here happens only once per deactivation, because the flag
                // guard above stops it from repeating.
                h.rateCoefficient *= CUT;
                DogBody dBody = dbMapper.get(e); DogHead dHead = dhMapper.get(e);
                dBody.display.setLightenColor(Color.BLACK);
                dHead.display.setLightenColor(Color.BLACK);
            }
        }
    }
}
