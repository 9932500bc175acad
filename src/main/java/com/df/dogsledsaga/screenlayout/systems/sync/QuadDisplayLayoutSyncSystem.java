/*
 * Keeps each quad element's Quad in step with its QuadDisplayData: scale from w and h, origin from
 * the horizontal and vertical alignment, and color from a hex string. When the alignment changes
 * after the first pass, the data position is shifted by the origin change times the size. Outside
 * edit mode, an element that already has its sync component is skipped once it has been active for
 * more than one frame.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class QuadDisplayLayoutSyncSystem extends IteratingSystem {
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;
	ComponentMapper<QuadDisplayLayoutSync> qdlsMapper;
	ComponentMapper<QuadDisplayData> qddMapper;
	ComponentMapper<PositionData> pdMapper;

	LayoutEditModeToggleSystem editModeToggleSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;

	Color tmpColor = new Color();

	public QuadDisplayLayoutSyncSystem() {
		super(Aspect.all(QuadDisplayData.class));
	}

	@Override
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		// A data entity with no mapped element is skipped.
		if (elementID == -1) return;

		QuadDisplayData qdd = qddMapper.get(dataID);
		boolean hadSyncComponent = qdlsMapper.has(elementID);
		if (hadSyncComponent && editModeToggleSystem.isEditModeActive() == false && leMapper.get(elementID).framesActive > 1) return;

		QuadDisplayLayoutSync sync = LayoutUtils.getComponent(world, elementID, qdlsMapper);
		Quad quad = sync.quad;
		quad.setScale(qdd.w, qdd.h);

		float prevOriginX = quad.getOriginX();
		float prevOriginY = quad.getOriginY();
		float xOrigin = 0f;
		float yOrigin = 0f;
		// Any alignment other than RIGHT or CENTER, and TOP or CENTER below, leaves the origin at
		// 0.
		switch (qdd.hAlign) {
			case RIGHT:	xOrigin = 1f; break;
			case CENTER: 	xOrigin = 0.5f; break;
		}
		switch (qdd.vAlign) {
			case TOP:	yOrigin = 1f; break;
			case CENTER: 	yOrigin = 0.5f; break;
		}
		quad.setOrigin(xOrigin, yOrigin);

		// If origin shifts, then shift position
		if (sync.hadOrigin) {
			if (prevOriginX != xOrigin || prevOriginY != yOrigin) {
				PositionData positionData = pdMapper.get(dataID);
				// Example: a width of 40 going from left (0) to center (0.5) adds 20 to x. The int
				// cast truncates toward zero.
				positionData.x += (int) ((xOrigin - prevOriginX) * qdd.w);
				positionData.y += (int) ((yOrigin - prevOriginY) * qdd.h);

			}
		}
		// The first pass only records the origin, because the previous value there is the Quad's
		// own default.
		sync.hadOrigin = true;

		// The hex string is parsed again only when it differs from the one last applied.
		if (Objects.equals(sync.color, qdd.color) == false) {
			sync.color = qdd.color;
			ColorUtils.setFromHex(tmpColor, qdd.color);
			sync.quad.setColor(tmpColor);
		}
	}

	public static class QuadDisplayLayoutSync extends Component {
		/**
		 * The default 50 by 40 white quad is shown until the data sets its size and color.
		 */
		public Quad quad = new Quad(50f, 40f, Color.WHITE);
		public String color;
		public boolean hadOrigin;
	}
}
