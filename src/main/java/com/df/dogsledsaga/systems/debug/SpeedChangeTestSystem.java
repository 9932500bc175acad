/*
 * Measures each stretch where the team's speed differs from its normalSpeed. When the speed
 * returns to normal, it logs how long the stretch lasted and how much distance it gained or lost.
 * tracking holds the previous tick's state, so only a change starts or reports a stretch.
 */
package com.df.dogsledsaga.systems.debug;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.systems.ui.OnScreenDebugTextSystem;
import com.df.dogsledsaga.utils.StringUtils;

@Wire
public class SpeedChangeTestSystem extends BaseSystem {

    OnScreenDebugTextSystem onScreenDebugTextSystem;

    TagManager tagManager;
    ComponentMapper<Team> tMapper;

    boolean tracking;
    float time;
    float deltaTotal;

    @Override
    protected void processSystem() {

        Entity teamEntity = tagManager.getEntity("Team");

        if (teamEntity != null) {

            Team team = tMapper.get(teamEntity);

            boolean shouldTrack = team.speed != team.normalSpeed;

            if (tracking != shouldTrack) {

                if (shouldTrack) {
                    time = 0;
                    deltaTotal = 0;
                } else {
                    // normalTotal is what normal speed would have covered in the same time; e.g.
                    // time 0.5 at speed 3 against normal 2 gives deltaTotal 90 and normalTotal 60,
                    // logged as a change of 30.
                    float normalTotal = time * team.normalSpeed * 60f;
                    onScreenDebugTextSystem.log("change dur " + StringUtils.singleDecimalFloat(time));
                    onScreenDebugTextSystem.log("speed change " + StringUtils.singleDecimalFloat(deltaTotal - normalTotal));
                }

                tracking = shouldTrack;
            }

            if (tracking) {
                time += world.delta;
                deltaTotal += team.speed * world.delta * 60f;
            }
        }
    }
}
