/*
 * Builds the journal screen by attaching behaviour to the elements of the "journal-layout" layout,
 * with all state kept in JournalLayoutStateSystem. The left page shows five entry rows, each with
 * a hitbox and a category separator, offset by the system's left scroll offset. The right page
 * shows the selected entry's text, clipped to a window and scrolled a line at a time. The mentor
 * tab toggles mentor mode, which slides the anchor sideways, and most elements follow the anchor
 * horizontally through ParentPosition. Listener actions re-read the system when it reports a
 * change, and Update actions animate every frame.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.display.Scissor;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.TextConfigs;
import com.df.dogsledsaga.factories.menu.JournalScreenFactory;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.systems.menu.JournalLayoutStateSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;
import com.df.dogsledsaga.utils.Objects;

/**
 * Layout support for the journal screen, with a mentor support pack loaded beside it while the
 * screen is shown.
 */
public class JournalLayoutSupportPack extends LayoutSupportPack {
	private static final String TAG = JournalLayoutSupportPack.class.getSimpleName();
	/**
	 * Tag given to the anchor element, which every anchored element uses as its horizontal parent.
	 */
	private static final String JOURNAL_ANCHOR_TAG = "JournalAnchor";

	/**
	 * Loaded on show with this pack's button layer and cleared again on clear, so the two packs
	 * share one lifetime.
	 */
	MentorLayoutSupportPack mentorLayoutSupportPack = new MentorLayoutSupportPack();

	//////////////////////////////////////////////////////////////////////////////////////////////
	//      Statics
	//////////////////////////////////////////////////////////////////////////////////////////////

	public static void addSystems(WorldConfigurationBuilder worldConfiguration) {
		// Every binding, plus show and clear, fetches this system with world.getSystem, so it must
		// be part of the world configuration before the screen is used.
		worldConfiguration.with(new BaseSystem[]{
			new JournalLayoutStateSystem(),
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//      LayoutSupportPack Overrides
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		// The labels are the Element constants in declaration order.
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "journal-layout";
	}

	@Override
	public void show(World world) {
		// The state system is reset only after the base show has run, then input is turned on and
		// the known entries from save data are handed over. The mentor pack loads last.
		super.show(world);
		JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
		system.reset();
		system.setInputActive(true);
		system.setKnownJournalEntries(SaveDataManager.get().getTeamData().journalEntries);
		mentorLayoutSupportPack.setButtonLayer(buttonLayer).load(world);
	}

	@Override
	public void clear(World world) {
		// Input to the state system is turned off so the hidden journal stops reacting to
		// scrolling and selection.
		super.clear(world);
		mentorLayoutSupportPack.clear(world);
		world.getSystem(JournalLayoutStateSystem.class).setInputActive(false);
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		// Each binding runs once per element with the world, the layout data id and the element
		// id, and wires components to the state system.
		final LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

		// Tags the element as the journal anchor, then drives its x position. It sits at 0
		// normally, slides to 185 in mentor mode and slides back to 0 on leaving.
		bindings.addAction(Element.anchor, new LayoutHardcodeBindings.SetTagHardcodeBinding(JOURNAL_ANCHOR_TAG) {
			@Override
			public boolean act(final World world, int dataID, int elementID) {
				super.act(world, dataID, elementID);
				final Position position = getComponent(world, Position.class, elementID);

				final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
				// Only a mentor-mode start that slides in from the right moves the anchor off its
				// layout x before the first frame, placing it at 639.
				float x = system.isMentorMode() && system.slideFromRight ? 639 : 0;
				if(x != 0) { position.x = x; }
				// The slide runs for 0.7 / 3 ≈ 0.233 s. Time starts at the end so nothing moves
				// until the mode changes, and wasMentorMode starts false so a screen opened in
				// mentor mode slides in on its first frame.
				world.edit(elementID).create(Update.class).action = new Update.Action() {
					final float dur = 0.7f / 3;
					float time = dur; // start at the end
					boolean wasMentorMode;
					@Override
					public void update(World world) {
						float startX, endX = 185;
						boolean mentorMode = system.isMentorMode();
						// A mode change restarts the slide from time 0, even in the middle of an
						// earlier slide.
						if(mentorMode != wasMentorMode) {
							time = 0;
							wasMentorMode = mentorMode;
						}

						// Entering mentor mode goes from 639 or 0 to 185. Leaving goes from 185
						// back to 0.
						if(mentorMode) {
							startX = system.slideFromRight ? 639 : 0;
						} else {
							startX = endX;
							endX = 0;
						}

						if(time < dur) {
							time += world.delta;
							// Progress is clamped to 0..1, so the frame that overshoots dur lands
							// exactly on endX.
							position.x = Interpolation.pow2Out.apply(startX, endX, Range.clamp(time / dur));
							// Once the slide ends, a selected index with no prompt on the left
							// falls back to row 0. slideFromRight is cleared so later slides start
							// from 0.
							if(time >= dur) {
								if(system.getLeftJournalPrompt(system.getLeftSelectedIndex()) == null) {
									system.setLeftSelectedIndex(0);
								}
								system.slideFromRight = false;
							}
						}
					}
				};
				return true;
			}
		});
		// Turns the tab into the mentor-mode toggle. It keeps its existing display, gains an icon
		// and is pinned to a screen edge, and it fades out and back in while switching sides on
		// each toggle.
		bindings.addAction(Element.mentor_tab, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, int dataID, int elementID) {
				final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
				Button button = getComponent(world, Button.class, elementID);
				ButtonDisplay buttonDisplay = (ButtonDisplay) button.action.getDisplay();
				// The toggle disables itself until the fade below finishes, so one fade can't be
				// interrupted by a second toggle.
				button.action = new ButtonAction() {
					@Override public void act() {
						system.setMentorMode(!system.isMentorMode());
						setEnabled(false);
					}
				};
				// The new action needs the button and the old display rewired, or clicks and
				// drawing lose their link to this element.
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);

				Display display = getComponent(world, Display.class, elementID);
				// Starts invisible. The Update action below fades it in.
				display.alpha = 0;
				float buttonW = buttonDisplay.getWidth(), buttonH = buttonDisplay.getHeight();
				final EdgePinUI edgePin = world.edit(elementID).create(EdgePinUI.class);
				edgePin.hLocation = EdgePinUI.HAlign.LEFT;
				edgePin.hAlign = EdgePinUI.HAlign.LEFT;
				// The pin offset is half the button width. It is negative while pinned left and
				// made positive when pinned right.
				edgePin.xOffset = (int) (-buttonW / 2);
				edgePin.w = (int) display.displayable.getWidth();

				NestedSprite iconNS = new NestedSprite() {
					// A zero width keeps the icon from widening the button that holds it.
					@Override public float getWidth() { return 0; } // don't use the width of the icon to size the button
				};
				iconNS.addSprite(TextureAtlasManager.get().createSprite("day-task-icon-mentor"), -22, 0);
				iconNS.addSprite(TextureAtlasManager.get().createSprite("employee-icons", 10), 6, -2);
				buttonDisplay.setIcon(iconNS, false);

				// Fade of 0.4 s. The first half fades alpha out, at the midpoint the pin moves to
				// the right edge in mentor mode or the left edge otherwise, and the second half
				// fades back in.
				world.edit(elementID).create(Update.class).action = new Update.Action() {
					final float dur = 0.4f;
					boolean wasMentorMode = system.isMentorMode();
					// Starting at 0.1833 of 0.4, about 46 % of the way through, puts the first
					// frame near the end of the fade-out. The tab therefore appears with a short
					// fade-in when the screen opens.
					float animTime = 0.18333334f;
					@Override
					public void update(World world) {
						boolean mentorMode = system.isMentorMode();
						if(mentorMode != wasMentorMode) { animTime = 0; }
						wasMentorMode = mentorMode;

						if(animTime < dur) {
							// Progress already includes this frame's delta, while wasFirstHalf
							// below uses the time before it, so the midpoint crossing is caught on
							// exactly one frame.
							float prog = (animTime + world.delta) / dur;

							boolean wasFirstHalf = animTime / dur < 0.5f;
							boolean isFirstHalf = prog < 0.5f;
							// Each half maps to its own 0..1 range. For example, prog 0.3 gives
							// halfProg 0.6 in the first half, and prog 0.8 gives 0.6 in the
							// second.
							float halfProg = Range.clamp(prog * 2 - (isFirstHalf ? 0 : 1));
							display.alpha = Interpolation.pow2In.apply(isFirstHalf ? 1 - halfProg : halfProg);
							if(isFirstHalf != wasFirstHalf) {
								if(mentorMode || isFirstHalf) {
									edgePin.hLocation = edgePin.hAlign = EdgePinUI.HAlign.RIGHT;
									edgePin.xOffset = Math.abs(edgePin.xOffset);
								} else {
									edgePin.hLocation = edgePin.hAlign = EdgePinUI.HAlign.LEFT;
									edgePin.xOffset = -Math.abs(edgePin.xOffset);
								}
								// Reapplies the size captured before the icon was set, once per
								// side switch.
								buttonDisplay.setWidth(buttonW);
								buttonDisplay.setHeight(buttonH);
								edgePin.dirty = true;
							}
							// Re-enables the toggle only once the full fade has finished.
							button.action.setEnabled(prog >= 1);

							animTime += world.delta;
						}
					}
				};

				return true;
			}
		});
		// The notification circle is positioned relative to the mentor tab. It shows only while
		// prompts are waiting and copies the tab's alpha every frame so it fades with the tab.
		bindings.addAction(Element.notification_circle, new LayoutHardcodeBindings.ParentPositionHardcodeBinding(Element.mentor_tab) {
			@Override
			public boolean act(final World world, int dataID, int elementID) {
				final Display display = getComponent(world, Display.class, elementID);
				// Hidden until the first update sees at least one prompt.
				display.visible = false;

				final Display mentorTabDisplay = getComponent(world, Display.class,
					getElementIDForElement(world, Element.mentor_tab)
				);

				world.edit(elementID).create(Update.class).action = new Update.Action() {
					@Override
					public void update(World world) {
						TeamData teamData = SaveDataManager.get().getTeamData();
						int count = teamData.journalPrompts.size;
						display.visible = count > 0;
						display.alpha = mentorTabDisplay.alpha;
					}
				};
				return super.act(world, dataID, elementID);
			}
		});
		// The notification number shows the prompt count over the circle and fades with the mentor
		// tab in the same way.
		bindings.addAction(Element.notification_num, new LayoutHardcodeBindings.ParentPositionHardcodeBinding(Element.mentor_tab) {
			@Override
			public boolean act(final World world, int dataID, int elementID) {
				final Display display = getComponent(world, Display.class, elementID);

				final Display mentorTabDisplay = getComponent(world, Display.class,
					getElementIDForElement(world, Element.mentor_tab)
				);

				final Text text = getComponent(world, TextDisplayLayoutSync.class, elementID).text;

				display.alpha = 0;

				world.edit(elementID).create(Update.class).action = new Update.Action() {
					int prevCount = 0;
					@Override
					public void update(World world) {
						TeamData teamData = SaveDataManager.get().getTeamData();
						int count = teamData.journalPrompts.size;
						display.visible = count > 0;
						display.alpha = mentorTabDisplay.alpha;
						// The string is rebuilt only when a positive count changes. prevCount
						// starts at 0, so the first non-zero count is always written. A drop to 0
						// just hides the text.
						if(count > 0 && count != prevCount) {
							text.setString(String.valueOf(count));
							prevCount = count;
						}
					}
				};
				return super.act(world, dataID, elementID);
			}
		});

		// Turns the element's layout position into an offset from the anchor's Position and
		// ignores y, so only the anchor's horizontal slide moves it. One instance is shared by
		// every anchored element.
		LayoutHardcodeBindings.ElementHardcodeBinding parentToAnchorHardcodeBinding = new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Position position = getComponent(world, Position.class, elementID);
				ParentPosition parentPosition = world.edit(elementID).create(ParentPosition.class);
				parentPosition.position = getComponent(world, Position.class, getElementIDForElement(world, Element.anchor));
				parentPosition.xOffset = position.x;
				parentPosition.yOffset = position.y;
				parentPosition.ignoreY = true;
				return true;
			}
		};
		// Every element except the six removed below follows the anchor. This includes elements
		// that are given their own bindings further down.
		Array<JournalLayoutSupportPack.Element> elementsToAnchor = new Array<>(JournalLayoutSupportPack.Element.values());
		elementsToAnchor.removeValue(JournalLayoutSupportPack.Element.anchor, false);
		elementsToAnchor.removeValue(JournalLayoutSupportPack.Element.bg, false);
		elementsToAnchor.removeValue(JournalLayoutSupportPack.Element.back_button, false);
		elementsToAnchor.removeValue(JournalLayoutSupportPack.Element.mentor_tab, false);
		elementsToAnchor.removeValue(JournalLayoutSupportPack.Element.notification_circle, false);
		elementsToAnchor.removeValue(JournalLayoutSupportPack.Element.notification_num, false);
		for (JournalLayoutSupportPack.Element element : elementsToAnchor) {
			bindings.addAction(element, parentToAnchorHardcodeBinding);
		}

		bindings.addAction(Element.book_binding, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Display display = getComponent(world, Display.class, elementID);
				// Replaces the layout's displayable with the journal book sprite built by the
				// factory.
				display.displayable = JournalScreenFactory.createJournalNS();
				return true;
			}
		});

		// The left page is an invisible hit area. Scroll-wheel input moves the left selection, and
		// hovering lights both left arrows.
		bindings.addAction(Element.left_page, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Display display = getComponent(world, Display.class, elementID);
				display.visible = false;

				Button scrollUpButton =  getComponent(world, Button.class, getElementIDForElement(world, Element.left_page_scroll_up));
				Button scrollDnButton = getComponent(world, Button.class, getElementIDForElement(world, Element.left_page_scroll_down));

				final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
				Button button = getComponent(world, Button.class, elementID);
				button.action = new ScrollButtonAction() {
					@Override public void scroll(int amount) {
						super.scroll(amount);
						// Scrolling by N moves the selected index by N. For example, scrolling 2
						// from index 1 selects index 3.
						system.setLeftSelectedIndex(system.getLeftSelectedIndex() + amount);
					}
					@Override public void setHovered(boolean b) {
						super.setHovered(b);
						// Page hover is pushed to the arrow displays and the system, because the
						// arrows take their hover state from the page button.
						scrollUpButton.action.getDisplay().setHover(b);
						scrollDnButton.action.getDisplay().setHover(b);
						system.setLeftPageHovered(b);
					}
				};
				button.action.setButton(button);
				// The page lets events bubble and plays no sound, since it only acts as a scroll
				// area.
				button.bubbleEvents = true;
				button.playSound = false;
				return true;
			}
		});
		// The right page is the scroll area for the entry text. It scrolls by lines and only takes
		// input when the text overflows its window.
		bindings.addAction(Element.right_page, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Display display = getComponent(world, Display.class, elementID);
				display.visible = false;

				Button scrollUpButton =  getComponent(world, Button.class, getElementIDForElement(world, Element.right_page_scroll_up));
				Button scrollDnButton = getComponent(world, Button.class, getElementIDForElement(world, Element.right_page_scroll_down));

				final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
				Button button = getComponent(world, Button.class, elementID);
				button.action = new ScrollButtonAction() {
					@Override public void scroll(int amount) {
						super.scroll(amount);
						system.setRightScrollOffset(system.getRightScrollOffset() + amount);
					}
					@Override public void setHovered(boolean b) {
						super.setHovered(b);
						scrollUpButton.action.getDisplay().setHover(b);
						scrollDnButton.action.getDisplay().setHover(b);
						system.setRightPageHovered(b);
					}

					@Override public void update(float delta) {
						super.update(delta);
						// Input is blocked on frames where the right text has no scroll range,
						// such as short text or mentor mode.
						button.blockButtonInput = system.getRightScrollRange() == 0;
					}
				};
				button.action.setButton(button);
				button.bubbleEvents = true;
				button.playSound = false;
				return true;
			}
		});

		// Five rows are bound, with row i showing the entry at i plus the left scroll offset. Each
		// hitbox is paired with its text row and each separator label with its bar.
		bindings.addAction(Element.left_entry_0, new LeftEntryBinding(0));
		bindings.addAction(Element.left_entry_1, new LeftEntryBinding(1));
		bindings.addAction(Element.left_entry_2, new LeftEntryBinding(2));
		bindings.addAction(Element.left_entry_3, new LeftEntryBinding(3));
		bindings.addAction(Element.left_entry_4, new LeftEntryBinding(4));
		bindings.addAction(Element.left_entry_hitbox_0, new LeftEntryHitboxBinding(0, Element.left_entry_0));
		bindings.addAction(Element.left_entry_hitbox_1, new LeftEntryHitboxBinding(1, Element.left_entry_1));
		bindings.addAction(Element.left_entry_hitbox_2, new LeftEntryHitboxBinding(2, Element.left_entry_2));
		bindings.addAction(Element.left_entry_hitbox_3, new LeftEntryHitboxBinding(3, Element.left_entry_3));
		bindings.addAction(Element.left_entry_hitbox_4, new LeftEntryHitboxBinding(4, Element.left_entry_4));
		bindings.addAction(Element.left_sep_label_0, new LeftEntrySeparatorBinding(0, Element.left_sep_bar_0));
		bindings.addAction(Element.left_sep_label_1, new LeftEntrySeparatorBinding(1, Element.left_sep_bar_1));
		bindings.addAction(Element.left_sep_label_2, new LeftEntrySeparatorBinding(2, Element.left_sep_bar_2));
		bindings.addAction(Element.left_sep_label_3, new LeftEntrySeparatorBinding(3, Element.left_sep_bar_3));
		bindings.addAction(Element.left_sep_label_4, new LeftEntrySeparatorBinding(4, Element.left_sep_bar_4));

		// The up arrow moves the left selection up by one. It is shown and enabled only when the
		// list is scrolled down.
		bindings.addAction(Element.left_page_scroll_up, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				final Display display = getComponent(world, Display.class, elementID);
				final Button button = getComponent(world, Button.class, elementID);
				world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
					@Override
					public void act(JournalLayoutStateSystem system) {
						// The listener reads button.action when it runs, so it reaches the action
						// assigned below rather than the layout's original one.
						display.visible = system.getLeftScrollOffset() > 0;
						button.action.setEnabled(display.visible);
					}
				};

				Button pageButton = getComponent(world, Button.class, getElementIDForElement(world, JournalLayoutSupportPack.Element.left_page));
				button.action = new ButtonAction() {
					@Override
					public void act() {
						JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
						system.setLeftSelectedIndex(system.getLeftSelectedIndex() - 1);
					}

					@Override
					public void setHovered(boolean b) {
						// The arrow ignores its own hover and mirrors the left page's hover, so
						// both arrows light up together while the page is hovered.
						super.setHovered(pageButton.hovered);
					}

					@Override
					public void update(float delta) {
						super.update(delta);
						// Forcing the arrow's drawing up every update keeps it from staying drawn
						// in the pressed state. Button.down stays set until the pointer lifts, so
						// a click still acts.
						getDisplay().setDown(false);
					}
				};
				button.blockButtonInput = true;

				// The flash tints the arrow sprite and the pivot is applied to the element's
				// display. This assumes the displayable is a Sprite, as the cast below requires.
				WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay() {
					@Override protected void setFlash(Color color) { display.displayable.setColor(color); }
					@Override protected void setPivot(int pivot) { applyPivotToDisplay(pivot, display); }
				};
				buttonDisplay.setNormalColor(((Sprite)display.displayable).getColor());
				buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
				button.action.setDisplay(buttonDisplay);

				return true;
			}
		});
		// The down arrow moves the left selection down by one. It is shown only when entries lie
		// below the five visible rows.
		bindings.addAction(Element.left_page_scroll_down, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				final Display display = getComponent(world, Display.class, elementID);
				final Button button = getComponent(world, Button.class, elementID);
				world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
					@Override
					public void act(JournalLayoutStateSystem system) {
						// The five rows show indices offset to offset + 4. For example, with 8
						// entries an offset of 2 shows the arrow (7 < 8) and an offset of 3 hides
						// it (8 is not < 8).
						display.visible = system.getLeftScrollOffset() + 5 < system.getEntryCount();
						button.action.setEnabled(display.visible);
					}
				};

				Button pageButton = getComponent(world, Button.class, getElementIDForElement(world, JournalLayoutSupportPack.Element.left_page));
				button.action = new ButtonAction() {
					@Override
					public void act() {
						JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
						system.setLeftSelectedIndex(system.getLeftSelectedIndex() + 1);
					}

					@Override
					public void setHovered(boolean b) {
						super.setHovered(pageButton.hovered);
					}

					@Override
					public void update(float delta) {
						super.update(delta);
						getDisplay().setDown(false);
					}
				};
				button.blockButtonInput = true;

				WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay() {
					@Override protected void setFlash(Color color) { display.displayable.setColor(color); }
					@Override protected void setPivot(int pivot) { applyPivotToDisplay(pivot, display); }
				};
				buttonDisplay.setNormalColor(((Sprite)display.displayable).getColor());
				buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
				button.action.setDisplay(buttonDisplay);

				return true;
			}
		});

		// The window frame for the entry text is hidden in mentor mode.
		bindings.addAction(Element.right_contents_window, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, int dataID, final int elementID) {
				world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
					@Override
					public void act(JournalLayoutStateSystem system) {
						getComponent(world, Display.class, elementID).visible = !system.isMentorMode();
					}
				};
				return true;
			}
		});

		// The selected entry's text is clipped to the contents window and scrolled by whole lines.
		// It also tells the system how far the text can scroll.
		bindings.addAction(Element.right_text_contents, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, int dataID, final int elementID) {
				final Scissor scissor = world.edit(elementID).create(Scissor.class);
				CustomDisplayData windowData = getComponent(world, CustomDisplayData.class, getDataIDForElement(world, Element.right_contents_window));
				PositionData windowPosData = getComponent(world, PositionData.class, getDataIDForElement(world, Element.right_contents_window));
				assert windowPosData != null; assert windowData != null;
				// The scissor rectangle comes from the window's layout position and size, not from
				// its live Position, so it stays fixed while the anchor slides.
				scissor.rectangle.set(windowPosData.x, windowPosData.y, windowData.w, windowData.h);

				PositionData positionData = getComponent(world, PositionData.class, dataID);
				final Position position = getComponent(world, Position.class, elementID);
				assert position != null; assert positionData != null;
				TextDisplayLayoutSync textDisplayLayoutSync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				assert textDisplayLayoutSync != null;
				final Text text = textDisplayLayoutSync.text;
				TextConfig textConfig = TextConfigs.BLUE_HIGHLIGHT.get();
				text.setOutlineColor(textConfig.outlineColor);
				// The outline font colour is copied into a new Color so later changes to this text
				// leave the shared BLUE_HIGHLIGHT config alone.
				text.getConfig().outlineFontColor = new Color(textConfig.outlineFontColor);

				world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
					// The last shown entry, so segments are rebuilt only when the selection
					// changes. It is reset whenever mentor mode hides the text.
					JournalEntry prevEntry;

					@Override
					public void act(JournalLayoutStateSystem system) {
						boolean active = !system.isMentorMode();
						Display display = getComponent(world, Display.class, elementID);
						display.visible = active;

						if(active) {
							JournalEntry selectedEntry = system.getLeftEntry(system.getLeftSelectedIndex());
							// Unknown entries and empty rows hide the text and report a scroll
							// range of 0.
							boolean known = system.isEntryKnown(selectedEntry);
							if(known && selectedEntry != null) {
								// In debug builds the text is rebuilt on every notification, even
								// for the same entry.
								if(!Objects.equals(selectedEntry, prevEntry) || DogSledSaga.isDebugAllowed()) {
									text.setSegments(selectedEntry.getEntryText());
								}

								boolean canScroll = text.getHeight() > windowData.h;
								// The range counts whole overflowing lines. For example, a height
								// of 200, a window of 120 and lines of 10 give round(8) = 8 steps.
								int scrollRange = canScroll ? Math.round((text.getHeight() - windowData.h) / text.getLineHeight()) : 0;

								if(canScroll) {
									// Each offset step moves the text by one line height from its
									// layout y. For example, offset 3 with lines of 10 adds 30.
									position.y = positionData.y + text.getLineHeight() * system.getRightScrollOffset();
								} else {
									position.y = positionData.y;
								}
								system.setRightScrollRange(scrollRange);
							} else {
								display.visible = false;
								system.setRightScrollRange(0);
							}
							prevEntry = selectedEntry;
						} else {
							prevEntry = null;
							system.setRightScrollRange(0);
						}
					}
				};
				return true;
			}
		});
		// The right up arrow lowers the right scroll offset by one. It is shown only outside
		// mentor mode and when the offset is above 0.
		bindings.addAction(Element.right_page_scroll_up, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, final int dataID, final int elementID) {
				final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
				final Display display = getComponent(world, Display.class, elementID);
				final Button button = getComponent(world, Button.class, elementID);
				Button pageButton = getComponent(world, Button.class, getElementIDForElement(world, JournalLayoutSupportPack.Element.right_page));
				assert button != null;
				button.action = new ButtonAction() {
					@Override
					public void act() {
						system.setRightScrollOffset(system.getRightScrollOffset() - 1);
					}

					@Override
					public void setHovered(boolean b) {
						super.setHovered(pageButton.hovered);
					}

					@Override
					public void update(float delta) {
						super.update(delta);
						getDisplay().setDown(false);
					}
				};
				button.action.setButton(button);
				button.blockButtonInput = true;

				WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay() {
					@Override protected void setFlash(Color color) { display.displayable.setColor(color); }
					@Override protected void setPivot(int pivot) { applyPivotToDisplay(pivot, display); }
				};
				buttonDisplay.setNormalColor(((Sprite)display.displayable).getColor());
				buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
				button.action.setDisplay(buttonDisplay);

				world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
					@Override
					public void act(JournalLayoutStateSystem system) {
						boolean canScroll = system.getRightScrollOffset() > 0;
						boolean visible = !system.isMentorMode() && canScroll;
						display.visible = visible;
						button.action.setEnabled(visible);
					}
				};
				return true;
			}
		});
		// The right down arrow raises the offset by one. It is shown only outside mentor mode and
		// while the offset is below the range set by the text element.
		bindings.addAction(Element.right_page_scroll_down, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, final int dataID, final int elementID) {
				final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
				final Display display = getComponent(world, Display.class, elementID);
				final Button button = getComponent(world, Button.class, elementID);
				Button pageButton = getComponent(world, Button.class, getElementIDForElement(world, JournalLayoutSupportPack.Element.right_page));
				assert button != null;
				button.action = new ButtonAction() {
					@Override
					public void act() {
						system.setRightScrollOffset(system.getRightScrollOffset() + 1);
					}

					@Override
					public void setHovered(boolean b) {
						super.setHovered(pageButton.hovered);
					}

					@Override
					public void update(float delta) {
						super.update(delta);
						getDisplay().setDown(false);
					}
				};
				button.action.setButton(button);
				button.blockButtonInput = true;

				WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay() {
					@Override protected void setFlash(Color color) { display.displayable.setColor(color); }
					@Override protected void setPivot(int pivot) { applyPivotToDisplay(pivot, display); }
				};
				buttonDisplay.setNormalColor(((Sprite)display.displayable).getColor());
				buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
				button.action.setDisplay(buttonDisplay);

				world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
					@Override
					public void act(JournalLayoutStateSystem system) {
						boolean canScroll = system.getRightScrollOffset() < system.getRightScrollRange();
						boolean visible = !system.isMentorMode() && canScroll;
						display.visible = visible;
						button.action.setEnabled(visible);
					}
				};
				return true;
			}
		});

		return bindings;
	}

	/**
	 * One row of the left list. It shows the name of the entry at its scrolled index, marks the
	 * selected row and animates a short slide when a scroll changes what it shows.
	 */
	private static class LeftEntryBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;

		public LeftEntryBinding(int index) { this.index = index; }

		/**
		 * Fills the row for the given absolute index and returns that index's entry. The selected
		 * row gets an outline and the selected colour, and other rows get the plain journal
		 * colour.
		 */
		JournalEntry setEntry(JournalLayoutStateSystem system, Text text, NestedSprite ns, int scrolledIndex) {
			boolean selected = system.getLeftSelectedIndex() == scrolledIndex;
			JournalEntry entry = system.getLeftEntry(scrolledIndex);
			String leftEntryName = system.getLeftEntryName(scrolledIndex);
			text.setString(leftEntryName);
			text.setOutline(selected);
			text.setOutlineColor(CommonColor.JOURNAL_TEXT.get());
			text.setColor(selected ? Entry.SELECTED_TEXT_COLOR : CommonColor.JOURNAL_TEXT.get());
			// The key sprite is sprite 1 of the nested sprite. It shows only in mentor mode for
			// entries that unlock a category, placed 3 px past the end of the name.
			boolean keyVisible = system.isMentorMode() && entry != null && entry.unlocksJournalCategory();
			ns.setSpriteVisible(1, keyVisible);
			if(keyVisible) {
				ns.setSpriteX(1, text.getWidth() + 3);
			}

			return entry;
		}

		@Override
		public boolean act(final World world, int dataID, int elementID) {
			TextDisplayLayoutSync textDisplayLayoutSync = getComponent(world, TextDisplayLayoutSync.class, elementID);
			assert textDisplayLayoutSync != null;
			final Text text = textDisplayLayoutSync.text;
			EntityEdit edit = world.edit(elementID);
			// Per-row animation state. Its time starts at dur, so the row stays idle until the
			// listener restarts it.
			final JournalScrollAnim anim = edit.create(JournalScrollAnim.class);

			Display display = getComponent(world, Display.class, elementID);
			final NestedSprite ns = new NestedSprite();
			ns.addSprite(text);
			Sprite key = TextureAtlasManager.get().createSprite("journal-key");
			key.setColor(CommonColor.JOURNAL_TEXT.get());
			// The key is added second, so it is sprite 1 that setEntry toggles. It sits 6 px below
			// the text and starts hidden.
			ns.addSprite(key, 0, -6);
			ns.setSpriteVisible(1, false);
			assert display != null;
			display.displayable = ns;

			edit.create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
				@Override
				public void act(JournalLayoutStateSystem system) {
					int scrolledIndex = index + system.getLeftScrollOffset();
					JournalEntry entry = system.getLeftEntry(scrolledIndex);

					// A new entry for this row restarts the animation. The row first shows the
					// entry from before the scroll, found by stepping back by the latest scroll
					// direction.
					if(!Objects.equals(entry, anim.destEntry)) {
						anim.destEntry = entry;
						anim.time = 0;
						scrolledIndex -= system.getLatestScrollDir();
					}
					anim.entry = setEntry(system, text, ns, scrolledIndex);
				}
			};

			final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
			final Position position = getComponent(world, Position.class, elementID);
			final float startY = position.y;
			// Slide over 0.5 / 7.5 ≈ 0.067 s. The first half moves the row toward dist / 2 in the
			// scroll direction while it still shows the old entry, and the second half brings the
			// new entry back from the opposite side.
			edit.create(Update.class).action = new Update.Action() {
				@Override
				public void update(World world) {
					if(anim.time < anim.dur) {
						anim.time += world.delta;
						float prog = Range.clamp(anim.time / anim.dur);
						boolean isFirstHalf = prog < 0.5f;
						float halfProg = prog * 2 - (isFirstHalf ? 0 : 1);
						int latestScrollDir = system.getLatestScrollDir();

						// In the first half the index is shifted back by the scroll direction, so
						// the outgoing entry is drawn. From the midpoint the real entry is used.
						int scrolledIndex = index + system.getLeftScrollOffset() - (isFirstHalf ? latestScrollDir : 0);
						JournalEntry currentEntry = system.getLeftEntry(scrolledIndex);
						if(!Objects.equals(currentEntry, anim.entry)) {
							anim.entry = setEntry(system, text, ns, scrolledIndex);
						}
						// With dist 26 and scroll direction 1, the first half runs from 0 to 13
						// and the second from −13 to 0. Direction −1 mirrors these values.
						int dir = isFirstHalf ? 1 : -1;
						float extreme = anim.dist / 2 * dir * latestScrollDir;
						float start = isFirstHalf ? 0 : extreme;
						float end = isFirstHalf ? extreme : 0;
						position.y = startY + Range.toRange(halfProg, start, end);
					}
				}
			};

			return true;
		}
	}

	/**
	 * The clickable area of one left row. A click selects the row's absolute index, and the row is
	 * enabled only when its entry is known.
	 */
	private static class LeftEntryHitboxBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;
		private final Element textElement;

		public LeftEntryHitboxBinding(int index, Element textElement) {
			this.index = index;
			this.textElement = textElement;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			final JournalLayoutStateSystem system = world.getSystem(JournalLayoutStateSystem.class);
			final Button button = getComponent(world, Button.class, elementID);
			button.action = new ButtonAction() {
				@Override
				public void act() {
					// Selection uses the absolute index, so with offset 3 a click on row 1 selects
					// index 4.
					system.setLeftSelectedIndex(index + system.getLeftScrollOffset());
				}
			};
			button.action.setButton(button);
			button.blockButtonInput = true;

			Display display = getComponent(world, Display.class, elementID);
			// The hitbox itself is never drawn. Its flash and wiggle are applied to the paired
			// text row.
			display.visible = false;

			final Display textDisplay = getComponent(world, Display.class, getElementIDForElement(world, textElement));
			final Text text = getComponent(world, TextDisplayLayoutSync.class, getElementIDForElement(world, textElement)).text;
			WiggleButtonDisplay wiggleButtonDisplay = new WiggleButtonDisplay() {
				@Override protected void setFlash(Color color) {
					// The flash tints the outline on the selected row, which already has an
					// outline, and the text colour on other rows.
					boolean selected = index + system.getLeftScrollOffset() == system.getLeftSelectedIndex();
					if(selected) {
						text.setOutlineColor(color);
					} else {text.setColor(color);}
				}
				@Override protected void setPivot(int pivot) { applyPivotToDisplay(pivot, textDisplay); }
				@Override public void update(float delta) {
					super.update(delta);
					// A disabled row is held still and gray on every update, overriding any flash.
					if(!button.action.isEnabled()) {
						setPivot(0);
						setFlash(Color.GRAY);
					}
				}
			};
			wiggleButtonDisplay.setNormalColor(text.getConfig().fontColor);
			wiggleButtonDisplay.setFlashColor(Color.GRAY);
			button.action.setDisplay(wiggleButtonDisplay);

			world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
				@Override
				public void act(JournalLayoutStateSystem system) {
					// Enabled only when the system knows the entry at this row's scrolled index.
					int scrolledIndex = index + system.getLeftScrollOffset();
					boolean known = system.isEntryKnown(system.getLeftEntry(scrolledIndex));
					button.action.setEnabled(known);
				}
			};
			return true;
		}
	}

	/**
	 * The category heading above one left row. It appears when the row starts a new category, and
	 * row 0 shows its category whenever the row has an entry.
	 */
	private static class LeftEntrySeparatorBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;
		private final Element sepBarElement;

		public LeftEntrySeparatorBinding(int index, Element sepBarElement) {
			this.index = index;
			this.sepBarElement = sepBarElement;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			final Text text = getComponent(world, TextDisplayLayoutSync.class, elementID).text;
			final Display display = getComponent(world, Display.class, elementID);
			final Display barDisplay = getComponent(world, Display.class, getElementIDForElement(world, sepBarElement));
			world.edit(elementID).create(JournalLayoutStateSystem.JournalLayoutStateListener.class).action = new JournalLayoutStateSystem.JournalLayoutStateListener.Action() {
				JournalEntry.Category currentCategory;
				boolean currentlyActive;
				// Reused segments hold the category name and, for row 0, a gray progress count
				// placed before the name.
				TextSegment firstSeg = new TextSegment();
				TextSegment secondSeg = new TextSegment("", new Color(0.35f, 0.35f, 0.35f, 1));
				@Override
				public void act(JournalLayoutStateSystem system) {
					JournalEntry.Category prevCategory = null;
					int scrolledIndex = index + system.getLeftScrollOffset();
					JournalEntry entry = system.getLeftEntry(scrolledIndex);
					JournalEntry prevEntry = system.getLeftEntry(scrolledIndex - 1);
					JournalEntry.Category category = entry != null ? entry.getJournalEntryCategory() : null;
					if(prevEntry != null) { prevCategory = prevEntry.getJournalEntryCategory(); }
					// Active when the row has a category and it is row 0 or the entry above
					// belongs to a different category. Segments are rebuilt only when the category
					// or the active state changes.
					boolean active = category != null && (0 == index || !Objects.equals(category, prevCategory));
					if(active && (!Objects.equals(currentCategory, category) || active != currentlyActive)) {
						firstSeg.string = category.getDisplayName();
						// Outside mentor mode, row 0 prefixes the count of unlocked entries in
						// that category from save data. For example, 3 of 10 gives "3 / 10   "
						// before the name.
						if(index == 0 && !system.isMentorMode()) {
							int unlocked = 0;
							TeamData teamData = SaveDataManager.get().getTeamData();
							for (JournalEntry unlockedEntry : teamData.journalEntries) {
								if(unlockedEntry.getJournalEntryCategory() == category) { unlocked++; }
							}
							secondSeg.string = unlocked+" / "+ category.getEntriesArray().length+"   ";
							text.setSegments(secondSeg, firstSeg);
						} else {
							text.setSegments(firstSeg);
						}
					}
					// The label and its bar are always shown or hidden together.
					barDisplay.visible = display.visible = active;

					currentCategory = category;
					currentlyActive = active;
				}
			};
			return true;
		}
	}

	/**
	 * Labels for the layout's elements. The bindings refer to elements by these constants, and
	 * rows and separators are numbered 0 to 4 from the top of the visible list.
	 */
	public enum Element implements LayoutHardcodeBindings.IElementLabel {

		bg,
		back_button,
		book_binding,
		left_page,
		mentor_tab,
		notification_circle,
		notification_num,
		right_page,

		left_contents_window,
		left_page_scroll_down,
		left_page_scroll_up,
		right_contents_window,
		right_text_contents,
		right_page_scroll_up,
		right_page_scroll_down,

		left_entry_hitbox_4,
		left_entry_4,
		left_entry_hitbox_3,
		left_entry_3,
		left_entry_hitbox_2,
		left_entry_2,
		left_entry_hitbox_1,
		left_entry_1,
		left_entry_hitbox_0,
		left_entry_0,

		left_sep_bar_4,
		left_sep_label_4,
		left_sep_bar_3,
		left_sep_label_3,
		left_sep_bar_2,
		left_sep_label_2,
		left_sep_bar_1,
		left_sep_label_1,
		left_sep_bar_0,
		left_sep_label_0,

		anchor,

	}

	/**
	 * Row slide state. dur is 0.5 / 7.5 ≈ 0.067 s and dist is 26, so a row travels up to 13 either
	 * way. time starts at dur so a new row is idle, destEntry is the entry the row is moving to,
	 * and entry is the one currently drawn.
	 */
	public static class JournalScrollAnim extends Component {
		final float dur = 0.5f / 7.5f;
		final float dist = 26f;
		public float time = dur;
		public JournalEntry destEntry;
		public JournalEntry entry;
	}
}
