/*
 * Component holding a sled spray effect's active time, start-position ranges, speed-up flag,
 * random x range and sound timing state.
 */
package com.df.dogsledsaga.c.musher;

import com.artemis.Component;
import com.df.dogsledsaga.enums.SoundEffect;

public class SledSpeedSpray extends Component {
	public float timeActive;
	public float startXMin;
	public float startXMax;
	public float startYMin;
	public float startYMax;
	public boolean speedUp;
	public float xStartRandRange;
	public SoundEffect currentSound;
	public SoundEffect startSound;
	public float currentSoundTime;

	public static final float START_SOUND_DUR = 0.795f;

	public SledSpeedSpray() {
	}

	/**
	 * Sets only the start-position bounds; the other fields keep their default values.
	 */
	public SledSpeedSpray(float startXMin, float startXMax, float startYMin, float startYMax) {
		this.startXMin = startXMin;
		this.startXMax = startXMax;
		this.startYMin = startYMin;
		this.startYMax = startYMax;
	}
}
