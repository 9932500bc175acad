package com.df.dfgdxshared.components;

import com.artemis.Component;

/**
 * Screen position of an entity, in game pixels.
 */
public class Position extends Component {
	public float x, y;

	public Position() {
	}

	public Position(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Position position) {
		set(position.x, position.y);
	}
}
