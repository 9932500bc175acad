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
		KennelCareer.create(h);
		KennelCareer.enter(h);
		TeamData teamData = KennelCareer.team();
		assertNull(teamData.sledpackHSV);
		KennelCareer.push(h, new SledPackColorEditSupportPack());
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
}
