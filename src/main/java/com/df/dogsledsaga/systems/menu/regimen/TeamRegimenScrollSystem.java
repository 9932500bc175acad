/*
 * Gives each scroll listener entity a row index built from a shared base index, the listener's own
 * offset and a one-row shift in pre-race mode. It runs the listener's action only when that index
 * changes. Team data is fetched in initialize and passed to every action.
 */
package com.df.dogsledsaga.systems.menu.regimen;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.managers.SaveDataManager;

@Wire
public class TeamRegimenScrollSystem extends IteratingSystem {
	ComponentMapper<TeamRegimenScrollListener> trslMapper;
	
	TeamData teamData;
	int totalRows;

	/** Base scroll index, added to each listener's own offset. */
	int scrollIndex = 0;
	private boolean preRaceMode;
	
	public TeamRegimenScrollSystem() {
		super(Aspect.all(TeamRegimenScrollListener.class));
	}
	
	@Override @SuppressWarnings("unchecked")
	protected void initialize() {
		super.initialize();
		teamData = SaveDataManager.get().getTeamData();
		TeamDataUtils.checkEmployeeExtras(teamData);
		// One row per employee, plus two more.
		totalRows = teamData.employees.size + 2;
	}
	
	@Override
	protected void process(int entityId) {
		TeamRegimenScrollListener scrollListener = trslMapper.get(entityId);
		
		// For example, base 0, offset 2 and pre-race mode give 3.
		int newScrollIndex = this.scrollIndex + scrollListener.scrollOffset + (preRaceMode ? 1 : 0);
		
		if (newScrollIndex != scrollListener.scrollIndex && scrollListener.action != null)
			scrollListener.action.act(world, newScrollIndex, teamData);
		// Stored even when there is no action, so an action set later fires only at the next
		// change.
		scrollListener.scrollIndex = newScrollIndex;
	}
	
	/** While enabled, every listener's index is shifted by one. */
	public void setPreRaceMode(boolean val) {
		this.preRaceMode = val;
	}
	
	public static final class TeamRegimenScrollListener extends Component {
		public int scrollOffset;
		public ScrollAction action;
		
		/**
		 * Starting at the minimum int makes the first process call the action for any other index.
		 */
		public int scrollIndex = Integer.MIN_VALUE;
		
		public abstract static class ScrollAction {
			public abstract void act(World world, final int scrollIndex, TeamData teamData);
		}
	}
}
