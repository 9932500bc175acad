/*
 * Computes a team's operating cost as league dues plus a per-dog league fee plus the employees'
 * costPerMonth. The total is scaled by one minus the MONEY upgrade value. The file also charges a
 * flat kennel expansion price.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.enums.League;

public class ExpenseUtils {

	public static int getOperatingCost(TeamData teamData){
		return getOperatingCost(
				teamData.currentLeague,
				teamData.dogDatas.size,
				1 - Upgrade.UpgradeType.MONEY.getVal(teamData),
				teamData.employees
		);
	}

	public static int getOperatingCost(League league, int dogCount, float fundingCoefficient, Array<Employee> employees) {
		int dues = league.getDues();
		int dogsFee = league.getPerDogFee() * dogCount;
		int employeeTotal = 0;
		if (employees != null) {
			for (Employee employee : employees) {
				employeeTotal += employee.costPerMonth;
			}
		}
		// The int cast truncates toward zero. For example, 1000 × 0.75 gives 750.
		return (int) ((dues + dogsFee + employeeTotal) * fundingCoefficient);
	}

	public static int getKennelExpansionCost(TeamData teamData){
		return 8000;
	}

	public static void purchaseKennelExpansions(TeamData teamData){
		// Starts a 14-day construction counter and deducts the expansion price from money.
		teamData.kennelExpansionConstructionDays = 14;
		teamData.money -= getKennelExpansionCost(teamData);
	}

}
