/*
 * Shows an editor window listing the layout elements in the order given by
 * DataToElementLayoutSystem, and tracks the selection, either one element under the
 * "SelectedElement" tag or several in the "MultiSelectGroup" group. Each frame, processSystem
 * creates or deletes the panel entity to match edit mode, then rebuilds the rows whenever the
 * valid flag has been cleared. Each row's click listener applies plain, ctrl or shift selection,
 * or passes the click to a pending ClickAction, and a per-row action recolours the row from the
 * selection state. The buttons spawn, copy, delete and reorder elements, and report creations and
 * deletions to the undo history.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.infopanel.ElementInfoSubPanelFactory;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.utils.StringUtils;

@Wire

public class ElementListPanelSystem extends BaseEntitySystem {
    /**
     * The panel entity is registered under this tag, and processSystem checks that registration to
     * tell whether the panel is currently shown.
     */
    public static final String PANEL_TAG = "ElementListPanel";
    public static final String TAG = "ElementListPanelSystem";
    ComponentMapper<ElementData> edMapper;
    ComponentMapper<ElementListPanel> elpMapper;
    GroupManager groupManager;
    TagManager tagManager;
    DataToElementLayoutSystem dataToElementLayoutSystem;
    LayoutEditModeToggleSystem editModeToggleSystem;
    /**
     * Optional pending click handler. While it is set and valid, it takes over row clicks and
     * every row turns green; processSystem drops it once isValid returns false.
     */
    ClickAction clickAction;
    UndoLayoutHistorySystem undoLayoutHistorySystem;
    UndoableEventReporterSystem undoableEventReporterSystem;
    Scene2DUpdateSystem scene2DUpdateSystem;

    /**
     * False means the rows are stale. It is cleared when an ElementData entity is inserted or
     * removed, by invalidate(), and by clearPanel, so a re-created panel is filled on its first
     * frame.
     */
    boolean valid = true;

    public ElementListPanelSystem() {
        super(Aspect.all(ElementData.class));
    }

    @Override
    protected void processSystem() {

        boolean shouldShow = editModeToggleSystem.isEditModeActive();
        boolean isShown = tagManager.isRegistered(PANEL_TAG);
        // Edit mode changed since the panel was last created or deleted.
        if (shouldShow != isShown) {
            if (shouldShow) {
                createPanel();
            } else {
                clearPanel();
            }
        }

        if (clickAction != null && !clickAction.isValid()) {
            clickAction = null;
        }

        if (shouldShow) {
            Entity panelEntity = tagManager.getEntity(PANEL_TAG);
            ElementListPanel panel = elpMapper.get(panelEntity);
            if (!valid) {
                panel.tree.clearChildren();
                IntArray sortedElements = dataToElementLayoutSystem.getSortedElements();

                // Walks the sorted ids from last to first, so the element at the end of the sorted
                // array heads the list.
                for (int i = sortedElements.size - 1; i >= 0; i--) {
                    panel.tree.add(createListEntry(sortedElements.get(i))).left().row();
                }

                float prefHeight = panel.window.getPrefHeight();
                float height = panel.window.getHeight();
                // Grows the window to fit its content, capped at 400. For example, height 200 with
                // preferred 350 becomes 350, and with preferred 600 becomes 400. A window already
                // at least 400 tall, or already tall enough, is left as is.
                if (height < 400 && height < prefHeight) {
                    panel.window.setHeight(Math.min(prefHeight, 400));
                }
                valid = true;
            }
        }

    }

    @Override
    protected void inserted(int entityId) {
        valid = false;
    }

    @Override
    protected void removed(int entityId) {
        valid = false;
    }

    /**
     * Builds one row for an element, with a click listener for selection and a per-frame action
     * that keeps its text and colour current.
     */
    private Label createListEntry(final int elementID) {
        final ElementData elementData = edMapper.get(elementID);
        Label label = new Label(elementData.label, scene2DUpdateSystem.getSkin());

        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                int selectedElementID = getSelectedElementID();

                // Clicking the element that is already singly selected does nothing beyond
                // stopping the event.
                if (selectedElementID != elementID) {
                    if (clickAction != null && clickAction.isValid()) {
                        clickAction.onClick(elementData);
                    } else {
                        if (UIUtils.ctrl()) {
                            toggleGroupSelection(elementID);
                        } else if (UIUtils.shift() && selectedElementID != -1 && !hasGroupSelection()) {
                            int startIndex = edMapper.get(selectedElementID).sortIndex;
                            int endIndex = edMapper.get(elementID).sortIndex;

                            IntArray sortedElements = dataToElementLayoutSystem.getSortedElements();

                            for (int i = Math.min(startIndex, endIndex); i <= Math.max(startIndex, endIndex); i++) {
                                toggleGroupSelection(sortedElements.get(i));
                            }

                            // The old selection is toggled twice inside the loop: once when the
                            // first toggle folds it into the group, and again when the range
                            // reaches its index. This call puts it back into the group.
                            toggleGroupSelection(selectedElementID);
                        } else {
                            setSelectedElement(elementID);
                        }

                    }
                }
                // Stops the event so the click is not handled again by the rows' ancestors.
                event.stop();
            }
        });

        label.addListener(new ElementInfoSubPanelFactory.ClickStopper());

        // This action never completes, because act returns false. It therefore runs every frame
        // while the row is on stage, picking up label renames and selection changes.
        label.addAction(new Action() {

            boolean wasSelected = false;
            boolean wasSpecialClickAction = false;
            boolean wasGroupSelected = false;

            @Override
            public boolean act(float delta) {

                String labelText = elementData.label;
                if (!label.getText().toString().equals(labelText)) {
                    label.setText(labelText);
                }

                boolean specialClickAction = false;

                if (clickAction != null && clickAction.isValid()) {
                    specialClickAction = true;
                }

                boolean selected = false;
                if (getSelectedElementID() == elementID) {
                    selected = true;
                }

                boolean isGroupSelected = isElementGroupSelected(elementID);

                // The colour is recomputed only when a state changes. Precedence is green for a
                // pending click action, then teal for group membership, royal for single
                // selection, and white otherwise.
                if (selected != wasSelected || specialClickAction != wasSpecialClickAction || isGroupSelected != wasGroupSelected) {
                    Color color;
                    if (specialClickAction) {
                        color = Color.GREEN;
                    } else if (isGroupSelected) {
                        color = Color.TEAL;
                    } else if (selected) {
                        color = Color.ROYAL;
                    } else {
                        color = Color.WHITE;
                    }
                    label.setColor(color);
                    wasSelected = selected;
                    wasSpecialClickAction = specialClickAction;
                    wasGroupSelected = isGroupSelected;
                }


                return false;
            }


        });

        return label;
    }

    public boolean isElementGroupSelected(int elementID) {
        return groupManager.isInGroup(world.getEntity(elementID), "MultiSelectGroup");
    }

    public boolean hasGroupSelection() {
        // A group selection counts only while no single element is tagged. setSelectedElement and
        // toggleGroupSelection keep the two states from holding at once.
        return getSelectedElementID() == -1 && groupManager.getEntities("MultiSelectGroup").size() > 0;
    }

    public ImmutableBag<Entity> getGroupSelection() {
        return groupManager.getEntities("MultiSelectGroup");
    }

    /**
     * Returns null when nothing is selected. Otherwise it returns the group manager's bag for a
     * group selection, or a new one-entry bag holding the tagged element.
     */
    public ImmutableBag<Entity> getSelectedElements() {
        ImmutableBag<Entity> returnBag;
        boolean hasGroupSelection = hasGroupSelection();
        if (!(tagManager.isRegistered("SelectedElement") || hasGroupSelection)) {
            returnBag = null;
        } else if (hasGroupSelection) {
            returnBag = getGroupSelection();
        } else {
            Bag<Entity> entityBag = new Bag<>();
            entityBag.add(tagManager.getEntity("SelectedElement"));

            returnBag = entityBag;
        }
        return returnBag;
    }

    /**
     * If a single element is selected, it first joins the group and the tag is cleared, so
     * starting a multi-selection keeps the earlier pick. Then elementID is added to or removed
     * from the group.
     */
    public void toggleGroupSelection(int elementID) {
        int selectedElementID = getSelectedElementID();
        if (selectedElementID != -1) {
            groupManager.add(world.getEntity(selectedElementID), "MultiSelectGroup");
        }

        setSelectedElement(-1);

        if (isElementGroupSelected(elementID)) {
            groupManager.remove(world.getEntity(elementID), "MultiSelectGroup");
        } else {
            groupManager.add(world.getEntity(elementID), "MultiSelectGroup");
        }
    }

    public int getSelectedElementID() {
        return tagManager.isRegistered("SelectedElement") ? tagManager.getEntity("SelectedElement").getId() : -1;
    }

    /**
     * dir is added to the selected element's position in the sorted array. The selection moves
     * only if the new index passes Range.check against 0 to size - 1, and nothing happens without
     * a single selection.
     */
    public void changeSelectedElement(int dir) {
        int selectedElementID = getSelectedElementID();

        if (selectedElementID != -1) {
            IntArray sortedElements = dataToElementLayoutSystem.getSortedElements();

            int i = sortedElements.indexOf(selectedElementID);
            i += dir;
            if (Range.check(i, 0, sortedElements.size - 1)) {
                setSelectedElement(sortedElements.get(i));
            }
        }
    }

    /**
     * Passing -1 clears the single selection. Any other id becomes the selection and empties the
     * group.
     */
    public void setSelectedElement(int elementID) {

        if (elementID != -1) {
            tagManager.register("SelectedElement", elementID);
            clearGroupSelection();
        } else {
            tagManager.unregister("SelectedElement");
        }
    }

    public void clearGroupSelection() {
        ImmutableBag<Entity> multiSelect = groupManager.getEntities("MultiSelectGroup");

        // Walks from the end so that removing entries from the group's bag does not skip any of
        // them.
        for (int i = multiSelect.size() - 1; i >= 0; i--) {
            groupManager.remove(multiSelect.get(i), "MultiSelectGroup");
        }
    }

    public void invalidate() {
        valid = false;
    }

    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    /**
     * Builds the window, adds the entity to LayoutEditorUIGroup and registers it under PANEL_TAG.
     * The rows are filled later by processSystem, because valid is false at that point.
     */
    private Entity createPanel() {
        Entity elPanelEntity = world.createEntity();
        EntityEdit edit = elPanelEntity.edit();
        Scene2DUpdateSystem.Scene2DActor scene2DActor = edit.create(Scene2DUpdateSystem.Scene2DActor.class);

        final Skin skin = scene2DUpdateSystem.getSkin();

        final Window window = new Window("Element List", skin);
        window.setWidth(200f);
        window.setHeight(200f);
        window.align(Align.topLeft);
        window.setResizable(true);
        window.setKeepWithinStage(true);

        window.bottom().left();
        final Table tree = new Table(skin).left();

        ScrollPane scrollPane = new ScrollPane(tree, skin);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setFillParent(true);

        Table scrollTable = new Table(skin);
        scrollTable.add(scrollPane).expand().left();

        window.add(scrollTable).left().fill(true).expand();
        window.row().bottom().left();

        Table buttonTable = new Table();

        buttonTable.add(createElementSpawnButton());
        buttonTable.add(createElementCloneButton());
        buttonTable.add(createElementDeleteButton());
        buttonTable.add(createUpButton());
        buttonTable.add(createDownButton());

        window.add(buttonTable);

        window.setHeight(window.getPrefHeight());
        // Places the window's bottom-right corner on the bottom edge, 300 pixels in from the right
        // edge of the screen.
        window.setPosition(Gdx.graphics.getWidth() - 300, 0, Align.bottomRight);

        scene2DActor.actor = window;

        ElementListPanel panel = edit.create(ElementListPanel.class);
        panel.window = window;
        panel.tree = tree;
        panel.scrollPane = scrollPane;

        groupManager.add(elPanelEntity, "LayoutEditorUIGroup");
        tagManager.register(PANEL_TAG, elPanelEntity);
        return elPanelEntity;
    }

    /**
     * All panel buttons share the skin and a 0.67 font scale.
     */
    private TextButton createButton(String label, ClickListener clickListener) {
        TextButton button = new TextButton(label, scene2DUpdateSystem.getSkin());
        button.getLabel().setFontScale(0.67f);
        button.addListener(clickListener);
        return button;
    }

    private Actor createUpButton() {
        return createSortElementButton("Up", 1);
    }

    private Actor createDownButton() {
        return createSortElementButton("Down", -1);
    }

    /**
     * The button acts only on a single selection, because getSelectedElementID returns -1 while a
     * group is selected.
     */
    private Actor createSortElementButton(String label, final int dir) {
        return createButton(label, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int selectedElementID = getSelectedElementID();
                if (selectedElementID != -1) {
                    dataToElementLayoutSystem.moveElementSortIndex(selectedElementID, dir);
                }
            }
        });
    }

    /**
     * valid is cleared so that the next createPanel gets its rows filled.
     */
    private void clearPanel() {
        tagManager.getEntity(PANEL_TAG).deleteFromWorld();
        valid = false;
    }

    /**
     * For each selected entity, creates a new entity and copies every component into it.
     * ElementData is created fresh with only its label set: prefixed with "copy-" for a group, or
     * passed through StringUtils.incrementLabelString for a single selection. A single selection
     * then moves to the copy; with a group, the original is toggled out and the copy toggled in.
     */
    private Actor createElementCloneButton() {
        return createButton("Copy", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ImmutableBag<Entity> entitiesToClone = getSelectedElements();
                boolean hasGroupSelection = hasGroupSelection();
                if (entitiesToClone != null) {
                    Entity elementEntityToClone;
                    Bag<Component> components;
                    Bag<Component> componentsBag = new Bag<>();
                    for (int j = entitiesToClone.size() - 1; j >= 0; j--) {
                        elementEntityToClone = entitiesToClone.get(j);
                        // The bag is reused across entities, so it is cleared first to keep the
                        // previous entity's components out of the copy.
                        componentsBag.clear();

                        components = elementEntityToClone.getComponents(componentsBag);
                        Component component;
                        Entity newElementEntity = world.createEntity();
                        EntityEdit e = newElementEntity.edit();

                        for (int i = 0; i < components.size(); i++) {
                            component = components.get(i);
                            if (component.getClass() == ElementData.class) {
                                ElementData elementData = e.create(ElementData.class);
                                String label = ((ElementData) component).label;
                                elementData.label = hasGroupSelection ? "copy-" + label : StringUtils.incrementLabelString(label);
                            } else {
                                undoableEventReporterSystem.copyComponentFields(component, e.create(component.getClass()));
                            }
                        }
                        // Reported once the components are added, so the event holds the new uuid.
                        undoLayoutHistorySystem.reportCreateElement(newElementEntity.getId());

                        if (!hasGroupSelection) {
                            setSelectedElement(newElementEntity.getId());
                        } else {
                            toggleGroupSelection(elementEntityToClone.getId());
                            toggleGroupSelection(newElementEntity.getId());
                        }


                    }
                }
            }
        });
    }

    /**
     * Creates a quad element at position 100,100, selects it, and reports it to the undo history.
     */
    private Actor createElementSpawnButton() {
        return createButton("New", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Entity entity = world.createEntity();
                EntityEdit e = entity.edit();

                // The name uses the current element count, so 3 existing elements give "Element3".
                // Names can repeat after deletions.
                int i = getSubscription().getEntities().size();
                ElementData elementData = e.create(ElementData.class);
                elementData.label = "Element" + i;
                PositionData positionData = e.create(PositionData.class);
                positionData.x = 100;
                positionData.y = 100;
                DisplayData displayData = e.create(DisplayData.class);
                displayData.mode = DisplayData.DisplayMode.QUAD;
                e.create(QuadDisplayData.class);

                setSelectedElement(entity.getId());
                undoLayoutHistorySystem.reportCreateElement(entity.getId());
            }
        });
    }

    private Actor createElementDeleteButton() {
        return createButton("Delete", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ImmutableBag<Entity> selectedElements = getSelectedElements();

                if (selectedElements != null) {
                    Entity elementEntityToDelete;
                    for (int i = selectedElements.size() - 1; i >= 0; i--) {
                        elementEntityToDelete = selectedElements.get(i);

                        // Each deletion is reported before deleteFromWorld is called on the
                        // entity.
                        undoLayoutHistorySystem.reportDeleteElement(elementEntityToDelete.getId());
                        elementEntityToDelete.deleteFromWorld();
                    }
                }
            }
        });
    }

    /**
     * External handler that receives the ElementData of the clicked row instead of the normal
     * selection handling, for as long as isValid returns true.
     */
    public static abstract class ClickAction {
        public abstract boolean isValid();

        public abstract void onClick(ElementData elementData);
    }

    /**
     * Component on the panel entity that keeps its actors. tree holds one label row per element
     * inside scrollPane.
     */
    public static class ElementListPanel extends Component {
        public Window window;
        public Table tree;
        public ScrollPane scrollPane;
    }
}
