/*
 * Creates the entities a scene editor needs: an overseer that holds editor state and acts as
 * camera target, marker and guide overlays, a text readout, and newly placed scenery entries. Most
 * helpers register their entity with TagManager under a fixed tag so other code can look it up by
 * name. createNewEntity fetches the overseer through its "SceneOverseer" tag, so createOverseer
 * must run first. It then updates the overseer's per-layer entry buckets, selected index and total
 * count.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.editors.SceneEditorCamTarget;
import com.df.dogsledsaga.c.editors.SceneEditorOverseer;
import com.df.dogsledsaga.c.scenery.SceneEntry;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;

public class SceneEditorFactory {
    public static Entity createOverseer(World w) {
        Entity e = w.createEntity();
        WorldPos worldPos = e.edit().create(WorldPos.class);
        // The overseer starts at the world origin on terrain layer L2.
        worldPos.set(0, 0, TerrainLayerList.L2);
        CameraTarget cameraTarget = new CameraTarget();
        e.edit().add(cameraTarget);
        SceneEditorCamTarget sceneEditorCamTarget = new SceneEditorCamTarget();
        e.edit().add(sceneEditorCamTarget);
        SceneEditorOverseer overseer = new SceneEditorOverseer();
        e.edit().add(overseer);
        // The tag is the lookup key that createNewEntity uses to find this entity.
        w.getSystem(TagManager.class).register("SceneOverseer", e);
        return e;
    }

    public static Entity createCenterMarker(World w) {
        // A 2x8 green quad is placed at x 1000, y 0 on layer 2 with LAYER2_C depth.
        return TrackEntityFactory.createTrackEntity(w, new Quad(2,8, Color.GREEN),
                1000, 0, 2, ZList.LAYER2_C);
    }
    public static Entity createTargetMarker(World w) {
        Entity e = w.createEntity();
        Quad quad = new Quad(2,2, true, Color.RED);
        Display display = e.edit().create(Display.class);
        display.displayable = quad;
        e.edit().create(Position.class);
        // The 2x2 red target marker is found later through the "TargetMarker" tag.
        w.getSystem(TagManager.class).register("TargetMarker", e);
        return e;
    }

    public static Entity createMarginGuides(World w) {
        Entity e = w.createEntity();
        int lineW = 1;
        NestedSprite ns = new NestedSprite();
        Quad vert = new Quad(lineW, GameRes.VIRTUAL_HEIGHT, Color.GREEN);
        // Each Quad instance is added twice. The vertical lines sit just outside the left edge (x
        // = -1) and at x = VIRTUAL_WIDTH, framing the screen without covering it.
        ns.addSprite(vert, -vert.getWidth(), 0);
        ns.addSprite(vert, GameRes.VIRTUAL_WIDTH, 0);
        Quad hor = new Quad(GameRes.VIRTUAL_WIDTH, lineW, Color.GREEN);
        // The horizontal lines sit one unit below the bottom edge and at the top edge.
        ns.addSprite(hor, 0, -hor.getHeight());
        ns.addSprite(hor, 0, GameRes.VIRTUAL_HEIGHT);
        Quad midXTick = new Quad(1,4, Color.GREEN);
        ns.addSprite(midXTick, GameRes.MIDDLE_X, 0);
        // The top tick is lowered by its own height, and the right tick below is pulled in by its
        // width, so both stay inside the screen.
        ns.addSprite(midXTick, GameRes.MIDDLE_X, GameRes.VIRTUAL_HEIGHT - midXTick.getHeight());
        Quad midYTick = new Quad(4,2, Color.GREEN);
        ns.addSprite(midYTick, 0, GameRes.MIDDLE_Y);
        ns.addSprite(midYTick, GameRes.VIRTUAL_WIDTH - midYTick.getWidth(), GameRes.MIDDLE_Y);

        Display display = e.edit().create(Display.class);
        display.displayable = ns;
        e.edit().create(Position.class);
        w.getSystem(TagManager.class).register("SafeMargins", e);
        return e;
    }

    public static Entity createEditorText(World w) {
        Entity e = w.createEntity();
        // The text starts empty and is top-aligned, so lines grow downward from (12, 228).
        Text text = new Text("", Font.TEMPESTA, true);
        text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
        Display display = e.edit().create(Display.class);
        display.displayable = text;
        e.edit().create(Position.class).set(12, 228);
        w.getSystem(TagManager.class).register("EditorText", e);
        return e;
    }

    public static Entity createNewEntity(World w, float wX, float wY) {
        SceneEditorOverseer soe = w.getSystem(TagManager.class).getEntity("SceneOverseer").getComponent(SceneEditorOverseer.class);

        // Clicks snap to the nearest multiple of 1/parallax. For example, with parallax 0.5 the
        // step is 2, and wX 7.3 becomes 8.
        float parallax = soe.currentLayer.getParallaxRatio();
        float x = RoundUtils.roundToNearest(wX, 1f/parallax, RoundUtils.RoundType.ROUND);
        float y = RoundUtils.roundToNearest(wY, 1f/parallax, RoundUtils.RoundType.ROUND);

        // The cast after rounding drops any fractional part left by the snap step.
        Entity e = TrackEntityFactory.createTrackEntity(w, soe.getSpriteName(), (int)x, (int)y,
                soe.currentLayer.number(), soe.getZList());
        SceneEntry sceneEntry = new SceneEntry(soe.getSpriteName());
        e.edit().add(sceneEntry);
        // The new entity goes at the end of the current layer's bucket, and targetIdx is set to
        // that last index so it becomes the selected entry.
        soe.entriesBuckets.get(soe.currentLayer.ordinal()).add(e);
        soe.targetIdx = soe.entriesBuckets.get(soe.currentLayer.ordinal()).size - 1;
        soe.totalEntries += 1;
        return e;
    }
}
