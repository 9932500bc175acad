/*
 * Shows a message box and moves the tagged tree, set to tallOnly, to 1900 ahead of the team. Once
 * the gap drops below 70% of warningDist, it pulls the tree closer, shortens the warning and shows
 * the second message. Until a food is thrown, the tree is kept at least HOLD_DIST ahead. The first
 * throw then snaps it to exactly HOLD_DIST and releases it, and the step completes once the tree
 * is behind the team.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.track.trackEntities.Tree;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.systems.race.FoodSystem;

public class TreeSignStep extends MessageStep {
	/**
	 * SHORT_WARNING becomes the tree's warningDist after the message appears. HOLD_DIST is the
	 * lead the tree keeps until food is thrown.
	 */
	private static final float SHORT_WARNING = 800, HOLD_DIST = 200;
	private String message, message2;
	private int initialFoodsThrown;
	private boolean popupCentered, treeReleased;
	private Tree tree;
	private WorldPos treeWorldPos, teamWorldPos;
	private Text text;

	public TreeSignStep(String message, String message2) {
		this.message = message;
		this.message2 = message2;
	}

	@Override
	public void begin(World world) {
		// The box is built with both messages joined, then its text is cut back to the first
		// message until the warning stage.
		Entity e = MessagesFactory.createTutorialMessageBox(world, message + "\n\n" + message2, this, false);
		entitiesAdded.add(e);

		NestedSprite ns = (NestedSprite) e.getComponent(Display.class).displayable;
		// Assumes sprite 1 of the box's NestedSprite is its Text.
		text = (Text) ns.getSprite(1);
		text.setString(message);

		teamWorldPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);

		e = world.getSystem(TagManager.class).getEntity("Tree");
		tree = e.getComponent(Tree.class);
		tree.tallOnly = true;

		treeWorldPos = e.getComponent(WorldPos.class);
		treeWorldPos.x = teamWorldPos.x + 1900f;

		initialFoodsThrown = world.getSystem(FoodSystem.class).getFoodsThrown();
	}

	@Override
	public void update(World world) {
		int foodsThrown = world.getSystem(FoodSystem.class).getFoodsThrown();
		float hDist = treeWorldPos.x - teamWorldPos.x;

		if (!popupCentered) {
			if (hDist < tree.warningDist * 0.7f) {
				popupCentered = true;
				// Scales the gap by SHORT_WARNING / warningDist, using the old warningDist, so it
				// must run before the next line. For example, with warningDist 1600 and a gap of
				// 1000, x drops by 1000 - 500, leaving a gap of 500.
				treeWorldPos.x -= hDist - (SHORT_WARNING / (float) tree.warningDist * hDist);
				tree.warningDist = (int) SHORT_WARNING;
				text.setString(message + "\n\n" + message2);
			}
		} else if (!treeReleased){
			// Compared with the count taken at begin, so only a throw made during this step
			// releases the tree.
			if (foodsThrown > initialFoodsThrown) {
				// Leaves the gap at exactly HOLD_DIST, so the tree arrives at the same distance
				// whenever the player throws.
				treeWorldPos.x -= hDist - HOLD_DIST;
				treeReleased = true;
			} else if (hDist < HOLD_DIST) {
				// Pushes the tree back so the gap never falls below HOLD_DIST while the step waits
				// for a throw.
				treeWorldPos.x += HOLD_DIST - hDist;
			}
		} else if (hDist < 0) {
			complete = true;
		}
	}
}
