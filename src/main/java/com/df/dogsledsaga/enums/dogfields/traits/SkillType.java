/*
 * Each skill constant bundles the component types a dog entity needs for that skill, the
 * processing systems that must run for them, and a suffix used to look up its title, description
 * and journal text. The component list is built once in the constructor and later applied to an
 * entity by addComponents, while getSystemDependencies builds a new list on every call for the
 * caller to register. Journal-facing getters show "???" until the team has the skill recorded, and
 * getIcon layers a star or support badge over the skill's own atlas icon.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

import com.artemis.EntityEdit;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.skills.BlockSpeedDropSkill;
import com.df.dogsledsaga.c.dogs.skills.ChargeUpSkill;
import com.df.dogsledsaga.c.dogs.skills.CompetitiveSkill;
import com.df.dogsledsaga.c.dogs.skills.GoodCatchSkill;
import com.df.dogsledsaga.c.dogs.skills.SlowHungerSkill;
import com.df.dogsledsaga.c.dogs.skills.SpeedBoostSkill;
import com.df.dogsledsaga.c.dogs.skills.TangleBlockSkill;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.skills.BlockSpeedDropSkillSystem;
import com.df.dogsledsaga.systems.skills.ChargeUpSkillSystem;
import com.df.dogsledsaga.systems.skills.CompetitiveSkillSystem;
import com.df.dogsledsaga.systems.skills.GoodCatchSkillSystem;
import com.df.dogsledsaga.systems.skills.SlowHungerSkillSystem;
import com.df.dogsledsaga.systems.skills.SpeedBoostSkillSystem;
import com.df.dogsledsaga.systems.skills.TangleBlockSkillSystem;
import com.df.dogsledsaga.systems.statuseffects.ExclamationMarkSystem;

public enum SkillType implements JournalEntry {
	/**
	 * Each constant that lists ExclamationMark also returns ExclamationMarkSystem among its
	 * dependencies; keep the two lists in step when adding or removing a component.
	 */
	BLOCK_SPEED_DROP("second-wind", true) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { BlockSpeedDropSkill.class, ExclamationMark.class } );
		}

		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
			systems.add(BlockSpeedDropSkillSystem.class);
			systems.add(ExclamationMarkSystem.class);
			return systems;
		}
	},
	SPEED_BOOST("speed-boost", true) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { SpeedBoostSkill.class } );
		}

		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
			systems.add(SpeedBoostSkillSystem.class);
			return systems;
		}
	},
	SLOW_HUNGER("light-eater", false) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { SlowHungerSkill.class } );
		}

		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
			systems.add(SlowHungerSkillSystem.class);
			return systems;
		}
	},
	GOOD_CATCH("good-catch", false) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { GoodCatchSkill.class } );
		}

		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
			systems.add(GoodCatchSkillSystem.class);
			return systems;
		}
	},
	NO_TANGLE("tangle-free", false) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { TangleBlockSkill.class, ExclamationMark.class } );
		}
		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
			systems.add(TangleBlockSkillSystem.class);
			systems.add(ExclamationMarkSystem.class);
			return systems;
		}
	},
	COMPETITIVE("competitive", true) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { CompetitiveSkill.class, ExclamationMark.class } );
		}
		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(3);
			systems.add(CompetitiveSkillSystem.class);
			systems.add(ExclamationMarkSystem.class);
			return systems;
		}
	},
	CHARGE_UP("charge-up", true) {
		@Override protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray() {
			return new Array<>( new Class[] { ChargeUpSkill.class, ExclamationMark.class } );
		}
		@Override public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
			Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(3);
			systems.add(ChargeUpSkillSystem.class);
			systems.add(ExclamationMarkSystem.class);
			return systems;
		}
	};

	/**
	 * Appended to string-table prefixes, so second-wind is looked up as skill-title.second-wind,
	 * skill-description.second-wind and so on.
	 */
	final String labelSuffix;
	/**
	 * Chooses between the star and support badges drawn by getIcon.
	 */
	final boolean starSkill;
	/**
	 * Built once per constant and reused by every addComponents call.
	 */
	final Array<Class<? extends com.artemis.Component>> componentTypes;

	SkillType(String labelSuffix, boolean starSkill) {
		this.labelSuffix = labelSuffix;
		this.starSkill = starSkill;
		// Runs the constant body's override inside the constructor, so an override must not read
		// componentTypes, which is still unset at this point.
		this.componentTypes = createComponentTypesArray();
	}

	public boolean isStarSkill() { return starSkill; }

	abstract protected Array<Class<? extends com.artemis.Component>> createComponentTypesArray();

	/**
	 * Each override returns a new Array, so a caller may change it without affecting later calls.
	 */
	abstract public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies();

	/**
	 * Creates only the component types the entity lacks, so repeated calls, or two skills that
	 * both need ExclamationMark, leave the existing component in place instead of creating it
	 * again.
	 */
	public void addComponents(com.artemis.Entity entity) {
		EntityEdit e = entity.edit();
		for (Class<? extends com.artemis.Component> componentType : componentTypes) {
			if (entity.getComponent(componentType) == null) e.create(componentType);
		}
	}

	/**
	 * The real title stays hidden as ??? until JournalUtils reports the entry known for this team.
	 */
	public String getPresentableName(TeamData teamdata) { return isInJournal(teamdata) ? getPresentableName() : "???"; }
	public String getPresentableName() { return DogSledSaga.gameStringsManager.getString("skill-title." + labelSuffix); }
	public Text.TextSegment[] getDescription() { return getDescription(null); }
	/**
	 * The dog data goes to the string manager together with the key; the no-argument form passes
	 * null.
	 */
	public Text.TextSegment[] getDescription(DogData dogData) {
		return DogSledSaga.gameStringsManager.getTextSegments("skill-description." + labelSuffix, dogData).toArray(Text.TextSegment.class);
	}
	public Text.TextSegment[] getDescription(DogData dogData, TeamData teamData) {
		// An unknown skill yields a single ??? segment instead of its description.
		return isInJournal(teamData) ? getDescription(dogData) : new Text.TextSegment[] { new Text.TextSegment("???") };
	}
	
	@Override public JournalEntry.Category getJournalEntryCategory() { return JournalEntry.Category.SKILL_TYPE; }
	/**
	 * The constant's name is the journal key, so renaming a constant changes the key JournalUtils
	 * checks.
	 */
	@Override public String getEntryKey() { return name(); }
	@Override public boolean unlocksJournalCategory() { return false; }
	@Override public String getEntryTitle() { return DogSledSaga.gameStringsManager.getString("journal-entry-title." + labelSuffix); }
	@Override public Text.TextSegment[] getEntryText() {
		return DogSledSaga.gameStringsManager.getTextSegments("journal-entry." + labelSuffix).toArray(Text.TextSegment.class);
	}
	@Override public boolean isInJournal(TeamData teamData) { return JournalUtils.isJournalEntryKnown(this, teamData); }
	@Override public String getPromptTitle() { return getPromptTitle(null); }
	@Override public String getPromptTitle(DogData dogData) { return DogSledSaga.gameStringsManager.getString("journal-prompt-title." + labelSuffix, dogData); }
	@Override public Text.TextSegment[] getPromptQuery() { return getPromptQuery(null); }
	@Override public Text.TextSegment[] getPromptQuery(DogData dogData) {
		return DogSledSaga.gameStringsManager.getTextSegments("journal-prompt-query." + labelSuffix, dogData).toArray(Text.TextSegment.class);
	}
	@Override public Text.TextSegment[] getPromptResponse() { return getPromptResponse(null); }
	@Override public Text.TextSegment[] getPromptResponse(DogData dogData) {
		return DogSledSaga.gameStringsManager.getTextSegments("journal-prompt-response." + labelSuffix, dogData).toArray(Text.TextSegment.class);
	}
	/**
	 * The popup text is the same as the prompt title.
	 */
	@Override public String getPopupString() { return getPromptTitle(null); }
	@Override public String getPopupString(DogData dogData) { return getPromptTitle(dogData); }

	public Sprite getIcon() {
		// The icon frame is picked by ordinal, so reordering the constants reassigns their icons.
		Sprite icon = DogSledSaga.instance.atlasManager.createSprite("dog-skill-icons", ordinal());
		Sprite skillVarietyIcon = TextureAtlasManager.get().createSprite(isStarSkill() ? "dog-skill-star-icon" : "dog-skill-support-icon");
		// Width and height report only the base icon, so the badge placed at offset 17, -4 does
		// not enlarge the reported size.
		NestedSprite ns = new NestedSprite() {
			@Override public float getWidth() { return icon.getWidth(); }
			@Override public float getHeight() { return icon.getHeight(); }
		};
		icon.setOrigin(0,0);
		skillVarietyIcon.setOrigin(0,0);
		ns.addSprite(icon);
		ns.addSprite(skillVarietyIcon, 17, -4);
		return ns;
	}
	
	public static Sprite getUnknownIcon() {
		// The index equals the number of constants, one past the last skill's ordinal, so this
		// frame must come after every skill frame in the atlas.
		return DogSledSaga.instance.atlasManager.createSprite("dog-skill-icons", values().length);
	}
}
