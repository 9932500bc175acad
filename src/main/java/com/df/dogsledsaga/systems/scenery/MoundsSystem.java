/*
 * Keeps a strip of mound sprites filled for each Mounds entity as the terrain camera scrolls. Each
 * frame it appends randomly picked sprites until the world-space cursor posProgress passes the
 * right screen edge, then drops sprites from the front once they have scrolled far enough left.
 * The terrain camera is looked up by tag once and then cached.
 */
package com.df.dogsledsaga.systems.scenery;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.scenery.Mounds;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class MoundsSystem extends GamePausableProcessingSystem {
    private TerrainCamera terrainCam;

    ComponentMapper<Mounds> mMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<Position> pMapper;

    public MoundsSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Mounds.class), raceScreen);
    }

    @Override
    protected void begin() {
        // The tagged "Terrain" entity is resolved only on the first begin; every later frame
        // reuses the cached component.
        if (terrainCam == null)
            terrainCam = this.world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
    }

    @Override
    protected void process(int e) {
        Mounds mounds = mMapper.get(e);
        Position p = pMapper.get(e);
        // Column 639 is used as the right screen edge; converting it through the layer's parallax
        // ratio gives the world x that the cursor must reach.
        float worldCamRight = WorldPosUtils.screenToWorldX(639f, terrainCam.x, mounds.layer.layerList.getParallaxRatio());

        while (mounds.posProgress < worldCamRight) {
            float screenXDest = WorldPosUtils.worldToScreenX(mounds.posProgress - terrainCam.x, mounds.layer.layerList.getParallaxRatio());
            Sprite sprite = mounds.options.get(Rand.intRange(mounds.options.size - 1)).sprite;
            sprite.setLightenColor(Color.BLACK);
            // The sprite x is relative to the entity, hence the subtraction of p.x; the vertical
            // offset is random and points downward, up to maxYOffset.
            mounds.ns.addSprite(sprite, screenXDest - p.x, -Rand.intRange(mounds.maxYOffset));
            // The step is the sprite width minus a random overlap, divided by the parallax ratio
            // to turn screen pixels into world units: width 40, overlap 10, ratio 0.5 advances 60.
            // The overlap must stay below the width so the loop can end.
            mounds.posProgress += (sprite.getWidth() - Rand.intRange(mounds.minOverlap, mounds.maxOverlap)) / mounds.layer.layerList.getParallaxRatio();
        }
        // Sprites are appended left to right, so index 0 is always the leftmost; it is removed
        // once its right edge is left of -213.
        while (p.x + (mounds.ns.getSpriteX(0)) + mounds.ns.getSprite(0).getWidth() < -213) {
            mounds.ns.removeSprite(0);
        }
    }
}
