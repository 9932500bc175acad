/*
 * Moves trees along the track relative to the team's world position. Each tree raises its warning
 * popup while it is between 0 and its warning distance ahead. A tree is moved to its next queued
 * world position once it scrolls off the left, or as it approaches while trees are being skipped.
 * On each move it may switch to another tree type drawn from a shared shuffle bag, and its skew
 * animation is reset. While that animation is active, it bends the treetop and then settles back.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.track.trackEntities.Popup;
import com.df.dogsledsaga.c.track.trackEntities.Tree;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class TreeSystem extends GamePausableProcessingSystem {
	/**
	 * Static, so every new TreeSystem replaces the bag shared by all instances.
	 */
	public static ShuffleBag treeTypeBag;
	
	ComponentMapper<Tree> tMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<WorldPos> tpMapper;
	ComponentMapper<Popup> puMapper;
	ComponentMapper<Position> pMapper;
	
	private WorldPos teamWorldPos;
	private boolean skipTrees;
	

	public TreeSystem() { this(null); }

	public TreeSystem(IPausableScreen raceScreen) {
		super (Aspect.one(Tree.class), raceScreen);
		
		treeTypeBag = new ShuffleBag();
		treeTypeBag.add(0, 4);
		treeTypeBag.add(1, 1);
	}

	@Override
	protected void begin() {
		if (teamWorldPos == null) teamWorldPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);
	}
	
	@Override
	protected void process(int e) {
		Tree tree = tMapper.get(e);
		WorldPos worldPos = tpMapper.get(e);
		Popup popup = puMapper.get(e);
		Position position = pMapper.get(e);
		
		float dist = worldPos.x - teamWorldPos.x;
		
		// Signs
		popup.show = Range.check(dist, 0, tree.warningDist) && worldPos.x > 0 && !skipTrees;
		// Passing warningDist as the start and 0 as the end makes progress grow as dist shrinks
		// toward the team, which drives the popup's slide in PopupsSystem.
		popup.prog = Range.toScale(dist, tree.warningDist, 0);
		
		// While skipping, a tree inside the warning distance but still more than 426 units ahead
		// is either replaced by its next position or pushed 200 units further ahead.
		boolean skipNow = skipTrees && dist < tree.warningDist && dist > 426;
		
		if ((position.x < -333 || skipNow) && tree.positions.size > 0) {
			worldPos.x = tree.positions.removeIndex(0);
			Display display = dMapper.get(e);
			int lastType = tree.treeType;
			// tallOnly trees always use type 0. Sprites are swapped only when the type changes,
			// and the new type's top skew is cleared first.
			tree.treeType = tree.tallOnly ? 0 : treeTypeBag.grab();
			if (tree.treeType != lastType) {
				tree.treeTops[tree.treeType].setSkew(0);
				display.displayable = tree.treeSprites[tree.treeType];
				display.displayable.setLightenColor(Color.BLACK);
			}
			tree.skewAnimActive = false;
			tree.skewAnimTimer = 0;
		} else if (skipNow) {
			worldPos.x += 200;
		} 
		
		if (tree.skewAnimActive) {
			tree.skewAnimTimer += world.delta;				
			float prog = tree.skewAnimTimer/Tree.SKEW_ANIM_DUR; 
			// Clamping progress to 0..1 keeps the ease input in range when the timer overruns
			// SKEW_ANIM_DUR; the tick that reaches progress 1 also ends the animation.
			float skewAmp = MathUtils.sin(Interpolation.backOut.apply(Range.clamp(prog)) * MathUtils.PI) * Tree.SKEW_ANIM_RANGE;
			tree.treeTops[tree.treeType].setSkew(skewAmp);
			if (prog >= 1) tree.skewAnimActive = false;
		} else {
			// Inactive trees are held at zero skew every tick.
			tree.skewAnimTimer = 0;
			tree.treeTops[tree.treeType].setSkew(0);
		}
	}
}
