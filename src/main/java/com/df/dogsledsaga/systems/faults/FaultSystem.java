/*
 * Drives the shared Fault state for every dog: counts down active faults, periodically rolls to
 * start new ones, and leaves the dog-specific effects to the other fault systems, which react to
 * Fault.active. A successful roll made while canFault says no sets queueActivation, and the fault
 * then starts on the first frame it is allowed. A new fault from a roll shows a red starburst,
 * restarts the eye-catch flash, and may add a journal prompt and popup, first for faults in
 * general and afterwards per fault type. The Team component is looked up by tag in begin and
 * cached.
 */
package com.df.dogsledsaga.systems.faults;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.states.DogHeadState;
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
public class FaultSystem extends GamePausableProcessingSystem {
  /**
   * Set once in initialize from the save data; cleared after the first fault from a roll, so later
   * faults check the per-type prompt instead.
   */
  private boolean faultJournalQueue;
  ComponentMapper<Fault> fMapper;
  ComponentMapper<Skill> sMapper;
  ComponentMapper<DogHead> dhMapper;
  ComponentMapper<DogData> ddMapper;
  ComponentMapper<DogBody> dbMapper;
  ComponentMapper<Position> pMapper;
  ComponentMapper<EyeCatchFlash> ecfMapper;
  private Team team;

  public FaultSystem(IPausableScreen pausableScreen) {
    super(Aspect.all(Fault.class), pausableScreen);
  }

  @Override
  protected void initialize() {
    TeamData teamData = SaveDataManager.get().getTeamData();
    faultJournalQueue = JournalUtils.checkPrompt(teamData, GeneralJournalEntry.FAULT);
  }

  @Override
  protected void begin() {
    if (team == null) {
      team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
    }
  }

  @Override
  protected void process(int e) {
    Fault fault = fMapper.get(e);
    float delta = world.getDelta();

    if (fault.active) {
      fault.lifespan -= delta;

      // When the race is ending, any active fault expires this frame.
      if(team.raceEnding) {
        fault.lifespan = 0;
      }

      if (fault.lifespan <= 0) { // Fault deactivate
        fault.active = false;
        DogDisplaySystem.regressHeadRestState(dhMapper.get(e), sMapper.get(e), fault);
      }

    } else {
      if (fault.queueActivation) {
        // A queued fault skips the chance roll and check timer; it waits only until canFault
        // allows it.
        if (canFault(team, sMapper.get(e), fault)) {
          activateFault(fault, dhMapper.get(e));
          fault.queueActivation = false;
        }

      } else {
        // checkTimer only runs while the fault is neither active nor queued.
        fault.checkTimer -= delta;

        if (fault.checkTimer < 0) {
          boolean faultOccurred = false;
          // The next interval comes from the dog's happiness and is reset whether or not the roll
          // hits.
          fault.checkTimer = Fault.getCheckTimerValue(ddMapper.get(e).happiness);

          // Only a grab of 1 counts as a hit; any other value means no fault at this check.
          if (fault.chanceBag.grab() == 1) {

            if (canFault(team, sMapper.get(e), fault)) { // Fault activation
              faultOccurred = true;
              activateFault(fault, dhMapper.get(e));

              Position dogPos = pMapper.get(e);
              DogBody body = dbMapper.get(e);
              // The starburst is centred on the dog's current sprite.
              StarburstSystem.createStarburst(
                  world,
                  CommonColor.RED_VAL.get(),
                  true,
                  dogPos.x + (body.currentAnimatedSprite.getWidth() / 2),
                  dogPos.y + (body.currentAnimatedSprite.getHeight() / 2));

              EyeCatchFlash eyeCatchFlash = ecfMapper.get(e);
              // Refilling lifespan to its total restarts the flash.
              eyeCatchFlash.lifespan = eyeCatchFlash.totalLifespan;

            } else { // Fault waiting
              fault.queueActivation = true;
            }
          }

          if(faultOccurred)  {
            if(faultJournalQueue) {
              TeamData teamData = SaveDataManager.get().getTeamData();
              // The prompt is checked again against current save data, since the flag was only
              // read at initialize.
              if(JournalUtils.checkPrompt(teamData, GeneralJournalEntry.FAULT)) {
                teamData.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.FAULT, ddMapper.get(e)));
                // If this was a fault but no entry for fault yet.
                Position position = world.getEntity(e).getComponent(Position.class);
                JournalQuestionPopupSystem.createJournalQuestionPopup(world, position.x + (dbMapper.get(e).currentAnimatedSprite.getWidth()/2) , position.y + 32, ddMapper.get(e), GeneralJournalEntry.FAULT);
              }
              faultJournalQueue = false;
            } else {
              TeamData teamData = SaveDataManager.get().getTeamData();
              DogData dogData = ddMapper.get(e);
              if(JournalUtils.checkPrompt(teamData, dogData.faultType, GeneralJournalEntry.FAULT)) {
                teamData.journalPrompts.add(new JournalPrompt(dogData.faultType, dogData));
                // If this was a fault but no entry for fault yet.
                Position position = world.getEntity(e).getComponent(Position.class);
                JournalQuestionPopupSystem.createJournalQuestionPopup(world, position.x + (dbMapper.get(e).currentAnimatedSprite.getWidth()/2) , position.y + 32, ddMapper.get(e), dogData.faultType);
              }
            }
          }
        }
      }
    }
  }

  private static void activateFault(Fault fault, DogHead dogHead) {
    fault.active = true;
    fault.lifespan = fault.totalLifespan;
    dogHead.yelpsQueued++;
    dogHead.restState = DogHeadState.EARS_BACK;
  }

  /**
   * True when the skill is idle or has been active over 5 seconds, the fault is not blocked, and
   * the race is active. For example, an active skill with activeTime 3 gives false.
   */
  public static boolean canFault(Team team, Skill skill, Fault fault) {
    return (!skill.active || skill.activeTime > 5f) && !fault.blocked && team.raceActive;
  }
}
