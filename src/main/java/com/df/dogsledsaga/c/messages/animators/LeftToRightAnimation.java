/*
 * Holds the current offset and a width for a left-to-right message animation lasting ANIM_TIME,
 * about one third.
 */
package com.df.dogsledsaga.c.messages.animators;

import com.artemis.Component;

public class LeftToRightAnimation extends Component {
	public static final float ANIM_TIME = 0.33333334f;
	public float offset;
	public float w;

	public LeftToRightAnimation() {
	}

	public LeftToRightAnimation(float w) {
		this.w = w;
	}
}
