/*
 * Runs the journal book screen. Setup builds the book and progress-info entities and places the
 * two entry scroll arrows. Each frame, before entities are processed, an opening animation grows
 * the book from half to full size over 0.5 s, fades the fadable parts in over 0.1 s, and then
 * fires the first tab's action. Each tab's selected state is kept matched to the book's category,
 * and the "category: unlocked / total" text is rebuilt only when that category changes.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.JournalDisplay;
import com.df.dogsledsaga.c.menu.JournalProgInfo;
import com.df.dogsledsaga.c.menu.JournalTab;
import com.df.dogsledsaga.c.menu.Layout;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.menu.JournalScreenFactory;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.managers.SaveDataManager;

@Wire
public class JournalDisplaySystem extends MenuDisplaySystem {

	private static final float ANIM_DUR = 0.5f;
	private static final float FADE_DUR = 0.1f;
	ComponentMapper<JournalDisplay> jdMapper;
	ComponentMapper<JournalProgInfo> jpiMapper;
	ComponentMapper<JournalTab> jtMapper;
	private Entity journalBookEntity;
	private Entity progInfoEntity;

	@Override
	protected void initialize() {
		// The superclass registers this system with MenuSystem before the journal entities are
		// built.
		super.initialize();
		journalBookEntity = JournalScreenFactory.createJournalBook(world, true);
		progInfoEntity = JournalScreenFactory.createProgInfo(world, journalBookEntity);
		// Both arrows are looked up by tag, so entities with these tags must already exist here,
		// since the result is used without a null check.
		Entity entryScrollUpEntity = world.getSystem(TagManager.class).getEntity("EntryScrollArrowUp");
		entryScrollUpEntity.getComponent(Display.class).displayable.setColor(Color.DARK_GRAY);
		entryScrollUpEntity.getComponent(Position.class).set(137, 188);
		Entity entryScrollDownEntity = world.getSystem(TagManager.class).getEntity("EntryScrollArrowDown");
		entryScrollDownEntity.getComponent(Display.class).displayable.setColor(Color.DARK_GRAY);
		entryScrollDownEntity.getComponent(Position.class).set(137, 36);
	}

	@Override
	protected void begin() {
		JournalDisplay journal = jdMapper.get(journalBookEntity);
		// Tests the timer after this frame's delta. For example, with animTimer 0.2 and delta
		// 0.016 the fraction is 0.432, which pow4 maps between 0.5 and 1. Fades are held at zero
		// while the book scales.
		if (journal.animTimer + world.delta < ANIM_DUR) {
			float animScale = Math.min(journal.animTimer + world.delta, ANIM_DUR) / ANIM_DUR;
			journal.ns.setScale(Interpolation.pow4.apply(.5f, 1f, animScale));
			for (JournalDisplay.IJournalFadable fadable : journal.fadables) {
				fadable.setJournalFade(0);
			}
		} else if (journal.animTimer < ANIM_DUR + FADE_DUR) {
			journal.ns.setScale(1f);
			float fade = Range.limit((journal.animTimer + world.delta - ANIM_DUR) / FADE_DUR, 0f, 1f);
			for (JournalDisplay.IJournalFadable fadable : journal.fadables) {
				fadable.setJournalFade(fade);
			}
			// True on exactly one frame, since animTimer is at least 0.6 afterwards and the
			// else-if then fails. Even one long frame that skips the scale phase clamps the fade
			// to 1 and still fires this.
			if (journal.animTimer + world.delta >= ANIM_DUR + FADE_DUR) {
				// Select the first tab once the fade has finished
				journal.tabButtonEntities.first().getComponent(Button.class).action.act();
			}
		}
		journal.animTimer += world.delta;
		for (Entity tabEntity : journal.tabButtonEntities) {
			JournalTab tab = jtMapper.get(tabEntity);
			// setSelected is only called when the tab's state disagrees with the current category.
			if ((journal.category == tab.category) != tab.display.isSelected()) {
				tab.display.setSelected(journal.category == tab.category);
			}
		}
		// Update progress info
		JournalProgInfo prog = jpiMapper.get(progInfoEntity);
		// The unlocked count and text are only recomputed on a category change, not every frame.
		if (prog.category != journal.category) {
			prog.category = journal.category;
			prog.textSegments[0].string = journal.category.getDisplayName() + ": ";
			// Count unlocked entries of this category and compare with the total
			int unlocked = 0;
			TeamData teamData = SaveDataManager.get().getTeamData();
			for (JournalEntry entry : teamData.journalEntries) {
				if (entry.getJournalEntryCategory() == prog.category) {
					unlocked++;
				}
			}
			int total = prog.category.getEntriesArray().length;
			// Yields text such as "3 / 12", where the total is the length of the category's full
			// entry array.
			prog.textSegments[1].string = unlocked + " / " + total;
			prog.text.setSegments(prog.textSegments);
		}
	}

	@Override
	protected void process(Entity entity) {
	}

	@Override
	public void clear() {
	}

	@Override
	public Layout createLayoutComponent() {
		Layout layout = new Layout();
		layout.hasTopicHeader = false;
		layout.hasHeaderExtra = false;
		layout.hasInfoBox = true;
		layout.infoRect.set(212, 39, 110, 143);
		layout.entriesRect.set(107, 58, 70, 107);
		layout.maxEntriesVisible = 5;
		layout.entriesLineSpacing = 26;
		layout.hasScrollButtons = true;
		layout.scrollUpButtonPos.set(78, 132);
		layout.goButtonPos.set(78, 103);
		layout.scrollDownButtonPos.set(78, 75);
		layout.defaultTextColor = CommonColor.JOURNAL_TEXT.get();
		layout.entryHoverOutlineColor = Color.LIGHT_GRAY;
		return layout;
	}

	/**
	 * Sets the journal category to display.
	 */
	public void setCategory(JournalEntry.Category category) {
		// Takes effect on the next begin, which updates the tab highlights and the progress text.
		jdMapper.get(journalBookEntity).category = category;
	}

}
