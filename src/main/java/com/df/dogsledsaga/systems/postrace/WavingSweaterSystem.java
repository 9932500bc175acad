/*
 * Builds one tagged entity that shows the sweater atlas region cut into SUBDIVIDE vertical slices,
 * tiled as PolyQuads until the strip is at least 852 units wide. Each frame, processSystem bends
 * the quads' top and bottom edges along a sine wave that travels with time. fade and setVisibility
 * switch visibility with or without a fade, and processSystem turns visible plus fadeTime into the
 * Display alpha, scaled by the component's alpha. Every public call finds the entity through the
 * TagManager, so all of them rely on initialize having created and registered it.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.PolyQuad;
import com.df.dogsledsaga.enums.ZList;

@Wire
public class WavingSweaterSystem extends BaseSystem {
    public static final String TAG = "WavingSweaterSystem";
    public static final String SWEATER_TAG = "WavingSweaterTag";

    /**
     * SUBDIVIDE is how many slices the template region is cut into, and SCALE multiplies slice
     * pixel sizes into display units.
     */
    static final int SUBDIVIDE = 2;
    static final int SCALE = 5;

    /**
     * One sine period spans 256 units of x, the phase advances 2 radians per second, and vertices
     * move up to 5 units either way.
     */
    static final float WAVEL = 256;
    static final float PHASE_RATE = 2;
    static final float AMP = 5;

    /**
     * FADE_DUR is the fade length in seconds, and ALPHA is the alpha the sweater reaches when
     * fully shown.
     */
    static final float FADE_DUR = 1f/3;
    static final float ALPHA = 0.1f;

    TagManager tagManager;
    ComponentMapper<WavingSweater> wsMapper;
    ComponentMapper<Display> dMapper;

    @Override
    protected void initialize() {
        super.initialize();

        tagManager.register(SWEATER_TAG, createSweater());
    }

    @Override
    protected void processSystem() {
        int eId = tagManager.getEntityId(SWEATER_TAG);
        WavingSweater ws = getSweater();
        ws.time += world.delta;

        float time = ws.time;
        Array<PolyQuad> quads = ws.quads;
        Array<AtlasRegion> regions = ws.regions;
        // All slices share the template's height, so the first region's height applies to every
        // quad.
        int h = regions.first().getRegionHeight() * SCALE;

        int xOffset = 0;
        for (int i = 0; i < quads.size; i++) {
            PolyQuad pq = quads.get(i);

            // Uses the same i % regions.size choice as createSweater, so each quad's width here
            // matches the slice it was built from.
            AtlasRegion tR = regions.get(i % regions.size);
            int w = tR.getRegionWidth() * SCALE;

            // The right edge of one quad is sampled at the same x as the next quad's left edge, so
            // neighbouring quads stay joined while the wave moves.
            float y0 = getYOffset(xOffset, time);
            float y1 = getYOffset(xOffset + w, time);

            // Vertex order matches createSweater: 0 and 3 are the bottom corners and 1 and 2 the
            // top corners, so the whole column shifts by the wave offset.
            pq.setLocalVertY(0, y0);
            pq.setLocalVertY(1, y0 + h);
            pq.setLocalVertY(2, y1 + h);
            pq.setLocalVertY(3, y1);

            xOffset += w;
        }

        Display d = dMapper.get(eId);
        // Stays visible while a fade-out is still running, even though visible is already false.
        d.visible = ws.visible || ws.fadeTime > 0;

        // fadeTime can drop slightly below zero here; the clamp below keeps the alpha factor
        // within range.
        if (ws.fadeTime > 0) ws.fadeTime -= world.delta;

        float alpha = ws.alpha;

        // Fading in with fadeTime 1/6 gives 1 - 0.5 = 0.5, times 0.1 = 0.05; fading out with the
        // same fadeTime also gives 0.5 × 0.1.
        d.alpha = Range.clamp((ws.visible ? 1f - ws.fadeTime / FADE_DUR : ws.fadeTime / FADE_DUR)) * alpha;
    }

    WavingSweater getSweater() {
        return wsMapper.get(tagManager.getEntity(SWEATER_TAG));
    }

    /**
     * The timer restarts only when the requested state differs, so repeated calls with the same
     * value do not restart a fade.
     */
    public void fade(boolean visible) {
        WavingSweater ws = getSweater();
        if (ws.visible != visible) {
            ws.visible = visible;
            ws.fadeTime = FADE_DUR;
        }
    }

    /**
     * Cancels any running fade so the new state shows on the next processed frame.
     */
    public void setVisibility(boolean visible) {
        WavingSweater ws = getSweater();
        ws.fadeTime = 0;
        ws.visible = visible;
    }

    public boolean getVisibility(){
        return getSweater().visible;
    }

    /**
     * Example: at x = 64 and time 0 the phase is 2π·0.25, so the offset is 5·sin(π/2) = 5.
     */
    private float getYOffset(int x, float time) {
        return AMP * MathUtils.sin(MathUtils.PI2 * x / WAVEL + (PHASE_RATE * time));
    }

    private int createSweater() {
        int id = world.create();
        EntityEdit ee = world.edit(id);

        Display d = ee.create(Display.class);
        Position p = ee.create(Position.class);

        WavingSweater sweater = ee.create(WavingSweater.class);

        NestedSprite nS = new NestedSprite();

        Array<AtlasRegion> regions = sweater.regions;
        Array<PolyQuad> quads = sweater.quads;

        AtlasRegion template = TextureAtlasManager.get().findRegion("sweater");
        int w = template.getRegionWidth();
        // The last slice takes the remainder, so a 25-pixel-wide template splits into slices of 12
        // and 13.
        int subW = (int) Math.floor(w / (float) SUBDIVIDE);
        int pWidth = 0;

        for (int i = 0; i < SUBDIVIDE; i++) {
            int rW = (i == SUBDIVIDE - 1) ? w - pWidth : subW;
            AtlasRegion region = new AtlasRegion(template.getTexture(),
                    template.getRegionX() + pWidth, template.getRegionY(), rW, template.getRegionHeight());
            region.name = "sweater-" + i + "/" + SUBDIVIDE;

            regions.add(region);
            pWidth += rW;
        }

        float rightEdge = 0;

        // Tile alternating sub-regions until the strip spans the full width
        while (rightEdge < 852) {
            // quads.size % regions.size alternates the slices 0, 1, 0, 1 along the strip.
            AtlasRegion region = regions.get(quads.size % regions.size);
            PolyQuad pq = new PolyQuad();

            pq.setRegion(region);
            w = region.getRegionWidth() * SCALE;
            int h = region.getRegionHeight() * SCALE;

            pq.setLocalVert(0, 0, 0);
            pq.setLocalVert(1, 0, h);
            pq.setLocalVert(2, w, h);
            pq.setLocalVert(3, w, 0);

            quads.add(pq);
            // Each quad is placed at the running right edge, so the quads sit side by side with no
            // gaps.
            nS.addSprite(pq, rightEdge, 0);
            rightEdge += w;
        }

        d.displayable = nS;
        d.z = ZList.SKY_F;
        d.alpha = sweater.alpha;

        int destX = -213;
        // Centres the scaled strip on GameRes.MIDDLE_Y, then subtracts a further 9.
        int destY = GameRes.MIDDLE_Y - (int)(regions.first().getRegionHeight() * SCALE / 2f) - 9;

        p.set(destX, destY);

        return id;
    }

    /**
     * The quads and regions lists are filled once by createSweater; the sweater starts visible at
     * alpha ALPHA.
     */
    public static class WavingSweater extends Component {
        public Array<PolyQuad> quads = new Array<PolyQuad>();
        public Array<AtlasRegion> regions = new Array<AtlasRegion>(2);

        public float time;
        public float fadeTime;
        public boolean visible = true;
        public float alpha = ALPHA;
    }
}
