/*
 * Artemis component for one row of a list menu, holding its index, a selected flag, optional
 * select, go and update callbacks, and an EntryDisplay that draws it. DefaultEntryDisplay builds a
 * Text from an EntryStructure, using the colors and entry width of a Layout. It then restyles that
 * text whenever the selected, hovered or down state is set. The static colors are the values
 * Layout's color fields start with.
 */
package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.listmenu.data.EntryStructure;

public class Entry extends Component {
	
	/*
	 * INSTANCE BEGIN
	 */
	public EntryDisplay 			display;
	public boolean 					selected;
	public SelectAction 			selectAction;
	public GoAction 				goAction;
	public UpdateAction				updateAction;
	public int						index;
	/* 
	 * INSTANCE END
	 */
	
	public Entry() {}
	public Entry(int entryIndex, String text, SelectAction run) {
		// Delegates with a null followup, so goAction stays null for entries built this way.
		this(entryIndex, text, run, null);
	}
	
	public Entry(int entryIndex, String text, SelectAction run, GoAction followup) {
		this();
		
		this.selectAction = run;
		this.goAction = followup;
		this.index = entryIndex;
	}
	
	/*
	 * NESTED BEGIN
	 */
	public static abstract class SelectAction {		
		/**
		 * end has an empty default, so subclasses need only supply act.
		 */
		public void end(World world) {}
		public abstract void act(World world);	
	}
	public static abstract class GoAction {
		public abstract void act(World world);
	}
	public static abstract class UpdateAction {
		public abstract void update(float delta);
	}
	
	public static abstract class EntryDisplay {
		public abstract IDisplayable getDisplayable();
		
		public abstract void setSelected(boolean selected);	
		public abstract void setHovered(boolean hovered);
		public abstract void setDown(boolean down);
	}
	public static class DefaultEntryDisplay extends EntryDisplay {
		
		protected Text text;
		
		protected Color selectedTextColor;
		protected Color defaultTextColor;
		
		protected Color entryOutlineColor;
		protected Color entryHoverOutlineColor;
		
		protected boolean hovered;
		protected boolean selected;
		protected boolean down;
		
		public DefaultEntryDisplay () {
			text = new Text("");
		}
		
		/**
		 * The color fields take the layout's Color references directly, and the text wraps at the
		 * width of the layout's entries rectangle.
		 */
		public DefaultEntryDisplay(EntryStructure entryStructure, Layout menuLayout) {
			defaultTextColor = menuLayout.defaultTextColor;
			selectedTextColor = menuLayout.selectedTextColor;
			entryOutlineColor = menuLayout.entryOutlineColor;
			entryHoverOutlineColor = menuLayout.entryHoverOutlineColor;
			
			text = new Text(entryStructure.text);
			text.setColor(defaultTextColor);
			text.setOutline(true);
			text.setOutlineColor(entryOutlineColor);
			// The outline ends switched off with its color already set; updateColor turns it on
			// once the entry is hovered, selected or down.
			text.setOutline(false);
			text.setWrapW(menuLayout.entriesRect.width);
			text.setLineHeight(10);
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
			
			// Only the selected state changes the text color; hover and press affect just the
			// outline.
			text.setColor(selected ? selectedTextColor : defaultTextColor);
			updateColor();
		}
		public void setHovered(boolean hovered) {
			this.hovered = hovered;
			updateColor();
		}
		public void setDown(boolean down) {
			this.down = down;
			updateColor();
		}
		
		protected void updateColor() {
			// The outline shows while any of the three flags is set. The hover color applies when
			// hovered but not pressed, or when pressed under touch control. For example, a mouse
			// press on a hovered entry (hovered and down, not touch) falls back to
			// entryOutlineColor, while the same press by touch uses entryHoverOutlineColor.
			text.setOutline(hovered || selected || down);
			boolean touch = DogSledSaga.inputListener.getPredictedControlMode() == ControlMode.TOUCH;
			text.setOutlineColor((hovered && !down) || (down && touch) ? entryHoverOutlineColor : entryOutlineColor);
		}
		
		public IDisplayable getDisplayable() {
			return text;
		}
	}
	/*
	 * NESTED END
	 */

	/*
	 * STATIC BEGIN
	 */
	public static final int LINE_SPACING = 15;
	public static final int Y_PAD = 17;
	public static final int X_PAD = 9;
	
	public static final Color SELECTED_TEXT_COLOR;
	public static final Color DESELECTED_TEXT_COLOR;
	
	public static final Color OUTLINE_COLOR;
	public static final Color HOVER_OUTLINE_COLOR;

	static {
		SELECTED_TEXT_COLOR = new Color(0.98039216f, 1.0f, 0.57254905f, 1.0f);
		// cpy gives a separate Color, so changing this constant leaves Color.WHITE untouched.
		DESELECTED_TEXT_COLOR = Color.WHITE.cpy();
				
		OUTLINE_COLOR = CommonColor.MENU_SHADOW_COLOR.get();
		HOVER_OUTLINE_COLOR = CommonColor.MENU_DARK_ENTITY.get();
	}
	/*
	 * STATIC END
	 */
}
