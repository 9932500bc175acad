/*
 * Drives an employee hiring screen. The hire candidates are generated from a per-day seed, and the
 * player pages through them in three slots: left, centre and right, with the centre one being the
 * one offered for hire. EmployeeHireLayoutStateSystem holds the scroll offset and a short
 * page-turn animation, and re-runs listener components only on frames after it is invalidated. The
 * bindings made in createHardcodeBindings attach those listeners to layout elements so that text,
 * sprites, alpha and x position follow the state. Arrow hitboxes, the scroll wheel and horizontal
 * drags on the main page all route into scroll(). The hire button opens a confirmation screen for
 * the centre employee.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.CropSprite;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.SeededRandom;

import org.jetbrains.annotations.NonNls;

public class EmployeeHireSupportPack extends LayoutSupportPack {

	/**
	 * Must be registered in the world configuration, because show() and the bindings fetch this
	 * system with world.getSystem.
	 */
	public static void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new EmployeeHireLayoutStateSystem());
	}

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels () {
		// Every enum constant is offered as a label that the layout file's elements can be matched
		// against.
		return Element.values();
	}

	@Override
	public String getLayoutFileName () {
		return "employee-hire-screen";
	}

	@Override
	public void show (World world) {
		super.show(world);
		// Clearing the roster here makes the next getEmployees call regenerate it from the current
		// day's seed. The scroll offset also returns to the first employee.
		world.getSystem(EmployeeHireLayoutStateSystem.class).reset();
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings () {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// The left and right arrays are also handed to SidePageAnimBinding, which fades exactly
		// these children along with their page.
		Element[] leftElements = {
			Element.left_employee_outer_frame, Element.left_employee_inner_frame,
			Element.left_cost_box, Element.left_cost, Element.left_perks_box, Element.left_perks,
			Element.left_sprite_overlay, Element.left_sprite, Element.left_name,
			Element.left_page_overlay,
			Element.left_page_shadow
		};
		Element[] rightElements = {
			Element.right_employee_outer_frame, Element.right_employee_inner_frame,
			Element.right_cost_box, Element.right_cost, Element.right_perks_box, Element.right_perks,
			Element.right_sprite_overlay, Element.right_sprite, Element.right_name,
			Element.right_page_overlay,
			Element.right_page_shadow
		};
		Element[] middleElements = {
			Element.hire_button,
			Element.cost_box, Element.cost_unit, Element.cost_val, Element.cost_header,
			Element.perks_box, Element.perks_list, Element.perks_header,
			Element.name_text,


			Element.photo_outer_frame, Element.photo_inner_frame, Element.employee_sprite,

			Element.left_page_shadow,
			Element.right_page_shadow
		};

		// Each listed element gets a ParentPosition that keeps its current offset from the page
		// element, so moving the page during animation carries the children with it.
		ParentPositionBinding b = new ParentPositionBinding(Element.left_page);
		for (Element e : leftElements) {
			bindings.addAction(e, b);
		}
		b = new ParentPositionBinding(Element.right_page);
		for (Element e : rightElements) {
			bindings.addAction(e, b);
		}
		b = new ParentPositionBinding(Element.main_page);
		for (Element e : middleElements) {
			bindings.addAction(e, b);
		}

		// Slot indices are 0 for the left page, 1 for the centre and 2 for the right page;
		// getEmployeeForSlot maps them around the scroll offset.
		bindings.addAction(Element.left_sprite, new EmployeeIconBinding(0));
		bindings.addAction(Element.employee_sprite, new EmployeeIconBinding(1));
		bindings.addAction(Element.right_sprite, new EmployeeIconBinding(2));

		// The side pages use their slot index to decide which one slides out and which one slides
		// in for a given scroll direction.
		bindings.addAction(Element.left_page, new SidePageAnimBinding(0, leftElements));
		bindings.addAction(Element.right_page, new SidePageAnimBinding(2, rightElements));


		// The main page both animates like a page and acts as a drag or scroll surface for
		// flipping between employees.
		bindings.addAction(Element.main_page, new PageAnimBinding() {
			@Override
			public boolean act (World world, int dataID, int elementID) {
				super.act(world, dataID, elementID);
				EmployeeHireLayoutStateSystem system = world.getSystem(EmployeeHireLayoutStateSystem.class);

				Button button = getComponent(world, Button.class, elementID);
				button.action = new ButtonAction() {
					boolean dragging;
					float totalDX = 0;

					@Override
					public void act () {
					}

					@Override
					public void drag (float dX, float dY) {
						//do 'drag scroll' to flip pages
						boolean down = isDown();
						// A drag must move more than 36 pixels horizontally in total before it
						// flips a page; vertical movement is ignored.
						float thresh = 36;
						// Once a drag has started, movement only counts while the button is held,
						// so motion arriving after release cannot trigger another flip.
						if (!dragging || down)
							totalDX += dX;
						if (Math.abs(totalDX) > thresh) {
							// On the first flip of a drag, enter/exit handling is blocked and
							// event bubbling is turned off until setDown(false) restores both.
							if (!dragging) {
								dragging = true;
								button.blockEnterExit = true;
								button.bubbleEvents = false;
							}
							// The scroll direction is opposite to the drag. For example, dX values
							// of -20 and then -20 total -40, which passes 36 and gives scroll(1);
							// the total then restarts at 0, so a long drag can flip several pages.
							int dir = -(int)Math.signum(totalDX);
							SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, .67f);
							system.scroll(dir);
							totalDX = 0;
						}
					}

					@Override
					public void setDown (boolean b) {
						super.setDown(b);
						// On release the drag state is cleared, so the next press starts counting
						// from zero.
						if (!b) {
							dragging = false;
							button.bubbleEvents = true;
							button.blockEnterExit = false;
							totalDX = 0;
						}
					}

					@Override
					public void scroll (int amount) {
						system.scroll(amount);
						SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, .67f);
					}
				};
				button.action.setButton(button);
				// The page does not bubble events, does not play the default button sound, and has
				// blockButtonInput set; drag() and scroll() play their own sound instead.
				button.bubbleEvents = false;
				button.playSound = false;
				button.blockButtonInput = true;

				return true;
			}

			@Override
			void animate (float animProg, World world, EmployeeHireLayoutStateSystem system, int elementID, int dataID) {
				int animDir = system.getAnimDir();
				final boolean isFirstHalf = animProg < .5f;
				// halfProg runs from 0 to 1 twice. At animProg 0.25 it is 0.5 in the first half,
				// and at 0.75 it is 0.5 in the second half.
				float halfProg = animProg * 2 - (isFirstHalf ? 0 : 1);
				int slideDist = 48; //pixels

				// Alpha falls from 1 to 0 over the first half and rises back over the second half.
				// getScrollOffset switches employees at 0.5, so the change happens while the page
				// is invisible.
				float pow = Interpolation.pow3Out.apply(isFirstHalf ? 1 - halfProg : halfProg);
				for (Element child : middleElements) {
					// Each child's alpha is scaled from the alpha given in the layout data, not
					// from its current value, so repeated frames do not compound the fade.
					float originalA = getComponent(world, DisplayData.class, getDataIDForElement(world, child)).alpha;
					getComponent(world, Display.class, getElementIDForElement(world, child)).alpha = pow * originalA;
				}
				getComponent(world, Display.class, elementID).alpha = pow;

				int x = getComponent(world, PositionData.class, dataID).x;
				// With animDir 1, the page slides from 0 to -48 while fading out, then from +48
				// back to 0 while fading in. Each half uses ease-in then ease-out, measured from
				// the layout x stored in PositionData.
				float slideStart = isFirstHalf ? 0 : (animDir * slideDist);
				float slideEnd = isFirstHalf ? (-animDir * slideDist) : 0;
				float xOffset = (isFirstHalf ? Interpolation.pow2In : Interpolation.pow2Out)
					.apply(slideStart, slideEnd, halfProg);
				getComponent(world, Position.class, elementID).x = x + xOffset;
			}
		});

		bindings.addAction(Element.hire_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act (World world, int dataID, int elementID) {
				Button button = getComponent(world, Button.class, elementID);
				// The label text is wrapped in a NestedSprite and set as the button's icon, so
				// setEnabled can reposition it through the icon.
				TextButtonDisplay buttonDisplay = (TextButtonDisplay)button.action.getDisplay();
				NestedSprite ns = new NestedSprite();
				ns.addSprite(buttonDisplay.getText());
				buttonDisplay.setIcon(ns, false);

				EmployeeHireLayoutStateSystem system = world.getSystem(EmployeeHireLayoutStateSystem.class);
				TeamData teamData = SaveDataManager.get().getTeamData();
				button.action = new ButtonAction() {
					@Override
					public void act () {
						// Opens the confirmation screen for the centre employee as it is at the
						// moment of the press.
						Employee employee = system.getSelectedEmployee();
						new EmployeeConfirmSupportPack().setEmployee(employee).setFiring(false).push(world);
					}

					@Override
					public void update (float delta) {
						super.update(delta);
						// Checked every update, so money or slot changes made elsewhere enable or
						// disable the button; setEnabled is only called when the state actually
						// flips.
						boolean shouldEnable = canAfford() && hasSlot();
						if (shouldEnable != isEnabled()) {
							setEnabled(shouldEnable);
						}
					}

					private boolean canAfford () {
						return system.getSelectedEmployee().costPerMonth <= teamData.money;
					}

					private boolean hasSlot () {
						return teamData.employees.size < Employee.getEmployeeSlotCount(teamData);
					}

					@Override
					public void setEnabled (boolean enabled) {
						super.setEnabled(enabled);
						Text text = buttonDisplay.getText();
						text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
						text.setLineHeight(7);
						// If both conditions fail, the cannot-afford message takes priority over
						// the no-slots message.
						text.setString(!canAfford() ? GameStrings.get("employee-hire-screen-layout.cant-afford")
							: !hasSlot() ? GameStrings.get("employee-hire-screen-layout.no-slots")
							: GameStrings.get("employee-hire-screen-layout.hire-button"));

						text.setScale(enabled ? 2 : 1);
						// The icon is shifted by half the text width after the scale change, so
						// the new string and scale stay centred.
						ns.setSpriteX(0, (int)(text.getWidth() / 2));
						// The display placed the icon before the label changed; this centres it again.
						buttonDisplay.setIcon(ns, false);
					}
				};
				button.action.setButton(button);

				button.action.setDisplay(buttonDisplay);
				// The navigation rectangle is as wide as the button and five times its height.
				button.buttonNavRectangle = new Rectangle(0, 0, buttonDisplay.getWidth(), buttonDisplay.getHeight() * 5);
				return true;
			}
		});

		bindings.addAction(Element.name_text, new EmployeeChangeBinding(1) {
			@Override
			protected void setEmployee (Employee employee, World world, int dataID, int elementID) {
				TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world,
					TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
				sync.text.setString(employee.getName());
			}
		});

		bindings.addAction(Element.cost_val, new EmployeeChangeBinding(1) {
			@Override
			protected void setEmployee (Employee employee, World world, int dataID, int elementID) {
				TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world,
					TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
				// The unit label is placed 4 pixels past the end of the value text. For example, a
				// value at x 100 with a width of 20 puts the unit at x 124.
				sync.text.setString("$" + employee.costPerMonth);

				int unitElementID = getElementIDForElement(world, Element.cost_unit);
				float valX = getComponent(world, Position.class, elementID).x;
				float valW = sync.text.getWidth();
				getComponent(world, Position.class, unitElementID).x = valX + valW + 4;
			}
		});

		bindings.addAction(Element.perks_list, new EmployeeChangeBinding(1) {
			@Override
			protected void setEmployee (Employee employee, World world, int dataID, int elementID) {
				TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world,
					TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
				String s = Employee.getPerksString(employee);
				sync.text.setString(s);
			}
		});

		bindings.addAction(Element.scroll_count, new EmployeeChangeBinding(1) {
			@Override
			protected void setEmployee (Employee employee, World world, int dataID, int elementID) {
				Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;

				Array<Employee> employees = world.getSystem(EmployeeHireLayoutStateSystem.class).getEmployees();
				// The counter is the centre employee's 1-based position in the roster. The third
				// of eight candidates reads "3/8".
				int i = employees.indexOf(employee, false);
				int t = employees.size;

				text.setString(String.valueOf(i + 1) + "/" + String.valueOf(t));
			}
		});
		bindings.addAction(Element.left_scroll_hitbox, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act (World world, int dataID, int elementID) {
				Button button = getComponent(world, Button.class, elementID);
				button.action = new ButtonAction() {
					@Override
					public void act () {
						// A click on the left hitbox moves one employee back; the scroll wheel
						// passes its own amount straight through.
						world.getSystem(EmployeeHireLayoutStateSystem.class).scroll(-1);
					}

					@Override
					public void scroll (int amount) {
						world.getSystem(EmployeeHireLayoutStateSystem.class).scroll(amount);
						SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, .67f);
					}
				};
				button.action.setButton(button);
				int arrowElementID = getElementIDForElement(world, Element.nav_left_arrow);
				Display arrowDisplay = getComponent(world, Display.class, arrowElementID);
				// The hitbox has no visible sprite of its own, so its press feedback is drawn by
				// wiggling and tinting the arrow element's Display instead.
				button.action.setDisplay(new SimpleSpriteWiggleButtonAction(arrowDisplay));

				// Only the arrow is drawn; the hitbox element stays invisible but still receives
				// input.
				getComponent(world, Display.class, elementID).visible = false;
				return true;
			}
		});
		bindings.addAction(Element.right_scroll_hitbox, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act (World world, int dataID, int elementID) {
				Button button = getComponent(world, Button.class, elementID);
				button.action = new ButtonAction() {
					@Override
					public void act () {
						world.getSystem(EmployeeHireLayoutStateSystem.class).scroll(1);
					}

					@Override
					public void scroll (int amount) {
						world.getSystem(EmployeeHireLayoutStateSystem.class).scroll(amount);
						SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, .67f);
					}
				};
				button.action.setButton(button);
				int arrowElementID = getElementIDForElement(world, Element.nav_right_arrow);
				Display arrowDisplay = getComponent(world, Display.class, arrowElementID);
				button.action.setDisplay(new SimpleSpriteWiggleButtonAction(arrowDisplay));

				getComponent(world, Display.class, elementID).visible = false;
				return true;
			}
		});
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

		return bindings;
	}

	/**
	 * Labels matched against element names in the layout file named by getLayoutFileName.
	 */
	private enum Element implements LayoutHardcodeBindings.IElementLabel {bg, left_scroll_hitbox, left_page, left_employee_outer_frame, left_employee_inner_frame, left_cost_box, left_cost,
		left_perks_box, left_perks, left_sprite, left_sprite_overlay, left_name, left_page_overlay, left_page_shadow, right_scroll_hitbox,
		right_page, right_employee_outer_frame, right_employee_inner_frame, right_sprite, right_sprite_overlay, right_perks, right_perks_box,
		right_cost, right_cost_box, right_name, right_page_overlay, right_page_shadow, main_page, hire_button, cost_box, cost_unit, cost_val, cost_header,
		perks_box, perks_list, perks_header, name_text, photo_outer_frame, photo_inner_frame, employee_sprite, nav_left_arrow,
		nav_right_arrow,
		back_button, scroll_count, title
	}

	//------------------------------------------------------------------------------------------------------------------
	//                                  Layout State System
	//------------------------------------------------------------------------------------------------------------------
	@Wire
	public static class EmployeeHireLayoutStateSystem extends IteratingSystem {
		@NonNls private static final String TAG = "EmployeeHireLayoutStateSystem";
		/**
		 * Length of one full page turn, in the same units as world.delta. animTime starts at this
		 * value, so a new system reports animation progress 1, meaning idle.
		 */
		static final float ANIM_DUR = 0.4f;
		ComponentMapper<EmployeeHireLayoutStateListener> listenerMapper;
		/**
		 * frameCount counts processed frames. lastValidFrameIndex is the frame on which state last
		 * changed, and a listener runs whenever its own copy of that value differs.
		 */
		int frameCount;
		int lastValidFrameIndex = -1;
		/**
		 * scrollOffset is the roster index of the centre employee, already wrapped. animDir is the
		 * sign of the last scroll step, taken before wrapping.
		 */
		int scrollOffset;
		int animDir;
		float animTime = ANIM_DUR;
		private Array<Employee> employees;

		public EmployeeHireLayoutStateSystem () {
			super(Aspect.all(EmployeeHireLayoutStateListener.class));
		}

		@Override
		protected void begin () {
			super.begin();
			// On the first frame the marker is set to frameCount so that every listener, whose
			// marker starts at -1, runs once.
			if (lastValidFrameIndex == -1)
				lastValidFrameIndex = frameCount;
			frameCount++;
			// While the animation is unfinished, time advances and the system invalidates every
			// frame so page listeners keep animating. The frame that reaches 1 is also
			// invalidated, so listeners settle on their end positions.
			if (getAnimProg() < 1) {
				animTime += world.delta;
				invalidate(); //keep ticking while anim is going
			}
		}

		@Override
		protected void process (int id) {
			//actually run the listeners
			EmployeeHireLayoutStateListener listener = listenerMapper.get(id);
			// This keeps listener work to frames where the state changed, instead of every frame.
			if (listener.lastValidFrameIndex != lastValidFrameIndex) {//only update if the state changed since the last process
				listener.action.act(this);
				listener.lastValidFrameIndex = lastValidFrameIndex;
			}
		}

		public void invalidate () { //causes update on next frame
			// Listeners compare against this marker, and it runs ahead of any value they have
			// stored, so each one runs once on the next process pass.
			lastValidFrameIndex = frameCount;
		}

		//------------------------------------------------------------------------------------------------------------------
		public int getScrollOffset () {
			// Until the animation passes halfway, the previous offset is reported. This lets the
			// displayed employees change only at the midpoint of the fade. The value may fall
			// outside the roster range; getEmployeeForSlot wraps it.
			return getAnimProg() > .5f ? scrollOffset
				: scrollOffset - animDir;
		}

		public void setScrollOffset (int scrollOffset) {
			// The requested offset is wrapped into the roster with Range.mod, and nothing happens
			// if it wraps to the current value.
			int modOffset = Range.mod(scrollOffset, 0, getCount());
			if (modOffset != this.scrollOffset) {
				animTime = 0;
				// The direction comes from the unwrapped request. Scrolling from 7 to 8 in a
				// roster of eight stores 0 but keeps animDir 1, so the wrap still animates as a
				// forward step.
				animDir = (int)Math.signum(scrollOffset - this.scrollOffset);
				this.scrollOffset = modOffset;
				invalidate();
			}
		}

		private int getCount () {
			return getEmployees().size;
		}

		public void scroll (int dir) {
			setScrollOffset(scrollOffset + dir);
		}

		public float getAnimProg () {
			// The clamped linear time ratio is eased with pow2Out, so progress reaches 0.5, the
			// content swap, early in the duration.
			return Interpolation.pow2Out.apply(Range.clamp(animTime / ANIM_DUR));
		}

		public int getAnimDir () {
			return animDir;
		}

		public Employee getEmployeeForSlot (int index) {
			Array<Employee> employees = getEmployees();
			// Slot 1 is the offset itself, and slots 0 and 2 are its neighbours. With offset 0 and
			// eight employees, slot 0 wraps to index 7 and slot 2 is index 1.
			int offsetIndex = Range.mod(getScrollOffset() + index - 1, employees.size);
			return employees.get(offsetIndex);
		}

		//------------------------------------------------------------------------------------------------------------------
		public Array<Employee> getEmployees () {
			// The roster is regenerated only when it is missing or emptied by reset. Listeners can
			// hold references into the same Array, while equality checks detect the new contents.
			if (employees == null || employees.size == 0) { //only create once, so safe to reference in listeners
				TeamData teamData = SaveDataManager.get().getTeamData();
				//reseed in day from saved seed
				SeededRandom seededRandom = new SeededRandom(
					TeamDataUtils.getSeed(teamData, TeamDataUtils.SeedType.EMPLOYEE_HIRES));
				// Advancing the seeded generator by daysActive ties the roster to the save's seed
				// and current day, so reopening the screen on the same day rebuilds the same
				// candidates.
				seededRandom.setStepsTaken(teamData.daysActive);
				Rand.setCurrentSeed(seededRandom);

				employees = new Array<>();

				// Once the matching journal entry exists, a fixed rival employee with the EXPERT
				// perk is placed first, priced at 1000 plus that perk's added cost.
				if (StoryJournalEntry.RIVAL_EMPLOYEE_UNLOCK.isInJournal(teamData)) { //add rival employee
					Employee employee = new Employee();
					employee.body = Employee.EmployeeBody.BODY_RIVAL;
					employee.perk = Employee.EmployeePerk.EXPERT;
					employee.costPerMonth = Employee.EmployeePerk.EXPERT.getAddedCost() + 1000;
					employees.add(employee);
				}

				// Candidates are drawn until the roster holds eight, counting the rival if
				// present. Each gets a perk allowed in the current league, then a random display
				// and a cost.
				while (employees.size < 8) {
					Employee employee = new Employee();

					Array<Employee.EmployeePerk> allowedEmployeePerks = Employee.getAllowedEmployeePerks(teamData.currentLeague);
					employee.perk = allowedEmployeePerks.get(Rand.intRange(allowedEmployeePerks.size - 1));

					Employee.setupRandomDisplay(employee); //setup name / displayable
					Employee.setupCostPerMonth(employee); //setup cost

					// A candidate equal to an already hired employee, or to one already listed, is
					// discarded and another is drawn.
					if (!teamData.employees.contains(employee, false) && !employees.contains(employee, false))
						employees.add(employee);
				}
				Gdx.app.log("Employees", "array made");
			}
			// Runs on every call, so later random draws elsewhere do not continue from the hire
			// seed.
			Rand.setDefaultSeed();
			return employees;
		}

		public void reset () {
			// setScrollOffset calls getCount, which regenerates the emptied roster immediately.
			if (employees != null)
				employees.clear();
			setScrollOffset(0);
		}

		public Employee getSelectedEmployee () {
			// The centre slot is the employee that the hire button and the confirmation screen act
			// on.
			return getEmployeeForSlot(1);
		}

		public static class EmployeeHireLayoutStateListener extends Component {
			/**
			 * The listener's action runs when its lastValidFrameIndex differs from the system's,
			 * and -1 makes it run on its first pass.
			 */
			public Action action;
			public int lastValidFrameIndex = -1;

			public static abstract class Action {
				public abstract void act (EmployeeHireLayoutStateSystem system);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	//                                  Layout Bindings
	//------------------------------------------------------------------------------------------------------------------

	static class ParentPositionBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		private final Element parentElement;

		public ParentPositionBinding (Element parentElement) {
			this.parentElement = parentElement;
		}

		@Override
		public boolean act (World world, int dataID, int elementID) {
			// The offset is taken from the positions the layout assigned when the binding runs,
			// and the parent's Position object itself is stored, so later moves of the parent are
			// followed.
			int parentElementID = getElementIDForElement(world, parentElement);
			ParentPosition parentPosition = world.edit(elementID).create(ParentPosition.class);
			Position posOfParent = getComponent(world, Position.class, parentElementID);
			Position position = getComponent(world, Position.class, elementID);
			parentPosition.xOffset = position.x - posOfParent.x;
			parentPosition.yOffset = position.y - posOfParent.y;
			parentPosition.position = posOfParent;
			return true;
		}
	}

	abstract static class EmployeeChangeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		protected int index;

		EmployeeChangeBinding (int index) {
			this.index = index;
		}

		@Override
		public boolean act (World world, int dataID, int elementID) {
			// Each bound element gets its own listener, which remembers the last employee shown in
			// its slot.
			EmployeeHireLayoutStateSystem.EmployeeHireLayoutStateListener.Action action = new EmployeeHireLayoutStateSystem.EmployeeHireLayoutStateListener.Action() {
				Employee prevEmployee;

				@Override
				public void act (EmployeeHireLayoutStateSystem system) {
					Employee employee = system.getEmployeeForSlot(index);

					// The element is rebuilt only when its slot's employee changes by equals, not
					// on every invalidated frame.
					if (!Objects.equals(employee, prevEmployee)) {
						setEmployee(employee, world, dataID, elementID);
						prevEmployee = employee;
					}
				}
			};
			world.edit(elementID).create(EmployeeHireLayoutStateSystem.EmployeeHireLayoutStateListener.class).action
				= action;
			return true;
		}

		protected abstract void setEmployee (Employee employee, World world, int dataID, int elementID);
	}

	static class EmployeeIconBinding extends EmployeeChangeBinding {
		EmployeeIconBinding (int index) {
			super(index);
		}

		@Override
		protected void setEmployee (Employee employee, World world, int dataID, int elementID) {
			SpriteDisplayData displayData = getComponent(world, SpriteDisplayData.class, dataID);
			IDisplayable body = Employee.getBodyDisplayable(employee);
			// A body made of several parts has each part cropped with the same layout crop values.
			// Every part, or the single body, is cast to CropSprite.
			if (body instanceof NestedSprite) {
				NestedSprite ns = ((NestedSprite)body);
				for (int i = 0; i < ns.getChildCount(); i++) {
					CropSprite sprite = (CropSprite)ns.getSprite(i);
					sprite.setCrop(
						displayData.cropLeft,
						displayData.cropRight,
						displayData.cropBottom,
						displayData.cropTop
					);
				}
			} else {
				CropSprite sprite = (CropSprite)body;
				sprite.setCrop(
					displayData.cropLeft,
					displayData.cropRight,
					displayData.cropBottom,
					displayData.cropTop
				);
			}
			// The new displayable replaces the element's old one, scaled uniformly by the layout's
			// scale value.
			body.setScale(displayData.scale, displayData.scale);
			getComponent(world, Display.class, elementID).displayable = body;
		}
	}

	abstract static class PageAnimBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		@Override
		public boolean act (World world, int dataID, int elementID) {
			// The listener is created with a stored progress of 0, so at idle progress 1 it
			// animates once to the resting state.
			world.edit(elementID).create(EmployeeHireLayoutStateSystem.EmployeeHireLayoutStateListener.class).action
				= new EmployeeHireLayoutStateSystem.EmployeeHireLayoutStateListener.Action() {
				public float animProg;

				@Override
				public void act (EmployeeHireLayoutStateSystem system) {
					float animProg = system.getAnimProg();
					// Frames where the system is invalidated for other reasons but progress has
					// not moved are skipped.
					if (this.animProg != animProg) {
						animate(animProg, world, system, elementID, dataID);
						this.animProg = animProg;
					}
				}
			};
			return true;
		}

		abstract void animate (float animProg, World world, EmployeeHireLayoutStateSystem system, int elementID,
							   int dataID);
	}


	static class SidePageAnimBinding extends PageAnimBinding {
		public int index;
		public Element[] childElements;

		public SidePageAnimBinding (int index, Element[] childElements) {
			this.index = index;
			this.childElements = childElements;
		}

		@Override
		void animate (float animProg, World world, EmployeeHireLayoutStateSystem system, int elementID, int dataID) {
			int animDir = system.getAnimDir();

			// The side page whose index equals animDir + 1 counts as not outbound. For example,
			// with animDir 1 the right page (2) moves outward while fading out, and the left page
			// stays put, then slides in from 40 pixels out while fading back.
			boolean isOutbound = animDir + 1 != index; //account for slot offset
			final boolean isFirstHalf = animProg < .5f;
			// A page that is not outbound slides only in the first half, and an outbound page
			// slides only in the second half; otherwise its offset is 0.
			boolean isSliding = isOutbound != isFirstHalf;
			int slideDir = index == 0 ? -1 : 1;
			int slideDist = 40; //pixels

			float halfProg = animProg * 2 - (isFirstHalf ? 0 : 1);
			float pow = Interpolation.pow3Out.apply(isFirstHalf ? 1 - halfProg : halfProg);
			for (Element child : childElements) {
				float originalA = getComponent(world, DisplayData.class, getDataIDForElement(world, child)).alpha;
				getComponent(world, Display.class, getElementIDForElement(world, child)).alpha = pow * originalA;
			}
			getComponent(world, Display.class, elementID).alpha = pow;

			int x = getComponent(world, PositionData.class, dataID).x;
			// The slide runs away from the centre: left pages (index 0) move in negative x, right
			// pages in positive x.
			float slideStart = isOutbound ? (slideDir * slideDist) : 0;
			float slideEnd = isOutbound ? 0 : (slideDir * slideDist);
			float xOffset = !isSliding ? 0
				: (!isOutbound ? Interpolation.pow2In : Interpolation.pow2Out)
				.apply(slideStart, slideEnd, halfProg);
			getComponent(world, Position.class, elementID).x = x + xOffset;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	//                                  Listener Classes
	//------------------------------------------------------------------------------------------------------------------
	public static class SimpleSpriteWiggleButtonAction extends WiggleButtonDisplay {
		/**
		 * Adapts the wiggle and flash press feedback to an arbitrary Display, here the arrow
		 * sprites beside the scroll hitboxes.
		 */
		Display display;

		public SimpleSpriteWiggleButtonAction (Display display) {
			this(display, Color.WHITE, TextButtonDisplay.UP_DEFAULT);
		}

		public SimpleSpriteWiggleButtonAction (Display display, Color normalColor, Color flashColor) {
			this.display = display;
			setNormalColor(normalColor);
			setFlashColor(flashColor);
			// The sprite starts in its normal colour rather than whatever colour its displayable
			// already had.
			setFlash(normalColor);
		}

		@Override
		protected void setFlash (Color color) {
			// Flash colours tint the Display's current displayable directly.
			display.displayable.setColor(color);
		}

		@Override
		protected void setPivot (int pivot) {
			// The same pivot value is used for both axes.
			display.pivotX = display.pivotY = pivot;
		}
	}

}
