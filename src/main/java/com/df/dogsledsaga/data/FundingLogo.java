/*
 * Sponsor logos and the treatments that can be drawn with them, each mapping to sprite names and
 * tint colors. A logo gives its own sprite and, through getColor(treatment), the color for that
 * logo under a given treatment. A treatment gives the color and sprite of its backing shape for a
 * given logo. Together the two lookups describe one layered logo. Every getColor call returns a
 * new Color, so callers can change it without touching a shared instance.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.utils.ColorUtils;

public enum FundingLogo {
    TREE("sponsor-sledpack-logo-tree"){
        @Override
        public Color getColor(FundingLogoTreatment treatment) {
            // A treatment with no matching case returns the untouched new Color(), which is all
            // zeros in libGDX.
            Color color = new Color();
            switch(treatment){
                case OUTLINE:
                    ColorUtils.setFromHex(color, "d3e7d0");
                    break;
                case CIRCLE:
                    ColorUtils.setFromHex(color, "694c3e");
                    break;
                case SASH:
                    ColorUtils.setFromHex(color, "8aad84");
                    break;
                case NONE:
                    ColorUtils.setFromHex(color, "b1cbad");
                    break;

            }
            return color;
        }
    },
    YINYANG("sponsor-sledpack-logo-yinyang") {
        @Override
        public Color getColor(FundingLogoTreatment treatment) {
            Color color = new Color();
            // YINYANG has a distinct color only under CIRCLE. Every other treatment, NONE
            // included, shares the default color.
            switch(treatment) {
                case CIRCLE:
                    ColorUtils.setFromHex(color, "4ca2d4");
                    break;
                default:
                    ColorUtils.setFromHex(color, "ffef6d");
                    break;
            }
            return color;
        }
    },
    BULL("sponsor-sledpack-logo-bull"){
        @Override
        public Color getColor(FundingLogoTreatment treatment) {
            Color color = new Color();
            // BULL follows the same pattern: one color for CIRCLE, another for the rest.
            switch(treatment){
                case CIRCLE:
                    ColorUtils.setFromHex(color, "d93434");
                    break;
                default:
                    ColorUtils.setFromHex(color, "ead79c");
                    break;
            }
            return color;
        }
    };

    private final String spriteName;

    FundingLogo(String spriteName){
        this.spriteName = spriteName;
    }

    public String getSpriteName() {
        return spriteName;
    }

    /**
     * Each logo constant must supply its own color for every treatment.
     */
    public abstract Color getColor(FundingLogoTreatment treatment);

    /**
     * Each treatment supplies the color and sprite of the shape drawn with a logo, so its color
     * depends on which logo it carries.
     */
    public enum FundingLogoTreatment {
        NONE {
            @Override
            public Color getColor(FundingLogo logo) {
                // NONE has no backing shape, so its color is null, and it keeps the default
                // getSpriteName, which is also null. Callers must handle both nulls.
                return null;
            }
        },
        OUTLINE {
            @Override
            public Color getColor(FundingLogo logo) {
                Color color = new Color();
                switch(logo){
                    case TREE:
                        ColorUtils.setFromHex(color, "8aad84");
                        break;
                    case YINYANG:
                        ColorUtils.setFromHex(color, "5bc3ff");
                        break;
                    case BULL:
                        ColorUtils.setFromHex(color, "ca4747");
                        break;
                }
                return color;
            }
            @Override
            public String getSpriteName(FundingLogo logo){
                String spriteName = null;
                switch(logo){
                    case TREE:
                        spriteName = "sponsor-sledpack-outline-tree";
                        break;
                    case YINYANG:
                        spriteName = "sponsor-sledpack-outline-yinyang";
                        break;
                    case BULL:
                        spriteName = "sponsor-sledpack-outline-bull";
                        break;
                }
                return spriteName;
            }
        },
        CIRCLE {
            @Override
            public Color getColor(FundingLogo logo) {
                Color color = new Color();
                switch(logo){
                    case TREE:
                        ColorUtils.setFromHex(color, "8aad84");
                        break;
                    case YINYANG:
                        ColorUtils.setFromHex(color, "f4e463");
                        break;
                    case BULL:
                        ColorUtils.setFromHex(color, "d5bd73");
                        break;
                }
                return color;
            }
            @Override
            public String getSpriteName(FundingLogo logo){
                // CIRCLE and SASH use one shared sprite for all logos and vary only in tint.
                return "sponsor-sledpack-circle";
            }
        },
        SASH {
            @Override
            public Color getColor(FundingLogo logo) {
                Color color = new Color();
                switch(logo){
                    case TREE:
                        ColorUtils.setFromHex(color, "553422");
                        break;
                    case YINYANG:
                        ColorUtils.setFromHex(color, "5bc3ff");
                        break;
                    case BULL:
                        ColorUtils.setFromHex(color, "d93434");
                        break;
                }
                return color;
            }
            @Override
            public String getSpriteName(FundingLogo logo){
                return "sponsor-sledpack-sash";
            }
        };

        /**
         * Treatments that don't override this have no sprite and return null.
         */
        public String getSpriteName(FundingLogo logo){
            return null;
        }

        public abstract Color getColor(FundingLogo logo);
    }
}
