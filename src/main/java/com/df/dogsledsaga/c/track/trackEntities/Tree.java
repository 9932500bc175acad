/*
 * Component that prepares two tree variants as nested sprites, each cut into a fixed bottom half
 * and a skewable top half. It also keeps per-entity state for a skew animation, the track
 * positions and a warning distance. The constructor slices each atlas region at a cutoff of 0.5.
 * It builds the bottom as a plain atlas sprite and the top as a SkewSprite stacked at the bottom's
 * height. The tops are also kept in treeTops, so their skew can be changed separately from the
 * bottoms.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.SkewSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Tree extends Component {
    public static final float SKEW_ANIM_DUR=.66666666666f;
    public static final float SKEW_ANIM_RANGE=12f;
    /**
     * Indexed by variant like treeSprites, with values written as halves, e.g. 400/2 gives 200.
     */
    public static final int[] treeHeights = new int[] {400/2, 260/2};
    public static final int[] treeCollision = new int[] {92/2, 110/2};
    public boolean skewAnimActive;
    public float skewAnimTimer;
    public FloatArray positions;
    public boolean tallOnly;

    public NestedSprite[] treeSprites;
    public SkewSprite[] treeTops;

    /**
     * -1 is outside the two variant indexes, 0 and 1.
     */
    public int treeType=-1;

    public int warningDist = 1600;

    public Tree() {
        this.treeSprites = new NestedSprite[2];
        treeSprites[0] = new NestedSprite();
        treeSprites[1] = new NestedSprite();
        this.treeTops = new SkewSprite[2];

        TextureAtlas.AtlasRegion tree0Region = DogSledSaga.instance.atlasManager.findRegion("tree0");
        float tree0CutoffPercent = .5f;
        TextureAtlas.AtlasRegion tree0BottomRegion = new TextureAtlas.AtlasRegion(tree0Region);
        // Region y grows downward in texture space, so the lower slice starts height times (1 -
        // cutoff) below the top; with y 0 and height 400 it spans 200 to 400. The y is set before
        // the height so the height is measured from the new start.
        tree0BottomRegion.setRegionY((int)(tree0Region.getRegionY()+tree0Region.getRegionHeight()*(1- tree0CutoffPercent)));
        tree0BottomRegion.setRegionHeight((int)(tree0Region.getRegionHeight()* tree0CutoffPercent));
        TextureAtlas.AtlasRegion tree0TopRegion = new TextureAtlas.AtlasRegion(tree0Region);
        // The upper slice keeps the original y and simply loses the lower part of its height.
        tree0TopRegion.setRegionHeight((int)(tree0Region.getRegionHeight()*(1- tree0CutoffPercent)));

        Sprite.AtlasSprite tree0Bottom = new Sprite.AtlasSprite(tree0BottomRegion);
        tree0Bottom.setLightIndex(LightingScheme.LightLayer.LAYER1.ordinal());
        treeSprites[0].addSprite(tree0Bottom);
        SkewSprite tree0Top = new SkewSprite(tree0TopRegion);
        tree0Top.setLightIndex(LightingScheme.LightLayer.LAYER1.ordinal());
        // Stacking the top at the bottom slice's pixel height makes the two halves meet without a
        // gap or overlap.
        treeSprites[0].addSprite(tree0Top, 0, tree0BottomRegion.getRegionHeight());


        TextureAtlas.AtlasRegion tree1Region = DogSledSaga.instance.atlasManager.findRegion("tree1");
        float tree1CutoffPercent = .5f;
        TextureAtlas.AtlasRegion tree1BottomRegion = new TextureAtlas.AtlasRegion(tree1Region);
        // Same slicing as tree0, with its own cutoff value.
        tree1BottomRegion.setRegionY((int)(tree1Region.getRegionY()+tree1Region.getRegionHeight()*(1- tree1CutoffPercent)));
        tree1BottomRegion.setRegionHeight((int)(tree1Region.getRegionHeight()* tree1CutoffPercent));
        TextureAtlas.AtlasRegion tree1TopRegion = new TextureAtlas.AtlasRegion(tree1Region);
        tree1TopRegion.setRegionHeight((int)(tree1Region.getRegionHeight()*(1- tree1CutoffPercent)));

        Sprite.AtlasSprite tree1Bottom = new Sprite.AtlasSprite(tree1BottomRegion);
        tree1Bottom.setLightIndex(LightingScheme.LightLayer.LAYER1.ordinal());
        treeSprites[1].addSprite(tree1Bottom);
        SkewSprite tree1TopSprite = new SkewSprite(tree1TopRegion);
        tree1TopSprite.setLightIndex(LightingScheme.LightLayer.LAYER1.ordinal());
        treeSprites[1].addSprite(tree1TopSprite, 0, tree1BottomRegion.getRegionHeight());


        // Direct handles to the SkewSprite tops, which are the only parts meant to skew.
        treeTops[0] = tree0Top;
        treeTops[1] = tree1TopSprite;
    }
}
