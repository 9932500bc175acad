/*
 * Component holding kennel screen state: camera pan bounds and direction flags, the selected and
 * petted dog indices, popup queue count, fade targets, and a STARTING, RESTARTING, NORMAL or
 * ENDING state with its elapsed time.
 */
package com.df.dogsledsaga.c.menu.kennel;

import com.artemis.Component;

public class KennelOverseer extends Component {
	public int kennelW, minCamX, maxCamX;
	public boolean hasPanned, camLeftward, camRightward, shouldStartDayAdvance, shouldSyncCamToDogPos, blockStateChange;

	public boolean trailerMode;

	public boolean wasPetting;
	public int pettingDogIdx;
	public int dogDeltaPopupsQueued;

	public int prevSelectedDogIdx;
	public int selectedDogIdx;
	public int petCount;

	public State prevState;
	public State state;
	public float stateTime, fade, destFade;
	public int kennelSlotCount;

	public enum State {
		STARTING, RESTARTING, NORMAL, ENDING
	}

	/**
	 * The value -1 means no dog is selected and no dog is being petted; state begins at STARTING
	 * and trailer mode is off.
	 */
	public KennelOverseer() {
		selectedDogIdx = -1;
		state = State.STARTING;
		trailerMode = false;
		pettingDogIdx = -1;
	}
}
