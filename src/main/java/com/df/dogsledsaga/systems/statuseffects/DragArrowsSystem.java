/*
 * Drives the drag-arrow indicator drawn above a racing dog from the RaceDog drag fields. Each
 * frame it picks a state. Only when the state changes does it reset the timer, choose which arrow
 * sprites are visible, and attach or detach the arrow sprite on the DogBody's DRAG_ARROWS layer.
 * It then animates position, scale and alpha for the current state from stateTime.
 */
package com.df.dogsledsaga.systems.statuseffects;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.statuseffects.DragArrows;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class DragArrowsSystem extends GamePausableProcessingSystem {
	private static final float FADE_OUT_DUR = 0.1f;
	private static final float UNDER_ANIM_DUR = 0.2f;
	/**
	 * Scratch colour shared by every entity and branch; each use overwrites it before passing it
	 * on.
	 */
	private static final Color tmpColor = new Color();
	ComponentMapper<DragArrows> daMapper;
	ComponentMapper<DogBody> dbMapper;
	ComponentMapper<RaceDog> rdMapper;

	public DragArrowsSystem(IPausableScreen screen) {
		super(Aspect.all(DragArrows.class), screen);
	}

	@Override
	protected void process(int e) {
		DragArrows arrows = daMapper.get(e);
		RaceDog dog = rdMapper.get(e);
		DragArrows.State prevState;
		boolean wasDragState = ((prevState = arrows.state) == DragArrows.State.DRAG_RIGHT) || (prevState == DragArrows.State.DRAG_LEFT);

		// Forcing prevState to HOLDING makes the change block below run on every frame that
		// dragDir is nonzero, so stateTime restarts from zero each such frame and the drag
		// animation starts over.
		if ((dog.dragDir != 0)) {
			prevState = DragArrows.State.HOLDING;
			arrows.state = (dog.dragDir == 1) ? DragArrows.State.DRAG_RIGHT : DragArrows.State.DRAG_LEFT;

		} else if (arrows.stateTime > (2f / 3f) || !wasDragState) {
			if (dog.dragging) arrows.state = DragArrows.State.HOLDING;
			else if (arrows.state == DragArrows.State.FADE_OUT && arrows.stateTime > FADE_OUT_DUR) arrows.state = DragArrows.State.OFF;
			else if (arrows.state != DragArrows.State.OFF) arrows.state = DragArrows.State.FADE_OUT;
		}

		if (prevState != arrows.state) {
			arrows.stateTime = 0;
			DogBody body = dbMapper.get(e);

			// Both side arrows are hidden first, so only the one matching the new drag direction
			// is shown again below.
			arrows.leftArrowNS.setSpriteVisible(0, false);
			arrows.rightArrowNS.setSpriteVisible(0, false);

			// In ns, sprite 0 is the left arrow and sprite 1 the right, as the DRAG_LEFT and
			// DRAG_RIGHT cases show.
			switch (arrows.state) {
			case OFF:
				body.display.setSprite(DogBody.NSLayer.DRAG_ARROWS.ordinal(),null);
				break;
			case HOLDING:
				arrows.ns.setSpriteVisible(0, true);
				arrows.ns.setSpriteVisible(1, true);
				break;
			case DRAG_LEFT:
				arrows.ns.setSpriteVisible(0, true);
				arrows.ns.setSpriteVisible(1, false);
				arrows.leftArrowNS.setSpriteVisible(0, true);
				break;
			case DRAG_RIGHT:
				arrows.ns.setSpriteVisible(0, false);
				arrows.ns.setSpriteVisible(1, true);
				arrows.rightArrowNS.setSpriteVisible(0, true);
				break;
			}

			if (arrows.state != DragArrows.State.OFF) {
				body.display.setSprite(DogBody.NSLayer.DRAG_ARROWS.ordinal(), arrows.ns);
				// Anchors the arrows at the horizontal centre and top edge of the dog's current
				// frame; for example, a 24×16 frame gives (12, 16).
				int x = (int) (body.currentAnimatedSprite.getWidth() / 2f);
				int y = (int) body.currentAnimatedSprite.getHeight();
				body.display.setSpritePos(DogBody.NSLayer.DRAG_ARROWS.ordinal(), x, y);
				// Red when enabled and light gray otherwise; HOLDING and FADE_OUT re-tint every
				// frame with the same choice.
				arrows.ns.setColor((arrows.enabled) ? CommonColor.CURSOR_RED.get() : Color.LIGHT_GRAY);
				arrows.ns.setLightenColor(Color.BLACK);
			}
		}

		arrows.stateTime += world.delta;

		float animProg;
		switch (arrows.state) {
		case DRAG_RIGHT:
			// The right arrow eases out from REST_POS to OUT_POS over the first 1/6 s and then
			// stays at OUT_POS.
			animProg = Interpolation.pow3Out.apply(Range.limit(Range.toScale(arrows.stateTime, 0f, 1f / 6f), 0, 1));
			arrows.ns.setSpriteX(1, Range.toRange(animProg, DragArrows.REST_POS, DragArrows.OUT_POS));

			animProg = Range.clamp(Range.toScale(arrows.stateTime, 0f, UNDER_ANIM_DUR));
			// The under arrow grows from scale 1 to 2 over UNDER_ANIM_DUR. With animProg 0.5,
			// sineOut gives about 0.71; times 1.5 that is above 1, so the scale has already
			// reached 2.
			arrows.rightArrowUnder
					.setScale(Range.toRange(Range.clamp(Interpolation.sineOut.apply(animProg) * 1.5f), 1f, 2f));
			// Alpha is three times (1 − animProg³), clamped, so it stays fully opaque until
			// animProg passes about 0.87 and reaches 0 at the end.
			tmpColor.set(Color.WHITE).a = Range
					.clamp(Range.toRange(Interpolation.pow3In.apply(animProg), 1f, 0f) * 3f);
			arrows.rightArrowUnder.setColor(tmpColor);
			arrows.rightArrowUnder.setLightenColor(Color.WHITE);
			break;
		case DRAG_LEFT:
			animProg = Interpolation.pow3Out.apply(Range.limit(Range.toScale(arrows.stateTime, 0f, 1f / 6f), 0, 1));
			// Mirrors DRAG_RIGHT with negated positions; subtracting arrowWidth keeps the left
			// arrow's far edge at the mirrored spot.
			arrows.ns.setSpriteX(0, Range.toRange(animProg, -DragArrows.REST_POS, -DragArrows.OUT_POS) - arrows.arrowWidth);
			
			animProg = Interpolation.linear.apply(Range.clamp(Range.toScale(arrows.stateTime, 0f, UNDER_ANIM_DUR)));

			float s = Range.toRange(Range.clamp(Interpolation.sineOut.apply(animProg) * 1.5f), 1f, 2f);
			// A negative x scale flips the under arrow to face left.
			arrows.leftArrowUnder.setScale(-s, s);
			tmpColor.set(Color.WHITE).a = Range
					.clamp(Range.toRange(Interpolation.pow3In.apply(animProg), 1f, 0f) * 3f);
			arrows.leftArrowUnder.setColor(tmpColor);
			arrows.leftArrowUnder.setLightenColor(Color.WHITE);			
			break;
		case HOLDING:
			// Loops every 0.4 s because mod 1 wraps the scaled time; for example, stateTime 0.5
			// scales to 1.25, which wraps to 0.25.
			animProg = Interpolation.pow2.apply(Range.mod(Range.toScale(arrows.stateTime, 0f, 0.4f), 1f));

			arrows.ns.setSpriteX(0, Range.toRange(animProg, 0f, -4f) - arrows.arrowWidth);
			// Each cycle, both arrows move up to 4 px outward from their rest spots.
			arrows.ns.setSpriteX(1, Range.toRange(animProg, 0f, 4f));

			tmpColor.set((arrows.enabled) ? CommonColor.CURSOR_RED.get() : Color.LIGHT_GRAY);
			// Fully opaque for the first two thirds of the eased cycle, then fades to 0 as
			// animProg nears 1.
			tmpColor.a = Range.clamp(3f * (1f - animProg));
			arrows.ns.setColor(tmpColor);
			break;
		case FADE_OUT:
			tmpColor.set((arrows.enabled) ? CommonColor.CURSOR_RED.get() : Color.LIGHT_GRAY);
			// A linear fade over FADE_OUT_DUR; for example, stateTime 0.05 gives alpha 0.5. Once
			// stateTime passes 0.1 s, the next frame switches to OFF.
			tmpColor.a = 1f - Range.limit(arrows.stateTime / FADE_OUT_DUR, 0, 1);
			arrows.ns.setColor(tmpColor);
			break;
		}
	}

}
