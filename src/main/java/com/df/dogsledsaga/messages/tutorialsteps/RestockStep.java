/*
 * Turns restocks back on, marks the tagged Restock full, moves it 1000 world units ahead of the
 * team and shows a restock popup over it. The step completes once the team's world x passes the
 * restock's.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.systems.trackEntities.RestockSystem;

public class RestockStep extends MessageStep {
	private WorldPos teamWorldPos, restockWorldPos;
	private String message;
	public RestockStep(String message) { this.message = message; }
	@Override public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		world.getSystem(RestockSystem.class).setSkipRestocks(false);
		teamWorldPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);
		Entity restockEntity = world.getSystem(TagManager.class).getEntity("Restock");
		Restock restock = restockEntity.getComponent(Restock.class);
		restock.full = true;
		restockWorldPos = restockEntity.getComponent(WorldPos.class);
		// Placing the restock relative to the team's current position keeps the gap at 1000
		// however far the race has gone.
		restockWorldPos.x = teamWorldPos.x + 1000;
		OverheadPopupFactory.createRestockPopup(world,  restock, restockEntity.getComponent(Position.class));
	}
	@Override public void update(World world) {
		// Both WorldPos components are read live through the stored references, so movement
		// applied by other systems shows up here on each frame.
		if (restockWorldPos.x < teamWorldPos.x) complete = true;
	}
}
