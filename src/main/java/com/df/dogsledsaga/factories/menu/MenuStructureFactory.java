/*
 * Builds the ListMenuStructure data behind three list menus: a dog's details, mentor journal
 * prompts and a journal category. Each method sets a topic and adds EntryStructures that pair a
 * label with an InfoTextSelectAction, and optionally a GoAction run when the entry is confirmed.
 * Info strings are computed from the dog or the save's team data when the structure is built. The
 * dog menu's portrait is built later, when its InitializeAction receives a World and reads the
 * MenuSystem layout.
 */
package com.df.dogsledsaga.factories.menu;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.menu.Layout;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.TextConfigs;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.listmenu.actions.InfoTextSelectAction;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.listmenu.data.InfoStructure;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.DogNameEditorScreen;
import com.df.dogsledsaga.screens.MentorScreen;
import com.df.dogsledsaga.systems.menu.MenuSystem;
import com.df.dogsledsaga.systems.menu.mentor.MentorJournalDisplaySystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.util.Comparator;

public class MenuStructureFactory {



	/**
	 * dogData is captured by both the portrait initializer and the Change Name action.
	 */
	public static ListMenuStructure createDogMenuStructure(final DogData dogData) {
		ListMenuStructure structure = new ListMenuStructure();
		TeamData teamData = SaveDataManager.get().getTeamData();
		structure.topic = "Dog Details";

	
		//Create the dog portrait
		structure.initializeAction = new ListMenuStructure.InitializeAction() {
			// Creates one entity holding the name above a framed portrait.
			@Override public Array<Entity> initialize(World world) {
				Array<Entity> entities = new Array<Entity>(1);
				Entity e = world.createEntity();
				Position position = e.edit().create(Position.class);
				Display display = e.edit().create(Display.class);
				// The atlas region name is the breed's internal name followed by "-portrait".
				Sprite portrait = DogSledSaga.instance.atlasManager.createSprite(dogData.breed.getInternalName() + "-portrait");
				NestedSprite ns = new NestedSprite();

				Text nameText = new Text(dogData.name, Font.WESTA, true);
				// The name uses the harness hue and saturation, with brightness fixed at 0.85.
				nameText.setColor(ColorUtils.HSVtoRGB(dogData.harnessHSV[0], dogData.harnessHSV[1], 0.85f));
				nameText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
				nameText.setOutlineColor(CommonColor.MENU_SHADOW_COLOR.get());
				
				// The name is centred on the portrait at y 0. The frame starts 3 px above the
				// name's height.
				ns.addSprite(nameText, (int)(portrait.getWidth() / 2), 0);
				int frameBottom = (int)(nameText.getHeight() + 3);
				// Centres the 62 px frame on the portrait: a portrait 70 wide gives frameEdge 4.
				int frameEdge = (int)(((portrait.getWidth() - 62) / 2));
				// The 62x64 shadow quad frames a 54x56 coloured background inset by 4 px. The
				// portrait is drawn at x 0 with the same 4 px vertical inset.
				ns.addSprite(new Quad(62, 64, CommonColor.MENU_SHADOW_COLOR.get()), frameEdge, frameBottom + 0);
				// The background keeps the harness hue at low saturation and fixed brightness.
				Color bgColor = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], 0.14f, 0.7f);
				ns.addSprite(new Quad(54, 56, bgColor), frameEdge + 4, frameBottom + 4);
				ns.addSprite(portrait, 0, frameBottom + 4);
				display.displayable = ns;
				display.z = ZList.UI_C;

				Layout layout = world.getSystem(MenuSystem.class).getLayout();
				// Centres the whole nested sprite on headerExtraPos, with a 1 px vertical nudge.
				position.x = layout.headerExtraPos.x - (int)(portrait.getWidth() / 2);
				position.y = layout.headerExtraPos.y - (int)(ns.getHeight() / 2) + 1;
				// The entity is always created but hidden when the layout has no header-extra
				// slot.
				display.visible = layout.hasHeaderExtra;
				entities.add(e);
				return entities;
			}
		};
		
		
		//General component
		InfoStructure generalInfoStructure = new InfoStructure();
		// Sex is shown as the first character of its string form.
		generalInfoStructure.addEntry("Name", dogData.name + " (" + dogData.sex.toString().substring(0, 1) + ")");
		generalInfoStructure.addEntry("Breed", dogData.breed.getDisplayName());
		// Days are the team's current daysActive minus the dog's hireDate: 40 - 12 gives 28.
		generalInfoStructure.addEntry("Days on Team", "" + (teamData.daysActive - dogData.hireDate));
		generalInfoStructure.addEntry("Races", "" + dogData.raceCount);
		structure.entries.add(new EntryStructure("General", new InfoTextSelectAction(generalInfoStructure)));
		
		//Happiness component
		InfoStructure happinessInfoStructure = new InfoStructure();
		happinessInfoStructure.addEntry("Happiness", StringUtils.firstCap(HappinessLevel.getHappinessLevel(dogData).toString()));
		happinessInfoStructure.addEntry("Favorite Thing", dogData.favThing.getPresentableName(dogData, teamData));
		structure.entries.add(new EntryStructure("Happiness", new InfoTextSelectAction(happinessInfoStructure)));
		
		//Specialty component
		InfoStructure specialtyInfoStructure = new InfoStructure();
		// The specialty level is appended straight after the name with no space, and left off at
		// level 0.
		specialtyInfoStructure.addEntry("Specialty", StringUtils.firstCap(dogData.specialty.toString()) + (dogData.specialtyLvl == 0 ? "" : ("" + dogData.specialtyLvl)));
		specialtyInfoStructure.addEntry("Personality", StringUtils.firstCap(dogData.personality.toString()));
		// Aptitude values show "???" while the specialty is NONE.
		boolean aptitudesKnown = dogData.specialty != Specialty.NONE;
		// A header row with an empty value groups the three indented aptitude rows under it.
		specialtyInfoStructure.addEntry("Aptitudes", "", InfoStructure.InfoEntry.Type.HEADER);
		specialtyInfoStructure.addEntry("Wheel", aptitudesKnown ? DogDataUtils.getAptitudeString(dogData, Specialty.WHEEL) : "???", InfoStructure.InfoEntry.Type.INDENTED);
		specialtyInfoStructure.addEntry("Middle", aptitudesKnown ? DogDataUtils.getAptitudeString(dogData, Specialty.MIDDLE) : "???", InfoStructure.InfoEntry.Type.INDENTED);
		specialtyInfoStructure.addEntry("Lead", aptitudesKnown ? DogDataUtils.getAptitudeString(dogData, Specialty.LEAD) : "???", InfoStructure.InfoEntry.Type.INDENTED);
		structure.entries.add(new EntryStructure("Aptitude", new InfoTextSelectAction(specialtyInfoStructure)));

		//Positive skill component
		InfoStructure skillInfoStructure = new InfoStructure();
		skillInfoStructure.addEntry(dogData.skillType.getPresentableName(teamData), dogData.skillType.getDescription(dogData, teamData));
		skillInfoStructure.addEntry("Skill Level", "" + DogDataUtils.getSkillLevel(dogData.skillPoints));
		structure.entries.add(new EntryStructure("Skill", new InfoTextSelectAction(skillInfoStructure)));
		
		//Negative skill component
		InfoStructure faultInfoStructure = new InfoStructure();
		faultInfoStructure.addEntry(dogData.faultType.getPresentableName(teamData), dogData.faultType.getDescription(dogData, teamData));
		structure.entries.add(new EntryStructure("Fault", new InfoTextSelectAction(faultInfoStructure)));
		
		//Change name
		structure.entries.add(new EntryStructure("Change Name", new InfoTextSelectAction(""), new Entry.GoAction() {
			@Override public void act(World world) {
					DogNameEditorScreen.setQueuedDogData(dogData);
					ScreenManager.getInstance().show(ScreenList.DOG_NAMING);
			}
		}));
		
		return structure;
	}

	public static ListMenuStructure createMentorStructure(Array<JournalPrompt> journalPrompts) {
		ListMenuStructure structure = new ListMenuStructure();
		//sorted
		final Array<JournalPrompt> sortedPrompts = new Array<>(journalPrompts);
		// Sorts by category ordinal, lowest first. Within one category, prompts whose entry
		// unlocks a category come before those that don't; all other pairs compare equal.
		sortedPrompts.sort(new Comparator<JournalPrompt>() {
			@Override public int compare(JournalPrompt prompt1, JournalPrompt prompt2) {
				int o1 = prompt1.entry.getJournalEntryCategory().ordinal();
				int o2 = prompt2.entry.getJournalEntryCategory().ordinal();
				if(o1 > o2) return 1;
				if(o1 < o2) return -1;
				//Cards that unlock come first
				if((prompt1.entry.unlocksJournalCategory() && !prompt2.entry.unlocksJournalCategory())) return -1;
				if((!prompt1.entry.unlocksJournalCategory() && prompt2.entry.unlocksJournalCategory())) return 1;
				return 0;
			}
		});
		
		structure.topic = "Any questions?";
		// One outline config is shared by every prompt's query text.
		com.df.dfgdxshared.display.Text.TextConfig config = new com.df.dfgdxshared.display.Text.TextConfig();
		config.outlineColor = CommonColor.SELECTED_OUTLINE_BLUE.get();
		config.outlineFontColor = CommonColor.BLUE_FIELD.get();
		for(final JournalPrompt prompt : sortedPrompts){
			InfoStructure info = new InfoStructure(new com.df.dfgdxshared.display.Text.TextPayload(config, prompt.getPromptQuery()));
			EntryStructure entryStructure = new EntryStructure(prompt.getPromptTitle(), new InfoTextSelectAction(info), new Entry.GoAction() {
				@Override public void act(World world) {
					// Opens the prompt popup, then turns off the menu overseer's input.
					MentorScreen.createPromptPopup(world, prompt);	
					world.getSystem(MenuSystem.class).getOverseer().inputEnabled = false;
				}
			});
			// The custom display and the extra component both carry the prompt for
			// MentorJournalDisplaySystem.
			entryStructure.customDisplay = new MentorJournalDisplaySystem.JournalPromptEntryDisplay(prompt, entryStructure);
			entryStructure.extraComponents = new Array<Component>(new Component [] {new MentorJournalDisplaySystem.MentorJournalPromptEntry(prompt)});
			structure.entries.add(entryStructure);
		}
		
		return structure;
	}
	
	public static ListMenuStructure createJournalCategoryStructure(JournalEntry.Category category) {
		ListMenuStructure structure = new ListMenuStructure();
		structure.backButtonDestination = ScreenList.KENNEL;
		structure.topic = category.getDisplayName();
		// Starts from the blue-highlight config and overrides only the font color.
		com.df.dfgdxshared.display.Text.TextConfig config = TextConfigs.BLUE_HIGHLIGHT.create();
		config.fontColor = CommonColor.JOURNAL_TEXT.get();
		
		//find all relevant journal entries
		TeamData teamData = SaveDataManager.get().getTeamData();
		Array<JournalEntry> categoryEntries = new Array<>();
		// Keeps the save's order of entries within the chosen category.
		for(JournalEntry entry : teamData.journalEntries){
			if(entry.getJournalEntryCategory() == category) categoryEntries.add(entry);
		}
		for(JournalEntry entry : categoryEntries){
			structure.entries.add(new EntryStructure(entry.getEntryTitle(), 
					new InfoTextSelectAction(
							new InfoStructure(
									new com.df.dfgdxshared.display.Text.TextPayload(config, entry.getEntryText())
							))));
		}
		// An empty category gets one placeholder entry, "No <category name> entries yet...", with
		// no info text.
		if(categoryEntries.size == 0){
			structure.entries.add(new EntryStructure("No " + category.getDisplayName() + " entries yet...", new InfoTextSelectAction("")));
		}
		return structure;
	}


}
