/*
 * Presses Down until a dog is selected in the kennel, then finds its data through the "Dogs" group
 * and makes petting its favourite. It holds Space while alternating Left and Right, then releases.
 * Checks that six presses count six pets, that one heart appears, and that the favourite and pet
 * counters reset with the kennel layout still on top.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.artemis.Aspect;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.kennel.KennelDog;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.screenlayout.supportpack.KennelLayoutSupportPack;
import com.df.dogsledsaga.systems.menu.kennel.KennelHeartPopupSystem;
import com.df.dogsledsaga.systems.menu.kennel.KennelOverseerSystem;

import org.junit.Test;

public class KennelPettingTest {
	/** Down onto a dog, hold Space and alternate Left/Right, let go: hearts rise, a PETTING favourite is counted, no dog card opens. */
	@Test public void pettingWithKeysShowsHeartsAndCountsFavourite() {
		GameHarness h = KennelSetup.toKennel(0);
		World world = h.world();
		KennelOverseer overseer = world.getSystem(KennelOverseerSystem.class).getKennelOverseer();
		// -1 means no dog is selected. At most four Down presses are made, stopping once a dog is
		// picked.
		for (int i = 0; i < 4 && overseer.selectedDogIdx == -1; i++) {
			h.key(Input.Keys.DOWN);
			h.frames(20);
		}
		assertNotEquals(-1, overseer.selectedDogIdx);
		DogData dog = null;
		for (com.artemis.Entity e : world.getSystem(GroupManager.class).getEntities("Dogs")) {
			KennelDog kd = e.getComponent(KennelDog.class);
			if (kd.index == overseer.selectedDogIdx) dog = kd.dogData;
		}
		// daysSinceFav starts at 4, so its reset to 0 shows the petting favourite was counted.
		dog.favThing = FavoriteThingType.PETTING;
		dog.daysSinceFav = 4;

		// keyDown without keyUp keeps Space held across the frames that follow, unlike a single
		// key press.
		h.input().keyDown(Input.Keys.SPACE);
		h.frames(5);
		for (int i = 0; i < 3; i++) {
			h.key(Input.Keys.LEFT);
			h.key(Input.Keys.RIGHT);
		}
		assertEquals(6, overseer.petCount);
		h.input().keyUp(Input.Keys.SPACE);
		int hearts = 0;
		// Keeps the largest number of HeartPopup entities seen in any of 70 frames, since the
		// popup can vanish before the loop ends.
		for (int i = 0; i < 70; i++) {
			h.frames(1);
			hearts = Math.max(hearts, world.getAspectSubscriptionManager().get(Aspect.all(KennelHeartPopupSystem.HeartPopup.class)).getEntities().size());
		}
		assertEquals(1, hearts);
		assertEquals(0, dog.daysSinceFav);
		assertEquals(0, overseer.petCount);
		assertTrue(KennelSetup.top() instanceof KennelLayoutSupportPack);
		h.dispose();
	}
}
