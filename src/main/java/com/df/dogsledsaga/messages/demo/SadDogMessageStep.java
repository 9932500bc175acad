/*
 * A message step that warns about one unhappy dog. It builds a dog event header and a red event
 * card that names the dog and shows a bad happiness level. Every created entity is recorded so
 * that end deletes them.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.factories.messages.DogEventFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.systems.DogDisplaySystem;

public class SadDogMessageStep extends MessageStep {
	private final DogData dogData;
	
	public SadDogMessageStep(DogData sadDogData) {
		dogData = sadDogData;
	}
	
	@Override
	public void begin(World world) {
		// Only logs when the dog display system is missing; the header and card are still built.
		if(world.getSystem(DogDisplaySystem.class) == null) {
			Gdx.app.error("SadDogMessageStep", "DogDisplaySystem not added to world!");
		}
		
		entitiesAdded.addAll(DogEventFactory.createHeader(world, null, dogData));
		
		Text.TextSegment segment1 = new Text.TextSegment("In particular, keep an eye on " + dogData.name + ", who has become fairly unhappy");
		Text.TextSegment segment2 = new Text.TextSegment("Happiness\nlevel:\n" + HappinessLevel.BAD.toString());

		// The first segment array holds the main sentence and the second holds the happiness
		// label. update never sets complete in this class.
		entitiesAdded.addAll(DogEventFactory.createDogEventCard(world, this, dogData, new Text.TextSegment[] {segment1}, new Text.TextSegment[] {segment2}, CommonColor.RED_VAL.get()));
	}
	
	@Override
	public void update(World world) {
	}
}
