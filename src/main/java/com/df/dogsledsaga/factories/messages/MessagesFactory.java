/*
 * Creates the entities that drive and show in-game messages: Messenger holders that own a list of
 * topics and a destination screen, and text boxes tied to a MessageStep. Each box wraps its text
 * to the box width less the side pads, sizes a background quad to the text plus top and bottom
 * pads, and nests the two in one NestedSprite. Clickable boxes use AdvanceStepButtonAction, which
 * marks the step complete; MessageStepAnimSequencer and the animators are given the same step. The
 * "click..." hint is the third sprite added, which is why index 2 is hidden after it.
 */
package com.df.dogsledsaga.factories.messages;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.messages.Messenger;
import com.df.dogsledsaga.c.messages.animators.FadeDownAndOutAnimation;
import com.df.dogsledsaga.c.messages.animators.LeftToRightAnimation;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animsequencers.MessageStepAnimSequencer;
import com.df.dogsledsaga.c.ui.MessageBoxClickIndicator;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.TutorialTopics;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.systems.messages.MessageSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class MessagesFactory {

    /**
     * Uses every TutorialTopics value in declaration order, starts on the first, and goes to the
     * main menu; unlike createMessenger it registers no tag.
     */
    public static Entity createTutorialEntity(World world) {
        Entity e = world.createEntity();

        Messenger messages = new Messenger();
        Array<IMessageTopic> topics = new Array<>(TutorialTopics.values().length);
        for (IMessageTopic topic : TutorialTopics.values())
            topics.add(topic);
        messages.topics = topics;
        MessageSystem.setMessageTopic(world, messages, TutorialTopics.values()[0]);
        messages.destinationScreen = ScreenList.MAIN_MENU;

        e.edit().add(messages);

        return e;
    }

    /**
     * Defaults to changing screen once the topics are complete.
     */
    public static Entity createMessenger(World world, Array<IMessageTopic> topics, ScreenList destination) {
        return createMessenger(world, topics, destination, true);
    }

    public static Entity createMessenger(World world, Array<IMessageTopic> topics, ScreenList destination, boolean screenChangeOnComplete) {
        Entity e = world.createEntity();

        Messenger messages = new Messenger();
        messages.topics = topics;
        // A null or empty topic list leaves the messenger with no current topic set.
        if (topics != null && topics.size > 0)
            MessageSystem.setMessageTopic(world, messages, topics.get(0));
        messages.destinationScreen = destination;
        messages.screenChangeOnComplete = screenChangeOnComplete;

        e.edit().add(messages);
        // TagManager keeps one entity per tag, so a later call moves the "Messenger" tag to the
        // newer entity.
        world.getSystem(TagManager.class).register("Messenger", e);

        return e;
    }

    public static Entity createTutorialMessageBox(World world, String message, MessageStep messageStep, boolean clickToAdvance) {
        return createBasicMessageBox(world, message, messageStep, clickToAdvance, false);
    }

    /**
     * The box either sits centred on the screen or has its top 24 below the top edge.
     */
    public static Entity createBasicMessageBox(World world, String message, MessageStep messageStep, boolean clickToAdvance, boolean centered) {
        Entity e = world.createEntity();
        e.edit().add(new MessageStepAnimSequencer(messageStep));
        e.edit().add(new FadeDownAndOutAnimation());
        e.edit().add(new MessageAnimator(0.25f));

        float boxW = 285.42f;

        float topBottomPad = 12f;
        float leftRightPad = 8f;

        Text tutorialText = new Text(message, Font.RONDA);
        // Leaves 8 on each side: 285.42 - 16 = 269.42.
        tutorialText.setWrapW(boxW - (2f * leftRightPad));
        tutorialText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
        e.edit().add(new CrawlText(tutorialText));

        Color quadColor = new Color(Color.DARK_GRAY);
        quadColor.a = 0.85f;
        // Quad height is the text height plus 12 above and below: text 40 high gives a quad 64
        // high.
        Quad bgQuad = new Quad(boxW, tutorialText.getHeight() + (2f * topBottomPad), quadColor);

        NestedSprite ns = new NestedSprite();
        ns.addSprite(bgQuad);
        // The text is top-aligned at 12 below the quad's top, matching the top pad.
        ns.addSprite(tutorialText, leftRightPad, bgQuad.getHeight() - topBottomPad);

        Display display = e.edit().create(Display.class);
        display.displayable = ns;

        float y;
        if (centered)
            y = (GameRes.VIRTUAL_HEIGHT - bgQuad.getHeight()) / 2f;
        else
            y = GameRes.VIRTUAL_HEIGHT - bgQuad.getHeight() - 24f;
        Position position = e.edit().create(Position.class);
        position.set((GameRes.VIRTUAL_WIDTH - boxW) / 2f, y);

        if (clickToAdvance) {
            // Given the nested sprite and position rather than the click-anywhere variant, so this
            // box's click area comes from its own bounds.
            ButtonFactory.attachButtonFunctionality(e, ns, position, new AdvanceStepButtonAction(messageStep));

            Text clickToAdvanceText = new Text("click...", Font.TEMPESTA);
            clickToAdvanceText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
            clickToAdvanceText.setColor(Color.GRAY);
            ns.addSprite(clickToAdvanceText, boxW - leftRightPad, 4f);
            // Sprites are the quad (0), the text (1) and this hint (2); the hint starts hidden and
            // MessageBoxClickIndicator receives the sprite and the text.
            ns.setSpriteVisible(2, false);
            e.edit().add(new MessageBoxClickIndicator(messageStep, ns, tutorialText));
        }

        return e;
    }

    /**
     * Centres the box on GameRes.MIDDLE_Y.
     */
    public static Entity createMessageScreenBox(World world, com.df.dfgdxshared.display.Text.TextPayload textPayload, MessageStep step) {
        return createMessageScreenBox(world, textPayload, step, GameRes.MIDDLE_Y);
    }

    public static Entity createMessageScreenBox(World world, com.df.dfgdxshared.display.Text.TextPayload textPayload, MessageStep step, float boxY) {
        Entity e = world.createEntity();
        float boxW = 285.42f;

        float topBottomPad = 12f;
        float leftRightPad = 8f;

        Text tutorialText = new Text(textPayload);
        tutorialText.setWrapW(boxW - (2f * leftRightPad));
        tutorialText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
        e.edit().add(new CrawlText(tutorialText));

        Color quadColor = CommonColor.MENU_TRANSP_ENTITY.get();
        Quad bgQuad = new Quad(boxW, tutorialText.getHeight() + (2f * topBottomPad), quadColor);

        NestedSprite ns = new NestedSprite();
        ns.addSprite(bgQuad);
        ns.addSprite(tutorialText, leftRightPad, bgQuad.getHeight() - topBottomPad);

        Display display = e.edit().create(Display.class);
        display.displayable = ns;

        Position position = e.edit().create(Position.class);
        // Horizontally centred; subtracting half the quad height centres the box vertically on
        // boxY.
        position.set((GameRes.VIRTUAL_WIDTH - boxW) / 2f, boxY - bgQuad.getHeight() / 2f);

        // A click anywhere advances the step, unlike the bounded button in createBasicMessageBox.
        ButtonFactory.attachClickAnywhereButtonFunctionality(e, new AdvanceStepButtonAction(step));

        Text clickToAdvanceText = new Text("click...", Font.TEMPESTA);
        clickToAdvanceText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
        clickToAdvanceText.setColor(Color.GRAY);
        ns.addSprite(clickToAdvanceText, boxW - leftRightPad, 4f);
        ns.setSpriteVisible(2, false);
        e.edit().add(new MessageBoxClickIndicator(step, ns, tutorialText));

        e.edit().add(new MessageStepAnimSequencer(step));
        e.edit().add(new MessageAnimator(0.33333334f));
        // The slide distance is the box width.
        e.edit().add(new LeftToRightAnimation(boxW));

        return e;
    }

    /**
     * Gives an existing entity the same step sequencer, slide animation and click-anywhere advance
     * as createMessageScreenBox, and returns that entity.
     */
    public static Entity attachMessageStepComponents(World world, Entity e, MessageStep step, float width) {
        e.edit().add(new MessageStepAnimSequencer(step));
        e.edit().add(new MessageAnimator(0.33333334f));
        e.edit().add(new LeftToRightAnimation(width));
        ButtonFactory.attachClickAnywhereButtonFunctionality(e, new AdvanceStepButtonAction(step));
        return e;
    }

    /**
     * Same layout as the screen box, centred on MIDDLE_Y, but with no step, button, hint or
     * animation components.
     */
    public static Entity createNonClickableMessageBox(World world, String string) {
        Entity e = world.createEntity();
        float boxW = 285.42f;

        float topBottomPad = 12f;
        float leftRightPad = 8f;

        Text tutorialText = new Text(string, Font.RONDA);
        tutorialText.setWrapW(boxW - (leftRightPad * 2f));
        tutorialText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
        e.edit().add(new CrawlText(tutorialText));

        Color quadColor = CommonColor.MENU_TRANSP_ENTITY.get();
        Quad bgQuad = new Quad(boxW, tutorialText.getHeight() + (topBottomPad * 2f), quadColor);

        NestedSprite ns = new NestedSprite();
        ns.addSprite(bgQuad);
        ns.addSprite(tutorialText, leftRightPad, bgQuad.getHeight() - topBottomPad);

        Display display = e.edit().create(Display.class);
        display.displayable = ns;

        Position position = e.edit().create(Position.class);
        position.set((GameRes.VIRTUAL_WIDTH - boxW) / 2f, GameRes.MIDDLE_Y - bgQuad.getHeight() / 2f);

        return e;
    }

    public static class AdvanceStepButtonAction extends ButtonAction {
        /**
         * The step this button completes; shared with the sequencer and click indicator created
         * alongside it.
         */
        private MessageStep tutorialStep;

        public AdvanceStepButtonAction(MessageStep tutorialStep) {
            this.tutorialStep = tutorialStep;
        }

        @Override
        public void act() {
            // A click while preventAdvance is set does nothing and is not remembered, so a later
            // click is needed once advancing is allowed.
            if (!tutorialStep.preventAdvance)
                tutorialStep.complete = true;
        }
    }
}
