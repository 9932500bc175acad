/*
 * Runs a scrolling list menu in an Artemis world. show builds the overseer, topic, info box,
 * scroll arrows and three on-screen buttons, and adds a set of input actions to the shared input
 * list; hide deletes them again. The entries are the entities this system processes:
 * setupMenuStructure creates one per structure entry, and clear deletes them together with any
 * extra entities the structure's initializer returned. Input handlers and button actions never
 * move the selection directly. They write selectedDelta, scrollDelta and goActionQueued on the
 * shared MenuOverseer, and begin applies those requests to the Topic's selected and scroll indices
 * once per frame, then resets them. process then updates each entry's selection callbacks,
 * visibility, button state and vertical position from those indices.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.EntityProcessingSystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.menu.InfoBox;
import com.df.dogsledsaga.c.menu.Layout;
import com.df.dogsledsaga.c.menu.MenuOverseer;
import com.df.dogsledsaga.c.menu.Topic;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.abstracts.PointerInputActionBindings;
import com.df.dogsledsaga.controllers.actions.UIInputActions;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.factories.menu.ListMenuFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.listmenu.data.InfoStructure;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.uiactions.ButtonAction;

/**
 * Constructs and manages a menu from a list menu structure and populates it with useful info.
 */
@Wire
public class MenuSystem extends EntityProcessingSystem {
	ComponentMapper<Position> pMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Button> bMapper;
	ComponentMapper<MenuOverseer> moMapper;
	ComponentMapper<InfoBox> ibMapper;
	ComponentMapper<Topic> tMapper;
	ComponentMapper<Layout> lMapper;
	ComponentMapper<Entry> eMapper;
	/**
	 * Shared input action list injected by the world; show inserts this menu's actions at index 0
	 * and hide removes them.
	 */
	@Wire
	Array<InputActions> inputActions;

	/**
	 * Entities returned by the structure's initialize action, kept so clear can delete them along
	 * with the entries.
	 */
	private Array<Entity> extras = new Array<>();
	/**
	 * Kept so that show can apply a layout that was set before the menu was shown.
	 */
	private MenuDisplaySystem menuDisplaySystem;
	private Entity infoBoxEntity;
	private Entity topicEntity;
	private Entity upArrowEntryScrollEntity;
	private Entity downArrowEntryScrollEntity;
	private Entity goButtonEntity;
	private Entity overseerEntity;
	private Entity downButtonEntity;
	private Entity upButtonEntity;
	/**
	 * The actions registered by show, plus a flag so hide removes them from the shared list only
	 * once.
	 */
	private InputActions menuInputActions;
	private boolean isActionsRegistered;
	/**
	 * Guards show against building a second set of menu entities.
	 */
	private boolean shown;
	private boolean showAutomatically;

	/**
	 * Creates a menu system.
	 *
	 * @param showAutomatically true to show the menu on initialization
	 */
	public MenuSystem (boolean showAutomatically) {
		// Only entities with an Entry component are processed, so getEntities holds exactly the
		// menu's rows.
		super(Aspect.one(Entry.class));
		this.showAutomatically = showAutomatically;
	}

	/**
	 * Creates a menu system. The menu will be automatically shown on initialization.
	 */
	public MenuSystem () {
		this(true);
	}

	@Override
	protected void initialize () {
		// With showAutomatically false, the menu stays empty until show is called.
		if (showAutomatically) show();
	}

	/**
	 * Shows the menu. If the menu is already shown, this method does nothing.
	 */
	public void show () {
		if (shown) return;
		shown = true;

		// The overseer is created first because every button action and input binding below writes
		// its requests into this one MenuOverseer.
		overseerEntity = ListMenuFactory.createOverseer(world);
		MenuOverseer overseer = moMapper.get(overseerEntity);

		topicEntity = ListMenuFactory.createTopic(world);
		infoBoxEntity = ListMenuFactory.createInfoBox(world);
		upArrowEntryScrollEntity = ListMenuFactory.createEntryScrollArrow(world, true, new MenuSystem.ScrollButtonAction(overseer, true));
		downArrowEntryScrollEntity = ListMenuFactory.createEntryScrollArrow(world, false, new MenuSystem.ScrollButtonAction(overseer, false));

		// The up arrow reuses the down arrow image, flipped vertically by a y scale of -1.
		Sprite down = DogSledSaga.instance.atlasManager.createSprite("arrow-down");
		Sprite up = new Sprite(down);
		up.setScale(1, -1);
		Sprite goButton = DogSledSaga.instance.atlasManager.createSprite("arrow-right");
		TagManager tagManager = world.getSystem(TagManager.class);
		// All three buttons start hidden with blockButtonInput set. setMenuDisplaySystem shows and
		// enables the scroll buttons when the layout asks for them, and process decides the go
		// button's visibility. Each button is tagged so it can be looked up by name.
		downButtonEntity = ButtonFactory.createCustomButton(world, new ButtonDisplay(down, 30, 22), new ScrollButtonAction(overseer, false), 23, 45);
		dMapper.get(downButtonEntity).visible = false;
		bMapper.get(downButtonEntity).blockButtonInput = true;
		tagManager.register("downButton", downButtonEntity);
		goButtonEntity = ButtonFactory.createCustomButton(world, new ButtonDisplay(goButton, 30, 22), new GoButtonAction(overseer), 23, 71);
		dMapper.get(goButtonEntity).visible = false;
		bMapper.get(goButtonEntity).blockButtonInput = true;
		tagManager.register("goButton", goButtonEntity);
		upButtonEntity = ButtonFactory.createCustomButton(world, new ButtonDisplay(up, 30, 22), new ScrollButtonAction(overseer, true), 23, 97);
		dMapper.get(upButtonEntity).visible = false;
		bMapper.get(upButtonEntity).blockButtonInput = true;
		tagManager.register("upButton", upButtonEntity);

		// setMenuDisplaySystem builds the layout only while shown, so a display system set before
		// show is applied here.
		if (menuDisplaySystem != null) {
			setMenuDisplaySystem(menuDisplaySystem);
		}

		menuInputActions = createInputActions(overseer);
		inputActions.insert(0, menuInputActions);
		isActionsRegistered = true;
	}

	/**
	 * Hides the menu.
	 */
	public void hide () {
		// clear reads the topic entity, so it must run before that entity is deleted. show must
		// already have run, since it is the only place these entity fields are set.
		clear();
		infoBoxEntity.deleteFromWorld();
		topicEntity.deleteFromWorld();
		upArrowEntryScrollEntity.deleteFromWorld();
		downArrowEntryScrollEntity.deleteFromWorld();
		upButtonEntity.deleteFromWorld();
		goButtonEntity.deleteFromWorld();
		downButtonEntity.deleteFromWorld();
		overseerEntity.deleteFromWorld();
		// The false argument makes removeValue compare by identity, so exactly the instance show
		// inserted is removed.
		if (isActionsRegistered) {
			inputActions.removeValue(menuInputActions, false);
		}
		isActionsRegistered = false;
		shown = false;
	}

	private InputActions createInputActions (final MenuOverseer overseer) {
		return new InputActions() {

			@Override
			protected ButtonInputActionBindings createButtonBindings () {
				ButtonInputActionBindings bindings = new ButtonInputActionBindings();

				// Down adds 1 to selectedDelta, so several presses before the next begin add up.
				// Both press and lift report unhandled while overseer input is disabled.
				bindings.bind(ButtonInputActionBindings.ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {

					@Override
					public boolean press () {
						boolean handled = true;
						if (!overseer.inputEnabled)
							handled = false;
						else {
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
							overseer.selectedDelta += 1;
							Button button = bMapper.get(downButtonEntity);
							UIInputActions.setButtonDown(button, true);
						}
						return handled;
					}

					@Override
					public boolean lift () {
						boolean handled = false;
						if (overseer.inputEnabled) {
							Button button = bMapper.get(downButtonEntity);
							UIInputActions.setButtonDown(button, false);
							handled = true;
						}
						return handled;
					}
				});

				// Up mirrors down, subtracting 1 and pressing the up button.
				bindings.bind(ButtonInputActionBindings.ButtonInput.UP, new ButtonInputActionBindings.Binding() {

					@Override
					public boolean press () {
						boolean handled = true;
						if (!overseer.inputEnabled)
							handled = false;
						else {
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
							overseer.selectedDelta -= 1;
							Button button = bMapper.get(upButtonEntity);
							UIInputActions.setButtonDown(button, true);
						}
						return handled;
					}

					@Override
					public boolean lift () {
						boolean handled = false;
						if (overseer.inputEnabled) {
							Button button = bMapper.get(upButtonEntity);
							UIInputActions.setButtonDown(button, false);
							handled = true;
						}
						return handled;
					}
				});

				// The first button works only while the go button is enabled, which process sets
				// from whether the selected entry has a go action. The go is queued on lift, not
				// on press.
				bindings.bind(ButtonInputActionBindings.ButtonInput.FIRST, new ButtonInputActionBindings.Binding() {

					@Override
					public boolean press () {
						boolean handled = false;
						if (overseer.inputEnabled) {
							Button button = bMapper.get(goButtonEntity);
							if (button.enabled) {
								UIInputActions.setButtonDown(button, true);
								DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
								handled = true;
							}
						}
						return handled;
					}

					@Override
					public boolean lift () {
						boolean handled = false;
						if (overseer.inputEnabled) {
							Button button = bMapper.get(goButtonEntity);
							if (button.enabled) {
								DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_UP);
								UIInputActions.setButtonDown(button, false);
								overseer.goActionQueued = true;
								handled = true;
							}
						}
						return handled;
					}
				});

				return bindings;
			}

			@Override
			protected PointerInputActionBindings createPointerBindings () {
				return new PointerInputActionBindings() {

					// A negative wheel amount moves the selection up one row and a positive one
					// moves it down one row, whatever the size of the amount. Zero is left
					// unhandled. Unlike the button bindings, this ignores inputEnabled.
					@Override
					public boolean scroll (int amount) {
						boolean handled = true;
						if (amount < 0) {
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
							overseer.selectedDelta -= 1;
						} else if (amount > 0) {
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
							overseer.selectedDelta += 1;
						} else
							handled = false;
						return handled;
					}
				};
			}
		};

	}

	@Override
	protected boolean checkProcessing () {
		// Processing waits until show has created the topic, and stops once the topic is deleted
		// or inactive.
		return topicEntity != null && topicEntity.isActive();
	}

	@Override
	protected void begin () {
		Topic topic = tMapper.get(topicEntity);
		// The row count is read from the processed entries every frame, so added or deleted
		// entries take effect on the next frame.
		topic.entryCount = getEntities() == null ? 0 : getEntities().size();
		MenuOverseer overseer = moMapper.get(overseerEntity);
		Layout layout = lMapper.get(overseerEntity);

		overseer.canScroll = topic.entryCount > 0 && topic.entryCount > layout.maxEntriesVisible;

		// A drag ends as soon as the pointer is no longer touching.
		if (overseer.dragging && !Gdx.input.isTouched()) {
			overseer.dragging = false;
		}

		// The highest scroll index that still fills the view; for 10 entries with 5 visible it is
		// 5.
		int scrollMax = topic.entryCount - layout.maxEntriesVisible;

		// The selection moves by the accumulated delta and is folded back by entryCount with
		// Range.mod, so stepping down from the last entry lands on the first.
		if (overseer.selectedDelta != 0) {
			topic.selectedIndex += overseer.selectedDelta;
			topic.selectedIndex = Range.mod(topic.selectedIndex, topic.entryCount);
		}

		if (overseer.scrollDelta != 0) {
			topic.scrollIndex += overseer.scrollDelta;
			topic.scrollIndex = Range.limit(topic.scrollIndex, 0, scrollMax);
		}

		// The queued go runs the selected entry's go action using the index just moved by the
		// delta, before the limit below is applied.
		if (overseer.goActionQueued) {
			if (topic.selectedIndex >= 0 && getEntities().size() > 0) {
				Entry entry = eMapper.get(getEntities().get(topic.selectedIndex));
				if (entry.goAction != null) {
					entry.goAction.act(world);
				}
			}
		}

		// Every request is consumed each frame, even when no action ran, so a go queued while
		// there are no entries is dropped.
		overseer.selectedDelta = 0;
		overseer.scrollDelta = 0;
		overseer.goActionQueued = false;

		topic.selectedIndex = Range.limit(topic.selectedIndex, 0, topic.entryCount - 1);

		// visibleMax stops at the last entry when the list is shorter than the view.
		int visibleMin = topic.scrollIndex;
		int visibleMax = Math.min(topic.scrollIndex + layout.maxEntriesVisible - 1, topic.entryCount - 1);
		// On the frame a drag ends, the selection is pulled into the visible window, one row in
		// from each edge.
		if (!overseer.dragging && overseer.wasDragging) {
			topic.selectedIndex = Range.limit(topic.selectedIndex, visibleMin + 1, visibleMax - 1);
		}
		overseer.wasDragging = overseer.dragging;

		// Scrolls one row at a time until the selection sits at least one row inside the window,
		// stopping at either end. Example: with 10 entries, 5 visible, scrollIndex 0 and
		// selectedIndex 7, visibleMax starts at 4. The first loop scrolls four times to
		// scrollIndex 4, giving a window of 4 to 8 with row 7 one from the bottom.
		if (!overseer.dragging && overseer.canScroll) {
			while (topic.selectedIndex > visibleMax - 1) {
				if (topic.scrollIndex + 1 <= scrollMax) {
					topic.scrollIndex++;
					visibleMax++;
					visibleMin++;
				} else {
					break;
				}
			}

			while (topic.selectedIndex < visibleMin + 1) {
				if (topic.scrollIndex - 1 >= 0) {
					topic.scrollIndex--;
					visibleMax--;
					visibleMin--;
				} else {
					break;
				}
			}
		}

		// The up arrow shows while rows are hidden above the window; the down arrow shows while
		// the last entry is out of view.
		dMapper.get(upArrowEntryScrollEntity).visible = !(visibleMin == 0);
		dMapper.get(downArrowEntryScrollEntity).visible = !(visibleMax == (topic.entryCount - 1));
	}

	@Override
	protected void process (Entity e) {
		// process runs after begin for each entry, so it sees this frame's final selected and
		// scroll indices.
		Entry entry = eMapper.get(e);
		Topic topic = tMapper.get(topicEntity);
		Layout layout = lMapper.get(overseerEntity);
		Display display = dMapper.get(e);
		MenuOverseer overseer = getOverseer();

		// entry.selected holds last frame's state, so comparing against it fires selectAction act
		// or end only when the selection changes.
		boolean selected = topic.selectedIndex == entry.index;

		if (entry.updateAction != null) {
			entry.updateAction.update(world.delta);
		}

		// While dragging, each entry's button is disabled and unhovered, and selection changes
		// wait until the drag ends.
		if (overseer.dragging) {
			Button button = bMapper.get(e);
			button.enabled = false;
			button.action.setHovered(false);
			entry.display.setHovered(false);
		}

		if (selected != entry.selected && !overseer.dragging) {
			entry.display.setSelected(selected);
			if (selected) {
				entry.selectAction.act(world);
			} else {
				entry.selectAction.end(world);
			}

			// Only the newly selected entry sets the go button. It is shown when the entry has a
			// go action and the layout has scroll buttons, and enabled whenever the entry has a go
			// action.
			if (selected) {
				dMapper.get(goButtonEntity).visible = entry.goAction != null && layout.hasScrollButtons;
				bMapper.get(goButtonEntity).enabled = entry.goAction != null;
			}

			entry.selected = selected;
		}

		int visibleMin = topic.scrollIndex;
		// Unlike the window in begin, this one is not capped at the last entry.
		int visibleMax = topic.scrollIndex + layout.maxEntriesVisible - 1;

		if (Range.check(entry.index, visibleMin, visibleMax)) {
			display.visible = true;
			// A visible row's button stays enabled unless the row is selected and has no go
			// action.
			bMapper.get(e).enabled = (!entry.selected || entry.goAction != null) && !overseer.dragging;
			// Rows are stacked from the top. With 5 visible and scrollIndex 4, entry 4 gets
			// visibilityIdx 4, the largest y, and entry 8 gets 0, placing it at entriesRect's y.
			int visibilityIdx = layout.maxEntriesVisible - (entry.index - visibleMin) - 1;
			pMapper.get(e).y = layout.entriesRect.getY() + layout.entriesLineSpacing * visibilityIdx;
		} else {
			display.visible = false;
			bMapper.get(e).enabled = false;
		}
	}

	@Override
	protected void end () {
		super.end();
	}

	public void setInfoText (String text) {
		setInfoStructure(new InfoStructure(text));
	}

	public void setInfoDisplayable (IDisplayable displayable) {
		InfoBox.setDisplayable(ibMapper.get(infoBoxEntity), displayable);
	}

	public void setInfoStructure (InfoStructure infoStructure) {
		InfoBox.setStructure(ibMapper.get(infoBoxEntity), infoStructure);
	}

	/**
	 * Replaces the current entries. clear removes the old ones and resets selection and scroll to
	 * 0, then one entry entity is created per structure entry, with its list position as its
	 * index. This needs the Layout that setMenuDisplaySystem adds.
	 */
	public void setupMenuStructure (ListMenuStructure structure) {
		clear();
		if (structure.initializeAction != null) {
			extras.addAll(structure.initializeAction.initialize(world));
		}
		setTopicText(structure.topic);

		MenuOverseer menuOverseer = getOverseer();
		Layout layout = lMapper.get(overseerEntity);
		for (int i = 0; i < structure.entries.size; i++) {
			ListMenuFactory.createEntry(world, menuOverseer, layout, i, structure.entries.get(i));
		}
	}

	public void setTopicText (String text) {
		tMapper.get(topicEntity).standardHeader.setString(text);
	}

	/**
	 * The index is not bounded here; begin limits it on the next frame.
	 */
	public void setSelectedIndex (int index) {
		tMapper.get(topicEntity).selectedIndex = index;
	}

	public int getSelectedIndex () {
		return tMapper.get(topicEntity).selectedIndex;
	}

	public MenuOverseer getOverseer () {
		return moMapper.get(overseerEntity);
	}

	public Layout getLayout () {
		return lMapper.get(overseerEntity);
	}

	/**
	 * Before show, only the reference is stored, and show calls this method again. While shown, it
	 * creates a Layout, adds it to the overseer entity and places every menu part from the
	 * layout's rectangles and positions.
	 */
	public void setMenuDisplaySystem (MenuDisplaySystem menuDisplaySystem) {
		this.menuDisplaySystem = menuDisplaySystem;
		if (shown) {
			Layout layout = menuDisplaySystem.createLayoutComponent();
			overseerEntity.edit().add(layout);

			dMapper.get(topicEntity).visible = layout.hasTopicHeader;
			// The topic is placed 23 units right of the topic rect's x and at its vertical middle.
			pMapper.get(topicEntity).set(layout.topicRect.getX() + 23, layout.topicRect.getY() + (layout.topicRect.getHeight() / 2));

			dMapper.get(infoBoxEntity).visible = layout.hasInfoBox;
			// The info box is anchored at the top-left corner of its rect and sized to it, with
			// width and height cut to ints.
			pMapper.get(infoBoxEntity).set(layout.infoRect.getX(), layout.infoRect.getY() + layout.infoRect.getHeight());
			InfoBox infoBox = ibMapper.get(infoBoxEntity);
			infoBox.w = (int) layout.infoRect.getWidth();
			infoBox.h = (int) layout.infoRect.getHeight();

			// Each scroll button is enabled and shown together; the go button's visibility is left
			// to process.
			bMapper.get(upButtonEntity).enabled = dMapper.get(upButtonEntity).visible = layout.hasScrollButtons;
			pMapper.get(upButtonEntity).set(layout.scrollUpButtonPos.x, layout.scrollUpButtonPos.y);

			pMapper.get(goButtonEntity).set(layout.goButtonPos.x, layout.goButtonPos.y);

			bMapper.get(downButtonEntity).enabled = dMapper.get(downButtonEntity).visible = layout.hasScrollButtons;
			pMapper.get(downButtonEntity).set(layout.scrollDownButtonPos.x, layout.scrollDownButtonPos.y);

			// Both scroll arrows sit 20 units right of the entry area: the up arrow 6 above its
			// top, the down arrow 10 below its bottom.
			pMapper.get(upArrowEntryScrollEntity)
					.set(layout.entriesRect.getX() + 20,
							layout.entriesRect.getY() + layout.entriesRect.getHeight() + 6);
			pMapper.get(downArrowEntryScrollEntity)
					.set(layout.entriesRect.getX() + 20, layout.entriesRect.getY() - 10);
		}
	}

	/**
	 * Deletes each entry and extra entity, empties the info box and resets selection and scroll to
	 * the top; the topic text is left as it is.
	 */
	public void clear () {
		ImmutableBag<Entity> entries = getEntities();
		for (int i = entries.size() - 1; i >= 0; i--) {
			entries.get(i).deleteFromWorld();
		}

		for (Entity e : extras) {
			e.deleteFromWorld();
		}
		setInfoStructure(null);

		extras.clear();

		Topic topic = tMapper.get(topicEntity);
		topic.selectedIndex = 0;
		topic.scrollIndex = 0;
	}

	/**
	 * Queues a go for begin to run on the selected entry, just as a lift of the first button does.
	 */
	public static class GoButtonAction extends ButtonAction {
		private final MenuOverseer overseer;

		public GoButtonAction (MenuOverseer overseer) {
			this.overseer = overseer;
		}

		@Override
		public void act () {
			overseer.goActionQueued = true;
		}
	}

	/**
	 * Sets selectedDelta rather than adding to it, so repeated clicks before the next begin move
	 * only one row; up moves toward index 0.
	 */
	public static class ScrollButtonAction extends ButtonAction {
		private final MenuOverseer overseer;
		private final boolean up;

		public ScrollButtonAction (MenuOverseer overseer, boolean up) {
			this.overseer = overseer;
			this.up = up;
		}

		@Override
		public void act () {
			overseer.selectedDelta = up ? -1 : 1;
		}
	}
}
