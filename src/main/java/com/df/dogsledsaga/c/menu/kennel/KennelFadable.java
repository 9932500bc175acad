/*
 * Component that pairs a fade value with a callback receiving fades.
 */
package com.df.dogsledsaga.c.menu.kennel;

import com.artemis.Component;

public class KennelFadable extends Component {
	public IKennelFadable action;
	public float fade;

	public static interface IKennelFadable {
		void setFade(float fade);
	}
}
