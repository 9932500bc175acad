/*
 * Creates the entities for a list menu: the topic header, an info box, one entity per entry, up
 * and down scroll arrows, and the overseer. The topic, arrows and overseer are registered under
 * fixed TagManager tags so other code can find them. Each entry's button action shares state with
 * the MenuOverseer: it reads goOnClick and canScroll and writes dragging and scrollDelta, while
 * clicks select through MenuSystem.setSelectedIndex. Topic, info box and arrows start hidden.
 */
package com.df.dogsledsaga.factories.menu;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.menu.EntryScrollArrow;
import com.df.dogsledsaga.c.menu.InfoBox;
import com.df.dogsledsaga.c.menu.Layout;
import com.df.dogsledsaga.c.menu.MenuOverseer;
import com.df.dogsledsaga.c.menu.Topic;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.systems.menu.MenuSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class ListMenuFactory {

    public static Entity createTopic(World world) {
        Entity e = world.createEntity();

        Topic topic = e.edit().create(Topic.class);

        e.edit().create(Position.class);

        Display display = e.edit().create(Display.class);
        display.visible = false;
        // The header comes from the Topic component created just above, so the displayable is set
        // only after that component exists.
        display.displayable = topic.standardHeader;

        TagManager tagManager = world.getSystem(TagManager.class);
        tagManager.register("ListMenuTopic", e);

        return e;
    }

    public static Entity createInfoBox(World world) {
        Entity e = world.createEntity();

        InfoBox infoBox = e.edit().create(InfoBox.class);

        e.edit().create(Position.class);

        Display display = e.edit().create(Display.class);
        display.displayable = infoBox.ns;
        display.visible = false;

        return e;
    }

    public static Entity createEntry(World world, MenuOverseer overseer, Layout layout, int index, EntryStructure structure) {
        // A custom display from the structure takes priority; otherwise a default display is built
        // from the structure and layout.
        Entry.EntryDisplay display = structure.customDisplay;
        if(display == null)
            display = new Entry.DefaultEntryDisplay(structure, layout);

        Entity entity = createEntry(world, overseer, layout, index, display, structure.selectAction, structure.goAction, structure.updateAction);

        // Extra components are added after the entry is fully built, so they join the same entity
        // as Entry, Display and Position.
        if(structure.extraComponents != null)
            for(Component component : structure.extraComponents)
                entity.edit().add(component);


        return entity;
    }

    public static Entity createEntry(final World world, final MenuOverseer overseer, final Layout layout, final int index, final Entry.EntryDisplay display, Entry.SelectAction selectAction, Entry.GoAction goAction, Entry.UpdateAction updateAction) {
        Entity e = world.createEntity();

        final Entry entry = e.edit().create(Entry.class);
        entry.display = display;
        entry.index = index;
        entry.selectAction = selectAction;
        entry.goAction = goAction;
        entry.updateAction = updateAction;

        final Display displayComponent = e.edit().create(Display.class);
        displayComponent.displayable = display.getDisplayable();

        Position position = e.edit().create(Position.class);
        // Only x is set here, 9 pixels inside the entries rectangle; y is left at its default.
        position.x = layout.entriesRect.getX() + 9;

        // One line of menu spacing is the drag distance that scrolls by one entry.
        float _dragScrollThresh = layout.entriesLineSpacing;

        ButtonFactory.attachButtonFunctionality(e, entry.display.getDisplayable(), position, new ButtonAction() {
            float dragY;
            boolean draggedOut;

            @Override
            public void act() {
                // A press that turned into a scroll drag does nothing on release.
                if(!draggedOut) {
                    MenuSystem menu = world.getSystem(MenuSystem.class);

                    if(entry.goAction != null) {
                        // With goOnClick off, the first click only selects the entry and a click
                        // on the already selected entry runs its go action; the selection is set
                        // after the go action either way.
                        if(overseer.goOnClick || entry.selected) {
                            entry.goAction.act(world);
                        }
                    }

                    menu.setSelectedIndex(entry.index);

                }
            }

            @Override
            public void setHovered(boolean hovered) {
                entry.display.setHovered(hovered);
            }

            @Override
            public void setDown(boolean down) {
                entry.display.setDown(down);

                // Each new press resets the drag state, so scroll distance from an earlier press
                // never carries over.
                draggedOut = false;
                dragY = 0;
            }

            @Override
            public void drag(float dX, float dY) {
                // Drag distance piles up across calls; once it passes one line's spacing the press
                // counts as a drag and the overseer scrolls one step, keeping the remainder. With
                // a spacing of 13, drags of 8 and 8 reach 16, giving scrollDelta +1 and 3 left
                // over. Only one step is taken per call even if the total is past two spacings.
                if(overseer.canScroll) {
                    dragY += dY;

                    if(Math.abs(dragY) > _dragScrollThresh) {
                        draggedOut = true;
                        overseer.dragging = true;

                        if(dragY > _dragScrollThresh) {
                            dragY -= _dragScrollThresh;
                            overseer.scrollDelta++;

                        } else {
                            dragY += _dragScrollThresh;
                            overseer.scrollDelta--;

                        }

                    }

                }

            }
        });

        // attachButtonFunctionality is expected to have added the Button component, since it is
        // read back here without a null check.
        Button button = e.getComponent(Button.class);
        button.blockButtonInput = true;
        button.blockEnterExit = true;

        return e;
    }

    public static Entity createEntryScrollArrow(World world, boolean up, ButtonAction buttonAction) {
        Entity e = world.createEntity();

        Display display = e.edit().create(Display.class);
        display.displayable = DogSledSaga.instance.atlasManager.createSprite("arrow-down");

        // The up arrow reuses the down sprite, flipped vertically by a y scale of -1.
        if(up) display.displayable.setScale(1, -1);

        display.visible = false;

        EntryScrollArrow arrow = e.edit().create(EntryScrollArrow.class);
        arrow.up = up;

        e.edit().create(Position.class);

        Button button = e.edit().create(Button.class);
        // The hit area is the sprite's own width and height, starting at the entity's position.
        button.rectangle.set(0, 0, display.displayable.getWidth(), display.displayable.getHeight());
        button.action = buttonAction;

        TagManager tagManager = world.getSystem(TagManager.class);
        // Registered as EntryScrollArrowUp or EntryScrollArrowDown, depending on the flag.
        tagManager.register("EntryScrollArrow" + (up ? "Up" : "Down"), e);

        return e;
    }

    public static Entity createOverseer(World world) {
        Entity e = world.createEntity();

        e.edit().create(MenuOverseer.class);

        TagManager tagManager = world.getSystem(TagManager.class);
        tagManager.register("ListMenuOverseer", e);

        return e;
    }


}
