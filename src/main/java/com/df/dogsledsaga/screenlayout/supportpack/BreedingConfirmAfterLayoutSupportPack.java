/*
 * Drives the "breeding-confirm-after" layout using the two dogs stored by setDogData. Its bindings
 * fade the background to full alpha, hide both dog-head elements and build a standing dog sprite
 * from each stored DogData. Each dog sprite entity checks every frame whether it still matches its
 * slot and deletes itself when it does not. goBack records the breeding task, clears both slots,
 * which makes those dog entities delete themselves, and then shows the kennel screen.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Entity;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.utils.BreedingUtils;

public class BreedingConfirmAfterLayoutSupportPack extends LayoutSupportPack {

	/**
	 * Both slots must be set before the layout's bindings run. The dog bindings and goBack read
	 * them, and goBack sets them back to null.
	 */
	private DogData dogDataL;
	private DogData dogDataR;

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}
	@Override
	public String getLayoutFileName() {
		return "breeding-confirm-after";
	}

	@Override
	public void goBack(World world) {
		// The task must be set up before the slots are nulled, because setupBreedingTask reads
		// both DogData values.
		BreedingUtils.setupBreedingTask(SaveDataManager.get().getTeamData(), dogDataL, dogDataR);
		this.dogDataL = null;
		this.dogDataR = null;
		ScreenManager.getInstance().show(ScreenList.KENNEL);
	}

	/**
	 * The right flag picks the slot. The method returns this so calls can be chained.
	 */
	public BreedingConfirmAfterLayoutSupportPack setDogData(DogData dogData, boolean right){
		if(right) this.dogDataR = dogData;
		else this.dogDataL = dogData;
		return this;
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));
		// A single hide binding instance serves both head elements.
		LayoutHardcodeBindings.HideElementHardcodeBinding hideBinding = new LayoutHardcodeBindings.HideElementHardcodeBinding();
		bindings.addAction(Element.dog_head_1, hideBinding);
		bindings.addAction(Element.dog_head_2, hideBinding);
		bindings.addAction(Element.bg, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, final int elementID) {
				final Display display = getComponent(world, Display.class, elementID);
				// Captures the starting alpha so the fade runs from it up to 1.
				final float initialA = display.alpha;
				world.edit(elementID).create(Update.class).action = new Update.Action(){
					float t;
					final float dur = 0.6666667f;
					@Override
					public void update(World world) {
						// Adding delta before dividing means the first frame already makes
						// progress, and the clamp caps the ratio at 1. With delta 0.1667, the
						// fourth frame gives 0.6668 / 0.6667, which clamps to 1, so alpha becomes
						// exactly 1.
						display.alpha = Interpolation.fade.apply(initialA, 1f, Range.clamp((t+world.delta) / dur));
						// Removing Update ends the fade on the same frame that reaches full alpha.
						if(t + world.delta >= dur) world.edit(elementID).remove(Update.class);
						t += world.delta;
					}
				};
				return true;
			}
		});
		bindings.addAction(Element.dog_1, new LayoutHardcodeBindings.ElementHardcodeBinding(){
			@Override
			public boolean act(World world, int dataID, int elementID) {
				// dog_1 also receives the dog display binding below, so it runs both actions.
				world.edit(elementID).create(BreedingConfirmLayoutSupportPack.LeftBreedingDog.class);
				return true;
			}
		});
		BreedingConfirmLayoutSupportPack.DogDataBinding dogDisplayBinding = new BreedingConfirmLayoutSupportPack.DogDataBinding(){
			@Override
			void onDogChange(World world, int dataID, int elementID, DogData dogData, boolean right) {
				Display display = getComponent(world, Display.class, elementID);
				Entity dogEntity = DogFactory.createDog(world, dogData);
				// The dog is no longer drawn as its own entity. Its nested sprite becomes the
				// layout element's displayable instead.
				dogEntity.edit().remove(Display.class).remove(Position.class);
				NestedSprite dogNS = dogEntity.getComponent(RaceDog.class).nestedSprite;
				dogNS.setScale(getComponent(world, SpriteDisplayData.class, dataID).scale);
				dogNS.setOrigin(0, 0);
				display.displayable = dogNS;
				int dogEntityId = dogEntity.getId();
				DogBody dogBody = getComponent(world, DogBody.class, dogEntityId);
				Harness harness = getComponent(world, Harness.class, dogEntityId);
				// Animation is turned off, so the body is set to STANDING by hand.
				getComponent(world, RaceDog.class, dogEntityId).animate = false;
				DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogBody, harness);
				// A random tail offset keeps the two dogs' tails from moving in step.
				dogBody.tailAnimatedSprite.advanceTime(Rand.range(10f));
				dogEntity.edit().create(Update.class).action = new Update.Action(){
					@Override
					public void update(World world) {
						// The system argument is null because this pack's getDogData ignores it.
						DogData selectedDogData = getDogData(null, right);
						// An empty slot yields -1.
						int selectedId = selectedDogData == null ? -1 : selectedDogData.id;
						// The dog entity is deleted once its layout element is gone or its slot no
						// longer holds this dog, for example after goBack clears the slots. Its
						// Update goes with it.
						if(!world.getEntityManager().isActive(elementID) || dogData.id != selectedId){
							world.delete(dogEntityId);
						}
					}
				};
			}
			@Override
			protected DogData getDogData(BreedingMainLayoutSupportPack.BreedingMainStateSystem system, boolean right) {
				return right ? dogDataR : dogDataL;
			}
		};
		bindings.addAction(Element.dog_1, dogDisplayBinding);
		bindings.addAction(Element.dog_2, dogDisplayBinding);
		return bindings;
	}

	/**
	 * Element labels handed out by getElementLabels. message and roster_master get no bindings
	 * here.
	 */
	private enum Element implements LayoutHardcodeBindings.IElementLabel {
		bg, back_button, message, roster_master, dog_1, dog_head_1, dog_2, dog_head_2
	}


}
