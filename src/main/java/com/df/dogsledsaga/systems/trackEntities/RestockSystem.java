/*
 * Runs food-bag restocks placed along the track. When the musher reaches a full bag, it queues
 * enough additions to fill the tagged food bag to capacity. A dog with an active restock-thief
 * fault that touches a full bag eats it instead and gains fullness. Either way an empty-bag entity
 * is spawned, and the restock stays empty until it scrolls off the left and is moved ahead, either
 * by a fixed spacing or to its next queued position. The musher, food bag, thief dogs and terrain
 * camera are looked up lazily in begin and cached.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Collision;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.dogs.DogFoodCollision;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.faults.RestockThiefFault;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.FoodFactory;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.WorldPosUtils;

@Wire
public class RestockSystem extends GamePausableProcessingSystem {
    ComponentMapper<DogHead> dhMapper;
    ComponentMapper<DogFoodCollision> dfcMapper;

    ComponentMapper<Restock> rMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<Hunger> hMapper;
	ComponentMapper<WorldPos> tpMapper;
	ComponentMapper<RestockThiefFault> rtfMapper;
	ComponentMapper<Fault> fMapper;
	
	/**
	 * Holds only the dogs from the Dogs group that carry a restock-thief fault. It is built once,
	 * so dogs added to the group later are not included.
	 */
	private Bag<Entity> theifDogs;

	private Position musherPos;
	private FoodBag foodBag;
	private TerrainCamera terrainCam;
	private boolean skipRestocks;
	
	/**
	 * Hit box relative to the restock: offset (9, 26), size 9 by 18. It is used as a centred
	 * rectangle in the thief test and as the spawn offset for the empty bag.
	 */
	private Rectangle bagCollision = new Rectangle(9, 26, 9, 18);
	
	public RestockSystem() { this(null); }

	public RestockSystem(IPausableScreen raceScreen) {
		super (Aspect.one(Restock.class), raceScreen);
	}
	
	@Override 
	protected void begin() {
		TagManager tagManager = world.getSystem(TagManager.class);
		// Unlike FoodBag, the Musher and Terrain lookups are not checked for registration. When
		// FoodBag is absent, foodBag stays null and the musher restock branch in process never
		// runs.
		if (musherPos == null) musherPos = tagManager.getEntity("Musher").getComponent(Position.class);
		if (foodBag == null && tagManager.isRegistered("FoodBag")) foodBag = tagManager.getEntity("FoodBag").getComponent(FoodBag.class); 
		if (theifDogs == null) {
			theifDogs = new Bag<>();
			ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
			for (int i=0; i<dogs.size(); i++) {
				Entity e = dogs.get(i);
				if (rtfMapper.has(e)) theifDogs.add(e);
			}
		}
		if (terrainCam == null) terrainCam = tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
	}
	
	@Override
	protected void process(int e) {
		Restock r = rMapper.get(e);
		Position position = pMapper.get(e);
		WorldPos tp = tpMapper.get(e);
		
		// While skipping, a restock on screen between the musher and x 639 is pushed 1000 world
		// units ahead each tick until it leaves that span.
		if (skipRestocks && Range.check(position.x, musherPos.x, 639)) {
			tp.x += 1000;
		}

		if (r.full) {
			// This fires once the bag is less than 32 units to the right of the musher, or behind
			// him, and the food bag has room; for example, count 3 and capacity 5 queues 2
			// additions.
			if (position.x < musherPos.x + 32 && foodBag != null && foodBag.count < foodBag.capacity) {
				r.full = false;
				DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.RESTOCK);

				foodBag.additionsQueued = foodBag.capacity - foodBag.count;
				EmptyRestockBagSystem.createEmptyRestockBag(world, tp.x + bagCollision.x, tp.y + bagCollision.y);
			} 
			
			// Checking r.full in the loop condition stops it at the first thief that eats, so one
			// bag feeds at most one dog, and none at all if the musher took it earlier this tick.
			for (int i=0; i<theifDogs.size() && r.full; i++) {
				Entity dogEntity = theifDogs.get(i);
				Fault fault = fMapper.get(dogEntity);
				if (!fault.active) continue;
				
				Position dogPosition = pMapper.get(dogEntity);
				DogFoodCollision collision = dfcMapper.get(dogEntity);
				// Both rectangles are built from screen positions plus offsets: the bag box from
				// the restock, and the dog's food hit box from the dog.
				boolean colliding = Collision.checkCenteredRectCollision(position.x + bagCollision.x, position.y + bagCollision.y, bagCollision.width, bagCollision.height, 
				                                                         dogPosition.x + collision.hitX, dogPosition.y + collision.hitY, collision.hitW, collision.hitH);
				
				if (colliding) {
					// Steal food
					r.full = false;
					r.emptySprite.setLightenColor(Color.BLACK);
					EmptyRestockBagSystem.createEmptyRestockBag(world, tp.x + bagCollision.x, tp.y + bagCollision.y);

					// Increase fullness and reset hunger rate
					Hunger dogHunger = hMapper.get(dogEntity);
					DogHead head = dhMapper.get(dogEntity);
					if (head.state != DogHeadState.BITE) DogDisplaySystem.setHeadState(DogHeadState.BITE, head);
					// Fullness rises by a random 0.45 to 0.6 and is then capped to 0..1; for
					// example, 0.7 + 0.5 becomes 1.
					dogHunger.fullness += Rand.range(0.45f, 0.6f);
					dogHunger.fullness = Range.limit(dogHunger.fullness, 0f, 1f);
					dogHunger.rate = Hunger.rateMin;
					
					// Effects
					DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.CHOMP);
					DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.CRUMBLE);
					Position dogPos = pMapper.get(dogEntity);
					// Converts the dog's screen position to world coordinates on layer L2, so the
					// crumbs appear at the dog in world space, offset by (60, 20).
					float dogWX = WorldPosUtils.screenToWorldX(dogPos.x, terrainCam.x, 1f);
					float dogWY = WorldPosUtils.screenToWorldY(dogPos.y, terrainCam.y, TerrainLayerList.L2.getTop(), 1f);
					
					FoodFactory.createCrumbs(world, terrainCam, false, dogWX + 60, dogWY + 20);
				}
				
			}
		}
		
		// Once the restock is more than 30 units left of -MIDDLE_X on screen, it is recycled ahead
		// and refilled. With no auto-placement and no queued positions, it stays where it is and
		// stays empty.
		if (position.x < -GameRes.MIDDLE_X - 30) {
			if (r.autoPlace || r.positions.size > 0) {
				if (r.autoPlace) {
					tp.x += r.autoPlaceSpacing;
				} else {
					tp.x = r.positions.removeIndex(0);
				}
				r.full = true;
			} 
		}
		
		// Sprite 1 of the restock's nested sprite is visible only while the bag is full, so it
		// reflects this tick's outcome.
		r.ns.setSpriteVisible(1, r.full);
	}

	public void setSkipRestocks(boolean skipRestocks) {
		this.skipRestocks = skipRestocks;
	}
}
