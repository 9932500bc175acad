package com.df.dogsledsaga.display.atlas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.data.AnimationDescriptor;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.utils.StringUtils;

import org.jetbrains.annotations.NonNls;

/**
 * Loads the per-atlas region data, owns the MultiTextureAtlas the regions are served from, and
 * builds sprites from region names. Each sprite's light layer comes either from the caller or from
 * the name.
 */
public class TextureAtlasManager {
    private static final String TAG = TextureAtlasManager.class.getSimpleName();
    private static final boolean LOG = false;

    public MultiTextureAtlas multiAtlas;
    public AtlasLightingManager lightingManager = new AtlasLightingManager();
    public ObjectMap<String, TextureAtlas.TextureAtlasData> atlasDatas = new ObjectMap<>();

    private Array<String> spriteNames = new Array<>();
    private ObjectMap<String, String> regionToAtlasMap = new ObjectMap<>();
    private boolean atlasRequestLogging;
    private Array<String> recentlyRequestedAtlases = new Array<>();
    private LightingScheme lightingScheme;

    /**
     * Names of the atlases that are loaded in {@link #init()}
     */
    public Array<String> atlasNames;
    private ObjectMap<String, AnimationDescriptor> animationDescriptors;

    public Array<String> getAllSpriteNames() {
        return spriteNames;
    }

    public Array<String> getNamesInCurrentSprites() {
        return multiAtlas.currentSpriteNames;
    }

    /**
     * @see MultiTextureAtlas#setRequiredAtlases(Array)
     */
    public void setRequiredAtlases(Array<String> atlases) {

        boolean changed = multiAtlas.setRequiredAtlases(atlases);
        if (changed) {
            // Never reached while MultiTextureAtlas.setRequiredAtlases returns false.
            lightingManager.updateLightIndexing(multiAtlas);
        }
    }

    public TextureAtlasManager() {
        loadAnimationDescriptors();
    }


    public static TextureAtlasManager get() {
        return DogSledSaga.instance.atlasManager;
    }

    public void loadAnimationDescriptors() {
        String list = Gdx.files.internal("data/gameData/animDescriptors/list.txt").readString(StringUtils.UTF_8);
        // Line endings are normalised so CRLF and CR files split the same way. Trailing empty
        // strings are dropped by split.
        String[] split = list.replaceAll("\\r?\\n|\\r", "\n").split("\n");

        animationDescriptors = new ObjectMap<>(split.length);
        for (String name : split) {
            // Drops the last five characters, the file extension, e.g. "dog-run.json" becomes
            // "dog-run". Each listed line needs at least five characters or substring throws.
            name = name.substring(0, name.length() - 5);
            animationDescriptors.put(name, FileUtils.loadJson(AnimationDescriptor.class, "animDescriptors/" + name,
                    true));
        }
    }


    public void init() {
        for (String atlasName : atlasNames) {
            FileHandle atlasDataHandle = Gdx.files.internal("data/atlases/" + atlasName + ".atlas");
            // Parses only the .atlas text, unflipped. Textures come from the combined atlas in
            // MultiTextureAtlas.
            TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(atlasDataHandle, atlasDataHandle.parent(), false);
            atlasDatas.put(atlasName, data);

            for (TextureAtlas.TextureAtlasData.Region region : data.getRegions()) {
                // Only unindexed regions (-1) and first frames (0) are recorded, so each name
                // appears once per atlas. A name found in several atlases maps to the last one.
                if (region.index <= 0) {
                    spriteNames.add(region.name);
                    regionToAtlasMap.put(region.name, atlasName);
                }
            }
        }
        // Built last because its constructor reads atlasNames and the atlasDatas filled above.
        multiAtlas = new MultiTextureAtlas(this);

        Gdx.app.debug(TAG, regionToAtlasMap.size + " regions processed");
    }

    ObjectIntMap<String> lightIndexMap = new ObjectIntMap<>();

    private int getLightIndexByName(String name) {
        // sprites only need to have their light indexes determined once, if at all
        int i = lightIndexMap.get(name, -1);
        if (i == -1) {
            i = AtlasLightingManager.getLightLayer(name).ordinal();
            lightIndexMap.put(name, i);
        }
        return i;
    }


    /**
     * Creates a full featured sprite
     */
    public Sprite createFullFeaturedSprite(@NonNls String spriteName, LightingScheme.LightLayer lightLayer) {
        Sprite sprite;
        int light;
        if (lightLayer != null) {
            light = lightLayer.ordinal();
        } else {
            light = getLightIndexByName(spriteName);
        }
        if (spriteName.endsWith("-slices")) {
            // sliced sprite
            sprite = createSlicedSprite(spriteName, light);
        } else if (animationDescriptors.containsKey(spriteName)) {
            // animated sprite
            sprite = new AnimatedSprite(findRegions(spriteName), animationDescriptors.get
                    (spriteName));
            // This AnimatedSprite is built without a light index, so the index is set afterwards.
            sprite.setLightIndex(light);
        } else {
            // Passes the caller's lightLayer rather than the resolved index. With null,
            // createSprite resolves the same cached value by name.
            sprite = createSprite(spriteName, lightLayer);
        }
        return sprite;
    }


    /**
     * Creates a sprite with auto light setting
     *
     * @see #createSprite(String, LightingScheme.LightLayer)
     */
    public Sprite createSprite(@NonNls String spriteName) {
        return createSprite(spriteName, null);
    }

    /**
     * Creates a single sprite with all the dimensions info of the region. If the region is not found, the system fails! This
     * SHOULD NOT be used for multi sprites such as tilesets! Use the version of this method which
     * gives you the AtlasRegion and sprite name for that!
     *
     * @param lightLayer if provided, this lightLayer will be used directly. If null is provided, the system will search
     *                   for the correct lightLayer to use based off of the name provided.
     */
    public Sprite createSprite(@NonNls String spriteName, LightingScheme.LightLayer lightLayer) {
        int i;
        if (lightLayer != null) {
            i = lightLayer.ordinal();
        } else {
            i = getLightIndexByName(spriteName);
        }
        TextureAtlas.AtlasRegion region = findRegion(spriteName);
        Sprite sprite = new Sprite.AtlasSprite(region);
        sprite.setLightIndex(i);
        return sprite;
    }



    private NestedSprite createSlicedSprite(@NonNls String tilePrefix, int light) {
        // "fence-slices" gives the prefix "fence". Only sprite names across all atlases that
        // start with prefix-slice- are taken, and they must have the form prefix-slice-x-y.
        String s = tilePrefix.substring(0, tilePrefix.indexOf("-slices"));
        NestedSprite nestedSprite = new NestedSprite();

        // go through each of the sprites, look for ones that match the tile prefix pattern and add them as tiles
        int l = spriteNames.size;
        for (int i = 0; i < l; i++) {
            String regionName = spriteNames.get(i);
            if (regionName.startsWith(s + "-slice-")) {
                Sprite slice = createSprite(regionName);
                // Overrides the layer createSprite resolved from the slice's own name, so all
                // slices share the layer of the whole.
                slice.setLightIndex(light);
                // e.g. "fence-slice-2-3" leaves "2-3", giving x=2 and y=3.
                String coordsSubString = regionName.substring(s.length() + 7); // 7 is '-slice-'.length()


                int x = Integer.parseInt(coordsSubString.substring(0, coordsSubString.indexOf("-")));
                int y = Integer.parseInt(coordsSubString.substring(coordsSubString.indexOf("-") + 1));

                nestedSprite.addSprite(slice, x, y);
            }
        }
        return nestedSprite;
    }

    /**
     * Creates a sprite out of the index region
     *
     * @see #createSprite(String, int, LightingScheme.LightLayer)
     */
    public Sprite createSprite(@NonNls String spriteName, int index) {
        return createSprite(spriteName, index, null);
    }


    /**
     * NOT for animations!
     *
     * @param spriteName the name of the sprite (excluding any added indexing)
     * @param index             that sprite's specific index
     * @param lightLayer        if provided, this lightLayer will be used directly. If null is provided, the system will search
     *                          for the correct lightLayer to use based off of the name provided.
     * @see TextureAtlas#findRegion(String, int)
     */
    public Sprite createSprite(@NonNls String spriteName, int index, LightingScheme.LightLayer lightLayer) {
        int i;
        if (lightLayer != null) {
            i = lightLayer.ordinal();
        } else {
            i = getLightIndexByName(spriteName);
        }
        TextureAtlas.AtlasRegion region = findRegion(spriteName, index);
        Sprite.AtlasSprite sprite = new Sprite.AtlasSprite(region);
        sprite.setLightIndex(i);
        return sprite;
    }

    /**
     * @see #createAnimatedSprite(String, LightingScheme.LightLayer)
     */
    public AnimatedSprite createAnimatedSprite(@NonNls String spriteName) {
        return createAnimatedSprite(spriteName, null);
    }

    /**
     * For animations!
     *
     * @param spriteName the name of the sprite (excluding any added indexing)
     * @param lightLayer if provided, this lightLayer will be used directly. If null is provided, the system will search
     *                   for the correct lightLayer to use based off of the name provided.
     * @see TextureAtlas#findRegions(String)
     */
    public AnimatedSprite createAnimatedSprite(@NonNls String spriteName, LightingScheme.LightLayer lightLayer) {
        int i;
        if (lightLayer != null) {
            i = lightLayer.ordinal();
        } else {
            i = getLightIndexByName(spriteName);
        }
        Array<TextureAtlas.AtlasRegion> regions = findRegions(spriteName);
        AnimatedSprite aSprite = new AnimatedSprite(regions);
        aSprite.setLightIndex(i);

        return aSprite;
    }

    public TextureAtlas.AtlasRegion findRegion(@NonNls String spriteName) {
        TextureAtlas atlas = multiAtlas.getAtlas();
        TextureAtlas.AtlasRegion region = atlas.findRegion(spriteName);
        // A missing region is only logged, and null is returned to the caller.
        if (region == null) {
            Gdx.app.error(TAG, spriteName + " not found!");
        }
        return region;
    }

    public TextureAtlas.AtlasRegion findRegion(@NonNls String spriteName, int index) {
        TextureAtlas atlas = multiAtlas.getAtlas();
        TextureAtlas.AtlasRegion region = atlas.findRegion(spriteName, index);
        if (region == null) {
            Gdx.app.error(TAG, spriteName + " index " + index + " not found!");
        }
        return region;
    }

    public Array<TextureAtlas.AtlasRegion> findRegions(@NonNls String spriteName) {
        TextureAtlas atlas = multiAtlas.getAtlas();
        Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(spriteName);
        // TextureAtlas.findRegions returns an empty Array, never null, when nothing matches.
        if (regions.size == 0) {
            Gdx.app.error(TAG, spriteName + " - no regions found!");
        }
        return regions;
    }


    /**
     * Returns the names of the current sprites that start with the given prefix. Slice sprites are reported once,
     * under their "-slices" name.
     */
    public Array<String> getNamesInCurrentSprites(@NonNls String prefix) {
        Array<String> namesFound = new Array<>();
        Array<String> currentSpriteNames = multiAtlas.currentSpriteNames;

        int l = currentSpriteNames.size;
        for (int i = 0; i < l; i++) {
            String string = currentSpriteNames.get(i);

            // Collapses every slice into its "-slices" name, e.g. "fence-slice-0-1" becomes
            // "fence-slices", the form createFullFeaturedSprite expects.
            if (string.contains("-slice-")) {
                string = string.substring(0, string.indexOf("-slice-"));
                string += "-slices";
            }

            // The prefix is tested against the original name. contains(..., false) compares with
            // equals, so each collapsed name is added once.
            if (currentSpriteNames.get(i).startsWith(prefix) && !namesFound.contains(string, false)) {
                namesFound.add(string);
            }
        }

        return namesFound;
    }

    public void dispose() {
        // Nulled so a second dispose() does nothing.
        if (this.multiAtlas != null) {
            this.multiAtlas.dispose();
            this.multiAtlas = null;
        }
    }

    public void setLightingScheme(LightingScheme scheme) {
        lightingScheme = scheme;
    }

    public LightingScheme getLightingScheme() {
        return lightingScheme;
    }


    public void setAtlasRequestLogging(boolean atlasRequestLogging) {
        // Any change of the flag starts a fresh list.
        recentlyRequestedAtlases.clear();
        this.atlasRequestLogging = atlasRequestLogging;
    }

}
