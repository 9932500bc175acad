/*
 * Shows a window of editors for the selected layout element's data components while edit mode is
 * on. Each frame, processSystem creates or deletes the tagged panel entity so it matches edit
 * mode. It then compares the selected entity id with the id the panel last showed, and clears the
 * sub panels when they differ. Next it asks checkIfElementNeedsSubPanel, for every
 * LayoutDataComponentType, whether a sub panel should exist, and adds or removes one to match. Sub
 * panels are built by ElementInfoSubPanelFactory, wrapped in a colored tree node and recorded in
 * the panel component's subPanelsAdded map, keyed by type.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.screenlayout.LayoutDataComponentType;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonData;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.EdgePinData;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.datacomponents.ParentPositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.TextButtonDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.TextDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.infopanel.ElementInfoSubPanelFactory;
import com.df.dogsledsaga.utils.ColorUtils;

public class ElementInfoPanelSystem extends BaseSystem {

    /**
     * processSystem treats a registered entity under this tag as meaning the panel is currently
     * shown.
     */
    public static final String PANEL_TAG = "ElementInfoPanel";
    public static final String TAG = "ElementInfoPanelSystem";

    /**
     * Like the systems and managers below, these mappers have no initializer and are filled in by
     * the Artemis world's field injection.
     */
    ComponentMapper<ElementInfoSubPanelFactory.ElementInfoPanel> eipMapper;

    ComponentMapper<ElementData> edMapper;
    ComponentMapper<PositionData> pdMapper;
    ComponentMapper<EdgePinData> epdMapper;
    ComponentMapper<ParentPositionData> ppdMapper;
    ComponentMapper<DisplayData> ddMapper;
    ComponentMapper<QuadDisplayData> qddMapper;
    ComponentMapper<ButtonDisplayData> bddMapper;
    ComponentMapper<TextButtonDisplayData> tbddMapper;
    ComponentMapper<ButtonData> bdMapper;
    ComponentMapper<TextDisplayData> tddMapper;
    ComponentMapper<SpriteDisplayData> sddMapper;
    ComponentMapper<CustomDisplayData> cddMapper;

    LayoutEditModeToggleSystem editModeToggleSystem;
    TagManager tagManager;
    Scene2DUpdateSystem scene2DUpdateSystem;
    GroupManager groupManager;



    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void processSystem() {
        boolean shouldShow = editModeToggleSystem.isEditModeActive();
        // Deleting the panel entity unregisters the tag, so the next frame with edit mode on sees
        // isShown false and builds a fresh panel.
        boolean isShown = tagManager.isRegistered(PANEL_TAG);
        if(shouldShow != isShown){
            if(shouldShow){
                createPanel();
            } else {
                tagManager.getEntity(PANEL_TAG).deleteFromWorld();
            }
        }
        if(shouldShow){
            // createPanel registers the tag right away, so on the frame the panel is built this
            // lookup already finds it.
            Entity panelEntity = tagManager.getEntity(PANEL_TAG);
            ElementInfoSubPanelFactory.ElementInfoPanel panel = eipMapper.get(panelEntity);
            int targetElementID = getTargetElementDataEntity();
            //see if the target changed:
            if(targetElementID != panel.targetElementID){
                // clear empties the table and the map, so the loop below re-adds every needed sub
                // panel for the new target.
                clear();
            }
            panel.targetElementID = targetElementID; //after a clear, the sub panels are added again below
            //if a valid target is selected:
            if(panel.targetElementID != -1){
                //check all subpanel types for changes.
                //(is the component still present? does the window have a view for this type?)
                for(LayoutDataComponentType subPanelType : subPanelTypes){
                    //does the subpanel exist?
                    boolean hasPanel = panel.subPanelsAdded.containsKey(subPanelType);
                    //should it still exist?
                    boolean shouldHavePanel = checkIfElementNeedsSubPanel(targetElementID, subPanelType);
                    // Only a change in whether a panel should exist triggers work; a panel whose
                    // component values change is left as built. When a position's mode switches
                    // from EDGE_PIN to PARENT_POSITION, the same pass removes the EDGE_PIN panel
                    // and adds the PARENT_POSITION one.
                    if(hasPanel != shouldHavePanel){
                        //remove or add the subpanel
                        if(shouldHavePanel){
                            addPanelToWindow(panel, targetElementID, subPanelType);
                        } else {
                            removePanelFromWindow(panel, subPanelType);
                        }
                    }
                }
            }
        }
    }

    /** Returns the id of the selected element entity, or -1 if nothing is selected. */
    private int getTargetElementDataEntity() {
        // Selection is read from the "SelectedElement" tag; -1 also serves as the panel's "no
        // target" value set by clear.
        return tagManager.isRegistered("SelectedElement") ?
                tagManager.getEntity("SelectedElement").getId() : -1;
    }

    /**
     * Maps each type to its injected mapper and returns null for any type not listed here.
     */
    public ComponentMapper getComponentMapperForDataType(LayoutDataComponentType type) {
        return switch (type) {
            case ELEMENT -> edMapper;
            case POSITION -> pdMapper;
            case EDGE_PIN -> epdMapper;
            case PARENT_POSITION -> ppdMapper;
            case DISPLAY -> ddMapper;
            case QUAD_DISPLAY -> qddMapper;
            case BUTTON_DISPLAY -> bddMapper;
            case TEXT_BUTTON_DISPLAY -> tbddMapper;
            case BUTTON -> bdMapper;
            case TEXT_DISPLAY -> tddMapper;
            case SPRITE_DISPLAY -> sddMapper;
            case CUSTOM_DISPLAY -> cddMapper;
            default -> null;
        };
    }

    /**
     * Cached once; its length is also the divisor that spreads sub panel hues around the color
     * wheel.
     */
    private static final LayoutDataComponentType[] subPanelTypes = LayoutDataComponentType.values();

    public boolean checkIfElementNeedsSubPanel(int elementID, LayoutDataComponentType subPanelType) {
        // Mode-specific types need both a matching mode on PositionData or DisplayData and the
        // component itself; every other type needs only the component. An element whose
        // DisplayData mode is TEXT and that holds both TextDisplayData and SpriteDisplayData gets
        // a TEXT_DISPLAY panel but no SPRITE_DISPLAY panel.
        boolean needsPanel = true;
        switch (subPanelType) {
            case EDGE_PIN -> {
                needsPanel = pdMapper.has(elementID) && pdMapper.get(elementID).mode == PositionData.PositionMode.EDGE_PIN
                                && epdMapper.has(elementID);
            }
            case PARENT_POSITION -> {
                needsPanel = pdMapper.has(elementID) && pdMapper.get(elementID).mode == PositionData.PositionMode.PARENT_POSITION
                                &&  ppdMapper.has(elementID);
            }
            case QUAD_DISPLAY -> {
                needsPanel = ddMapper.has(elementID) && ddMapper.get(elementID).mode == DisplayData.DisplayMode.QUAD
                                && qddMapper.has(elementID);
            }
            case BUTTON_DISPLAY -> {
                needsPanel = ddMapper.has(elementID) && ddMapper.get(elementID).mode == DisplayData.DisplayMode.BUTTON
                                && bddMapper.has(elementID);
            }
            case TEXT_BUTTON_DISPLAY -> {
                needsPanel = ddMapper.has(elementID) && ddMapper.get(elementID).mode == DisplayData.DisplayMode.TEXT_BUTTON
                                && tbddMapper.has(elementID);
            }
            case TEXT_DISPLAY -> {
                needsPanel = ddMapper.has(elementID) && ddMapper.get(elementID).mode == DisplayData.DisplayMode.TEXT
                                && tddMapper.has(elementID);
            }
            case SPRITE_DISPLAY -> {
                needsPanel = ddMapper.has(elementID) && ddMapper.get(elementID).mode == DisplayData.DisplayMode.SPRITE
                                && sddMapper.has(elementID);
            }
            case CUSTOM_DISPLAY -> {
                needsPanel = ddMapper.has(elementID) && ddMapper.get(elementID).mode == DisplayData.DisplayMode.CUSTOM
                                && cddMapper.has(elementID);
            }
            default ->{
                needsPanel = getComponentMapperForDataType(subPanelType).has(elementID);
            }
        }
        return needsPanel;
    }

    /**
     * Each add appends a new row at the bottom of the table, so panels appear in the order they
     * were added rather than in enum order. Removing a panel first means a type never has two rows
     * in the table.
     */
    private void addPanelToWindow(ElementInfoSubPanelFactory.ElementInfoPanel panel
            , int targetElementID, LayoutDataComponentType subPanelType) {

        //do we already have this one added?
        if(panel.subPanelsAdded.containsKey(subPanelType)){
            //remove it before adding it again. just make sure we aren't creating a duplicate.
            removePanelFromWindow(panel, subPanelType);
        }

        //make a view for this type
        Table subPanel = createSubPanelForDataType(targetElementID, subPanelType);

        //add the sub panel to the window
        panel.table.add(subPanel).left().row();

        //remember the panel
        panel.subPanelsAdded.put(subPanelType, subPanel);
    }

    /**
     * ELEMENT and SPRITE_DISPLAY have dedicated builders; every other type is built by reflection
     * on the component fetched through its mapper.
     */
    private Table createSubPanelForDataType(int targetElementID, LayoutDataComponentType subPanelType) {
        Skin skin = scene2DUpdateSystem.getSkin();
        Table table = new Table(skin);
        switch (subPanelType) {
            case ELEMENT -> {
                ElementInfoSubPanelFactory.setupElementDataPanel(edMapper.get(targetElementID), table, skin, targetElementID, world);
            }
            case SPRITE_DISPLAY -> {
                ElementInfoSubPanelFactory.setupSpriteDisplayPanel(targetElementID, sddMapper.get(targetElementID),
                        table, skin, world);
            }
            default -> {
                ElementInfoSubPanelFactory.setupDataPanelViaReflection(world, getComponentMapperForDataType(subPanelType).get(targetElementID), skin, table);
            }
        }

        //pack the panel
        table.padBottom(8);
        // The table is packed after padding so the padding counts in its size, and only then is
        // the width fixed at 200.
        table.padRight(24);
        table.pack();
        table.setWidth(200);
        //nest it in a collapsing view tree:
        Tree.Node outerNode = new Tree.Node(new Label(subPanelType.toString(), skin)) {};
        Tree.Node innerNode = new Tree.Node(table) {};
        innerNode.setSelectable(false);
        outerNode.setSelectable(false);
        outerNode.setExpanded(true);
        innerNode.setExpanded(true);
        outerNode.add(innerNode);
        // Wrapping the tree in its own table gives each sub panel a background and a left-aligned
        // slot in the window's table.
        Table outerTable = new Table(skin); //the tree is added to this table with .left().fill()
        //set the table color based of the panel type (hue based on category)
        outerTable.setBackground(skin.newDrawable("white",
                ColorUtils.HSVtoRGB(Range.toRange((float) subPanelType.ordinal() / subPanelTypes.length, 0, 360)
                        , 0.5f, 0.5f)));
        outerTable.align(Align.left);

        //insert a tree node tree into the gui table
        Tree tree = new Tree(skin);
        tree.expandAll();
        tree.add(outerNode);
        outerTable.add(tree).left().fill(true);
        return outerTable;
    }

    private void removePanelFromWindow(ElementInfoSubPanelFactory.ElementInfoPanel infoPanel, LayoutDataComponentType subPanelType) {
        // Repacking after removal lets the table shrink; the window action then sees the smaller
        // preferred size and repacks the window.
        Table subPanel = infoPanel.subPanelsAdded.remove(subPanelType);
        infoPanel.table.removeActor(subPanel);
        infoPanel.table.pack();
    }

    public void clear() {
        // Checks for null, so clear does nothing when no panel entity is tagged or the entity
        // lacks the panel component.
        Entity panelEntity = tagManager.getEntity(PANEL_TAG);
        if (panelEntity != null) {
            ElementInfoSubPanelFactory.ElementInfoPanel panel = eipMapper.get(panelEntity);
            if (panel != null) {
                panel.table.clearChildren();
                panel.subPanelsAdded.clear();
                // Resetting to -1 matches the no-selection value, so a later comparison in
                // processSystem sees any real selection as a change.
                panel.targetElementID = -1;
            }
        }
    }

    private Entity createPanel() {
        // The entity gets the Scene2DActor component, which carries the window for
        // Scene2DUpdateSystem, and the panel component, which holds references to the window and
        // table.
        Entity entity = world.createEntity();
        EntityEdit edit = entity.edit();
        Scene2DUpdateSystem.Scene2DActor scene2DActor = edit.create(Scene2DUpdateSystem.Scene2DActor.class);
        Skin skin = scene2DUpdateSystem.getSkin();
        Window window = new Window("Element Info", skin);
        Table table = new Table(skin);
        ScrollPane scrollPane = new ScrollPane(table, skin);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is off and vertical scrolling is on, so wide content is not
        // scrolled sideways and tall content scrolls inside the clamped window.
        scrollPane.setScrollingDisabled(true, false);
        window.setSize(250, 100 );
        // Anchors the window's bottom-right corner to the screen's bottom-right corner.
        window.setPosition(Gdx.graphics.getWidth(), 0, Align.bottomRight);
        // The fields keep last frame's sizes between calls. Returning false keeps the action
        // attached, so it runs on every stage act.
        window.addAction(new Action(){
            float prevTreeW, prevTreeH;
            int prevScreenH, prevScreenW;
            @Override
            public boolean act(float delta) {
                int screenH = Gdx.graphics.getHeight();
                int screenW = Gdx.graphics.getWidth();
                float treeW = table.getPrefWidth();
                float treeH = table.getPrefHeight();
                //repack the window when the content or screen size changed
                boolean changed = treeW != prevTreeW || treeH != prevTreeH || screenH != prevScreenH || screenW != prevScreenW;
                if(changed)
                    window.pack();
                prevTreeW = treeW; prevTreeH = treeH; prevScreenH = screenH; prevScreenW = screenW;
                // Runs every frame after any pack, so a window taller than the screen is held to
                // screen height and the scroll pane scrolls the rest.
                if(window.getHeight() > screenH)
                    window.setHeight(screenH);
                if(changed)
                    window.setPosition(screenW, 0, Align.bottomRight);
                return false;
            }
        });
        // The scroll pane fills the window's single cell, and the content is aligned to the top
        // left.
        window.top().left().add(scrollPane).fill(true);
        scene2DActor.actor = window;
        ElementInfoSubPanelFactory.ElementInfoPanel panel = edit.create(ElementInfoSubPanelFactory.ElementInfoPanel.class);
        panel.window = window;
        panel.table = table;
        // The group tags this window with the editor's other UI entities, and registering
        // PANEL_TAG is what processSystem checks to see that the panel is shown.
        groupManager.add(entity, "LayoutEditorUIGroup");
        tagManager.register(PANEL_TAG, entity);
        return entity;
    }

}
