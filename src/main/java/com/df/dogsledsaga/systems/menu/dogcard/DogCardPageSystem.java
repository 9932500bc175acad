/*
 * Builds and animates the pages of a dog card. Each entity with a DogCardPage shows one page type
 * for the current dog, picked by the page-turn index plus that entity's own slot. DogData arrives
 * through a listener entity created in initialize, which clears the per-type displayable cache and
 * raises a rebuild flag; begin also clears the cache when the team's day count changes, and end
 * lowers the flag once every page has been processed. During a turn each page eases from its
 * leftward or rightward layout target back to its resting rectangle. Two clickable edit buttons
 * are created with the first page and deleted when no pages remain.
 */
package com.df.dogsledsaga.systems.menu.dogcard;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.display.displayables.special.RestBar;
import com.df.dogsledsaga.display.displayables.special.SkillBar;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessModifier;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.PosAptitude;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardThreeSupportPack.DogCardPageType;
import com.df.dogsledsaga.screenlayout.supportpack.HarnessColorEditSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync;
import com.df.dogsledsaga.screens.DogNameEditorScreen;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem.DogDataListener;
import com.df.dogsledsaga.systems.menu.dogcard.PageTurnListenerSystem.PageTurnListener;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class DogCardPageSystem extends IteratingSystem {
	/**
	 * VALUE_X is the indent for value text, and VALUE_X - 1 is reused as the gap between stacked
	 * rows. LABEL_Y_PAD_TOP works out to 4 + 4 - 1 = 7, the gap above a value that follows a
	 * section label.
	 */
	public static final int VALUE_X = 4,
			LABEL_Y_PAD_BOTTOM = 4,
			LABEL_Y_PAD_TOP = VALUE_X + LABEL_Y_PAD_BOTTOM - 1,
			SECTION_LABEL_W = 72; // section label bg bar width

	/**
	 * Both edit-button entities join this group. inserted checks it so the buttons are created
	 * only once, and begin deletes its members when no pages are left.
	 */
	static final String EDIT_BUTTTONS_GROUP = "EditButtons";
	/**
	 * Cached values() array. displayablesPerPage is indexed by these ordinals.
	 */
	static final DogCardPageType[] pages = DogCardPageType.values();


	ComponentMapper<DogCardPage> dcpMapper;
	ComponentMapper<PageTurnListener> ptlMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<QuadDisplayLayoutSync> qdlsMapper;
	ComponentMapper<PositionData> pdMapper;
	ComponentMapper<QuadDisplayData> qddMapper;

	DataToElementLayoutSystem dataToElementLayoutSystem;
	PageTurnListenerSystem pageTurnListenerSystem;
	GroupManager groupManager;
	TagManager tagManager;

	/**
	 * Cache of built page contents, one slot per page type ordinal. A null slot is rebuilt on the
	 * next request, so clearing every slot forces all pages to redraw.
	 */
	IDisplayable[] displayablesPerPage = new IDisplayable[pages.length];
	/**
	 * Card index n maps to pagesToShow.get(n). It starts with every page type in declaration order
	 * and is returned live by getPagesToShow.
	 */
	Array<DogCardPageType> pagesToShow = new Array<>(pages);

	DogData dogData;
	/**
	 * Set by a new dog or a new day, and cleared in end. Every page processed in between rebuilds
	 * its contents even if its card index is unchanged.
	 */
	boolean dogDataChanged;
	Color evenPageColor = Color.valueOf("B5BABF"), oddPageColor = Color.valueOf("BEC3C7");

	/**
	 * Last seen value of TeamData.daysActive. begin compares against it to notice a day passing.
	 */
	int prevDay;

	public DogCardPageSystem () {
		super(Aspect.all(DogCardPage.class));
		// Seeded at construction so that begin reacts only to later day changes, not to the
		// current day.
		prevDay = SaveDataManager.get().getTeamData().daysActive;
	}

	@Override
	protected void initialize() {
		super.initialize();
		createDogDataListenerEntity();
	}
	
	/**
	 * Creates the clickable Rename button at a fixed screen position. A quad in the button's up
	 * color sits behind the text so it has a solid background. Clicking it queues the current dog
	 * for the naming screen and opens that screen.
	 */
	private int createEditNameButtonEntity () {
		int id = world.create();
		EntityEdit e = world.edit(id);

		final Button b = e.create(Button.class);
		final Display d = e.create(Display.class);
		Position p = e.create(Position.class);
		final PageTurnListener ptlComp = e.create(PageTurnListener.class);

		p.set(334, 150);

		final TextButtonDisplay btnD = new TextButtonDisplay ("Rename", Font.TEMPESTA);
		NestedSprite ns = new NestedSprite();
		ns.addSprite(new Quad(btnD.getWidth(), btnD.getHeight(), btnD.getUpColor()));
		ns.addSprite(btnD);
		d.displayable = ns;
		d.z = ZList.UI_F;

		b.rectangle.setSize(btnD.getWidth(), btnD.getHeight());
		// Same layer value the harness color pack is given through setButtonLayer(1).
		b.layer = 1;

		b.action = new ButtonAction() {
			@Override
			public void act() {
				DogNameEditorScreen.setQueuedDogData(DogCardPageSystem.this.dogData);
				DogSledSaga.instance.screenManager.show(ScreenList.DOG_NAMING);
			}
		};
		b.action.setButton(b);
		b.action.setDisplay(btnD);

		// Visibility is recomputed on every page-turn update, and the button is disabled whenever
		// hidden so it cannot be clicked through an animating card.
		ptlComp.action = new PageTurnListener.PageTurnAction() {
			@Override
			public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir) {
				boolean visible = false;
				// Requires at least one page entity and the Edit type in pagesToShow.
				if (!getEntityIds().isEmpty() && pagesToShow.contains(DogCardPageType.Edit, false)) {
					// Shown only at the end of a turn with the last pages in view. For example,
					// with index 3, visibleCount 2 and totalCount 5, 3 + 2 = 5 makes the button
					// visible.
					if (prog == 1f && index + visibleCount == totalCount)
						visible = true;
				}
				d.visible = visible;
				b.action.setEnabled(visible);
			}
		};

		groupManager.add(world.getEntity(id), EDIT_BUTTTONS_GROUP);
		return id;
	}

	/**
	 * Creates the clickable Harness Color button just below Rename. It mirrors the Rename button's
	 * display, layering and visibility rule, but its action pushes a harness color editing layout
	 * instead of switching screens.
	 */
	private int createEditHarnessColorButtonEntity () {
		int id = world.create();
		EntityEdit e = world.edit(id);

		final Button b = e.create(Button.class);
		final Display d = e.create(Display.class);
		Position p = e.create(Position.class);
		final PageTurnListener ptlComp = e.create(PageTurnListener.class);

		p.set(332, 119);

		final TextButtonDisplay btnD = new TextButtonDisplay ("Harness\nColor", Font.TEMPESTA);
		NestedSprite ns = new NestedSprite();
		ns.addSprite(new Quad(btnD.getWidth(), btnD.getHeight(), btnD.getUpColor()));
		ns.addSprite(btnD);
		d.displayable = ns;
		d.z = ZList.UI_F;

		b.rectangle.setSize(btnD.getWidth(), btnD.getHeight());
		b.layer = 1;

		b.action = new ButtonAction() {
			@Override
			public void act() {
				// Anonymous subclass that snapshots the dog's harness color when the layout loads
				// and compares it against the current color when the user goes back.
				new HarnessColorEditSupportPack() {
					Color color = new Color();
					@Override
					public LayoutSupportPack load(World world) {
						LayoutSupportPack lsp = super.load(world);

						// Fills the snapshot color from the dog's harnessHSV at load time, before
						// any edit can change it.
						ColorUtils.harnessTranslate(DogCardPageSystem.this.dogData.harnessHSV, color);

						return lsp;
					}

					@Override
					public void goBack(World world) {
						super.goBack(world);

						// Save data is written and the kennel rebuilt only when the translated
						// color differs from the snapshot, so leaving without a change does
						// neither.
						if (!Objects.equals(ColorUtils.harnessTranslate(DogCardPageSystem.this.dogData.harnessHSV), color)) {
							SaveDataManager.get().saveTeamData();
							// The kennel screen is disposed before being shown, so it is built
							// again with the new harness color instead of reusing the old
							// instance.
							ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
							ScreenManager.getInstance().show(ScreenList.KENNEL);
						}
					}
				}.setDogData(DogCardPageSystem.this.dogData).setButtonLayer(1).push(DogCardPageSystem.this.world);
			}
		};
		b.action.setButton(b);
		b.action.setDisplay(btnD);

		ptlComp.action = new PageTurnListener.PageTurnAction() {
			@Override
			public void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir) {
				boolean visible = false;
				if (!getEntityIds().isEmpty() && pagesToShow.contains(DogCardPageType.Edit, false)) {
					if (prog == 1f && index + visibleCount == totalCount)
						visible = true;
				}
				d.visible = visible;
				b.action.setEnabled(visible);
			}
		};
		groupManager.add(world.getEntity(id), EDIT_BUTTTONS_GROUP);
		return id;
	}

	/**
	 * Creates the entity through which a new DogData reaches this system. The system keeps no id
	 * for it; it is found through its DogDataListener component.
	 */
	private int createDogDataListenerEntity () {
		int id = world.create();
		EntityEdit e = world.edit(id);

		DogDataListener comp = e.create(DogDataListener.class);
		final DogCardPageSystem system = this;
		comp.setNewDogDataAction = new DogDataListener.SetNewDogDataAction () {
			@Override
			public void set(DogData dogData) {
				// Raising the flag and clearing the cache together makes every page rebuild from
				// the new dog on the next processing pass.
				dogDataChanged = true;
				system.dogData = dogData;
				for (int i = 0; i < displayablesPerPage.length; i++)
					displayablesPerPage[i] = null;
			}
		};

		return id;
	}

	@Override
	protected void begin() {
		super.begin();
		// A new day changes day-dependent values such as Days on Team, so the whole cache is
		// dropped and rebuilt.
		int day = SaveDataManager.get().getTeamData().daysActive;
		if (day != prevDay) {
			for (int i = 0; i < displayablesPerPage.length; i++)
				displayablesPerPage[i] = null;
			dogDataChanged = true;
			prevDay = day;
		}
		// Once the last page entity is gone, the edit buttons are deleted too. inserted recreates
		// them when a page returns, because the group is then empty.
		if (getEntityIds().size() == 0 && groupManager.getEntities(EDIT_BUTTTONS_GROUP).size() > 0) {
			for (Entity e : groupManager.getEntities(EDIT_BUTTTONS_GROUP)) {
				e.deleteFromWorld();
			}
		}

	}

	@Override
	protected void process(int e) {
		final DogCardPage page = dcpMapper.get(e);
		PageTurnListener ptl = ptlMapper.get(e);
		NestedSprite ns = page.ns;
		// A page slot outside 0..visibleCount-1 sits off the card. It is still drawn while a turn
		// is animating so it can slide in or out.
		boolean hiddenPage = (page.positionIndex < 0 || page.positionIndex >= pageTurnListenerSystem.getVisibleCount());

		// move to own system
		{
			if (ColorUtils.colorsEqual(Color.BLACK, evenPageColor) || ColorUtils.colorsEqual(Color.BLACK, oddPageColor)) {
				if (Range.check(page.positionIndex, 0, pageTurnListenerSystem.getVisibleCount() - 1)) {
					Color color = page.positionIndex % 2 == 0 ? evenPageColor : oddPageColor;
					int dataID = dataToElementLayoutSystem.findDataIDByElementLabel(page.element);
					QuadDisplayData qdd = qddMapper.get(dataID);
					ColorUtils.setFromHex(color, qdd.color);
				}
			}
		}

		// Card index for this slot. For example, turn index 3 plus positionIndex 1 shows card 4,
		// which is pagesToShow.get(4).
		int newIndex = pageTurnListenerSystem.getIndex() + page.positionIndex;
		// Contents are swapped only when the slot now shows a different card or the dog data
		// changed. The initial cardIndex of Integer.MIN_VALUE forces a build on the first pass.
		boolean changeDisplayable = (newIndex != page.cardIndex || dogDataChanged);
		if (changeDisplayable) {
			// May be null when the index is past pagesToShow or no dog is set, which leaves child
			// slot 1 empty.
			IDisplayable displayable = getPageDisplayable(newIndex, dogData);
			ns.setSprite(1, displayable);
			page.cardIndex = newIndex;
		}

		float prog = ptl.prog;

		Display d = dMapper.get(e);
		// Visible when the slot is on the card, or at any point before the turn progress reaches
		// 1.
		d.visible = hiddenPage == false || prog < 1;

		if (page.animProg != prog) {
			Position p = pMapper.get(e);
			QuadDisplayLayoutSync qdls = qdlsMapper.get(e);
			Quad quad = qdls.quad;

			int dir = pageTurnListenerSystem.getDir();
			// Start values default to the resting rectangle. With a direction other than 1 or -1
			// nothing differs from rest, so no property is changed below.
			int startX = page.restingX, startY = page.restingY, startW = page.restingW, startH = page.restingH;
			if (dir == 1) {
				startX = page.rightwardX;
				startY = page.rightwardY;
				startW = page.rightwardW;
				startH = page.rightwardH;
			} else if (dir == -1) {
				startX = page.leftwardX;
				startY = page.leftwardY;
				startW = page.leftwardW;
				startH = page.leftwardH;
			}

			Interpolation interp = com.df.dfgdxshared.utils.Interpolation.pow2Out;

			// Only properties whose start differs from rest are written. A page without a target
			// in this direction keeps the position and size set by the layout.
			if (startX != page.restingX) {
				p.x = Math.round(interp.apply(startX, page.restingX, prog));
			}
			if (startY != page.restingY) {
				p.y = Math.round(interp.apply(startY, page.restingY, prog));
			}
			if (startW != page.restingW || startH != page.restingH) {
				int w = Math.round(interp.apply(startW, page.restingW, prog));
				int h = Math.round(interp.apply(startH, page.restingH, prog));
				quad.setScale(w, h);
			}

			// change label position with quad
			IDisplayable childD = ns.getSprite(1);
			if (childD != null) {
				// Centers the content horizontally in the quad and places it 11 below the quad's
				// top edge. For example, a 100-wide quad with 72-wide content gives labelX (100 -
				// 72) / 2 = 14.
				int labelX = (int)((quad.getWidth() - childD.getWidth()) / 2);
				int labelY = (int) (quad.getHeight() - childD.getHeight() - 11);
				ns.setSpritePos(1, labelX, labelY);
			}

			// Page color alternates with the card index, not the slot, so a card keeps its color
			// as it moves between slots.
			quad.setColor(newIndex % 2 == 0 ? evenPageColor : oddPageColor );
		}
	}

	@Override
	protected void end() {
		super.end();
		// Runs after every page has been processed, so all pages see the same change flag within
		// one pass.
		dogDataChanged = false;
	}

	@Override
	protected void inserted(int entityId) {
		super.inserted(entityId);
		{
			// Reads this page's own layout data and copies it into all three rectangles. A missing
			// direction target then means no motion in that direction.
			DogCardPage page = dcpMapper.get(entityId);
			{
				int ownDataID = dataToElementLayoutSystem.findDataIDByElementLabel(page.element);
				PositionData pd = pdMapper.get(ownDataID);
				QuadDisplayData qdd = qddMapper.get(ownDataID);
				page.leftwardX = page.rightwardX = page.restingX = pd.x;
				page.leftwardY = page.rightwardY = page.restingY = pd.y;
				page.leftwardW = page.rightwardW = page.restingW = qdd.w;
				page.leftwardH = page.rightwardH = page.restingH = qdd.h;
			}

			// Overrides the leftward start with the rectangle of the layout element named as the
			// leftward target.
			if (page.leftwardTarget != null) {
				int leftwardDataID = dataToElementLayoutSystem.findDataIDByElementLabel(page.leftwardTarget);
				PositionData pd = pdMapper.get(leftwardDataID);
				QuadDisplayData qdd = qddMapper.get(leftwardDataID);
				page.leftwardX = pd.x;
				page.leftwardY = pd.y;
				page.leftwardW = qdd.w;
				page.leftwardH = qdd.h;
			}
			if (page.rightwardTarget != null) {
				int rightwardDataID = dataToElementLayoutSystem.findDataIDByElementLabel(page.rightwardTarget);
				PositionData pd = pdMapper.get(rightwardDataID);
				QuadDisplayData qdd = qddMapper.get(rightwardDataID);
				page.rightwardX = pd.x;
				page.rightwardY = pd.y;
				page.rightwardW = qdd.w;
				page.rightwardH = qdd.h;
			}
		}
		// The first page inserted creates both edit buttons. Later insertions find the group
		// non-empty and create none.
		if (groupManager.getEntities(EDIT_BUTTTONS_GROUP).size() == 0) {
			createEditNameButtonEntity();
			createEditHarnessColorButtonEntity();
		}
	}

	/**
	 * Maps a card index to its page type and returns that type's cached contents, building them on
	 * first use. Out-of-range indices and null entries return null.
	 */
	public IDisplayable getPageDisplayable (int i, DogData dogData) {
		if (Range.check(i, 0, pagesToShow.size - 1) == false || pagesToShow.get(i) == null)
			return null;
		int id = pagesToShow.get(i).ordinal();
		if (displayablesPerPage[id] == null) {
			DogCardPageType pageType = pages[id];
			// With no dog set the slot stays null, so the page is built on a later call once dog
			// data arrives.
			displayablesPerPage[id] = dogData == null ? null : createDisplayableForPage(pageType, dogData);
		}
		return displayablesPerPage[id];
	}

	public Array<DogCardPageType> getPagesToShow() {
		return pagesToShow;
	}

	/**
	 * Builds one page's contents as a NestedSprite. Each row is added at the current
	 * ns.getHeight() plus a pad, so rows stack in the order added. Most values are followed by a
	 * 72-wide section label bar, and the page title comes last.
	 */
	private IDisplayable createDisplayableForPage(DogCardPageType type, DogData dogData) {
		NestedSprite ns = new NestedSprite();
		TeamData teamData = SaveDataManager.get().getTeamData();


		// Uses the enum's toString as the page title. It is added last, in the final statement of
		// this method.
		Text subTitle = new Text(type.toString(), Font.RONDA);
		subTitle.setColor(CommonColor.DOG_CARD_CONTENTS_GRAY.get());

		switch (type) {
			case Edit:
				// A transparent 72x1 quad fixes the page width. These buttons are images only; the
				// clickable ones are separate entities fixed over them, on the right page at rest.
				ns.addSprite(new Quad(SECTION_LABEL_W, 1, Color.CLEAR));
				{
					TextButtonDisplay btnD = new TextButtonDisplay ("Harness\nColor", Font.TEMPESTA);
					ns.addSprite(btnD, (int)((SECTION_LABEL_W - btnD.getWidth())/2), 0);
				}
				{
					TextButtonDisplay btnD = new TextButtonDisplay ("Rename", Font.TEMPESTA);
					// Rename is placed after the Harness Color image plus the label pad.
					ns.addSprite(btnD, (int)((SECTION_LABEL_W - btnD.getWidth())/2), ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				}

				break;
			case Identity:
				ns.addSprite(createValueText(dogData.breed.getDisplayName()), VALUE_X, 0);
				ns.addSprite(createSectionLabel("Breed"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				ns.addSprite(createValueText(dogData.sex.toString()), VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Sex"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				// Days on the team is the current day count minus the hire day. For example,
				// daysActive 20 and hireDate 5 shows 15.
				ns.addSprite(createValueText(String.valueOf(teamData.daysActive - dogData.hireDate)), VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Days on Team"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Fame:
				ns.addSprite(createValueText(String.valueOf(DogDataUtils.getFameLvl(dogData.fame))), VALUE_X, 0);
				ns.addSprite(createSectionLabel("Fame LVL"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Rapport:
				// With no rapports, a 72-wide clear quad keeps the page width so the centered
				// title lines up like other pages.
				int rapportsCount = dogData.rapports.size;
				if (rapportsCount == 0) {
					Text none = new Text("None", Font.TEMPESTA);
					none.setColor(CommonColor.DOG_CARD_VALUE.get());
					ns.addSprite(new Quad(SECTION_LABEL_W, 1, Color.CLEAR));
					ns.addSprite(none, 0, 0);
				} else {
					// Only the first 12 rapports are read. Entries whose dog is not found on the
					// team are skipped, so fewer rows may appear.
					int memberCount = Math.min(rapportsCount, 12); // at most 12 entries
					int count = 0;
					for (int i = 0; i < memberCount; i++) {
						DogData.Rapport rapport = dogData.rapports.get(i);
						DogData dd = DogDataUtils.getDogDataByID(teamData, rapport.dogID);
						if (dd == null)
							continue;

						Text l = new Text(new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA), TextSegmentFactory.getDogNameDarkSegment(dd));
						Text r = new Text(String.valueOf(DogDataUtils.getRapportLevel(rapport)), Font.TEMPESTA);
						r.setColor(CommonColor.DOG_CARD_VALUE.get());

						// The name wraps before the level number plus 3 pixels, so the
						// right-aligned level never overlaps it.
						l.setWrapW(SECTION_LABEL_W - r.getWidth() - 3);
						// Rows after the first get a 3-pixel gap; count tracks rows actually
						// added, not rapports read.
						float y = ns.getHeight() + (count == 0 ? 0 : 3);
						ns.addSprite(l, 0, y);
						ns.addSprite(r, SECTION_LABEL_W - r.getWidth(), y);
						count += 1;
					}
				}

				break;
			case Favorite:
				Text daysSinceFavText = createValueText(dogData.daysSinceFav + " days");
				daysSinceFavText.setFontType(Font.TEMPESTA);
				ns.addSprite(daysSinceFavText, VALUE_X, 0);
				ns.addSprite(createSectionLabel("Days since fav"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				Text favTypeText = createValueText(dogData.favThing.getPresentableName(dogData, teamData));
				favTypeText.setFontType(Font.TEMPESTA);
				ns.addSprite(favTypeText, VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Favorite Thing"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);


				break;
			case Fault:
				// A fault not yet recorded in the team's journal shows the unknown icon.
				Sprite faultIcon = dogData.faultType.isInJournal(SaveDataManager.get().getTeamData()) ? dogData.faultType.getIcon() : FaultType.getUnknownIcon();
				// The border is 4 wider than the icon, so the icon offset by 2 on each axis, at
				// 9,2 against the border's 7,0, gets a 2-pixel frame.
				int faultIconBorderW = (int)(faultIcon.getWidth() + 4); // directly related to icon border quad
				Quad faultIconBorder = new Quad(faultIconBorderW, faultIconBorderW);
				faultIconBorder.setColor(ColorUtils.setFromHex(faultIconBorder.getColor(), "9a9a9a"));
				ns.addSprite(faultIconBorder, 7, 0);
				ns.addSprite(faultIcon, 9, 2);
				Text faultName = createValueText(dogData.faultType.getPresentableName(SaveDataManager.get().getTeamData()));
				faultName.setFontType(Font.TEMPESTA);
				faultName.setWrapW(28);
				faultName.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
				// Placed at half the current height with center vertical alignment, which lines
				// the name up with the middle of the icon border.
				ns.addSprite(faultName, 42, (int)(ns.getHeight()/2));
				ns.addSprite(createSectionLabel("Fault Type"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Skill:
				// Unlike the Status page's bar, this one also shows its cap text.
				SkillBar skillBar = new SkillBar(dogData);
				skillBar.setShowCapText(true);
				skillBar.setShowText(true);
				skillBar.setW(64);
				ns.addSprite(skillBar, (int)((SECTION_LABEL_W - skillBar.getWidth())/2), 0);

				ns.addSprite(createSectionLabel("Skill warm-up"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				Sprite skillIcon = dogData.skillType.isInJournal(SaveDataManager.get().getTeamData()) ? dogData.skillType.getIcon() : SkillType.getUnknownIcon();
				int borderW = (int)(skillIcon.getWidth() + 4);
				Quad skillIconBorder = new Quad(borderW, borderW);
				skillIconBorder.setColor(ColorUtils.setFromHex(skillIconBorder.getColor(), "9a9a9a"));
				float y = ns.getHeight() + LABEL_Y_PAD_TOP;
				// The icon border uses LABEL_Y_PAD_TOP (7) as its x offset, and the icon sits 2
				// inside it.
				ns.addSprite(skillIconBorder, LABEL_Y_PAD_TOP, y);
				ns.addSprite(skillIcon, LABEL_Y_PAD_TOP + 2, y + 2);

				Text skillName = createValueText(dogData.skillType.getPresentableName(SaveDataManager.get().getTeamData()));
				skillName.setFontType(Font.TEMPESTA);
				skillName.setWrapW(28);
				// The skill name is vertically centered against the icon border.
				ns.addSprite(skillName, VALUE_X + 38, y + (int)((skillIconBorder.getHeight() - skillName.getHeight()) / 2));

				ns.addSprite(createSectionLabel("Skill Type"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Specialty:
				{
					NestedSprite dutiesNS = new NestedSprite();
					DogDuty[] duties = DogDuty.values();
					// Walks the first three DogDuty constants in reverse order, from index 2 down
					// to 0, pairing each name with dutyCount at the same index, so dutyCount needs
					// at least three entries.
					for (int i = 2; i >= 0; i--) {
						float dutyY = dutiesNS.getHeight() + (i == 2 ? 0 : VALUE_X - 1);
						dutiesNS.addSprite(createValueText(duties[i].name()), VALUE_X, dutyY);
						Text countT = createValueText(String.valueOf(dogData.dutyCount[i]));
						dutiesNS.addSprite(countT, SECTION_LABEL_W - VALUE_X - countT.getWidth(), dutyY);
					}
					ns.addSprite(dutiesNS, 0, 0);
					ns.addSprite(createSectionLabel("Duty History"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				}
				float specialtyY = ns.getHeight() + LABEL_Y_PAD_TOP;
				Text specialtyName = createValueText(dogData.specialty.getName());
				ns.addSprite(specialtyName, VALUE_X, specialtyY);
				// A level is shown only for a real specialty, placed 2 pixels right of the name.
				if (dogData.specialty != Specialty.NONE) {
					Text specialtyLvl = createValueText("Lvl " + Integer.toString(dogData.specialtyLvl));
					specialtyLvl.setFontType(Font.TEMPESTA);
					ns.addSprite(specialtyLvl, VALUE_X + specialtyName.getWidth() + 2, specialtyY);
				}


				ns.addSprite(createSectionLabel("Specialty"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Aptitudes:
				// Aptitudes stay hidden as ??? until the dog has a specialty with a level above 0.
				boolean useHiddenText = (dogData.specialty == Specialty.NONE || dogData.specialtyLvl <= 0);
				ns.addSprite(createValueText(useHiddenText ? "???" : PosAptitude.getByDuty(dogData, Specialty.WHEEL).name()), VALUE_X, 0);
				ns.addSprite(createSectionLabel("Wheel"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				ns.addSprite(createValueText(useHiddenText ? "???" : PosAptitude.getByDuty(dogData, Specialty.MIDDLE).name()), VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Middle"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				ns.addSprite(createValueText(useHiddenText ? "???" : PosAptitude.getByDuty(dogData, Specialty.LEAD).name()), VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Lead"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Status:
				{
					SkillBar skillBarC = new SkillBar(dogData);
					skillBarC.setShowText(true);
					skillBarC.setW(64);
					ns.addSprite(skillBarC, (int)((SECTION_LABEL_W - skillBarC.getWidth())/2), 0);
					ns.addSprite(createSectionLabel("Skill warm-up"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				}
				ns.addSprite(createValueText(HappinessLevel.getHappinessLevel(dogData).getName()), VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Happiness"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				{
					FatigueBar fatigueBarSlot = new FatigueBar();
					fatigueBarSlot.setFromDogData(dogData);
					ns.addSprite(fatigueBarSlot, VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				}
				ns.addSprite(createSectionLabel("Fatigue"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
			case Fatigue:
				Color lightColor = CommonColor.FATIGUE_LIGHT_COLOR.get();
				Color deepColor = CommonColor.FATIGUE_DEEP_COLOR.get();

				// Fatigue capacity comes from the dog's capacity experience; a cap of 8 is treated
				// as the maximum.
				int fatigueCap = DogDataUtils.getFatigueCap(dogData.fatigueCapExp);

				// Progress is measured from the points for the current cap. For example, if caps 3
				// and 4 need 30 and 50 points and the dog has 38, the row reads "4 slots: " and
				// "8/20 xp".
				int baseFatigueXP = DogDataUtils.getPtsForFatigueCap(fatigueCap),
						extraFatigueXP = dogData.fatigueCapExp - baseFatigueXP,
						fatigueXPNeeded = 0;

				boolean fatigueCapIsMaxed = fatigueCap == 8;
				if (!fatigueCapIsMaxed)
					fatigueXPNeeded = DogDataUtils.getPtsForFatigueCap(fatigueCap + 1) - baseFatigueXP;

				Text slotLabel = new Text(fatigueCapIsMaxed ? "Max slots" : (fatigueCap + 1) + " slots: ", Font.TEMPESTA, true);
				slotLabel.setColor(Color.WHITE);
				slotLabel.setOutlineColor(Color.GRAY);
				ns.addSprite(slotLabel, VALUE_X, 0);

				Text slotLabelR = new Text(fatigueCapIsMaxed? "" : extraFatigueXP + "/" + fatigueXPNeeded + " xp", Font.TEMPESTA, true);
				slotLabelR.setColor(Color.WHITE);
				slotLabelR.setOutlineColor(Color.GRAY);
				ns.addSprite(slotLabelR, SECTION_LABEL_W - VALUE_X - slotLabelR.getWidth(), 0);

				ns.addSprite(createSectionLabel("Capacity"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);
				NestedSprite restBar = new RestBar(dogData);

				ns.addSprite(restBar, (int)((SECTION_LABEL_W - restBar.getWidth())/2), ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Rest"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				FatigueBar fatigueBarSlot = new FatigueBar(dogData);
				float slotY = ns.getHeight() + LABEL_Y_PAD_TOP;
				int slotX = (int)((SECTION_LABEL_W - fatigueBarSlot.getWidth())/2);
				ns.addSprite(fatigueBarSlot, slotX, slotY);

				Text lT = new Text("Light", Font.TEMPESTA);
				lT.setColor(lightColor);
				Text dT = new Text("Deep", Font.TEMPESTA);
				dT.setColor(deepColor);

				// The Light and Deep captions sit 2 below the bar, aligned to its left and right
				// ends.
				slotY = ns.getHeight() + 2;
				ns.addSprite(lT, slotX + 1, slotY);
				ns.addSprite(dT, slotX + fatigueBarSlot.getWidth() - dT.getWidth() - 2, slotY);

				break;
			case Happiness:

				int modifiersApplied = 0;
				NestedSprite modifierNS = new NestedSprite();
				// Each modifier that applies to the dog adds one row. The outline is red for a
				// negative mod and green otherwise.
				for (HappinessModifier modifier : HappinessModifier.values()) {
					if (modifier.check(dogData)) {
						Text t = new Text(modifier.getDisplayString(), Font.TEMPESTA, true);
						t.setColor(Color.WHITE);
						t.setOutlineColor((modifier.getMod() < 0 ? CommonColor.DARK_RED_VAL : CommonColor.DARK_GREEN_VAL).get());
						modifierNS.addSprite(t, 0, modifierNS.getHeight() + (modifiersApplied == 0 ? 0 : VALUE_X - 1));
						modifiersApplied ++;
					}
				}

				// When no modifier applies, a None line keeps the section from being empty.
				if (modifiersApplied == 0) {
					Text none = new Text("None", Font.TEMPESTA);
					none.setColor(CommonColor.DOG_CARD_VALUE.get());

					modifierNS.addSprite(none);
				}
				ns.addSprite(modifierNS, VALUE_X, 0);
				ns.addSprite(createSectionLabel("Modifiers"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				ns.addSprite(createValueText(HappinessLevel.getHappinessLevel(dogData).getName()), VALUE_X, ns.getHeight() + LABEL_Y_PAD_TOP);
				ns.addSprite(createSectionLabel("Happiness"), 0, ns.getHeight() + LABEL_Y_PAD_BOTTOM);

				break;
		}

		// The title is centered on the widest content, clamped to x 0. It goes at the top only
		// when nothing else was added, otherwise below the last row.
		ns.addSprite(subTitle, Math.max(0, (int)((ns.getWidth() - subTitle.getWidth())/2)), ns.getChildCount()==0 ? 0 : ns.getHeight() + LABEL_Y_PAD_TOP);
		return ns;
	}

	/**
	 * A 72x9 bar in the card's contents gray with the text indented by VALUE_X and centered
	 * vertically on the bar.
	 */
	private NestedSprite createSectionLabel(String s) {
		Quad quad = new Quad (SECTION_LABEL_W, 9, CommonColor.DOG_CARD_CONTENTS_GRAY.get());
		Text t = new Text (s, Font.TEMPESTA);
		t.setColor(ColorUtils.setFromHex(t.getConfig().fontColor, "bec3c7"));
		NestedSprite ns = new NestedSprite();
		ns.addSprite(quad);
		ns.addSprite(t, VALUE_X, (int)((quad.getHeight()-t.getHeight())/2));
		return ns;
	}

	/**
	 * Value text wraps at 64, leaving 4 pixels on each side of the 72-wide section.
	 */
	private Text createValueText(String s) {
		Text value = new Text(s, Font.RONDA_BOLD);
		value.setColor(CommonColor.DOG_CARD_VALUE.get());
		value.setWrapW(SECTION_LABEL_W - 8);
		return value;
	}

	/**
	 * Per-entity page state: the slot on the card, the card shown there, and three cached layout
	 * rectangles filled in by inserted.
	 */
	public static class DogCardPage extends Component {
		public int positionIndex;
		public NestedSprite ns;
		/**
		 * Sentinel that no real card index matches, so the first process call always builds
		 * contents.
		 */
		public int cardIndex = Integer.MIN_VALUE;
		/**
		 * Resting is the page's own layout rectangle. Leftward and rightward are the start
		 * rectangles for turns in each direction, and they equal resting when no target is set.
		 */
		public int restingX, restingY, restingW, restingH, leftwardX, leftwardY, leftwardW, leftwardH, rightwardX, rightwardY, rightwardW, rightwardH;
		public LayoutHardcodeBindings.IElementLabel leftwardTarget, rightwardTarget;
		public LayoutHardcodeBindings.IElementLabel element;
		/**
		 * Compared against the page-turn progress to decide whether the animation step runs.
		 */
		public float animProg = -1;
		public boolean presetAnimCoords;

	}
}
