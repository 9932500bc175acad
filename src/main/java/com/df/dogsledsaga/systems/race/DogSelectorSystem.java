/*
 * Drives the on-screen marker over the player's selected dog. begin looks up the input overseer
 * and team by tag and, the first time the onscreen selector is enabled, creates the selector
 * entity and caches each dog's position, width and drag arrows in "Dogs" group order.
 * processSystem glides the marker to the selected dog with a back-out ease, then switches its icon
 * between arrow and dot frames depending on how long it has been still. The caches are indexed by
 * controlOverseer.dogSelectIdx, so that index must match the group order.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.statuseffects.DragArrows;
import com.df.dogsledsaga.c.team.DogSelector;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.enums.ZList;

@Wire
public class DogSelectorSystem extends BaseSystem {
	private RaceInputOverseer controlOverseer;
	private Entity selectorEntity;
	private FloatArray dogWidths;
	private Array<Position> dogPositions;
	private Array<DragArrows> dogDragArrows;
	/**
	 * Set once the selector entity and dog caches exist, so they are built only once even though
	 * begin runs every frame.
	 */
	private boolean initialized;
	private Team team;
	private Interpolation backOut = Interpolation.backOut;
	
	ComponentMapper<DogSelector> dsMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	TagManager tagManager;
	GroupManager groupManager;
	
	@Override
	protected void begin() {
		if (controlOverseer == null) {
			controlOverseer = tagManager.getEntity("RaceInputOverseer").getComponent(RaceInputOverseer.class);
		}
		if (controlOverseer.showOnscreenSelector && !initialized) {
			selectorEntity = createSelector(world);
			dsMapper.get(selectorEntity).selectedDogIndex = controlOverseer.dogSelectIdx;
			ImmutableBag<Entity> dogEntities = groupManager.getEntities("Dogs");
			dogPositions = new Array<>(dogEntities.size());
			dogWidths = new FloatArray(dogEntities.size());
			dogDragArrows = new Array<>(dogEntities.size());
			// Cache order defines which index each dog gets; processSystem looks dogs up by
			// selection index in these arrays.
			for (Entity e : dogEntities) {
				dogPositions.add(pMapper.get(e));
				dogWidths.add(dMapper.get(e).displayable.getWidth());
				dogDragArrows.add(e.getComponent(DragArrows.class));
			}
			initialized = true;
		}
		// The "Team" tag is checked each frame until it is registered, since it may not exist when
		// this system first runs.
		if (team == null && tagManager.isRegistered("Team")) {
			Entity e = tagManager.getEntity("Team");
			team = e.getComponent(Team.class);
		}
	}
	
	@Override
	protected void processSystem() {
		if (selectorEntity != null) {
			Display display = dMapper.get(selectorEntity);
			DogSelector selector = dsMapper.get(selectorEntity);
			// This value stands only when the onscreen selector is off, where it is always false;
			// otherwise it is replaced below by a check that also hides the marker while the
			// selected dog's drag arrows are not OFF.
			display.visible = team.raceActive && controlOverseer.showOnscreenSelector && !selector.hide && !controlOverseer.blockOncreenSelector;
			if (controlOverseer.showOnscreenSelector) {
				Position position = pMapper.get(selectorEntity);
				display.visible = team.raceActive && dogDragArrows.get(controlOverseer.dogSelectIdx).state == DragArrows.State.OFF
						&& !selector.hide && !controlOverseer.blockOncreenSelector;
				// A new selection starts a move from wherever the marker is now, even mid-move,
				// and restarts the position timer.
				if (selector.selectedDogIndex != controlOverseer.dogSelectIdx) {
					selector.positionState = DogSelector.PositionState.MOVING;
					selector.moveStartX = position.x;
					selector.moveStartY = position.y;
					selector.selectedDogIndex = controlOverseer.dogSelectIdx;
					selector.posStateTime = 0;
				}
				else if (selector.positionState == DogSelector.PositionState.MOVING && selector.posStateTime > 0.15f) {
					selector.positionState = DogSelector.PositionState.STILL;
					selector.posStateTime = 0;
				}
				Position destDogPos = dogPositions.get(selector.selectedDogIndex);
				// Centres the marker over the dog and 32 units above it, e.g. dog width 40 and
				// marker width 10 give an x offset of 15.
				float destX = destDogPos.x + (dogWidths.get(selector.selectedDogIndex) - selector.display.getWidth()) / 2f;
				float destY = destDogPos.y + 32f;
				float x = destX;
				float y = destY;
				if (selector.positionState == DogSelector.PositionState.MOVING) {
					float animProg = Range.limit((selector.posStateTime) / 0.15f, 0, 1f);
					// backOut overshoots the destination slightly and settles on it at animProg 1.
					x = backOut.apply(selector.moveStartX, destX, animProg);
					y = backOut.apply(selector.moveStartY, destY, animProg);
				}
				position.set(x, y);
				// Each icon frame lasts 1/30 s, so a 4-frame icon takes about 0.133 s to change
				// shape.
				float iconAnimDur = 0.033333335f * selector.display.getNumFrames();
				float timeSinceSelectorMoving = selector.positionState == DogSelector.PositionState.MOVING ? 0f : selector.posStateTime;
				// The icon is an arrow while moving and for the first second at rest, then turns
				// into a dot.
				boolean shouldBeArrow = timeSinceSelectorMoving < 1f;
				
				// Transitional states are entered only from the opposite shape, and they finish
				// into the resting shape once the full frame animation has played.
				DogSelector.IconState prevIconState = selector.iconState;
				if (prevIconState != DogSelector.IconState.ARROW
						&& prevIconState != DogSelector.IconState.TO_ARROW
						&& shouldBeArrow) {
					selector.iconState = DogSelector.IconState.TO_ARROW;
				}
				else if (!shouldBeArrow && prevIconState != DogSelector.IconState.DOT && prevIconState != DogSelector.IconState.TO_DOT) {
					selector.iconState = DogSelector.IconState.TO_DOT;
				}
				else if (prevIconState == DogSelector.IconState.TO_ARROW && selector.iconStateTime >= iconAnimDur) {
					selector.iconState = DogSelector.IconState.ARROW;
				}
				else if (prevIconState == DogSelector.IconState.TO_DOT && selector.iconStateTime >= iconAnimDur) {
					selector.iconState = DogSelector.IconState.DOT;
				}
				
				if (prevIconState != selector.iconState) {
					// Frame 0 is the arrow end and frame 3 the dot end: TO_DOT counts up from 0
					// and TO_ARROW counts down from 3.
					if (selector.iconState == DogSelector.IconState.TO_DOT || selector.iconState == DogSelector.IconState.ARROW) {
						selector.display.setCurrentFrame(0);
					}
					else { //if TO_ARROW or DOT
						selector.display.setCurrentFrame(3);
					}
					selector.iconStateTime = 0;
				}
				
				switch (selector.iconState) {
					case TO_ARROW:
						// E.g. iconStateTime 0.05 gives floor(1.5) = 1, so frame 2.
						selector.display.setCurrentFrame(3 - (int)Math.floor(selector.iconStateTime / 0.033333335f));
						break;
					case TO_DOT:
						selector.display.setCurrentFrame((int)Math.floor(selector.iconStateTime / 0.033333335f));
						break;
					case ARROW:
					case DOT:
				}
				
				// Timers advance after use, so the first frame of a new state is drawn at time 0.
				selector.iconStateTime += world.delta;
				selector.posStateTime += world.delta;
			}
		}
	}
	
	private static Entity createSelector(World world) {
		Entity e = world.createEntity();
		EntityEdit ee = e.edit();
		DogSelector selector = ee.create(DogSelector.class);
		Display display = ee.create(Display.class);
		display.displayable = selector.display;
		display.z = ZList.TEAM;
		Position position = ee.create(Position.class);
		world.getSystem(TagManager.class).register("DogSelector", e);
		return e;
	}
}
