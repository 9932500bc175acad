/*
 * Sets up the standard menu screen from fixed rectangles for the topic header, the entry list and
 * the info box. From these it builds both the Layout component and one background entity that
 * draws a translucent quad behind each area. Per-entity processing and clear do nothing, and the
 * backgrounds are created once during initialize.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.Layout;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ZList;

@Wire
public class StandardMenuSystem extends MenuDisplaySystem {
    public static final Rectangle topicRect = new Rectangle(23, 133, 381, 86);
    /**
     * Three quarters across the topic box and at its vertical middle, truncated to whole pixels: x
     * 23 + 381 * 0.75 = 308.75 gives 308, and y 133 + 86 / 2 = 176.
     */
    public static final Vector2 headerExtraPoint = new Vector2((int) (topicRect.getX() + topicRect.getWidth() * 0.75f),
        (int) (topicRect.getY() + topicRect.getHeight() / 2f));
    public static final Rectangle entriesRect = new Rectangle(61, 23, 176, 100);
    public static final Rectangle infoRect = new Rectangle(252, 23, 152, 100);
    private Entity bgEntity;

    @Override
    protected void initialize() {
        super.initialize();
        bgEntity = createBackgrounds(world);
    }

    @Override
    protected void process(Entity e) {

    }

    @Override
    public void clear() {
        // nothing to do
    }

    @Override
    public Layout createLayoutComponent() {
        Layout layout = new Layout();
        layout.hasTopicHeader = true;
        layout.topicRect.set(topicRect);
        layout.hasHeaderExtra = true;
        layout.headerExtraPos.set(headerExtraPoint);
        layout.hasInfoBox = true;
        layout.infoRect.set(infoRect);
        // The info text sits inside its background: x 267, width 122, y 36, height 74.
        layout.infoRect.x += 15;
        layout.infoRect.width -= 30;
        layout.infoRect.y += 13;
        layout.infoRect.height -= 26;

        layout.entriesRect.set(entriesRect);
        // Inset by 17 at top and bottom inside the entries background, leaving y 40 and height 66
        // for the list lines.
        layout.entriesRect.y += 17;
        layout.entriesRect.height -= 34;
        layout.maxEntriesVisible = 5;
        layout.entriesLineSpacing = 15;

        layout.hasScrollButtons = true;
        // The three buttons sit in a column at x 23, left of the entries box at x 61, spaced 26
        // pixels apart.
        layout.scrollUpButtonPos.set(23,97);
        layout.goButtonPos.set(23, 71);
        layout.scrollDownButtonPos.set(23, 45);

        return layout;
    }

    public static Entity createBackgrounds(World world) {
        Entity e = world.createEntity();
        NestedSprite ns = new NestedSprite();
        Color quadColor = CommonColor.MENU_TRANSP_ENTITY.get();
        // Each quad is placed at its rectangle's absolute coordinates, which is why the entity's
        // position is set to the origin.
        ns.addSprite(new Quad(topicRect.getWidth(), topicRect.getHeight(), quadColor), topicRect.getX(), topicRect.getY());
        ns.addSprite(new Quad(entriesRect.getWidth(), entriesRect.getHeight(), quadColor), entriesRect.getX(), entriesRect.getY());
        ns.addSprite(new Quad(infoRect.getWidth(), infoRect.getHeight(), quadColor), infoRect.getX(), infoRect.getY());

        Display display = e.edit().create(Display.class);
        display.z = ZList.UI_B;
        display.displayable = ns;

        Position position = e.edit().create(Position.class);
        position.set(0,0);

        return e;
    }
}
