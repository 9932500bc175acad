/*
 * Drives the tutorial race through a messenger entity it creates itself, which shows a fixed
 * sequence of tutorial topics and finally sends the game to the next screen. During the team's
 * first race it also watches each dog. It shows a super-hungry popup for slow dogs whose speed
 * level isn't locked, and a not-hungry popup when a dog's head winces. Per-dog flags and
 * seen-topic flags live on the TutorialOverseer component, while the popup count and block switch
 * are fields of this system. begin must run before process, since process reads the team, dogs and
 * team data that begin caches.
 */
package com.df.dogsledsaga.systems.demo;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.TutorialOverseer;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.messages.Messenger;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.messages.demo.TutorialJumpTopic;
import com.df.dogsledsaga.messages.demo.TutorialRestockTopic;
import com.df.dogsledsaga.messages.demo.TutorialRivalTopic;
import com.df.dogsledsaga.messages.demo.TutorialTangleTopic;
import com.df.dogsledsaga.messages.demo.TutorialThrowTopic;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.messages.MessageSystem;

@Wire
public class TutorialOverseerSystem extends GamePausableProcessingSystem {

    ComponentMapper<TutorialOverseer> toMapper;
    ComponentMapper<Position> pMapper;
    TagManager tagManager;
    ComponentMapper<Messenger> mMapper;
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<RaceDog> rdMapper;

    private ImmutableBag<Entity> dogEntities;
    private TeamData teamData;
    private boolean gotTaggedStuff;
    private Team team;
    private int notHungryPopupCount;
    private boolean blockNotHungryPopups = false;

    /**
     * Matches only entities with a TutorialOverseer, which initialize creates itself.
     */
    public TutorialOverseerSystem(IPausableScreen pausableScreen) {
        super(Aspect.all(TutorialOverseer.class), pausableScreen);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Creates the single overseer entity: a messenger with no topics, given a TutorialOverseer
        // and tagged "TutorialOverseer" so skipTutorial can find it.
        Entity messageEntity = MessagesFactory.createMessenger(world, new Array<IMessageTopic>(), null, false);
        messageEntity.edit().create(TutorialOverseer.class);
        tagManager.register("TutorialOverseer", messageEntity);

    }

    @Override
    protected void begin() {
        // Looks up the team, the saved TeamData and the "Dogs" group once; gotTaggedStuff stops
        // later ticks from repeating this, so the team entity must already be tagged before the
        // first tick.
        if (!gotTaggedStuff) {

            Entity teamEntity = tagManager.getEntity("Team");
            team = teamEntity.getComponent(Team.class);
            teamData = SaveDataManager.get().getTeamData();

            dogEntities = world.getSystem(GroupManager.class).getEntities("Dogs");

            gotTaggedStuff = true;
        }
    }

    @Override
    protected void process(int entityId) {
        TutorialOverseer overseer = toMapper.get(entityId);
        Messenger messenger = mMapper.get(entityId);

        for (Entity dogEntity : dogEntities) {

            RaceDog dog = rdMapper.get(dogEntity);

            // Popups only show during the team's first race (raceCount 0). Flags are indexed by
            // linePos, so each dog gets one popup each time it enters the state; the else branch
            // clears the flag so a later entry triggers it again.
            if (teamData.raceCount == 0) {

                if (dog.speedLevel == DogSpeed.SLOW && !dog.lockSpeedLevel) {
                    if (!overseer.dogsFlaggedLowSpeed.get(dog.linePos)) {
                        overseer.dogsFlaggedLowSpeed.set(dog.linePos, true);

                        OverheadPopupFactory.createSuperHungryPopup(world, dog, pMapper.get(dogEntity));
                    }
                } else {
                    overseer.dogsFlaggedLowSpeed.set(dog.linePos, false);
                }

                // Not-hungry popups stop after three in total for this system's lifetime, or while
                // blocked through setBlockNotHungryPopups; once either holds, the flags are
                // cleared every tick.
                if (!blockNotHungryPopups && dhMapper.get(dogEntity).state == DogHeadState.WINCE && notHungryPopupCount < 3) {
                    if (!overseer.dogsFlaggedBopped.get(dog.linePos)) {
                        overseer.dogsFlaggedBopped.set(dog.linePos, true);

                        OverheadPopupFactory.createNotHungryPopup(world, dog, pMapper.get(dogEntity));
                        notHungryPopupCount++;
                    }
                } else {
                    overseer.dogsFlaggedBopped.set(dog.linePos, false);
                }
            }
        }

        // A new topic starts only once the race has started and no topic is showing, in the order
        // throw, restock, jump, tangle, rival, then the ending.
        if (team.raceStarted && messenger.currentTopic == null) {
            if (!overseer.seenThrow) {
                TutorialThrowTopic topic = new TutorialThrowTopic();
                messenger.topics.add(topic);
                MessageSystem.setMessageTopic(world, messenger, topic);
                overseer.seenThrow = true;
            } else if (!overseer.seenRestock) {
                TutorialRestockTopic topic = new TutorialRestockTopic();
                messenger.topics.add(topic);
                MessageSystem.setMessageTopic(world, messenger, topic);
                overseer.seenRestock = true;
            } else if (!overseer.seenJump) {
                TutorialJumpTopic topic = new TutorialJumpTopic();
                messenger.topics.add(topic);
                MessageSystem.setMessageTopic(world, messenger, topic);
                overseer.seenJump = true;
            } else if (!overseer.seenTangle) {
                TutorialTangleTopic topic = new TutorialTangleTopic();
                messenger.topics.add(topic);
                MessageSystem.setMessageTopic(world, messenger, topic);
                overseer.seenTangle = true;
            } else if (!overseer.seenRival) {
                TeamData teamData = SaveDataManager.get().getTeamData();
                // For a TUTORIAL-type team the rival topic and journal entry are skipped, yet
                // seenRival is still set so the sequence moves on to the ending.
                if (teamData.type != TeamData.Type.TUTORIAL) {
                    TutorialRivalTopic topic = new TutorialRivalTopic();
                    messenger.topics.add(topic);
                    MessageSystem.setMessageTopic(world, messenger, topic);
                    StoryJournalEntry.MET_RIVAL.add(teamData);
                }

                overseer.seenRival = true;
            } else if (!overseer.ending) {
                Notification.TUTORIAL.clear();
                RaceTrackManager.setRaceTrack(null);
                ScreenTransitionManager.ScreenTransition.DITHER_STRIPE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
                overseer.ending = true;
            }
        }
    }

    public void setBlockNotHungryPopups(boolean blockNotHungryPopups) {
        this.blockNotHungryPopups = blockNotHungryPopups;
    }

    /**
     * Marks the first four topics as seen and clears the current topic, so the next process tick
     * after the race starts goes straight to the rival step. Expects initialize to have tagged the
     * overseer entity.
     */
    public void skipTutorial() {
        Entity tutorialOverseerEntity = tagManager.getEntity("TutorialOverseer");
        TutorialOverseer tutorialOverseer = tutorialOverseerEntity.getComponent(TutorialOverseer.class);

        tutorialOverseer.seenTangle = true;
        tutorialOverseer.seenJump = true;
        tutorialOverseer.seenRestock = true;
        tutorialOverseer.seenThrow = true;

        Messenger messenger = tutorialOverseerEntity.getComponent(Messenger.class);
        MessageSystem.setMessageTopic(world, messenger, null);
    }
}
