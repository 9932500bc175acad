/*
 * Assigns a sponsor company to each sponsored upgrade through a fixed lookup table. The table of
 * 48 companies is drawn once, from a hard-coded seed and a shuffle bag over the three companies.
 * getForUpgrade turns an upgrade's level, type and sponsorship type into an index into that table,
 * and level 0 has no company.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.utils.SeededRandom;

public enum SponsorCompany {
	COMPANY_1(GameStrings.get("sponsor-company.1.name"), FundingLogo.TREE),
	COMPANY_2(GameStrings.get("sponsor-company.2.name"), FundingLogo.YINYANG),
	COMPANY_3(GameStrings.get("sponsor-company.3.name"), FundingLogo.BULL),
	;

	// Fixed results determined by fixed seed
	static Array<SponsorCompany> map;
	static Upgrade.UpgradeType[] upgradeTypes = Upgrade.UpgradeType.values();

	private final String displayName;
	private final FundingLogo logo;

	SponsorCompany(String displayName, FundingLogo logo) {
		this.displayName = displayName;
		this.logo = logo;
	}

	public FundingLogo getLogo() {
		return logo;
	}

	public String getDisplayName() {
		return displayName;
	}

	private static Array<SponsorCompany> getMap() {
		if(SponsorCompany.map == null) {
			SeededRandom random = new SeededRandom(5080229374712725163L);
			// Rand's shared seed is switched to the fixed one only while the table is drawn. It is
			// set back to default afterwards, so other Rand users are not left on it.
			Rand.setCurrentSeed(random);
			ShuffleBag shuffleBag = new ShuffleBag(3);

			final int count = 48;
			final SponsorCompany[] values = SponsorCompany.values();

			Array<SponsorCompany> map = new Array<>(count);
			for (int i = 0; i < count; i++) {
				map.add(values[shuffleBag.grab()]);
			}

			Rand.setDefaultSeed();
			SponsorCompany.map = map;
		}
		return SponsorCompany.map;
	}
	
	public static SponsorCompany getForUpgrade(Upgrade upgrade) {
		return getForUpgrade(upgrade.type, upgrade.sponsorshipType, upgrade.lvl);
	}

	public static SponsorCompany getForUpgrade(Upgrade.UpgradeType upgradeType, Upgrade.SponsorshipType sponsorshipType, int lvl) {
		SponsorCompany company;
		if(lvl == 0) {
			company = null;
		} else {
			// Level varies fastest, then upgrade type, then sponsorship type. Level 1 of type 0
			// with sponsorship 0 maps to index 0, and sponsorship 1 starts after
			// upgradeTypes.length * MAX_LVL entries.
			int index = (lvl - 1)
					+ upgradeType.ordinal() * Upgrade.MAX_LVL
					+ sponsorshipType.ordinal() * upgradeTypes.length * Upgrade.MAX_LVL;
			company = getMap().get(index);
		}
		return company;
	}
}
