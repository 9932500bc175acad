/*
 * Maintains a placeholder graphic for elements bound to CustomDisplayData: a light gray quad with
 * centered gray "Custom" text, nested in one sprite. It resizes the quad to the data's width and
 * height and recenters the text. This happens only while the sync component is missing, edit mode
 * is on, or the element has been active at most one frame.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;

@Wire
/** Modifies the {@link CustomDisplayLayoutSync} associated with each {@link CustomDisplayData}. */
public class CustomDisplayLayoutSyncSystem extends IteratingSystem {
	ComponentMapper<CustomDisplayData> cddMapper;
	ComponentMapper<CustomDisplayLayoutSync> cdlsMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;

	LayoutEditModeToggleSystem editModeToggleSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;
	
	public CustomDisplayLayoutSyncSystem() {
		super(Aspect.all(CustomDisplayData.class));
	}

	@Override
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		CustomDisplayData data = cddMapper.get(dataID);
		boolean hadSyncComponent = cdlsMapper.has(elementID);
		if(!hadSyncComponent || editModeToggleSystem.isEditModeActive() || leMapper.get(elementID).framesActive <= 1) {
			CustomDisplayLayoutSync sync = LayoutUtils.getComponent(world, elementID, cdlsMapper);
			
			// Set width and height.
			sync.bgQuad.setScale(data.w, data.h);
			// Index 1 is the text, added second in the initializer; halving the quad size centers
			// it, so a 121 by 40 quad puts the text at (60, 20) after int truncation.
			sync.placeholder.setSpritePos(1, (int)(sync.bgQuad.getWidth()/2), (int)(sync.bgQuad.getHeight()/2));
		}
	}

	public static class CustomDisplayLayoutSync extends Component {
		public Quad bgQuad = new Quad(50, 50, Color.LIGHT_GRAY);
		public Text text = new Text("Custom", Font.TEMPESTA);
		public NestedSprite placeholder = new NestedSprite();
		
		{
			placeholder.addSprite(bgQuad);
			text.setColor(Color.GRAY);
			text.setAlignment(HAlignment.CENTER);
			text.setVAlignment(VAlignment.CENTER);
			placeholder.addSprite(text);
		}
	}
}
