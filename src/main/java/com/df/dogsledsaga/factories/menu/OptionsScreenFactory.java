/*
 * Builds the entities of an options menu in an Artemis world. Each static method creates one row
 * element (label, separator, checkbox, left/right switcher, gamepad button) or a fixed control
 * (Apply button, scroll indicator) and returns its id or entity, except the switcher, which
 * returns nothing. Row elements leave Position.y at 0 and carry a ScrollChild with the row key,
 * height and paddings instead. Content sits between X and X+W horizontally. Checkbox states,
 * switcher labels and some button enable flags are re-read from PrefsUtils or callbacks during
 * updates rather than cached.
 */
package com.df.dogsledsaga.factories.menu;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.Checkbox;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.c.ui.ScrollChild;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.PrefsUtils;

public class OptionsScreenFactory {

	/**
	 * W is the width of the menu column and X its left edge, so right-aligned buttons are placed
	 * at X+W = 319.
	 */
	public static final int W = 234, X = 85;

	/**
	 * The button starts disabled and disables itself again after applying the window mode read
	 * from preferences; nothing here enables it, but the "OptionsApply" tag registered below lets
	 * other code find the entity.
	 */
	public static int createApplyButton(World world) {
		int id = world.create(); EntityEdit e = world.edit(id);
		Display d = e.create(Display.class);
		Position p = e.create(Position.class);
		Button b = e.create(Button.class);
		
		LooseTextButtonDisplay ds = new LooseTextButtonDisplay();
		ds.setString("Apply");
		ds.setScale(2f);
		
		b.action = new ButtonAction() {
			@Override
			public void act() {
				DogSledSaga.WindowMode wmode = PrefsUtils.getWindowMode();
				wmode.apply(DogSledSaga.instance);
				setEnabled(false);
			}
		};
		b.action.setDisplay(ds);
		b.action.setButton(b);
		b.action.setEnabled(false);
		
		// Read after setString and setScale, so the size is that of the 2x-scaled text.
		final float w = ds.getWidth(), h = ds.getHeight();
		
		b.rectangle.width = w; b.rectangle.height = h;
		// The navigation rectangle is as wide as the button but 480 units tall.
		b.buttonNavRectangle = new Rectangle(0, 0, w, 480);
		d.displayable = ds;
		// Places the button 24 units in from the right edge of the virtual width and 18 up; the
		// edge pin below repeats these offsets as xOffset -(w+24) from the right and yOffset 18
		// from the bottom.
		p.set(GameRes.VIRTUAL_WIDTH-w-24, 18);
		
		// Set right edge pin
		EdgePinUI ep = e.create(EdgePinUI.class);
		ep.hLocation = EdgePinUI.HAlign.RIGHT;
		ep.xOffset = (int)-(w+24);
		ep.vLocation = EdgePinUI.VAlign.BOTTOM;
		ep.yOffset = (int)p.y;
		world.getSystem(TagManager.class).register("OptionsApply", id);
		
		return id;
	}
	
	public static int createSeparator(World world, int scrollRow) {
		int id = world.create(); EntityEdit e = world.edit(id);
		// The quad is W-2 wide and starts at X+1, leaving a 1-unit inset on each side; with 6
		// padding above and below, the row takes 2+6+6 = 14 units.
		Quad q = new Quad(W-2, 2, CommonColor.MENU_TRANSP_ENTITY.get());
		Display d = e.create(Display.class);
		d.displayable = q;
		Position p = e.create(Position.class);
		p.set(X+1, 0);
		ScrollChild sc = new ScrollChild(scrollRow, 2);
		sc.paddingTop = 6; sc.paddingBottom = 6;
		e.add(sc);
		return id;
	}
		
	public static int createLabel(World world, String label, int scrollGroup) {
		int id = world.create(); EntityEdit e = world.edit(id);
		Text t = new Text(label, Font.TEMPESTA, true);
		t.setOutlineColor(CommonColor.MENU_DARK_ENTITY.get());
		Display d = e.create(Display.class);
		d.displayable = t;
		Position p = e.create(Position.class);
		p.set(X+1, 0);
		// The row height is the text height truncated to an int.
		ScrollChild sc = new ScrollChild(scrollGroup, (int)t.getHeight());
		sc.paddingTop = 9; sc.paddingBottom = 2;
		e.add(sc);
		return id;
	}

	/**
	 * The checkbox is fixed at x=305 with a 12x12 hit area, and its display is replaced after the
	 * button functionality is attached.
	 */
	public static int createSingleCheckbox(World world, final Checkbox checkbox, ButtonAction action, int scrollGroup, final Checkbox.CheckboxCheckerAction checkerAction) {
		int id = world.create(); EntityEdit e = world.edit(id);
		e.add(checkbox);
		Display d = e.create(Display.class);
		d.displayable = checkbox.ns;
		Position p = e.create(Position.class);
		p.set(305, 0);
		ScrollChild sc = new ScrollChild(scrollGroup, 12);
		sc.paddingTop = 8; sc.paddingBottom = 2;
		e.add(sc);
		
		Button b = ButtonFactory.attachButtonFunctionality(world.getEntity(id), 12, 12, p, action);
		// Navigation area starts 100 units left of the box and is 100 + box width wide, so it also
		// covers space to the box's left.
		b.buttonNavRectangle = new Rectangle(-100, 0, 100 + checkbox.ns.getWidth(), checkbox.ns.getHeight());
		
		action.setDisplay(new Checkbox.CheckboxButtonDisplay(checkbox, action, checkerAction));
	
		// Add in a call to check() in runtime
		Update u = e.create(Update.class);
		// Re-reads checkerAction on every update, so the box always shows CHECKED_ACTIVE or
		// OPEN_ACTIVE according to the current value, even if it changed elsewhere.
		u.action = new Update.Action() {
			@Override public void update(World world) {
				checkbox.setState( checkerAction.check() ? Checkbox.CheckState.CHECKED_ACTIVE : Checkbox.CheckState.OPEN_ACTIVE );
			}
		};
		
		return id;
	}
	
	/**
	 * switchOption(0) is called at creation and on every update to fetch the current name, so
	 * implementations must treat 0 as no change; the buttons pass -1 and 1.
	 */
	public static abstract class OptionSwitcherAction {
		/** Returns the name of the new state */
		public abstract String switchOption(int dir);
	}
	
	/**
	 * Creates three entities in the same scroll group: centred text at x=266.5, a "<" button at
	 * 214 and a ">" button at X+W. Nothing is returned.
	 */
	public static void createOptionSwitcher(World world, final OptionSwitcherAction switcherAction, int scrollGroup) {
		
		final Entity tEntity = world.createEntity();
		final Text t = new Text(	switcherAction.switchOption(0), Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER	);
		t.setOutline(true);
		Display d = tEntity.edit().create(Display.class);
		d.displayable = t;
		Position tp = tEntity.edit().create(Position.class);
		tp.set(266.5f, 0);
		
		ScrollChild sc = new ScrollChild(scrollGroup, 12);
		sc.paddingTop = 5; sc.paddingBottom = 2;
		tEntity.edit().add(sc);
		
		Update u = tEntity.edit().create(Update.class);
		u.action = new Update.Action() {
			@Override public void update(World world) {
				t.setString(switcherAction.switchOption(0));
			}
		};
		
		// Both arrow buttons get a 14-unit row, and their displays are shortened by 6 with the hit
		// rectangle resized to match.
		Entity left = ButtonFactory.createButton(world, "<", new OptionSwitcherButtonAction(switcherAction, t, -1), 214, 0);
		ScrollChild leftC = new ScrollChild(scrollGroup, 14);
		leftC.paddingTop = 6; leftC.paddingBottom = 2;
		left.edit().add(leftC);
		Button leftB = left.getComponent(Button.class);
		ButtonDisplay lbd = (ButtonDisplay)leftB.action.getDisplay();
		lbd.setHeight(lbd.getHeight()-6);
		leftB.rectangle.setHeight(lbd.getHeight());
		
		Entity right = ButtonFactory.createButton(world, ">", new OptionSwitcherButtonAction(switcherAction, t, 1), X + W, 0, EdgePinUI.HAlign.RIGHT, EdgePinUI.VAlign.BOTTOM);
		ScrollChild rightC = new ScrollChild(scrollGroup, 14);
		rightC.paddingTop = 6; rightC.paddingBottom = 2;
		right.edit().add(rightC);
		Button rightB = right.getComponent(Button.class);
		ButtonDisplay rbd = (ButtonDisplay)rightB.action.getDisplay();
		rbd.setHeight(rbd.getHeight()-6);
		rightB.rectangle.setHeight(rbd.getHeight());

		// The right button's navigation area reaches 50 units to its left, so it overlaps the
		// centred text.
		rightB.buttonNavRectangle = new Rectangle(-50, 0, 50 + rbd.getWidth(), rightB.rectangle.height);
		
	}
		
	/**
	 * Clicking toggles the preference; the checker reads it back on the next update, so the box
	 * follows the stored value.
	 */
	public static int createSimpleBooleanCheckbox(World world, final PrefsUtils.BooleanPref booleanPref, int row) {
		Checkbox checkBox = new Checkbox();
		ButtonAction buttonAction = new ButtonAction() { @Override public void act() {
			booleanPref.toggle();
		}};
		return OptionsScreenFactory.createSingleCheckbox(world, checkBox, buttonAction, row, new Checkbox.CheckboxCheckerAction() {
			@Override public boolean check() {
				return booleanPref.get();
			}
		});
	}
	
	/**
	 * Sets the text immediately from the returned name, so the label changes on the click itself.
	 */
	private static class OptionSwitcherButtonAction extends ButtonAction {
		private final OptionSwitcherAction sa;
		private final Text t;
		private final int dir;
		public OptionSwitcherButtonAction(OptionSwitcherAction switcherAction, Text t, int dir) {
			sa = switcherAction;
			this.t = t;
			this.dir = dir;
		}
		@Override public void act() {
			t.setString(sa.switchOption(dir));
		}
	}

	public static Entity createMapGamepadButton(World world, int scrollGroup) {
		
		Entity b = ButtonFactory.createButton(
				world, "Set Gamepad Mappings", 
				new ButtonAction() {
					@Override
					public void act() {
						ScreenManager.getInstance().show(ScreenList.MAP_GAMEPAD);
					}
					@Override
					public void update(float delta) {
						// The button is enabled only while both X360_MAPPINGS and BLOCK_GAMEPAD
						// are false; setEnabled is called only when that result differs from the
						// current state.
						super.update(delta);
						boolean shouldBeEnabled = !PrefsUtils.BooleanPref.X360_MAPPINGS.get() && !PrefsUtils.BooleanPref.BLOCK_GAMEPAD.get();
						if(shouldBeEnabled != isEnabled()) {
							setEnabled(shouldBeEnabled);
						}
					}
		}, X + W, 0);
		
		Button bB = b.getComponent(Button.class);
		TextButtonDisplay bBD = (TextButtonDisplay)bB.action.getDisplay();
		// Width is forced to 117 and height cut by 4, with the hit rectangle height kept equal to
		// the display.
		bBD.setWidth(117);
		bBD.setHeight(bBD.getHeight()-4);
		bB.rectangle.setHeight(bBD.getHeight());
		
		ScrollChild sc = new ScrollChild(scrollGroup, (int)bBD.getHeight());
		sc.paddingTop = 4; sc.paddingBottom = 4;
		b.edit().add(sc);
		
		Position pos = b.getComponent(Position.class);
		// Shifts the button left by its 117 width, so its right edge ends where it was placed
		// (X+W).
		pos.x -= bBD.getWidth();
		
		return b;
		
	}
	
	public static Entity createClearGamepadMappingsButton(World world, int scrollGroup) {
		
		Entity b = ButtonFactory.createButton(
			world, "Clear Gamepad Mappings", 
			new ButtonAction() {@Override public void act() {
				// Stores null, regenerates mappings through the input listener, and disables the
				// button until it is rebuilt.
				PrefsUtils.StringPref.GAMEPAD_MAPPINGS.set(null);
				DogSledSaga.inputListener.setGamepadMappings(DogSledSaga.inputListener.generateGamepadMappings());
				setEnabled(false);
			}}, 
			X + W, 0);
		
		Button bB = b.getComponent(Button.class);
		String mappings = PrefsUtils.StringPref.GAMEPAD_MAPPINGS.get();
		// Starts enabled only if stored mappings exist and are non-empty; a null or "" value
		// leaves it disabled.
		bB.action.setEnabled(mappings != null && !mappings.isEmpty());
		TextButtonDisplay bBD = (TextButtonDisplay)bB.action.getDisplay();
		bBD.setWidth(117);
		bBD.setHeight(bBD.getHeight()-4);
		bB.rectangle.setHeight(bBD.getHeight());
		
		ScrollChild sc = new ScrollChild(scrollGroup, (int)bBD.getHeight());
		// Same sizing as the map button, but with 6 padding above instead of 4.
		sc.paddingTop = 6; sc.paddingBottom = 4;
		b.edit().add(sc);
		
		Position pos = b.getComponent(Position.class);
		pos.x -= bBD.getWidth();
		
		return b;
		
	}
	
	/**
	 * Builds a hidden, W-wide, 18-tall strip with a centred arrow, pinned to the top (up) or
	 * bottom edge at x=X.
	 */
	public static Entity createScrollIndicator(World world, boolean up) {
		
		int id = world.create(); EntityEdit e = world.edit(id);
		
		Display d = e.create(Display.class);
		Position p = e.create(Position.class);
		EdgePinUI ep = e.create(EdgePinUI.class);
		
		Quad q = new Quad(W, 18, CommonColor.MENU_TRANSP_ENTITY.get());
		Sprite arrow = TextureAtlasManager.get().createSprite("arrow-down");
		// The up indicator reuses the down arrow flipped vertically by a -1 y-scale.
		if(up) arrow.setScale(1, -1);
		NestedSprite ns = new NestedSprite();
		ns.addSprite(q);
		// Centring truncates: for an arrow 10 wide, (234-10)/2 = 112.
		ns.addSprite(arrow, (int)((W-arrow.getWidth())/2), (int)((q.getHeight()-arrow.getHeight())/2));
		
		d.displayable = ns;
		// Starts invisible.
		d.visible = false;
		d.z = ZList.UI_F;
		
		ep.vLocation = up ? EdgePinUI.VAlign.TOP : EdgePinUI.VAlign.BOTTOM;
		ep.vAlign = up ? EdgePinUI.VAlign.TOP : EdgePinUI.VAlign.BOTTOM;
		p.x = X;
		
		return world.getEntity(id);
	}
	
}
