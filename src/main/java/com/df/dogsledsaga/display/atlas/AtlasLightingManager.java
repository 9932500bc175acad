/*
 * Chooses the lighting layer for a sprite from its name and works out alpha-layer fractions for
 * indexed dog images. getLightLayer runs an ordered chain of name tests, and the first one that
 * matches decides the result. Names that match nothing, including breed names, fall through to
 * NONE.
 */
package com.df.dogsledsaga.display.atlas;

import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;

public class AtlasLightingManager {
    private static final String TAG = AtlasLightingManager.class.getSimpleName();


    /** Store off the all values here so do not have to keep invoking it to reduce overhead **/
    static final LightingScheme.LightLayer[] lightLayers = LightingScheme.LightLayer.values();

    /**
     * Used with the alpha layering shader system to determine which "alpha layer" a particular index of dog image falls into.
     *
     * @param totalNumIndexs the total number of indexes that this sprite has.
     * @param thisIndex      the index of the overall dogImage
     * @return the resulting alphaLayerIndex to use
     */
    public static float getAlphaIndex(int totalNumIndexs, int thisIndex) {
        // Index 0 maps to 1 and the last index maps to 0. For example, with 5 indexes, index 1
        // gives 3/4 = 0.75.
        return (float) ((totalNumIndexs - 1) - thisIndex) / (float) (totalNumIndexs - 1);
    }

    public void updateLightIndexing(MultiTextureAtlas multiAtlas) {
    }


    /**
     * The order of the tests matters. A name containing "portrait" is always NONE, and any name
     * containing "opponent-sled" is caught by the third test before the later opponent branches.
     * The name must not be null.
     */
    public static LightingScheme.LightLayer getLightLayer(String name) {
        LightingScheme.LightLayer layer;

        if (name.contains("portrait")) {
            layer = LightingScheme.LightLayer.NONE;
        } else if (name.equals("sledpack-custom")) {
            layer = LightingScheme.LightLayer.LAYER2;
        } else if (name.contains("opponent-sled")) {
            layer = LightingScheme.LightLayer.LAYER3;
        } else if (name.contains("nitelite") || name.matches("^moon.*")) {
            layer = LightingScheme.LightLayer.NONE;
        } else if (name.matches("^terrain\\d.*")) {
            // Position 7 is the character just after "terrain", which the regex has made a digit.
            // For example, "terrain3-hill" picks lightLayers[3]. Only one digit is read.
            int num = Integer.parseInt(name.charAt(7) + "");
            layer = lightLayers[num];
        } else if (name.matches("^scene.*")) {
            // scene stuff
            if (name.contains("lightsource")) {
                layer = LightingScheme.LightLayer.LIGHTSOURCE;
            } else {
                // This finds the second character after the second dash. For example,
                // "scene-forest-a2-x" gives "forest-a2-x", then "a2-x", so the digit is '2'.
                String subStr = name.substring(name.indexOf('-') + 1);
                String layerDigit = String.valueOf(subStr.substring(subStr.indexOf('-') + 1).charAt(1));
                int num = Integer.parseInt(layerDigit);
                layer = lightLayers[num];
            }
        } else if (name.matches("^background-gate.*")
                || name.matches("opponent-dog")
                || name.matches("opponent-sled")) {
            layer = LightingScheme.LightLayer.LAYER4;
        } else if (name.matches("^opponent-l3-dog.*")
                || name.matches("^opponent-l3-sled.*")) {
            layer = LightingScheme.LightLayer.LAYER3;
        } else if (name.matches("^sled.*")
                || name.matches("^musher.*")
                || name.equals("jump-boulder")
                || name.matches("^restock-.*")
                || name.matches("^empty-restock-bag.*")
                || name.matches("^crumb.*")
                || name.matches("^harness.*")
                || name.matches("^knot.*")
                || name.matches("^rope.*")
                || name.matches("^bone.*")
                || name.matches("^breath.*")
                || name.matches("^rival.*")
                || name.matches("^hit-effect.*")
                || name.matches("overhead-exclamation")
                || name.equals("crossbar-finish-line-far-post")
                || name.equals("foot-print")
                || name.matches("^kennel-exterior.*")
                || name.matches("^construction.*")
                || name.matches("^stove-smoke.*")
                || name.equals("stove-chimney")
                ) {
            layer = LightingScheme.LightLayer.LAYER2;
        } else if (name.matches("^windGust.*")
                || name.matches("^tree\\d")
                || name.matches("^crossbar-*.+")) {
            layer = LightingScheme.LightLayer.LAYER1;
        } else if (name.matches("^cloud.*")) {
            layer = LightingScheme.LightLayer.CLOUDS;
        } else {

            // Names of the form breedInternalName-anything get LAYER2. Every other name gets NONE.
            BreedType[] breeds = BreedType.values();
            for (BreedType breed : breeds) {
                if (name.matches("^" + breed.getInternalName() + "-.*")) {
                    return LightingScheme.LightLayer.LAYER2;
                }
            }

            layer = LightingScheme.LightLayer.NONE;
        }

        return layer;
    }


}
