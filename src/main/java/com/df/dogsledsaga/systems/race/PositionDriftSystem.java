/*
 * Moves each dog sideways along the team line during a race. A drag input or a timed random step
 * changes the dog's target offset (desiredOffset), and the shown offset (currentOffset) eases
 * toward that target. A tug rule then pulls the target back when a dog strays too far past the dog
 * ahead of it in line. The dogPositions array is shared across one frame: each dog writes its
 * xOffset at its linePos, and the next dog reads the entry at linePos - 1. That read gets this
 * frame's value only if dogs are processed in line order; otherwise it gets the previous frame's
 * value.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.PositionDrift;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class PositionDriftSystem extends GamePausableProcessingSystem {
    /**
     * Cached once, so the exhaustion scaling can divide by the number of rates without calling
     * values() every frame.
     */
    private static final ExhaustionRate[] exhaustionRates = ExhaustionRate.values();

    ComponentMapper<PositionDrift> pdMapper;
    ComponentMapper<RaceDog> rdMapper;
    ComponentMapper<ParentPosition> ppMapper;
    ComponentMapper<Jumper> jMapper;
    ComponentMapper<Hunger> hMapper;
    private Team team;
    private Musher musher;
    private FloatArray dogPositions;
    private boolean driftJournalQueue;
    /**
     * When true, only the timed random drift stops; drags, easing and the tug check still run.
     */
    private boolean blockDrift;

    public PositionDriftSystem(IPausableScreen screen) {
        super(Aspect.all(PositionDrift.class), screen);
    }

    @Override
    protected void initialize() {
        TeamData teamData = SaveDataManager.get().getTeamData();
        driftJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.DRIFT);
    }

    @Override
    protected void begin() {
        super.begin();

        // Both are looked up by tag once and then reused; begin runs every frame before process.
        if (team == null) team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
        if (musher == null) musher = world.getSystem(TagManager.class).getEntity("Musher").getComponent(Musher.class);

        //Set up dogPositions (dog offsets from entity positions) for use in detecting positions of members of team
        if (dogPositions == null) {
            dogPositions = new FloatArray(team.size);
            // The size is set explicitly so that set(linePos, ...) is within bounds for every line
            // position. Entries other than 0 stay 0 until their dog is first processed.
            dogPositions.size = team.size;
            float wheelDogX = world.getSystem(TagManager.class).getEntity("wheelDog").getComponent(ParentPosition.class).xOffset;
            // Entry 0 is seeded from the wheel dog's offset, so the dog at linePos 1 has a
            // reference on the very first frame.
            dogPositions.set(0, wheelDogX);
        }
    }

    @Override
    protected void process(int e) {
        PositionDrift drift = pdMapper.get(e);
        RaceDog dog = rdMapper.get(e);
        ParentPosition pPos = ppMapper.get(e);
        // A positive jump height counts as airborne, which suspends drags, easing and tug for this
        // dog.
        boolean airborne = jMapper.get(e).height > 0;

        //Register dragging
        if (dog.dragDir != 0 && !airborne) {
            // A drag always uses the last MAGNITUDES entry, multiplied by 4 when dragDir is
            // positive. With a last entry m, a forward drag moves the target by 4m and a backward
            // drag by m, and the result is clamped to plus or minus maxOffset.
            float mag = PositionDrift.MAGNITUDES[PositionDrift.MAGNITUDES.length - 1] * (dog.dragDir > 0 ? 4 : 1);
            drift.desiredOffset += dog.dragDir * mag;
            drift.desiredOffset = Range.limit(drift.desiredOffset, -drift.maxOffset, drift.maxOffset);

            //soundfx
            DogSledSaga.instance.soundEffectManager.playSound(dog.dragDir == 1 ? musher.forwardSound : musher.backSound);
            // Resetting this holds off timed drift for one second, because the drift check needs
            // timeSinceDrag > 1. Clearing dragDir makes each drag count only once.
            drift.timeSinceDrag = 0;
            dog.dragDir = 0;
        }

        if (drift.timeSinceDrag > 1 && !blockDrift) {
            //Set delay (and hence frequency of drift) based on exhaustion rate
            ExhaustionRate exhaustion = hMapper.get(e).exhaustionRate;
            // Higher exhaustion ordinals give a larger coefficient, so the delay runs down faster
            // and drift happens more often. For example, with four rates, the first gives (0+1)/4
            // before it is mapped into the .25 to 1 span.
            float timeCoefficient = Range.toRange((float) (exhaustion.ordinal() + 1) / exhaustionRates.length, .25f, 1);
            drift.delay -= world.delta * timeCoefficient;

            if (drift.delay <= 0) {
                // A target of exactly 0 gives dir 0, which is replaced by a random direction
                // below.
                int dir = (int) Math.signum(drift.desiredOffset);
                float mag = PositionDrift.MAGNITUDES[drift.magnitudeBag.grab()];

                // Drift normally pushes the target further from zero. Within one magnitude of the
                // limit the direction flips instead, so the target moves back inside maxOffset.
                if (Range.check(Math.abs(drift.desiredOffset), drift.maxOffset - mag, drift.maxOffset)) {
                    dir *= -1;
                }

                if (dir == 0) {
                    if (Rand.chance()) dir = -1;
                    else dir = 1;
                }

                drift.desiredOffset += dir * mag;
                drift.desiredOffset = Range.limit(drift.desiredOffset, -drift.maxOffset, drift.maxOffset);
                // The delay is added to rather than assigned, so any overshoot below zero is
                // carried into the next interval.
                drift.delay += PositionDrift.DELAYS[drift.delayBag.grab()];
            }
        }

        if (drift.currentOffset != drift.desiredOffset && team.raceActive && !airborne) {
            float prevOffset = drift.currentOffset;
            // The offset closes 7% of the remaining gap each frame; a gap of 10 moves 0.7. Only
            // the change is added to xOffset, so other adjustments already made to xOffset are
            // kept.
            drift.currentOffset += (drift.desiredOffset - drift.currentOffset) * .07f;
            pPos.xOffset += drift.currentOffset - prevOffset;
        }

        if (!airborne && team.raceActive && dog.linePos != 0 && !drift.tugImmune) {
            //Check for tug
            float distFromPrevDog = pPos.xOffset + (drift.desiredOffset - drift.currentOffset) - dogPositions.get(dog.linePos - 1);
            // Only the distance beyond 105% of naturalDogDist counts, truncated to an int, and the
            // target is pulled back by 20% of it. For example, with a natural distance of 20 and a
            // distance of 30: the excess is 30 - 21 = 9, so the target drops by 1.8.
            int tugAmount = (int) Math.max(distFromPrevDog - team.naturalDogDist * 1.05f, 0);
            drift.desiredOffset -= tugAmount * .2f;
            drift.desiredOffset = Range.limit(drift.desiredOffset, -drift.maxOffset, drift.maxOffset);
        }

        // Records this dog's final offset for the dog behind it, at linePos + 1.
        dogPositions.set(dog.linePos, pPos.xOffset);
        drift.timeSinceDrag += world.delta;
    }

    public void setBlockDrift(boolean blockDrift) {
        this.blockDrift = blockDrift;
    }
}
