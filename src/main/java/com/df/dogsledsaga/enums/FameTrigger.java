/*
 * Race events that earn fame, each giving a fixed point value through its own getPoints body. The
 * values run from 1 to 3; HEAD_BOUNCE_CATCH and BEAT_RIVAL give the most, at 3.
 */
package com.df.dogsledsaga.enums;

public enum FameTrigger {

	MIDAIR_CATCH {
		@Override
		public int getPoints() {
			return 2;
		}
	},
	THROWN_FROM_MIDAIR {
		@Override
		public int getPoints() {
			return 1;
		}
	},
	TREE_BOUNCE {
		@Override
		public int getPoints() {
			return 2;
		}
	},
	OVER_TREE {
		@Override
		public int getPoints() {
			return 2;
		}
	},
	HEAD_BOUNCE_CATCH {
		@Override
		public int getPoints() {
			return 3;
		}
	},
	LAST_SECOND_JUMP {
		@Override
		public int getPoints() {
			return 1;
		}
	},
	SYNCHRONISED_CATCH {
		@Override
		public int getPoints() {
			return 1;
		}
	},
	VICTORY {
		@Override
		public int getPoints() {
			return 1;
		}
	},
	BEAT_RIVAL {
		@Override
		public int getPoints() {
			return 3;
		}
	},
	;

	/**
	 * Every constant must supply this, so a new trigger will not compile without a point value.
	 */
	public abstract int getPoints();

}
