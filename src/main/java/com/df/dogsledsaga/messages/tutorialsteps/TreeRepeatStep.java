/*
 * Finds the tagged Team and Tree, turns off the tree's tallOnly flag, sets warningDist to 1600 and
 * queues a tree position 2100 ahead of the team. On each update, once the tree's x is behind the
 * team's x and its position queue is empty, another position is queued 1900 ahead.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.track.trackEntities.Tree;
import com.df.dogsledsaga.c.worldpos.WorldPos;

/**
 * A step that queues another tree ahead of the team once the current one has passed.
 */
public class TreeRepeatStep extends BasicTutorialMessageStep {
	private WorldPos teamTPos, treeTPos;
	private Tree tree;

	public TreeRepeatStep(String message) {
		super(message);
	}

	@Override
	public void begin(World world) {
		super.begin(world);

		teamTPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);

		Entity e = world.getSystem(TagManager.class).getEntity("Tree");
		tree = e.getComponent(Tree.class);
		tree.warningDist = 1600;
		tree.tallOnly = false;
		tree.positions.add(teamTPos.x + 2100);

		treeTPos = e.getComponent(WorldPos.class);
	}

	@Override
	public void update(World world) {
		// Both conditions are needed, so at most one position is queued after the first, and only
		// after the current tree has passed.
		if (treeTPos.x < teamTPos.x && tree.positions.size == 0) {
			tree.positions.add(teamTPos.x + 1900);
		}
	}
}
