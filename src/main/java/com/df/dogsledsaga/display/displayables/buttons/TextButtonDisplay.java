/*
 * Builds clickable buttons whose icon is a Text, adding text-specific setup on top of
 * ButtonDisplay. Every constructor anchors the text vertically at the bottom and derives the
 * icon's horizontal offset from its alignment. Disabling swaps the text colour and re-enabling
 * restores it. The static createBigButton factories size a button from its doubled-scale text and
 * can apply a dark colour scheme.
 */
package com.df.dogsledsaga.display.displayables.buttons;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;

public class TextButtonDisplay extends ButtonDisplay {
	protected Text text;
	protected Color initialTextColor = new Color();
	
	/**
	 * Keeps the caller's Text as the icon and leaves its colour and the button's default colours
	 * unchanged.
	 */
	public TextButtonDisplay(Text text) {
		super(text);
		this.text = text;
		
		text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.BOTTOM);
		
		updateTextOffsets();
	}
	
	public TextButtonDisplay(Text text, float w, float h, Color upCol, Color downCol) {
		super(text, w, h, upCol, downCol);
		this.text = text;
		
		text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.BOTTOM);
		
		updateTextOffsets();
	}
	
	/**
	 * Text made here always starts in the menu shadow colour. The down colour is stored directly,
	 * while the up colour goes through setColor.
	 */
	public TextButtonDisplay(String string, Font font, Color upCol, Color downCol) {
		super(new Text(string, font));
		this.text = (Text)getIcon();
		text.setColor(CommonColor.MENU_SHADOW_COLOR.get());
		this.downColor = downCol;
		setColor(upCol);
		updateTextOffsets();
	}

	public TextButtonDisplay(String string) {
		this(string, Font.TEMPESTA);
	}
	
	public TextButtonDisplay(String string, Font font) {
		this(string, font, UP_DEFAULT, DOWN_DEFAULT);
	}

	/**
	 * Delegates to the default colours, then overrides whatever size the superclass chose.
	 */
	public TextButtonDisplay(String string, Font fontType, float w, float h) {
		this(string, fontType);
		setSize(w, h);
	}
	
	public TextButtonDisplay(Text text, float w, float h) {
		this(text, w, h, UP_DEFAULT, DOWN_DEFAULT);		
	}

	public Text getText() {
		return text;
	}

	/**
	 * Shifts the icon by none, half or all of the text width for left, centre and right alignment.
	 * For example, a centred text 37 wide gives floor(18.5) = 18. The text width must be current
	 * when this runs, so it is called after any text setup in the constructors.
	 */
	public void updateTextOffsets() {
		com.df.dfgdxshared.display.Text.HAlignment alignment = text.getAlignment();
		switch(alignment) {
			case LEFT: iconXOffset = 0; break;
			case CENTER: iconXOffset = (int)Math.floor(text.getWidth()/2.0f); break;
			case RIGHT: iconXOffset = (int)text.getWidth(); break;
		}
		setPivot(pivot);
	}

	/**
	 * The superclass call runs first. The text colour is swapped only if the enabled field still
	 * differs from the request afterwards.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(this.enabled != enabled) {
			if(!enabled) {
				// Saves the font colour before overwriting it so that re-enabling can restore it.
				// The colour is copied into the existing Color rather than keeping a reference.
				initialTextColor.set(text.getConfig().fontColor);
				text.setColor(DISABLED_OUTLINE_DEFAULT);
			} else {
				text.setColor(initialTextColor);
			}
			this.enabled = enabled;
		}
	}

	/**
	 * Text is drawn at scale 2, and the button is its width plus 26 by 34 high, so a text 100 wide
	 * gives a 126 by 34 button. darkText only matters when dark is false.
	 */
	public static TextButtonDisplay createBigButton(String string, boolean dark, boolean darkText) {
		Text text = new Text(string, Font.TEMPESTA);
		text.setScale(2f);
		if(dark) {
			text.setColor(Color.LIGHT_GRAY);
		} else {
			if(darkText) text.setColor(CommonColor.MENU_SHADOW_COLOR.get());
			else text.setColor(Color.GRAY);
		}
		TextButtonDisplay display = new TextButtonDisplay(text, text.getWidth() + 26, 34);
		if(dark) {
			display.setColor(CommonColor.MENU_DARK_ENTITY.get());
			display.setHoverColor(CommonColor.MENU_LIGHT_ENTITY.get());
			display.setFlashColor(CommonColor.MENU_ENTITY.get());
		}
		return display;
	}
	
	public static TextButtonDisplay createBigButton(String string) {
		return createBigButton(string, false, true);
	}

	/**
	 * The button is sized from the text first, and the given size then replaces it.
	 */
	public static TextButtonDisplay createBigButton(String string, int w, int h, boolean dark, boolean darkText) {
		TextButtonDisplay display = createBigButton(string, dark, darkText);
		display.setWidth(w);
		display.setHeight(h);
		return display;
	}
}
