/*
 * Popup that lists the upgrades SponsorManageStateSystem reports as inactive and asks for a yes or
 * no answer. The list text is built as one colored segment per upgrade. The yes button calls
 * confirm, which sets the system's inactive upgrade to null and then clears the popup. The no
 * button and goBack both only clear, so cancelling leaves the system unchanged.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.menu.SponsorManageStateSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public abstract class SponsorConfirmSupportPack extends LayoutSupportPack {

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "sponsor-confirm-popup";
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// Lists
		{
			bindings.addAction(Element.sponsor_list, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(World world, int dataID, int elementID) {
					Text                  text               = LayoutSupportPack.getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
					Array<Upgrade>        inactiveUpgrades   = world.getSystem(SponsorManageStateSystem.class).getInactiveUpgrades();
					// Creates one segment per upgrade. Every segment after the first starts with a
					// newline, so three upgrades give three lines with no trailing blank line.
					Array<com.df.dfgdxshared.display.Text.TextSegment> segments = new Array<com.df.dfgdxshared.display.Text.TextSegment>(inactiveUpgrades.size);
					for (int i = 0; i < inactiveUpgrades.size; i++) {
						Upgrade upgrade                   = inactiveUpgrades.get(i);
						String  descriptionForUpgradeLvl  = GameStrings.get("sponsor-manage-screen-layout.upgrade-description",
							String.valueOf(upgrade.lvl),
							upgrade.type.getDisplayName());
						// Each line is a fresh white copy, and the upgrade type's secondary color
						// is passed along with it.
						segments.add(new com.df.dfgdxshared.display.Text.TextSegment((i > 0 ? "\n" : "") + descriptionForUpgradeLvl, Color.WHITE.cpy(), true, upgrade.type.getSecondaryColor()));
					}
					text.setSegments(segments);
					return true;
				}
			});
		}

		// Buttons
		{
			bindings.addAction(Element.yes_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(World world, int dataID, int elementID) {
					// The layout's button display is kept, and a new action replaces the old one.
					// setDisplay puts the display back on the new action.
					Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
					IButtonDisplay display = button.action.getDisplay();
					button.action = new ButtonAction() {
						@Override
						public void act() {
							confirm(world);
						}
					};
					button.action.setButton(button);
					button.action.setDisplay(display);
					return true;
				}
			});
			bindings.addAction(Element.no_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(World world, int dataID, int elementID) {
					Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
					IButtonDisplay display = button.action.getDisplay();
					button.action = new ButtonAction() {
						@Override
						public void act() {
							// The qualified this reaches the popup's goBack from inside the nested
							// anonymous classes.
							SponsorConfirmSupportPack.this.goBack(world);
						}
					};
					button.action.setButton(button);
					button.action.setDisplay(display);
					return true;
				}
			});
		}

		return bindings;
	}

	public void confirm(World world) {
		// The inactive upgrade is cleared in the system before the popup is cleared.
		world.getSystem(SponsorManageStateSystem.class).setInactiveUpgrade(null);
		clear(world);
	}

	// Go back is clear
	@Override
	public void goBack(World world) {
		clear(world);
	}

	private enum Element implements LayoutHardcodeBindings.IElementLabel {
		  bg,
		  window,
		  yes_button,
		  no_button,
		  sponsor_list,
		  confirm_text,;
	}
}
