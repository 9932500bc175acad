/*
 * Holds the current offset and two tuning constants for a fade-down-and-out message animation.
 */
package com.df.dogsledsaga.c.messages.animators;

import com.artemis.Component;

public class FadeDownAndOutAnimation extends Component {
	public static final float SPAWN_Y_MAX = 24f;
	public static final float ANIM_TIME = 0.25f;
	public float offset;
}
