/*
 * Drives the employee management screen. createHardcodeBindings attaches a binding to each layout
 * element, and most of them put an EmployeeManageLayoutStateListener component on their element
 * entity. EmployeeManageLayoutStateSystem, registered through addSystems, holds the selected slot
 * index and the team data read from SaveDataManager. It runs each listener's action once after
 * every invalidation. Pressing an employee halo calls setSelectedIndex, which invalidates, so the
 * name, cost, perks, body, remove button, open-slot text, icons and halos refresh on a later
 * processing pass. The page arrows link to a TeamManageSupportPack above and, until the dues day
 * is reached, a SponsorManageSupportPack below.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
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
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.MoneyText;
import com.df.dogsledsaga.display.displayables.special.Receipt;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.BackButtonHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.HideElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.SetButtonActionHardcodeBinding;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeManageSupportPack.EmployeeManageLayoutStateSystem.EmployeeManageLayoutStateListener;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;

import org.jetbrains.annotations.NonNls;

public class EmployeeManageSupportPack extends LayoutSupportPack {
	/**
	 * Must run while the world is being configured, because several bindings look the system up
	 * with world.getSystem and call it directly.
	 */
	public static void addSystems (WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration
			.with(new EmployeeManageLayoutStateSystem());
	}

	@Override public IElementLabel[] getElementLabels () {
		return Element.values();
	}

	@Override public String getLayoutFileName () {
		return "employee-management-screen";
	}

	@Override public LayoutHardcodeBindings createHardcodeBindings () {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// Basic buttons.
		bindings.addAction(Element.back_button, new BackButtonHardcodeBinding(this));
		// The hire pack is created once per binding instance and reused on every press; each press
		// pushes it on button layer 1.
		bindings.addAction(Element.hire_new, new SetButtonActionHardcodeBinding() {
			EmployeeHireSupportPack hireSupportPack = new EmployeeHireSupportPack();
			@Override protected void doButtonAction (World world, int dataID, int elementID) {
				hireSupportPack
					.setButtonLayer(1)
					.push(world);
			}
		});
		// remove_button is passed to addAction again further down, with a SelectedEmployeeBinding
		// that toggles this button's enabled state and visibility.
		bindings.addAction(Element.remove_button, new SetButtonActionHardcodeBinding() {
			EmployeeConfirmSupportPack confirmSupportPack = new EmployeeConfirmSupportPack();
			@Override protected void doButtonAction (World world, int dataID, int elementID) {
				confirmSupportPack
					.setButtonLayer(1)
					.push(world);
			}
		});

		// Button-related bindings.
		final Element[] employee1FaceElements = new Element[]{Element.employee1_frame, Element.employee1_bg, Element.employee1_icon};
		// The frame must stay first in each array: EmployeeButtonBinding takes faceElements[0]'s
		// quad as the surface that flashes.
		final Element[] employee2FaceElements = new Element[]{Element.employee2_frame, Element.employee2_bg, Element.employee2_icon};
		// The index ties each halo and icon to a slot in teamData.employees: 0 is the first
		// employee, 1 the second.
		bindings.addAction(Element.employee1_halo, new EmployeeButtonBinding(0, employee1FaceElements));
		bindings.addAction(Element.employee2_halo, new EmployeeButtonBinding(1, employee2FaceElements));
		bindings.addAction(Element.employee1_icon, new EmployeeIconBinding(0));
		bindings.addAction(Element.employee2_icon, new EmployeeIconBinding(1));

		// Setup display labels for selected employee.
		bindings.addAction(Element.employee_name, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				TextDisplayLayoutSync sync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				sync.text.setString(employee == null ? "" : employee.getName());
			}
		});
		bindings.addAction(Element.cost, new SelectedEmployeeBinding() {
			MoneyText moneyText;
			// Creates a fresh MoneyText, installs it as the element's displayable, and only then
			// calls super.act to register the listener. The listener fires on a later system pass,
			// so moneyText is set before setSelectedEmployee can use it.
			@Override public boolean act (World world, int dataID, int elementID) {
				moneyText = new MoneyText("$0", Font.TEMPESTA);
				Display display = getComponent(world, Display.class, elementID);
				display.displayable = moneyText;
				return super.act(world, dataID, elementID);
			}

			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				if (employee == null) {
					moneyText.setString("");
				} else {
					moneyText.setString("$" + employee.costPerMonth);
					Position costPosition = getComponent(world, Position.class, elementID);
					// Places the per_month label one pixel past the cost text's right edge. For
					// example, cost at x=100 with a text width of 24 puts the label at x=125. When
					// no employee is selected the label is hidden instead of moved.
					Position labelPosition = getComponent(world, Position.class, getElementIDForElement(world, Element.per_month));
					labelPosition.x = costPosition.x + moneyText.getWidth() + 1;
				}
			}
		});
		bindings.addAction(Element.per_month, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				Display display = getComponent(world, Display.class, elementID);
				display.visible = employee != null;
			}
		});
		bindings.addAction(Element.perk_header, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				Display display = getComponent(world, Display.class, elementID);
				display.visible = employee != null;
			}
		});
		bindings.addAction(Element.perk_value, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				String perksString = "";
				if (employee != null) {
					// Perk text comes from Employee.getPerksString; an empty slot clears the text
					// to "".
					perksString = Employee.getPerksString(employee);
				}
				TextDisplayLayoutSyncSystem.TextDisplayLayoutSync display = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
				display.text.setString(perksString);
			}
		});
		bindings.addAction(Element.employee_body, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				// A null displayable is kept for an empty slot, so the body area shows nothing.
				IDisplayable bodyDisplayable = null;
				if (employee != null) {
					bodyDisplayable = Employee.getBodyDisplayable(employee);
					SpriteDisplayData spriteDisplayData = getComponent(world, SpriteDisplayData.class, dataID);
					int scale = spriteDisplayData.scale;
					bodyDisplayable.setScale(scale, scale);
				}
				Display display = getComponent(world, Display.class, elementID);
				display.displayable = bodyDisplayable;
			}
		});
		bindings.addAction(Element.remove_button, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				Button button = getComponent(world, Button.class, elementID);
				button.action.setEnabled(employee != null);
				Display display = getComponent(world, Display.class, elementID);
				display.visible = employee != null;
			}
		});
		bindings.addAction(Element.open_slot_message, new SelectedEmployeeBinding() {
			@Override void setSelectedEmployee (World world, int dataID, int elementID, Employee employee) {
				// Handles only the empty-slot case; when the slot is filled the message is just
				// hidden and its text is left as it was.
				boolean slotEmpty = employee == null;
				Display display = getComponent(world, Display.class, elementID);
				display.visible = slotEmpty;
				if (slotEmpty) {
					EmployeeManageLayoutStateSystem system = world.getSystem(EmployeeManageLayoutStateSystem.class);
					TextDisplayLayoutSync sync = getComponent(world, TextDisplayLayoutSync.class, elementID);
					Text text = sync.text;
					int employeeSlotCount = Employee.getEmployeeSlotCount(system.getTeamData());
					int selectedIndex = system.getSelectedIndex();
					// A selected index at or past the team's current slot count means the slot is
					// locked. The loop picks the first league, in League.values() order, whose
					// slot count exceeds the index, and falls back to League.ONE if none does.
					// Example: index 1 and a current count of 1 shows the first league that grants
					// at least two slots.
					if (selectedIndex >= employeeSlotCount) {
						League unlockLeague = League.ONE;
						for (League league : League.values()) {
							int leagueSlotCount = Employee.getEmployeeSlotCount(league);
							if (selectedIndex < leagueSlotCount) {
								unlockLeague = league;
								break;
							}
						}
						text.setString("Employee slot available at\n" + unlockLeague.getDisplayName());
					} else {
						text.setString("Empty employee slot");
					}
				}
			}
		});
		bindings.addAction(Element.receipt, new ElementHardcodeBinding() {
			@Override public boolean act (final World world, int dataID, final int elementID) {
				Display display = world.getMapper(Display.class).get(elementID);
				final Receipt receipt = new Receipt();
				receipt.setHeader(GameStrings.get("receipt.header"));
				display.displayable = receipt;
				final Position position = getComponent(world, Position.class, elementID);
				// The listener reruns the league-expense setup on each invalidation and then
				// re-centres the receipt vertically. For example, a virtual height of 180 and a
				// receipt height of 100 give y = 40; the int cast truncates odd halves.
				world.edit(elementID).create(EmployeeManageLayoutStateListener.class).action =
					new EmployeeManageLayoutStateListener.Action() {
						@Override public void act (EmployeeManageLayoutStateSystem system) {
							Receipt.setupForLeagueExpense(receipt);
							position.y = (int)((GameRes.VIRTUAL_HEIGHT - receipt.getHeight()) / 2);
						}
					};
				return true;
			}
		});
		bindings.addAction(Element.receipt_shadow, new ElementHardcodeBinding() {
			@Override public boolean act (World world, int dataID, int elementID) {
				EntityEdit e = world.edit(elementID);
				// Looks up the receipt's entity and components when this binding acts. The
				// receipt's displayable itself is read only inside the Update action, so a
				// displayable installed by the receipt binding is picked up on later updates.
				int receiptElementID = LayoutSupportPack.getElementIDForElement(world, Element.receipt);
				Display receiptDisplay = world.getMapper(Display.class).get(receiptElementID);
				Position receiptPosition = getComponent(world, Position.class, receiptElementID);
				Position position = getComponent(world, Position.class, elementID);
				final QuadDisplayData quadDisplayData = world.getMapper(QuadDisplayData.class).get(dataID);
				QuadDisplayLayoutSync sync = world.getMapper(QuadDisplayLayoutSync.class).get(elementID);
				final Quad quad = sync.quad;

				// Match the quad to the receipt's displayable's dimensions.
				e.create(Update.class).action = new Update.Action() {
					@Override public void update (World world) {
						float width = receiptDisplay.displayable.getWidth();
						float height = receiptDisplay.displayable.getHeight();
						// Writes the truncated size back into the layout data as well as scaling
						// the quad, keeping the stored w and h in step with what is drawn.
						quadDisplayData.w = (int) width;
						quadDisplayData.h = (int) height;
						quad.setScale(width, height);
						position.y = receiptPosition.y - 2;
					}
				};
				return true;
			}
		});

		// Scroll screen actions.
		LayoutSupportPack upwardLayoutSupportPack = getUpwardLayoutSupportPack();
		if (upwardLayoutSupportPack != null) {
			bindings.addAction(Element.pg_up_arrow, new TeamManageSupportPack.ScrollScreenHardcodeBinding(true, this, upwardLayoutSupportPack));
		} else {
			bindings.addAction(Element.pg_up_arrow, new HideElementHardcodeBinding());
		}
		final LayoutSupportPack downwardLayoutSupportPack = getDownwardLayoutSupportPack();
		if (downwardLayoutSupportPack != null) {
			bindings.addAction(Element.pg_down_arrow, new TeamManageSupportPack.ScrollScreenHardcodeBinding(false, this, downwardLayoutSupportPack));
		} else {
			bindings.addAction(Element.pg_down_arrow, new HideElementHardcodeBinding());
		}

		return bindings;
	}

	/**
	 * The anonymous TeamManageSupportPack points its downward link back at this instance, so
	 * scrolling down from it returns to this screen rather than a new copy.
	 */
	protected LayoutSupportPack getUpwardLayoutSupportPack () {
		return new TeamManageSupportPack() {
			@Override public LayoutSupportPack getDownwardLayoutSupportPack () {
				return EmployeeManageSupportPack.this;
			}
		}.setButtonLayer(1);
	}
	protected LayoutSupportPack getDownwardLayoutSupportPack () {
		// Returns null, which hides the down arrow, once daysActive has reached or passed
		// dayOfNextDues.
		TeamData teamData = SaveDataManager.get().getTeamData();
		if (teamData.daysActive >= teamData.dayOfNextDues) {
			return null;
		}
		return new SponsorManageSupportPack() {
			@Override public LayoutSupportPack getUpwardLayoutSupportPack () {
				return EmployeeManageSupportPack.this;
			}
		}.setButtonLayer(1);
	}

	/**
	 * Binds an employee halo: pressing it selects its slot, the slot's face elements wiggle and
	 * flash, and the halo is visible only while its slot is selected.
	 */
	static class EmployeeButtonBinding extends ElementHardcodeBinding {
		private final int index;
		private final Element[] faceElements;

		public EmployeeButtonBinding (int index, Element[] faceElements) {
			this.index = index;
			this.faceElements = faceElements;
		}

		@Override public boolean act (World world, int dataID, int elementID) {
			final EmployeeManageLayoutStateSystem stateSystem = world.getSystem(EmployeeManageLayoutStateSystem.class);
			Button button = getComponent(world, Button.class, elementID);
			button.action = new ButtonAction() {
				@Override public void act () {
					stateSystem.setSelectedIndex(index);
				}
			};

			// Only the frame's quad changes colour on flash, while the pivot is applied to every
			// face display (frame, background and icon).
			QuadDisplayLayoutSync quadSync =
				getComponent(world, QuadDisplayLayoutSync.class, getElementIDForElement(world, faceElements[0]));
			final Quad frameQuad = quadSync.quad;
			final Display[] faceDisplays = new Display[faceElements.length];
			for (int i = 0; i < faceElements.length; i++) {
				faceDisplays[i] = getComponent(world, Display.class, getElementIDForElement(world, faceElements[i]));
			}

			button.action.setButton(button);
			WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay() {
				@Override protected void setFlash (Color color) {
					frameQuad.setColor(color);
				}
				@Override protected void setPivot (int pivot) {
					for (Display display : faceDisplays) {
						applyPivotToDisplay(pivot, display);
					}
				}
			};
			// The normal colour is the frame quad's colour at act time, so the flash returns to
			// whatever the layout gave the frame.
			buttonDisplay.setNormalColor(frameQuad.getColor());
			buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
			button.action.setDisplay(buttonDisplay);

			final Display display = getComponent(world, Display.class, elementID);
			// Registers a listener that shows the halo only when the system's selected index
			// equals this binding's index, which makes the halo the selection highlight.
			world.edit(elementID).create(EmployeeManageLayoutStateListener.class).action = new EmployeeManageLayoutStateListener.Action() {
				@Override public void act (EmployeeManageLayoutStateSystem system) {
					display.visible = system.getSelectedIndex() == index;
				}
			};

			return true;
		}
	}

	/**
	 * Binds a slot icon. The icon shows the employee's portrait, nothing for an open empty slot,
	 * or a grey "X" for a slot beyond the team's slot count.
	 */
	static class EmployeeIconBinding extends ElementHardcodeBinding {
		private final int index;
		public EmployeeIconBinding (int index) {
			this.index = index;
		}
		@Override public boolean act (World world, int dataID, int elementID) {
			final Display display = getComponent(world, Display.class, elementID);
			// The size is captured from the displayable present when act runs, so the element must
			// already have one. A 20x20 icon places the centred "X" at (9, 9).
			final int w = (int)display.displayable.getWidth();
			final int h = (int)display.displayable.getHeight();
			world.edit(elementID).create(EmployeeManageLayoutStateListener.class).action = new EmployeeManageLayoutStateListener.Action() {
				boolean hasInitialSetup;
				Employee prevEmployee;

				@Override public void act (EmployeeManageLayoutStateSystem system) {
					Employee employee = system.getEmployeeForSlot(index);
					// Rebuilds the icon only on the first run or when the employee in this slot
					// changes. Selection changes alone, which also invalidate, leave the icon as
					// it is.
					if (!hasInitialSetup || !Objects.equals(employee, prevEmployee)) {
						if (employee != null) {
							display.displayable = Employee.getEmployeeIcon(employee);
						} else {
							TeamData teamData = system.getTeamData();
							int slotCount = Employee.getEmployeeSlotCount(teamData);
							boolean openSlot;
							// Slots whose index is below the slot count are unlocked but empty and
							// show nothing; the rest are locked and get the "X".
							openSlot = index < slotCount;
							if (openSlot) {
								display.displayable = null;
							} else {
								NestedSprite ns = new NestedSprite();
									Text text = new Text("X", Font.RONDA_BOLD);
								text.setColor(Color.GRAY);
								text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
								text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
								ns.addSprite(text, w / 2 - 1, h / 2 - 1);
								display.displayable = ns;
							}
						}
						prevEmployee = employee;
						hasInitialSetup = true;
					}
				}
			};
			return true;
		}
	}

	/** Puts a state listener on the entity that calls setSelectedEmployee whenever the selection changes. */
	abstract static class SelectedEmployeeBinding extends ElementHardcodeBinding {
		@Override public boolean act (final World world, final int dataID, final int elementID) {
			world.edit(elementID).create(EmployeeManageLayoutStateListener.class).action = new EmployeeManageLayoutStateListener.Action() {
				Employee prevEmployee;
				// prevIndex starts at -1 so the first run always calls setSelectedEmployee, since
				// the selected index starts at 0 and the halos only set 0 or 1.
				int prevIndex = -1;

				@Override public void act (EmployeeManageLayoutStateSystem system) {
					int selectedIndex = system.getSelectedIndex();
					Employee selectedEmployee = system.getSelectedEmployee();
					// Fires when either the index or the employee at it changes. A new employee
					// filling the same slot therefore still refreshes, and so does a switch
					// between two empty slots, where the employee stays null but the open-slot
					// text can differ.
					if (selectedIndex != prevIndex || !Objects.equals(selectedEmployee, prevEmployee)) {
						setSelectedEmployee(world, dataID, elementID, selectedEmployee);
						prevIndex = selectedIndex;
						prevEmployee = selectedEmployee;
					}
				}
			};
			return true;
		}

		abstract void setSelectedEmployee (World world, int dataID, int elementID, Employee employee);
	}

	@Wire
	public static class EmployeeManageLayoutStateSystem extends IteratingSystem {
		@NonNls private static final String TAG = "EmployeeManageLayoutStateSystem";
		ComponentMapper<EmployeeManageLayoutStateListener> emlslMapper; // Always assigned by Artemis.
		TeamData teamData;
		int frameCount;
		int lastValidFrameIndex = -1;
		int selectedIndex;
		public EmployeeManageLayoutStateSystem () {
			super(Aspect.all(EmployeeManageLayoutStateListener.class));
		}
		@Override protected void initialize () {
			super.initialize();
			teamData = SaveDataManager.get().getTeamData();
		}
		@Override protected void begin () {
			super.begin();
			// Only the first begin takes this branch; after that the mark changes only through
			// invalidate.
			if (lastValidFrameIndex == -1)
				lastValidFrameIndex = frameCount;
			frameCount++;
		}
		@Override protected void process (int id) {
			EmployeeManageLayoutStateListener listener = emlslMapper.get(id);
			if (listener.lastValidFrameIndex != lastValidFrameIndex) {
				listener.action.act(this);
				listener.lastValidFrameIndex = lastValidFrameIndex;
			}
		}
		public void invalidate () {
			// Uses the current frame count as the new mark. Example: after begin, frameCount is 3
			// and the mark is 1. Calling invalidate sets the mark to 3, so every listener still
			// holding 1 acts on its next processing.
			lastValidFrameIndex = frameCount;
		}

		public Employee getSelectedEmployee () {
			return getEmployeeForSlot(selectedIndex);
		}
		public Employee getEmployeeForSlot (int index) {
			Array<Employee> employees = getEmployees();
			// Returns null when Range.check rejects the index against 0..size-1, so an empty list
			// or an index past the last employee gives no employee.
			return Range.check(index, 0.0F, employees.size - 1) ? employees.get(index) : null;
		}
		public Array<Employee> getEmployees () {
			return teamData.employees;
		}
		public TeamData getTeamData () {
			return teamData;
		}
		public void setSelectedIndex (int selectedIndex) {
			// Re-selecting the slot that is already selected neither changes state nor triggers a
			// refresh.
			if (this.selectedIndex != selectedIndex) {
				this.selectedIndex = selectedIndex;
				invalidate();
			}
		}
		public int getSelectedIndex () {
			return selectedIndex;
		}

		/**
		 * Holds one element's refresh action and the mark it last acted on. Starting at -1 makes a
		 * newly added listener act on its first processing.
		 */
		public static class EmployeeManageLayoutStateListener extends Component {
			public Action action;
			public int lastValidFrameIndex = -1;

			public abstract static class Action {public abstract void act (EmployeeManageLayoutStateSystem system);}
		}
	}

	/**
	 * Labels that getElementLabels hands to the layout. The shadow and title entries get no
	 * binding here, and bg gets none either.
	 */
	private enum Element implements IElementLabel {
		bg, back_button,
		receipt_shadow, receipt, hire_new,
		employee1_halo, employee1_shadow, employee1_frame, employee1_bg, employee1_icon,
		employee2_halo, employee2_shadow, employee2_frame, employee2_bg, employee2_icon,
		remove_button, employee_body, perk_value, perk_header, per_month, cost, employee_name,
		open_slot_message,
		title, pg_down_arrow, pg_up_arrow,
	}


}
