/*
 * Turns each dog's hunger into team speed during a race and moves the team along the course. begin
 * caches the tagged Team and Terrain entities and zeroes team.desiredSpeed. process then runs once
 * per Hunger entity: it grows the hunger rate by a shuffled random step, drains fullness, maps
 * fullness to a DogSpeed and adds that dog's share to desiredSpeed. It also raises fatigue popups,
 * breath puffs and one-time journal prompts. end scales the sum, eases team.speed toward it,
 * advances the team's world x and pushes the result to every dog in the "Dogs" group. Because of
 * this begin, process, end order, desiredSpeed is a fresh per-frame sum.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.factories.BreathFactory;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

@Wire
public class HungerSystem extends GamePausableProcessingSystem {

    ComponentMapper<Hunger> hMapper;
    ComponentMapper<RaceDog> dMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<BreathSystem.Breath> bMapper;
    ComponentMapper<EyeCatchFlash> ecfMapper;

    GroupManager groupManager;

    private Team team;
    private WorldPos teamWorldPos;
    private TerrainCamera terrainCam;

    private boolean startupDone;

    /**
     * Holds one entry per inserted dog. process draws from it to spread hunger-rate growth evenly
     * among the dogs instead of purely at random.
     */
    private ShuffleBag rateDeltaScalesBag;

    /**
     * One-shot flags, seeded in initialize, that are cleared the first time their journal popup
     * fires.
     */
    private boolean breathingJournalQueue;
    private boolean speedJournalQueue;

    /**
     * When set, only dogs marked isTutorialTarget have their hunger rate and fullness updated.
     */
    private boolean overrideHunger;

    public HungerSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Hunger.class), raceScreen);
    }
    public HungerSystem() {
        this(null);
    }

    @Override
    protected void initialize() {
        TeamData teamData = SaveDataManager.get().getTeamData();
        breathingJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.BREATHING);
        speedJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.SPEED);
    }

    @Override
    protected void inserted(int e) {
        if (rateDeltaScalesBag == null) {
            rateDeltaScalesBag = new ShuffleBag();
        }
        // The value added is the bag's size before the call, so the values grow by one per
        // inserted dog. With n dogs and values 0 to n-1, dividing a grab by n-1 in process spans 0
        // to 1.
        rateDeltaScalesBag.add(rateDeltaScalesBag.getSize(), 1);
    }

    @Override
    protected void begin() {
        if (team == null) {
            Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
            team = teamEntity.getComponent(Team.class);
            teamWorldPos = teamEntity.getComponent(WorldPos.class);
        }
        if (terrainCam == null) {
            terrainCam = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
        }

        // Reset every frame, because process accumulates each dog's contribution into it.
        team.desiredSpeed = 0;

        if (team.normalSpeed == 0) {
            // Default cruising speed: with 4 dogs this is FAST speed times 2.68, the same value
            // end yields when all 4 dogs run FAST outside the race.
            team.normalSpeed = DogSpeed.FAST.getSpeed() * team.size * 0.67f;
        }
    }

    @Override
    protected void process(int entityId) {
        Hunger hunger = hMapper.get(entityId);
        RaceDog dog = dMapper.get(entityId);

        if (team.raceActive) {
            float delta = world.getDelta();
            DogSpeed prevSpeed = getDogSpeed(hunger);
            // For example, with 4 dogs a grab of 2 gives 2/3.
            float rateDeltaScale = (float) rateDeltaScalesBag.grab() / (rateDeltaScalesBag.getSize() - 1);

            int teamSize = team.size;
            float teamSizeCoefficient = 1f;
            // Larger teams drain fullness more slowly: 4 dogs drain at 0.9x and 5 dogs at 0.8x.
            // Any other size stays at 1.
            if (teamSize == 4) {
                teamSizeCoefficient = 0.9f;
            } else if (teamSize == 5) {
                teamSizeCoefficient = 0.8f;
            }

            if (!overrideHunger || hunger.isTutorialTarget) {
                ExhaustionRate exhaustionRate = hunger.exhaustionRate;
                // The shuffled scale picks a point between 0 and twice the exhaustion rate's
                // average, so the rate rises by about that average per second. The rate and
                // fullness are then clamped to their ranges.
                hunger.rate +=  Range.toRange(rateDeltaScale, 0, getRateDeltaAverage(exhaustionRate) * 2) * delta;
                hunger.rate = Range.limit(hunger.rate, Hunger.rateMin, Hunger.rateMax);
                hunger.fullness -= hunger.rate * hunger.rateCoefficient * teamSizeCoefficient * delta;
                hunger.fullness = Range.limit(hunger.fullness, 0, 1);
            }

            DogSpeed newSpeed = getDogSpeed(hunger);
            if (!dog.lockSpeedLevel) {
                dog.speedLevel = newSpeed;
            }
            float baseSpeed = dog.speedLevel.getSpeed();
            float maxSpeed = DogSpeed.FAST.getSpeed();
            float minSpeed = maxSpeed * team.minSpeedRatio;
            // A dog at FAST has a ratio of 1 and contributes maxSpeed times its coefficient.
            // Slower levels fall toward minSpeed, which is FAST scaled by team.minSpeedRatio.
            team.desiredSpeed += Range.toRange(baseSpeed / maxSpeed, minSpeed, maxSpeed) * dog.speedCoefficient;

            float prevSpeedLevelTime = dog.speedLevelTime;
            // speedLevelTime counts seconds spent at the current hunger-derived level and restarts
            // at 0 on every level change.
            if (prevSpeed != newSpeed) {
                dog.speedLevelTime = 0;
            } else {
                dog.speedLevelTime += world.delta;
            }

            int prevIncidents = hunger.incidents;
            // Entering SLOW adds 2 incidents, and so does each further 8-second mark spent in
            // SLOW. For example, a time of 7.98 becoming 8.01 raises floor(t/8) from 0 to 1. A
            // drop from FAST to MID adds 1, and a direct FAST to SLOW drop takes the +2 branch.
            if (newSpeed == DogSpeed.SLOW &&
                    (prevSpeed != DogSpeed.SLOW || Math.floor(dog.speedLevelTime / 8) > Math.floor(prevSpeedLevelTime / 8))) {

                hunger.incidents += 2;
            } else if (newSpeed == DogSpeed.MID && prevSpeed == DogSpeed.FAST) {
                hunger.incidents += 1;
            }
            if (hunger.incidents > prevIncidents) {
                SoundEffectManager.get().playSound(SoundEffect.SWEAT);
                StatusEffectPopupFactory.createFatiguePopup(world, pMapper.get(entityId));
            }
            // Resetting lifespan to totalLifespan restarts the dog's eye-catch flash whenever the
            // new level's ordinal is below the previous one.
            if (newSpeed.ordinal() < prevSpeed.ordinal()) {
                ecfMapper.get(entityId).lifespan = ecfMapper.get(entityId).totalLifespan;
            }

           if (!dog.blockBreath) {
               hunger.timeSinceLastBreath += hunger.breathTimerCoefficient * delta;

               int rateLevel = getDogHungerRateLevel(hunger);
               boolean heavy = rateLevel == 2;

               // Heavy breathing puffs a level 2 breath at full volume after more than 1.1 scaled
               // seconds. Level 1 puffs after 2.2 at 0.4 volume. The puff takes team.speed as its
               // xSpeed, and level 0 never puffs.
               if (rateLevel == 2 && hunger.timeSinceLastBreath > 1.1f) {
                   BreathSystem.Breath breath = bMapper.get(
                           BreathFactory.createBreath(world, pMapper.get(entityId), ddMapper.get(entityId).breed, terrainCam, 2));
                   breath.xSpeed = team.speed;
                   hunger.timeSinceLastBreath = 0;
                   DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.PANT);
               } else if (rateLevel == 1 && hunger.timeSinceLastBreath > 2.2f) {
                   BreathSystem.Breath breath = bMapper.get(
                           BreathFactory.createBreath(world, pMapper.get(entityId), ddMapper.get(entityId).breed, terrainCam, 1));
                   breath.xSpeed = team.speed;
                   hunger.timeSinceLastBreath = 0;
                   DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.PANT, 0.4f);
               }

               // The prompt is saved to team data before the popup is shown above the dog's
               // center. The flag is then cleared, so it fires once per system instance.
               if (heavy && breathingJournalQueue) {
                   TeamData teamData = SaveDataManager.get().getTeamData();
                   teamData.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.BREATHING));
                   Position position = pMapper.get(entityId);
                   JournalQuestionPopupSystem.createJournalQuestionPopup(world,
                           position.x + dog.nestedSprite.getWidth() / 2, position.y + 32, null, GeneralJournalEntry.BREATHING);
                   breathingJournalQueue = false;
               }
           }

            // Fires on any frame in which the dog sits at MID, not only on the change into MID.
            if (newSpeed == DogSpeed.MID && speedJournalQueue) {
                TeamData teamData = SaveDataManager.get().getTeamData();
                teamData.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.SPEED));
                Position position = pMapper.get(entityId);
                JournalQuestionPopupSystem.createJournalQuestionPopup(world,
                        position.x + dog.nestedSprite.getWidth() / 2, position.y + 32, null, GeneralJournalEntry.SPEED);
                speedJournalQueue = false;
            }

        } else {
            // Outside the race, each dog asks for FAST speed, which end scales by 0.67. Once the
            // race is ending, nothing is added.
            if (!team.raceEnding) {
                team.desiredSpeed += DogSpeed.FAST.getSpeed();
            }
        }
    }

    @Override
    protected void end() {
        // Converts seconds into 60 Hz frame units, the units used for speed, accel and position
        // steps.
        float step = world.delta * 60;

        if (!team.raceEnding) {
            team.desiredSpeed *= 0.67;
        } else {
            if (!team.raceEndDecelStarted) {
                // v squared over 0.05 is the stopping distance v²/(2a) for a = 0.025, the per-step
                // decel used after the race has started but is no longer active. Braking begins
                // once stopping from here would reach endDest. Until then, speed is held.
                float distTillStopped = team.speed * team.speed / 0.05f;
                if (teamWorldPos.x + distTillStopped > team.endDest) {
                    team.raceEndDecelStarted = true;
                } else {
                    team.desiredSpeed = team.speed;
                }
            }
        }
        // Before the start animation finishes, the team is held still no matter what the dogs
        // asked for.
        if (!team.startAnimFinished) {
            team.desiredSpeed = 0;
        }

        if (team.speed != team.desiredSpeed) {
            int dir;
            if (team.speed < team.desiredSpeed) {
                dir = 1;
            } else {
                dir = -1;
            }

            float accel;
            if (team.raceActive) {
                float baseAccel = team.accel * team.accelCoefficient;
                // Speeding up scales with 1 - frictionRatio and slowing scales with frictionRatio,
                // mapped onto 0.1x to 1.9x of the base accel. For example, a frictionRatio of 0.25
                // while speeding up gives a scale of 0.75, which is 1.45x the base accel.
                accel = Range.toRange(dir == 1 ? 1f - team.frictionRatio : team.frictionRatio, baseAccel * 0.1f, baseAccel * 1.9f);
            } else {
                if (!team.raceStarted) {
                    accel = 0.04f;
                } else {
                    accel = 0.025f;
                }
            }

            // The step is capped by the remaining gap, so at one step per frame speed lands on
            // desiredSpeed instead of passing it.
            team.speed += Math.min(Math.abs(team.speed - team.desiredSpeed), accel) * dir * step;
        } else if (team.accelCoefficient != 1f) {
            team.accelCoefficient = 1f;
        }

        if (team.speed == team.desiredSpeed && !startupDone) {
            startupDone = true;
        }

        team.lastPosDelta = team.speed * step;
        teamWorldPos.x += team.lastPosDelta;

        // Pins the team exactly at endDest once it passes the end or stops while ending.
        if (team.raceEnding && (teamWorldPos.x > team.endDest || team.speed == 0)) {
            teamWorldPos.x = team.endDest;
            team.speed = 0;
        }

        ImmutableBag<Entity> dogsGroup = groupManager.getEntities("Dogs");
        for (Entity e : dogsGroup) {
            RaceDog raceDog = dMapper.get(e);
            raceDog.isTeamStopping = team.desiredSpeed == 0;
            raceDog.teamSpeed = team.speed;
            // For example, with 4 dogs this is 1 / 5.36, or about 0.187.
            raceDog.spraySpeedFactor = 1f / (team.size * 2 * 0.67f);
        }
    }

    public static DogSpeed getDogSpeed(Hunger hunger) {
        // Fullness below fullnessCutoffLo is SLOW, below fullnessCutoffMid is MID, and otherwise
        // FAST.
        return hunger.fullness < Hunger.fullnessCutoffLo ? DogSpeed.SLOW : hunger.fullness < Hunger.fullnessCutoffMid ? DogSpeed.MID : DogSpeed.FAST;
    }

    public static int getDogHungerRateLevel(Hunger hunger) {
        float rateScale = Range.toScale(hunger.rate, Hunger.rateMin, Hunger.rateMax);
        // The rate is first rescaled between rateMin and rateMax, then compared with the two
        // cutoffs to give level 0, 1 or 2.
        return rateScale > Hunger.rateCutoffHi ? 2 : rateScale > Hunger.rateCutoffMid ? 1 : 0;
    }

    public static float getRateDeltaAverage(ExhaustionRate exhaustionRate) {
        // 0.71 squared is about 0.5. Suppose the rate starts at zero and grows by this average per
        // second, with no other coefficients. Fullness then falls by about (1 - fullnessCutoffMid)
        // after timeToHunger seconds, which is roughly when the dog would drop from FAST to MID.
        return  ((1 - Hunger.fullnessCutoffMid)) / (exhaustionRate.getTimeToHunger() * 0.71f * exhaustionRate.getTimeToHunger() * 0.71f);
    }

    public void setOverrideHunger(boolean overrideHunger) {
        this.overrideHunger = overrideHunger;
    }
}
