/*
 * Catalogues the music tracks with their lengths and tag sets, and chooses a tag for a race track.
 * Each constant passes a sample count that the constructor turns into dur, and may override
 * toString, which getPath uses as the file name. Tags come from each constant's createTagsList on
 * first use and are then cached. Tag.getTagFromRaceTrack derives a tag from a track's night and
 * snowFall flags.
 */
package com.df.dogsledsaga.enums;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.track.RaceTrack;

public enum Song {
	/**
	 * toString overrides become part of the file path, so this constant loads "music/3-4 Forest"
	 * plus the sound extension; a constant without an override, such as accordingly, uses its enum
	 * name, so renaming one changes the file it loads.
	 */
	Forest(3175200) {
		@Override
		public String toString() {
			return "3-4 Forest";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.NIGHT_RACE};
		}
	},
	SixFour(1309074) {
		@Override
		public String toString() {
			return "6-4";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE};
		}
	},

	accordingly(1209600) {

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE, Tag.SNOWY_RACE};
		}
	},

	afterwards(1058400) {

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU};
		}
	},
	bluster(3704400) {
		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.SNOWY_RACE};
		}
	},

	darkwaltz(2222640) {
		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE,Tag.SNOWY_RACE};
		}
	},
	easypeasy(806400) {
		@Override
		public String toString() {
			return "easy-peasy";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU};
		}
	},
	flintandsteel(1085553) {

		@Override
		public String toString() {
			return "flint-and-steel";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.NIGHT_RACE};
		}

	},

	flutes(2402855) {

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE, Tag.MENU};
		}

	},
	hometurf(1120659) {

		@Override
		public String toString() {
			return "home-turf";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE};
		}
	},
	/**
	 * An empty array gives kindaspooky an empty tag list, so it carries none of the four tags.
	 */
	kindaspooky(368140) {
		@Override
		public String toString() {
			return "kinda-spooky";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[0];
		}

	},
	lost(1693440) {
		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU, Tag.NIGHT_RACE};
		}
	},

	mints(2903079) {

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] { Tag.STANDARD_RACE, Tag.SNOWY_RACE};
		}
	},
	movingup(1749422) {

		@Override
		public String toString() {
			return "moving up";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE};
		}
	},

	outset(1176000) {
		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU, Tag.STANDARD_RACE};
		}
	},
	preshpine(2369094) {

		@Override
		public String toString() {
			return "presh-pine";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag. MENU, Tag.SNOWY_RACE};
		}
	},

	refreeze(1209600) {
		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU, Tag.SNOWY_RACE};
		}
	},

	roundup(2257920) {
		@Override
		public String toString() {
			return "round-up";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE, Tag.SNOWY_RACE};
		}
	},
	rrroving(2035385) {

		@Override
		public String toString() {
			return "R-r-roving";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE};
		}
	},
	sagasofar(1831847) {
		@Override
		public String toString() {
			return "saga-so-far";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] { Tag.SNOWY_RACE, Tag.NIGHT_RACE};
		}
	},

	sidewalk(1881600) {

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU};
		}

	},
	upbeat(1074518) {
		@Override
		public String toString() {
			return "Upbeat 4-4";
		}

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.STANDARD_RACE, Tag.SNOWY_RACE, Tag.MENU};
		}
	},
	positivitly(2116800) {

		@Override
		protected Tag[] createTagsList() {
			return new Tag[] {Tag.MENU};
		}
	},
	;

	protected abstract Tag[] createTagsList();

	private final float dur;
	private Array<Tag> tags;

	/**
	 * dur is samples divided by 44100: Forest's 3175200 gives 72.0, and easypeasy's 806400 gives
	 * about 18.29.
	 */
	private Song(int samples) {
		this.dur = samples / 44100f;
	}
	
	/**
	 * DogSledSaga.instance and its soundEffectManager must already exist when this runs, because
	 * the file extension is read from them on every call.
	 */
	public String getPath() {
		return "music/"+toString()+ DogSledSaga.instance.soundEffectManager.getSoundExt();
	}

	public float getDur() {
		return dur;
	}

	/**
	 * The Array is built on the first call and the same instance is returned afterwards, so a
	 * caller that changes it changes the tags every later caller sees.
	 */
	public Array<Tag> getTags() {
		if (tags == null) {
			tags = new Array<>(createTagsList());

		}
		return tags;
	}

	public static enum Tag {
		// The idea is a song can match multiple tags
		STANDARD_RACE, NIGHT_RACE, SNOWY_RACE, MENU,;
		
		public static Tag getTagFromRaceTrack(RaceTrack raceTrack) {
			// A null track counts as a standard race.
			if (raceTrack==null) {
				return STANDARD_RACE;
			}
			// night is checked first, so a track that is both night and snowFall yields
			// NIGHT_RACE; only a daytime snowy track yields SNOWY_RACE.
			return raceTrack.night ? NIGHT_RACE : raceTrack.snowFall ? SNOWY_RACE : STANDARD_RACE;
		}
	}

}
