/*
 * Keeps at most three copies of team data taken at different times, so the previous day's team can
 * be compared with today's. The manager is created on first use and stored on the game instance.
 */
package com.df.dogsledsaga.managers;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.team.TeamData;

public class TeamDataSnapshotManager {
	Array<TeamData> teamDataSnapshots = new Array<TeamData>(3);

	public static TeamDataSnapshotManager get() {
		if (DogSledSaga.instance.teamDataSnapshotManager == null) {
			DogSledSaga.instance.teamDataSnapshotManager = new TeamDataSnapshotManager();
		}

		return DogSledSaga.instance.teamDataSnapshotManager;
	}

	/**
	 * Returns the first snapshot whose daysActive is one less than today's, for example 4 for a
	 * team on day 5. Returns null if nothing matches or if today is null.
	 */
	public TeamData getYesterdayTeamData(TeamData todayTeamData) {
		if(todayTeamData != null) {
			for (TeamData teamData : teamDataSnapshots) {
				if (teamData.daysActive == todayTeamData.daysActive - 1) {
					return teamData;
				}
			}
		}
		return null;
	}
	
	public void addTeamDataSnapshot(TeamData teamData) {
		// Removes the oldest entries first, so after the add there are never more than three.
		while(teamDataSnapshots.size >= 3) {
			teamDataSnapshots.removeIndex(0);
		}
		
		// Stores a clone, not the object the caller passed in.
		teamDataSnapshots.add(teamData.clone());
	}
	
	public void clear() {
		teamDataSnapshots.clear();
	}
}
