/*
 * Artemis data component with no logic: an active flag, rate, offset, an animation timer and a
 * target flag.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class GoodCatchSkill extends Component {
	public boolean active;
	public float rate, offset = 0, animTimer;
	public boolean hasTarget;
}
