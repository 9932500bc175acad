/*
 * Fills the sponsor-offer layout with the details of one upgrade, which must be given through
 * setUpgradeOffer before the bindings act. Each binding reads the shared upgrade field only when
 * it runs, not when createHardcodeBindings builds it. The bindings pick a random sponsor character
 * sprite, fill three text elements from the upgrade, and replace the continue button's action.
 * Pressing continue records the upgrade as inactive, closes this layout and opens the sponsor
 * manage layout.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.StringUtils;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.SponsorCompany;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.HideElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.systems.menu.SponsorManageStateSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class SponsorOfferSupportPack extends LayoutSupportPack {
	/**
	 * Offer being shown; clear resets it to null.
	 */
	private Upgrade upgrade;

	@Override
	public IElementLabel[] getElementLabels() {
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "sponsor-offer-screen";
	}

	@Override
	public void goBack(World world) {
		// do nothing.
	}

	@Override
	public void clear(World world) {
		super.clear(world);
		this.upgrade = null;
	}

	public SponsorOfferSupportPack setUpgradeOffer(Upgrade upgrade) {
		this.upgrade = upgrade;
		return this;
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();
		// A missing upgrade is only logged here, because nothing reads the field until a binding
		// acts.
		if (upgrade == null) {
			Gdx.app.error("SponsorOfferSupportPack", "no upgrade set!");
		}

		HideElementHardcodeBinding hideElementAction = new HideElementHardcodeBinding();

		// Show a random character.
		bindings.addAction(Element.sponsor_char, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				SpriteDisplayData spriteDisplayData = getComponent(world, SpriteDisplayData.class, dataID);
				// The sprite name is the prefix followed by a random number, and the sprite sync
				// is then run for this data ID to apply it.
				spriteDisplayData.name = "sponsor-char" + Rand.intRange(6);
				world.getSystem(SpriteDisplayLayoutSyncSystem.class).process(dataID);
				return true;
			}
		});

		bindings.addAction(Element.company_name, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				// The text is taken from the element entity's sync component, not from the data
				// entity.
				Text text = getComponent(world, TextDisplayLayoutSync.class, elementID).text;
				text.setString(SponsorCompany.getForUpgrade(upgrade).getDisplayName());
				return true;
			}
		});

		bindings.addAction(Element.upgrade_name, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Text text = getComponent(world, TextDisplayLayoutSync.class, elementID).text;
				// The level and the type's display name fill the string's arguments, and the
				// outline uses the type's secondary colour.
				text.setString(GameStrings.get("sponsor-manage-screen-layout.upgrade-description",
					String.valueOf(upgrade.lvl), upgrade.type.getDisplayName()));
				text.setOutlineColor(upgrade.type.getSecondaryColor());
				return true;
			}
		});

		bindings.addAction(Element.sponsorship_type, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Text text = getComponent(world, TextDisplayLayoutSync.class, elementID).text;
				text.setString(GameStrings.get("sponsor-manage-screen-layout.sponsorship-type-message",
					StringUtils.firstCap(upgrade.sponsorshipType.getDisplayName())));
				return true;
			}
		});

		bindings.addAction(Element.continue_button, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Button button = getComponent(world, Button.class, elementID);
				// The existing display is kept and put back on the replacement action, so the
				// button looks the same.
				final IButtonDisplay buttonDisplay = button.action.getDisplay();
				button.action = new ButtonAction() {
					@Override
					public void act() {
						SponsorManageStateSystem system = world.getSystem(SponsorManageStateSystem.class);
						// Must run before clear(world), which sets upgrade to null.
						system.setInactiveUpgrade(upgrade);
						world.getSystem(LayoutStackManagerSystem.class).pop(false);
						clear(world);
						// The new layout is pushed at button layer 1 after this one has been
						// popped and cleared.
						new SponsorManageSupportPack().setButtonLayer(1).push(world);
					}
				};
				button.action.setDisplay(buttonDisplay);
				button.action.setButton(button);

				return true;
			}
		});

		return bindings;
	}

	/**
	 * Of these labels, only sponsor_char, company_name, upgrade_name, sponsorship_type and
	 * continue_button get bindings here.
	 */
	private static enum Element implements IElementLabel {
		bg, sponsor_underlay, paper_box, journal_text, sponsor_frame, sponsor_bg, sponsor_char, sponsorship_type, upgrade_name, company_name, continue_button, screen_title
	}
}
