/*
 * Builds the entities for a dog event: a header card showing a dog's name above the dog standing,
 * and a description card below it that pairs an outlined icon text with wrapped text. createHeader
 * returns three entities; the name text and the dog get no Position of their own but a
 * ParentPosition tied to the background quad's Position, so the quad is the only one given the
 * animation components. createDogEventCard lays its parts out inside one NestedSprite and advances
 * the given MessageStep when clicked anywhere. createDogEventIcon builds the icon text that the
 * card places on its left.
 */
package com.df.dogsledsaga.factories.messages;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.messages.animators.FadeDownAndOutAnimation;
import com.df.dogsledsaga.c.messages.animators.LeftToRightAnimation;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animsequencers.MessageStepAnimSequencer;
import com.df.dogsledsaga.c.messages.animsequencers.TopicAnimSequencer;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.TextConfigs;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.ConditionalAdvanceTopic;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.utils.ColorUtils;

public class DogEventFactory {

    /**
     * Card width shared by both cards; the header's offsets of 106 and the event card's 201 and
     * 207 are tied to it.
     */
    public static final float CARD_W = 213f;

    /**
     * Returns the name text, the dog and the background quad, in that order; a null topic gives a
     * static header with no animators.
     */
    public static Array<Entity> createHeader(World world, ConditionalAdvanceTopic topic, DogData data) {
        Array<Entity> entities = new Array<>(3);
        // Keeps the hue and saturation of the dog's harness colour but fixes the brightness at
        // 0.75.
        Color nameColor = ColorUtils.HSVtoRGB(data.harnessHSV[0], data.harnessHSV[1], 0.75f);

        Entity textEntity = TextFactory.createText(world, data.name, CARD_W, 0, nameColor, Font.WESTA, Text.HAlignment.CENTER);
        com.df.dogsledsaga.display.displayables.Text nameText = (com.df.dogsledsaga.display.displayables.Text) textEntity.getComponent(Display.class).displayable;
        nameText.setVAlignment(Text.VAlignment.CENTER);
        entities.add(textEntity);

        Entity dogEntity = DogFactory.createDog(world, data);
        Display dogDisplay = dogEntity.getComponent(Display.class);
        dogDisplay.z = ZList.UI_C;
        // Put into the standing pose before its displayable height and width are read below, so
        // the layout is sized from that pose.
        DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogEntity.getComponent(DogBody.class), dogEntity.getComponent(Harness.class));
        entities.add(dogEntity);

        //Quad height is (quad top pad) + (dog height) + (gap) + (name height) + (quad bottom pad)
        float height = 12f + dogDisplay.displayable.getHeight() + 4f + nameText.getHeight() + 12f;

        Entity e = world.createEntity();
        Color quadColor = CommonColor.MENU_TRANSP_ENTITY.get();
        Display bgDisplay = e.edit().create(Display.class);
        bgDisplay.displayable = new Quad(CARD_W, height, quadColor);
        bgDisplay.z = ZList.UI_B;
        Position bgPosition = e.edit().create(Position.class);
        bgPosition.set(106f, 126f);
        entities.add(e);

        ParentPosition textPP = new ParentPosition(bgPosition);
        // 106 is about half of CARD_W (106.5), which puts the centred name in the middle. 12
        // plus half the name height puts the centred name just above the bottom pad in the
        // height sum.
        textPP.xOffset = 106f;
        textPP.yOffset = 12f + nameText.getHeight() / 2f;
        textEntity.edit().add(textPP);

        ParentPosition dogPP = new ParentPosition(bgPosition);
        // Centres the dog horizontally, truncated to whole units: a dog 40 wide gives (213 - 40) /
        // 2 = 86.5, so 86.
        dogPP.xOffset = (int) ((CARD_W - dogDisplay.displayable.getWidth()) / 2f);
        // Puts the dog's top 12 below the quad's top. With a dog 30 high and a name 10 high,
        // height is 68 and this is 26; the name centred at 17 spans 12 to 22, which leaves the 4
        // gap from the height sum.
        dogPP.yOffset = (int) (height - 12f - dogDisplay.displayable.getHeight());
        dogEntity.edit().add(dogPP);

        // Only the background quad gets the topic sequencer and animators; the text and dog are
        // positioned from its Position.
        if (topic != null) {
            e.edit().add(new TopicAnimSequencer(topic));
            e.edit().add(new LeftToRightAnimation(CARD_W));
            e.edit().add(new MessageAnimator(0.33333334f));
        }

        return entities;
    }

    public static Entity createDogEventCard(World world, MessageStep messageStep, DogData data, Text.TextSegment[] descSegments, Text.TextSegment[] blurbSegments, Color blurbColor) {
        Entity e = world.createEntity();

        // The description's wrap width needs the blurb's width, so the blurb is built first.
        com.df.dogsledsaga.display.displayables.Text blurb = createDogEventIcon(blurbSegments, blurbColor);
        Text.TextConfig descConfig = TextConfigs.BLUE_HIGHLIGHT.create();
        descConfig.font = Font.TEMPESTA;
        descConfig.vAlignment = Text.VAlignment.CENTER;
        // Width left after the blurb and two 12 pads: a blurb 20 wide gives 201 - 20 - 24 = 157.
        descConfig.wrapW = 201 - blurb.getWidth() - 12f - 12f;
        com.df.dogsledsaga.display.displayables.Text desc = new com.df.dogsledsaga.display.displayables.Text(descConfig, descSegments);
        // The taller of description and blurb sets the content height, and both are centred on
        // height / 2 below.
        float descH = Math.max(desc.getHeight(), blurb.getHeight());

        //Quad height is (quad top pad) + (content height) + (quad bottom pad)
        float height = 12f + descH + 12f;

        Color quadColor = CommonColor.MENU_TRANSP_ENTITY.get();
        Quad quad = new Quad(CARD_W, height, quadColor);

        com.df.dogsledsaga.display.displayables.Text clickToAdvance = new com.df.dogsledsaga.display.displayables.Text("click...", Font.TEMPESTA);
        clickToAdvance.setAlignment(Text.HAlignment.RIGHT);
        clickToAdvance.setColor(Color.GRAY);

        NestedSprite ns = new NestedSprite();
        ns.addSprite(quad);
        // Right-aligned, so its right edge sits 6 inside the 213 card width.
        ns.addSprite(clickToAdvance, 207, 4);
        // The blurb is centre-aligned, so its centre is placed half its width past the 12 left
        // pad.
        ns.addSprite(blurb, (int) (12f + blurb.getWidth() / 2f), (int) (height / 2f));
        ns.addSprite(desc, (int) (12f + blurb.getWidth() + 12f), (int) (height / 2f));

        Display display = e.edit().create(Display.class);
        display.displayable = ns;
        display.z = ZList.UI_B;

        Position position = e.edit().create(Position.class);
        // Subtracting the height keeps the card's top edge at y 114 whatever the content height;
        // the y is truncated to whole units.
        position.set(106f, (int) (114f - height));

        // A click anywhere completes the step unless the step has preventAdvance set.
        ButtonFactory.attachClickAnywhereButtonFunctionality(e, new MessagesFactory.AdvanceStepButtonAction(messageStep));
        e.edit().add(new MessageStepAnimSequencer(messageStep));
        e.edit().add(new FadeDownAndOutAnimation());
        e.edit().add(new MessageAnimator(0.25f));

        return e;
    }

    /**
     * Sets outline on every segment of the passed array, so the caller's segments are changed as
     * well as the returned text.
     */
    public static com.df.dogsledsaga.display.displayables.Text createDogEventIcon(Text.TextSegment[] segments, Color c) {
        Text.TextConfig config = new Text.TextConfig(Font.TEMPESTA, Text.HAlignment.CENTER);
        config.fontColor.set(c);
        config.vAlignment = Text.VAlignment.CENTER;
        for (Text.TextSegment segment : segments)
            segment.outline = true;
        com.df.dogsledsaga.display.displayables.Text text = new com.df.dogsledsaga.display.displayables.Text(config, segments);
        text.setOutline(true);
        return text;
    }
}
