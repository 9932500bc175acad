/*
 * Builds a list menu with one entry for each BooleanPref and each IntPref that is not hidden,
 * booleans first. Selecting an entry shows an info panel holding a "Currently" value line and the
 * pref's description. Activating an entry toggles a boolean pref or increments an int pref. Each
 * entry's update action polls its pref and, when the value differs from the last poll, rewrites
 * the value line and re-runs the select action to refresh the panel. Back leads to the main menu.
 */
package com.df.dogsledsaga.screens;

import com.artemis.World;
import com.df.dogsledsaga.c.menu.Entry.GoAction;
import com.df.dogsledsaga.c.menu.Entry.SelectAction;
import com.df.dogsledsaga.c.menu.Entry.UpdateAction;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.listmenu.actions.InfoTextSelectAction;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.listmenu.data.InfoStructure;
import com.df.dogsledsaga.listmenu.data.InfoStructure.InfoEntry;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.utils.PrefsUtils.BooleanPref;
import com.df.dogsledsaga.utils.PrefsUtils.IntPref;

public class OldOptionsScreen extends ListMenuScreen {
	@Override
	protected void initialize() {
		super.initialize();
		setMenuStructure(createRootMenuStructure(this));
	}

	private static ListMenuStructure createRootMenuStructure(OldOptionsScreen screen) {
		ListMenuStructure structure = new ListMenuStructure();
		structure.topic = "Options";

		for (BooleanPref pref : BooleanPref.values()) {
			if (!pref.hidden()) {
				InfoStructure infoStructure = new InfoStructure();
				infoStructure.addEntry("Currently", pref.getValueString());
				// peek returns the entry just added, which is the "Currently" line. It must be
				// taken before the description is added, and it is kept so its text can be
				// rewritten later.
				InfoEntry valueEntry = infoStructure.entries.peek();
				infoStructure.addEntry(pref.getDescription());
				SelectAction selectAction = new InfoTextSelectAction(infoStructure);
				EntryStructure entryStructure = new EntryStructure(pref.getDisplayName(), selectAction, new GoAction() {
					@Override
					public void act(World world) {
						pref.toggle();
					}
				});
				entryStructure.updateAction = new UpdateAction() {
					// Seeded with the value at build time, so the first update only reacts to a
					// real change.
					private boolean prev = pref.get();
					@Override
					public void update(float d) {
						boolean b = pref.get();
						if (b != prev) {
							valueEntry.value.segments[0].string = pref.getValueString();
							// Re-running the select action redisplays the info panel with the new
							// value string.
							selectAction.act(screen.world);
						}
						prev = b;
					}
				};
				structure.entries.add(entryStructure);
			}
		}

		// Same pattern as the boolean loop, except the value text is String.valueOf of the int.
		// What increment does at a pref's upper end depends on IntPref.
		for (IntPref pref : IntPref.values()) {
			if (!pref.hidden()) {
				InfoStructure infoStructure = new InfoStructure();
				infoStructure.addEntry("Currently", String.valueOf(pref.get()));
				InfoEntry valueEntry = infoStructure.entries.peek();
				infoStructure.addEntry(pref.getDescription());
				SelectAction selectAction = new InfoTextSelectAction(infoStructure);
				EntryStructure entryStructure = new EntryStructure(pref.getDisplayName(), selectAction, new GoAction() {
					@Override
					public void act(World world) {
						pref.increment();
					}
				});
				entryStructure.updateAction = new UpdateAction() {
					private int prev = pref.get();
					@Override
					public void update(float d) {
						int i = pref.get();
						if (i != prev) {
							// Only the first segment of the value line is replaced. i is reused
							// here rather than calling pref.get() again.
							valueEntry.value.segments[0].string = String.valueOf(i);
							selectAction.act(screen.world);
						}
						prev = i;
					}
				};
				structure.entries.add(entryStructure);
			}
		}
		
		return structure;
	}
	
	@Override
	public ScreenList getBackButtonDestination() {
		return ScreenList.MAIN_MENU;
	}
}
