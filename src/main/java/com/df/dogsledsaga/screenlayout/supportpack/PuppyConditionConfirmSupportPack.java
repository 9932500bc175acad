/*
 * Builds a confirmation screen for conditioning one puppy attribute, chosen by requestIndex: 0
 * natural aptitude, 1 skill type, 2 fault type, 3 favorite thing. createHardcodeBindings attaches
 * an action to each named layout element. Those actions read puppyData, requestIndex and the two
 * parents returned by getParent, so both setters must be called before the bindings act. The
 * layout's puppy element is swapped for a separately created puppy display, which is deleted when
 * the element is disposed. The start button applies the conditioning to the saved team data, goes
 * back one level and pushes a result message screen.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.factories.PuppyDisplayFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DisposeActionSystem;
import com.df.dogsledsaga.utils.BreedingUtils;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.Objects;

public class PuppyConditionConfirmSupportPack extends LayoutSupportPack
{
	/**
	 * Read by every binding. Only the puppy binding checks it for null; the subtitle binding and
	 * getParent use it directly.
	 */
	BreedingTask.PuppyData puppyData;
	/**
	 * Selects the attribute, 0 to 3. Other values show "???" text, leave isSuper false and leave
	 * the attribute icon element as the layout made it.
	 */
	private int requestIndex;

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels()
	{
		return Element.values();
	}

	@Override
	public String getLayoutFileName()
	{
		return "puppy-conditioning-confirm";
	}

	/**
	 * Returns this so calls can be chained, as FaceBinding in the category screen does before
	 * push.
	 */
	public PuppyConditionConfirmSupportPack setPuppyData(BreedingTask.PuppyData puppyData)
	{
		this.puppyData = puppyData;
		return this;
	}

	public PuppyConditionConfirmSupportPack setRequestIndex(int index)
	{
		this.requestIndex = index;
		return this;
	}

	/**
	 * Gives the lower-case label used in the title and in the current-value heading. For example,
	 * requestIndex 2 makes the title "Confirm that you want to condition fault type".
	 */
	String getAttributeString()
	{
		String attribute;
		switch(requestIndex)
		{
			case 0: attribute = "natural aptitude"; break;
			case 1: attribute = "skill type"; break;
			case 2: attribute = "fault type"; break;
			case 3: attribute = "favorite thing"; break;
			default: attribute = "???"; break;
		}
		return attribute;
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings()
	{
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

		// One hide binding instance is shared by the layout's separate head and tail elements.
		LayoutHardcodeBindings.HideElementHardcodeBinding hideBinding = new LayoutHardcodeBindings.HideElementHardcodeBinding();
		bindings.addAction(Element.puppy_head, hideBinding);
		bindings.addAction(Element.puppy_tail, hideBinding);
		bindings.addAction(Element.puppy, new LayoutHardcodeBindings.ElementHardcodeBinding()
		{
			@Override
			public boolean act(World world, int dataID, int elementID)
			{
				// The layout's own puppy sprite is hidden. Only its data entity is used, to supply
				// the position and scale for the real puppy display.
				Display display = getComponent(world, Display.class, elementID);
				display.visible = false;

				int scale = getComponent(world, SpriteDisplayData.class, dataID).scale;
				PositionData positionData = getComponent(world, PositionData.class, dataID);
				if(puppyData != null)
				{
					final int puppyID = PuppyDisplayFactory.createPuppyDisplay(world, puppyData, positionData.x, positionData.y, scale);
					// The puppy display is its own entity, not part of the layout. This
					// DisposeAction on the element deletes that entity when the element is
					// disposed; otherwise it would outlive the screen.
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

		bindings.addAction(Element.title, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding()
		{
			@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
			{
				return "Confirm that you want to condition "+getAttributeString();
			}
		});

		bindings.addAction(Element.subtitle, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding()
		{
			@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
			{
				// conditioningStepsTaken counts from zero. After one step taken this shows "Week 2
				// of 3".
				return "Week "+(puppyData.conditioningStepsTaken+1)+" of 3";
			}
		});

		bindings.addAction(Element.current_label, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding()
		{
			@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
			{
				return "Current "+getAttributeString();
			}
		});

		bindings.addAction(Element.current_val, new LayoutHardcodeBindings.SetBasicTextHardcodeBinding()
		{
			@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
			{
				// The shared helper returns null when the puppy has no value yet for this
				// attribute, or when the index is outside 0 to 3.
				String valString = PuppyConditioningCategorySupportPack.getCurrentValString(puppyData, requestIndex);
				if(valString == null) valString = "Nothing Yet";
				return valString;
			}
		});

		// entry0 elements describe the left parent (parentIDs index 0); entry1 elements describe
		// the right parent (index 1).
		bindings.addAction(Element.entry0_dog_icon, new DogIconBinding(true));
		bindings.addAction(Element.entry1_dog_icon, new DogIconBinding(false));
		bindings.addAction(Element.entry0_dog_name, new DogNameBinding(true));
		bindings.addAction(Element.entry1_dog_name, new DogNameBinding(false));
		bindings.addAction(Element.entry0_icon, new AttributeIconBinding(true));
		bindings.addAction(Element.entry1_icon, new AttributeIconBinding(false));
		bindings.addAction(Element.entry0_name, new AttributeNameBinding(true));
		bindings.addAction(Element.entry1_name, new AttributeNameBinding(false));

		// One instance is shared by both per-parent potential markers, which stay visible only
		// when the parents differ. super_potential uses the opposite test, so exactly one kind of
		// marker is visible.
		IsSuperPotentialBinding highPotentialBinding = new IsSuperPotentialBinding()
		{
			@Override protected void setIsSuperPotential(boolean isSuper, World world, int dataID, int elementID)
			{
				Display display = getComponent(world, Display.class, elementID);
				display.visible = !isSuper;
			}
		};
		bindings.addAction(Element.entry0_potential, highPotentialBinding);
		bindings.addAction(Element.entry1_potential, highPotentialBinding);
		bindings.addAction(Element.super_potential, new IsSuperPotentialBinding()
		{
			@Override protected void setIsSuperPotential(boolean isSuper, World world, int dataID, int elementID)
			{
				Display display = getComponent(world, Display.class, elementID);
				display.visible = isSuper;
			}
		});

		bindings.addAction(Element.start_button, new LayoutHardcodeBindings.SetButtonActionHardcodeBinding()
		{
			@Override protected void doButtonAction(World world, int dataID, int elementID)
			{
				// Conditioning is applied to the puppy against the current save's team data. Only
				// then does the screen go back one level and push the result message on button
				// layer 1.
				BreedingUtils.applyPuppyConditioning(puppyData, SaveDataManager.get().getTeamData(), requestIndex);
				PuppyConditionConfirmSupportPack.super.goBack(world, 1);
				new PuppyMessageLayoutSupportPack().setMode(Notification.PUPPY_CONDITIONING_RESULT).setPuppyData(puppyData).setButtonLayer(1).push(world);
			}
		});
		return bindings;
	}

	/**
	 * Maps left to parentIDs index 0 and right to index 1, so puppyData must hold at least two
	 * parent IDs. The dog is looked up in the saved team data.
	 */
	DogData getParent(boolean left)
	{
		return DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), puppyData.parentIDs.get(left ? 0 : 1), true);
	}

	// Super potential when both parents share the requested attribute
	private abstract class IsSuperPotentialBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
	{
		/**
		 * Compares the left and right parent's value for the requested attribute. For example,
		 * with requestIndex 1 and both parents sharing a skillType, isSuper is true. An index
		 * outside 0 to 3 leaves it false. The subclass decides which elements that toggles.
		 */
		@Override public boolean act(World world, int dataID, int elementID)
		{
			DogData parentL = getParent(true);
			DogData parentR = getParent(false);
			boolean isSuper = false;
			switch(requestIndex)
			{
				case 0: isSuper = Objects.equals(parentL.naturalPos, parentR.naturalPos); break;
				case 1: isSuper = Objects.equals(parentL.skillType, parentR.skillType); break;
				case 2: isSuper = Objects.equals(parentL.faultType, parentR.faultType); break;
				case 3: isSuper = Objects.equals(parentL.favThing, parentR.favThing); break;
			}
			setIsSuperPotential(isSuper, world, dataID, elementID);
			return true;
		}

		protected abstract void setIsSuperPotential(boolean isSuper, World world, int dataID, int elementID);
	}

	private class AttributeNameBinding extends LayoutHardcodeBindings.SetBasicTextHardcodeBinding
	{
		private final boolean left;

		public AttributeNameBinding(boolean left)
		{
			this.left = left;
		}

		/**
		 * For aptitude, the name appears only when the helper reports that parent's aptitude as
		 * known; otherwise it shows "???". Skill, fault and favorite-thing names are formatted
		 * against the team data.
		 */
		@Override protected String getDisplayString(World world, int dataID, int elementID, Text text)
		{
			DogData dogData = getParent(left);
			String attributeName;
			switch(requestIndex)
			{
				case 0: attributeName = DogDataUtils.isAptitudeKnown(dogData) ? dogData.naturalPos.getName() : "???"; break;
				case 1: attributeName = dogData.skillType.getPresentableName(SaveDataManager.get().getTeamData()); break;
				case 2: attributeName = dogData.faultType.getPresentableName(SaveDataManager.get().getTeamData()); break;
				case 3: attributeName = dogData.favThing.getShortName(dogData, SaveDataManager.get().getTeamData()); break;
				default: attributeName = "???"; break;
			}
			return attributeName;
		}
	}

	private class AttributeIconBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
	{
		private final boolean left;

		public AttributeIconBinding(boolean left)
		{
			this.left = left;
		}

		/**
		 * Replaces the element's displayable to match the attribute. Skill and fault get per-dog
		 * icons. Aptitude and favorite thing get a fixed two-line text label instead. Any other
		 * index leaves the element unchanged.
		 */
		@Override public boolean act(World world, int dataID, int elementID)
		{
			DogData dogData = getParent(left);
			switch(requestIndex)
			{
				case 0:
				{
					Text text = new Text("Natural\nAptitude", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
					text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
					text.setColor(Color.LIGHT_GRAY);
					text.setScale(2);
					Display display = getComponent(world, Display.class, elementID);
					// The pivot is computed from the layout's placeholder size before the
					// placeholder is replaced. Reversing the order would measure the new text
					// instead. For example, a placeholder 20 wide at scale 2 gives pivotX -20,
					// negative half its scaled width.
					display.pivotX = -(int)(display.displayable.getWidth() * display.displayable.getScaleX() / 2);
					display.pivotY = -(int)(display.displayable.getHeight() * display.displayable.getScaleY() / 2);
					display.displayable = text;
					break;
				}
				case 1:
				{
					SkillType skillType = dogData.skillType;
					// The generic unknown icon is shown until this skill type is recorded in the
					// team's journal.
					boolean inJournal = skillType.isInJournal(SaveDataManager.get().getTeamData());
					Sprite icon = inJournal ? skillType.getIcon() : SkillType.getUnknownIcon();
					// With the origin at the corner, the 2x scale grows the icon from its top-left
					// point as placed by the layout.
					icon.setOrigin(0, 0);
					icon.setScale(2);
					Display display = getComponent(world, Display.class, elementID);
					display.displayable = icon;
					break;
				}
				case 2:
				{
					FaultType faultType = dogData.faultType;
					// The same journal check applies to fault types: an unrecorded fault shows the
					// generic unknown icon.
					boolean inJournal = faultType.isInJournal(SaveDataManager.get().getTeamData());
					Sprite icon = inJournal ? faultType.getIcon() : FaultType.getUnknownIcon();
					icon.setOrigin(0, 0);
					icon.setScale(2);
					Display display = getComponent(world, Display.class, elementID);
					display.displayable = icon;
					break;
				}
				case 3:
				{
					Text text = new Text("Favorite\nThing", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
					text.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
					text.setColor(CommonColor.SELECTED_TEXT_YELLOW.get());
					text.setScale(2);
					Display display = getComponent(world, Display.class, elementID);
					display.pivotX = -(int)(display.displayable.getWidth() * display.displayable.getScaleX() / 2);
					display.pivotY = -(int)(display.displayable.getHeight() * display.displayable.getScaleY() / 2);
					display.displayable = text;
					break;
				}
			}
			return true;
		}
	}

	private class DogNameBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
	{
		private final boolean left;

		public DogNameBinding(boolean left)
		{
			this.left = left;
		}

		/**
		 * The name is first set as styled segments from the dog data, then measured. While it is
		 * wider than 52, it loses one character per pass and is reset with "..." appended. The
		 * loop stops at one character even if the text is still too wide.
		 */
		@Override public boolean act(World world, int dataID, int elementID)
		{
			DogData dogData = getParent(left);
			TextDisplayLayoutSyncSystem.TextDisplayLayoutSync sync = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID);
			Text text = sync.text;
			text.setSegments(TextSegmentFactory.getDogNameLightSegment(dogData));
			String displayName = dogData.name;
			while(text.getWidth() > 52 && displayName.length() > 1)
			{
				displayName = displayName.substring(0, displayName.length() - 1);
				text.setString(displayName+"...");
			}
			return true;
		}
	}

	private class DogIconBinding extends LayoutHardcodeBindings.ElementHardcodeBinding
	{
		private final boolean left;

		public DogIconBinding(boolean left)
		{
			this.left = left;
		}

		@Override public boolean act(World world, int dataID, int elementID)
		{
			// Builds the parent's portrait at scale 1 and uses it in place of the layout's
			// displayable.
			NestedSprite icon = DogPortraitFactory.createDogIcon(getParent(left), 1, false);
			getComponent(world, Display.class, elementID).displayable = icon;
			return true;
		}
	}

	/**
	 * These constants name the layout's elements. bg, entryx_potential and entryx_name get no
	 * action in createHardcodeBindings and keep what the layout file gives them.
	 */
	private enum Element implements LayoutHardcodeBindings.IElementLabel
	{
		bg,
		back_button,
		puppy,
		puppy_tail,
		puppy_head,
		subtitle,
		title,
		entryx_potential,
		entryx_name,
		super_potential,
		entry1_potential,
		entry1_name,
		entry1_icon,
		entry1_dog_name,
		entry1_dog_icon,
		entry0_potential,
		entry0_name,
		entry0_icon,
		entry0_dog_name,
		entry0_dog_icon,
		start_button,
		current_val,
		current_label;
	}
}
