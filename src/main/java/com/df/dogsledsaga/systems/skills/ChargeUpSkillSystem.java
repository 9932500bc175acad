/*
 * Runs a charge phase, then a speed boost whose length depends on the food caught while charging.
 * On activation it records the catch count and sets overRideReadyCheck. For TOTAL_CHARGE_TIME the
 * dog flashes blue, faster with each catch, up to four, and in the last second a blinking
 * exclamation mark shows. When the charge ends, speed is multiplied by BOOST for
 * BOOST_TIME_PER_CHARGE[chargeCount] seconds and then divided back. The charge-end frame is found
 * because cuSkill.activeTime lags skill.activeTime by one frame.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.skills.ChargeUpSkill;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.SpeedGhostSystem;

@Wire
public class ChargeUpSkillSystem extends GamePausableProcessingSystem {

    static final float BOOST = 1.25f;

    /**
     * These are flash periods in frames, 40, 30, 20, 10 and 5, indexed by chargeCount from 0 to 4.
     */
    static int[] FLASH_MOD = {60 - 20, 60 - 30, 60 - 40, 60 - 50, 60 - 55};

    ComponentMapper<Skill> sMapper;
    ComponentMapper<ChargeUpSkill> cusMapper;
    ComponentMapper<Hunger> hMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<ExclamationMark> exmMapper;
    ComponentMapper<RaceDog> rdMapper;

    public ChargeUpSkillSystem(IPausableScreen screen) {
        super(Aspect.all(ChargeUpSkill.class), screen);
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        if (skill.active) {
            ChargeUpSkill cuSkill = cusMapper.get(e);
            if (!cuSkill.active) {
                cuSkill.active = true;
                cuSkill.activeTime = 0;
                Hunger hunger = hMapper.get(e);
                cuSkill.catchesAtStart = hunger.foodsCaught;
                hunger.overRideReadyCheck = true;
            }

            if (skill.activeTime < ChargeUpSkill.TOTAL_CHARGE_TIME) {
                // Time is turned into a frame count at a fixed 60 per second.
                int framesActive = (int) (skill.activeTime * 60f);
                // The clamp keeps the count inside both arrays; catching more than four foods
                // still gives 4.
                cuSkill.chargeCount = Range.limit(hMapper.get(e).foodsCaught - cuSkill.catchesAtStart, 0, 4);

                // The dog shows blue for the first 2 frames of each period. With chargeCount 0
                // that is frames 0, 1, 40, 41 and so on; with 4 it is 0, 1, 5, 6 and so on.
                if (framesActive % FLASH_MOD[cuSkill.chargeCount] < 2) {
                    dbMapper.get(e).display.setLightenColor(Color.BLUE);
                    dhMapper.get(e).display.setLightenColor(Color.BLUE);
                } else {
                    dbMapper.get(e).display.setLightenColor(Color.BLACK);
                    dhMapper.get(e).display.setLightenColor(Color.BLACK);
                }
                if (ChargeUpSkill.TOTAL_CHARGE_TIME - skill.activeTime < 1) {
                    ExclamationMark eMark = exmMapper.get(e);
                    eMark.active = true;
                    // The mark blinks on a 6-frame cycle, visible for 3 frames and hidden for 3.
                    dMapper.get(eMark.displayEntity).visible = ((framesActive % 6) < 3) ? true : false;
                }
            } else {
                RaceDog raceDog = rdMapper.get(e);
                // This holds only on the first frame past the charge time, because
                // cuSkill.activeTime still holds the previous frame's value.
                if (cuSkill.activeTime < ChargeUpSkill.TOTAL_CHARGE_TIME) {
                    // first frame of active charge change
                    dbMapper.get(e).display.setLightenColor(Color.BLACK);
                    dhMapper.get(e).display.setLightenColor(Color.BLACK);
                    hMapper.get(e).overRideReadyCheck = false;
                    // The boost is applied as a factor and later divided out, so other factors
                    // already in speedCoefficient are kept.
                    raceDog.speedCoefficient *= ChargeUpSkillSystem.BOOST;
                    raceDog.skillSpeedBoostActive = true;
                    world.getSystem(SpeedGhostSystem.class).activateSpeedGhost(world.getEntity(e));
                    exmMapper.get(e).active = false;
                }

                // chargeCount stays at the value from the last charge frame, since it is no longer
                // updated here.
                float boostTime = ChargeUpSkill.BOOST_TIME_PER_CHARGE[cuSkill.chargeCount];
                if (skill.activeTime - ChargeUpSkill.TOTAL_CHARGE_TIME > boostTime) {
                    raceDog.speedCoefficient /= ChargeUpSkillSystem.BOOST;
                    raceDog.skillSpeedBoostActive = false;
                    // Clearing both flags lets the next activation start over with a fresh catch
                    // count.
                    skill.active = false;
                    cuSkill.active = false;
                }
            }

            // Must stay after the checks above, because the first-frame test in process compares
            // against the previous frame's value.
            cuSkill.activeTime = skill.activeTime;
        }
    }
}
