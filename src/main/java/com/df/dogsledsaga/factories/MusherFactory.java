/*
 * Creates the player's musher and the aim arc used to throw food. createMusher attaches a Musher,
 * optionally mounts a sponsor logo on the sled, ties the musher's position to the team's position,
 * and registers the entity under the "Musher" tag and in the "Jumpers" group. createAimArc follows
 * a given musher position at a fixed offset and sets the throw power range so that full power
 * reaches the rear dog.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.CameraFlashTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.RopeAnchor;
import com.df.dogsledsaga.data.FundingLogo;
import com.df.dogsledsaga.data.SponsorCompany;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.race.FundingLogoSystem;

public class MusherFactory {

    /**
     * Convenience overload for a musher without a funding upgrade.
     */
    public static Entity createMusher(World world, MusherType type, SledType sledType, float[] sledpackHSV, int teamSize, Position teamPosition) {
        return createMusher(world, type, sledType, sledpackHSV, teamSize, teamPosition, null);
    }
    public static Entity createMusher(World world, MusherType type, SledType sledType, float[] sledpackHSV, int teamSize, Position teamPosition, Upgrade fundingUpgrade) {
        Entity e = world.createEntity();

        Musher musher = new Musher(type, sledType, sledpackHSV);
        e.edit().add(musher);

        // A logo is mounted only for a money-type upgrade, so other upgrade types leave the sled
        // without one.
        if (fundingUpgrade != null && fundingUpgrade.type == Upgrade.UpgradeType.MONEY) {
            // Based on sponsor logo.
            SponsorCompany sponsorCompany = SponsorCompany.getForUpgrade(fundingUpgrade);
            FundingLogo fundingLogo = sponsorCompany.getLogo();

            // The upgrade level picks the logo treatment: level 1 maps to index 0, and any level
            // from 4 up maps to index 3.
            FundingLogo.FundingLogoTreatment treatment = FundingLogo.FundingLogoTreatment.values()[Range.limit(fundingUpgrade.lvl -1, 0, 3)];

            Color lightColor = TextureAtlasManager.get().getLightingScheme().getByLayer(LightingScheme.LightLayer.LAYER2);
            FundingLogoSystem.FundingLogoDisplay fundingLogoDisplay = FundingLogoSystem.createFundingLogoDisplay(fundingLogo, treatment, lightColor);
            e.edit().add(fundingLogoDisplay);
            // The logo is mounted in two sled slots, an upright one and a tilted one offset by (2,
            // -19).
            musher.sledNS.setSprite(Musher.SledPart.FUNDING_LOGO.ordinal(), fundingLogoDisplay.mainNS);
            musher.sledNS.setSprite(Musher.SledPart.FUNDING_LOGO_TILTED.ordinal(), fundingLogoDisplay.tiltedNS);
            musher.sledNS.setSpritePos(Musher.SledPart.FUNDING_LOGO_TILTED.ordinal(), 2f, -19f);
        }

        Position pos = e.edit().create(Position.class);

        if (teamPosition != null) {
            // Only y is copied. x is left to the ParentPosition link with the team.
            pos.y = teamPosition.y;
            ParentPosition parentPosition = new ParentPosition(teamPosition);
            e.edit().add(parentPosition);
        }

        Display display = e.edit().create(Display.class);
        display.displayable = musher.fullDisplay;
        display.z = ZList.TEAM;

        e.edit().add(new CameraFlashTarget());
        // The rope anchor is fixed from the musher's position at creation, 74 right and 10 up.
        e.edit().add(new RopeAnchor(74 + pos.x, 10+ pos.y));

        // A team size of zero leaves out the Jumper component, but the entity is still added to
        // the "Jumpers" group below.
        if (teamSize != 0) {
            e.edit().add(new Jumper(teamSize));
        }

        world.getSystem(TagManager.class).register("Musher", e);
        world.getSystem(GroupManager.class).add(e, "Jumpers");

        return e;
    }

    /**
     * musherPos is both followed by the arc and used once here to work out the maximum power.
     */
    public static Entity createAimArc(World world, int teamSize, Position musherPos) {
        Entity entity = world.createEntity();
        entity.edit().create(Position.class);

        ParentPosition parentPosition = new ParentPosition(musherPos);
        parentPosition.xOffset = 18f ;
        parentPosition.yOffset = AimArc.POS_Y;
        entity.edit().add(parentPosition);

        AimArc aimArc = new AimArc();
        aimArc.loPowerLimit = 32f;
        // The gap between the musher and the last dog in a team of teamSize sets the longest
        // throw.
        aimArc.hiPowerLimit = DogFactory.getDogX(teamSize, teamSize) - musherPos.x; // For maximum power the food lands on the rear dog.
        entity.edit().add(aimArc);

        NestedSprite ns = aimArc.ns;
        // aimArc.big is read right after construction, so it holds AimArc's default here.
        Sprite dot = DogSledSaga.instance.atlasManager.createSprite("arc-dot" + (aimArc.big ? "-big" : ""), LightingScheme.LightLayer.NONE);
        // The same dot sprite is added nine times, followed by one arrow sprite.
        for (int i=0; i < 9; i++) {
            ns.addSprite(dot);
        }
        ns.addSprite(DogSledSaga.instance.atlasManager.createSprite("arc-arrow" + (aimArc.big ? "-big" : ""), LightingScheme.LightLayer.NONE));

        Display display = entity.edit().create(Display.class);
        display.displayable = ns;
        display.z = ZList.TEAM;

        world.getSystem(TagManager.class).register("AimArc", entity);

        return entity;
    }


}
