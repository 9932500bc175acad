/*
 * Centres each child sprite of a NestedSprite along one axis within the parent's size.
 */
package com.df.dogsledsaga.utils;

import com.df.dogsledsaga.display.displayables.NestedSprite;

public class NestedSpriteUtils {

	public static void centerChildrenHor(NestedSprite ns){
		final float w = ns.getWidth();
		for (int i = 0; i < ns.getChildCount(); i++){
			// The offset is truncated to whole pixels. For example, width 20 and child width 7
			// give 6.5, which becomes 6.
			ns.setSpriteX(i, (int) ( (w - ns.getSprite(i).getWidth())/2f));
		}
	}

	public static void centerChildrenVert(NestedSprite ns){
		final float h = ns.getHeight();
		for (int i = 0; i < ns.getChildCount(); i++){
			ns.setSpriteY(i, (int) ( (h - ns.getSprite(i).getHeight())/2f));
		}
	}

}
