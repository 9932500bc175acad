package com.df.dogsledsaga.display.atlas;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;

/**
 * Serves every sprite from the one combined "all" atlas. Each sub-atlas is packed there as a
 * single region, and its sprites are added back as regions of that texture using the separately
 * parsed sub-atlas data.
 */
public class MultiTextureAtlas implements Disposable {

    /** All of the names of the latest Atlas retrieved.
     * DOES NOT CONTAIN ANY SUB SPRITE NAMES (like in slices and pieces)
     */

    Array<String> currentSpriteNames = new Array<>();

    Array<String> currentAtlases = new Array<>(); // equal to all atlases here

    /** K: spriteName + "_" + index v: spriteInfo */
    ObjectMap<String, SpriteInfo> spriteInfoMap;
    final TextureAtlasManager manager;

    TextureAtlas atlas;


    public MultiTextureAtlas(TextureAtlasManager manager) {
        this.manager = manager;

        // AssetManager.get throws if this atlas is not already loaded. manager.atlasNames and
        // manager.atlasDatas must be filled first, as TextureAtlasManager.init does before
        // constructing this.
        atlas = DogSledSaga.instance.assetManager.get("data/atlases/all/all.atlas", TextureAtlas.class);
        currentAtlases.addAll(manager.atlasNames);

        processSubAtlasRegions();
    }

    /**
     * Set which atlases are required for this multi atlas to have. All atlases are already present, so nothing
     * changes here.
     * @return always false, the list of sprites never changes
     */
    public boolean setRequiredAtlases(Array<String> atlases) {
        return false;
    }


    // <editor-fold desc="Misc">

    @Override
    public void dispose() {
    }

    /** Describes where a single (possibly indexed) sprite region comes from: its parent atlas, that atlas' data
     * and the region within that data. */
    public static class SpriteInfo {
        public String parentName;
        public TextureAtlas.TextureAtlasData data;
        public TextureAtlas.TextureAtlasData.Region dataRegion;
        public LightingScheme.LightLayer lightLayer;

        private SpriteInfo(String parentName, TextureAtlas.TextureAtlasData data, TextureAtlas.TextureAtlasData.Region dataRegion) {
            this.parentName = parentName;
            this.data = data;
            this.dataRegion = dataRegion;
        }
    }
    // </editor-fold>

    public TextureAtlas getAtlas() {
        return atlas;
    }

    public Array<String> getCurrentAtlases() {
        return currentAtlases;
    }

    private void processSubAtlasRegions() {
        currentSpriteNames.clear();
        if (spriteInfoMap == null) {
            spriteInfoMap = new ObjectMap<>();
        }
        ObjectMap<String, TextureAtlas.TextureAtlasData> atlasDatas = manager.atlasDatas;
        ObjectMap<String, SpriteInfo> spriteInfoMap = this.spriteInfoMap;
        // iterate through each of the current loaded atlases
        for (int i = 0; i < currentAtlases.size; i++) {
            String atlasName = currentAtlases.get(i);

            TextureAtlas.TextureAtlasData data = atlasDatas.get(atlasName);

            TextureAtlas.AtlasRegion regionOfAtlas = atlas.findRegion(atlasName);
            // After the rename, findRegion(atlasName) no longer returns the whole sub-sheet. This
            // method can therefore run only once per atlas, because a second pass would get null
            // here.
            regionOfAtlas.name = "atlas-" + regionOfAtlas.name;

            // go through each of the sprites of this atlas data, and add them into the regions map
            Array<TextureAtlas.TextureAtlasData.Region> regions = data.getRegions();
            for (TextureAtlas.TextureAtlasData.Region region : regions) {

                String key = region.name + "_" + region.index;
                int width = region.width;
                int height = region.height;
                // A sprite's position in the combined texture is its position within the sub-atlas
                // plus where the sub-atlas sits, e.g. left 10, top 20 in a sub-atlas at (512, 0)
                // gives (522, 20).
                TextureAtlas.AtlasRegion spriteRegion = atlas.addRegion(region.name, regionOfAtlas.getTexture(),
                        region.left + regionOfAtlas.getRegionX(), region.top + regionOfAtlas.getRegionY(),
                        region.rotate ? height : width, region.rotate ? width : height);
                // Copies index, trim offsets, original size, rotation and nine-patch data so the
                // sprite draws as it would from its own atlas.
                spriteRegion.index = region.index;
                spriteRegion.offsetX = region.offsetX;
                spriteRegion.offsetY = region.offsetY;
                spriteRegion.originalHeight = region.originalHeight;
                spriteRegion.originalWidth = region.originalWidth;
                spriteRegion.rotate = region.rotate;
                spriteRegion.splits = region.splits;
                spriteRegion.pads = region.pads;
                // For a duplicate name and index, the first atlas in currentAtlases keeps the
                // entry.
                if (!spriteInfoMap.containsKey(key)) {
                    spriteInfoMap.put(key, new SpriteInfo(atlasName, data, region));
                }

                // add it into the current sprite names at the end
                if (region.index <= 0) {
                    currentSpriteNames.add(region.name);
                }
            }
        }
    }
}
