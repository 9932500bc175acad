/*
 * Fills each BuildingCluster's parallax layer with alternating runs of buildings and empty gaps
 * until its progress reaches screen x 852, converted to that layer's world x. For a building run,
 * process builds a pooled NestedSprite from randomly drawn building types, spawns a display entity
 * for it, records its span in the layer's blank-only ranges and moves progress past it. For a gap,
 * it only moves progress forward. begin must run first, because process reads the camera and
 * RaceTrack it fetches from the entity tagged "Terrain".
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.scenery.BuildingCluster;
import com.df.dogsledsaga.c.scenery.BuildingCluster.BuildingType;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.DisposeActionSystem.DisposeAction;
import com.df.dogsledsaga.utils.FloatPair;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class BuildingClusterSystem extends GamePausableProcessingSystem {

	private TerrainCamera terrainCam;
	private RaceTrack raceTrack;
	ComponentMapper<BuildingCluster> bcMapper;
	private boolean checkProcessing;
	
	private IntArray positionsQueued = new IntArray();
	private Array<Sprite> buildingsQueued = new Array<Sprite>();
	private ShuffleBag zShuffleBag = new ShuffleBag();
	/**
	 * Each NestedSprite obtained here goes back to the pool through the DisposeAction attached in
	 * process.
	 */
	private Pool<NestedSprite> nsPool = new Pool<NestedSprite>(){
		@Override
		protected NestedSprite newObject() {
			return new NestedSprite();
		}
	};

	/**
	 * Holds BuildingType ordinals, each added with its type's chance as a weight.
	 */
	private ShuffleBag typeShuffleBag = new ShuffleBag();
	
	
	public BuildingClusterSystem(IPausableScreen screen) {
		super(Aspect.all(BuildingCluster.class), screen);
		checkProcessing = true;
		for (BuildingType type : BuildingType.values())
			typeShuffleBag.add(type.ordinal(), type.chance());
	}

	public void setCheckProcessing(boolean checkProcessing){
		this.checkProcessing = checkProcessing;
	}
	
	@Override
	protected void begin() {
		// Initialize terrain cam first time
		if (terrainCam == null  || raceTrack == null){
			// Both fields are fetched only while either one is still null.
			terrainCam = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
			raceTrack = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(RaceTrack.class);
		}
	}
	
	@Override
	protected void process(int e) {
		BuildingCluster bc = bcMapper.get(e);
		// Progress is kept in this layer's world units: screen widths are divided by the parallax
		// ratio, so at ratio 0.5 a 100 px cluster advances posProgress by 200.
		while (bc.posProgress < WorldPosUtils.screenToWorldX(852f, terrainCam.x, bc.layer.layerList.getParallaxRatio())){
			// if on cluster
			if (bc.clusterOn){
				// create the sprite
				NestedSprite ns = createBuildingClusterNestedSprite(bc, raceTrack);
				// create the entity
				Entity terrain = TrackEntityFactory.createBuildingClusterDisplay(world, ns,  bc.posProgress, bc.layer.number);
				// When the entity is removed, DisposeActionSystem runs this, emptying the sprite
				// and returning it to nsPool.
				terrain.edit().create(DisposeAction.class).action = new Runnable(){
					@Override
					public void run() {
						ns.clearChildren();
						nsPool.free(ns);
					}};
				// update bc's posProgress and clusterOn
				float rightEdgeTPos = bc.posProgress + ns.getWidth() / bc.layer.layerList.getParallaxRatio();
				// Later building sprites whose span collides with these ranges are skipped in
				// createBuildingClusterNestedSprite.
				bc.layer.blankOnlyRanges.add(new FloatPair(bc.posProgress, rightEdgeTPos));
				bc.posProgress = rightEdgeTPos;
				// Zeroing segmentWidth in both branches makes the toggle below fire on every pass,
				// so clusters and gaps strictly alternate.
				bc.segmentWidth = 0f;
			}
			// else, spacing
			else{
				// update bc's posProgress
				bc.posProgress += bc.segmentWidth / bc.layer.layerList.getParallaxRatio();
				bc.segmentWidth = 0f;
			}
			// if segmentWidth used up, toggle clusterOn and set new segment width
			if (bc.segmentWidth <= 0f){
				bc.clusterOn = !bc.clusterOn;
				float range = Rand.range(bc.minSegW, bc.maxSegW);
				// Gaps are scaled by gapRatio; for example, a range of 60 with gapRatio 0.5 gives
				// a 30 px gap, while a cluster gets the full 60.
				bc.segmentWidth = (bc.clusterOn ? 1f : bc.gapRatio) * range;
			}
		}
	}
	
	@Override
	protected boolean checkProcessing(){
		// Processing needs both the base class's check and the flag set through
		// setCheckProcessing.
		return super.checkProcessing() && checkProcessing;
	}
	
	public NestedSprite createBuildingClusterNestedSprite(BuildingCluster bc){
		return createBuildingClusterNestedSprite(bc, null);
	}
	
	public NestedSprite createBuildingClusterNestedSprite(BuildingCluster bc, RaceTrack raceTrack){
		NestedSprite ns = nsPool.obtain();
		// These fields are shared scratch space reused on every call, so they are emptied first.
		positionsQueued.clear();
		buildingsQueued.clear();
		zShuffleBag.clear();
		// create list of buildings wanting to be added
		BuildingType lastBuildingType = null;
		int x = 0;
		float width = bc.segmentWidth;
		// The last building may overshoot segmentWidth, because width is only checked before each
		// addition.
		while (width > 0f){
			// get next building type
			BuildingType type = BuildingType.values()[typeShuffleBag.grab()];
			// When Rand.chance() is true, a repeated type is redrawn once, which lowers but does
			// not prevent back-to-back repeats.
			if (type == lastBuildingType && Rand.chance())
				type = BuildingType.values()[typeShuffleBag.grab()];
			lastBuildingType = type;
			// setup z order queue
			Sprite s = type.getSprite(raceTrack, LightingScheme.LightLayer.valueOf("LAYER" + bc.layer.number));
			buildingsQueued.add(s);
			// setup position queue
			positionsQueued.add(x - type.getInsetL());
			// occasionally leave a small gap after the building
			int gap = Rand.chance(0.9f) ? 0 : Rand.intRange(1, 8);
			// For example, a 40 px sprite with insets 3 and 5 and no gap gives netW 32, so the
			// next building starts 32 px further right.
			int netW = (int)s.getWidth() - type.getInsetL() - type.getInsetR() + gap;
			width -= netW;
			x += netW;
		}
		// get a shuffled z order
		zShuffleBag.fillIncrementally(buildingsQueued.size);
		// load up the sprites according to slot
		for (int i = 0; i < buildingsQueued.size; ++i){
			// Sprites are added in the order their indices come out of zShuffleBag rather than
			// left to right, so their stacking order varies.
			int index = zShuffleBag.grab();
			Sprite s = buildingsQueued.get(index);
			float lo = bc.posProgress + positionsQueued.get(index) / bc.layer.layerList.getParallaxRatio();
			float hi = lo + s.getWidth() / bc.layer.layerList.getParallaxRatio();
			// A building is dropped if its world span [lo, hi] hits a blank-only range; the others
			// keep their positions.
			if (!TerrainTileSystem.checkBlankOnlyCollision(lo, hi, bc.layer.blankOnlyRanges))
				ns.addSprite(s, positionsQueued.get(index), 0f);
		}
		
		
		ns.setLightenColor(Color.BLACK);
		return ns;
	}

}
