/*
 * Keeps the text button display cached on each layout element in step with its ButtonDisplayData
 * entity. For each data entity it finds the paired element through DataToElementLayoutSystem. It
 * works only while the element lacks the sync component, edit mode is on, or the element has been
 * active at most one frame. It then rewrites the text, font and scale if any of them differ,
 * reapplies the standard colors when the dark or strong flags change, and applies explicit width
 * and height.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;

@Wire
/** Modifies the values in a {@link ButtonDisplayLayoutSync} to match the corresponding {@link ButtonDisplayData}, creating the sync component on the element if it is missing. */
public class ButtonDisplayLayoutSyncSystem extends IteratingSystem {
	ComponentMapper<ButtonDisplayData> bddMapper;
	ComponentMapper<ButtonDisplayLayoutSync> bdlsMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;

	LayoutEditModeToggleSystem editModeToggleSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;
	
	public ButtonDisplayLayoutSyncSystem() {
		super(Aspect.all(ButtonDisplayData.class));
	}
	
	@Override
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		// Data entities not yet paired with an element are skipped here and tried again on the
		// next pass.
		if(elementID == -1) return;
		
		ButtonDisplayData data = bddMapper.get(dataID);
		boolean hadSyncComponent = bdlsMapper.has(elementID);
		if(!hadSyncComponent || editModeToggleSystem.isEditModeActive() || leMapper.get(elementID).framesActive <= 1) {
			ButtonDisplayLayoutSync sync = LayoutUtils.getComponent(world, elementID, bdlsMapper);
			
			// Handle string.
			TextButtonDisplay disp = sync.buttonDisplay; 
			Text text = disp.getText();
			TextConfig config = text.getConfig();
			String dataString = TextDisplayLayoutSyncSystem.getString(data.string);
			boolean stringMatch = text.getString().equals(dataString);
			boolean fontMatch = config.font.equals(data.font);
			boolean scaleMatch = config.scale == data.fontSize;
			if(!stringMatch || !fontMatch || !scaleMatch) {
				text.setString(dataString);
				config.font = data.font;
				config.scale = data.fontSize;
				text.update();
				disp.setIcon(text, true);
			}
			
			// Handle color
			boolean needsColorUpdate = data.dark != sync.dark || data.strong != sync.strong;
			if(needsColorUpdate) ButtonFactory.applyStandardButtonColors(sync.buttonDisplay, data.dark, data.strong);
			sync.dark = data.dark;
			sync.strong = data.strong;
			
			// Handle explicit dimensions.
			boolean autoW = data.w == -1;
			boolean autoH = data.h == -1;
			if((autoW || autoH) && editModeToggleSystem.isEditModeActive()) disp.setIcon(text, true);
			if(!autoW) disp.setWidth(data.w);
			if(!autoH) disp.setHeight(data.h);
		}
	}
	
	/**
	 * Per-element state: the button display shared with ButtonLayoutSyncSystem and the dark and
	 * strong flags last applied, used to spot color changes.
	 */
	public static class ButtonDisplayLayoutSync extends Component {
		public TextButtonDisplay buttonDisplay = new TextButtonDisplay("");
		public boolean dark;
		public boolean strong;
	}
	
}
