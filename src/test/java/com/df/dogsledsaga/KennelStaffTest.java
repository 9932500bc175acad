package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeHireSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.utils.ExpenseUtils;

import org.junit.Test;

public class KennelStaffTest {
	/** Errands → (keys) League, Manage Dogs below it, the rows scroll up to Manage Staff → Hire new. */
	private static void openHireScreen(GameHarness h) {
		h.click(218, 220); // Errands
		h.frames(60);
		for (int i = 0; i < 3; i++) h.key(Input.Keys.DOWN);
		h.frames(30);
		h.key(Input.Keys.SPACE);
		h.frames(60);
		assertTrue(KennelSetup.top() instanceof EmployeeManageSupportPack);
		h.click(58, 196); // Hire new
		h.frames(60);
		assertTrue(KennelSetup.top() instanceof EmployeeHireSupportPack);
	}

	/** The hire screen, then Hire → Yes. */
	private static void hireThroughStaffScreen(GameHarness h) {
		openHireScreen(h);
		h.click(230, 22); // Hire
		h.frames(60);
		h.click(152, 68); // Yes
		h.frames(120);
	}

	/** Errands → Manage Staff → Hire new → Hire → Yes: the employee joins, one month's pay is charged, the operating cost rises by it. */
	@Test public void hiringChargesTheEmployeeCost() {
		GameHarness h = KennelSetup.toKennel(5000);
		TeamData td = SaveDataManager.get().getTeamData();
		td.highestLeague = League.THREE; // staff slots open from League 3
		int cost = ExpenseUtils.getOperatingCost(td);
		hireThroughStaffScreen(h);
		td = SaveDataManager.get().getTeamData();
		assertEquals(1, td.employees.size);
		Employee employee = td.employees.get(0);
		assertEquals(5000 - employee.costPerMonth, td.money);
		assertEquals(cost + employee.costPerMonth, ExpenseUtils.getOperatingCost(td));
		assertEquals(1, td.dayTaskPerEmployee.size);
		assertTrue(KennelSetup.saved(h, "\"costPerMonth\": " + employee.costPerMonth));
		h.dispose();
	}

	/** Below League 3 there is no free slot: Hire is disabled, and its label sits centred on the button. */
	@Test public void disabledHireButtonCentresItsLabel() {
		GameHarness h = KennelSetup.toKennel(5000);
		openHireScreen(h);
		Button button = h.world().getMapper(Button.class).get(LayoutSupportPack.getElementIDForElement(h.world(), "hire-button"));
		assertFalse(button.action.isEnabled());
		Rectangle label = ((TextButtonDisplay) button.action.getDisplay()).getText().getBounds();
		assertEquals(button.rectangle.x + button.rectangle.width / 2, label.x + label.width / 2, 2);
		h.dispose();
	}

	/** A hired employee, then Fire → Yes on the staff screen: the employee leaves, the operating cost drops by its pay, the save has no employee. */
	@Test public void firingDropsTheEmployeeCost() {
		GameHarness h = KennelSetup.toKennel(5000);
		TeamData td = SaveDataManager.get().getTeamData();
		td.highestLeague = League.THREE;
		int cost = ExpenseUtils.getOperatingCost(td);
		hireThroughStaffScreen(h);
		h.click(22, 18); // Back from the congratulations
		h.frames(60);
		assertTrue(KennelSetup.top() instanceof EmployeeManageSupportPack);
		assertEquals(1, td.employees.size);
		Employee employee = td.employees.get(0);
		assertEquals(cost + employee.costPerMonth, ExpenseUtils.getOperatingCost(td));
		h.click(132, 61); // Fire
		h.frames(60);
		h.click(152, 68); // Yes
		h.frames(120);
		assertEquals(0, td.employees.size);
		assertEquals(0, td.dayTaskPerEmployee.size);
		assertEquals(cost, ExpenseUtils.getOperatingCost(td));
		assertTrue(KennelSetup.saved(h, "\"employees\": []"));
		h.dispose();
	}
}
