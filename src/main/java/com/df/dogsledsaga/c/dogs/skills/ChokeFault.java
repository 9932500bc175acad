/*
 * Artemis data component with no logic: an active flag plus a float exclamationTimer.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class ChokeFault extends Component {
	public boolean active;
	public float exclamationTimer;
}
