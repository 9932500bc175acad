/*
 * Turns keyboard, scroll and mouse-drag input into changes to a scene editor's state, which lives
 * on components of the entity tagged "SceneOverseer". Pressing a key either sets an action mode or
 * adds a camera direction input. Releasing a key clears these and runs one-shot commands such as
 * create, delete, flip, save and load. Scroll and drag events then act according to whichever
 * action is current. Most edits are only requested here: the controller writes fields such as
 * moveX, targetDirty, newTarget and orderDelta, and the overseer system applies them later.
 */
package com.df.dogsledsaga.controllers;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.editors.SceneEditorCamTarget;
import com.df.dogsledsaga.c.editors.SceneEditorOverseer;
import com.df.dogsledsaga.c.scenery.SceneEntry;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.factories.SceneEditorFactory;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.systems.editors.SceneEditorOverseerSystem;

public class SceneEditorController extends InputAdapter {

    private static final String TAG = "SceneEditorController";

    private final World world;
    private final SceneEditorCamTarget camTarget;
    private final WorldPos camTargetWPos;
    private final SceneEditorOverseer overseer;
    private final TerrainCamera terrainCamera;

    /**
     * Last pointer position seen by touchDragged, in local coordinates, used to turn each drag
     * event into a delta.
     */
    private float prevX;
    private float prevY;

    /**
     * Components are fetched once and cached, so the "SceneOverseer" and "Terrain" entities must
     * already exist in the world when the controller is built.
     */
    public SceneEditorController(World world) {
        this.world = world;
        TagManager tagManager = world.getSystem(TagManager.class);
        Entity e = tagManager.getEntity("SceneOverseer");
        this.camTarget = e.getComponent(SceneEditorCamTarget.class);
        this.camTargetWPos = e.getComponent(WorldPos.class);
        this.overseer = e.getComponent(SceneEditorOverseer.class);
        this.terrainCamera = tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Starts as handled; branches that should let other input processors see the key set it to
        // false, including F1, which still turns the help display on.
        boolean handled = true;
        float amountF;
        // Ctrl+Z is tested before plain Z so an undo chord never enters ZOFLAYER_CHANGE; Shift
        // picks redo, Alt picks undo, and neither calls toggleUndo.
        if (UIUtils.ctrl() && keycode == Input.Keys.Z) {
            if (UIUtils.shift()) {
                world.getSystem(SceneEditorOverseerSystem.class).redo(overseer);
            } else if (UIUtils.alt()) {
                world.getSystem(SceneEditorOverseerSystem.class).undo(overseer);
            } else {
                world.getSystem(SceneEditorOverseerSystem.class).toggleUndo(overseer);
            }
        } else if (keycode == Input.Keys.A) {
            // The contains check keeps at most one -1 in the list even under key repeat; keyUp
            // removes every copy anyway.
            if (!camTarget.xInputs.contains(-1)) {
                camTarget.xInputs.add(-1);
            }
        } else if (keycode == Input.Keys.D) {
            if (!camTarget.xInputs.contains(1)) {
                camTarget.xInputs.add(1);
            }
        } else if (keycode == Input.Keys.W) {
            if (!camTarget.yInputs.contains(1)) {
                camTarget.yInputs.add(1);
            }
        } else if (keycode == Input.Keys.S) {
            if (!camTarget.yInputs.contains(-1)) {
                camTarget.yInputs.add(-1);
            }
        } else if (keycode == Input.Keys.SPACE) {
            // Catching the cursor lets drag deltas keep arriving past the window edge; it is
            // released when the same key is let go.
            overseer.action = SceneEditorOverseer.Action.CAMERA_GRIP;
            Gdx.input.setCursorCatched(true);
        } else if (keycode == Input.Keys.V) {
            overseer.action = SceneEditorOverseer.Action.MOVE_ENTITY;
            Gdx.input.setCursorCatched(true);
        } else if (keycode == Input.Keys.Z) {
            overseer.action = SceneEditorOverseer.Action.ZOFLAYER_CHANGE;
        } else if (keycode == Input.Keys.E) {
            overseer.action = SceneEditorOverseer.Action.SPRITE_CHANGE;
        } else if (keycode == Input.Keys.Q) {
            overseer.action = SceneEditorOverseer.Action.ORDER_CHANGE;
        } else if (keycode == Input.Keys.SHIFT_LEFT) {
            overseer.action = SceneEditorOverseer.Action.LAYER_CHANGE;
        } else if (keycode == Input.Keys.CONTROL_LEFT) {
            overseer.action = SceneEditorOverseer.Action.TARGET_CHANGE;
        } else if (keycode == Input.Keys.UP && scrolled(0, -1)) {
            // arrow keys act as scrolling while a scroll-driven action is active
        } else if (keycode == Input.Keys.DOWN && scrolled(0, 1)) {
        } else if (keycode == Input.Keys.UP) {
            // Reached only when scrolled returned false, meaning no scroll-driven action is
            // active; Shift makes each step 10 instead of 1.
            amountF = UIUtils.shift() ? 10 : 1;
            overseer.moveY += amountF;
        } else if (keycode == Input.Keys.DOWN) {
            amountF = UIUtils.shift() ? 10 : 1;
            overseer.moveY -= amountF;
        } else if (keycode == Input.Keys.LEFT) {
            amountF = UIUtils.shift() ? 10 : 1;
            overseer.moveX -= amountF;
        } else if (keycode == Input.Keys.RIGHT) {
            amountF = UIUtils.shift() ? 10 : 1;
            overseer.moveX += amountF;
        } else if (keycode == Input.Keys.F1) {
            overseer.showHelp = true;
            handled = false;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean handled = true;
        if (keycode == Input.Keys.A) {
            // Loops until every -1 is gone, so the direction stops even if duplicates were somehow
            // added.
            while (camTarget.xInputs.contains(-1)) {
                camTarget.xInputs.removeValue(-1);
            }
        } else if (keycode == Input.Keys.D) {
            while (camTarget.xInputs.contains(1)) {
                camTarget.xInputs.removeValue(1);
            }
        } else if (keycode == Input.Keys.W) {
            while (camTarget.yInputs.contains(1)) {
                camTarget.yInputs.removeValue(1);
            }
        } else if (keycode == Input.Keys.S) {
            while (camTarget.yInputs.contains(-1)) {
                camTarget.yInputs.removeValue(-1);
            }
        } else if (keycode == Input.Keys.N) {
            // The undo snapshot is requested before the entity is created, so undoing returns to
            // the scene without it; the new entity is placed at the camera target's position.
            world.getSystem(SceneEditorOverseerSystem.class).requestUndoHistoryAdd(overseer, SceneEditorOverseerSystem.SceneEditUndoReason.CREATE_ENTRY);
            SceneEditorFactory.createNewEntity(world, camTargetWPos.x, camTargetWPos.y);
            overseer.targetDirty = true;
        } else if (keycode == Input.Keys.DEL && overseer.getTarget() != null) {
            world.getSystem(SceneEditorOverseerSystem.class).requestUndoHistoryAdd(overseer, SceneEditorOverseerSystem.SceneEditUndoReason.DELETE_ENTRY);
            // The entry getTarget returns is removed from the current layer's bucket. The index is
            // then stepped back, and newTarget asks for a fresh target.
            Entity e = overseer.getTarget();
            overseer.entriesBuckets.get(overseer.currentLayer.ordinal()).removeValue(e, true);
            overseer.targetIdx--;
            overseer.newTarget = true;
            // The entity is deleted only after it has been taken out of its bucket, and
            // totalEntries is decremented to keep the count in step.
            e.deleteFromWorld();
            overseer.totalEntries--;
        } else if (keycode == Input.Keys.F && overseer.getTarget() != null) {
            SceneEntry se = overseer.getTarget().getComponent(SceneEntry.class);
            // Flip is applied on release, so a held key toggles it once; targetDirty makes the
            // system refresh the target.
            se.flip = !se.flip;
            overseer.targetDirty = true;
        } else if (keycode == Input.Keys.SPACE && overseer.action == SceneEditorOverseer.Action.CAMERA_GRIP) {
            // The mode ends only when the released key matches the current action, so releasing
            // Space during another action leaves that action untouched.
            overseer.action = SceneEditorOverseer.Action.NONE;
            Gdx.input.setCursorCatched(false);
        } else if (keycode == Input.Keys.V && overseer.action == SceneEditorOverseer.Action.MOVE_ENTITY) {
            overseer.action = SceneEditorOverseer.Action.NONE;
            Gdx.input.setCursorCatched(false);
        } else if (keycode == Input.Keys.Z && overseer.action == SceneEditorOverseer.Action.ZOFLAYER_CHANGE) {
            overseer.action = SceneEditorOverseer.Action.NONE;
        } else if (keycode == Input.Keys.E && overseer.action == SceneEditorOverseer.Action.SPRITE_CHANGE) {
            overseer.action = SceneEditorOverseer.Action.NONE;
        } else if (keycode == Input.Keys.Q && overseer.action == SceneEditorOverseer.Action.ORDER_CHANGE) {
            overseer.action = SceneEditorOverseer.Action.NONE;
        } else if (keycode == Input.Keys.SHIFT_LEFT && overseer.action == SceneEditorOverseer.Action.LAYER_CHANGE) {
            overseer.action = SceneEditorOverseer.Action.NONE;
        } else if (keycode == Input.Keys.CONTROL_LEFT && overseer.action == SceneEditorOverseer.Action.TARGET_CHANGE) {
            overseer.action = SceneEditorOverseer.Action.NONE;
        } else if (keycode == Input.Keys.C && overseer.getTarget() != null) {
            Entity target = overseer.getTarget();
            WorldPos p = target.getComponent(WorldPos.class);
            // Centres the camera on the target: half the display width is divided by the layer's
            // parallax ratio before being added to p.x. For example, with p.x 200, width 100 and
            // ratio 2, the result is 200 + 50 / 2 = 225.
            camTargetWPos.x = p.x + target.getComponent(Display.class).displayable.getWidth() / 2f /
                    p.terrainLayer.getParallaxRatio();
            camTargetWPos.y = 0;
        } else if (keycode == Input.Keys.H) {
            // H jumps the camera to a fixed home position of x 1000, y 0.
            camTargetWPos.x = 1000;
            camTargetWPos.y = 0;
        } else if (keycode == Input.Keys.G) {
            // Toggles the guides' visibility but reports the key as unhandled.
            Display d = overseer.guidesEntity.getComponent(Display.class);
            d.visible = !d.visible;
            handled = false;
        } else if (keycode == Input.Keys.ENTER) {
            world.getSystem(SceneEditorOverseerSystem.class).saveScene(overseer);
        } else if (keycode == Input.Keys.O) {
            world.getSystem(SceneEditorOverseerSystem.class).loadScene(overseer);
        } else if (keycode == Input.Keys.ESCAPE) {
            // Switches to the debug menu and leaves the key unhandled so later processors still
            // receive it.
            ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
            handled = false;
        } else if (keycode == Input.Keys.F1) {
            overseer.showHelp = false;
            handled = false;
        } else if (keycode == Input.Keys.R) { //Refresh assets
            // Animation descriptors are reloaded before the system reload so the reload sees the
            // refreshed data.
            TextureAtlasManager.get().loadAnimationDescriptors();
            world.getSystem(SceneEditorOverseerSystem.class).reload(overseer);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // The vertical amount is truncated to an int and only its sign is used. A positive scroll
        // gives -1, and anything else gives +1, including a fractional 0.4, which truncates to 0.
        int amount = (int) amountY;
        boolean handled = true;
        int corrector = amount > 0 ? -1 : 1;

        if (overseer.action == SceneEditorOverseer.Action.ZOFLAYER_CHANGE) {
            SceneEditorOverseer.ZOfLayer[] values = SceneEditorOverseer.ZOfLayer.values();
            // The stepped ordinal goes through Range.mod with the number of values before it
            // indexes the enum array.
            overseer.zOfLayer = values[Range.mod(overseer.zOfLayer.ordinal() + corrector, values.length)];
            overseer.targetDirty = true;
        } else if (overseer.action == SceneEditorOverseer.Action.LAYER_CHANGE) {
            TerrainLayerList[] values = TerrainLayerList.values();
            // The step is taken from currentLayer, not from any pending updateToLayer. Landing on
            // L6 takes one more step in the same direction, so scrolling never selects it.
            overseer.updateToLayer = values[Range.mod(overseer.currentLayer.ordinal() + corrector, values.length)];
            if (overseer.updateToLayer == TerrainLayerList.L6) {
                //L6 is skipped
                overseer.updateToLayer = values[Range.mod(overseer.updateToLayer.ordinal() + corrector, values.length)];
            }
            overseer.targetDirty = true;
        } else if (overseer.action == SceneEditorOverseer.Action.SPRITE_CHANGE) {
            // Steps the sprite index through the names in the atlas manager's current sprites.
            overseer.spriteIdx = Range.mod(overseer.spriteIdx + corrector, DogSledSaga.instance.atlasManager.getNamesInCurrentSprites().size);
            overseer.targetDirty = true;
        } else if (overseer.action == SceneEditorOverseer.Action.TARGET_CHANGE) {
            // The index is not limited here; newTarget leaves it to the overseer system to pick
            // the target it now refers to.
            overseer.targetIdx = overseer.targetIdx + corrector;
            overseer.newTarget = true;
        } else if (overseer.action == SceneEditorOverseer.Action.ORDER_CHANGE) {
            // orderDelta is overwritten with a single step of ±1 rather than added to.
            overseer.orderDelta = corrector;
            overseer.targetDirty = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        boolean handled = true;
        // Adding the delta to prev is equivalent to storing x and y, so the next event measures
        // from this one.
        float x = GameRes.globalToLocalX(screenX);
        float y = GameRes.globalToLocalY(screenY);
        float dX = x - prevX;
        float dY = y - prevY;
        prevX += dX;
        prevY += dY;
        if (overseer.action == SceneEditorOverseer.Action.MOVE_ENTITY) {
            // Each event's movement is clamped to ±5, so a 40-unit jump between events moves the
            // entity only 5.
            overseer.moveX += Range.limit(dX, -5f, 5f);
            overseer.moveY += Range.limit(dY, -5f, 5f);
        } else if (overseer.action == SceneEditorOverseer.Action.CAMERA_GRIP) {
            // The camera moves opposite to the drag, so the scene follows the pointer; the terrain
            // camera is updated at once, truncated to whole units.
            camTargetWPos.x -= Range.limit(dX, -5f, 5f);
            camTargetWPos.y -= Range.limit(dY, -5f, 5f);

            terrainCamera.x = (int) camTargetWPos.x;
            terrainCamera.y = (int) camTargetWPos.y;
        } else {
            handled = false;
        }
        return handled;
    }
}
