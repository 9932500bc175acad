/*
 * Shows mentor journal prompts as a scrolling list inside the journal book art, with a header line
 * for each journal category drawn over the list. initialize() places the book and the scroll
 * arrows and creates one overlay entity whose MentorJournalOverseer holds a separator sprite per
 * category. Each frame, begin() clears the pinned category, and process() records the lowest entry
 * index of every category and which category owns the entry at the scroll position. end() then
 * uses those records to show, hide and place each header. Sizes and colors come from a static
 * layout that the nested classes also read.
 */
package com.df.dogsledsaga.systems.menu.mentor;

import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.menu.JournalDisplay;
import com.df.dogsledsaga.c.menu.Layout;
import com.df.dogsledsaga.c.menu.Topic;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.factories.menu.JournalScreenFactory;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.systems.menu.MenuDisplaySystem;

@Wire
public class MentorJournalDisplaySystem extends MenuDisplaySystem {

    public static class MentorJournalPromptEntry extends Component {
        public JournalPrompt prompt;

        public MentorJournalPromptEntry() {
        }

        public MentorJournalPromptEntry(JournalPrompt prompt) {
            this.prompt = prompt;
        }
    }

    public static class MentorJournalOverseer extends Component {
        /**
         * Separators are added in this order, so sprite index i in ns belongs to the category with
         * ordinal i.
         */
        public static final JournalEntry.Category[] categories = JournalEntry.Category.values();
        public JournalEntry.Category topEntryCategory;
        public NestedSprite ns = new NestedSprite();
        /**
         * Lowest list index seen for each category, indexed by ordinal; -1 means none has been
         * seen.
         */
        public IntArray categoryStartIndices = new IntArray(categories.length);

        public MentorJournalOverseer() {
            // Setting size directly makes every slot addressable before the loop fills it with -1.
            categoryStartIndices.size = categories.length;
            for (int i = 0; i < categoryStartIndices.size; i++) {
                categoryStartIndices.set(i, -1);
                NestedSprite separator = new NestedSprite();
                Text text = new Text(categories[i].getDisplayName(), Font.TEMPESTA);
                text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
                text.setColor(dummyLayout.defaultTextColor);
                // The name is right-aligned and placed at x equal to the entries' width, 2 above
                // the 1-pixel rule that spans that width.
                separator.addSprite(text, dummyLayout.entriesRect.width, 2);
                separator.addSprite(new Quad(dummyLayout.entriesRect.width, 1, dummyLayout.defaultTextColor), 0, 0);
                // Each separator is offset 8 across and starts hidden; end() later sets its height
                // and visibility.
                ns.addSprite(separator, 8, 0);
                ns.setSpriteVisible(i, false);
            }
        }
    }

    public static class JournalPromptEntryDisplay extends Entry.DefaultEntryDisplay {
        private NestedSprite ns = new NestedSprite();

        public JournalPromptEntryDisplay(JournalPrompt prompt, EntryStructure structure) {
            // Built against the shared static layout rather than an instance's layout.
            super(structure, dummyLayout);
            ns.addSprite(text);
            // Prompts whose entry unlocks a category get a key icon 2 pixels after the text,
            // tinted like journal text.
            if (prompt.entry.unlocksJournalCategory()) {
                Sprite keySprite = DogSledSaga.instance.atlasManager.createSprite("journal-key");
                keySprite.setColor(CommonColor.JOURNAL_TEXT.get());
                ns.addSprite(keySprite, text.getWidth() + 2, 0);
            }
        }

        @Override
        public IDisplayable getDisplayable() {
            // Returning the nested sprite makes the key draw together with the entry text.
            return ns;
        }
    }


    /**
     * Vertical offset added to every header position computed in end().
     */
    private static final int CATEGORY_HEADER_EXTRA_Y = 11;
    /**
     * Horizontal shift applied to the journal book entity's Position.x.
     */
    public static final int SHIFT_RIGHT = 185;
    /**
     * Static so the static nested classes can read sizes and colors from it; it is created once,
     * while createLayoutComponent() builds a fresh copy with the same values.
     */
    private static Layout dummyLayout = staticCreateLayoutComponent();
    ComponentMapper<Topic> tMapper;
    ComponentMapper<Entry> eMapper;
    ComponentMapper<MentorJournalPromptEntry> mjpeMapper;
    ComponentMapper<JournalDisplay> jdMapper;
    ComponentMapper<MentorJournalOverseer> mjoMapper;
    TagManager tagManager;
    private Entity journalBookEntity;
    private Entity categoryOverlayEntity;

    @Override
    protected void initialize() {
        super.initialize();
        journalBookEntity = JournalScreenFactory.createJournalBook(world, false);
        // Moves the book created by the factory right by SHIFT_RIGHT.
        journalBookEntity.getComponent(Position.class).x += SHIFT_RIGHT;

        // Relies on entities already registered under the scroll-arrow tags; they are dimmed and
        // moved to fixed spots.
        Entity entryScrollUpEntity = world.getSystem(TagManager.class).getEntity("EntryScrollArrowUp");
        entryScrollUpEntity.getComponent(Display.class).displayable.setColor(Color.DARK_GRAY);
        entryScrollUpEntity.getComponent(Position.class).set(322, 188);
        Entity entryScrollDownEntity = world.getSystem(TagManager.class).getEntity("EntryScrollArrowDown");
        entryScrollDownEntity.getComponent(Display.class).displayable.setColor(Color.DARK_GRAY);
        entryScrollDownEntity.getComponent(Position.class).set(322, 36);

        categoryOverlayEntity = createCategoryOverlayEntity(world);
    }

    @Override
    protected void begin() {
        super.begin();
        // Cleared every frame, so a category is pinned only if an entry at the current scroll
        // position is processed in this pass.
        mjoMapper.get(categoryOverlayEntity).topEntryCategory = null;
    }

    @Override
    protected void process(Entity e) {
        MentorJournalOverseer overseer = mjoMapper.get(categoryOverlayEntity);
        MentorJournalPromptEntry promptEntry = mjpeMapper.get(e);
        Entry entry = eMapper.get(e);
        int categoryIndex = promptEntry.prompt.entry.getJournalEntryCategory().ordinal();
        // Keeps the smallest index per category: the first entry seen replaces -1, and later ones
        // can only lower it.
        if (overseer.categoryStartIndices.get(categoryIndex) == -1 || entry.index < overseer.categoryStartIndices.get(categoryIndex)) {
            overseer.categoryStartIndices.set(categoryIndex, entry.index);
        }
        // Without a registered topic entity there is no scroll position, so no category can be
        // pinned.
        if (tagManager.isRegistered("ListMenuTopic")) {
            Topic topic = tMapper.get(tagManager.getEntity("ListMenuTopic"));
            if (entry.index == topic.scrollIndex) {
                overseer.topEntryCategory = promptEntry.prompt.entry.getJournalEntryCategory();
            }
        }

    }

    @Override
    protected void end() {
        super.end();
        if (tagManager.isRegistered("ListMenuTopic")) {
            Topic topic = tMapper.get(tagManager.getEntity("ListMenuTopic"));
            MentorJournalOverseer overseer = mjoMapper.get(categoryOverlayEntity);
            int visibleMin = topic.scrollIndex;
            // With 5 visible entries and scrollIndex 3, the window covers indices 3 to 7.
            int visibleMax = topic.scrollIndex + dummyLayout.maxEntriesVisible - 1;
            for (JournalEntry.Category category : MentorJournalOverseer.categories) {
                int categoryStartIndex = overseer.categoryStartIndices.get(category.ordinal());
                // Checks run in order. A category with no entries hides its header. The category
                // of the top visible entry is pinned to the top row even if its first entry has
                // scrolled above. Any other header follows its first entry while Range.check
                // places it in the window.
                if (categoryStartIndex == -1) {
                    overseer.ns.setSpriteVisible(category.ordinal(), false);
                } else if (category == overseer.topEntryCategory) {
                    overseer.ns.setSpriteVisible(category.ordinal(), true);
                    // Top row height: (5 - 1) * 26 + 11 = 115.
                    overseer.ns.setSpriteY(category.ordinal(), (dummyLayout.maxEntriesVisible - 1) * dummyLayout.entriesLineSpacing + CATEGORY_HEADER_EXTRA_Y);
                } else if (Range.check(categoryStartIndex, visibleMin, visibleMax)) {
                    overseer.ns.setSpriteVisible(category.ordinal(), true);
                    // Row r = start - visibleMin counts from the top and is turned into a height
                    // from the bottom: start 5 with visibleMin 3 gives r = 2 and (5 - 2 - 1) * 26
                    // + 11 = 63.
                    overseer.ns.setSpriteY(category.ordinal(), (dummyLayout.maxEntriesVisible - (categoryStartIndex - visibleMin) - 1) * dummyLayout.entriesLineSpacing + CATEGORY_HEADER_EXTRA_Y);
                } else {
                    overseer.ns.setSpriteVisible(category.ordinal(), false);
                }
            }
        }
    }

    /**
     * The overseer's nested sprite doubles as the entity's displayable. The entity is positioned
     * at the entries rectangle's origin, so header offsets are relative to the list.
     */
    private static Entity createCategoryOverlayEntity(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();
        // Creating the overseer runs its constructor, which builds the separators from
        // dummyLayout.
        MentorJournalOverseer overseer = e.create(MentorJournalOverseer.class);
        Display display = e.create(Display.class);
        display.displayable = overseer.ns;
        Position position = e.create(Position.class);
        position.set(dummyLayout.entriesRect.x, dummyLayout.entriesRect.y);
        return entity;
    }

    @Override
    public void clear() {

    }

    @Override
    public Layout createLayoutComponent() {
        // Returns a new layout with the same values as dummyLayout.
        return staticCreateLayoutComponent();
    }

    public static Layout staticCreateLayoutComponent() {
        Layout layout = new Layout();
        // Make entries render how they're supposed to.
        layout.hasTopicHeader = false;
        layout.hasHeaderExtra = false;
        layout.hasInfoBox = false;
        // Entry stuff.
        layout.entriesRect.set(268, 58, 94, 107);
        // These two values also drive the header heights computed in end().
        layout.maxEntriesVisible = 5;
        layout.entriesLineSpacing = 26;
        // Scroll buttons.
        layout.hasScrollButtons = false;
        layout.scrollUpButtonPos.set(263, 132);
        layout.goButtonPos.set(263, 103);
        layout.scrollDownButtonPos.set(263, 75);
        // Display colors.
        layout.defaultTextColor = CommonColor.JOURNAL_TEXT.get();
        layout.entryHoverOutlineColor = Color.GRAY;
        layout.entryOutlineColor = Color.DARK_GRAY;
        return layout;
    }
}
