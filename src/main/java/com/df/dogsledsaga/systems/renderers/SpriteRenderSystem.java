/*
 * Draws every entity that has both Position and Display through a shared sprite batch, grouped by
 * z layer. Entity ids sit in one bucket per ZList value, filled by inserted and emptied by
 * removed, and moveZ or resortZ must be used when a layer changes. Buckets are drawn from the
 * highest ordinal down, and the batch depth changes only when the layer does. Per-entity scissor
 * rectangles go to FramebufferManager, and the batch is flushed whenever the active scissor would
 * change.
 */
package com.df.dogsledsaga.systems.renderers;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.Scissor;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.managers.FramebufferManager;
import com.df.dogsledsaga.display.managers.RendererManager;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.utils.DepthUtils;

import java.util.Iterator;

@Wire public class SpriteRenderSystem extends BaseEntitySystem implements IRenderSystem {
	private static final String TAG = SpriteRenderSystem.class.getSimpleName();

	private DSSBatch batch;
	private ZList prevZ;
	/**
	 * Owned instance; setBgColor copies into it rather than keeping the caller's Color.
	 */
	private Color bgColor = CommonColor.MENU_BG.create();
	private LightingScheme lightingScheme = new LightingScheme();

	// one bucket of entity ids per z layer
	private ZList[] zListValues = ZList.values();
	/**
	 * Indexed by ZList ordinal; within a bucket, insertion order is the draw order.
	 */
	private Array<IntArray> depthBuckets = new Array<>(zListValues.length);

	ComponentMapper<Position> positionMapper;
	ComponentMapper<Display> displayMapper;
	ComponentMapper<Scissor> scissorMapper;

	/**
	 * One empty bucket per ZList value, so any ordinal lookup is in range.
	 */
	public SpriteRenderSystem () {
		super(Aspect.all(Position.class, Display.class));

		// construct depth buckets
		for (@SuppressWarnings("unused") ZList z : zListValues)
			depthBuckets.add(new IntArray());
	}

	@Override
	public void init () {
		// The batch only exists from here on, so a scheme set earlier missed the batch and is
		// applied again now.
		batch = RendererManager.getSpriteBatch(false);
		setLightingScheme(lightingScheme);
		
	}

	@Override
	protected boolean checkProcessing () {
		return true;
	}

	@Override
	protected void begin () {
		// batch up those sprites
		batch.begin();
		Sprite.culled = 0; // setup culling count
		// Matches the first bucket drawn, so its entities need no depth switch.
		prevZ = zListValues[zListValues.length - 1]; // start at the last layer
		batch.setCurrentDepth(DepthUtils.calculateDepthOfZ(prevZ));
	}

	@Override
	protected void processSystem () {
		// draw largest depth buckets first
		for (int i = depthBuckets.size - 1; i >= 0; i--) {
			IntArray intArray = depthBuckets.get(i);
			// items may be longer than the array, so the loop stops at size.
			int[] bucket = intArray.items;
			int size = intArray.size;
			for (int d = 0; d < size; d++) {
				process(bucket[d]);
			}
		}
	}

	protected void process (int id) {
		Position position = positionMapper.get(id);
		Display display = displayMapper.get(id);
		// depth buffer check
		if (display.z != prevZ) {
			batch.setCurrentDepth(DepthUtils.calculateDepthOfZ(display.z));
			prevZ = display.z;
		}
		// update renderable then draw if necessary
		IDisplayable displayable = display.displayable;
		float alpha = display.alpha;
		// Skipped when hidden, fully transparent or empty, though the depth switch above has
		// already happened.
		if (display.visible && alpha > 0 && displayable != null) {
			// Position (100, 50) with pivot (8, 4) draws at (92, 46).
			float x = position.x - display.pivotX, y = position.y - display.pivotY;
			displayable.setPosition(x, y);
			// setup brute force scissor
			Scissor scissor = scissorMapper.get(id);
			Rectangle scissorRectangle = scissor != null ? scissor.rectangle : null;
			// Anchored rectangles are stored relative to the entity and shifted here by the
			// truncated position: x = 10 at position.x = 100.7 becomes 110, then goes back to 10
			// after setScissor.
			if (scissor != null && scissor.anchorToPosition && scissorRectangle != null) {
				scissorRectangle.x += (int)position.x;
				scissorRectangle.y += (int)position.y;
			}
			boolean scissorChange = !FramebufferManager.get().isScissorEquivalent(scissorRectangle);
			// if the displayable's bounds lie within the scissor, no scissor is needed
			if (scissorChange && scissor != null && scissor.boundsGetter != null && scissorRectangle != null && scissorRectangle.contains(scissor.boundsGetter.getBounds())) {
				// always null in this case...
				scissorRectangle = null;
				scissorChange = !FramebufferManager.get().isScissorEquivalent(scissorRectangle);
			}
			if (scissorChange) {
				// Sprites queued under the old scissor must be drawn before it is replaced.
				batch.flush();
			}
			FramebufferManager.get().setScissor(scissorRectangle);
			
			// undo the anchor offset on the component's rectangle
			if (scissor != null && scissor.anchorToPosition && scissor.rectangle != null) {
				scissor.rectangle.x -= (int)position.x;
				scissor.rectangle.y -= (int)position.y;
			}
			displayable.draw(batch, alpha);
		}
	}

	@Override
	protected void end () {
		batch.end();
		FramebufferManager.get().getAndResetScissorSwapCount();
		// Cleared so anything rendered after this system is not clipped.
		FramebufferManager.get().setScissor(null);
	}

	@Override
	protected void inserted (int id) {
		depthBuckets.get(displayMapper.get(id).z.ordinal()).add(id);
	}
	@Override
	protected void removed (int id) {
		Display display = displayMapper.get(id);
		// The Display may already be gone at removal, so it falls back to scanning every bucket
		// and stops at the first match.
		IntArray bucket = display == null ? null : depthBuckets.get(display.z.ordinal());
		if (bucket == null) {
			// slow search
			Gdx.app.debug(TAG, "slow entity removal!");
			Iterator<IntArray> iterator = depthBuckets.iterator();
			while (iterator.hasNext()) {
				IntArray array = iterator.next();
				if (array.contains(id)) {
					array.removeValue(id);
					return;
				}
			}
		} else
			bucket.removeValue(id);
	}

	public Color getBgColor () {
		return bgColor;
	}

	public void setBgColor (Color bgColor) {
		this.bgColor.set(bgColor);
		// The clear colour always uses alpha 1, whatever the given colour's alpha.
		GLStateUtils.get().glClearColor(bgColor.r, bgColor.g, bgColor.b, 1);
	}

	public void setLightingScheme (LightingScheme lightingScheme) {
		// Keeps the scheme by reference and passes it to the atlas manager, to the batch once one
		// exists, and to the background colour as the sky.
		this.lightingScheme = lightingScheme;
		TextureAtlasManager.get().setLightingScheme(lightingScheme);
		if (batch != null) {
			batch.updateLightingScheme(lightingScheme);
		}
		setBgColor(lightingScheme.sky);
	}

	public LightingScheme getLightingScheme () {
		return lightingScheme;
	}

	public ZList moveZ (int entityID, ZList newZ) {
		// validation
		Display display = displayMapper.get(entityID);
		// A rejected call returns newZ itself, while a successful one returns the previous layer.
		if (newZ == null || display == null || !positionMapper.has(entityID) || !(getEntityIds().contains(entityID))) return newZ;
		// Removing before changing z lets removed find the old bucket; the entity then goes to the
		// end of the new bucket and is drawn last within that layer.
		this.removed(entityID);
		ZList oldZ = display.z;
		display.z = newZ;
		this.inserted(entityID);
		return oldZ;
	}

	/**
	 * Rebuilds every bucket from the subscription, so the order within each layer becomes the
	 * subscription order.
	 */
	public void resortZ () {
		for (IntArray a : depthBuckets) {
			a.clear();
		}
		IntBag entities = getSubscription().getEntities();
		for (int i = 0; i < entities.size(); i++) {
			inserted(entities.get(i));
		}
	}

	@Override
	public void cameraUpdated (OrthographicCamera cam) {
		batch.setProjectionMatrix(cam.combined);
	}

	@Override
	public void dispose () {
	}
}
