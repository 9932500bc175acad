/*
 * Drives the league-selection screen loaded from the "change-league" layout by attaching behaviour
 * to each labelled layout element. The layout elements hold no selection state of their own;
 * ChangeLeagueStateSystem owns the selected index, the current-league index and a five-slot scroll
 * window. Buttons, drags and scroll input write to that system through its setters, and each
 * setter that changes a value invalidates the system. Elements that react register a
 * ChangeLeagueStateListener, whose action reruns on the next processed frame after an invalidation
 * and rewrites texts, visibility, colours and the join button. Joining a league changes the save
 * data, and qualifying for a higher one opens a confirmation popup built by
 * createQualifyConfirmationPopup.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Upgrade.UpgradeType;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.Receipt;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.BackButtonHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.HideElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.ButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ExpenseUtils;

public class ChangeLeagueSupportPack extends LayoutSupportPack {

	/**
	 * Every constant of Element is a label that the layout's elements can be bound to.
	 */
	@Override
	public IElementLabel[] getElementLabels() { return Element.values(); }

	@Override
	public String getLayoutFileName() {
		return "change-league";
	}

	/**
	 * Builds one binding for each element that needs code. Most bindings install a listener, so
	 * their display follows the state system rather than being set once here.
	 */
	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		final LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
		// Shared hider: it runs the base hide behaviour and also disables the element's button, if
		// it has one, so a hidden element can't still be clicked.
		final HideElementHardcodeBinding hideElementAction = new HideElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				super.act(world, dataID, elementID);
				Button button = getComponent(world, Button.class, elementID);
				if (button != null) button.action.setEnabled(false);
				return true;
			}
		};
		final League[] leagues = League.values();
		final TeamData teamData = SaveDataManager.get().getTeamData();
		// Dues are due once the team's active days reach the stored due day. This is computed once
		// when the bindings are built and only decides whether the back button is offered.
		final boolean duesMode = teamData.daysActive >= teamData.dayOfNextDues;

		bindings.addAction(Element.stamp1, new StampHardcodeBinding(0));
		bindings.addAction(Element.stamp2, new StampHardcodeBinding(1));
		bindings.addAction(Element.stamp3, new StampHardcodeBinding(2));
		bindings.addAction(Element.stamp4, new StampHardcodeBinding(3));
		bindings.addAction(Element.stamp5, new StampHardcodeBinding(4));
		bindings.addAction(Element.stamp6, new StampHardcodeBinding(5));
		bindings.addAction(Element.stamp7, new StampHardcodeBinding(6));
		bindings.addAction(Element.league_1, new LeagueButtonHardcodeBinding(0));
		bindings.addAction(Element.league_2, new LeagueButtonHardcodeBinding(1));
		bindings.addAction(Element.league_3, new LeagueButtonHardcodeBinding(2));
		bindings.addAction(Element.league_4, new LeagueButtonHardcodeBinding(3));
		bindings.addAction(Element.league_5, new LeagueButtonHardcodeBinding(4));
		// The invisible hitbox over the league buttons turns horizontal drags and mouse-wheel
		// scrolls into selection changes, without acting on a click itself.
		bindings.addAction(Element.league_scroll_hitbox, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				ComponentMapper<Display> dm = world.getMapper(Display.class);
				dm.get(elementID).visible = false;
				ChangeLeagueStateSystem stateSystem = world.getSystem(ChangeLeagueStateSystem.class);
				Button button = world.getMapper(Button.class).get(elementID);
				// Events bubble to the league buttons under the hitbox until a drag starts. A
				// plain click still reaches the button beneath it.
				button.bubbleEvents = true;
				button.playSound = false;
				button.blockButtonInput = true;
				button.action = new ButtonAction() {

					boolean dragging;
					float timeDown, totalDX = 0;
					@Override
					public void act() {
						// do nothing!
					}

					@Override
					public void drag(float dX, float dY) {
						super.drag(dX, dY);
						// A press held longer than 0.25 s needs 36 px of travel per step instead
						// of 24. Before that, only the travel up to the first step is counted.
						// Example: an early flick of +30 px passes 24, lowers the selected index
						// by one and leaves 6. Further movement is ignored until the hold passes
						// 0.25 s.
						boolean held = timeDown > 0.25f;
						float thresh = held ? 36f : 24f;
						if (!dragging || held) totalDX += dX;
						if (Math.abs(totalDX) > thresh) {
							if (!dragging) {
								dragging = true;
								// Once a drag is recognised, events stop bubbling and enter/exit
								// is blocked, so releasing over a league button doesn't also
								// select it.
								button.blockEnterExit = true;
								button.bubbleEvents = false;
							}
							int dir = (int) Math.signum(totalDX);
							// A positive dX (dragging right) lowers the index, so the list follows
							// the finger.
							stateSystem.setSelectedIndex(stateSystem.getSelectedIndex() - dir);
							// Subtracting one threshold, rather than zeroing, keeps the leftover
							// travel toward the next step.
							totalDX -= dir * thresh;
						}
					}

					@Override
					public void setDown(boolean b) {
						super.setDown(b);
						// On release all drag state resets, so the next press starts below the
						// threshold again.
						if (!b) {
							dragging = false;
							button.bubbleEvents = true;
							button.blockEnterExit = false;
							totalDX = 0;
							timeDown = 0;
						}
					}

					@Override
					public void update(float delta) {
						super.update(delta);
						if (isDown()) timeDown += delta;
					}

					@Override
					public void scroll(int amount) {
						super.scroll(amount);
						// Each wheel notch moves the selection by its signed amount. The setter
						// bounds the result to a valid league.
						stateSystem.setSelectedIndex(stateSystem.getSelectedIndex() + amount);
						SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, 0.67f);
					}
				};
				button.action.setButton(button);
				return true;
			}
		});
		bindings.addAction(Element.left_arrow, new ScrollLeagueArrowBinding(false));
		bindings.addAction(Element.right_arrow, new ScrollLeagueArrowBinding(true));
		bindings.addAction(Element.dues_amount, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				TextDisplayLayoutSync textDisplaySync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				final Text text = textDisplaySync.text;
				ChangeLeagueStateSystem.ChangeLeagueStateListener listener = world.edit(elementID)
					.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
				listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
					@Override
					public void act(ChangeLeagueStateSystem system) {
						// Shows the selected league's dues with a dollar prefix. This reruns
						// whenever the state system is invalidated.
						text.setString("$" + String.valueOf(leagues[system.getSelectedIndex()].getDues()));
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.dog_fee_amount, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				TextDisplayLayoutSync textDisplaySync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				final Text text = textDisplaySync.text;
				ChangeLeagueStateSystem.ChangeLeagueStateListener listener = world.edit(elementID)
					.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
				listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
					@Override
					public void act(ChangeLeagueStateSystem system) {
						text.setString("$" + String.valueOf(leagues[system.getSelectedIndex()].getPerDogFee()));
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.min_size_amount, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				TextDisplayLayoutSync textDisplaySync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				final Text text = textDisplaySync.text;
				ChangeLeagueStateSystem.ChangeLeagueStateListener listener = world.edit(elementID)
					.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
				listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
					@Override
					public void act(ChangeLeagueStateSystem system) {
						text.setString(String.valueOf(leagues[system.getSelectedIndex()].getHiTeamSize()));
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.selected_league_number, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				TextDisplayLayoutSync textDisplaySync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				final Text text = textDisplaySync.text;
				ChangeLeagueStateSystem.ChangeLeagueStateListener listener = world.edit(elementID)
					.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
				listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
					@Override
					public void act(ChangeLeagueStateSystem system) {
						// League numbers shown to the player are the zero-based index plus one.
						text.setString(String.valueOf(system.getSelectedIndex() + 1));
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.receipt, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Display display = world.getMapper(Display.class).get(elementID);
				Receipt receipt = new Receipt();
				receipt.setHeader(GameStrings.get("receipt.header"));
				display.displayable = receipt;
				final Position position = getComponent(world, Position.class, elementID);
				world.edit(elementID).create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class).action =
					new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
						@Override
						public void act(ChangeLeagueStateSystem system) {
							TeamData teamData = SaveDataManager.get().getTeamData();
							League league = leagues[system.getSelectedIndex()];
							// Rebuilds the receipt for the selected league from the team's dog
							// count, money upgrade level and employees.
							Receipt.setupForLeagueExpense(receipt, league, teamData.dogDatas.size,
								UpgradeType.MONEY.getLvl(teamData), teamData.employees);
							// The receipt's height changes with its contents, so it is re-centred
							// vertically after each rebuild: y = (VIRTUAL_HEIGHT - height) / 2.
							position.y = (int) ((GameRes.VIRTUAL_HEIGHT - receipt.getHeight()) / 2f);
						}
					};
				return true;
			}
		});
		bindings.addAction(Element.receipt_shadow, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				EntityEdit e = world.edit(elementID);
				DataToElementLayoutSystem dataSystem = world.getSystem(DataToElementLayoutSystem.class);
				// Looks up the receipt's element entity through its data entity, so the shadow can
				// read the receipt's display and position directly.
				int receiptElementID = dataSystem.getElementIDByDataEntityID(dataSystem.findDataIDByElementLabel(Element.receipt));
				final Display receiptDisplay = world.getMapper(Display.class).get(receiptElementID);
				final Position receiptPosition = getComponent(world, Position.class, receiptElementID);
				final Position position = getComponent(world, Position.class, elementID);
				final QuadDisplayData quadDisplayData = world.getMapper(QuadDisplayData.class).get(dataID);
				final Quad quad = world.getMapper(QuadDisplayLayoutSync.class).get(elementID).quad;
				// Runs every update rather than on invalidation, so the shadow always matches the
				// receipt's current size. It sits 2 units below the receipt's y.
				e.create(Update.class).action = new Update.Action() {
					@Override
					public void update(World world) {
						float width = receiptDisplay.displayable.getWidth(),
							height = receiptDisplay.displayable.getHeight();
						quadDisplayData.w = (int)width;
						quadDisplayData.h = (int)height;
						quad.setScale(width, height);
						position.y = receiptPosition.y - 2f;
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.join_qualify_button, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				world.edit(elementID).create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class).action =
					new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
				@Override
				public void act(ChangeLeagueStateSystem system) {
					// All the checks below are recomputed for the selected league each time the
					// state system is invalidated.
					TeamData teamData = system.getTeamData();
					// raise money to at least the cheapest league's operating cost
					int minimumDues = ExpenseUtils.getOperatingCost(League.ONE, 3, 1f, teamData.employees);
					if (teamData.money < minimumDues) teamData.money = minimumDues;
					final League currentLeague = teamData.currentLeague;
					final League highestLeague = teamData.highestLeague;
					final League selectedLeague = leagues[system.getSelectedIndex()];
					// The cost shown to gate the button scales the selected league's operating
					// cost by one minus the money upgrade value.
					final int cost = ExpenseUtils.getOperatingCost(selectedLeague, teamData.dogDatas.size,
						1f - UpgradeType.MONEY.getVal(teamData), teamData.employees);
					// Dues mode here also needs the selected league to be the current one. Paying
					// dues means rejoining the same league.
					final boolean duesMode = teamData.daysActive >= teamData.dayOfNextDues && selectedLeague == currentLeague;
					// Any league above the highest one reached needs a qualifying race rather than
					// a plain join.
					final boolean qualifyMode = selectedLeague.ordinal() > highestLeague.ordinal();
					TextButtonDisplay buttonDisplay = getComponent(world, ButtonDisplayLayoutSyncSystem.ButtonDisplayLayoutSync.class,
						elementID).buttonDisplay;
					// The label priority is dues, then qualify, then join.
					String s = GameStrings.get("change-league-layout.button.join");
					if (duesMode) s = GameStrings.get("change-league-layout.button.dues");
					else if (qualifyMode) s = GameStrings.get("change-league-layout.button.qualify");
					buttonDisplay.getText().setString(s);
					// The text offsets are recomputed because the new label can have a different
					// width.
					buttonDisplay.updateTextOffsets();
					Button button = getComponent(world, Button.class, elementID);
					// A new action replaces the old one on each invalidation, so it captures the
					// current selected league and qualify mode.
					button.action = new ButtonAction() {
						@Override
						public void act() {
							if (!qualifyMode) {
								teamData.currentLeague = selectedLeague;
								// Deducts the operating cost after the current league is switched,
								// so it is taken from the team data as now set.
								teamData.money -= ExpenseUtils.getOperatingCost(teamData);
								// The next dues fall 30 days after today.
								teamData.dayOfNextDues = teamData.daysActive + 30;
								SaveDataManager.get().saveTeamData();
								// The kennel screen is disposed, which makes it rebuild from the
								// changed team data before the next screen is shown.
								ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
								ScreenManager.getInstance().show(ScreenSelectionUtils.getNextScreen());
							} else {
								createQualifyConfirmationPopup(world, selectedLeague, teamData, ChangeLeagueSupportPack.this);
							}
						}
					};
					button.action.setDisplay(buttonDisplay);
					button.action.setButton(button);
					int messageElementID = getElementIDForElement(world, Element.button_sub_text);
					Display messageDisplay = getComponent(world, Display.class, messageElementID);
					Text messageText = getComponent(world, TextDisplayLayoutSync.class, messageElementID).text;
					// The button is disabled when the team can't afford the league, is already in
					// it outside dues mode, selects more than one league above its highest, or has
					// fewer dogs than the league's team size.
					boolean cantAfford = teamData.money < cost, alreadyIn = selectedLeague == currentLeague && !duesMode,
						tooFarUp = selectedLeague.ordinal() > highestLeague.ordinal() + 1,
						notEnoughDogs = teamData.dogDatas.size < selectedLeague.getHiTeamSize();
					if (cantAfford || alreadyIn || tooFarUp || notEnoughDogs) {
						button.action.setEnabled(false);
						messageDisplay.visible = true;
						String messageString;
						// Only one reason is shown, in the order too far up, not enough dogs,
						// already in, can't afford. Example: highest league ordinal 1 and selected
						// ordinal 3 is too far up. The message then names the number of the league
						// at ordinal 2, the one to qualify for first.
						if (tooFarUp)
							messageString = GameStrings.get("change-league-layout.button-sub-text.not-qual",
								String.valueOf(leagues[selectedLeague.ordinal() - 1].getNumber()));
						else if (notEnoughDogs)
							messageString = GameStrings.get("change-league-layout.button-sub-text.not-enough-dogs");
						else if (alreadyIn)
							messageString = GameStrings.get("change-league-layout.button-sub-text.already-in"); 
						else messageString = GameStrings.get("change-league-layout.button-sub-text.cant-afford");
						messageText.setString(messageString);
					} else {
						button.action.setEnabled(true);
						messageDisplay.visible = false;
					}
				}
			};
			return true;
		}
		});

		// The page-down arrow works only when a subclass supplies a downward pack. This class
		// returns null there, so the arrow is hidden. The page-up arrow is always hidden.
		if (getDownwardLayoutSupportPack() != null) bindings.addAction(Element.pg_down_arrow,
			new TeamManageSupportPack.ScrollScreenHardcodeBinding(false, this, getDownwardLayoutSupportPack()));
		else bindings.addAction(Element.pg_down_arrow, hideElementAction);
		bindings.addAction(Element.pg_up_arrow, hideElementAction);

		// While dues are due, the back button is hidden, so the player can leave only through the
		// join button.
		if (duesMode) bindings.addAction(Element.back_button, hideElementAction);
		else bindings.addAction(Element.back_button, new BackButtonHardcodeBinding(this));
		return bindings;
	}

	@Wire
	public static class ChangeLeagueStateSystem extends IteratingSystem {

		ComponentMapper<ChangeLeagueStateListener> clslMapper;
		/**
		 * lastValidFrameIndex is -1 until the first begin(). Listeners whose stored frame differs
		 * from it run on the next process pass.
		 */
		int lastValidFrameIndex = -1, frameCount, currentLeagueIndex, selectedIndex, scrollOffset;

		private final League[] leagues = League.values();
		TeamData teamData;
		public ChangeLeagueStateSystem() {
			super(Aspect.all(ChangeLeagueStateListener.class));
			// The team data is read once at construction. setTeamData replaces it and forces a
			// refresh.
			teamData = SaveDataManager.get().getTeamData();
		}

		@Override
		protected void begin() {
			super.begin();
			// First pass: selects the team's current league and places it in the middle slot of
			// the five-slot window. Example: league index 4 gives offset 2, so slots show indices
			// 2 to 6 with the current league in the third slot. Low indices give an offset of 0.
			if (lastValidFrameIndex == -1) { // first pass
				// Setting lastValidFrameIndex to a value other than -1 makes every listener, each
				// starting at -1, run on this first frame.
				lastValidFrameIndex = frameCount;
				int leagueIndex = teamData.currentLeague.ordinal();
				setSelectedIndex(leagueIndex);
				setCurrentLeagueIndex(leagueIndex);
				setScrollOffset(Range.limit(leagueIndex - 2, 0, leagues.length - 5));
			}
			// Incrementing after the check means a later invalidate() stores a frame number that
			// no listener holds yet.
			frameCount++;
		}

		@Override
		protected void process(int id) {
			ChangeLeagueStateListener listener = clslMapper.get(id);
			// Each listener runs at most once per invalidation. Several invalidations before the
			// next process pass lead to a single refresh.
			if (listener.lastValidFrameIndex != lastValidFrameIndex) {
				listener.action.act(this);
				listener.lastValidFrameIndex = lastValidFrameIndex;
			}

		}

		/**
		 * Stamps the current frame counter as the newest valid frame, which differs from every
		 * value listeners have stored.
		 */
		public void invalidate() { lastValidFrameIndex = frameCount; }

		public TeamData getTeamData() { return teamData; }
		public void setTeamData(TeamData teamData) {
			this.teamData = teamData;
			invalidate();
		}

		public int getScrollOffset() { return scrollOffset; }
		public void setScrollOffset(int scrollOffset) {
			// Keeps the offset between 0 and leagues.length - 5, so the five league buttons never
			// run past the last league. A value that doesn't change invalidates nothing.
			final int limit = Range.limit(scrollOffset, 0, leagues.length - 5);
			if (limit != this.scrollOffset) {
				this.scrollOffset = limit;
				invalidate();
			}
		}

		public int getSelectedIndex() { return selectedIndex; }
		public void setSelectedIndex(int selectedIndex) {
			// Selection is bounded to 0..leagues.length - 1 first, so arrows, drags and scrolls
			// can overshoot without error.
			final int limit = Range.limit(selectedIndex, 0, leagues.length - 1);
			if (limit != this.selectedIndex) {
				this.selectedIndex = limit;
				invalidate();

				// check if scroll offset should be modified
				if (!Range.check(limit, scrollOffset, scrollOffset + 4)) {
					if (limit < scrollOffset) setScrollOffset(limit);
					else setScrollOffset(limit - 4);
				}
			}
		}

		public int getCurrentLeagueIndex() { return currentLeagueIndex; }
		public void setCurrentLeagueIndex(int currentLeagueIndex) {
			final int limit = Range.limit(selectedIndex, 0, leagues.length - 1);
			if (limit != this.currentLeagueIndex) {
				invalidate();
				this.currentLeagueIndex = limit;
			}
		}

		public static class ChangeLeagueStateListener extends Component {
			public Action action;
			/**
			 * Starts at -1 so a newly added listener runs on the next processed frame.
			 */
			public int lastValidFrameIndex = -1;

			public static abstract class Action {
				public abstract void act(ChangeLeagueStateSystem system);
			}
		}
	}

	/**
	 * Registers the state system that the listeners need. Bindings look it up with
	 * world.getSystem.
	 */
	public static void addSystems(WorldConfigurationBuilder configBuilder) {
		configBuilder.with(new ChangeLeagueStateSystem());
	}

	/**
	 * Returns null here. A subclass can override this to add a working page-down arrow.
	 */
	protected LayoutSupportPack getDownwardLayoutSupportPack() { return null; }

	/**
	 * Binds stamp k to index k-1. The stamp shows when the selected index is at or above that
	 * index. Example: selected index 2 shows stamp1 to stamp3.
	 */
	private class StampHardcodeBinding extends ElementHardcodeBinding {
		final int index;

		public StampHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			final Display display = getComponent(world, Display.class, elementID);
			EntityEdit e = world.edit(elementID);
			ChangeLeagueStateSystem.ChangeLeagueStateListener listener = e
				.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
			listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
				@Override
				public void act(ChangeLeagueStateSystem system) {
					display.visible = system.selectedIndex >= index;
				}
			};
			return true;
		}
	}

	/**
	 * Left and right arrows step the selection by one. They are shown and enabled only when there
	 * are more than five leagues and the window can still move in their direction.
	 */
	private class ScrollLeagueArrowBinding extends ElementHardcodeBinding {
		private final boolean right; 
		public ScrollLeagueArrowBinding(boolean right) {
			this.right = right;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit e = world.edit(elementID);
			final Display display = world.getMapper(Display.class).get(elementID);
			final ChangeLeagueStateSystem stateSystem = world.getSystem(ChangeLeagueStateSystem.class);
			final Button button = world.getMapper(Button.class).get(elementID);
			button.action = new ButtonAction() {
				@Override
				public void act() {
					stateSystem.setSelectedIndex(stateSystem.getSelectedIndex() + (right ? 1 : -1));
				}
			};
			ChangeLeagueStateSystem.ChangeLeagueStateListener listener = e
				.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
			listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
				@Override
				public void act(ChangeLeagueStateSystem system) {
					int leagueCount = League.values().length;
					int scrollOffset = stateSystem.getScrollOffset();
					// The right arrow is active while the offset is below leagueCount - 5, and the
					// left arrow while the offset is above 0.
					boolean active = leagueCount > 5 && (right ? scrollOffset < leagueCount - 5 : scrollOffset > 0);
					display.visible = active;
					button.action.setEnabled(active);
				}
			};
			return true;
		}
	}

	/**
	 * Each of the five league buttons stands for a slot. The league it shows is slot index plus
	 * scroll offset, so the buttons' labels and colours change as the window scrolls.
	 */
	private class LeagueButtonHardcodeBinding extends ElementHardcodeBinding {
		final int index;
		/**
		 * tmpColor is reused for the blended colour, so no Color is allocated on each refresh.
		 */
		Color currentLeagueColor = Color.valueOf("9E8A3F"), otherLeagueColor = Color.valueOf("5A748F"), tmpColor = new Color();

		public LeagueButtonHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			final Button button = getComponent(world, Button.class, elementID);
			// The display is taken from the layout's original action before that action is
			// replaced, so the new action still drives the same visuals.
			final IButtonDisplay buttonDisplay = button.action.getDisplay();

			button.action = new ButtonAction() {
				@Override
				public void act() {
					ChangeLeagueStateSystem system = world.getSystem(ChangeLeagueStateSystem.class);
					// Clicking selects the league in this slot at the current scroll offset.
					system.setSelectedIndex(index + system.scrollOffset);
				}
			};
			button.action.setDisplay(buttonDisplay);
			button.action.setButton(button);

			EntityEdit e = world.edit(elementID);
			final TextButtonDisplayLayoutSync sync = getComponent(
				world, TextButtonDisplayLayoutSync.class, elementID);
			ChangeLeagueStateSystem.ChangeLeagueStateListener listener = e
				.create(ChangeLeagueStateSystem.ChangeLeagueStateListener.class);
			listener.action = new ChangeLeagueStateSystem.ChangeLeagueStateListener.Action() {
				@Override
				public void act(ChangeLeagueStateSystem system) {
					int offsetIndex = index + system.scrollOffset;
					boolean selected = system.getSelectedIndex() == offsetIndex;
					LooseTextButtonDisplay textButtonDisplay = sync.buttonDisplay;
					textButtonDisplay.setString(String.valueOf(system.getScrollOffset() + index + 1));
					textButtonDisplay.setOutline(selected);
					// The current league gets its own colour, and other leagues get the other one.
					// The selected slot uses the colour as its outline, with the default font
					// colour.
					Color color = system.getCurrentLeagueIndex() == offsetIndex ? currentLeagueColor : otherLeagueColor;

					if (selected) {
						textButtonDisplay.setOutlineColor(color);
						textButtonDisplay.setColor(LooseTextButtonDisplay.FONT_DEFAULT_COLOR);
					} else {
						// Unselected slots tint their text with the colour mixed 25% toward white.
						color = tmpColor.set(color).lerp(Color.WHITE, 0.25f);
						textButtonDisplay.setColor(color);
					}
				}
			};
			return true;
		}

	}

	/**
	 * Builds a modal popup on its own entity with a dimming backdrop, a panel, a prompt and No/Yes
	 * buttons. All the entities are collected in popupEntities, so any way of closing the popup
	 * deletes them together.
	 */
	public static Entity createQualifyConfirmationPopup(World world, League league, TeamData teamData,
		ChangeLeagueSupportPack changeLeagueSupportPack) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Array<Entity> popupEntities = new Array<>();
		popupEntities.add(entity);
		Display display = e.create(Display.class);
		display.z = ZList.UI_C;
		NestedSprite ns = new NestedSprite();
		display.displayable = ns;
		ns.addSprite(new Quad(852, 480, CommonColor.MENU_DARK_TRANSP_ENTITY.get()), -213, -120);
		// The shadow quad is drawn 2 units right of and 2 below the panel quad drawn next.
		ns.addSprite(new Quad(215, 147, CommonColor.MENU_SHADOW_COLOR.get()), 108, 45);
		ns.addSprite(new Quad(215, 147, CommonColor.MENU_BG.get()), 106, 47);
		Text confText = new Text(GameStrings.get("change-league-layout.qualify-prompt"), Font.RONDA);
		confText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		confText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);
		confText.setWrapW(191);
		ns.addSprite(confText, GameRes.MIDDLE_X, 174);
		e.create(Position.class);
		TextButtonDisplay noButtonDisplay = TextButtonDisplay
			.createBigButton(GameStrings.get("common-ui.no"), 56, 34, true, false);
		ButtonAction noButtonAction = new ButtonAction() {
			@Override
			public void act() {
				for (Entity e : popupEntities)
					e.deleteFromWorld();
			}
		};
		Entity noButtonEntity = ButtonFactory.createCustomButton(world, noButtonDisplay,
			noButtonAction, (int) (64f + 0.5f - noButtonDisplay.getWidth() / 2f) + 106, 63);
		// Layer 2 is set on the backdrop and both buttons.
		noButtonEntity.getComponent(Button.class).layer = 2;
		popupEntities.add(noButtonEntity);
		TextButtonDisplay yesButtonDisplay = TextButtonDisplay
			.createBigButton(GameStrings.get("common-ui.yes"), 56, 34, false, true);
		ButtonAction yesButtonAction = new ButtonAction() {
			@Override
			public void act() {
				// Yes builds a qualifying race for the chosen league and makes it today's race
				// task.
				RaceTrack qualifyingRaceTrack = RaceTrackFactory.createQualifyingRaceTrack(league, teamData);
				RaceTrackManager.setRaceTrack(qualifyingRaceTrack);
				teamData.dayTask = DayTask.RACE;
				// Trims the dogs picked for the task so there are no more than the qualifying
				// track's team size.
				teamData.dogsForTask.size = Math.min(qualifyingRaceTrack.teamSize, teamData.dogsForTask.size);
				ScreenManager.getInstance().show(ScreenList.PRE_RACE);
			}
		};
		Entity yesButtonEntity = ButtonFactory.createCustomButton(world, yesButtonDisplay,
			yesButtonAction, (int) (150f + 0.5f - yesButtonDisplay.getWidth() / 2f) + 106, 63);
		yesButtonEntity.getComponent(Button.class).layer = 2;
		popupEntities.add(yesButtonEntity);
		// Clicking the backdrop outside the buttons closes the popup the same way No does.
		ButtonFactory.attachClickAnywhereButtonFunctionality(entity, new ButtonAction() {
			@Override
			public void act() {
				for (Entity e : popupEntities) {
					e.deleteFromWorld();
				}
			}
		});
		entity.getComponent(Button.class).layer = 2;
		return entity;
	}

	/**
	 * Each constant names one element in the "change-league" layout. The bindings above are keyed
	 * by these constants.
	 */
	private static enum Element implements
		IElementLabel {
		bg, back_button, receipt_shadow, receipt, league_scroll_hitbox, league_5, league_4, league_3, league_2, league_1,
		left_arrow, right_arrow, button_sub_text, join_qualify_button, selected_league_number, selected_league,
		min_size_amount, min_size_header, dog_fee_amount, dog_fee_header, dues_amount, dues_header, license, stamp7, stamp6,
		stamp5, stamp4, stamp3, stamp2, stamp1, screen_title, pg_down_arrow, pg_up_arrow;

	}
}
