/*
 * Drives the snow spray and sound for a sled speed change while the musher is on the ground. For
 * each SledSpeedSpray entity, it decides from the musher's crash recoil, or from the team's speed
 * versus its desired speed, whether that spray is active. Each spray is set up for either speed-up
 * or slow-down. While active, it respawns idle flakes and moves from the start sound to a loop;
 * when it goes inactive, it stops that sound and plays the end sound. The Team and the musher's
 * Jumper are fetched by tag once and cached.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.audio.Sound;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.SnowSpray;
import com.df.dogsledsaga.c.musher.SledSpeedSpray;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class SledSpeedSpraySystem extends GamePausableProcessingSystem {
    TagManager tagManager;
    ComponentMapper<SledSpeedSpray> sfsMapper;
    ComponentMapper<SnowSpray> ssMapper;

    private Team team;
    private Jumper musherJumper;

    public SledSpeedSpraySystem(IPausableScreen screen) {
        super(Aspect.all(SledSpeedSpray.class), screen);
    }

    @Override
    protected void begin() {
        if (team == null) {
            team = tagManager.getEntity("Team").getComponent(Team.class);
        }

        if (musherJumper == null) {
            musherJumper = tagManager.getEntity("Musher").getComponent(Jumper.class);
        }
    }

    @Override
    protected void process(int e) {
        SnowSpray spray = ssMapper.get(e);
        SledSpeedSpray sledSpeedSpray = sfsMapper.get(e);

        boolean active = false;

        // No spray runs while the musher is in the air. During a crash recoil the sign of crashV
        // picks which spray runs. Otherwise speeding up shows the speed-up spray and slowing down
        // shows the slow-down one, and equal speeds show neither.
        if (musherJumper.height == 0) {
            if (musherJumper.crashOffset != 0) {
                if (sledSpeedSpray.speedUp) {
                    active = musherJumper.crashV < 0;
                }
                else {
                    active = musherJumper.crashV > 0;
                }
            }
            else {
                if (sledSpeedSpray.speedUp) {
                    active = team.desiredSpeed > team.speed;
                }
                else {
                    active = team.desiredSpeed < team.speed;
                }
            }
        }
        
        SoundEffectManager soundEffectManager = DogSledSaga.instance.soundEffectManager;

        if (active) {
            sledSpeedSpray.timeActive += world.getDelta();

            int flakeSpawnedThisFrame = 0;
            // Flakes with y at or below 0 are recycled, at most a quarter of the pool per frame:
            // 20 flakes allow 5, and fewer than 4 allow none.
            int flakeSpawnLimit = spray.flakes.size / 4;
            for (SnowSpray.Flake flake : spray.flakes) {

                if (flake.y <= 0 && flakeSpawnedThisFrame < flakeSpawnLimit) {
                    flake.x = -Rand.range(sledSpeedSpray.startXMin, sledSpeedSpray.startXMax);
                    flake.y = Rand.range(sledSpeedSpray.startYMin, sledSpeedSpray.startYMax);
                    flake.prevY = 0;
                    flake.prevX = 0;

                    if (sledSpeedSpray.xStartRandRange != 0) {
                        float rand = Rand.range(sledSpeedSpray.xStartRandRange);
                        // prevX is shifted by the same amount, so the offset between x and prevX
                        // is unchanged by the random shift.
                        flake.x += rand;
                        flake.prevX += rand;
                    }

                    flakeSpawnedThisFrame++;
                }

            }

            // The timer advances before the check below, so the first active frame resets it to 0
            // after starting the sound.
            sledSpeedSpray.currentSoundTime += world.getDelta();

            if (sledSpeedSpray.currentSound == null) {
                sledSpeedSpray.currentSound = sledSpeedSpray.startSound;
                soundEffectManager.playSound(sledSpeedSpray.startSound);
                sledSpeedSpray.currentSoundTime = 0;
            }
            else if (sledSpeedSpray.currentSound == sledSpeedSpray.startSound && sledSpeedSpray.currentSoundTime > SledSpeedSpray.START_SOUND_DUR) {
                sledSpeedSpray.currentSound = SoundEffect.SPEED_ACTIVELOOP;
                soundEffectManager.playSound(SoundEffect.SPEED_ACTIVELOOP, true);
            }
        }
        else {
            sledSpeedSpray.timeActive = 0;

            // The end sound plays only on the frame the spray switches off, because currentSound
            // is cleared here.
            if (sledSpeedSpray.currentSound != null) {
                Sound soundInstance = soundEffectManager.getSoundInstance(sledSpeedSpray.currentSound);
                if (soundInstance != null) {
                    soundInstance.stop();
                }
                sledSpeedSpray.currentSound = null;
                soundEffectManager.playSound(SoundEffect.SPEED_END);
            }
        }
    }
}
