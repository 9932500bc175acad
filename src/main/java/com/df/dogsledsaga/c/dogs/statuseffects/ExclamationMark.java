/*
 * Artemis data component. spawnTimer starts full at ANIM_TIME, one third of a second, and
 * displayEntity points to another entity.
 */
package com.df.dogsledsaga.c.dogs.statuseffects;

import com.artemis.Component;
import com.artemis.Entity;

public class ExclamationMark extends Component {
	public static final float ANIM_TIME = 1 / 3f;
	public static final int OFFSET_RANGE = 16;
	public boolean active;
	public float spawnTimer = ANIM_TIME, despawnTimer;
	public int offset;
	public Entity displayEntity;
}
