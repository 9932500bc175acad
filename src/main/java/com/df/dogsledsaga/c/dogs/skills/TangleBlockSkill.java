/*
 * Artemis data component holding only an active flag, with no logic.
 */
package com.df.dogsledsaga.c.dogs.skills;

import com.artemis.Component;

public class TangleBlockSkill extends Component {
	public boolean active;
}
