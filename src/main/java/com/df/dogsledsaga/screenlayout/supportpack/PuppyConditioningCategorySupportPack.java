/*
 * Builds the screen where the player picks which of four puppy attributes to condition this week.
 * Box indexes 0 to 3 match requestIndex in PuppyConditionConfirmSupportPack. Each box shows the
 * puppy's current value through getCurrentValString, coloured by whether it is set. Pressing a
 * box's drop element pushes a confirm screen carrying the same puppyData and that box's index.
 * goBack is overridden with an empty body, so a plain back request leaves this screen in place.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.factories.PuppyDisplayFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DisposeActionSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class PuppyConditioningCategorySupportPack extends LayoutSupportPack
{
	/**
	 * setValColor is used for box values the puppy already has; unsetValColor is used for "Nothing
	 * Yet". TraitValBinding chooses between them.
	 */
	static final Color setValColor = Color.valueOf("99CD6C");
	static final Color unsetValColor = Color.valueOf("B2C0CA");
	/**
	 * Must be set through setPuppyData before the bindings act. Only the puppy binding checks it
	 * for null.
	 */
	BreedingTask.PuppyData puppyData;

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels()
	{
		return Element.values();
	}

	@Override
	public String getLayoutFileName()
	{
		return "puppy-conditioning-category-select";
	}

	public PuppyConditioningCategorySupportPack setPuppyData(BreedingTask.PuppyData puppyData)
	{
		this.puppyData = puppyData;
		return this;
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings()
	{
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
		LayoutHardcodeBindings.HideElementHardcodeBinding hideBinding = new LayoutHardcodeBindings.HideElementHardcodeBinding();
		bindings.addAction(PuppyConditioningCategorySupportPack.Element.puppy_head, hideBinding);
		bindings.addAction(PuppyConditioningCategorySupportPack.Element.puppy_tail, hideBinding);
		bindings.addAction(PuppyConditioningCategorySupportPack.Element.puppy, new LayoutHardcodeBindings.ElementHardcodeBinding()
		{
			@Override
			public boolean act(World world, int dataID, int elementID)
			{
				Display display = getComponent(world, Display.class, elementID);
				// The same placeholder swap as on the confirm screen: the layout sprite gives
				// position and scale, and the separate puppy entity is deleted through a
				// DisposeAction on the element.
				display.visible = false;

				int scale = getComponent(world, SpriteDisplayData.class, dataID).scale;
				PositionData positionData = getComponent(world, PositionData.class, dataID);
				if(puppyData != null)
				{
					final int puppyID = PuppyDisplayFactory.createPuppyDisplay(world, puppyData, positionData.x, positionData.y, scale);
					world.edit(elementID).create(DisposeActionSystem.DisposeAction.class).action = new Runnable()
					{
						@Override public void run()
						{
							world.delete(puppyID);
						}
					};
				}
				return true;
			}
		});

		bindings.addAction(Element.subtitle, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding()
		{
			@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
			{
				// Zero-based step count shown as a week number. For example, zero steps taken
				// reads "Week 1 of 3".
				return "Week "+(puppyData.conditioningStepsTaken+1)+" of 3";
			}
		});

		bindings.addAction(Element.box1_val, new TraitValBinding(0));
		bindings.addAction(Element.box2_val, new TraitValBinding(1));
		bindings.addAction(Element.box3_val, new TraitValBinding(2));
		bindings.addAction(Element.box4_val, new TraitValBinding(3));

		// Each box's drop element becomes the button. Its face, category, inner face and value
		// elements wiggle with it, and the face also takes the flash colour.
		bindings.addAction(Element.box1_drop, new FaceBinding(0, Element.box1_face, Element.box1_category, Element.box1_face_inner, Element.box1_val));
		bindings.addAction(Element.box2_drop, new FaceBinding(1, Element.box2_face, Element.box2_category, Element.box2_face_inner, Element.box2_val));
		bindings.addAction(Element.box3_drop, new FaceBinding(2, Element.box3_face, Element.box3_category, Element.box3_face_inner, Element.box3_val));
		bindings.addAction(Element.box4_drop, new FaceBinding(3, Element.box4_face, Element.box4_category, Element.box4_face_inner, Element.box4_val));
		return bindings;
	}

	@Override public void goBack(World world)
	{
		// No effect.
	}

	/**
	 * Returns the display name of the puppy's current value for index 0 to 3. It returns null when
	 * that value is unset or when the index is out of range. The confirm screen also calls it, for
	 * its current-value text.
	 */
	static String getCurrentValString(BreedingTask.PuppyData puppyData, int index)
	{
		String valString = null;
		TeamData teamData = SaveDataManager.get().getTeamData();
		boolean isSet;
		switch(index)
		{
			case 0:
			{
				isSet = puppyData.naturalAptitude != null;
				if(isSet) valString = puppyData.naturalAptitude.getName();
				break;
			}
			case 1:
			{
				isSet = puppyData.skillType != null;
				if(isSet) valString = puppyData.skillType.getPresentableName(teamData);
				break;
			}
			case 2:
			{
				isSet = puppyData.faultType != null;
				if(isSet) valString = puppyData.faultType.getPresentableName(teamData);
				break;
			}
			case 3:
			{
				isSet = puppyData.favType != null;
				if(isSet)
				{
					// getShortName takes a DogData. A throwaway DogData therefore carries the
					// puppy's favorite type and its sub-data so the short name can be formatted.
					DogData dummyDogdata = new DogData();
					dummyDogdata.favThing = puppyData.favType;
					dummyDogdata.favThingSubData = puppyData.favoriteThingSubData;
					valString = puppyData.favType.getShortName(dummyDogdata, teamData);
				}
				break;
			}
		}
		return valString;
	}

	private enum Element implements LayoutHardcodeBindings.IElementLabel
	{
		bg,
		puppy,
		puppy_tail,
		puppy_head,
		subtitle,
		title,
		box4_drop,
		box4_face,
		box4_face_inner,
		box4_val,
		box4_category,
		box3_drop,
		box3_face,
		box3_face_inner,
		box3_val,
		box3_category,
		box2_drop,
		box2_face,
		box2_face_inner,
		box2_val,
		box2_category,
		box1_drop,
		box1_face,
		box1_face_inner,
		box1_val,
		box1_category;
	}

	private class TraitValBinding extends LayoutHardcodeBindings.SetBasicTextHardcodeBinding
	{
		private final int index;

		public TraitValBinding(int index)
		{
			this.index = index;
		}

		@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
		{
			String valString = getCurrentValString(puppyData, index);
			// The colour is picked before null is replaced, so "Nothing Yet" is drawn in the unset
			// colour.
			text.setColor(valString != null ? setValColor : unsetValColor);
            if(valString == null) valString = "Nothing Yet";
			return valString;
		}
	}

	private class FaceBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
	{
		private final int index;
		private final Element faceElement;
		private final Element[] wiggleElements;

		/**
		 * wiggleElements holds otherElements followed by faceElement, which is appended last. For
		 * box 1 that is category, face_inner, val, face.
		 */
		public FaceBinding(int index, Element faceElement, Element... otherElements)
		{
			this.index = index;
			this.faceElement = faceElement;
			wiggleElements = new Element[otherElements.length+1];
			System.arraycopy(otherElements, 0, wiggleElements, 0, otherElements.length);
			wiggleElements[wiggleElements.length-1] = faceElement;
		}

		@Override public boolean act(World world, int dataID, int elementID)
		{
			Button button = getComponent(world, Button.class, elementID);
			WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay()
			{
				@Override protected void setFlash(Color flash)
				{
					// The flash recolours only the face element's quad, which is looked up again
					// by element on each call.
					QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync display = LayoutSupportPack.getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, getElementIDForElement(world, faceElement));
					display.quad.setColor(flash);
				}

				@Override protected void setPivot(int pivot)
				{
					// The same pivot goes to every wiggle element, so all parts of the box shift
					// together.
					for(Element wiggleElement: wiggleElements)
					{
						applyPivotToDisplay(pivot, getComponent(world, Display.class, getElementIDForElement(world, wiggleElement)));
					}
				}
			};
			buttonDisplay.setFlashColor(Color.LIGHT_GRAY);
			buttonDisplay.setNormalColor(Color.valueOf("636F7A"));
			button.action = new ButtonAction()
			{
				@Override public void act()
				{
					// A new confirm screen is pushed with the puppy, this box's index and this
					// pack's button layer.
					new PuppyConditionConfirmSupportPack().setPuppyData(puppyData).setRequestIndex(index).setButtonLayer(buttonLayer).push(world);
				}
			};
			// Links the new action to both this button and the wiggle display built above.
			button.action.setButton(button);
			button.action.setDisplay(buttonDisplay);
			return true;
		}
	}
}
