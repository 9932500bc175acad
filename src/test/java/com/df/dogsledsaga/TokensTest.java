/*
 * Opens the token screen from the debug menu and counts entities carrying a BigToken component. It
 * checks that the screen starts with one token and that Space adds a second. After 120 frames,
 * every token must have stopped near its destination height.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;

import com.artemis.Aspect;
import com.artemis.World;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Input;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.screens.TokenGetScreen;

import org.junit.Test;

public class TokensTest {
	/**
	 * Each entity matching Aspect.all(BigToken) is one token on screen, so the bag's size is the
	 * token count.
	 */
	static IntBag tokens(World world) {
		return world.getAspectSubscriptionManager().get(Aspect.all(TokenGetScreen.BigToken.class)).getEntities();
	}

	/** TOKENS from the debug menu drops one token; Space drops another, and each stops at its destination height. */
	@Test public void spaceDropsAnotherToken() {
		GameHarness h = new GameHarness(true);
		assertEquals(ScreenList.TOKENS, h.openDebugScreen(ScreenList.TOKENS));
		World world = h.world();
		assertEquals(1, tokens(world).size());
		h.key(Input.Keys.SPACE);
		assertEquals(2, tokens(world).size());
		h.frames(120);
		// The bag is fetched again after the frames so that the loop reads the entities the world
		// holds now.
		IntBag bag = tokens(world);
		for (int i = 0; i < bag.size(); i++) {
			TokenGetScreen.BigToken token = world.getEntity(bag.get(i)).getComponent(TokenGetScreen.BigToken.class);
			Position position = world.getEntity(bag.get(i)).getComponent(Position.class);
			assertEquals(0f, token.v, 0f);
			// A zero speed shows the token has stopped; the 6-unit tolerance lets it settle up to
			// 6 away from destY.
			assertEquals(token.destY, position.y, 6f);
		}
		h.dispose();
	}
}
