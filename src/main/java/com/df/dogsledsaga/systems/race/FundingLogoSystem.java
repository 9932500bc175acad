/*
 * Builds the sponsor logo art for a sled and keeps it animating with the sled. The static factory
 * turns a FundingLogo and an optional treatment into a FundingLogoDisplay, which holds an upright
 * and a tilted nested sprite. Each frame, process copies the current frame of the Musher's sled
 * pack animation onto the logo and treatment animations. The logo frames therefore line up one to
 * one with the sled pack frames.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.data.FundingLogo;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.ColorUtils;

@Wire
public class FundingLogoSystem extends GamePausableProcessingSystem {

    ComponentMapper<FundingLogoDisplay> fldMapper;
    ComponentMapper<Musher> mMapper;

    public FundingLogoSystem(IPausableScreen screen) {
        super(Aspect.all(FundingLogoDisplay.class), screen);
    }

    @Override
    protected void process(int entityId) {
        // Only FundingLogoDisplay is in the aspect, so the entity must also carry a Musher. The
        // logo animation also needs a frame for every index the sled pack animation reaches,
        // because the index is copied as is.
        FundingLogoDisplay display = fldMapper.get(entityId);
        Musher musher = mMapper.get(entityId);
        int currentFrame = musher.sledpackAnimSprite.getCurrentFrame();
        display.logoASprite.setCurrentFrame(currentFrame);
        // treatmentASprite is null when the treatment is NONE, so it is synced only when one was
        // built.
        if (display.treatmentASprite != null) {
            display.treatmentASprite.setCurrentFrame(currentFrame);
        }
    }

    public static FundingLogoDisplay createFundingLogoDisplay(FundingLogo logo, FundingLogo.FundingLogoTreatment treatment,
            Color lightColor) {
        TextureAtlasManager textureAtlasManager = TextureAtlasManager.get();
        FundingLogoDisplay fundingDisplay = new FundingLogoDisplay();
        // The region set is read by a fixed layout: indexes 0 to 2 are animation frames and index
        // 3 is the tilted still. At least four regions are therefore required.
        Array<TextureAtlas.AtlasRegion> logoRegions = textureAtlasManager.findRegions(logo.getSpriteName());
        Color logoColor = logo.getColor(treatment);

        // apply the light before shifting when the light color calls for it
        if (ColorUtils.shouldApplyLightBeforeShift(lightColor)) {
            ColorUtils.applyLight(logoColor, lightColor);
        }

        // This libGDX Array constructor copies items 0 to 2 into a new ordered array, which leaves
        // region 3 for the tilted sprite.
        AnimatedSprite logoASprite = new AnimatedSprite(new Array<TextureAtlas.AtlasRegion>(true, logoRegions.items, 0, 3));
        logoASprite.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
        logoASprite.setColor(logoColor);
        Sprite logoTiltedSprite = new Sprite.AtlasSprite(logoRegions.get(3));
        logoTiltedSprite.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
        logoTiltedSprite.setColor(logoColor);

        AnimatedSprite treatmentASprite = null;
        Sprite treatmentTiltedSprite = null;
        // The treatment uses its own region set, with the same four-region layout and a color
        // chosen by the logo. Its sprites get the same light layer as the logo's.
        if (treatment != FundingLogo.FundingLogoTreatment.NONE) {
            Array<TextureAtlas.AtlasRegion> treatmentRegions = textureAtlasManager.findRegions(treatment.getSpriteName(logo));

            Color treatmentColor = treatment.getColor(logo);
            // apply the light before shifting when the light color calls for it
            if (ColorUtils.shouldApplyLightBeforeShift(lightColor)) {
                ColorUtils.applyLight(treatmentColor, lightColor);
            }

            treatmentASprite = new AnimatedSprite(new Array<TextureAtlas.AtlasRegion>(true, treatmentRegions.items, 0, 3));
            treatmentASprite.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
            treatmentASprite.setColor(treatmentColor);
            treatmentTiltedSprite = new Sprite.AtlasSprite(treatmentRegions.get(3));
            treatmentTiltedSprite.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
            treatmentTiltedSprite.setColor(treatmentColor);
        }

        // In both composites the treatment is added before the logo, so the upright and tilted
        // views keep the same layer order.
        NestedSprite mainNS = new NestedSprite();
        if (treatmentASprite != null) {
            mainNS.addSprite(treatmentASprite);
        }
        mainNS.addSprite(logoASprite);

        NestedSprite tiltedNS = new NestedSprite();
        if (treatmentTiltedSprite != null) {
            tiltedNS.addSprite(treatmentTiltedSprite);
        }
        tiltedNS.addSprite(logoTiltedSprite);

        // The two animated sprites are also stored on their own, because process needs them for
        // frame syncing. The tilted sprites are reachable only through tiltedNS.
        fundingDisplay.logoASprite = logoASprite;
        fundingDisplay.treatmentASprite = treatmentASprite;
        fundingDisplay.mainNS = mainNS;
        fundingDisplay.tiltedNS = tiltedNS;
        return fundingDisplay;
    }

    @SuppressWarnings("WeakerAccess")
    public static class FundingLogoDisplay extends Component {

        public AnimatedSprite logoASprite;
        public NestedSprite mainNS;
        public NestedSprite tiltedNS;
        public AnimatedSprite treatmentASprite;
    }

}
