/*
 * Holds a head coordinate table for each breed. Each table is read from a JSON file under
 * headCoords/ when the enum initialises and is then shared by every caller.
 */
package com.df.dogsledsaga.enums.states;

import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;

public enum HeadCoords {
	HUSKY {
		@Override
		public String getFileName() {
			return "huskyHeadCoords";
		}
	},
	LAB {
		@Override
		public String getFileName() {
			return "labHeadCoords";
		}
	},
	STBERNARD {
		@Override
		public String getFileName() {
			return "stbernardHeadCoords";
		}
	},
	MALAMUTE {
		@Override
		public String getFileName() {
			return "malamuteHeadCoords";
		}
	},
	SCHATZIE {
		@Override
		public String getFileName() {
			return "schatzieHeadCoords";
		}
	},
	MILO {
		@Override
		public String getFileName() {
			return "miloHeadCoords";
		}
	},
	SAMOYED {
		@Override
		public String getFileName() {
			return "samoyedHeadCoords";
		}
	},
	GSHEP {
		@Override
		public String getFileName() {
			return "gshepHeadCoords";
		}
	};

	public abstract String getFileName();

	/**
	 * Returns the same loaded object on every call, so any change made to it is seen by all users
	 * of that constant.
	 */
	public CoordinatesPerHeadStateFrame getCoordsInstance() {
		return coords;
	}

	HeadCoords() {
		// This runs once per constant during class initialisation, so the first use of any
		// constant loads all eight files. Calling the abstract getFileName here works because each
		// body returns a literal and touches no fields.
		coords = FileUtils.loadJson(CoordinatesPerHeadStateFrame.class, "headCoords/" + this.getFileName(), true);
	}

	final CoordinatesPerHeadStateFrame coords;
}
