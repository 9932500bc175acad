/*
 * Explains a new kennel-size limit through a five-page message, grants free kennel slots from the
 * highest league reached, and makes the player fire dogs if the team is still too big. kennelSlots
 * is computed once in initialize and shared by the fire handler and the topic's clean-up. Each of
 * them commits it to teamData, saves and reopens KENNEL only when the dog count fits. Otherwise
 * the clean-up pushes the team-manage layout, which reloads after each fire until the count fits.
 */
package com.df.dogsledsaga.screens;

import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.messages.topics.GenericTextMessageTopic;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardOneSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.TeamManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.DogDisplaySystem;

public class UpdateKennelScreen extends MessageScreen {

    TeamManageSupportPack teamManageSupportPack;

    @Override
    protected boolean hasSweater() {
        return false;
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, false);
        TeamManageSupportPack.addSystems(worldConfiguration);
        DogCardOneSupportPack.addSystems(worldConfiguration);
        worldConfiguration.with(new DogDisplaySystem());
        super.addSystems(worldConfiguration);
    }

    @Override
    protected void initialize() {
        super.initialize();
        final TeamData teamData = SaveDataManager.get().getTeamData();

        int upgrades = 0;
        // Compares enum declaration order; for example, 10 stored slots with a highest league at
        // or past FIVE gives 2 upgrades and 14 slots.
        if (teamData.highestLeague.ordinal() >= League.FIVE.ordinal()) upgrades = 2;
        else if (teamData.highestLeague.ordinal() >= League.THREE.ordinal()) upgrades = 1;
        final int kennelSlots = teamData.kennelSlots + 2 * upgrades;

        // Checked only once, before any firing; it only chooses which text the fourth page shows.
        final boolean fireDogs = teamData.dogDatas.size > kennelSlots;

        // The new slot total is not written here; teamData.kennelSlots is updated only when the
        // dog count fits.
        SaveDataManager.get().saveTeamData();

        teamManageSupportPack = new TeamManageSupportPack() {
            @Override
            protected void onDogFired(DogData dogData) {
                // Set before removal so the removed DogData keeps the free-rehire mark the message
                // promises.
                dogData.freeRehire = true;
                TeamDataUtils.removeDogFromTeamData(dogData);
                // Checked after removal; clearing before loading rebuilds the list without the
                // fired dog.
                if (teamData.dogDatas.size > kennelSlots) {
                    teamManageSupportPack.clear(UpdateKennelScreen.this.world);
                    teamManageSupportPack.load(UpdateKennelScreen.this.world);
                } else {
                    // Same commit sequence as cleanUpTopic: store the slots, save, then dispose
                    // and show KENNEL.
                    teamData.kennelSlots = kennelSlots;
                    SaveDataManager.get().saveTeamData();
                    ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
                    ScreenManager.getInstance().show(ScreenList.KENNEL);
                }
            }

            @Override
            protected LayoutSupportPack getUpwardLayoutSupportPack() {
                return null;
            }

            @Override
            protected LayoutSupportPack getDownwardLayoutSupportPack() {
                return null;
            }

            @Override
            public void goBack(World world) {
                ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
            }
        };
        teamManageSupportPack.setButtonLayer(1);
        // Receives the target slot count that firing must reach.
        teamManageSupportPack.setForcedFireMode(true, kennelSlots);

        GenericTextMessageTopic topic = new GenericTextMessageTopic() {
            @Override
            public void cleanUpTopic(World world) {
                // Uses the same limit as onDogFired; at or under it the player skips firing
                // entirely.
                if (teamData.dogDatas.size <= kennelSlots) {
                    teamData.kennelSlots = kennelSlots;
                    SaveDataManager.get().saveTeamData();
                    ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
                    ScreenManager.getInstance().show(ScreenList.KENNEL);
                } else {
                    startTeamManageLayout();
                }
            }
        };
        topic.add("Up to this point, you've had no limit to the number of dogs on your team, and no way to remove them.\n" +
                "That has changed!");
        topic.add("This update adds Kennel Expansions, which add 2 extra kennel slots each. They take 14 days to build.\n" +
                "Also, a monthly dog registration fee will be charged per dog by your current league, in addition to your dues.");
        topic.add("If you've played a lot of Dog Sled Saga, you might have a gigantic team by now.\n" +
                "We set up a way to let you adapt to the new changes!");
        // Example: 1 upgrade and too many dogs yields "We've given you 1 kennel upgrade..."
        // followed by the firing explanation.
        topic.add(
                (upgrades > 0 ? "We've given you " + upgrades + " kennel " + (upgrades > 1 ? "upgrades" : "upgrade") + " for free to bring you up to speed.\n" : "") +
                (fireDogs ? "You might need to fire some dogs, though...\n" +
                    "Normally when you fire dogs, you can rehire them at any time, but everything about them is reset to the state they were in when you hired them, and you have to pay the hiring fee again.\n" +
                    "For any dogs you need to fire now, neither of these things will be true!" : "You have room for all of your dogs, so won't need to fire any right now!") );
        topic.add("Don't forget you can drop down in League if you can't afford the new dog fees right away.\n" +
                "We hope these compromises are fair enough without just skipping the new challenges added to this update!");
        Array<IMessageTopic> topics = new Array<>(1);
        topics.add(topic);
        // One messenger carries the single topic, whose pages show in the order they were added.
        MessagesFactory.createMessenger(world, topics, null, false);
    }

    /**
     * Reached only from cleanUpTopic, when the team still exceeds kennelSlots.
     */
    private void startTeamManageLayout() {
        teamManageSupportPack.push(world);
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }
}
