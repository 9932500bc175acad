/*
 * Edits the sled pack color on a live preview of the musher and sled drawn over a background quad,
 * showing the sponsor logo when a MONEY upgrade exists. Saved and edited HSV values keep
 * saturation and value in a normalized form. toTrueHSV maps them into sRange and vRange for
 * display, and toSledpackHSV converts the other way. Each change from ColorEditLayoutStateSystem
 * recolors both pack sprites and stores the edited array on team data. goBack saves team data
 * after the base class returns.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.FundingLogo;
import com.df.dogsledsaga.data.SponsorCompany;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.states.MusherLegState;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.race.FundingLogoSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.FloatPair;

public class SledPackColorEditSupportPack extends ColorEditLayoutSupportPack {

	/**
	 * Displayed saturation spans 0 to 0.75 and displayed value spans 0.40 to 0.90. Both the
	 * conversions and the listener read these.
	 */
	static FloatPair sRange = new FloatPair(.0f, .75f);
	static FloatPair vRange = new FloatPair(.40f, .90f);

	@Override
	protected LayoutHardcodeBindings.ElementHardcodeBinding getColorTargetBinding() {
		return new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				TeamData teamData = SaveDataManager.get().getTeamData();
				final CustomDisplayData customDisplayData = LayoutSupportPack.getComponent(world, CustomDisplayData.class, dataID);
				int w = customDisplayData.w;
				int h = customDisplayData.h;
				// The default display color has hue 220, saturation .62 and value .83. It is
				// converted to the normalized form only when no saved pack color exists.
				float []trueHSV = { 220, .62f, .83f };
				float []sledpackHSV = new float[3];
				if (teamData.sledpackHSV != null) {
					// Copying gives the editor a working array apart from the saved one. The
					// listener later assigns that working array back to teamData.sledpackHSV.
					System.arraycopy(teamData.sledpackHSV, 0, sledpackHSV, 0, 3);
					toTrueHSV(trueHSV, sledpackHSV);
				}
				else {
					toSledpackHSV(trueHSV, sledpackHSV);
				}

				// The editor gets the same array that the musher and the listener read, so edits
				// show up in the recolor step.
				world.getSystem(ColorEditLayoutStateSystem.class).setTargetHSV(sledpackHSV);
				Display display = LayoutSupportPack.getComponent(world, Display.class, elementID);
				NestedSprite ns = new NestedSprite();
				display.displayable = ns;
				Musher musher = new Musher(teamData.musherType, SledType.get(teamData), sledpackHSV);
				NestedSprite musherDisplayable = musher.fullDisplay;
				musherDisplayable.setSpriteVisible(Musher.FullDisplayPart.KNOT.ordinal(), false);
				MusherLegState.IDLE.start(musher, true);
				musherDisplayable.setOrigin(.0f, .0f);

				Upgrade fundingUpgrade = Upgrade.getForType(Upgrade.UpgradeType.MONEY, teamData);
				if (fundingUpgrade != null && fundingUpgrade.type == Upgrade.UpgradeType.MONEY) {
					SponsorCompany sponsorCompany = SponsorCompany.getForUpgrade(fundingUpgrade);
					FundingLogo logo = sponsorCompany.getLogo();
					// The treatment index is lvl-1 passed through Range.limit with bounds 0 and 3
					// before it indexes the treatments.
					FundingLogo.FundingLogoTreatment treatment = FundingLogo.FundingLogoTreatment.values()[Range.limit(fundingUpgrade.lvl - 1, 0, 3)];
					FundingLogoSystem.FundingLogoDisplay fundingLogoDisplay = FundingLogoSystem.createFundingLogoDisplay(logo, treatment, Color.GRAY);
					musher.sledNS.setSprite(Musher.SledPart.FUNDING_LOGO.ordinal(), fundingLogoDisplay.mainNS);
					musher.sledNS.setSprite(Musher.SledPart.FUNDING_LOGO_TILTED.ordinal(), fundingLogoDisplay.tiltedNS);
				}

				// The quad spans the full width at 1.5 times the musher's height and is centered
				// vertically. For example, h=100 and a quad height of 60 place it at y=20. The
				// musher is centered as well, with a 4-pixel shift to the right.
				Quad quad = new Quad(w, musherDisplayable.getHeight() * 1.5f, CommonColor.MENU_MEDIUM_ENTITY.get());
				ns.addSprite(quad, .0f, (int)((h - quad.getHeight()) / 2));
				ns.addSprite(musherDisplayable, (int)(((w - musherDisplayable.getWidth()) / 2) + 4), (int)((h - musherDisplayable.getHeight()) / 2));

				final Color color = new Color();
				EntityEdit e = world.edit(elementID);
				// Converts the edited values to display HSV and then to RGB, and applies the
				// result to both the upright and the tilted pack sprites.
				e.create(ColorEditLayoutStateSystem.ColorEditStateListener.class).action = new ColorEditLayoutStateSystem.ColorEditStateListener.Action() {
					@Override
					public void act(ColorEditLayoutStateSystem system) {
						ColorUtils.HSVtoRGB(color, toTrueHSV(trueHSV, sledpackHSV));
						musher.sledNS.getSprite(Musher.SledPart.PACK.ordinal()).setColor(color);
						musher.sledNS.getSprite(Musher.SledPart.PACK_TILTED.ordinal()).setColor(color);
						teamData.sledpackHSV = sledpackHSV;
					}
				};
				return true;
			}
		};
	}

	/**
	 * Hue is copied unchanged. Saturation and value are clamped and then mapped into their display
	 * ranges. The result is written into trueHSV, which is also returned.
	 */
	public static float[] toTrueHSV(float[] trueHSV, float[] sledpackHSV) {
		trueHSV[0] = sledpackHSV[0];
		trueHSV[1] = Range.toRange(Range.clamp(sledpackHSV[1]), sRange.lo, sRange.hi);
		trueHSV[2] = Range.toRange(Range.clamp(sledpackHSV[2]), vRange.lo, vRange.hi);
		return trueHSV;
	}

	/**
	 * Hue is copied unchanged. Saturation and value are scaled out of their display ranges and
	 * then clamped, and the result is written into and returned as sledpackHSV.
	 */
	public static float[] toSledpackHSV(float[] trueHSV, float[] sledpackHSV) {
		sledpackHSV[0] = trueHSV[0];
		sledpackHSV[1] = Range.clamp(Range.toScale(trueHSV[1], sRange.lo, sRange.hi));
		sledpackHSV[2] = Range.clamp(Range.toScale(trueHSV[2], vRange.lo, vRange.hi));
		return sledpackHSV;
	}

	@Override
	public void goBack(World world) {
		super.goBack(world);
		SaveDataManager.get().saveTeamData();
	}
}
