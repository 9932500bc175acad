/*
 * Artemis data component with no logic: an active flag and a flash timer.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class SlowHungerSkill extends Component {
	public boolean active;
	public float flashTimer;
}
