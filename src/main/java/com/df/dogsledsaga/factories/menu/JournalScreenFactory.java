/*
 * Builds the journal screen: the open book sprite with its pages and side tabs, clickable tab
 * entities for each journal category, a closed-book sprite, ruled page sprites and a progress text
 * entity above the book. The book entity's JournalDisplay holds a list of fadables whose alpha
 * follows the journal's fade; createJournalBook fills it with the tab displays and, when both are
 * tagged, the up and down buttons, then sets them all to zero. createProgInfo reads that book
 * entity's Position and JournalDisplay, so it must run after createJournalBook. Tab button
 * entities store their own Position computed from the book's, plus a ParentPosition pointing at
 * it.
 */
package com.df.dogsledsaga.factories.menu;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.menu.JournalDisplay;
import com.df.dogsledsaga.c.menu.JournalProgInfo;
import com.df.dogsledsaga.c.menu.JournalTab;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.buttons.JournalTabButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.systems.menu.JournalDisplaySystem;
import com.df.dogsledsaga.systems.menu.MenuSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class JournalScreenFactory {
    
    public static Entity createJournalBook(World world, boolean makeTabs) {
        Entity e = world.createEntity();

        // Equals the front page's left edge plus its width in createJournalNS (20+263), so tabs
        // start at the page's right side.
        int tabEdge = 283;

        Display display = e.edit().create(Display.class);
        display.z = ZList.UI_B;

        NestedSprite ns = createJournalNS();
        // Relies on createJournalNS adding the cover quad first, so index 0 is the 303 by 195
        // cover.
        Quad coverQuad = (Quad) ns.getSprite(0);
        JournalDisplay journalDisplay = e.edit().create(JournalDisplay.class);
        journalDisplay.ns = ns;

        Position position = e.edit().create(Position.class);
        // Centres the cover on screen, then moves it 12 left; with the cover at 303 by 195 this
        // gives x = MIDDLE_X-151-12 and y = MIDDLE_Y-97, the int cast dropping the half pixel.
        position.set(GameRes.MIDDLE_X - (int) (coverQuad.getWidth() / 2) - 12, GameRes.MIDDLE_Y - (int) (coverQuad.getHeight() / 2));
        ns.setOriginCenter();

        display.displayable = ns;

        // createJournalNS already adds unlabeled tabs at these same offsets; here labeled tabs are
        // added at the same coordinates, and each also gets a button entity.
        if(makeTabs) {
            // The second argument is the tab's offset, read back by createTabButton to narrow the
            // hit box; e.g. Racing with 5 gets a 58 pixel wide button and Career with 10 gets 53.
            JournalTabButtonDisplay careerTab = new JournalTabButtonDisplay("Career", 10);
            ns.addSprite(careerTab, tabEdge, 155);
            JournalTabButtonDisplay racingTab = new JournalTabButtonDisplay("Racing", 5);
            ns.addSprite(racingTab, tabEdge, 127);
            JournalTabButtonDisplay traitsTab = new JournalTabButtonDisplay("Dog Traits", 10);
            ns.addSprite(traitsTab, tabEdge, 99);
            JournalTabButtonDisplay skillsTab = new JournalTabButtonDisplay("Skill Types", 8);
            ns.addSprite(skillsTab, tabEdge, 71);
            JournalTabButtonDisplay faultsTab = new JournalTabButtonDisplay("Fault Types", 6);
            ns.addSprite(faultsTab, tabEdge, 43);
            JournalTabButtonDisplay favsTab = new JournalTabButtonDisplay("Favorites", 10);
            ns.addSprite(favsTab, tabEdge, 15);


            // Offsets passed here must match those used in addSprite above, or the clickable area
            // and the drawn tab drift apart.
            journalDisplay.tabButtonEntities.add(createTabButton(world, JournalEntry.Category.CAREER, careerTab, tabEdge, 155, position));
            journalDisplay.tabButtonEntities.add(createTabButton(world, JournalEntry.Category.RACING, racingTab, tabEdge, 127, position));
            journalDisplay.tabButtonEntities.add(createTabButton(world, JournalEntry.Category.DOG_TRAIT, traitsTab, tabEdge, 99, position));
            journalDisplay.tabButtonEntities.add(createTabButton(world, JournalEntry.Category.SKILL_TYPE, skillsTab, tabEdge, 71, position));
            journalDisplay.tabButtonEntities.add(createTabButton(world, JournalEntry.Category.FAULT_TYPE, faultsTab, tabEdge, 43, position));
            journalDisplay.tabButtonEntities.add(createTabButton(world, JournalEntry.Category.FAV_TYPE, favsTab, tabEdge, 15, position));

            for(Entity tabEntity : journalDisplay.tabButtonEntities) {
                journalDisplay.fadables.add(tabEntity.getComponent(JournalTab.class).display);

            }

        }

        TagManager tagManager = world.getSystem(TagManager.class);
        // The arrows are only faded with the journal when both tags exist; with only one
        // registered, neither is added.
        if(tagManager.isRegistered("upButton") &&
                tagManager.isRegistered("downButton")) {
            final Display upButtonDisplay = tagManager.getEntity("upButton").getComponent(Display.class);
            final Display downButtonDisplay = tagManager.getEntity("downButton").getComponent(Display.class);

            journalDisplay.fadables.add(new JournalDisplay.IJournalFadable() {

                @Override
                public void setJournalFade(float fade) {
                    upButtonDisplay.alpha = fade;
                    downButtonDisplay.alpha = fade;

                }

            });
        }

        // Every fadable gathered so far starts fully transparent; fadables added later, such as
        // the one from createProgInfo, are not reset here.
        for(JournalDisplay.IJournalFadable fadable : journalDisplay.fadables)
            fadable.setJournalFade(0);


        return e;
    }

    public static NestedSprite createJournalNS() {
        Color coverColor = CommonColor.JOURNAL_BIDNING.create();

        int leftPageLeft = 20;
        int pageBot = 9;
        int pageH = 181;

        int tabEdge = 283;

        NestedSprite ns = new NestedSprite();

        // The cover is 14 pixels taller than the pages so it shows as a border above and below
        // them.
        Quad coverQuad = new Quad(303, pageH+14, coverColor);
        ns.addSprite(coverQuad);

        // Two darker, larger sheets sit behind the front page, each offset 2 pixels further down
        // and left, giving a stacked-paper edge.
        Quad pageBQuad = new Quad(273, 182, new Color(141f/255f, 141f/255f, 137f/255f, 1));
        ns.addSprite(pageBQuad, 15, pageBot-4);

        Quad pageCQuad = new Quad(269, 182, new Color(173f/255f, 173f/255f, 166f/255f, 1));
        ns.addSprite(pageCQuad, 17, pageBot-2);

        Quad pageFQuad = new Quad(263, 181, new Color(223f/255f, 223f/255f, 211f/255f, 1));
        ns.addSprite(pageFQuad, leftPageLeft, pageBot);

        Color lineColor = new Color(190f/255f, 194f/255f, 198f/255f, 1);

        int hLineCount = 12;
        int hLineSpace = 13;

        Quad hLine = new Quad(263, 1, lineColor);
        // Twelve rules 13 pixels apart starting 11 above the page bottom: y runs 20, 33 and on up
        // to 163. One Quad instance is added at each offset.
        for(int i = 0; i < hLineCount; i++) {
            ns.addSprite(hLine, leftPageLeft, i * hLineSpace + pageBot + 11);
        }

        Quad vLine = new Quad(1, pageH, lineColor);
        // Two margin lines, one near the left page's edge at x 26 and one on the right page at x
        // 159, a few pixels past the fold.
        ns.addSprite(vLine, 26, pageBot);
        ns.addSprite(vLine, 159, pageBot);

        Quad foldB = new Quad(3, pageH, new Color(71f/255f, 70f/255f, 70f/255f, 1));
        // The 3 pixel dark fold at x 150 has a 1 pixel cover-coloured line at x 151, its middle
        // column.
        ns.addSprite(foldB, 150, pageBot);
        Quad foldF = new Quad(1, pageH, coverColor);
        ns.addSprite(foldF, 151, pageBot);


        // These small cover-coloured quads shape the fold's ends: one along the page top, and
        // three widening toward the bottom (3, 5, then 7 pixels), reaching below the pages.
        Quad foldBendTop = new Quad(5, 1, coverColor);
        ns.addSprite(foldBendTop, 149, pageBot + pageH-1);
        Quad foldBendBot1 = new Quad(3, 1, coverColor);
        ns.addSprite(foldBendBot1, 150, pageBot+1);
        Quad foldBendBot2 = new Quad(5, 3, coverColor);
        ns.addSprite(foldBendBot2, 149, pageBot-2);
        Quad foldBendBot3 = new Quad(7, 2, coverColor);
        ns.addSprite(foldBendBot3, 148, pageBot-4);

        ns.setOriginCenter();

        // Blank tabs with only offsets; createJournalBook may add labeled tabs at the same
        // positions.
        JournalTabButtonDisplay careerTab = new JournalTabButtonDisplay(10);
        ns.addSprite(careerTab, tabEdge, 155);
        JournalTabButtonDisplay racingTab = new JournalTabButtonDisplay(5);
        ns.addSprite(racingTab, tabEdge, 127);
        JournalTabButtonDisplay traitsTab = new JournalTabButtonDisplay(10);
        ns.addSprite(traitsTab, tabEdge, 99);
        JournalTabButtonDisplay skillsTab = new JournalTabButtonDisplay(8);
        ns.addSprite(skillsTab, tabEdge, 71);
        JournalTabButtonDisplay faultsTab = new JournalTabButtonDisplay(6);
        ns.addSprite(faultsTab, tabEdge, 43);
        JournalTabButtonDisplay favsTab = new JournalTabButtonDisplay(10);
        ns.addSprite(favsTab, tabEdge, 15);

        return ns;

    }

    public static NestedSprite createLinedPage(int w, int h) {
        return createLinedPage(w, h, 12);
    }

    /**
     * Fills a w by h page, then draws rules every 13 pixels from 11 up while they stay at least 26
     * below the top. For h = 100 the limit is 74, giving rules at 11, 24, 37, 50 and 63; any h
     * under 37 gives no rules. A single full-height margin line goes at leftMargin.
     */
    public static NestedSprite createLinedPage(int w, int h, int leftMargin) {

        NestedSprite ns = new NestedSprite();

        Color pageColor = CommonColor.JOURNAL_PAPER.get();
        Quad page = new Quad(w, h, pageColor);
        ns.addSprite(page);



        Color lineColor = CommonColor.JOURNAL_LINES.get();

        int bottomMargin = 11;
        int topMarginMin = 26;
        int hLineSpace = 13;

        Quad hLine = new Quad(w, 1, lineColor);
        for(int i = 0; i*hLineSpace + bottomMargin <= h-topMarginMin; i++) {
            ns.addSprite(hLine, 0, i*hLineSpace+bottomMargin);
        }

        Quad vLine = new Quad(1, h, lineColor);
        ns.addSprite(vLine, leftMargin, 0);
        return ns;
    }

    private static Entity createTabButton(World world, final JournalEntry.Category category, JournalTabButtonDisplay display, int x, int y, Position parentPosition) {
        Entity e = world.createEntity();
        Position position = e.edit().create(Position.class);

        // The absolute position is fixed from the book's position at creation time; the
        // ParentPosition keeps the reference to that Position object.
        position.set(parentPosition.x + x, parentPosition.y + y);
        ParentPosition parentPos = new ParentPosition(parentPosition);
        e.edit().add(parentPos);

        JournalTab tab = e.edit().create(JournalTab.class);
        tab.category = category;
        tab.display = display;

        // The category's menu structure is built once here and reused on every click of this tab.
        final ListMenuStructure structure = MenuStructureFactory.createJournalCategoryStructure(category);

        ButtonAction action = new ButtonAction(display) {

            @Override
            public void act() {
                    MenuSystem system = world.getSystem(MenuSystem.class);
                    system.setupMenuStructure(structure);
                    world.getSystem(JournalDisplaySystem.class).setCategory(category);
            }

        };

        // Hit box is 22 tall, and 63 wide minus the tab's offset.
        ButtonFactory.attachButtonFunctionality(e, 63-display.getOffset(), 22, position, action);

        return e;
    }

    public static NestedSprite createClosedBookNS() {
        // Width and height are fixed rather than measured: 85 is the tab shadows' right edge (x 74
        // plus 11) and 101 is the strap's top (y 2 plus 99).
        NestedSprite ns = new NestedSprite() {
            @Override
            public float getWidth() {
                return 73+12;
            }

            @Override
            public float getHeight() {
                return 99+2;
            }
        };

        Color coverColor = CommonColor.JOURNAL_BIDNING.create();

        Quad coverBack = new Quad(73, 98, coverColor);
        Quad paper = new Quad(70, 1, CommonColor.JOURNAL_PAPER.get());
        Quad paperShadow = new Quad(1, 1, "868686");

        Quad coverFront = new Quad(73, 97, coverColor);
        Quad coverDarkPatch = new Quad(3, 95, "0b0a0a");
        Quad coverStrapShadow = new Quad(1, 97, "0b0a0a");
        Quad label = new Quad(52, 23, "3c3c3c");
        Quad labelShadow = new Quad(1, 23, "2b2b2b");

        Quad strapMain = new Quad(4, 99, "7e562e");
        Quad strapBottom = new Quad(3, 2, "7e562e");
        Quad strapDarken = new Quad(2, 99, "6e4823");
        Quad strapDarkenBottom = new Quad(1, 1, "6e4823");

        Quad tab = new Quad(11, 11, "ddca72");
        Quad tabShadow = new Quad(2, 11, "bdad63");

        ns.addSprite(coverBack, 0, 1);
        ns.addSprite(paper, 2, 2);
        ns.addSprite(paperShadow, 2, 2);
        ns.addSprite(paperShadow, 63, 2);

        //tabs
        ns.addSprite(tab, 70, 8);
        // Tab x offsets vary between 70 and 74 to stagger them, while every shadow sits at x 74.
        ns.addSprite(tab, 73, 22);
        ns.addSprite(tab, 73, 36);
        ns.addSprite(tab, 71, 50);
        ns.addSprite(tab, 74, 64);
        ns.addSprite(tab, 70, 78);

        ns.addSprite(tabShadow, 74, 8);
        ns.addSprite(tabShadow, 74, 22);
        ns.addSprite(tabShadow, 74, 36);
        ns.addSprite(tabShadow, 74, 50);
        ns.addSprite(tabShadow, 74, 64);
        ns.addSprite(tabShadow, 74, 78);

        // The front cover spans x 1 to 74, so only the tabs' parts past it stay uncovered by it.
        ns.addSprite(coverFront, 1, 3);
        ns.addSprite(coverDarkPatch, 2, 4);
        ns.addSprite(coverStrapShadow, 63, 3);
        ns.addSprite(label, 14, 54);
        ns.addSprite(labelShadow, 63, 54);
        ns.addSprite(strapMain, 59, 2);
        ns.addSprite(strapBottom, 59, 0);
        ns.addSprite(strapDarken, 60, 2);
        ns.addSprite(strapDarkenBottom, 60, 1);


        // Origin at the bottom-left corner, unlike the open book, which is centred.
        ns.setOrigin(0,0);
        return ns;
    }

    public static Entity createProgInfo(World world, Entity journalBookEntity) {
        Entity e = world.createEntity();

        JournalProgInfo info = e.edit().create(JournalProgInfo.class);
        // Two empty segments, the second created with the flag set to true; their text is filled
        // in elsewhere.
        info.textSegments = new Text.TextSegment[] { new Text.TextSegment("", false), new Text.TextSegment("", true)};

        Text.TextConfig textConfig = new Text.TextConfig(Font.RONDA_BOLD, Text.HAlignment.CENTER);
        textConfig.fontColor = CommonColor.MENU_LIGHT_TEXT.create();
        textConfig.outlineColor = CommonColor.MENU_ENTITY.create();
        info.text = new com.df.dogsledsaga.display.displayables.Text(textConfig, info.textSegments);

        Position position = e.edit().create(Position.class);
        // x is a fixed screen position; y is 3 pixels above the top of the 195-tall cover.
        position.set(203, journalBookEntity.getComponent(Position.class).y + 195 + 3);

        final Display display = e.edit().create(Display.class);
        display.displayable = info.text;

        JournalDisplay journalDisplay = journalBookEntity.getComponent(JournalDisplay.class);
        // Joins the book's fade list so the text's alpha follows the journal; because
        // createJournalBook has already zeroed its fadables, this one is not set to 0 here.
        journalDisplay.fadables.add(new JournalDisplay.IJournalFadable() {
            @Override
            public void setJournalFade(float fade) {
                display.alpha = fade;
            }
        });

        return e;
    }

}
