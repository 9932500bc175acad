/*
 * Runs the screen for buying a kennel expansion. It shows the current slot count, the count after
 * purchase, a receipt with the price and a build button. The build button's action is replaced so
 * that a press charges the team through ExpenseUtils, saves, posts a notification and rebuilds the
 * kennel screen. The button is enabled only when the team can pay and
 * kennelExpansionConstructionDays is zero or less. The receipt is created and centered in its own
 * binding, and the receipt shadow follows it each frame through an Update that copies the
 * receipt's size and position.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.Receipt;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ExpenseUtils;

public class KennelExpansionSupportPack extends LayoutSupportPack {

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return KennelExpansionSupportPack.Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "kennel-expansion-screen";
	}
	
	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		bindings.addAction(Element.build_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {

				Button button = getComponent(world, Button.class, elementID);
				// keep the existing display for the new action
				IButtonDisplay display = button.action.getDisplay();
				button.action = new ButtonAction() {
					@Override
					public void act() {
						TeamData teamData = SaveDataManager.get().getTeamData();
						// Money is checked again at press time, since the enabled state was
						// computed only when the screen was bound.
						if (teamData.money >= ExpenseUtils.getKennelExpansionCost(teamData)) {
							ExpenseUtils.purchaseKennelExpansions(teamData);
							// Saved before leaving the screen so the purchase is kept.
							SaveDataManager.get().saveTeamData();
							Notification.KENNEL_PAN.add(teamData);
							ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL); // rebuild the kennel screen
							ScreenManager.getInstance().show(ScreenList.KENNEL);
						}
					}
				};
				
				// The new action has no button or display of its own, so both are reattached here
				// from the replaced action.
				button.action.setButton(button);
				button.action.setDisplay(display);

				TeamData teamData = SaveDataManager.get().getTeamData();
				boolean canAfford = teamData.money >= ExpenseUtils.getKennelExpansionCost(teamData);
				// Zero or fewer days left means earlier construction has finished.
				boolean constructionDone = teamData.kennelExpansionConstructionDays <= 0;
				// This is true only when both canAfford and constructionDone hold; otherwise it is
				// false.
				button.action.setEnabled(canAfford && constructionDone);

				return true;
			}
		});

		bindings.addAction(Element.before_count, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
				text.setString(String.valueOf(SaveDataManager.get().getTeamData().kennelSlots));
				return true;
			}
		});
		bindings.addAction(Element.after_count, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Text text = getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
				// Shows the count after purchase as current slots plus 2, e.g. 8 becomes 10.
				text.setString(String.valueOf(SaveDataManager.get().getTeamData().kennelSlots + 2));
				return true;
			}
		});

		bindings.addAction(Element.receipt, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Display display = world.getMapper(Display.class).get(elementID);
				TeamData teamData = SaveDataManager.get().getTeamData();
				Receipt receipt = new Receipt();
				receipt.setHeader(GameStrings.get("kennel-expansion-screen-layout.receipt-header"));
				receipt.addEntry(GameStrings.get("kennel-expansion-screen-layout.receipt-entry"), ExpenseUtils.getKennelExpansionCost(teamData));
				// The receipt replaces the element's displayable; its height is known only after
				// the entries are added, so centering comes after this.
				display.displayable = receipt;

				Position position = getComponent(world, Position.class, elementID);
				// Centers vertically on the virtual screen, e.g. a receipt 100 high on a 180-high
				// screen sits at y 40; x stays as the layout set it.
				position.y = (int)((GameRes.VIRTUAL_HEIGHT - receipt.getHeight())/2f);

				return true;
			}
		});
		bindings.addAction(Element.receipt_shadow, new LayoutHardcodeBindings.ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				EntityEdit edit = world.edit(elementID);

				
				DataToElementLayoutSystem dataSystem = world.getSystem(DataToElementLayoutSystem.class);
				// Finds the receipt element through its data entity, since this binding holds only
				// the shadow's own IDs.
				int receiptElementID = dataSystem.getElementIDByDataEntityID(dataSystem.findDataIDByElementLabel(Element.receipt));
				
				
				
				final Position receiptPosition = getComponent(world, Position.class, receiptElementID);
				final Position position = getComponent(world, Position.class, elementID);
				// The Display component is captured rather than its displayable, so the Update
				// sees the Receipt set by the receipt binding.
				final Display receiptDisplay = world.getMapper(Display.class).get(receiptElementID);
				final QuadDisplayData quadDisplayData = world.getMapper(QuadDisplayData.class).get(dataID);
				
				final Quad quad = world.getMapper(QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class).get(elementID).quad;

				Update update = edit.create(Update.class);
				update.action = new Update.Action() {
					@Override
					public void update(World world) {
						float w = receiptDisplay.displayable.getWidth();
						float h = receiptDisplay.displayable.getHeight();

						// Size goes into the layout data as well as the quad, so both match the
						// receipt every frame.
						quadDisplayData.w = (int)w;
						quadDisplayData.h = (int)h;
						quad.setScale(w, h);
						// Keeps the shadow 2 units off the receipt on y, following it whenever the
						// receipt moves.
						position.y = receiptPosition.y - 2;
					}
				};

				return true;
			}
		});

		// goBack is not overridden here, so the back button uses LayoutSupportPack's behavior.
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

		return bindings;
	}
	
	private static enum Element implements LayoutHardcodeBindings.IElementLabel {
		bg,
		back_button,
		receipt_shadow,
		receipt,
		build_time,
		build_button,
		expansion_icon,
		slots,
		after_count,
		arrow,
		before_count,
		subtitle,
		screen_title,
	}
}
