package com.df.dogsledsaga.controllers;

import com.artemis.World;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.df.dogsledsaga.c.editors.HeadPositionerOverseer;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.systems.editors.HeadPositionerOverseerSystem;

/**
 * <p><strong>Dog/Dog Head Positioner</strong></p>
 * <p>Keyboard controls that feed edits of the head positions for a dog body into the
 * <code>HeadPositionerOverseer</code>.</p>
 *
 * <table style="width:100%">
 *  <tr>
 *      <td>PERIOD/COMMA</td>
 *      <td>Shift selected dog frame</td>
 *  </tr>
 *  <tr>
 *      <td>J/K</td>
 *      <td>Select next/previous dog body state</td>
 *  </tr>
 *  <tr>
 *      <td>U/I</td>
 *      <td>Select next/previous head state</td>
 *  </tr>
 *  <tr>
 *      <td>P/O</td>
 *      <td>Select next/previous head frame</td>
 *  </tr>
 *  <tr>
 *      <td>B</td>
 *      <td>Play "Bop" animation on dog head</td>
 *  </tr>
 *  <tr>
 *      <td>ARROWS / WASD</td>
 *      <td>Nudge head</td>
 *  </tr>
 *  <tr>
 *      <td>H</td>
 *      <td>Zero out the head offset</td>
 *  </tr>
 *  <tr>
 *      <td>SPACE</td>
 *      <td>Start/stop animating dog</td>
 *  </tr>
 *  <tr>
 *      <td>ENTER</td>
 *      <td>Save head positioner coordinates file</td>
 *  </tr>
 * </table>
 */
public class HeadPositionerController extends InputAdapter {
    private final World world;
    private final HeadPositionerOverseer overseer;

    public HeadPositionerController(World world, HeadPositionerOverseer overseer) {
        this.world = world;
        this.overseer = overseer;
    }

    /**
     * Keys only bump deltas or set flags on the overseer. Each press counts once, since holding a
     * key does not repeat here.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.PERIOD) {
            overseer.frameDelta++;
        }else if(keycode == Input.Keys.COMMA){
            overseer.frameDelta--;
        }else if(keycode == Input.Keys.J){
            overseer.bodyStateDelta++;
        }else if(keycode == Input.Keys.K){
            overseer.bodyStateDelta--;
        }else if(keycode == Input.Keys.U || keycode == Input.Keys.I){
            overseer.headStateDelta += keycode == Input.Keys.U ? 1 : -1;
        }else if(keycode == Input.Keys.O || keycode == Input.Keys.P){
            // P steps forward and O steps back.
            overseer.headFrameDelta += keycode == Input.Keys.P ? 1 : -1;
        }else if(keycode == Input.Keys.B){
            overseer.queueBop = true;
        }else if(keycode == Input.Keys.RIGHT || keycode == Input.Keys.D){
            overseer.dX++;
        }else if(keycode == Input.Keys.LEFT || keycode == Input.Keys.A){
            overseer.dX--;
        }else if(keycode == Input.Keys.UP || keycode == Input.Keys.W){
            overseer.dY++;
        }else if(keycode == Input.Keys.DOWN || keycode == Input.Keys.S){
            // S nudges the head down here. It is not a save key; ENTER saves.
            overseer.dY--;
        }else if(keycode == Input.Keys.H) {
            overseer.shouldZeroOut = true;
        }else if(keycode == Input.Keys.SPACE){
            overseer.animating = !overseer.animating;
        }else if(keycode == Input.Keys.ENTER){
            world.getSystem(HeadPositionerOverseerSystem.class).saveCoordinatesFile(overseer);
        }else if(keycode == Input.Keys.F1){
            world.getSystem(HeadPositionerOverseerSystem.class).loadCoordinatesFile(overseer);
        }else if(keycode == Input.Keys.F2){
            world.getSystem(HeadPositionerOverseerSystem.class).loadDog(overseer);
        }else if(keycode == Input.Keys.ESCAPE){
            world.getSystem(HeadPositionerOverseerSystem.class).logCurrentJson(overseer);
            // The JSON is logged before the debug menu replaces this screen.
            ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
        }else return false;

        return true;
    }
}
