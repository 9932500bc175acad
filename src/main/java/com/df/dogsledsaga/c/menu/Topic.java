package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;

public class Topic extends Component {
	
	public Text standardHeader;
	public IDisplayable extraHeader;
	public int entryCount; // How many entries the topic has at once
	public int selectedIndex;
	public int scrollIndex; // How far down the menu the entries have scrolled

	/**
	 * The header starts empty in the superscript font at double scale. Text set later keeps the
	 * left, vertically centred alignment.
	 */
	public Topic() {
		standardHeader = new Text("", Font.SUPERSCRIPT, true);
		standardHeader.setVAlignment(VAlignment.CENTER);
		standardHeader.setAlignment(HAlignment.LEFT);
		standardHeader.setScale(2);
	}
}
