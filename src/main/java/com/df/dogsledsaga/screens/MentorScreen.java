/*
 * Shows a menu of the team's pending journal prompts, next to a mentor portrait and a greeting
 * that crawls in. The public static createPromptPopup builds a confirmation popup for one prompt:
 * a dimmed backdrop and a centred box with the title, an optional unlock note, the question, and
 * two buttons. "Nevermind", or a click anywhere else, deletes every popup entity and sets the
 * menu's inputEnabled back to true. The confirm button moves the prompt into the team's journal
 * entries and saves. It then opens the message screen with the response, which returns to the
 * kennel if no prompts remain and to this screen otherwise.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dfgdxshared.display.Text.TextPayload;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.menu.MenuStructureFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.messages.topics.GenericTextMessageTopic;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.menu.MenuSystem;
import com.df.dogsledsaga.systems.menu.mentor.MentorJournalDisplaySystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;

public class MentorScreen extends ListMenuScreen {

    @Override
    protected boolean hasPadding() {
        return false;
    }

    @Override
    protected boolean hasSweater() {
        return false;
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // CrawlTextSystem is registered for the CrawlText component that createMentorMessage adds
        // to the greeting.
        worldConfiguration.with(new MenuSystem());
        worldConfiguration.with(new MentorJournalDisplaySystem());
        worldConfiguration.with(new CrawlTextSystem());
    }

    @Override
    protected void initialize() {
        // This must run first, because the lines below read world and its MenuSystem.
        super.initialize();

        // special click everywhere for previous screen button
        world.getSystem(MenuSystem.class).getOverseer().goOnClick = true;

        TeamData teamData = SaveDataManager.get().getTeamData();
        // The menu is built from teamData.journalPrompts, the same list the popup's confirm action
        // removes entries from.
        setMenuStructure(MenuStructureFactory.createMentorStructure(teamData.journalPrompts));

        createMentorPortrait(world);
        createMentorMessage(world);
    }

    @Override
    public ScreenList getBackButtonDestination() {
        return ScreenList.KENNEL;
    }

    /**
     * Layers a shadow quad offset 1 unit right, a background quad at (5,4) and the portrait at
     * (0,4). The origin is set to 0,0 so the 2x scale grows up and right from (62,67); the 62x64
     * shadow covers 124x128 once scaled.
     */
    public static Entity createMentorPortrait(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        NestedSprite ns = new NestedSprite();
        Sprite portrait = DogSledSaga.instance.atlasManager.createSprite("raleigh-portrait");
        portrait.setOrigin(0,0);

        Color bgColor = ColorUtils.createRGB255Color(143, 165, 187);

        ns.addSprite(new Quad(62, 64, CommonColor.MENU_SHADOW_COLOR.get()), 1, 0);
        ns.addSprite(new Quad(54, 56, bgColor), 5, 4);
        ns.addSprite(portrait, 0, 4);

        ns.setOrigin(0,0);
        ns.setScale(2);

        Display display = e.create(Display.class);
        display.displayable = ns;

        e.create(Position.class).set(62, 67);

        return entity;
    }

    private static Entity createMentorMessage(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        Text text = new Text("What's on your mind?", Font.RONDA, HAlignment.CENTER);
        // Top alignment anchors the greeting's first line at y 56, centred on x 125. CrawlText
        // wraps this same Text instance.
        text.setVAlignment(VAlignment.TOP);

        Display display = e.create(Display.class);
        display.displayable = text;

        e.create(Position.class).set(125, 56);

        e.add(new CrawlText(text));
        return entity;
    }

    /**
     * Heights stack from the box bottom upward, with each section's y recorded before boxH grows.
     * For example, 29 plus a button height of 30 plus a 14 gap puts the description at 73. The
     * unlock row and then the title follow, and every y is offset by boxY once the total height is
     * known.
     */
    public static Entity createPromptPopup(World world, final JournalPrompt prompt) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        // Collects the backdrop entity and both buttons, so either dismiss path deletes all three.
        final Array<Entity> popupEntities = new Array<Entity>();
        popupEntities.add(entity);

        final Display display = e.create(Display.class);
        display.z = ZList.UI_C;

        NestedSprite ns = new NestedSprite();
        display.displayable = ns;

        // An 852x480 quad placed at -213,-120 in the nested sprite dims everything behind the
        // popup.
        ns.addSprite(new Quad(852, 480, CommonColor.MENU_DARK_TRANSP_ENTITY.get()), -213, -120);

        int boxW = 237;
        // Centres the box horizontally: 237 / 2 = 118.5, truncated to 118.
        int boxX = GameRes.MIDDLE_X - (int) (boxW / 2f);

        int buttonY = 29;
        int buttonTopGap = 14;
        int descriptTopGap = 14;
        int unlockTopGap = 7;
        int titleTopGap = 32;

        Text noText = new Text("Nevermind.", Font.RONDA);
        noText.setColor(Color.LIGHT_GRAY);
        TextButtonDisplay noButtonDisplay = new TextButtonDisplay(noText);
        noButtonDisplay.setColor(CommonColor.MENU_DARK_ENTITY.get());
        noButtonDisplay.setHoverColor(CommonColor.MENU_LIGHT_ENTITY.get());
        noButtonDisplay.setFlashColor(CommonColor.MENU_ENTITY.get());
        noButtonDisplay.setHeight(30);

        TextButtonDisplay yesButtonDisplay = new TextButtonDisplay("Ask Raleigh about it.", Font.RONDA);
        yesButtonDisplay.setHeight(30);

        int boxH = (int) (buttonY + yesButtonDisplay.getHeight() + buttonTopGap);

        Text descripText = new Text(prompt.getPromptQuery());
        descripText.setAlignment(HAlignment.CENTER);
        // Wrapping at 189 keeps the question 24 units in from each side of the 237-wide box.
        descripText.setWrapW(189);
        int descripY = boxH;
        boxH += descripText.getHeight() + descriptTopGap;

        NestedSprite unlockNS = null;
        int unlockY = boxH;
        // The key icon and label appear only for entries that unlock a journal category; the label
        // sits 2 units right of the key.
        if(prompt.entry.unlocksJournalCategory()) {
            unlockNS = new NestedSprite();
            Sprite keySprite = DogSledSaga.instance.atlasManager.createSprite("journal-key");
            keySprite.setColor(CommonColor.JOURNAL_TEXT.get());
            unlockNS.addSprite(keySprite);

            Text unlockText = new Text("Unlocks New Category", Font.TEMPESTA);
            unlockText.setColor(CommonColor.JOURNAL_TEXT.get());
            unlockNS.addSprite(unlockText, keySprite.getWidth() + 2, 0);
            boxH += unlockNS.getHeight() + unlockTopGap;
        }

        Text titleText = new Text(prompt.getPromptTitle(), Font.RONDA_BOLD);
        titleText.setAlignment(HAlignment.CENTER);
        titleText.setScale(2);
        int titleY = boxH;
        boxH += titleText.getHeight() + titleTopGap;

        // Centres the finished box vertically using its total height.
        int boxY = GameRes.MIDDLE_Y - (int) (boxH / 2f);


        ns.addSprite(new Quad(boxW, boxH, CommonColor.MENU_BG.get()), boxX, boxY);

        // The pair is centred with an 11-unit gap. For example, with yes at 120 wide and no at 70,
        // buttonsW is 201, so "Nevermind" starts at boxX + 18 and the confirm button at boxX + 99.
        int buttonsW = (int) (yesButtonDisplay.getWidth() + 11 + noButtonDisplay.getWidth());

        ButtonAction noButtonAction = new ButtonAction() {
            @Override
            public void act() {
                for (Entity e : popupEntities) {
                    e.deleteFromWorld();
                }

                // enable menu
                world.getSystem(MenuSystem.class).getOverseer().inputEnabled = true;
            }
        };

        Entity noButtonEntity = ButtonFactory.createCustomButton(
            world,
            noButtonDisplay,
            noButtonAction,
            (int) ((boxW - buttonsW) / 2f) + boxX,
            boxY + buttonY
        );
        // All three popup buttons use layer 1: this one, the confirm button, and the
        // click-anywhere backdrop.
        noButtonEntity.getComponent(Button.class).layer = 1;
        popupEntities.add(noButtonEntity);

        // The outline colours are captured by the confirm action and apply to the response text
        // shown on the message screen.
        TextConfig config = new TextConfig();
        config.outlineColor = CommonColor.SELECTED_OUTLINE_BLUE.get();
        config.outlineFontColor = CommonColor.BLUE_FIELD.get();

        ButtonAction yesButtonAction = new ButtonAction() {
            @Override
            public void act() {

                // remove from prompt list
                // add journal entry
                TeamData teamData = SaveDataManager.get().getTeamData();
                // The prompt is removed by identity, its entry appended, and team data saved
                // before the screen changes.
                teamData.journalPrompts.removeValue(prompt, true);
                teamData.journalEntries.add(prompt.entry);
                SaveDataManager.get().saveTeamData();

                // push journal entry message
                Array<IMessageTopic> topics = new Array<IMessageTopic>(1);
                TextPayload payload = new TextPayload(config, prompt.getPromptResponse());
                topics.add(new GenericTextMessageTopic(payload));

                // The cast depends on the MESSAGE screen instance being a MessageScreen.
                MessageScreen screen = (MessageScreen) ScreenManager.getInstance().getScreenInstance(ScreenList.MESSAGE);
                // push to mentor screen if prompts remain
                screen.setTopics(topics, teamData.journalPrompts.size == 0 ? ScreenList.KENNEL : ScreenList.MENTOR);

                ScreenManager.getInstance().show(ScreenList.MESSAGE);
            }
        };

        Entity yesButtonEntity = ButtonFactory.createCustomButton(
                world,
                yesButtonDisplay,
                yesButtonAction,
                (int) ((boxW - buttonsW) / 2f + noButtonDisplay.getWidth() + 11) + boxX,
                boxY + buttonY
        );
        yesButtonEntity.getComponent(Button.class).layer = 1;
        popupEntities.add(yesButtonEntity);

        // The description and title are centre-aligned, so x is the screen middle. The unlock row
        // is not centre-aligned, so it is shifted left by half its width.
        ns.addSprite(descripText, GameRes.MIDDLE_X, descripY + boxY);
        if(unlockNS != null) {
            ns.addSprite(unlockNS, GameRes.MIDDLE_X - (int) (unlockNS.getWidth() / 2f), unlockY + boxY);
        }
        ns.addSprite(titleText, GameRes.MIDDLE_X, titleY + boxY);

        // The Position is created without being set.
        Position position = e.create(Position.class);

        // Clicking anywhere outside the buttons does the same as "Nevermind".
        ButtonAction action = new ButtonAction() {
            @Override
            public void act() {
                // destroy self
                for (Entity e : popupEntities) {
                    e.deleteFromWorld();
                }
                // enable menu
                world.getSystem(MenuSystem.class).getOverseer().inputEnabled = true;
            }
        };
        ButtonFactory.attachClickAnywhereButtonFunctionality(entity, action);
        entity.getComponent(Button.class).layer = 1;

        return entity;
    }

    @Override
    public Array<String> getRequiredAtlases() {
        // Extends the parent's atlas list rather than replacing it.
        Array<String> atlases = super.getRequiredAtlases();
        atlases.add("mentor-screen");
        return atlases;
    }
}
