package com.df.dogsledsaga.c.display;

import com.artemis.Component;

/**
 * Marks a sprite that a camera flash lights; an exempt one stays unlit.
 */
public class CameraFlashTarget extends Component {
	public boolean exempt;
}
