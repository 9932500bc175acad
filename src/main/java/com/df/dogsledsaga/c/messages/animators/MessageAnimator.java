/*
 * Tracks a message's animation phase and its previous phase, plus elapsed time and total duration;
 * the one-argument constructor sets only the duration.
 */
package com.df.dogsledsaga.c.messages.animators;

import com.artemis.Component;

public class MessageAnimator extends Component {
	public enum State {
		SPAWNING, IDLE, DESPAWNING, COMPLETE
	}

	public float animTime, totalAnimTime;
	public State state, prevState;

	public MessageAnimator() {
	}

	public MessageAnimator(float totalAnimTime) {
		this.totalAnimTime = totalAnimTime;
	}
}
