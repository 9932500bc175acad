/*
 * Lists the sled sprite names in upgrade-level order and picks the one for a team's SLED upgrade
 * level. get passes the level through Range.limit with bounds 0 and 4 and then indexes a cached
 * copy of values(), so level 0 maps to ORIGINAL and level 4 to LVL4.
 */
package com.df.dogsledsaga.enums;

import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Upgrade;

public enum SledType {
	ORIGINAL("sled-original"),
	LVL1("sled-lvl1"),
	LVL2("sled-lvl2"),
	LVL3("sled-lvl3"),
	LVL4("sled-lvl4"),;

	static final SledType[] sledTypes = values();
	private final String spriteName;

	private SledType(String spriteName) {
		this.spriteName = spriteName;
	}

	public String getSpriteName() {
		return spriteName;
	}

	public static SledType get(TeamData teamData) {
		int lvl = Upgrade.UpgradeType.SLED.getLvl(teamData);
		return sledTypes[Range.limit(lvl, 0, sledTypes.length - 1)];
	}
}
