/*
 * Runs the skill trigger for every entity with a Skill component while the race is shown, once per
 * tick. Each dog's check position is the team's progress in screen lengths plus a bonus for the
 * food it has caught. When that position passes the skill's next trigger point and canSkill allows
 * it, the skill turns active, the dog barks and flashes, and the next trigger point is pushed
 * ahead at random. It may also queue a journal question. begin must cache the tagged Team and
 * RaceTrack before process reads them, and the per-skill systems in this package read active and
 * activeTime and clear active.
 */
package com.df.dogsledsaga.systems.skills;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.statuseffects.StarburstSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

@Wire
public class SkillSystem extends GamePausableProcessingSystem {
    ComponentMapper<DogBody> dbMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Skill> sMapper;
    ComponentMapper<RaceDog> rdMapper;
    ComponentMapper<Fault> fMapper;
    ComponentMapper<EyeCatchFlash> ecfMapper;

    /**
     * Each food credit moves the dog's check position one unit further along the track.
     */
    private static final float CATCH_BONUS_SCREEN_W = 1;
    private Team team;
    private RaceTrack raceTrack;	//Just to get the screen lengths
    /**
     * prevScreenLengths is used only to log the track length when it changes.
     */
    private float prevScreenLengths, avgRaceScreenLengths;
    /**
     * True while the general SKILL journal prompt is still pending. It is cleared after the first
     * skill trigger, so only one dog gets that question per system instance.
     */
    private boolean skillJournalQueue;

    public SkillSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Skill.class), raceScreen);
    }

    @Override
    protected void initialize() {
        TeamData teamData = SaveDataManager.get().getTeamData();
        // The save data is read once, when the system is initialized.
        skillJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.SKILL);
    }

    @Override
    protected void begin() {
        // The lookups are cached on first use, so entities tagged "Team" and "Terrain" must exist
        // before the first tick is processed.
        if (team == null) {
            team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
        }
        if (raceTrack == null) {
            raceTrack = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(RaceTrack.class);
        }

        // This is recomputed every tick from the current team size, so the scale of the trigger
        // points follows changes to the team.
        avgRaceScreenLengths = RaceTrackFactory.getScreenLengths(team.size, 0.5f);
        float screenLengths = raceTrack.screenLengths;
        if (screenLengths != prevScreenLengths) Gdx.app.debug("ScreenLengths", "" + screenLengths);
        prevScreenLengths = screenLengths;
    }

    @Override
    protected void inserted(int entityId) {
        Skill skill = sMapper.get(entityId);
        Gdx.app.debug("nextTriggerPos", String.valueOf(skill.nextTriggerPos));
    }

    @Override
    protected void process(int e) {
        Skill skill = sMapper.get(e);
        RaceDog dog = rdMapper.get(e);
        DogHead dHead = dhMapper.get(e);

        float screenLengths = raceTrack.screenLengths;
        // For example, raceProg 0.5 on a 20-length track gives a teamPos of 10.
        float teamPos = team.raceProg * screenLengths;
        //Perfectly timed food catches count double
        float foodCatchBonusPos = (dog.foodsCaught + (dog.perfectTimingFoodsCaught * 2)) * CATCH_BONUS_SCREEN_W;

        // Continuing the example: a dog with 3 foods and 1 perfect catch gets a bonus of (3 + 1 *
        // 2) * 1 = 5, so skillCheckPos is 15. A nextTriggerPos of 0.6 with avgRaceScreenLengths 20
        // gives pos 12, and the skill fires.
        float skillCheckPos = teamPos + foodCatchBonusPos;
        float pos = skill.nextTriggerPos * avgRaceScreenLengths;
        if (skillCheckPos >= pos) {			//IMPORTANT: The check position must be scaled to screenLengths!
            // The trigger point is advanced only inside this branch. A faulted or blocked dog, or
            // a race that is not active, keeps the same trigger point and fires as soon as it is
            // allowed again.
            if (canSkill(team, skill, fMapper.get(e))) {
                skill.count++;
                skill.active = true;
                // activeTime restarts at 0 on each trigger, so the duration checks in the
                // per-skill systems count from this trigger.
                skill.activeTime = 0;
                dHead.barksQueued++;
                dHead.restState = DogHeadState.TONGUE;
                Position dPos = pMapper.get(e); DogBody dBody = dbMapper.get(e);
                // The green starburst is centred on the dog's current body sprite.
                StarburstSystem.createStarburst(world, CommonColor.GREEN_VAL.get(), false, dPos.x + dBody.currentAnimatedSprite.getWidth()/2, dPos.y + dBody.currentAnimatedSprite.getHeight()/2);
                EyeCatchFlash ecFlash = ecfMapper.get(e);
                // Setting lifespan back to totalLifespan restarts the eye-catch flash from its
                // full length.
                ecFlash.lifespan = ecFlash.totalLifespan;
                // The next trigger point moves ahead by a random amount between intervalMin and
                // intervalMax, in the same fractional units as nextTriggerPos.
                skill.nextTriggerPos += Rand.range(skill.intervalMin, skill.intervalMax);

                //Question might be first or second time question
                if (skillJournalQueue) { //The first skill encountered automatically triggers a journal question.
                    TeamData teamData = SaveDataManager.get().getTeamData();
                    teamData.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.SKILL, ddMapper.get(e)));
                    Position position = world.getEntity(e).getComponent(Position.class);
                    JournalQuestionPopupSystem.createJournalQuestionPopup(world,
                            position.x + dBody.currentAnimatedSprite.getWidth()/2, position.y + 32, ddMapper.get(e), GeneralJournalEntry.SKILL);
                    skillJournalQueue = false;
                }
                else { //Otherwise, ask about the specific skill
                    TeamData teamData = SaveDataManager.get().getTeamData();
                    DogData dogData = ddMapper.get(e);
                    // The question for the specific skill type is queued only when checkPrompt
                    // says that prompt is still wanted.
                    if (JournalUtils.checkPrompt(teamData, dogData.skillType, GeneralJournalEntry.SKILL)) {
                        teamData.journalPrompts.add(new JournalPrompt(dogData.skillType, dogData));
                        Position position = world.getEntity(e).getComponent(Position.class);
                        JournalQuestionPopupSystem.createJournalQuestionPopup(world,
                                position.x + dBody.currentAnimatedSprite.getWidth()/2, position.y + 32, ddMapper.get(e), dogData.skillType);
                    }
                }
            }
        }

        // activeTime builds up with world delta for as long as any system leaves the skill active.
        if (skill.active) skill.activeTime += world.getDelta();
        // Once the skill is no longer active, the TONGUE rest state set on trigger is handed back
        // to DogDisplaySystem to step down.
        if (!skill.active && dHead.restState == DogHeadState.TONGUE) {
            DogDisplaySystem.regressHeadRestState(dHead, skill, fMapper.get(e));
        }
    }

    /**
     * A skill may fire only if all three hold: the dog's fault is not active, the skill is not
     * blocked, and the race is active.
     */
    public static boolean canSkill(Team team, Skill skill, Fault fault) {
        return !fault.active && !skill.blocked && team.raceActive;
    }
}
