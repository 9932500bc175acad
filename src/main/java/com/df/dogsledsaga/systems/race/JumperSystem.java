/*
 * Animates per-entity hops and crash shoves for team members through their ParentPosition offsets.
 * A queued jump waits until the team has covered distUntilJump, then launches an arc on yOffset.
 * The arc is integrated in 60 Hz frame steps until height falls back to zero. A queued crash gives
 * xOffset a speed integrated in seconds, which coasts while timeUntilCrash runs down. The speed is
 * then driven by CRASH_DEACCEL while positive and by CRASH_ACCEL otherwise, until the offset
 * returns to zero.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class JumperSystem extends GamePausableProcessingSystem {

    ComponentMapper<Jumper> jMapper;
    ComponentMapper<ParentPosition> ppMapper;
    ComponentMapper<Position> pMapper;

    private TerrainCamera terrain;
    private Team team;

    public JumperSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Jumper.class), raceScreen);
    }

    @Override
    protected void begin() {
        if (terrain == null) {
            terrain = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
        }
        if (team == null) {
            team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
        }
    }

    @Override
    protected void process(int e) {
        Jumper jumper = jMapper.get(e);
        ParentPosition position = ppMapper.get(e);

        float delta = world.getDelta();
        float step = delta * 60;
        if (jumper.queueJump) {
            // The countdown uses the same speed times frame-step distance that HungerSystem adds
            // to the team's world x.
            jumper.distUntilJump -= team.speed * world.getDelta() * 60;
            if (jumper.distUntilJump <= 0) {
                jumper.queueJump = false;
                if (!jumper.blockJump) {
                    // startY keeps the resting offset so the arc is applied on top of it. The
                    // first step moves height without lowering jumpV yet.
                    jumper.startY = position.yOffset;
                    jumper.jumpV = 2.5f;
                    jumper.height += (jumper.jumpV - step * Jumper.JUMP_GRAV / 2) * step;
                    position.yOffset = jumper.height + jumper.startY;
                    jumper.framesLeft = Jumper.JUMP_FRAMES;
                }
            }
        } else {
            if (jumper.height > 0) {
                // Constant-acceleration update over one step: height gains v*step - g*step²/2
                // before the velocity drops by g*step.
                jumper.height += (jumper.jumpV - step * Jumper.JUMP_GRAV / 2) * step;
                jumper.jumpV -= step * Jumper.JUMP_GRAV;
                jumper.framesLeft -= step;
                // Landing clamps to the resting offset and clears the velocity, which stops the
                // arc on later frames.
                if (jumper.height < 0) {
                    jumper.height = 0;
                    jumper.jumpV = 0;
                }
                position.yOffset = jumper.height + jumper.startY;
            }
        }

        if (jumper.queueCrash) {
            ParentPosition parentPosition = ppMapper.get(e);
            // The entity at index 0 gets no shove. The others get team.speed times (8 - team.size)
            // times 10, so smaller teams are shoved harder; for example, speed 2 with 4 dogs gives
            // 80.
            if (jumper.index == 0) {
                jumper.crashV = 0;
            } else {
                jumper.crashV = team.speed * (8 - team.size) * 10;
            }
            jumper.startX = parentPosition.xOffset;
            jumper.crashOffset += jumper.crashV * delta;
            parentPosition.xOffset = jumper.crashOffset + jumper.startX;
            jumper.queueCrash = false;
        } else {
            if (jumper.crashOffset > 0) {
                ParentPosition parentPosition = ppMapper.get(e);
                float drag;
                // While timeUntilCrash runs down, drag is zero and the offset keeps growing at
                // crashV.
                if (jumper.timeUntilCrash > 0) {
                    jumper.timeUntilCrash -= delta;
                    drag = 0;
                } else {
                    if (jumper.crashV > 0) {
                        drag = Jumper.CRASH_DEACCEL;
                    } else {
                        drag = Jumper.CRASH_ACCEL;
                    }
                }

                // Same constant-acceleration update as the jump, but in seconds. Once the offset
                // would go below zero, it and the speed are clamped to 0, which ends the crash.
                jumper.crashOffset += (jumper.crashV - delta * drag / 2) * delta;
                jumper.crashV -= delta * drag;

                if (jumper.crashOffset < 0) {
                    jumper.crashOffset = 0;
                    jumper.crashV = 0;
                }

                parentPosition.xOffset = jumper.crashOffset + jumper.startX;
            }
        }
    }

}
