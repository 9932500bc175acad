/*
 * Starts a career at musher select, picks a musher, and expects the opening cinematic. The musher
 * must be ORIGINAL both on the live team and, stored by name, in the saved team's musherType
 * field.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;

import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;

import org.junit.Test;

public class MusherSelectTest {
	@Test public void selectingAMusherSavesItAndGoesToTheCinematic() {
		GameHarness h = new GameHarness();
		CareerPath.startCareer(h, ScreenList.MUSHER_SELECT);
		assertEquals(ScreenList.OPENING_CINE, CareerPath.pickMusher(h, true));
		MusherType chosen = CareerPath.team().musherType;
		assertEquals(MusherType.ORIGINAL, chosen);
		String saved = CareerPath.savedTeam(h).getString("musherType");
		assertEquals(chosen.name(), saved);
		h.dispose();
	}
}
