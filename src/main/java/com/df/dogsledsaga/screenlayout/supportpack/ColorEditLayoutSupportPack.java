/*
 * Builds a color editor screen where three HSV sliders drive a preview quad. Hardcode bindings
 * attach behaviour to layout elements: each hitbox becomes a button that steps or drags its
 * channel, and the value labels, slider handles and preview area each register a listener
 * component. A shared state system holds the raw integer HSV values. Every change through
 * setValForField, stepField or setTargetHSV calls invalidate, which recomputes the color and
 * stamps the current frame; the system then runs each listener whose stamp differs, so everything
 * refreshes once per change. The bindings fetch the system with world.getSystem, so addSystems
 * must put it in the world configuration.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;

import org.jetbrains.annotations.NonNls;

public class ColorEditLayoutSupportPack extends LayoutSupportPack {
	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "color-edit";
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
		// Each channel gets a hitbox binding, which also positions that channel's handle, and a
		// value label binding.
		bindings.addAction(Element.hue_hitbox, new HitboxHardcodeBinding(HSVField.H));
		bindings.addAction(Element.sat_hitbox, new HitboxHardcodeBinding(HSVField.S));
		bindings.addAction(Element.val_hitbox, new HitboxHardcodeBinding(HSVField.V));
		bindings.addAction(Element.hue_value, new ValueBindings(HSVField.H));
		bindings.addAction(Element.sat_value, new ValueBindings(HSVField.S));
		bindings.addAction(Element.val_value, new ValueBindings(HSVField.V));
		bindings.addAction(Element.color_target_area, getColorTargetBinding());
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));
		return bindings;
	}

	/**
	 * Replaces the preview element's displayable with a quad sized from its custom display data
	 * and registers a listener that recolors the quad. It then seeds random HSV values; each seed
	 * call invalidates, so the new listener, still stamped -1, recolors on the next process pass.
	 */
	protected LayoutHardcodeBindings.ElementHardcodeBinding getColorTargetBinding() {
		return new LayoutHardcodeBindings.ElementHardcodeBinding() {

			@Override
			public boolean act(final World world, int dataID, final int elementID) {
				CustomDisplayData customDisplayData = LayoutSupportPack.getComponent(world, CustomDisplayData.class, dataID);
				Display display = LayoutSupportPack.getComponent(world, Display.class, elementID);
				final Quad quad = new Quad(customDisplayData.w, customDisplayData.h);
				display.displayable = quad;

				EntityEdit e = world.edit(elementID);
				ColorEditLayoutStateSystem.ColorEditStateListener colorEditStateListener = e.create(ColorEditLayoutStateSystem.ColorEditStateListener.class);
				colorEditStateListener.action = new ColorEditLayoutStateSystem.ColorEditStateListener.Action() {
					@Override
					public void act(ColorEditLayoutStateSystem system) {
						quad.setColor(system.getColor());
					}
				};

				ColorEditLayoutStateSystem system = world.getSystem(ColorEditLayoutStateSystem.class);
				// For example, a random 0.5 for hue becomes raw (int)(0.5 * 359) = 179.
				system.setValForField(HSVField.H, Rand.range(1f));
				system.setValForField(HSVField.S, Rand.range(1f));
				system.setValForField(HSVField.V, Rand.range(1f));

				return true;
			}
		};
	}


	public static void addSystems(WorldConfigurationBuilder configBuilder) {
		configBuilder.with(
			new ColorEditLayoutStateSystem()
		);
	}

	@Wire
	public static class ColorEditLayoutStateSystem extends IteratingSystem {

		ComponentMapper<ColorEditStateListener> ceslMapper;

		/**
		 * frameCount counts begin calls; lastValidFrameIndex is the frame of the latest change,
		 * with -1 meaning none yet.
		 */
		int frameCount, lastValidFrameIndex = -1;

		float[] targetHSV = new float[3];

		int[] rawHSV = new int[3];

		Color resultingColor = new Color();

		ColorApplyAction applyAction = new ColorApplyAction();
		HSVField[] hsvFields = HSVField.values();

		public ColorEditLayoutStateSystem() {
			super(Aspect.all(ColorEditStateListener.class));
		}

		@Override
		protected void begin() {
			// If nothing has invalidated before the first pass, frame 0 is treated as valid so
			// listeners still stamped -1 run once.
			if (lastValidFrameIndex == -1)
				lastValidFrameIndex = frameCount; // this is the only time i'll store a frame and call it valid outside of invalidate

			frameCount++;
		}

		@Override
		protected void process(int id) {
			ColorEditStateListener listener = ceslMapper.get(id);

			// A listener acts only when its stamp lags the system's, so several changes in one
			// frame cause a single refresh.
			if (listener.lastValidFrameIndex != lastValidFrameIndex) {
				listener.action.act(this);
				listener.lastValidFrameIndex = lastValidFrameIndex;
			}
		}

		/**
		 * Marks the current frame as the last valid one so listeners refresh, then recomputes the resulting color.
		 */
		public void invalidate() {
			lastValidFrameIndex = frameCount;

			for (HSVField field : hsvFields) {
				// Raw values are normalised, with hue scaled to degrees. For example, raw hue 180
				// gives 180 / 359 * 360 ≈ 180.5, and raw saturation 50 gives 0.5.
				targetHSV[field.ordinal()] = rawHSV[field.ordinal()] / (float) field.getMax() * (field == HSVField.H ? 360 : 1);
			}

			applyAction.apply(targetHSV, resultingColor);
		}

		public Color getColor() {
			return resultingColor;
		}

		public int getValForField(HSVField field) {
			return rawHSV[field.ordinal()];
		}

		public void setValForField(HSVField field, float scale) {
			// The scale is clamped, multiplied by the channel max and truncated; for example, 0.5
			// on saturation gives 50.
			rawHSV[field.ordinal()] = (int) (Range.clamp(scale) * field.getMax());
			invalidate();
		}

		public void stepField(HSVField field, int steps) {
			// The stepped value is limited to 0..max, so a step of +1 on hue at 359 leaves it at
			// 359.
			rawHSV[field.ordinal()] = Range.limit(rawHSV[field.ordinal()] + steps, 0, field.getMax());
			invalidate();
		}

		public void setTargetHSV(float [] targetHSV) {
			this.targetHSV = targetHSV;
			for (HSVField field : hsvFields) {
				// Inverse of the conversion in invalidate: hue arrives in degrees, saturation and
				// value in 0..1. For example, hue 180 gives (180 / 360) * 359 = 179.5, truncated
				// to 179.
				rawHSV[field.ordinal()] = (int) (((targetHSV[field.ordinal()] / (field == HSVField.H ? 360 : 1)) * field.getMax()));
			}
			invalidate();
		}

		/**
		 * Receives the hsv array with hue in degrees, as filled by invalidate.
		 */
		public static class ColorApplyAction {
			public void apply(float [] hsv, Color targetColor) {
				ColorUtils.HSVtoRGB(targetColor, hsv);
			}
		}

		public static class ColorEditStateListener extends Component {
			public Action action;
			/**
			 * Starts at -1 so a new listener never matches a stamp set after the first begin.
			 */
			public int lastValidFrameIndex = -1;

			public abstract static class Action {
				public abstract void act(ColorEditLayoutStateSystem system);
			}
		}
	}

	/**
	 * Shows the channel's raw integer, not the normalised value, in the element's text.
	 */
	private class ValueBindings extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final HSVField field;

		public ValueBindings(HSVField field) {this.field = field;}

		@Override
		public boolean act(final World world, int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);
			ColorEditLayoutStateSystem.ColorEditStateListener colorEditStateListener = e.create(ColorEditLayoutStateSystem.ColorEditStateListener.class);
			colorEditStateListener.action = new ColorEditLayoutStateSystem.ColorEditStateListener.Action() {
				@Override
				public void act(ColorEditLayoutStateSystem system) {
					int val = system.getValForField(field);
					LayoutSupportPack.getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text.setString(String.valueOf(val));
				}
			};
			return true;
		}
	}

	@SuppressWarnings("NumericCastThatLosesPrecision")
	private class HitboxHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

		final HSVField hsvField;

		public HitboxHardcodeBinding(HSVField hsvField) {
			this.hsvField = hsvField;
		}

		@Override
		public boolean act(final World world, int dataID, int elementID) {
			Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
			button.action = new ButtonAction() {

				float downTime; // make a flash area if its a quick tap, otherwise slide it if it's a hold
				final float holdThresh = .25f;

				@Override
				public void act() {
					// A press shorter than the threshold steps the value one unit toward the
					// tapped side. For example, saturation 30 (0.3) tapped at 0.6 of the width
					// becomes 31; tapped at 0.2 it becomes 29.
					if (downTime < holdThresh) {
						float x = getLocalX();

						ColorEditLayoutStateSystem system = world.getSystem(ColorEditLayoutStateSystem.class);
						float valScale = (float) system.getValForField(hsvField) / (float) hsvField.getMax();
						float tapScale = x / button.rectangle.getWidth();
						system.stepField(hsvField, valScale < tapScale ? 1 : -1);
					}
				}

				@Override
				public void setDown(boolean b) {
					super.setDown(b);
					// Resetting on both press and release makes each press time its own duration.
					downTime = 0f;
				}

				@Override
				public void drag(float dX, float dY) {
					super.drag(dX, dY);
					// Pushing downTime to the threshold also makes update treat the gesture as a
					// hold, so the value follows the pointer.
					downTime = holdThresh; // drag does not trigger action
				}

				@Override
				public void update(float delta) {
					super.update(delta);
					// downTime accumulates only while pressed.
					if (button.down)
						downTime += delta;
					else
						downTime = 0f;

					if (downTime >= holdThresh) { // if hold, slide area
						float x = getLocalX();
						ColorEditLayoutStateSystem system = world.getSystem(ColorEditLayoutStateSystem.class);
						float tapScale = x / button.rectangle.getWidth();
						// While held, the value tracks the pointer's fraction of the hitbox width
						// on every update, and blockEnterExit stays raised until the hold ends.
						system.setValForField(hsvField, Range.clamp(tapScale));
						button.blockEnterExit = true;
					} else {
						button.blockEnterExit = false;
					}
				}

				float getLocalX() {
					// Converts the screen pointer X to layout coordinates, then makes it relative
					// to the hitbox's left edge.
					return GameRes.globalToLocalX(Gdx.input.getX()) - button.rectangle.x;
				}
			};
			button.action.setButton(button);

			// Handle elements are found by channel prefix plus "_handle"; Element.valueOf throws
			// if no such constant exists, so prefixes and Element names must agree.
			final QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync handleQuadSync = LayoutSupportPack.getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class,
				LayoutSupportPack.getElementIDForElement(world, Element.valueOf(hsvField.getPrefix() + "_handle")));
			final Display handleDisplay = LayoutSupportPack.getComponent(world, Display.class,
				LayoutSupportPack.getElementIDForElement(world, Element.valueOf(hsvField.getPrefix() + "_handle")));
			// The wiggle display flashes the handle quad and moves its pivot, rather than acting
			// on the hitbox itself.
			button.action.setDisplay(new WiggleButtonDisplay(handleQuadSync.quad.getColor()) {
				@Override
				protected void setFlash(Color color) {
					handleQuadSync.quad.setColor(color);
				}

				@Override
				protected void setPivot(int pivot) {
					handleDisplay.pivotY = pivot;
				}
			});

			// just listen to the target column and update x
			final Position position = LayoutSupportPack.getComponent(world, Position.class, elementID);
			final Position handlePosition = LayoutSupportPack.getComponent(world, Position.class,
				LayoutSupportPack.getElementIDForElement(world, Element.valueOf(hsvField.getPrefix() + "_handle")));
			final Position handleDropPosition = LayoutSupportPack.getComponent(world, Position.class,
				LayoutSupportPack.getElementIDForElement(world, Element.valueOf(hsvField.getPrefix() + "_handle_drop")));

			EntityEdit e = world.edit(elementID);
			ColorEditLayoutStateSystem.ColorEditStateListener colorEditStateListener = e.create(ColorEditLayoutStateSystem.ColorEditStateListener.class);
			colorEditStateListener.action = new ColorEditLayoutStateSystem.ColorEditStateListener.Action() {
				@Override
				public void act(ColorEditLayoutStateSystem system) {
					float scale = (float) system.getValForField(hsvField) / (float) hsvField.getMax();
					// For example, a hitbox at x 40 with width 100 and value raw 25 (scale 0.25)
					// puts both the handle and its drop at x 65.
					handlePosition.x = handleDropPosition.x = (int) (position.x + button.rectangle.width * scale);
				}
			};

			Display positionBarDisplay = LayoutSupportPack.getComponent(world, Display.class, elementID);
			// The hitbox is only an input area, so its own display is hidden.
			positionBarDisplay.visible = false;

			return true;
		}
	}

	enum HSVField {
		/**
		 * max is the highest raw value (hue 0..359, saturation and value 0..100); prefix must
		 * match the Element name stems.
		 */
		H(359, "hue"), S(100, "sat"), V(100, "val");

		final int max;
		final String prefix;

		HSVField(int max, @NonNls String prefix) {
			this.max = max;
			this.prefix = prefix;
		}

		public int getMax() {
			return max;
		}

		public String getPrefix() {
			return prefix;
		}
	}

	/**
	 * Lists the layout element labels this pack binds; the "_handle" and "_handle_drop" names are
	 * looked up by string from the HSVField prefixes.
	 */
	protected enum Element implements LayoutHardcodeBindings.IElementLabel {
		bg,
		back_button,
		hue_label,
		hue_value,
		hue_hitbox,
		hue_bar,
		hue_handle_drop,
		hue_handle,
		sat_label,
		sat_value,
		sat_hitbox,
		sat_bar,
		sat_handle_drop,
		sat_handle,
		val_label,
		val_value,
		val_hitbox,
		val_bar,
		val_handle_drop,
		val_handle,
		title,
		color_target_area;
	}
}
