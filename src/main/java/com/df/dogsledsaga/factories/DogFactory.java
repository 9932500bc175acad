/*
 * Assembles dog entities. `createDog` builds the shared visual core: position, data, body, head
 * and harness, nested into one sprite. Its start frame is drawn from a shared bag. `createRaceDog`
 * builds on that core and adds race-only components: hitbox, hunger, rope anchor, tangle, jumping
 * order, and outside tutorials the skill, fault and favourite logic. It then files the dog into
 * groups and tags. Line position 0 is the wheel dog and `teamSize - 1` is the lead.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.display.CameraFlashTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogFoodCollision;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.DogHitbox;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.c.dogs.Fame;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.PositionDrift;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.Tangle;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.favorites.FavoriteThing;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.dogs.statuseffects.DragArrows;
import com.df.dogsledsaga.c.dogs.statuseffects.TanglePrompt;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.RopeAnchor;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DogDataUtils;

public class DogFactory {
	/**
	 * One static bag of eight start frames is shared by every dog created.
	 */
	public static ShuffleBag startFrameBag = new ShuffleBag(8);

	public static Entity createRaceDog(World world, Position teamPosition, DogData dogData, SnowQuality snowQuality, int linePos, int teamSize, boolean tutorialMode) {
		Entity entity = createDog(world, dogData);
		EntityEdit e = entity.edit();
		TeamData teamData = SaveDataManager.get().getTeamData();

		RaceDog dog = entity.getComponent(RaceDog.class);
		dog.linePos = linePos;
		dog.spraySnow = true;
		dog.duty = DogDuty.getByLinePos(linePos, teamSize);
		// A copy of the data is kept as it was at race start.
		dog.raceStartDogData = new DogData(dogData);

		e.create(DogHitbox.class);

		Position position = entity.getComponent(Position.class);
		float dogX = getDogX(linePos, teamSize);
		position.x = dogX;
		position.y = teamPosition.y;

		ParentPosition parentPosition = new ParentPosition(teamPosition);
		// The offset keeps the dog at its computed x relative to the team's position.
		parentPosition.xOffset = dogX - teamPosition.x;
		e.add(parentPosition);

		e.add(new DogFoodCollision(dogData.breed.getWidthOffset(), dogData.breed.getHeightOffset()));

		DragArrows dragArrows = e.create(DragArrows.class);
		// The wheel dog gets neither drag arrows nor position drift.
		dragArrows.enabled = linePos != 0;
		if (linePos != 0) {
			e.create(PositionDrift.class);
		}

		ExhaustionRate exhaustionRate = ExhaustionRate.getExhaustionRate(dogData, teamData, snowQuality, teamSize);
		e.add(new Hunger(exhaustionRate));

		DogBody dogBody = entity.getComponent(DogBody.class);
		int startFrame = dogBody.currentAnimatedSprite.getCurrentFrame();
		// The rope anchor uses the RUNNING_FAST coordinates for the body's current start frame,
		// plus the breed's rope height.
		CoordinatesPerHeadStateFrame.Coords ropeCoord = DogDisplaySystem.getRopeAnchorCoords().getCoordinate(DogBodyState.RUNNING_FAST, startFrame);
		e.add(new RopeAnchor(ropeCoord.x + position.x, ropeCoord.y + position.y + dogData.breed.getRopeHeightOffset()));

		e.add(new Tangle());
		// Counts the dogs ahead of this one; with six dogs the lead gets 0 and the wheel 5.
		e.add(new Jumper(teamSize - linePos - 1));

		if (!tutorialMode) {
			e.add(new Skill(DogDataUtils.getSkillLevel(dogData.skillPoints)));
			dogData.skillType.addComponents(entity);
			// Reads the first `teamSize` IDs of `dogsForTask`. Each other dog's non-star skill
			// components are added to this dog too, while its own skill is always added.
			for (int a = 0; a < teamSize; a++) {
				int id = teamData.dogsForTask.get(a);
				if (id != dogData.id) {
					DogData otherDogData = DogDataUtils.getDogDataByID(teamData.dogDatas, id);
					if (!otherDogData.skillType.isStarSkill()) otherDogData.skillType.addComponents(entity);
				}
			}
			Fault fault = e.create(Fault.class);
			// Great happiness blocks the fault. The check timer is randomized to between two
			// thirds and all of its base value.
			fault.blocked = dogData.happiness == HappinessLevel.GREAT.getValue();
			fault.checkTimer = Fault.getCheckTimerValue(dogData.happiness) * Rand.range(0.66666666666667f, 1f);
			fault.totalLifespan = dogData.faultType.getTotalLifespan();
			dogData.faultType.addComponents(entity);
			e.add(new FavoriteThing());
			Component favTypeComponent = dogData.favThing.getFavType(dogData);
			if (favTypeComponent != null) e.add(favTypeComponent);
		}

		EyeCatchFlash eyeCatchFlash = new EyeCatchFlash();
		eyeCatchFlash.jiggle = true;
		eyeCatchFlash.targets.add(dogBody.display);
		eyeCatchFlash.targets.add(entity.getComponent(DogHead.class).display);
		eyeCatchFlash.totalLifespan = 0.2f;
		e.add(eyeCatchFlash);

		e.add(new CameraFlashTarget());

		e.add(new Fame(dogData.fame));

		e.add(new TanglePrompt());

		if (dogData.favThing.getGroupName() != null)
			world.getSystem(GroupManager.class).add(entity, dogData.favThing.getGroupName());
		world.getSystem(GroupManager.class).add(entity, "Dogs");
		world.getSystem(GroupManager.class).add(entity, "Jumpers");
		// In a one-dog team the dog is tagged lead only, since this branch is tested first.
		if (linePos == teamSize - 1) {
			world.getSystem(TagManager.class).register("leadDog", entity);
		} else if (linePos == 0) {
			world.getSystem(TagManager.class).register("wheelDog", entity);
		}

		return entity;
	}

	public static Entity createDog(World world) {
		return createDog(world, DogDataFactory.createFreshDogData());
	}

	public static Entity createDog(World world, DogData dogData) {
		return createDog(world.create(), world, dogData);
	}

	/**
	 * The body, harness and head are nested in that order. The nested sprite reports the body
	 * animation's size.
	 */
	public static Entity createDog(int entityID, World world, DogData dogData) {
		Entity e = world.getEntity(entityID);
		EntityEdit edit = e.edit();

		edit.create(Position.class);

		edit.add(dogData);

		String breed = dogData.breed.getInternalName();
		DogBody dogBody = new DogBody(breed);
		int startFrame = startFrameBag.grab();
		dogBody.currentAnimatedSprite.setCurrentFrame(startFrame);
		edit.add(dogBody);

		DogHead dogHead = new DogHead(dogData.breed);
		edit.add(dogHead);

		Harness harness = new Harness(dogData.breed);
		harness.hsv = dogData.harnessHSV;
		harness.currentHarness.setColor(ColorUtils.harnessTranslate(harness.hsv));
		edit.add(harness);

		NestedSprite ns = new NestedSprite() {
			@Override
			public float getWidth() {
				return dogBody.currentAnimatedSprite.getWidth();
			}

			@Override
			public float getHeight() {
				return dogBody.currentAnimatedSprite.getHeight();
			}
		};
		ns.addSprite(dogBody.display);
		ns.addSprite(harness.display);
		ns.addSprite(dogHead.display);
		// The origin is the body's horizontal centre at its bottom edge.
		ns.setOrigin(dogBody.display.getWidth() / 2f, 0f);

		Display display = edit.create(Display.class);
		display.displayable = ns;
		display.z = ZList.TEAM;

		RaceDog dog = new RaceDog();
		dog.nestedSprite = ns;
		dog.breed = dogData.breed;
		edit.add(dog);

		return e;
	}

	public static float getDogX(int pos, int teamSize) {
		// Spacing per position is 84 − 4·teamSize. With six dogs, position 0 is at 66 and position
		// 5 at 366.
		return pos * 84 + 222 + pos * -4 * teamSize + teamSize * -26;
	}
}
