/*
 * Artemis data component with no logic, carrying two float timers, effectDelay and
 * exclamationTimer.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class BlockSpeedDropSkill extends Component {
	public float effectDelay;
	public float exclamationTimer;
}
