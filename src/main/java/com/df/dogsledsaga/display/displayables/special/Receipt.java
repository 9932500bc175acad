/*
 * Builds a receipt-style display: labelled cost entries, a grand total, and the team's funds
 * before and after paying it, drawn in print colours on a paper-coloured quad. Each add or clear
 * recomputes the total and funds texts at once through updateTotal, which reads current money from
 * the save data, and clears the valid flag. Assemble rebuilds all child sprites from the bottom up
 * whenever draw or a size query finds valid false. The static helpers fill a receipt with league
 * dues, per-dog registration, employee wages and any sponsor funding reduction.
 */
package com.df.dogsledsaga.display.displayables.special;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.ExpenseUtils;
import com.df.dogsledsaga.utils.StringUtils;

public class Receipt extends NestedSprite{
	static final int WIDTH = 88;
	static final int L_MARGIN = 7;
	static final int R_MARGIN = 6;
	static final int R_VALUE_MARGIN = 11;
	
	static final String lineString = "==================";
	
	/**
	 * Cleared by every content change; draw and the size getters call assemble while it is false.
	 */
	boolean valid;

	Quad mainQuad;
	Text headerText;
	Text lineText;
	/**
	 * Kept in insertion order; assemble walks it backwards, so the first entry added ends up
	 * highest, just under the header.
	 */
	Array<ReceiptEntry> entries;
	Text totalLabelText;
	Quad totalLabelQuad;
	Text totalValueText;
	Text currentFundsText;
	Text afterFundsText;
	
	public Receipt(){
		super();
		
		mainQuad = new Quad(WIDTH, 1, CommonColor.RECEIPT_PAPER.get());
		
		headerText = new Text();
		lineText = new Text();
		entries = new Array<>(1);
		totalLabelText = new Text();
		// 88 - 6 - 11 = 71 pixels wide and filled with print colour, so the paper-coloured Total
		// text placed on it reads inverted.
		totalLabelQuad = new Quad(WIDTH - R_MARGIN - R_VALUE_MARGIN, 7, CommonColor.RECEIPT_PRINT.get());
		totalValueText = new Text();
		currentFundsText = new Text();
		afterFundsText = new Text();
		
		Color printColor = CommonColor.RECEIPT_PRINT.get();
		Color paperColor = CommonColor.RECEIPT_PAPER.get();
		headerText.setColor(printColor);
		headerText.setFontType(Font.RONDA_BOLD);
		headerText.setAlignment(HAlignment.CENTER);
		// The header wraps inside the 88 - 7 - 6 = 75 pixel text column between the margins.
		headerText.setWrapW(WIDTH - L_MARGIN - R_MARGIN);
		headerText.setLineHeight(9);

		lineText.setColor(printColor);
		lineText.setFontType(Font.TEMPESTA);
		lineText.setString(lineString);
		
		totalLabelText.setString("Total");
		totalLabelText.setFontType(Font.TEMPESTA);
		totalLabelText.setColor(paperColor);
		
		totalValueText.setFontType(Font.RONDA_BOLD);
		totalValueText.setColor(printColor);
		totalValueText.setAlignment(HAlignment.RIGHT);
		
		currentFundsText.setFontType(Font.TEMPESTA);
		currentFundsText.setColor(printColor);
		currentFundsText.setAlignment(HAlignment.RIGHT);
		
		afterFundsText.setFontType(Font.TEMPESTA);
		afterFundsText.setColor(printColor);
		afterFundsText.setAlignment(HAlignment.RIGHT);
		
		// Fills the total and funds texts for an empty receipt, so the save data's team data must
		// already be loaded when a Receipt is constructed.
		updateTotal();
	}
	
	public void setHeader(String header){
		headerText.setString(header);
		invalidate();
	}

	/**
	 * Quantity 0 means the entry shows a single value with no count column and counts once toward
	 * the total.
	 */
	public void addEntry(String mainLabel, int cost){
		addEntry(mainLabel, cost, 0);
	}
	
	/**quantity=0 disables.*/
	public void addEntry(String mainLabel, int costPer, int quantity){
		// A quantity above 0 makes the entry build a count label; updateTotal checks that label,
		// not the quantity field, to decide whether to multiply.
		entries.add(new ReceiptEntry(mainLabel, costPer, quantity));
		updateTotal();
		invalidate();
	}
	
	public void clearEntries(){
		entries.clear();
		updateTotal();
		invalidate();
	}
	
	public void invalidate(){
		valid = false;
	}
	
	private void updateTotal(){
		int total = 0;
		for(ReceiptEntry entry : entries){
			int cost = entry.cost;
			boolean hasQuantity = entry.quantityLabelText != null;
			// Entries without a count label count their cost once; dues 500 plus registration 50
			// with quantity 6 gives 500 + 300 = 800.
			int quantity = hasQuantity ? entry.quantity : 1;
			total += cost * quantity;
		}
		totalValueText.setString("$" + StringUtils.numberCommas(total));
		
		int funds = SaveDataManager.get().getTeamData().money;
		currentFundsText.setString("funds: $ " + StringUtils.numberCommas(funds));
		// Not clamped: with funds 1,000 and total 1,200 this is -200, and the after line turns
		// RECEIPT_RED.
		int afterFunds = funds - total;
		afterFundsText.setString("after: $ " + StringUtils.numberCommas(afterFunds));
		afterFundsText.setColor(afterFunds < 0 ? CommonColor.RECEIPT_RED.get() : CommonColor.RECEIPT_PRINT.get());
	}
	
	
	private static final int lineSpacing = 16;
	/**
	 * Clears all children and re-adds them with y growing upward from 16 pixels above the bottom:
	 * after funds, current funds, total value, total label bar, divider, entries, divider, header.
	 * h accumulates each row's height plus fixed gaps and ends as the full receipt height.
	 */
	private void assemble(){
		/*
		 * From the bottom up.
		 */
		clearChildren();
		
		float x, y;
		
		addSprite(mainQuad);
		
		int h = lineSpacing;
		
		y = h;
		// Right-aligned value texts all anchor at x 88 - 11 = 77, the same column used for entry
		// values.
		x = WIDTH - R_VALUE_MARGIN;
		addSprite(afterFundsText, x, y);
		h += afterFundsText.getHeight() + 5;
		y = h;
		x = WIDTH - R_VALUE_MARGIN;
		addSprite(currentFundsText, x, y);
		h += currentFundsText.getHeight() + 5;
		y = h;
		x = WIDTH - R_VALUE_MARGIN;
		addSprite(totalValueText, x, y);
		h += totalValueText.getHeight() + 5;
		y = h;
		x = L_MARGIN;
		addSprite(totalLabelQuad, x, y);
		addSprite(totalLabelText, x + 2, y + 1);
		h += totalLabelQuad.getHeight() + 4;
		
		y = h;
		addSprite(lineText, L_MARGIN, y);
		h += lineText.getHeight() + 10;

		// Reverse order because rows stack upward; each call returns the height it used, which
		// advances h.
		for(int i = entries.size - 1 ; i >= 0 ; i--){
			ReceiptEntry receiptEntry = entries.get(i);
			h += assembleReceiptEntry(receiptEntry, h);
		}
		
		h++;
		// The same lineText instance is added again as the divider above the entries.
		addSprite(lineText, L_MARGIN, h);
		h += lineText.getHeight() + 9;
		// The header is center-aligned, so it is anchored at the receipt's midpoint, x 44.
		addSprite(headerText, WIDTH/2, h);
		h += headerText.getHeight() + 17;
		
		// The paper quad is scaled from the final h so it backs every row added above.
		mainQuad.setScale(WIDTH, h);
	}
	
	/**
	 * Places one entry with its value row at bottomY and its label above it, returning the height
	 * consumed: value height + 3 + label height + 8.
	 */
	private int assembleReceiptEntry(ReceiptEntry entry, int bottomY){
		int h = 0;
		boolean hasQuantity = entry.quantityLabelText != null;
		
		Text valueText = entry.valueText;
		float valCursorX = WIDTH - R_VALUE_MARGIN;
		float valCursorY = bottomY;
		addSprite(valueText, valCursorX, valCursorY);
		h += valueText.getHeight() + 3;
		
		Text mainLabelText = entry.mainLabelText;
		// When a count is shown, the label shifts right by the count's width plus 1 and its wrap
		// width shrinks by the same amount, keeping it inside the 75 pixel column.
		float offsetX = hasQuantity ? 1 + entry.quantityLabelText.getWidth() : 0;
		float sizeX = WIDTH - R_MARGIN - L_MARGIN - offsetX;
		mainLabelText.setWrapW(sizeX);
		float x = L_MARGIN + offsetX;
		float y = bottomY + h;
		addSprite(mainLabelText, x, y);
		
		if(hasQuantity){
			x = L_MARGIN;
			// The count sits at the left margin, 5 pixels below the label's top edge, level with
			// the label's first line.
			addSprite(entry.quantityLabelText, x, bottomY + h + mainLabelText.getHeight() - 5);
		}
		
		h += mainLabelText.getHeight() + 8;
		
		return h;
	}
	
	@Override
	public void draw(DSSBatch spriteBatch, float alphaModulation) {
		if(!valid) assemble();
		
		super.draw(spriteBatch, alphaModulation);
	}
	
	@Override
	public Rectangle getBoundingRectangle() {
		if(!valid) assemble();
		return mainQuad.getBoundingRectangle();
	}
	
	@Override
	public float getWidth() {
		if(!valid) assemble();
		return mainQuad.getWidth();
	}
	
	@Override
	public float getHeight() {
		if(!valid) assemble();
		return mainQuad.getHeight();
	}
	
	/*
	 * public static functions for convenience
	 */
	
	public static Receipt createForLeagueExpense() {
		return setupForLeagueExpense(new Receipt());
	}
	/**
	 * Reads league, dog count, MONEY upgrade level and employees from the current save data.
	 */
	public static Receipt setupForLeagueExpense(Receipt receipt){
		TeamData teamData = SaveDataManager.get().getTeamData();
		return setupForLeagueExpense(receipt, teamData.currentLeague, teamData.dogDatas.size,
				Upgrade.UpgradeType.MONEY.getLvl(teamData), teamData.employees);
	}
	
	public static Receipt setupForLeagueExpense(Receipt receipt, League league, int dogCount, int fundingLevel, Array<Employee> employees) {
		// Clearing first lets the same receipt be refilled without stacking duplicate entries.
		receipt.clearEntries();
		
		receipt.setHeader("League Expenses");
		
		receipt.addEntry("League " + league.getNumber() + " dues", 
				league.getDues());
		receipt.addEntry("Dog Registration", 
				league.getPerDogFee(), dogCount);
		
		// Wages are summed into one entry; a null or empty employee list adds no line.
		if(employees != null && employees.size > 0) {
			int employeeTotal = 0;
			for(Employee employee : employees)
				employeeTotal += employee.costPerMonth;
			receipt.addEntry("Employees", employeeTotal);
		}
		
		// At funding level 0 there is no sponsor line.
		if(fundingLevel > 0) {
			int diff = calculateFundingCut(league, dogCount, fundingLevel, employees);
			receipt.addEntry("Sponsor Funding", diff);
		}
		return receipt;
	};
	
	/**
	 * Returns operating cost at the upgraded cost percentage minus the full cost, so a reducing
	 * upgrade gives a negative amount that lowers the total and is shown in RECEIPT_GREEN; costs
	 * of 900 and 1,000 give -100.
	 */
	private static int calculateFundingCut(League league, int dogCount,
			int fundingLevel, Array<Employee> employees) {
		float costPercent = 1f - Upgrade.UpgradeType.MONEY.getValByLvl(fundingLevel);
		int withUpgrade = ExpenseUtils.getOperatingCost(league, dogCount, costPercent, employees);
		int withoutUpgrade = ExpenseUtils.getOperatingCost(league, dogCount, 1f, employees);
		return withUpgrade - withoutUpgrade;
	}
	
	/**
	 * One line of the receipt; its Text children are built once here and only repositioned by
	 * assembleReceiptEntry.
	 */
	private class ReceiptEntry {
		Text mainLabelText;
		Text quantityLabelText;
		Text valueText;
		private final int quantity;
		private final int cost;
		
		public ReceiptEntry(String mainLabelString, int cost, int quantity) {
			this.cost = cost;
			this.quantity = quantity;
			
			mainLabelText = new Text();
			valueText = new Text();
			
			Color printColor = CommonColor.RECEIPT_PRINT.get();
			// With a count the label becomes two lines, the name prefixed by x and then @ $cost,
			// with the count drawn to its left.
			boolean hasQuantity = quantity > 0;
			
			mainLabelText.setFontType(Font.TEMPESTA);
			mainLabelText.setColor(printColor);
			if(hasQuantity)
				mainLabelText.setString("x " + mainLabelString + "\n@ $" + cost);
			else
				mainLabelText.setString(mainLabelString);
			mainLabelText.setLineHeight(8);

			valueText.setFontType(Font.RONDA);
			valueText.setColor(cost < 0 ? CommonColor.RECEIPT_GREEN.get() : printColor);
			// Plain concatenation with no comma grouping, unlike the total; quantity 6 at cost 50
			// shows $300.
			valueText.setString("$" + (hasQuantity ? cost * quantity : cost));
			valueText.setAlignment(HAlignment.RIGHT);
			
			if(hasQuantity){
				quantityLabelText = new Text(String.valueOf(quantity), Font.RONDA_BOLD);
				quantityLabelText.setColor(printColor);
			}
		}

	}

}
