/*
 * Fills the TiredDog's name and subject pronoun into the message and makes the food bag unlimited.
 * The step completes once that dog's hunger rate is below the mid rate cutoff and its fullness is
 * above the mid fullness cutoff.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;

public class FeedHungryStep extends MessageStep {
	private String message;
	public FeedHungryStep(String message) { this.message = message; }
	private Hunger hunger;
	@Override public void begin(World world) {
		Entity dog = world.getSystem(TagManager.class).getEntity("TiredDog");
		hunger = dog.getComponent(Hunger.class);
		DogData dogData = dog.getComponent(DogData.class);
		// The message must contain [name] before [sbj-pronoun], and only their first occurrences
		// are replaced. For example, "Feed [name], [sbj-pronoun] is tired" becomes the dog's name
		// and pronoun from DogData spliced into those places.
		String before = message.substring(0, message.indexOf("[name]"));
		String middle = message.substring(message.indexOf("[name]") + "[name]".length(), message.indexOf("[sbj-pronoun]"));
		String after = message.substring(message.indexOf("[sbj-pronoun]") + "[sbj-pronoun]".length());
		message = before + dogData.name + middle + dogData.sex.getSubjectPronoun() + after;
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		world.getSystem(TagManager.class).getEntity("FoodBag").getComponent(FoodBag.class).unlimited = true;
	}
	@Override public void update(World world) {
		if (hunger.rate < Hunger.rateCutoffMid &&  hunger.fullness > Hunger.fullnessCutoffMid) complete = true;
	}
}
