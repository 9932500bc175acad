/*
 * Artemis data component with an active flag and timer, catch and charge counters, and a six-entry
 * boost-time table.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class ChargeUpSkill extends Component {
	public static final float TOTAL_CHARGE_TIME = 6, BOOST_TIME_PER_CHARGE[] = new float[] { 0, 1, 2, 3, 5, 8 };
	public boolean active;
	public float activeTime;
	
	public int catchesAtStart;
	public int chargeCount;
}
