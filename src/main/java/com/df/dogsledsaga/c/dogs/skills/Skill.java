/*
 * Holds a dog skill's trigger state. The level constructor turns the level into a mid interval,
 * spreads it 25% either way into intervalMin and intervalMax, and sets a first trigger position.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;

public class Skill extends Component {
	public static final int SKILL_LVL_ONE_PTS = 4;
	public float nextTriggerPos;
	public boolean active, blocked;
	public float activeTime, intervalMin, intervalMax;
	public int count;

	public Skill() {
	}

	public Skill(int skillLevel) {
		// Level 0 is blocked, yet it still falls through to the default interval of 4.
		if (skillLevel == 0)
			blocked = true;

		float intervalMid = getAvgRaceLengthInterval(skillLevel);
		intervalMax = intervalMid * 1.25f;
		intervalMin = intervalMid * 0.75f;

		// Set initial trigger pos
		nextTriggerPos = Interpolation.sineOut.apply(Rand.range(1)) * intervalMid;
	}

	public static float getAvgRaceLengthInterval(int skillLvl) {
		float intervalMid;
		switch (skillLvl) {
			case 1:
				intervalMid = 3;
				break;
			case 2:
				intervalMid = 2;
				break;
			case 3:
				intervalMid = 1;
				break;
			case 4:
				intervalMid = 0.5f;
				break;
			default:
				intervalMid = 4;
		}
		return intervalMid;
	}

	public static String getTriggerPercentChanceString(int skillLvl) {
		// The percentage is the reciprocal of the interval: level 2 gives 1/2*100 = 50%, and level
		// 4 gives 200%.
		return skillLvl == 0 ? "0%" : (String.valueOf((int)(1 / getAvgRaceLengthInterval(skillLvl) * 100)) + "%");
	}
}
