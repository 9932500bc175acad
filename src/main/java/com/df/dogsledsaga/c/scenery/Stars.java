/*
 * Scatters a random number of stars (between MIN and MAX by default). Each star gets an integer
 * position in x -213 to 639 and y -120 to 360, plus a random alpha up to 1.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;

public class Stars extends Component {

	public static final int MIN = 200, MAX = 800;

	public Array<Star> stars;

	public Stars() {
		this(Rand.intRange(MIN, MAX));
	}

	public Stars(int count) {
		stars = new Array<Star>(count);
		for (int i = 0; i < count; i++) {
			stars.add(new Star(Rand.intRange(-213, 639), Rand.intRange(-120, 360), Rand.range(1f)));
		}
	}

	public static final class Star {
		public int x, y;
		public float a;

		public Star(int x, int y, float a) {
			this.x = x;
			this.y = y;
			this.a = a;
		}
	}
}
