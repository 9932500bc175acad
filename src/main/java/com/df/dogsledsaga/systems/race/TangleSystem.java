/*
 * Runs the per-frame snag and tangle logic for each rope whose source dog carries a Tangle
 * component, then drives that dog's untangle tap prompt. A running dog rolls once each time its
 * run animation frame enters the Range.check(5, 6) window. Recent snags, rope slack and the team's
 * rope upgrade set the odds that the roll becomes a tangle rather than a brief snag that tugs the
 * rope's first vertex toward the dog. A tangle holds the dog at slow speed with jumping blocked
 * until its random timer runs out or it stops running slowly. tangleCoords is static and loaded in
 * initialize, so tangleDog needs a system to have been initialized first.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.Tangle;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerFrame;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.c.dogs.statuseffects.TanglePrompt;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Rope;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

@Wire
public class TangleSystem extends GamePausableProcessingSystem {
    private static final Color tmpColor = new Color();
    /**
     * Per-frame offsets where the rope attaches to a tangled dog, shared by every instance and by
     * the static tangleDog, and read from the tangleCoords file only once.
     */
    private static CoordinatesPerFrame tangleCoords;

    ComponentMapper<Tangle> tMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<RaceDog> dMapper;
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<Jumper> jMapper;
    ComponentMapper<Rope> rMapper;
    ComponentMapper<EyeCatchFlash> ecfMapper;
    ComponentMapper<TanglePrompt> tpMapper;

    private Team team;

    /**
     * When set, no roll becomes a tangle and a current tangle's timer stops counting down.
     */
    private boolean overrideTangle;
    /**
     * True while the tangle journal prompt is still owed; the first tangle clears it, so the
     * prompt appears at most once per system.
     */
    private boolean tangleJournalQueue;

    public TangleSystem(final IPausableScreen raceScreen) {
        super(Aspect.all(Rope.class), raceScreen);
    }

    @Override
    protected void initialize() {
        // Prompt for opening tangle journal if it hasn't been opened yet.
        TeamData teamData = SaveDataManager.get().getTeamData();
        tangleJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.TANGLE);

        if (tangleCoords == null) {
            tangleCoords = CoordinatesPerFrame.readCoords(FileUtils.readString("tangleCoords"));
        }
    }

    @Override
    protected void begin() {
        // The Team is looked up by tag once and cached; it supplies raceActive and ropeUpgradeLvl
        // for the rolls.
        if (team == null)
            team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
    }

    @Override
    protected void process(final int e) {
        Rope rope = rMapper.get(e);
        // Ropes not pulled by a dog, or pulled by a dog without Tangle, are skipped entirely,
        // prompt handling included.
        if (rope.fromDogEntity == null || !tMapper.has(rope.fromDogEntity)) return;
        DogBody dogBody = dbMapper.get(rope.fromDogEntity);
        RaceDog dog = dMapper.get(rope.fromDogEntity);
        Tangle tangle = tMapper.get(rope.fromDogEntity);

        // Each snag event stores its remaining lifetime. Walking backward lets removeIndex drop
        // expired entries without skipping the next one, and the count of live events feeds the
        // tangle threshold below.
        for (int i = tangle.snagEvents.size - 1; i >= 0; i--) {
            float lifeSpan = tangle.snagEvents.get(i);
            lifeSpan -= world.delta;
            if (lifeSpan <= 0f) {
                tangle.snagEvents.removeIndex(i);
            } else {
                tangle.snagEvents.set(i, lifeSpan);
            }
        }

        // Handle tangle events or ongoing tangle
        if (rope.tanglePoint == null) {
            // Check for new tangle
            boolean getTangled = false;
            int dogFrame = dogBody.currentAnimatedSprite.getCurrentFrame();
            boolean baseChance = Range.check(dogFrame, 5f, 6f);

            // Only running dogs snag; tangle prone dogs don't need slack
            boolean roll = team.raceActive
                    && !dog.tangleBlocked
                    && dogBody.state.running()
                    && baseChance
                    && !Range.check(tangle.lastFrameChecked, 5f, 6f)
                    && (rope.slackPercent > 1f || dog.tangleProne);
            // Outside the window the last frame is tracked, and a roll records its own frame
            // inside it, so only one roll happens per pass through the window; e.g. frame 4, then
            // frame 5 rolls and stores 5, so frame 6 sees 5 and does not roll again.
            if (!baseChance) tangle.lastFrameChecked = dogFrame;
            if (roll) {
                tangle.lastFrameChecked = dogFrame;

                // The new event is added before the threshold is computed, so the current snag
                // counts toward it.
                tangle.snagEvents.add(Tangle.EVENT_LIFESPAN);
                float slack = rope.slackPercent - 1f;
                // Slack more than 0.1 over 1 gives magnitude 3, more than 0.01 over gives 2,
                // otherwise 1; a tangle-prone dog with no slack therefore gets 1.
                int slackMagnitude = 1;
                if (slack > 0.1f) {
                    slackMagnitude = 3;
                } else if (slack > 0.01f) {
                    slackMagnitude = 2;
                }
                float magScale = Range.toScale(slackMagnitude, 1, 3);
                int freeSnagCount = 3;
                // The first three live snags are free; e.g. 4 live events, magnitude 2 and rope
                // upgrade 1 give 4 - 3 + 2 - 1 = 2, clamped to 0..11 before being compared with
                // Rand.dice(2, 6).
                int thresh = Range.limit(tangle.snagEvents.size - freeSnagCount + slackMagnitude - team.ropeUpgradeLvl, 0, 11);
                if (!overrideTangle) {
                    getTangled = Rand.dice(2, 6) <= thresh;
                } else {
                    getTangled = false;
                }
                // A snag that does not tangle sets short snag and flash timers and blends rope
                // vertex 1 between its position and the dog's tangle coordinate for the current
                // frame using snagScale; verticesPrev gets the same point so the two stay in step.
                if (!getTangled) {
                    rope.snagTime = Range.toRange(magScale, 0.5f, 0.75f);
                    rope.snagFlashTime = Rope.SNAG_FLASH_DUR;
                    rope.snagAnimTimer = 0f;
                    CoordinatesPerHeadStateFrame.Coords tangleCoord = tangleCoords.getCoordinate(dogBody.currentAnimatedSprite.getCurrentFrame());
                    Vector2 firstVert = rope.vertices.get(1);
                    float snagScale = Range.toRange(magScale, 0.67f, 0.9f);
                    firstVert.x = Range.toRange(snagScale, firstVert.x, rope.from.x + tangleCoord.x);
                    firstVert.y = Range.toRange(snagScale, firstVert.y, rope.from.y + tangleCoord.y);
                    rope.verticesPrev.get(1).set(firstVert);
                }
                // Every roll, whether snag or tangle, restarts the flash on the rope entity
                // itself.
                EyeCatchFlash eyeCatchFlash = ecfMapper.get(e);
                eyeCatchFlash.lifespan = eyeCatchFlash.totalLifespan;
            }
            if (getTangled) {
                // After tangleDog anchors the rope, the dog's own flash restarts and the snag
                // history is cleared, so the count starts over after the tangle.
                tangleDog(dogBody, pMapper.get(rope.fromDogEntity), dog, jMapper.get(rope.fromDogEntity), rope);
                rope.snagAnimTimer = 0f;
                EyeCatchFlash eyeCatchFlash = ecfMapper.get(rope.fromDogEntity);
                eyeCatchFlash.lifespan = eyeCatchFlash.totalLifespan;
                tangle.snagEvents.clear();

                // Prompt journal tangle entry
                if (tangleJournalQueue) {
                    TeamData teamData = SaveDataManager.get().getTeamData();
                    JournalUtils.addPromptIfNeeded(teamData, GeneralJournalEntry.TANGLE);
                    Position position = pMapper.get(rope.fromDogEntity);
                    JournalQuestionPopupSystem.createJournalQuestionPopup(world, position.x + dog.nestedSprite.getWidth() / 2f,
                            position.y + 32f, null, GeneralJournalEntry.TANGLE);
                    tangleJournalQueue = false;
                }
            }
        } else {
            // Tangled
            if (!overrideTangle) {
                dog.tangleTime -= world.getDelta();
            }
            // The tangle ends when the timer runs out or the dog is no longer RUNNING_SLOW; either
            // way the dog gets fast speed, an unlocked speed level and jumping back, and the
            // untangle sound plays.
            if (dog.tangleTime <= 0f || dogBody.state != DogBodyState.RUNNING_SLOW) {
                rope.tanglePoint = null;
                dog.lockSpeedLevel = false;
                dog.speedLevel = DogSpeed.FAST;
                dog.tangled = false;
                jMapper.get(rope.fromDogEntity).blockJump = false;
                DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.UNTANGLE);
            } else {
                // Lock rope to dog
                CoordinatesPerHeadStateFrame.Coords coords = tangleCoords.getCoordinate(dogBody.currentAnimatedSprite.getCurrentFrame());
                // The anchor is rebuilt every frame from the current animation frame plus the
                // dog's position and breed width offset, the same sum tangleDog uses, so the rope
                // follows the dog.
                rope.tanglePoint.set(coords.x, coords.y);
                Position dogPos = pMapper.get(rope.fromDogEntity);
                rope.tanglePoint.x += dogPos.x + dog.breed.getWidthOffset();
                rope.tanglePoint.y += dogPos.y;
            }
        }

        // These timers may dip slightly below zero, which the > 0 checks elsewhere treat as
        // finished.
        if (rope.snagTime > 0f) {
            rope.snagTime -= world.delta;
        }
        if (rope.snagFlashTime > 0f) {
            rope.snagFlashTime -= world.delta;
        }

        // Handle the untangle tap prompt
        TanglePrompt tanglePrompt = tpMapper.get(rope.fromDogEntity);
        // The prompt sprite is attached or removed only when dog.tangled changes, and animTime
        // restarts each time.
        if (dog.tangled != tanglePrompt.active) {
            if (dog.tangled) {
                dogBody.display.setSprite(DogBody.NSLayer.TAP_PROMPT.ordinal(), tanglePrompt.display);
                float x = (dogBody.currentAnimatedSprite.getWidth() - tanglePrompt.display.getWidth()) / 2f;
                // Button input places the prompt at 42 rather than 32; the animation below repeats
                // the same choice every frame.
                float y = DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON ? 42f : 32f;
                dogBody.display.setSpritePos(DogBody.NSLayer.TAP_PROMPT.ordinal(), (int)x, (int)y);
            } else {
                dogBody.display.setSprite(DogBody.NSLayer.TAP_PROMPT.ordinal(), null);
                // Black is also the end colour of the tap fade below, so a later tangle starts
                // from it.
                tanglePrompt.display.setLightenColor(Color.BLACK);
            }
            tanglePrompt.animTime = 0f;
            tanglePrompt.active = dog.tangled;
        }
        if (tanglePrompt.active) {
            tanglePrompt.display.advanceTime(world.delta);
            tanglePrompt.animTime += world.delta;
            // Time is cut into 0.31415927 s steps in a cycle of four: step 0 eases the shake
            // amplitude p in, step 1 eases it out, and steps 2 and 3 hold still. Because
            // sin(animTime * 20) has a period of 2π/20 = 0.31415927 s, each active step holds
            // exactly one full shake.
            int cycleI = (int)Range.mod(tanglePrompt.animTime / 0.31415927f, 4f);
            float cycleF = Range.mod(tanglePrompt.animTime / 0.31415927f, 1f);
            float p;
            if (cycleI == 0) {
                p = Interpolation.sineIn.apply(cycleF);
            } else if (cycleI == 1) {
                p = 1f - Interpolation.sineIn.apply(cycleF);
            } else {
                p = 0f;
            }
            // The damped sine in -1..1 is rescaled and mapped through pow2 to a vertical offset
            // between -5 and 5 around the base height.
            float sinProg = Range.toScale(MathUtils.sin(tanglePrompt.animTime * 20f) * p, -1f, 1f);
            float yOffset = Interpolation.pow2.apply(-5f, 5f, sinProg);
            float y = yOffset + (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON ? 42 : 32);
            dogBody.display.setSpriteY(DogBody.NSLayer.TAP_PROMPT.ordinal(), (int)y);
            // For 0.2 s after timeSinceTangleTap was last reset, the lighten colour fades from
            // white to black; e.g. about 0.1 s after a tap it is roughly halfway.
            if (dog.timeSinceTangleTap < 0.2f) {
                float prog = Range.limit((dog.timeSinceTangleTap + world.delta) / 0.2f, 0f, 1f);
                tanglePrompt.display.setLightenColor(tmpColor.set(Color.WHITE).lerp(Color.BLACK, prog));
            }
            dog.timeSinceTangleTap += world.delta;
        }
    }

    /**
     * Anchors the rope at the dog's tangle coordinate for its current frame, locks the dog at
     * SLOW, marks it tangled with a Rand.range(6f, 10f) timer and blocks jumping; process undoes
     * each of these when the tangle ends.
     */
    public static void tangleDog(final DogBody dogBody, final Position dogPos, final RaceDog dog, final Jumper jumper, final Rope rope) {
        CoordinatesPerHeadStateFrame.Coords coords = tangleCoords.getCoordinate(dogBody.currentAnimatedSprite.getCurrentFrame());
        rope.tanglePoint = new Vector2(coords.x, coords.y);
        rope.tanglePoint.x += dogPos.x + dog.breed.getWidthOffset();
        rope.tanglePoint.y += dogPos.y;
        dog.lockSpeedLevel = true;
        dog.speedLevel = DogSpeed.SLOW;
        dog.tangled = true;
        dog.tangleTime = Rand.range(6f, 10f);
        jumper.blockJump = true;
    }

    public void setOverrideTangle(final boolean overrideTangle) {
        this.overrideTangle = overrideTangle;
    }
}
