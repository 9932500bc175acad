/*
 * Shows one sled at the screen centre and replaces it every frame with a new random sled, to
 * exercise combinations of sled type, the three random values and funding logo. initialize builds
 * the first sled and its logo by hand and positions the entity from that sled's size. An Update
 * action then swaps the Display's displayable each frame while the position stays fixed. No
 * systems or atlases are added.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.data.FundingLogo;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.race.FundingLogoSystem;

public class SledVarietyDemoScreen extends RenderableScreen {
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		int id = world.create();
		EntityEdit e = world.edit(id);
		final Display display = e.create(Display.class);
		final Position position = e.create(Position.class);
		// Only sledNS is used; the musher type is fixed, while the sled type and the three values
		// are random, the first drawn up to 360.
		Musher musher = new Musher(MusherType.FUR_HOOD, Rand.enumEntry(SledType.class),
				new float[]{Rand.range(360f), Rand.range(1f), Rand.range(1f)});
		final NestedSprite sledNS = musher.sledNS;
		
		FundingLogoSystem.FundingLogoDisplay fundingLogoDisplay = FundingLogoSystem.createFundingLogoDisplay(Rand.enumEntry(FundingLogo.class),
																											 Rand.enumEntry(FundingLogo.FundingLogoTreatment.class), Color.GRAY);
		
		// Both logo slots, upright and tilted, are filled and indexed by SledPart ordinal.
		sledNS.setSprite(Musher.SledPart.FUNDING_LOGO.ordinal(), fundingLogoDisplay.mainNS);
		sledNS.setSprite(Musher.SledPart.FUNDING_LOGO_TILTED.ordinal(), fundingLogoDisplay.tiltedNS);
		display.displayable = sledNS;
		// The position is centred on the first sled's size only; later sleds keep this corner, so
		// a sled of a different size sits off-centre.
		position.set(GameRes.MIDDLE_X-(sledNS.getWidth()/2), GameRes.MIDDLE_Y-(sledNS.getHeight()/2));
		
		// Shows a freshly randomized sled every frame, most of them with a funding logo
		e.create(Update.class).action = new Update.Action() {
			@Override
			public void update(World world) {
				Musher musher = new Musher(MusherType.FUR_HOOD, Rand.enumEntry(SledType.class),
						new float[]{Rand.range(360f), Rand.range(1f), Rand.range(1f)});
				NestedSprite sledNS = musher.sledNS;
				
				// A roll of 1 leaves that sled without a logo, whereas the first sled built above
				// always gets one.
				if (Rand.dice(1, 5) != 1) {
					FundingLogoSystem.FundingLogoDisplay fundingLogoDisplay = FundingLogoSystem.createFundingLogoDisplay(Rand.enumEntry(FundingLogo.class),
							Rand.enumEntry(FundingLogo.FundingLogoTreatment.class), Color.GRAY);
					sledNS.setSprite(Musher.SledPart.FUNDING_LOGO.ordinal(), fundingLogoDisplay.mainNS);
					sledNS.setSprite(Musher.SledPart.FUNDING_LOGO_TILTED.ordinal(), fundingLogoDisplay.tiltedNS);
				}
				display.displayable = sledNS;
			}
		};
	}
	
	@Override
	public Array<String> getRequiredAtlases() {
		// No atlases of its own are requested.
		return new Array<>();
	}
}
