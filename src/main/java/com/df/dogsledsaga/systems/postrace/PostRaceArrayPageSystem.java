/*
 * Builds one post-race summary page per dog as an entity whose NestedSprite holds a header (dog
 * name under a sitting dog sprite) above wrapped rows of stat entries. createPage gathers the
 * dog's current and previous data, has the overseer system build the PostRaceDogPage component,
 * then builds the header and entries and centres both on GameRes.MIDDLE_X. Positions come from
 * entities tagged as layout zones, so those zones must exist first. Burst entries create animated
 * rotator entities that are listed in the page component and deleted in removed(). The header's
 * dog entity deletes itself once the page entity is no longer active.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.NinePatch;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.postrace.PostRaceRapportAnimSystem.RapportDest;
import com.df.dogsledsaga.systems.postrace.PostRaceScreenOverseerSystem.DogDeltaEntry;
import com.df.dogsledsaga.systems.postrace.PostRaceScreenOverseerSystem.PostRaceDogPage;
import com.df.dogsledsaga.systems.race.PerfectPopupSystem;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.NestedSpriteUtils;

import java.util.Comparator;

@Wire
public class PostRaceArrayPageSystem extends IteratingSystem {
   /**
    * Horizontal gap in pixels between entries in a row. It is also the gap between rapport
    * displays inside a single RAPPORT entry.
    */
   private static final int ENTRY_GAP_X = 20;

   ComponentMapper<Position> pMapper;
   ComponentMapper<Display> dMapper;
   ComponentMapper<PostRaceArrayPage> prapMapper;
   /**
    * Builds the PostRaceDogPage component. Its dogDeltaEntries list decides which entries this
    * system can show.
    */
   PostRaceScreenOverseerSystem overseerSystem;
   /**
    * Resolves the layout zones tagged "PostRaceArrayZone", "PostRaceArrayNameZone" and
    * "PostRaceArrayDogZone". Every layout read in this class depends on these tags being
    * registered.
    */
   TagManager tagManager;

   public PostRaceArrayPageSystem() {
      super(Aspect.all(PostRaceArrayPage.class));
   }

   /**
    * Nothing runs per frame here. Page content is static once built, and animation lives in the
    * Update components of the rotator entities.
    */
   @Override
   protected void process(int id) {
   }

   @Override
   protected void removed(int entityId) {
      super.removed(entityId);

      // Deletes every rotator entity recorded while the entries were built. The header dog entity
      // is not in this list; it removes itself through its own Update action.
      PostRaceArrayPage array = prapMapper.get(entityId);
      for (int i = 0; i < array.addedEntityIDs.size; i++) world.delete(array.addedEntityIDs.get(i));
   }

   public int createPage(int dogID, PostRaceDataPayload payload) {
      // The stat bundle is looked up by dog id. Current and previous DogData come from the team
      // data and the previous snapshot, then the overload does the work.
      PostRaceDataPayload.PostRaceDogStatBundle statBundle = payload.dogBundles.get(dogID);
      DogData dogData = DogDataUtils.getDogDataByID(payload.teamData, dogID);
      DogData prevDogData = DogDataUtils.getDogDataByID(payload.prevDogDatas, dogID);
      return createPage(dogData, prevDogData, statBundle);
   }

   /**
    * Returns the new page entity id. Its Display shows the PostRaceArrayPage's own ns, so
    * everything drawn for the page must be added to array.ns.
    */
   public int createPage(DogData dogData, DogData prevDogData, PostRaceDataPayload.PostRaceDogStatBundle statBundle) {
      int id = world.create();
      EntityEdit e = world.edit(id);
      Position position = e.create(Position.class);
      ParentPosition parentPosition = e.create(ParentPosition.class);
      Display display = e.create(Display.class);
      PostRaceArrayPage array = e.create(PostRaceArrayPage.class);
      PostRaceDogPage page = overseerSystem.createPostRaceDogPage(dogData, prevDogData, statBundle);
      e.add(page);

      NestedSprite fullNS = array.ns;
      display.displayable = fullNS;

      // arrayTop is the array zone's y plus its background height. For example, y 40 and height
      // 100 give arrayTop 140.
      Entity arrayLayoutEntity = tagManager.getEntity("PostRaceArrayZone");
      float y = pMapper.get(arrayLayoutEntity).y;
      int arrayTop = (int) (y + arrayLayoutEntity.getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class).bgQuad.getHeight());

      Entity headerLayoutEntity = tagManager.getEntity("PostRaceArrayNameZone");
      // The name zone's y is used as the header's bottom edge.
      float headerLayoutBottomY = pMapper.get(headerLayoutEntity).y;

      // Building the header also creates the dog entity bound to this page id, which is why the id
      // is passed in.
      NestedSprite headerNS = createHeaderNS(dogData, id);
      NestedSprite entriesNS = createEntriesNS(page, array);

      // gapY is the vertical space between the header bottom and the top of the array zone. For
      // example, 150 - 140 gives 10.
      int gapY = (int) (headerLayoutBottomY - arrayTop);

      // The header sits with its bottom on the name zone, horizontally centred by subtracting half
      // its width from the screen middle.
      fullNS.addSprite(headerNS, GameRes.MIDDLE_X - (int) (headerNS.getWidth() / 2), headerLayoutBottomY);
      // Placing the entries' bottom at headerBottom - gapY - height puts their top edge on
      // arrayTop. For example, 150 - 10 - 60 = 80, so the top lands at 140.
      fullNS.addSprite(entriesNS, GameRes.MIDDLE_X - (int) (entriesNS.getWidth() / 2), headerLayoutBottomY - gapY - entriesNS.getHeight());

      // The total page height is truncated to int by the cast.
      array.height = (int) (entriesNS.getHeight() + gapY + headerNS.getHeight());

      return id;
   }

   /**
    * This list is both the filter and the sort order. Entries not in it are dropped, and the
    * remaining ones are shown in the order listed here.
    */
   Array<DogDeltaEntry> allowedEntriesList = new Array<>(new DogDeltaEntry[]{DogDeltaEntry.LIGHT_FATIGUE_GAIN,
           DogDeltaEntry.DEEP_FATIGUE_GAIN, DogDeltaEntry.SWEAT_FATIGUE,
           DogDeltaEntry.PERFECT_CATCHES, DogDeltaEntry.CAMERA_FLASHES,
           DogDeltaEntry.POSITION_EXPERIENCE, DogDeltaEntry.FAV_THING,
           DogDeltaEntry.HAPPINESS_CHANGE, DogDeltaEntry.RAPPORT,
           DogDeltaEntry.SPECIALTY_UP, DogDeltaEntry.FAME_LVL_UP, DogDeltaEntry.FATIGUE_CAP_UP});
   /**
    * Orders entries by their identity index in allowedEntriesList. Entries have already been
    * filtered, so both indices are non-negative when this runs.
    */
   private Comparator<? super DogDeltaEntry> entryComparator = new Comparator<DogDeltaEntry>() {
      @Override
      public int compare(DogDeltaEntry e1, DogDeltaEntry e2) {
         int result = 1;
         int index1 = allowedEntriesList.indexOf(e1, true);
         int index2 = allowedEntriesList.indexOf(e2, true);
         if (index1 < index2) result = -1;
         else if (index1 == index2) result = 0;
         return result;
      }
   };

   /**
    * Works on a copy of page.dogDeltaEntries, so the page component's list is left unchanged. The
    * result is rows stacked downward in sort order, each row centred horizontally.
    */
   private NestedSprite createEntriesNS(PostRaceDogPage page, PostRaceArrayPage array) {
      NestedSprite fullNS = new NestedSprite();

      Array<DogDeltaEntry> entries = new Array<>(page.dogDeltaEntries);
      int i;

      // Iterating backwards keeps removeIndex from shifting elements that have not been checked
      // yet.
      for (i = entries.size - 1; i >= 0; i--)
         if (!allowedEntriesList.contains(entries.get(i), false)) entries.removeIndex(i);

      entries.sort(entryComparator);

      // Rows wrap at the width of the array zone's background.
      int maxRowW = (int) tagManager.getEntity("PostRaceArrayZone").getComponent(CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync.class).bgQuad.getWidth();

      NestedSprite rowNS = new NestedSprite();

      int gapY = 8;

      // Greedy row filling: each entry joins the current row if it fits, otherwise the row is
      // closed and a new one starts with that entry.
      for (DogDeltaEntry entry : entries) {
         NestedSprite entryNS = createEntryNS(entry, page, array);

         float currentW = rowNS.getWidth();
         // The fit test counts ENTRY_GAP_X even for an empty row and uses strict less-than. For
         // example, with maxRowW 200 and row width 120, an entry of width 70 gives 210, so it
         // wraps.
         if (currentW + ENTRY_GAP_X + entryNS.getWidth() < maxRowW) {
            // The first entry in a row goes at x 0; later ones go after the current width plus the
            // gap.
            boolean first = (currentW == 0);
            if (first) rowNS.addSprite(entryNS);
            else rowNS.addSprite(entryNS, currentW + ENTRY_GAP_X, 0);
         } else {
            // Closing a row: its children are centred vertically, every existing row is shifted up
            // by this row's height plus gapY, and the row is added at y 0. As a result, earlier
            // rows end up higher on screen.
            NestedSpriteUtils.centerChildrenVert(rowNS);
            float rowH = rowNS.getHeight();
            // This reuses the method-level i. That is harmless because the earlier filtering loop
            // has already finished.
            for (i = 0; i < fullNS.getChildCount(); i++)
               fullNS.setSpriteY(i, fullNS.getSpriteY(i) + rowH + gapY);
            fullNS.addSprite(rowNS);
            rowNS = new NestedSprite();
            rowNS.addSprite(entryNS);
         }
      }

      // last row
      if (rowNS.getChildCount() > 0) {
         // Closes the final partly filled row the same way. With no entries, fullNS stays empty
         // and the page has only the header.
         NestedSpriteUtils.centerChildrenVert(rowNS);
         float rowH = rowNS.getHeight();
         for (i = 0; i < fullNS.getChildCount(); i++)
            fullNS.setSpriteY(i, fullNS.getSpriteY(i) + rowH + gapY);
         fullNS.addSprite(rowNS);
      }

      // Centres each row horizontally against the widest row.
      NestedSpriteUtils.centerChildrenHor(fullNS);
      return fullNS;
   }

   /**
    * The burst's scale is applied only after layout, so layout measures the burst at its unscaled
    * size. The rotator's update then replaces this scale every frame with a value between minScale
    * and 1.
    */
   static final float burstMeasureScale = 0.8f;

   /**
    * Builds the sprite for one entry. Each entry in allowedEntriesList has a case here; any other
    * value would return an empty NestedSprite.
    */
   private NestedSprite createEntryNS(DogDeltaEntry entry, PostRaceDogPage page, PostRaceArrayPage array) {
      NestedSprite ns = new NestedSprite();
      DogData dogData = page.dogData;

      switch (entry) {
         case LIGHT_FATIGUE_GAIN: {
            // The middle sizes are set by subtracting the borders from a 10x12 total. For example,
            // left 2 and right 2 give a middle width of 6.
            NinePatch lightFill = new NinePatch(DogSledSaga.instance.atlasManager.findRegion("light-fatigue-fill"), 2, 2, 2, 3);
            lightFill.setMiddleWidth(10 - lightFill.getLeftWidth() - lightFill.getRightWidth());
            lightFill.setMiddleHeight(12 - lightFill.getBottomHeight() - lightFill.getTopHeight());

            // Shows the increase since yesterday's data. The text is raised 3 px relative to the
            // fill icon.
            Text text = createCountText(dogData.lightFatigue - page.yesterdayDogData.lightFatigue);
            ns.addSprite(text, 0, 3);
            ns.addSprite(lightFill, text.getWidth() + 3, 0);
            break;
         }

         case DEEP_FATIGUE_GAIN: {
            NinePatch deepFill = new NinePatch(DogSledSaga.instance.atlasManager.findRegion("deep-fatigue-fill"), 2, 2, 2, 3);
            deepFill.setMiddleWidth(10 - deepFill.getLeftWidth() - deepFill.getRightWidth());
            deepFill.setMiddleHeight(12 - deepFill.getBottomHeight() - deepFill.getTopHeight());

            Text text = createCountText(dogData.deepFatigue - page.yesterdayDogData.deepFatigue);
            ns.addSprite(text, 0, 3);
            ns.addSprite(deepFill, text.getWidth() + 3, 0);
            break;
         }

         case POSITION_EXPERIENCE: {
            Sprite sprite = TextureAtlasManager.get().createSprite("day-task-icon-race");

            // The duty comes from the most recent race history entry, so raceHistory must not be
            // empty. The count indexes dutyCount by that duty's ordinal.
            DogDuty duty = dogData.raceHistory.peek().duty;
            int count = dogData.dutyCount[duty.ordinal()];

            Text upperText = new Text(count + " races as", Font.TEMPESTA);
            Text lowerText = new Text(duty.getDisplayName(), Font.RONDA_BOLD);
            NestedSprite textNS = new NestedSprite();
            textNS.addSprite(lowerText);
            // The upper text sits above the lower text with a 2 px gap, since y grows upward in
            // these nested sprites.
            textNS.addSprite(upperText, 0, lowerText.getHeight() + 2);

            ns.addSprite(sprite);
            ns.addSprite(textNS, sprite.getWidth() + 3, 0);

            NestedSpriteUtils.centerChildrenVert(ns);
            break;
         }

         case RAPPORT: {
            DogData yesterdayDogData = page.yesterdayDogData;

            // Collects the ids of rapports whose level changed since yesterday first, then builds
            // one display per id.
            IntArray changedRapportIDs = new IntArray();
            for (DogData.Rapport rapport : dogData.rapports)
               if (PostRaceRapportAnimSystem.hasRapportLvlChanged(rapport, yesterdayDogData))
                  changedRapportIDs.add(rapport.dogID);

            for (int i = 0; i < changedRapportIDs.size; i++) {
               int dogID = changedRapportIDs.get(i);
               DogData.Rapport rapport = DogDataUtils.getRapportByID(dogData, dogID);
               DogData.Rapport prevRapport = DogDataUtils.getRapportByID(yesterdayDogData, dogID);
               // If there was no rapport with this dog yesterday, a fresh Rapport for the same id
               // is the baseline for comparison.
               if (prevRapport == null) prevRapport = new DogData.Rapport(dogID);

               assert rapport != null;
               // Only a strictly higher value reads "up"; equal or lower values read "dn".
               boolean increasing = rapport.value > prevRapport.value;

               RapportDest rapportDest = new RapportDest();
               PostRaceRapportAnimSystem system = world.getSystem(PostRaceRapportAnimSystem.class);
               system.initRapportDestDisplay(rapport, rapportDest);
               // Rewrites the first label segment after initRapportDestDisplay fills it, then
               // setup is given yesterday's value.
               rapportDest.labelText.getSegments().first().string = "Rapport " + (increasing ? "up" : "dn") + " w/\n";
               system.setupRapportDestDisplay(rapportDest, null, prevRapport.value);

               boolean first = i == 0;

               NestedSprite rapportNS = rapportDest.ns;
               // Each display's x is the current width, plus the gap for all but the first, plus
               // half its own width.
               ns.addSprite(rapportNS, (first ? 0 : ENTRY_GAP_X) + ns.getWidth() + (int) (rapportNS.getWidth() / 2), 0);
            }

            break;
         }

         case HAPPINESS_CHANGE: {
            HappinessLevel happinessLevel = HappinessLevel.getHappinessLevel(dogData);
            // Compares happiness level ordinals, not raw values. A same-or-lower level takes the
            // "down" wording, which also breaks onto a new line.
            boolean up = happinessLevel.ordinal() > HappinessLevel.getHappinessLevel(page.yesterdayDogData).ordinal();

            Text upperText = new Text("Happiness" + (up ? " up" : "\ndown") + ":", Font.TEMPESTA);
            upperText.setLineHeight(7);
            Text lowerText = new Text(happinessLevel.getName(), Font.RONDA_BOLD, true);
            lowerText.setOutlineColor(happinessLevel.getUnOutlinedIconColor());

            ns.addSprite(lowerText);
            ns.addSprite(upperText, 0, lowerText.getHeight() + 2);

            // Centres the two text lines on each other.
            NestedSpriteUtils.centerChildrenHor(ns);
            break;
         }

         case FAV_THING: {
            Sprite sprite = TextureAtlasManager.get().createSprite("fav-icon");
            // With origin 0,0 the 2x scale grows from the bottom-left, so width times scaleX is
            // the drawn width used for the text offset.
            sprite.setOrigin(0, 0);
            sprite.setScale(2);

            String s = dogData.favThing.getShortName(dogData, SaveDataManager.get().getTeamData());
            Text text = new Text(s, Font.TEMPESTA);

            ns.addSprite(sprite);
            ns.addSprite(text, sprite.getWidth() * sprite.getScaleX() + 4, 0);

            // Centres manually using each child's scaled height. For example, h 16 and text height
            // 8 give y 4.
            float h = ns.getHeight();
            for (int i = 0; i < ns.getChildCount(); i++)
               ns.setSpriteY(i, (int) ((h - (ns.getSprite(i).getHeight() * ns.getSprite(i).getScaleY())) / 2f));
            break;
         }

         case FATIGUE_CAP_UP: {
            Sprite burstSprite = TextureAtlasManager.get().createSprite("post-race-burst");
            // A burst icon with centred text: the burst is added first, then the text is placed at
            // half the burst's width and both are centred vertically.
            burstSprite.setColor(CommonColor.BLUE_VAL.get());
            ns.addSprite(burstSprite);

            Text upperText = new Text("Fatigue\nCapacity", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            upperText.setLineHeight(7);
            Text lvlText = new Text(String.valueOf(dogData.fatigueCap),
                    Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);

            NestedSprite textNS = new NestedSprite();
            textNS.addSprite(lvlText);
            textNS.addSprite(upperText, 0, lvlText.getHeight() + 2);

            ns.addSprite(textNS, (int) (ns.getWidth() / 2), 0);
            NestedSpriteUtils.centerChildrenVert(ns);

            // The rotator is created after layout and its id is stored so removed() can delete it
            // with the page.
            int rotatorID = createBurstRotatorEntity(burstSprite);
            array.addedEntityIDs.add(rotatorID);
            burstSprite.setScale(burstMeasureScale);

            break;
         }

         case SPECIALTY_UP: {
            Sprite burstSprite = TextureAtlasManager.get().createSprite("post-race-burst");
            burstSprite.setColor(CommonColor.BLUE_VAL.get());
            ns.addSprite(burstSprite);

            // Shows the specialty's name and its current level.
            Text upperText = new Text(dogData.specialty.getName() + "\nSpecialty", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            upperText.setLineHeight(7);
            Text lvlText = new Text("LVL " + dogData.specialtyLvl, Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);

            NestedSprite textNS = new NestedSprite();
            textNS.addSprite(lvlText);
            textNS.addSprite(upperText, 0, lvlText.getHeight() + 2);

            ns.addSprite(textNS, (int) (ns.getWidth() / 2), 0);
            NestedSpriteUtils.centerChildrenVert(ns);

            // Same rotator handling as the fatigue capacity entry.
            int rotatorID = createBurstRotatorEntity(burstSprite);
            array.addedEntityIDs.add(rotatorID);
            burstSprite.setScale(burstMeasureScale);

            break;
         }

         case FAME_LVL_UP: {
            Sprite burstSprite = TextureAtlasManager.get().createSprite("post-race-burst");
            burstSprite.setColor(CommonColor.BLUE_VAL.get());
            ns.addSprite(burstSprite);

            Text upperText = new Text("Fame", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            upperText.setLineHeight(7);
            // The fame level is derived from the raw fame value by DogDataUtils.
            Text lvlText = new Text("LVL " + DogDataUtils.getFameLvl(dogData.fame), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);

            NestedSprite textNS = new NestedSprite();
            textNS.addSprite(lvlText);
            textNS.addSprite(upperText, 0, lvlText.getHeight() + 2);

            ns.addSprite(textNS, (int) (ns.getWidth() / 2), 0);
            NestedSpriteUtils.centerChildrenVert(ns);

            // Same rotator handling as the other burst entries.
            int rotatorID = createBurstRotatorEntity(burstSprite);
            array.addedEntityIDs.add(rotatorID);
            burstSprite.setScale(burstMeasureScale);
            break;
         }

         case CAMERA_FLASHES: {
            Sprite sprite = TextureAtlasManager.get().createSprite("camera-icon");

            // The camera count is fame from the stat bundle rounded up. For example, 2.1 shows "3
            // X".
            Text text = createCountText((int) Math.ceil(page.statBundle.fame));

            ns.addSprite(text);
            ns.addSprite(sprite, text.getWidth() + 3, 0);

            NestedSpriteUtils.centerChildrenVert(ns);
            break;
         }

         case PERFECT_CATCHES: {
            Text text = createCountText(page.statBundle.perfectCatches);

            // Reuses the PerfectPopup's styled text, re-aligned left and bottom so it can be
            // centred over the bone sprite.
            Text perfect = new PerfectPopupSystem.PerfectPopup().text;
            perfect.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.LEFT);
            perfect.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.BOTTOM);

            Sprite sprite = TextureAtlasManager.get().createSprite("bone", 2);
            sprite.setScale(2);

            NestedSprite perfectNS = new NestedSprite();
            perfectNS.addSprite(sprite);
            perfectNS.addSprite(perfect);
            NestedSpriteUtils.centerChildrenHor(perfectNS);
            NestedSpriteUtils.centerChildrenVert(perfectNS);

            ns.addSprite(text);
            ns.addSprite(perfectNS, text.getWidth() + 3, 0);

            NestedSpriteUtils.centerChildrenVert(ns);
            break;
         }

         case SWEAT_FATIGUE: {
            Sprite sprite = TextureAtlasManager.get().createSprite("fatigue-popup");
            Sprite outline = TextureAtlasManager.get().createSprite("fatigue-popup-outline");
            outline.setColor(CommonColor.MENU_ENTITY.get());

            // The count comes from the bundle's hungerIncidents.
            Text text = createCountText(page.statBundle.hungerIncidents);

            ns.addSprite(text);
            // The outline sits one pixel left of and below the sprite, framing it.
            ns.addSprite(outline, text.getWidth() + 3, 0);
            ns.addSprite(sprite, text.getWidth() + 4, 1);

            NestedSpriteUtils.centerChildrenVert(ns);
            break;
         }
      }

      return ns;
   }

   /**
    * Formats a count as the number followed by " X". For example, 3 gives "3 X".
    */
   private Text createCountText(int i) {
      return new Text(i + " X", Font.RONDA_BOLD);
   }

   /**
    * Creates an entity whose Update action spins and pulses the sprite each frame. It returns the
    * entity id for the caller to track.
    */
   private int createBurstRotatorEntity(Sprite sprite) {
      int id = world.create();
      EntityEdit e = world.edit(id);

      // A centred origin makes both rotation and scale pivot around the burst's middle.
      sprite.setOriginCenter();

      e.create(Update.class).action = new Update.Action() {
         final float rotationDur = 10f;
         final float scaleCycleDur = 1.25f;
         final float minScale = 0.75f;

         // A random starting time gives each burst its own phase in the spin and the pulse.
         float time = Rand.range(10f);

         @Override
         public void update(World world) {
            time += world.delta;

            // One full turn every rotationDur seconds. For example, at time 2.5 the angle is 0.25
            // × 360 = 90 degrees.
            sprite.setRotation(Range.mod(time / rotationDur, 1) * 360);

            // The cosine of the cycle progress is remapped by Range.toScale and used to
            // interpolate the scale between 1 and minScale. This repeats every scaleCycleDur
            // seconds.
            float scaleProg = Range.mod(time / scaleCycleDur, 1);
            float scaleCurve = Range.toScale(MathUtils.cos(MathUtils.PI2 * scaleProg), 1, -1);
            float s = Interpolation.linear.apply(1, minScale, scaleCurve);

            sprite.setScale(s);
         }
      };

      return id;
   }

   /**
    * Builds the dog name text with the sitting dog above it, sized and spaced to match the layout
    * zones.
    */
   private NestedSprite createHeaderNS(DogData dogData, int pageID) {
      Entity nameLayoutEntity = tagManager.getEntity("PostRaceArrayNameZone");
      Entity dogLayoutEntity = tagManager.getEntity("PostRaceArrayDogZone");

      NestedSprite headerNS = new NestedSprite();

      Entity dogEntity = DogFactory.createDog(world, dogData);
      EntityEdit de = dogEntity.edit();
      // The dog's own Display and Position are removed so it is not drawn separately. Its nested
      // sprite is drawn inside the header instead.
      de.remove(Display.class).remove(Position.class);

      de.create(Update.class).action = new Update.Action() {
         @Override
         public void update(World world) {
            // This dog entity is not in addedEntityIDs. It checks every update and deletes itself
            // once the page entity is gone.
            if (!world.getEntityManager().isActive(pageID)) dogEntity.deleteFromWorld();
         }
      };

      DogDisplaySystem.setBodyState(DogBodyState.SITTING, dogEntity.getComponent(DogBody.class),
              dogEntity.getComponent(Harness.class));

      NestedSprite dogNS = dogEntity.getComponent(RaceDog.class).nestedSprite;
      dogNS.setOrigin(0, 0);

      // The scale matches the layout's dog zone displayable. The 0,0 origin makes it grow from the
      // bottom-left.
      dogNS.setScale(dogLayoutEntity.getComponent(Display.class).displayable.getScaleX()); // sync to layout

      // Reuses the name zone's text config so the name matches the layout's font settings.
      com.df.dfgdxshared.display.Text.TextConfig config = nameLayoutEntity.getComponent(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).text.getConfig();
      com.df.dfgdxshared.display.Text.TextSegment segment = TextSegmentFactory.getDogNameLightSegment(dogData);
      Text text = new Text(config, segment);
      text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.LEFT);

      // The dog is raised above the text by the vertical distance between the dog zone and the
      // name zone.
      int gapY = (int) (pMapper.get(dogLayoutEntity).y - pMapper.get(nameLayoutEntity).y);

      headerNS.addSprite(text);
      headerNS.addSprite(dogNS, 0, gapY);

      NestedSpriteUtils.centerChildrenHor(headerNS);

      return headerNS;
   }

   // COMPONENTS

   public static class PostRaceArrayPage extends Component {
      /**
       * The combined height of entries, gap and header, set by createPage.
       */
      public int height;
      /**
       * The root displayable shown by the page entity's Display.
       */
      public NestedSprite ns = new NestedSprite();
      /**
       * Ids of entities created for this page, all deleted in removed().
       */
      public IntArray addedEntityIDs = new IntArray();
   }

}
