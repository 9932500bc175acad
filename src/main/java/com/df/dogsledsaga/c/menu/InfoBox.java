/*
 * Artemis component for an info panel of size w by h whose content lives in a NestedSprite. The
 * static setDisplayable puts one displayable centered in the box. The static setStructure turns an
 * InfoStructure into field and value Text rows stacked downward from y 0, adding each row's height
 * and ENTRY_GAP to contentsHeight. Both helpers clear the sprite's children first and read w, so
 * the size should be set before either is called.
 */
package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.listmenu.data.InfoStructure;
import com.df.dogsledsaga.listmenu.data.InfoStructure.InfoEntry;

public class InfoBox extends Component {
	
	public int w;
	public int h;
	
	public int contentsHeight;
	
	public InfoStructure structure;
	
	public NestedSprite ns;
	
	public InfoBox() {
		ns = new NestedSprite();
	}
	
	public static void setDisplayable(InfoBox ib, IDisplayable displayable) {
		ib.ns.clearChildren();
		ib.structure = null;
		
		// Children sit at negative y below the origin; for example, w 100, h 60 and a 40 by 20
		// displayable give x 30 and y (60 - 20) / 2 - 60 = -40.
		if (displayable != null)
			ib.ns.addSprite(displayable, (int) ((ib.w - displayable.getWidth()) / 2.0F), (int) ((ib.h - displayable.getHeight()) / 2.0F - ib.h));
	}
	
	public static void setStructure(InfoBox ib, InfoStructure infoStructure) {
		// Clear the displayable/nullstructure
		if (infoStructure == null) {
			// A null argument empties the box, while passing the very object already held in
			// structure returns without rebuilding.
			ib.ns.clearChildren();
			ib.structure = null;
		}
		// Already on that structure
		else if (infoStructure == ib.structure) {
			return;
		} else {
			// The box width serves both as the wrap width of every Text and as the x at which
			// right-aligned values are anchored.
			int wrapW = ib.w;
			ib.ns.clearChildren();
			ib.contentsHeight = 0;
			
			for (InfoEntry entry : infoStructure.entries) {
				// Create texts objects
				Text field = null;
				Text value = null;
				
				// Create field
				if (entry.field != null) {
					field = new Text(entry.field);
					field.setWrapW(wrapW);
					field.setVAlignment(VAlignment.TOP);
				}
				// Create value
				if (entry.value != null) {
					value = new Text(entry.value);
					value.setWrapW(wrapW);
					value.setVAlignment(VAlignment.TOP);
				}
				
				InfoEntry.Type type = entry.type;
				
				// If auto, try to place it appropriately
				if (entry.type == InfoEntry.Type.AUTO) {
					// AUTO picks a layout from the texts: no field gives NO_FIELD_LEFT and no
					// value gives HEADER. A pair too wide for one row splits over two lines,
					// left-aligned if the wrapped value already spans several lines. For example,
					// with wrapW 100, a field 30 wide (36 with gap) and a one-line value 70 wide,
					// 106 > 100, so the result is TWO_LINE_RIGHT.
					if (field == null) {
						type = InfoEntry.Type.NO_FIELD_LEFT;
					} else {
						float fieldW = field.getWidth() + ENTRY_GAP;
						
						if (value == null) {
							type = InfoEntry.Type.HEADER;
						} else if (fieldW + value.getWidth() > wrapW) {
							if (value.getLineCount() > 1)
								type = InfoEntry.Type.TWO_LINE_LEFT;
							else
								type = InfoEntry.Type.TWO_LINE_RIGHT;
						} else {
							type = InfoEntry.Type.STANDARD;
						}
					}
				}
				// Place entry
				int tallestHeight = 0;
				
				// Place it
				switch (type) {
				case STANDARD: {
					// Left
					if (field != null) {
						// Rows grow downward, so each one starts at y = -contentsHeight; the row
						// advances by the taller of its two texts, rounded up, plus ENTRY_GAP.
						ib.ns.addSprite(field, 0, -ib.contentsHeight);
						tallestHeight = (int) Math.ceil(field.getHeight());
					}
					
					// Right
					if (value != null) {
						value.setAlignment(HAlignment.RIGHT);
						ib.ns.addSprite(value, wrapW, -ib.contentsHeight);
						tallestHeight = (int) Math.max(tallestHeight, Math.ceil(value.getHeight()));
					}
					
					ib.contentsHeight += tallestHeight + ENTRY_GAP;
				} break;
				
				// Places only the field; a value on an entry of this type is not shown.
				case HEADER: {
					if (field != null) {
						ib.ns.addSprite(field, 0, -ib.contentsHeight);
						ib.contentsHeight += (int) (field.getHeight() + ENTRY_GAP);
					}
				} break;
				
				case NO_FIELD_LEFT: {
					if (value != null) {
						ib.ns.addSprite(value, 0, -ib.contentsHeight);
						ib.contentsHeight += (int) (value.getHeight() + ENTRY_GAP);
					}
				} break;
				
				case NO_FIELD_RIGHT: {
					if (value != null) {
						value.setAlignment(HAlignment.RIGHT);
						ib.ns.addSprite(value, wrapW, -ib.contentsHeight);
						ib.contentsHeight += (int) (value.getHeight() + ENTRY_GAP);
					}
				} break;
				
				// Field and value go on separate rows, each advancing contentsHeight by its own
				// height plus ENTRY_GAP, truncated to an int.
				case TWO_LINE_LEFT: {
					if (field != null) {
						ib.ns.addSprite(field, 0, -ib.contentsHeight);
						ib.contentsHeight += (int) (field.getHeight() + ENTRY_GAP);
					}
					
					if (value != null) {
						ib.ns.addSprite(value, 0, -ib.contentsHeight);
						ib.contentsHeight += (int) (value.getHeight() + ENTRY_GAP);
					}
				} break;
				
				case TWO_LINE_RIGHT: {
					if (field != null) {
						ib.ns.addSprite(field, 0, -ib.contentsHeight);
						ib.contentsHeight += (int) (field.getHeight() + ENTRY_GAP);
					}
					
					if (value != null) {
						value.setAlignment(HAlignment.RIGHT);
						ib.ns.addSprite(value, wrapW, -ib.contentsHeight);
						ib.contentsHeight += (int) (value.getHeight() + ENTRY_GAP);
					}
				} break;
				
				
				// Same as STANDARD except that the field starts at x INDENT (16) instead of 0.
				case INDENTED: {
					// Left
					if (field != null) {
						ib.ns.addSprite(field, INDENT, -ib.contentsHeight);
						tallestHeight = (int) Math.ceil(field.getHeight());
					}
					
					// Right
					if (value != null) {
						value.setAlignment(HAlignment.RIGHT);
						ib.ns.addSprite(value, wrapW, -ib.contentsHeight);
						tallestHeight = (int) Math.max(tallestHeight, Math.ceil(value.getHeight()));
					}
					
					ib.contentsHeight += tallestHeight + ENTRY_GAP;
				} break;
				
				// Any other type places nothing and leaves contentsHeight unchanged.
				default: break;
				}
			}
		}
	}
	
	/*
	 * STATIC BEGIN
	 */
	public static final int ENTRY_GAP = 6;
	
	public static final int X_PAD = 15;
	public static final int INDENT = X_PAD + 1;
	/*
	 * STATIC END
	 */
}
