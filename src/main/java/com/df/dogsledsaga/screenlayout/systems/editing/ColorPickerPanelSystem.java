/*
 * Shows a VisUI color picker as a scene2d actor entity while edit mode is active and a target is
 * set. It keeps the picker in step with a String hex field, read by reflection from a component.
 * processSystem creates the tagged panel entity when it should appear, deletes it when it should
 * not, and counts active time. Picker changes write a six-character hex into the field. An action
 * on the picker watches the field and pushes outside edits back into the picker, with prevHex
 * stopping each side from echoing the other. Finishing or cancelling deletes the panel and drops
 * the target.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;
import com.df.dogsledsaga.screenlayout.systems.editing.infopanel.ElementInfoSubPanelFactory;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.Objects;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.color.ColorPicker;
import com.kotcrab.vis.ui.widget.color.ColorPickerAdapter;

@Wire
public class ColorPickerPanelSystem extends BaseSystem {
	private static final String TAG = ColorPickerPanelSystem.class.getSimpleName();
	private static final boolean LOG = true;
	private static final String PANEL_TAG = "ColorPickerPanel";
	ColorPicker colorPicker;
	TagManager tagManager;
	LayoutEditModeToggleSystem editModeToggleSystem;
	Component targetComponent;
	Field targetField;
	float timeActive;
	String prevHex;
	Color tmpColor = new Color();

	@Override
	protected void processSystem() {
		boolean active = editModeToggleSystem.isEditModeActive() && targetComponent != null && targetField != null;
		boolean isShown = tagManager.isRegistered(PANEL_TAG);
		// Acting only on a mismatch creates or deletes the panel once per transition, not every
		// frame.
		if (active != isShown) {
			if (active) {
				createPanel();
			} else {
				clearPanel();
			}
		}

		// timeActive makes the picker ignore changed events in its first sixth of a second on
		// screen.
		if (active)
			timeActive += world.delta;
	}

	@Override protected void dispose() {
		super.dispose();
		VisUI.dispose();
		if (colorPicker != null) colorPicker.dispose();
		colorPicker = null;
	}

	public void setTarget(Field targetField, Component targetComponent) {
		this.targetField = targetField;
		this.targetComponent = targetComponent;
		// getColorPicker runs first so the picker exists before getColorFromTarget calls setColor
		// on the field.
		getColorPicker().setColor(getColorFromTarget());
	}

	private void clearPanel() {
		// After this the target is null and the tag is gone, so processSystem sees active and
		// isShown both false and does not clear again.
		tagManager.getEntity(PANEL_TAG).deleteFromWorld();
		targetField = null;
		targetComponent = null;
		timeActive = 0;
	}

	public Color getColorFromTarget() {
		// Magenta is returned when the field holds no valid hex. The returned Color is the shared
		// tmpColor, overwritten on each call.
		tmpColor.set(1, 0, 1, 1);
		try {
			String hex = (String) targetField.get(targetComponent);
			if (ColorUtils.isValidHexString(hex)) {
				ColorUtils.setFromHex(tmpColor, hex);
				prevHex = hex;
				colorPicker.setColor(tmpColor);
			}
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
		return tmpColor;
	}

	private int createPanel() {
		int entity = world.create();
		EntityEdit e = world.edit(entity);
		Scene2DUpdateSystem.Scene2DActor scene2DActor = e.create(Scene2DUpdateSystem.Scene2DActor.class);
		ColorPicker colorPicker = getColorPicker();
		// The fade lasts 1/60 s, about one frame at 60 fps.
		colorPicker.fadeIn((1f / 60));

		scene2DActor.actor = colorPicker;
		tagManager.register(PANEL_TAG, entity);

		return entity;
	}

	public ColorPicker getColorPicker() {
		if (colorPicker == null) {
			if (!VisUI.isLoaded()) VisUI.load();
			colorPicker = new ColorPicker(new ColorPickerAdapter() {
				@Override
				public void changed(Color newColor) {
					if (timeActive > (1f/6f) && targetField != null && targetComponent != null) {
						try {
							// Color.toString gives rrggbbaa, so the first six characters drop
							// alpha, e.g. opaque red "ff0000ff" becomes "ff0000".
							String hex = newColor.toString().substring(0, 6);
							prevHex = hex;
							targetField.set(targetComponent, hex);
							if (LOG) Gdx.app.debug(TAG, "picker color changed - " + hex);
						} catch (ReflectionException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void finished(Color newColor) {
					super.finished(newColor);
					if (LOG) Gdx.app.debug(TAG, "picker finished");
					clearPanel();
				}

				@Override
				public void canceled(Color oldColor) {
					super.canceled(oldColor);
					if (LOG)  Gdx.app.debug(TAG, "picker canceled");
					// Fields marked NullOnEmpty are reset to null on cancel, while others keep
					// whatever hex was last written.
					if (targetField.isAnnotationPresent(LayoutDataAnnotations.NullOnEmpty.class)) {
						try { targetField.set(targetComponent, null); } catch (ReflectionException e) { e.printStackTrace(); }
					}
					clearPanel();
				}
			}) {
				// Closing the window is routed to canceled, so it clears the panel like a cancel.
				@Override protected void close() {
					getListener().canceled(getColor());
				}
			};
			// Runs whenever the picker acts; returning false keeps the action attached for later
			// frames.
			colorPicker.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					if (targetField != null && targetComponent != null) {
						try {
							String hex = (String) targetField.get(targetComponent);
							// Writes from the picker set prevHex first, so only changes made
							// elsewhere reach this branch.
							if (!Objects.equals(prevHex, hex)) {
								prevHex = hex;
								colorPicker.setColor(getColorFromTarget());
								if (LOG) Gdx.app.debug(TAG, "color set to picker - " + hex);
							}
						} catch (ReflectionException e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			});
			colorPicker.setModal(false);
			colorPicker.setAllowAlphaEdit(false);
			// The picker stays open after finishing; the finished callback removes it through
			// clearPanel instead.
			colorPicker.setCloseAfterPickingFinished(false);

			colorPicker.addListener(new ClickListener());
			colorPicker.addListener(new ElementInfoSubPanelFactory.ClickStopper());
		}
		return colorPicker;
	}
}
