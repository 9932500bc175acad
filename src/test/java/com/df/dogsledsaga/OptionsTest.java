/*
 * Clicks each Options row and checks its live effect where a manager exposes one. It then starts a
 * second harness on the same save directory and reads every pref back. The two harnesses share
 * only h.saveDir, so the second run proves the values were written and not just held in memory.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

/** Options rows change their prefs, take effect, and read back after a restart. */
public class OptionsTest {
	@Test public void optionsChangedAndReadBackAfterRestart() {
		GameHarness h = new GameHarness();
		h.toMainMenu();
		assertEquals(ScreenList.OPTIONS, h.toOptions());
		h.frames(30);
		h.click(310, 165); // Music Enabled
		assertFalse(MusicManager.get().isPlaying());
		// One step down on music volume; after the restart the pref reads 4.
		h.click(220, 144); // Music Volume <
		h.click(310, 107); // SFX Enabled
		assertFalse(SoundEffectManager.get().isSoundOn());
		h.click(220, 86); // SFX Volume <
		// Two steps down on SFX volume give a factor of 0.8 now and an int of 8 after the restart.
		h.click(220, 86);
		assertEquals(0.8f, SoundEffectManager.get().getVolumeFactor(), 0.001f);
		h.click(310, 49); // Allow Seasonal
		h.click(310, 201); // Sharp Scale Only
		h.key(Input.Keys.ESCAPE);
		assertEquals(ScreenList.MAIN_MENU, h.waitFor(ScreenList.MAIN_MENU, 200));
		h.dispose();

		GameHarness restarted = new GameHarness(h.saveDir);
		assertFalse(PrefsUtils.BooleanPref.MUSIC_ON.get());
		assertEquals(4, PrefsUtils.IntPref.MUSIC_VOL.get());
		assertFalse(PrefsUtils.BooleanPref.SOUND_ON.get());
		assertEquals(8, PrefsUtils.IntPref.SFX_VOL.get());
		assertFalse(PrefsUtils.BooleanPref.ALLOW_SEASONAL.get());
		assertTrue(PrefsUtils.BooleanPref.SHARP_SCALE.get());
		// With Sharp Scale Only turned on, the restarted game must allow a stretched framebuffer.
		assertTrue(restarted.game.allowStretchFramebuffer());
		// Seasonal art is off whatever the date.
		assertFalse(DateUtils.isXmas(SaveDataManager.get().getTeamData()));
		assertFalse(DateUtils.isHalloween(SaveDataManager.get().getTeamData()));
		restarted.dispose();
	}
}
