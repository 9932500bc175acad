/*
 * Looks up the dog tagged "TangleDog", shows an untangle popup in the middle of the screen and a
 * tutorial message box with that dog's name and pronouns filled in, then tangles the dog through
 * TangleSystem. update marks the step complete once the dog's RaceDog tangled flag is false. end
 * clears tangleTime, runs the base end, then deactivates the popup. begin must run first, because
 * update and end read the fields it sets.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.overheadpopups.UntanglePopup;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Rope;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.systems.race.TangleSystem;

public class TangleStep extends MessageStep {
	private String message;
	private RaceDog d;
	private Entity popup;

	public TangleStep (String message) {
		this.message = message;
	}
	
	@Override
	public void begin(World world) {
		Entity dog = world.getSystem(TagManager.class).getEntity("TangleDog");
		DogData dd = dog.getComponent(DogData.class);
		
		UntanglePopup up = new UntanglePopup();
		popup = OverheadPopupFactory.createOverheadPopup(world, up, up.ns, new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y), -up.ns.getWidth() / 2f, 0f);
		
		// The placeholders are replaced in the field itself, so a later begin on the same step
		// would find none left to fill.
		message = message.replace("[name]", dd.name).replace("[obj]", dd.sex.getObjectPronoun()).replace("[posess]", dd.sex.getPossessivePronoun());
		
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		
		// r stays null if no entity in the "Ropes" group has this dog as its fromDogEntity, and
		// tangleDog then receives null.
		Rope r = null;
		ImmutableBag<Entity> ropes = world.getSystem(GroupManager.class).getEntities("Ropes");
		for (int i = 0; i < ropes.size(); ++i) {
			Rope r2 = ropes.get(i).getComponent(Rope.class);
			// The null check comes first because some ropes may have no fromDogEntity, and calling
			// equals on null would throw.
			if (r2.fromDogEntity != null && r2.fromDogEntity.equals(dog)) {
				r = r2;
				break;
			}
		}
		
		d = dog.getComponent(RaceDog.class);
		TangleSystem.tangleDog(dog.getComponent(DogBody.class), dog.getComponent(Position.class), d, dog.getComponent(Jumper.class), r);
	}
	
	@Override
	public void update(World world) {
		if (!d.tangled) complete = true;
	}
	
	@Override
	public void end(World world) {
		d.tangleTime = 0f;
		super.end(world);
		popup.getComponent(OverheadPopup.class).active = false;
	}

}
