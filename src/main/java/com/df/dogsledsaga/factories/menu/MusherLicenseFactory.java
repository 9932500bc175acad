/*
 * Builds the musher license as a nested sprite: the main card with the photo for a musher type on
 * top. Both sprites are added with origin (0, 0), and the reported size is that of the main card
 * alone.
 */
package com.df.dogsledsaga.factories.menu;

import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.managers.SaveDataManager;

public class MusherLicenseFactory {

	public static NestedSprite createMusherLicense(){
		TeamData teamData = SaveDataManager.get().getTeamData();
		// A save with no musher type falls back to ORIGINAL.
		return createMusherLicense(teamData.musherType == null ? MusherType.ORIGINAL : teamData.musherType);
	}

	public static NestedSprite createMusherLicense(MusherType type) {
		Sprite main = DogSledSaga.instance.atlasManager.createSprite("musher-license-main");
		main.setOrigin(0,0);
		
		// Width and height are overridden to the main card's region size, so the photo never
		// changes the reported size.
		NestedSprite ns = new NestedSprite() {
			@Override public float getWidth() { return main.getRegionWidth();
			}

			@Override public float getHeight() {
				return main.getRegionHeight();
			}};
			
		ns.addSprite(main);
		Sprite photo = DogSledSaga.instance.atlasManager.createSprite("musher-license-photo-" + type.getDataName());
		photo.setOrigin(0, 0);
		// The photo is added with no offset, sharing the main card's origin.
		ns.addSprite(photo);
		ns.setOrigin(0,0);
		ns.setIntOrigin(true);
		return ns;
	}
}
