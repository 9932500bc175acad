/*
 * Holds the journal screen's shared state: which list the left page shows (team prompts in mentor
 * mode, otherwise every entry of every category), the selected index, the left and right scroll
 * offsets, and the page-hover flags. Setters that change anything call invalidate, which stamps
 * the current frame count. On the next pass, each entity with a JournalLayoutStateListener whose
 * stamp differs runs its action once with this system and copies the stamp. setInputActive hooks
 * up the debug keys and the up/down bindings that move the selection or the right-page scroll.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.JournalLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;

import java.util.Comparator;

import org.jetbrains.annotations.NonNls;

/**
 * Tracks the journal screen's layout state and notifies listeners when it changes.
 */
@Wire
public class JournalLayoutStateSystem extends IteratingSystem {
	@NonNls
	private static final String TAG = "JournalLayoutStateSystem";
	private InputAdapter debugInputAdapter;
	/**
	 * Incremented in every begin and used as the stamp that invalidate records.
	 */
	int frameCount;
	@Wire
	Array<InputActions> inputActions;
	@Wire
	InputMultiplexer inputMultiplexer;
	ComponentMapper<JournalLayoutStateListener> jlslMapper;
	int latestScrollDir;
	boolean leftPageHovered;
	int leftScrollOffset;
	/**
	 * -1 means never stamped; the first begin replaces it so that listeners, which also start at
	 * -1, act on the first pass.
	 */
	int lastValidFrameIndex = -1;
	boolean mentorMode;
	boolean rightPageHovered;
	int rightScrollOffset;
	int rightScrollRange;
	int leftSelectedIndex = -1;
	boolean showAll;
	public boolean slideFromRight = false;
	Array<JournalPrompt> journalPrompts = new Array<>();
	Array<JournalEntry> knownJournalEntries = new Array<>();
	Array<JournalEntry> allJournalEntries = new Array<>();
	TeamData teamData;
	private InputActions scrollInputActions;

	public JournalLayoutStateSystem() {
		super(Aspect.all(JournalLayoutStateListener.class));
	}

	@Override
	protected void initialize() {
		super.initialize();
		// setJournalPrompts keeps the team data's own array and sorts it in place, so the save
		// data's prompt order changes too.
		teamData = SaveDataManager.get().getTeamData();
		setJournalPrompts(teamData.journalPrompts);
		setKnownJournalEntries(teamData.journalEntries);
		// Left-page indices follow enum declaration order, category by category, then each
		// category's entry array order.
		JournalEntry.Category[] journalCategories = JournalEntry.Category.values();
		for (JournalEntry.Category category : journalCategories) {
			allJournalEntries.addAll(category.getEntriesArray());
		}
		debugInputAdapter = new InputAdapter() {
			@Override
			public boolean keyUp(int keycode) {
				// Debug keys work only when debugging is allowed. F3 toggles showAll, which marks
				// every entry known, and F5 reloads strings. Both invalidate so listeners redraw,
				// and returning true consumes the key.
				if (DogSledSaga.isDebugAllowed()) {
					if (keycode == Input.Keys.F3) {
						showAll = !showAll;
						invalidate();
						return true;
					} else if (keycode == Input.Keys.F5) {
						// Reload game strings
						GameStrings.reload();
						invalidate();
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		};
		scrollInputActions = new InputActions() {
			@Override
			protected ButtonInputActionBindings createButtonBindings() {
				ButtonInputActionBindings bindings = new ButtonInputActionBindings();
				bindings.bind(ButtonInputActionBindings.ButtonInput.UP, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						boolean handled = true;
						// If the left page is hovered, selection moves up one (wrapping through
						// setLeftSelectedIndex) and the matching on-screen arrow is shown pressed.
						// If the right page is hovered, the right page scrolls instead. Otherwise
						// the binding's default press handles it.
						if (isLeftPageHovered()) {
							setLeftSelectedIndex(getLeftSelectedIndex() - 1);
							Button button = LayoutSupportPack.getComponent(JournalLayoutStateSystem.this.world, Button.class, LayoutSupportPack.getElementIDForElement(JournalLayoutStateSystem.this.world, JournalLayoutSupportPack.Element.left_page_scroll_up));
							button.action.setDown(true);
						} else if (isRightPageHovered()) {
							setRightScrollOffset(getRightScrollOffset() - 1);
							Button button = LayoutSupportPack.getComponent(JournalLayoutStateSystem.this.world, Button.class, LayoutSupportPack.getElementIDForElement(JournalLayoutStateSystem.this.world, JournalLayoutSupportPack.Element.right_page_scroll_up));
							button.action.setDown(true);
						} else {
							handled = super.press();
						}
						return handled;
					}
				});
				bindings.bind(ButtonInputActionBindings.ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						boolean handled = true;
						// Mirrors the UP binding with +1 and the scroll-down buttons.
						if (isLeftPageHovered()) {
							setLeftSelectedIndex(getLeftSelectedIndex() + 1);
							Button button = LayoutSupportPack.getComponent(JournalLayoutStateSystem.this.world, Button.class, LayoutSupportPack.getElementIDForElement(JournalLayoutStateSystem.this.world, JournalLayoutSupportPack.Element.left_page_scroll_down));
							button.action.setDown(true);
						} else if (isRightPageHovered()) {
							setRightScrollOffset(getRightScrollOffset() + 1);
							Button button = LayoutSupportPack.getComponent(JournalLayoutStateSystem.this.world, Button.class, LayoutSupportPack.getElementIDForElement(JournalLayoutStateSystem.this.world, JournalLayoutSupportPack.Element.right_page_scroll_down));
							button.action.setDown(true);
						} else {
							handled = super.press();
						}
						return handled;
					}
				});
				return bindings;
			}
		};
	}

	/**
	 * Method to enable/disable the system for input processing.
	 *
	 * @param active true if the system should be enabled, false if it should be disabled.
	 */
	public void setInputActive(boolean active) {
		// Every copy is removed first, so repeated calls with true never register the adapter
		// twice.
		while (inputMultiplexer.getProcessors().contains(debugInputAdapter, false)) {
			inputMultiplexer.removeProcessor(debugInputAdapter);
		}
		if (active)
		{ inputMultiplexer.addProcessor(debugInputAdapter); }
		while (inputActions.contains(scrollInputActions, false)) {
			inputActions.removeValue(scrollInputActions, false);
		}
		if (active)
		{ inputActions.insert(0, scrollInputActions); }
	}

	public void setKnownJournalEntries(Array<JournalEntry> journalEntries) {
		knownJournalEntries.clear();
		knownJournalEntries.addAll(journalEntries);
		invalidate();
	}

	private void setJournalPrompts(Array<JournalPrompt> newJournalPrompts) {
		journalPrompts = newJournalPrompts;
		// Sorts by category ordinal ascending. Within one category, prompts whose entry unlocks a
		// category come first. For equal ordinals: only the first unlocks gives -1, both or
		// neither gives 0, and only the second unlocks keeps 1.
		journalPrompts.sort(new Comparator<JournalPrompt>() {
			@Override
			public int compare(JournalPrompt prompt1, JournalPrompt prompt2) {
				int result = 1;
				int o1 = prompt1.entry.getJournalEntryCategory().ordinal();
				int o2 = prompt2.entry.getJournalEntryCategory().ordinal();
				if (o1 <= o2) {
					if (o1 < o2) {
						result = -1;
					} else if (prompt1.entry.unlocksJournalCategory() && !prompt2.entry.unlocksJournalCategory()) {
						result = -1;
					} else if (prompt1.entry.unlocksJournalCategory() || !prompt2.entry.unlocksJournalCategory()) {
						result = 0;
					}
				}
				return result;
			}
		});
		invalidate();
	}

	@Override
	protected void begin() {
		super.begin();
		// Runs only on the first frame.
		if (lastValidFrameIndex == -1) {
			lastValidFrameIndex = frameCount;
		}
		// Several invalidate calls within one frame share one stamp, so each listener acts once
		// for all of them.
		frameCount++;
	}

	@Override
	protected void process(int id) {
		JournalLayoutStateListener listener = jlslMapper.get(id);
		// A listener acts only when its stamp differs from the system's. If an action invalidates,
		// listeners already processed this pass react next frame.
		if (listener.lastValidFrameIndex != lastValidFrameIndex) {
			listener.action.act(this);
			listener.lastValidFrameIndex = lastValidFrameIndex;
		}
	}

	/**
	 * Does not invalidate by itself; callers such as setMentorMode do that.
	 */
	public void reset() {
		rightScrollRange = 0;
		rightScrollOffset = 0;
		leftScrollOffset = 0;
		leftSelectedIndex = -1;
	}

	public void invalidate() {
		lastValidFrameIndex = frameCount;
	}

	public void setLeftScrollOffset(int leftScrollOffset) {
		// Clamps to 0 through count - 5; with 5 or fewer entries the offset is forced to 0. For
		// example, with 12 entries a request of 9 becomes 7.
		int limit = Range.limit(leftScrollOffset, 0, getEntryCount() - 5);
		if (getEntryCount() <= 5) {
			limit = 0;
		}
		if (limit != this.leftScrollOffset) {
			invalidate();
		}
		this.leftScrollOffset = limit;
	}

	public void setLeftSelectedIndex(int leftSelectedIndex) {
		// Range.mod wraps the index into the entry count, so stepping up from the top lands on the
		// last entry.
		int mod = Range.mod(leftSelectedIndex, getEntryCount());
		if (mod != this.leftSelectedIndex) {
			// A new selection starts its right page at the top, and latestScrollDir records
			// whether the selection moved up or down.
			rightScrollOffset = 0;
			latestScrollDir = (int) Math.signum(mod - this.leftSelectedIndex);
			// Tries to put the selection on the third visible row; selecting 6 asks for offset 4,
			// clamped by setLeftScrollOffset.
			setLeftScrollOffset(mod - 2);
			invalidate();
		}
		this.leftSelectedIndex = mod;
	}

	public void setRightScrollOffset(int rightScrollOffset) {
		// Clamped to 0 through rightScrollRange, which some other code must set with
		// setRightScrollRange; reset sets it to 0.
		int limit = Range.limit(rightScrollOffset, 0, rightScrollRange);
		if (limit != this.rightScrollOffset) {
			invalidate();
		}
		this.rightScrollOffset = limit;
	}

	public void setMentorMode(boolean mentor) {
		// Only an actual mode change clears selection and scroll; entering mentor mode then
		// selects index 0.
		if (mentorMode != mentor) {
			reset();
			invalidate();
			if (mentor) {
				setLeftSelectedIndex(0);
			}
		}
		mentorMode = mentor;
	}

	/**
	 * Out-of-range indices give an empty string, and entries not yet known show "???".
	 */
	public String getLeftEntryName(int index) {
		if (mentorMode) {
			if (Range.check(index, 0, journalPrompts.size - 1)) {
				return journalPrompts.get(index).getPromptTitle();
			}
		} else {
			if (Range.check(index, 0, allJournalEntries.size - 1)) {
				JournalEntry journalEntry = allJournalEntries.get(index);
				return isEntryKnown(journalEntry) ? journalEntry.getEntryTitle() : "???";
			}
		}
		return "";
	}

	public int getEntryCount() {
		return mentorMode ? journalPrompts.size : allJournalEntries.size;
	}

	public JournalEntry getLeftEntry(int index) {
		if (mentorMode) {
			if (Range.check(index, 0, journalPrompts.size - 1)) {
				return journalPrompts.get(index).entry;
			}
		} else {
			if (Range.check(index, 0, allJournalEntries.size - 1)) {
				return allJournalEntries.get(index);
			}
		}
		// Null for an index outside the current list.
		return null;
	}

	/**
	 * Mentor mode treats every prompt's entry as known. Otherwise an entry is known if showAll is
	 * set or the known list contains it, compared with equals.
	 */
	public boolean isEntryKnown(JournalEntry entry) {
		boolean known = false;
		if (mentorMode) {
			known = true;
		} else {
			if (entry != null && (showAll || knownJournalEntries.contains(entry, false))) {
				known = true;
			}
		}
		return known;
	}

	public void setRightScrollRange(int rightScrollRange) {
		this.rightScrollRange = rightScrollRange;
	}

	public JournalPrompt getLeftJournalPrompt(int index) {
		// Null whenever mentor mode is off, even for a valid index.
		return (Range.check(index, 0, journalPrompts.size - 1)) && mentorMode ? journalPrompts.get(index) : null;
	}

	public int getLeftScrollOffset() {
		return leftScrollOffset;
	}

	public int getLeftSelectedIndex() {
		return leftSelectedIndex;
	}

	public int getRightScrollOffset() {
		return rightScrollOffset;
	}

	public int getRightScrollRange() {
		return rightScrollRange;
	}

	public int getLatestScrollDir() {
		return latestScrollDir;
	}

	public boolean isMentorMode() {
		return mentorMode;
	}

	public void setRightPageHovered(boolean rightPageHovered) {
		this.rightPageHovered = rightPageHovered;
	}

	public boolean isRightPageHovered() {
		return rightPageHovered;
	}

	public void setLeftPageHovered(boolean leftPageHovered) {
		this.leftPageHovered = leftPageHovered;
	}

	public boolean isLeftPageHovered() {
		return leftPageHovered;
	}

	/**
	 * Component that subscribes an entity to state changes. Its stamp starts at -1, so the action
	 * runs on the first pass.
	 */
	public static class JournalLayoutStateListener extends Component {
		public JournalLayoutStateSystem.JournalLayoutStateListener.Action action;
		public int lastValidFrameIndex = -1;

		public abstract static class Action {
			public abstract void act(JournalLayoutStateSystem system);
		}
	}

}
