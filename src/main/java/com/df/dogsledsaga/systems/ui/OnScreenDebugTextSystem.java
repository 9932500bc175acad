/*
 * Shows short-lived debug messages as outlined text stacked from the bottom-left corner. log()
 * builds an entity with the text, a display, a position and an edge pin. processSystem then walks
 * the subscribed entities in bag order each frame, restacking them by index and counting down
 * their lifespans.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;

@Wire
public class OnScreenDebugTextSystem extends BaseEntitySystem {
    ComponentMapper<OnScreenDebug> osdMapper;
    ComponentMapper<EdgePinUI> epuMapper;

    public OnScreenDebugTextSystem() {
        super(Aspect.all(OnScreenDebug.class));
    }

    @Override protected void processSystem() {
        final IntBag actives = subscription.getEntities();
        final int[] ids = actives.getData();
        // The loop index, not a stored value, sets each message's slot. When an entry is deleted,
        // later ones move down a slot on the next frame.
        for (int i = 0, count = actives.size(); count > i; i++) {
            process(ids[i], i) ;
        }
    }

    protected void process(final int id, final int index) {
        final OnScreenDebug osd = osdMapper.get(id);
        final EdgePinUI epui = epuMapper.get(id);

        // Adjust current position
        int yOffset = -(int) (16 + index * (osd.text.getHeight() + 2));
        if (yOffset != epui.yOffset) {
            epui.yOffset = yOffset;
            epui.dirty = true;
        }

        osd.lifespan -= world.delta;
        // Deletion happens on the frame the lifespan reaches 0 or below, so the default of 3 lasts
        // about 3 seconds.
        if (osd.lifespan <= 0) world.delete(id);
    }

    public void log(final String message) { log(message, 3); }
    public void log(final String message, final float dur) { log(message, dur, CommonColor.DARK_BLUE_VAL.get()); }
    public void log(final String message, final float dur, final Color c) {
        final int id = world.create();
        final EntityEdit edit = world.edit(id);
        final OnScreenDebug osd = edit.create(OnScreenDebug.class);
        osd.lifespan = dur;
        osd.text.setString(message);
        osd.text.setOutlineColor(c);
        final Display d = edit.create(Display.class); d.displayable = osd.text; d.z = ZList.CURSOR;
        final Position p = edit.create(Position.class);
        final EdgePinUI epui = edit.create(EdgePinUI.class); epui.vLocation = EdgePinUI.VAlign.BOTTOM; epui.hLocation = EdgePinUI.HAlign.LEFT; epui.vAlign = EdgePinUI.VAlign.TOP;
        epui.xOffset = 16 + 2; epui.yOffset = (int) (16 + osd.index * (osd.text.getHeight() + 2));

        // Also log to the console if the lifespan is long enough.
        if (dur >= 3) {
            Gdx.app.debug("OnScreenDebug", message);
        }
    }

    public static class OnScreenDebug extends PooledComponent {
        public Text text;
        public float lifespan;
        public int index;

        public OnScreenDebug() {
            super();
            text = new Text("", Font.TEMPESTA, true);
        }

        /**
         * Nothing is cleared on reuse. log() overwrites the string and outline colour of the kept
         * Text instance.
         */
        @Override protected void reset() {}
    }
}
