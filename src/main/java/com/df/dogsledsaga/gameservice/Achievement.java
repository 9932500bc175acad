/*
 * Defines each achievement as an enum constant whose isSatisfied tests a TeamData for one
 * milestone. checkAll walks every constant in declaration order and asks the game service to
 * unlock each one whose test passes and that the service does not already report as unlocked.
 * Nothing is checked or unlocked while DogSledSaga.instance.gameService is null or not logged in,
 * so calling checkAll at that point does nothing.
 */
package com.df.dogsledsaga.gameservice;

import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.enums.League;

public enum Achievement {
	/**
	 * League checks compare ordinals, so they depend on League's declaration order. If League
	 * lists TWO, THREE and FOUR in ascending order, a highestLeague of THREE satisfies LEAGUE_2
	 * and LEAGUE_3 but not LEAGUE_4.
	 */
	LEAGUE_2 {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.highestLeague.ordinal() >= League.TWO.ordinal();
		}
	},
	LEAGUE_3 {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.highestLeague.ordinal() >= League.THREE.ordinal();
		}
	},
	LEAGUE_4 {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.highestLeague.ordinal() >= League.FOUR.ordinal();
		}
	},
	LEAGUE_5 {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.highestLeague.ordinal() >= League.FIVE.ordinal();
		}
	},
	LEAGUE_6 {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.highestLeague.ordinal() >= League.SIX.ordinal();
		}
	},
	LEAGUE_7 {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.highestLeague.ordinal() >= League.SEVEN.ordinal();
		}
	},
	HIRE_DOG {
		@Override public boolean isSatisfied (TeamData teamData) {
			// The test is strict, so a team with exactly three dogs fails and a team with four
			// passes.
			return teamData.dogDatas.size > 3;
		}
	},
	FIRE_DOG {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.pastDogs.size > 1;
		}
	},
	EXPAND_KENNEL {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.kennelSlots > 4;
		}
	},
	BEAT_RIVAL {
		@Override public boolean isSatisfied (TeamData teamData) {
			return teamData.rivalVictories > 1;
		}
	},
	HIRE_RIVAL {
		@Override public boolean isSatisfied (TeamData teamData) {
			return StoryJournalEntry.RIVAL_EMPLOYEE_UNLOCK.isInJournal(teamData);
		}
	},
	/**
	 * Passes if there is any puppy, or if any current dog, any past dog, or either parent in a
	 * pending breeding task has at least one relative. The first match returns true without
	 * scanning the rest.
	 */
	BREED_PUPPY {
		@Override public boolean isSatisfied (TeamData teamData) {
			if (teamData.puppies.size > 0) return true;
			for (DogData dogData : teamData.dogDatas) {
				if (dogData.relatives.size > 0) return true;
			}
			for (DogData dogData : teamData.pastDogs) {
				if (dogData.relatives.size > 0) return true;
			}
			for (BreedingTask breedingTask : teamData.breedingTasks) {
				if (breedingTask.dogDataL.relatives.size > 0 || breedingTask.dogDataR.relatives.size > 0)
					return true;
			}
			return false;
		}
	};

	/**
	 * Asks the current game service whether this achievement is already recorded as unlocked.
	 */
	public boolean isUnlocked () {
		return DogSledSaga.instance.gameService.isAchievementUnlocked(this);
	}

	public abstract boolean isSatisfied (TeamData teamData);
	public static void checkAll (TeamData teamData) {
		IGameService gameService = DogSledSaga.instance.gameService;
		if (gameService == null || !gameService.isLoggedIn()) return;
		Achievement[] values = values();
		for (int i = 0, n = values.length; i < n; i++) {
			Achievement achievement = values[i];
			// Skipping achievements the service already reports as unlocked avoids repeating the
			// unlock call on every check.
			if (achievement.isSatisfied(teamData) && !gameService.isAchievementUnlocked(achievement)) {
				gameService.unlockAchievement(achievement);
			}
		}
	}
}
