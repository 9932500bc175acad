/*
 * Checks that a team snapshot keeps the values the team had when it was taken. After
 * addTeamDataSnapshot, the live team's days, money, first dog's name, dog list and notifications
 * are all changed. getYesterdayTeamData must still return the old values, in a separate object.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.TeamDataSnapshotManager;

import org.junit.Test;

public class TeamDataSnapshotTest {
	@Test public void aSnapshotIsADeepCopyThatLaterEditsDoNotReach() {
		GameHarness h = new GameHarness();
		TeamData td = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		TeamDataUtils.fillTeamWithRandomDogs(td);
		td.money = 100;
		String name = td.dogDatas.first().name;
		TeamDataSnapshotManager.get().addTeamDataSnapshot(td);

		td.daysActive = 1;
		td.money = 900;
		td.dogDatas.first().name = "Changed";
		td.dogDatas.removeIndex(2);
		Notification.KENNEL_PAN.add(td, false);

		TeamData yesterday = TeamDataSnapshotManager.get().getYesterdayTeamData(td);
		assertNotSame(td, yesterday);
		// daysActive was never set before the snapshot, so the copy keeps the loaded team's 0
		// while the live team now holds 1.
		assertEquals(0, yesterday.daysActive);
		assertEquals(100, yesterday.money);
		// The copy keeps three dogs while the live list drops to two at removeIndex(2), so a dog
		// list shared between the two objects would fail here.
		assertEquals(3, yesterday.dogDatas.size);
		assertEquals(name, yesterday.dogDatas.first().name);
		assertTrue(!Notification.KENNEL_PAN.has(yesterday));
		// Shared enum constants stay the same objects.
		assertSame(td.currentLeague, yesterday.currentLeague);
		h.dispose();
	}
}
