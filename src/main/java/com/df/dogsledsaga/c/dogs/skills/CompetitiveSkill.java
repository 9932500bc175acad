/*
 * Artemis data component with no logic: an active flag with exclamation and boost timers.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class CompetitiveSkill extends Component {
	public boolean active;
	public float exclamationTimer;
	public float boostTime;
}
