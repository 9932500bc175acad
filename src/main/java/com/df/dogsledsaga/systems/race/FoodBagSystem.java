/*
 * Animates the race food bag display: the bag fades and slides in or out as the race becomes
 * active or inactive, and queued bone additions and removals play one at a time on the slot
 * sprites. Other code queues changes through additionsQueued, removalsQueued, hide and emptyFlash;
 * each frame this system starts at most one queued removal and one queued addition once the
 * previous animation of that kind has ended. Each slot is a nested sprite with shadow, outline and
 * bone layers, and the static helpers set a slot's full or empty look at once, without animation.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class FoodBagSystem extends GamePausableProcessingSystem {
	private static final float boneAnimDist = 16f;
	/**
	 * Layer indices inside each slot's NestedSprite.
	 */
	private static final int SHADOW = 0, OUTLINE = 1, BONE = 2; //indices
	private static final float visibilityAnimDur = 0.25f; //in seconds
	private static final float boneRestingY = 2f;
	private Team team;
	
	ComponentMapper<FoodBag> fbMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	
	public FoodBagSystem(IPausableScreen raceScreen) {
		super(Aspect.all(FoodBag.class), raceScreen);
	}
	
	@Override
	protected void begin() {
		if (team == null) team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
	}
	
	@Override
	protected void process(int e) {
		FoodBag foodBag = fbMapper.get(e);
		Display display = dMapper.get(e);
		float d = world.getDelta();
		boolean prevVisible = foodBag.visible;
		foodBag.visible = team.raceActive && !foodBag.hide;
		// Any visibility change restarts the quarter-second transition timer.
		if (prevVisible != foodBag.visible) foodBag.visibleStateTime = 0f;
		// A bag that has just been hidden stays drawn for 0.25 s so its fade-out can play.
		boolean active = foodBag.visible || foodBag.visibleStateTime < visibilityAnimDur;
		display.visible = active;
		if (active) {
			if (foodBag.visibleStateTime < visibilityAnimDur) {
				float prog = Range.limit((foodBag.visibleStateTime + world.delta) / visibilityAnimDur, 0, 1);
				if (foodBag.visible) {
					display.alpha = Interpolation.fade.apply(0, 1, prog);
					// On appearing, pivotY eases from 16 to 0 with a slight overshoot; on hiding
					// it eases back out to 16.
					display.pivotY = Interpolation.backOut.apply(16, 0, prog);
				}
				else {
					display.alpha = Interpolation.fade.apply(1, 0, prog);
					display.pivotY = Interpolation.backIn.apply(0, 16, prog);
				}
			}
			foodBag.visibleStateTime += world.delta;
			if (foodBag.removalTimer > 0) {
				foodBag.removalTimer -= d;
				float prog = 1f - foodBag.removalTimer/FoodBag.REMOVAL_INTERVAL;
				// Over the removal interval the bone lifts from 2 to 18 above its slot with a
				// back-in ease.
				float boneY = Interpolation.backIn.apply(boneRestingY, boneAnimDist + boneRestingY, prog);
				NestedSprite ns = foodBag.slotNSArray.get(foodBag.indexToRemove);
				ns.setSpriteY(BONE, boneY);
				ns.getSprite(BONE).setColor(1, 1, 1, Range.limit(Range.toRange((1f - prog) * 4f, 0, 1), 0, 1));
				// When the removal ends, the slot's red shadow becomes the empty colour, unless
				// the empty flash is holding empty slots red.
				if (foodBag.removalTimer <= 0 && !foodBag.emptyFlashActivated) {
					foodBag.slotNSArray.get(foodBag.indexToRemove).getSprite(SHADOW).setColor(FoodBag.shadowColorEmpty);
				}
			}
			else if (foodBag.removalsQueued > 0) {
				// A queued removal that meets a queued addition cancels it: both counters drop by
				// one and nothing animates.
				if (foodBag.additionsQueued > 0) {
					foodBag.additionsQueued -= 1;
				}
				else {
					foodBag.removalTimer = FoodBag.REMOVAL_INTERVAL;
					int index = foodBag.count - 1;
					// E.g. count 3 empties slot index 2, marks its shadow red and lowers count to
					// 2; the bone then animates away in that slot.
					if (Range.check(index, 0f, foodBag.slotNSArray.size - 1)) {
						foodBag.count = Range.limit(index, 0, foodBag.capacity);
						foodBag.indexToRemove = foodBag.count;
						setSlotFull(foodBag.slotNSArray.get(foodBag.indexToRemove), false);
						foodBag.slotNSArray.get(foodBag.indexToRemove).getSprite(SHADOW).setColor(FoodBag.shadowColorRed);
					}
				}
				foodBag.removalsQueued -= 1;
			}
			if (foodBag.additionTimer > 0) {
				foodBag.additionTimer -= d;
				float prog = 1f - foodBag.additionTimer/FoodBag.ADDITION_INTERVAL;
				// An added bone drops from 14 above to its resting y in the newest filled slot,
				// slot count - 1.
				float boneY = Interpolation.backOut.apply(boneRestingY - boneAnimDist, boneRestingY, prog);
				int index = foodBag.count - 1;
				if (Range.check(index, 0f, foodBag.slotNSArray.size - 1)) {
					NestedSprite ns = foodBag.slotNSArray.get(index);
					ns.setSpriteY(BONE, boneY);
					ns.getSprite(BONE).setColor(1, 1, 1, Range.limit(Range.toRange(4f * prog, 0, 1), 0, 1));
				}
			}
			else if (foodBag.additionsQueued > 0) {
				// An unfinished removal animation is cut short and its bone reset to rest and
				// opaque white, so it does not keep animating.
				if (foodBag.removalTimer > 0) {
					foodBag.removalTimer = 0;
					NestedSprite ns = foodBag.slotNSArray.get(foodBag.indexToRemove);
					ns.setSpritePos(BONE, 2, 2);
					ns.getSprite(BONE).setColor(Color.WHITE);
				}
				// Fills the slot at index count, so count must be below capacity here; count is
				// then raised and clamped to capacity.
				setSlotFull(foodBag.slotNSArray.get(foodBag.count), true);
				DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.FOODBAGADD);
				foodBag.additionTimer = FoodBag.ADDITION_INTERVAL;
				foodBag.count = Range.limit(foodBag.count + 1, 0, foodBag.capacity);
				foodBag.additionsQueued -= 1;
			}
			// The activated flag makes each recolouring happen once per change of emptyFlash
			// rather than every frame.
			if (foodBag.emptyFlash && !foodBag.emptyFlashActivated) {
				for (int i = foodBag.count; i < foodBag.capacity; i++) {
					foodBag.slotNSArray.get(i).getSprite(SHADOW).setColor(FoodBag.shadowColorRed);
				}
				foodBag.emptyFlashActivated = true;
			}
			else if (!foodBag.emptyFlash && foodBag.emptyFlashActivated) {
				for (int i = 0; i < foodBag.capacity; i++) {
					foodBag.slotNSArray.get(i).getSprite(SHADOW).setColor(i < foodBag.count ? FoodBag.shadowColorFull : FoodBag.shadowColorEmpty);
				}
				foodBag.emptyFlashActivated = false;
			}
		}
	}
	
	/**
	 * Sets the bag's look instantly, including bone visibility, for every slot up to capacity;
	 * count is stored without clamping.
	 */
	public static void setFoodbagCount(int count, FoodBag foodBag) {
		for (int i = 0; i < foodBag.capacity; i++) {
			setSlotFull(foodBag.slotNSArray.get(i), i < count, true);
		}
		foodBag.count = count;
	}
	
	public static void setSlotFull(NestedSprite slotNS, boolean full) {
		setSlotFull(slotNS, full, false);
	}
	
	/**
	 * setBoneVis false leaves the bone layer alone, so the animated paths can fade it themselves;
	 * full slots shift the outline by 2,2.
	 */
	public static void setSlotFull(NestedSprite slotNS, boolean full, boolean setBoneVis) {
		if (full) {
			slotNS.getSprite(SHADOW).setColor(FoodBag.shadowColorFull);
			slotNS.getSprite(OUTLINE).setColor(FoodBag.outlineColorFull);
			slotNS.setSpritePos(OUTLINE, 2, 2);
			if (setBoneVis) slotNS.getSprite(BONE).setColor(Color.WHITE);
		}
		else {
			slotNS.getSprite(SHADOW).setColor(FoodBag.shadowColorEmpty);
			slotNS.getSprite(OUTLINE).setColor(FoodBag.outlineColorEmpty);
			slotNS.setSpritePos(OUTLINE, 0, 0);
			if (setBoneVis) slotNS.getSprite(BONE).setColor(Color.CLEAR);
		}
	}
}
