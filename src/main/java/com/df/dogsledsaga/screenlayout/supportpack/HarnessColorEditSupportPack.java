/*
 * Runs the color edit screen for a dog's harness. On top of the shared color-edit behavior, it
 * shows a scaled preview of the dog with its name and recolors the harness as the HSV values
 * change. setDogData must be called before the layout binds, because the color target binding
 * works on that DogData. The binding builds a dog entity and draws its sprite and a name Text
 * inside one NestedSprite on the target element. It also registers a listener that the state
 * system calls to apply the new harness color.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.utils.ColorUtils;

public class HarnessColorEditSupportPack extends ColorEditLayoutSupportPack {

	public static void addSystems(WorldConfigurationBuilder configBuilder) {
		// Keeps the parent's systems and adds DogDisplaySystem for the preview dog.
		ColorEditLayoutSupportPack.addSystems(configBuilder);
		configBuilder.with(new DogDisplaySystem());
	}
	
	private DogData dogData;

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public HarnessColorEditSupportPack setDogData(DogData dogData) {
		this.dogData = dogData;
		return this;
	}
	
	@Override
	protected LayoutHardcodeBindings.ElementHardcodeBinding getColorTargetBinding() {
		return new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				if (dogData == null) {
					Gdx.app.debug("HarnessColorEditSupportPack", "dogData not set");
					// Returning false reports the binding as not applied, and nothing is built
					// without a dog.
					return false;
				}
				if (dogData.harnessHSV == null) {
					// A dog with no stored harness color gets a new three-element HSV array, which
					// is then handed to the state system as its target.
					dogData.harnessHSV = new float[3];
				}

				DisplayData bgData = getComponent(world, DisplayData.class, getDataIDForElement(world, Element.bg));
				Display bgDisplay = getComponent(world, Display.class, getElementIDForElement(world, Element.bg));
				// The same alpha is written to the layout data and the live Display so the two
				// agree.
				float bgAlpha = 0.95f;
				bgDisplay.alpha = bgAlpha;
				bgData.alpha = bgAlpha;

				world.getSystem(ColorEditLayoutStateSystem.class).setTargetHSV(dogData.harnessHSV);
				
				CustomDisplayData customData = getComponent(world, CustomDisplayData.class, dataID);
				final int w = customData.w, h = customData.h;
				final Position position = getComponent(world, Position.class, elementID);
				final Display display = getComponent(world, Display.class, elementID);
				final NestedSprite ns = new NestedSprite();
				display.displayable = ns;

				
				int entityID = DogFactory.createDog(world, dogData).getId();
				final Position dogPos = getComponent(world, Position.class, entityID);
				// Places the dog entity at the element's center, rounding each half-size down;
				// e.g. w=75 gives an offset of 37.
				dogPos.set(position.x + (int) (w / 2f), position.y + (int) (h / 2f));

				final Text nameText;
				{
					nameText = new Text(new com.df.dfgdxshared.display.Text.TextConfig(Font.WESTA), TextSegmentFactory.getDogNameLightSegment(dogData));
					Display dogDisplay = getComponent(world, Display.class, entityID);
					// The dog entity's own display is hidden; its displayable is drawn only as
					// part of ns.
					dogDisplay.visible = false;
					{
						IDisplayable d = dogDisplay.displayable;
						NestedSprite dogNS = (NestedSprite) d;
						// Origin at 0,0 makes the 2x scale grow from the sprite's corner, which
						// the offsets below assume.
						dogNS.setOrigin(0,0); int spacing = 14; float scale = 2;dogNS.setScale(scale);

						// Stacks name, 14 px gap and scaled dog, centered in w by h. E.g. h=100,
						// dog height 20 (40 scaled) and name height 10 give totalH 64, name at y
						// 18 and dog at 18+10+14 = 42.
						int totalH = (int)(d.getHeight()*scale + nameText.getHeight() + spacing);
						int nameX = (int)((w-nameText.getWidth()) / 2f); int nameY = (int)((h - totalH) / 2f);
						int dogDispX = (int)((w-d.getWidth()*scale) / 2f); int dogDispY = (int)((h - totalH) / 2f + nameText.getHeight() + spacing);
						
						ns.addSprite(nameText, nameX, nameY);
						ns.addSprite(d, dogDispX, dogDispY);
					}
				}

				final Harness harness = getComponent(world, Harness.class, entityID);
				{
					DogBody dogBody = getComponent(world, DogBody.class, entityID);
					// Fixes the preview dog in the standing pose.
					DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogBody, harness);
				}
				
				{
					EntityEdit edit = world.edit(elementID);
					edit.create(ColorEditLayoutStateSystem.ColorEditStateListener.class).action = new ColorEditLayoutStateSystem.ColorEditStateListener.Action() {

						@Override
						public void act(ColorEditLayoutStateSystem system) {
							// On each state-system notification, recolors the current harness from
							// harness.hsv through ColorUtils.harnessTranslate.
							Color color = harness.currentHarness.getColor();
							ColorUtils.harnessTranslate(harness.hsv, color);
							harness.currentHarness.setColor(color);
							// regen name since we changed color
							nameText.setSegments(TextSegmentFactory.getDogNameLightSegment(dogData, nameText.getSegments().first()));
						}
					};
				}
				return true;
			}
		};
	}
}
