package com.df.dogsledsaga;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.screenlayout.supportpack.SledPackColorEditSupportPack;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SledpackColorTest {
	@Test public void draggingTheHueRecoloursTheSledpack() {
		GameHarness h = new GameHarness();
		KennelSetup.create(h);
		KennelSetup.enter(h);
		TeamData teamData = KennelSetup.team();
		assertNull(teamData.sledpackHSV);
		KennelSetup.push(h, new SledPackColorEditSupportPack());
		// A tap on the hue bar steps the hue by one toward the pointer (the headless pointer
		// reads x 0, so down).
		h.click(250, 125);
		assertNotNull(teamData.sledpackHSV);
		float hue = teamData.sledpackHSV[0];
		h.click(250, 125);
		assertTrue(teamData.sledpackHSV[0] < hue);
		h.click(28, 22); // Back saves
		h.frames(10);
		assertTrue(h.saveFile("saves/" + teamData.uniqueID + "/teamData.json").readString().contains("sledpackHSV"));
		h.dispose();
	}

	/** The pack is drawn under the sled frame at the same corner, so it must rise above the frame to show its colour. */
	@Test public void customPackRisesAboveTheSledFrame() {
		GameHarness h = new GameHarness();
		com.df.dogsledsaga.c.musher.Musher musher = new com.df.dogsledsaga.c.musher.Musher(com.df.dogsledsaga.enums.MusherType.values()[0], com.df.dogsledsaga.enums.SledType.ORIGINAL, new float[] {120, .5f, .5f});
		com.df.dogsledsaga.display.displayables.NestedSprite sled = musher.sledNS;
		float packTop = sled.getSpriteY(com.df.dogsledsaga.c.musher.Musher.SledPart.PACK.ordinal()) + sled.getSprite(com.df.dogsledsaga.c.musher.Musher.SledPart.PACK.ordinal()).getHeight();
		float frameTop = sled.getSpriteY(com.df.dogsledsaga.c.musher.Musher.SledPart.FRAME.ordinal()) + sled.getSprite(com.df.dogsledsaga.c.musher.Musher.SledPart.FRAME.ordinal()).getHeight();
		assertTrue(packTop + " > " + frameTop, packTop > frameTop);
		h.dispose();
	}
}
