/*
 * Each tick, this system picks at most one kennel prompt to show. It runs only while the kennel
 * layout is loaded, button layer 0 is current and no entity is in the PromptOverlay group. When it
 * runs, it walks the Overlay constants in declared order and calls show on the first whose
 * shouldShow holds, so enum order is the priority. Most overlays push a layout support pack on
 * button layer 1. The story-journal overlay instead creates a scripted entity in the PromptOverlay
 * group, which keeps the system idle until that entity deletes itself.
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.BaseSystem;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.screenlayout.supportpack.ChangeLeagueSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.MentorResponseLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.PuppyMessageLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.SponsorOfferSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.TeamManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screens.KennelScreen;
import com.df.dogsledsaga.systems.menu.walkthroughs.RegimenTutorialSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.BreedingUtils;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.WorldPosUtils;

@Wire
public class KennelNotificationOverlaySystem extends BaseSystem {
  /**
   * Any entity in this group makes checkProcessing return false, which pauses every overlay check.
   */
  public static final String PROMPT_OVERLAY_GROUP = "PromptOverlay";
  /**
   * The story-journal script entity is registered under this tag in
   * createStoryJournalScriptEntity.
   */
  public static final String STORY_SCRIPT_TAG = "StoryJournalScriptEntity";
  ButtonsSystem buttonsSystem;
  GroupManager groupManager;
  /**
   * The save's TeamData is fetched once when the system is built, and that one reference is passed
   * to every overlay check.
   */
  TeamData teamData = SaveDataManager.get().getTeamData();
  /**
   * The values() array is cached once; its order decides which pending overlay wins.
   */
  Overlay[] overlays = Overlay.values();
  private final KennelScreen kennelScreen;

  public KennelNotificationOverlaySystem(KennelScreen kennelScreen) {
    this.kennelScreen = kennelScreen;
  }

  @Override
  protected boolean checkProcessing() {
    LayoutSupportPack kennelLayoutSupportPack = kennelScreen.getKennelLayoutSupportPack();
    // All three conditions must hold: the layout is loaded, no higher button layer is active, and
    // no prompt-overlay entity is alive. Otherwise the world skips processSystem this tick.
    return kennelLayoutSupportPack.isLoaded() && buttonsSystem.getCurrentLayer() == 0 && groupManager.getEntities(PROMPT_OVERLAY_GROUP).size() == 0;
  }

  @Override
  protected void processSystem() {
    for (Overlay overlay : overlays) {
      if (overlay.shouldShow(teamData, world)) {
        overlay.show(teamData, world);
        // The break limits each tick to one overlay, so overlays later in the enum wait until
        // earlier ones stop matching.
        break;
      }
    }
  }

  /**
   * Builds the falling "Bills are due!" banner and returns its entity id. The banner is a
   * full-size dark quad plus a text block that drops in with a bounce while the whole display
   * fades in.
   */
  private static int createDuesAnimEntity(World world) {
    final int id = world.create();
    EntityEdit e = world.edit(id);
    Display display = e.create(Display.class);
    Position position = e.create(Position.class);
    Button button = e.create(Button.class);
    button.action = new ButtonAction() {
      @Override public void act() {
        // A click anywhere on layer 2 deletes the whole banner entity.
        world.delete(id);
      }
    };
    button.action.setButton(button);
    button.clickAnywhere = true;
    // Layer 2 is one above the layer 1 used by the packs pushed in this file, including the
    // ChangeLeagueSupportPack pushed just before this banner.
    button.layer = 2;

    NestedSprite ns = new NestedSprite();
    final Quad bg = new Quad(852, 480, CommonColor.MENU_DARK_TRANSP_ENTITY.get());
    bg.setAlpha(0.95f);
    // The background is added first, so it is sprite index 0; the update action below relies on
    // the text block being index 1.
    ns.addSprite(bg, -852f / 4, -480f / 4);

    NestedSprite textNS = new NestedSprite();
    Text header = new Text("Bills are due!", Font.SUPERSCRIPT, true);
    header.setScale(3);
    Text body = new Text("Pay your league expenses, qualify for a higher league, or make any cuts you need to afford the next month", Font.RONDA);
    body.setWrapW(852f / 4);
    body.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
    Text click = new Text("Click...", Font.TEMPESTA);
    click.setColor(CommonColor.MENU_LIGHT_TEXT.get());
    int textNSWidth = (int) Math.max(header.getWidth(), Math.max(body.getWidth(), click.getWidth()));
    int offsetY = 8;
    // The lines stack from the bottom up: click text at -offsetY, then body and header each 16
    // above the current textNS height. Each getHeight call therefore depends on the sprites
    // already added.
    textNS.addSprite(click, (int) ((textNSWidth - click.getWidth()) / 2), -offsetY);
    // The body is placed at half the block width rather than offset by its own width; it is set to
    // center alignment above.
    textNS.addSprite(body, (int) ((float) textNSWidth / 2), textNS.getHeight() + 16 - offsetY);
    textNS.addSprite(header, (int) ((textNSWidth - header.getWidth()) / 2), textNS.getHeight() + 16 - offsetY);
    // the text starts above the screen and drops down to destY
    ns.addSprite(textNS, (int) (GameRes.MIDDLE_X - textNS.getWidth() / 2), GameRes.screenOriginY + GameRes.currentHeight);
    // Resting Y centers the text block vertically, rounded to a whole pixel.
    final float destY = Math.round(GameRes.MIDDLE_Y - textNS.getHeight() / 2);
    display.displayable = ns;
    display.z = ZList.UI_F;
    // Alpha starts at 0 so the first frame is invisible; the update action raises it.
    display.alpha = 0;
    e.create(Update.class).action = new Update.Action() {
      float time;
      final float ANIM_DUR = 2f / 3f;
      final float FADE_DUR = .2f;

      @Override public void update(World world) {
        // t is the time including this frame, so the first frame already shows some movement.
        float t = time + world.delta;
        // Progress is clamped to 0..1 over ANIM_DUR (2/3 s). For example, t = 1/3 s gives 0.5, and
        // any later t stays at 1, holding the text at destY.
        float progress = Range.limit(t / ANIM_DUR, 0, 1);
        float startY = GameRes.screenOriginY + GameRes.currentHeight;
        // The previous Y is read before it is overwritten, so the sound check can compare this
        // frame's position with the last one.
        float prevY = ns.getSpriteY(1);
        float y = Interpolation.bounceOut.apply(startY, destY, progress);
        ns.setSpriteY(1, y);
        // The sound fires on each frame where the text enters the 5-unit band around destY from
        // outside. With bounceOut, that can happen once per landing of the bounce.
        if (Math.abs(y - destY) < 5 && Math.abs(prevY - destY) >= 5) {
          DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH, .7f);
        }

        // Fades in over 0.2 s; for example, t = 0.1 gives alpha 0.5.
        if (t < FADE_DUR) {
          display.alpha = t / FADE_DUR;
        } else {
          display.alpha = 1;
        }
        time += world.delta;
      }
    };
    return id;
  }

  /**
   * Starts the story-journal sequence. It blocks overseer state changes and creates an entity in
   * the PromptOverlay group, so this system stays idle until StoryJournalUpdateAction deletes that
   * entity. It needs entities tagged "Terrain" and "CameraTarget", and later "KennelMusher".
   */
  public static void createStoryJournalScriptEntity(TeamData teamData, World world) {
    final KennelOverseer kennelOverseer = world.getSystem(KennelOverseerSystem.class).getKennelOverseer();
    kennelOverseer.blockStateChange = true;
    int id = world.create();
    world.getSystem(GroupManager.class).add(world.getEntity(id), PROMPT_OVERLAY_GROUP);
    Update update = world.edit(id).create(Update.class);
    final TerrainCamera camera = LayoutSupportPack.getComponent(world, TerrainCamera.class, world.getSystem(TagManager.class).getEntityId("Terrain"));
    final WorldPos camTarget = LayoutSupportPack.getComponent(world, WorldPos.class, world.getSystem(TagManager.class).getEntityId("CameraTarget"));
    // The action keeps the entity id so it can delete its own entity once the queue is empty.
    StoryJournalUpdateAction storyJournalUpdateAction = new StoryJournalUpdateAction(id, camTarget, camera, kennelOverseer);
    update.action = storyJournalUpdateAction;
    Button button = world.edit(id).create(Button.class);
    button.clickAnywhere = true;
    // The first click anywhere skips the camera pan. Removing the Button afterwards makes later
    // clicks do nothing here.
    button.action = new ButtonAction() {
      @Override public void act() {
        storyJournalUpdateAction.skipPan(world);
        world.edit(id).remove(Button.class);
      }
    };
    world.getSystem(TagManager.class).register(STORY_SCRIPT_TAG, id);
  }

  /**
   * Drives the story timeline. At camDelay it captures the pan start and target, then eases the
   * camera over camDur. At spawnDelay it pushes the first queued entry. After each dismissal it
   * waits clearDelay and pushes the next entry, or ends the sequence when none remains.
   */
  static class StoryJournalUpdateAction extends Update.Action {
    private final int id;
    private final WorldPos camTargetPos;
    private final TerrainCamera camera;
    float camDestX, camStartX;
    /**
     * The pan ends at 0.5 + 2.3333 = 2.8333 s, and the first entry appears one second later, at
     * 3.8333 s.
     */
    final float camDelay = .5f, camDur = 2.3333333f, spawnDelay = 3.8333333f, clearDelay = 1 / 3f;
    float t, clearTimer;
    boolean hasDismissed;
    private final KennelOverseer kennelOverseer;

    public StoryJournalUpdateAction(int id, WorldPos camTargetPos, TerrainCamera camera, KennelOverseer kennelOverseer) {
      this.id = id;
      this.camTargetPos = camTargetPos;
      this.camera = camera;
      this.kennelOverseer = kennelOverseer;
    }

    @Override public void update(World world) {
      final TagManager tagManager = world.getSystem(TagManager.class);

      if (crossedTimeThresh(t, world.delta, camDelay)) {
        camStartX = camTargetPos.x;
        float musherX = LayoutSupportPack.getComponent(world, Position.class, tagManager.getEntityId("KennelMusher")).x;
        // Converts the musher's screen X into a world X, using the camera X and the L2 layer
        // parallax ratio.
        camDestX = WorldPosUtils.screenToWorldX(musherX, camera.x, TerrainLayerList.L2.getParallaxRatio());
      }
      if (Range.check(t, camDelay, camDelay + camDur)) {
        // The time is scaled into 0..1 across the pan window and clamped. For example, t + delta =
        // 1.6667 gives 0.5, the midpoint of the fade easing.
        camTargetPos.x = Interpolation.fade.apply(camStartX, camDestX, Range.clamp(Range.toScale(t + world.delta, camDelay, camDelay + camDur)));
      }
      if (crossedTimeThresh(t, world.delta, spawnDelay)) {
        // If the queue is already empty, hasDismissed is set at once, so the clear path below ends
        // the sequence after clearDelay.
        hasDismissed = !attemptToLoadStoryEntry(world);
      }
      // t stops advancing once it reaches spawnDelay, so neither the pan nor the spawn step runs
      // again.
      if (t < spawnDelay) {
        t += world.delta;
      }
      // hasDismissed is set either by an empty queue or by goBack of the pushed mentor pack.
      if (hasDismissed) {
        if (crossedTimeThresh(clearTimer, world.delta, clearDelay)) {
          // When nothing loads, the sequence ends: overseer state changes are unblocked and the
          // entity is deleted, which removes it from the PromptOverlay group. Otherwise the wait
          // resets for the next dismissal.
          if (!attemptToLoadStoryEntry(world)) {
            kennelOverseer.blockStateChange = false;
            world.delete(id);
          } else {
            hasDismissed = false;
            clearTimer = 0;
          }
        }
        clearTimer += world.delta;
      }
    }

    public void skipPan(World world) {
      float musherX = LayoutSupportPack.getComponent(world, Position.class, world.getSystem(TagManager.class).getEntityId("KennelMusher")).x;
      camTargetPos.x = WorldPosUtils.screenToWorldX(musherX, camera.x, TerrainLayerList.L2.getParallaxRatio());
      // jump to just before the story entry spawns
      t = 3.8166666f;
    }

    /**
     * Returns true only when the queue had an entry and a mentor pack was pushed for its head.
     */
    private boolean attemptToLoadStoryEntry(World world) {
      boolean loaded = false;
      final TeamData teamData = SaveDataManager.get().getTeamData();
      if (teamData.storyJournalQueue.size != 0) {
        StoryJournalEntry entry = teamData.storyJournalQueue.get(0);
        entry.clear(teamData);
        new MentorResponseLayoutSupportPack() {
          @Override public com.df.dfgdxshared.display.Text.TextSegment[] getTextSegments() {
            return entry.getSegments(teamData).toArray(com.df.dfgdxshared.display.Text.TextSegment.class);
          }

          @Override
          public void goBack(World world) {
            super.goBack(world);
            // Dismissing the pack sends update into its clearDelay wait before it tries the next
            // entry.
            hasDismissed = true;
          }
        }
            .setStoryMode(true)
            .setIsConclusion(Objects.equals(entry, StoryJournalEntry.AURORA_15))
            .setButtonLayer(1)
            .push(world);
        loaded = true;
      }
      return loaded;
    }
  }

  /**
   * Each constant pairs a condition with the action that shows it. Only the first match in
   * declared order is shown per tick.
   */
  enum Overlay {
    STORY_JOURNAL {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        return teamData.storyJournalQueue.size > 0;
      }

      @Override public void show(TeamData teamData, World world) {
        createStoryJournalScriptEntity(teamData, world);
      }
    },
    REGIMEN_TUTORIAL {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        // Skipped once a tutorial entity is registered under "RegimenTutorialTag", so the tutorial
        // is not created twice.
        return Notification.REGIMEN_TUTORIAL.has(teamData) && Objects.equals(teamData.dayTask, DayTask.RACE) &&
            !world.getSystem(TagManager.class).isRegistered("RegimenTutorialTag");
      }

      @Override public void show(TeamData teamData, World world) {
        world.getSystem(RegimenTutorialSystem.class).createTutorial();
      }
    },
    PUPPY_KENNEL_FULL_OFFLOAD {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        return teamData.pastDogs.size > 0 && Notification.PUPPY_KENNEL_FULL_OFFLOAD.has(teamData);
      }

      @Override public void show(TeamData teamData, World world) {
        new MentorResponseLayoutSupportPack() {
          @Override public com.df.dfgdxshared.display.Text.TextSegment[] getTextSegments() {
            // The dog named in the message is popped off pastDogs when the text segments are
            // built.
            DogData dog = teamData.pastDogs.pop();
            return new com.df.dfgdxshared.display.Text.TextSegment[]{
                new com.df.dfgdxshared.display.Text.TextSegment("I didn't have room in my kennel, so " + dog.name + " had to go to the Association Roster. " +
                    "I can rehire " + dog.sex.getObjectPronoun() + " for free when I have room.")
            };
          }

          @Override
          public void goBack(World world) {
            super.goBack(world);
          }
        }.setStoryMode(true).setButtonLayer(1).push(world);
        // The notification is cleared right after the push, whether or not the message has been
        // read yet.
        Notification.PUPPY_KENNEL_FULL_OFFLOAD.clear(teamData);
      }
    },
    PUPPY_MESSAGE {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        // Calling processPuppies here changes team data during the check. It runs only on ticks
        // when every earlier overlay failed to match.
        BreedingUtils.processPuppies(teamData);
        return Notification.PUPPY_BORN.has(teamData) ||
            Notification.PUPPY_CONDITIONING.has(teamData) ||
            Notification.PUPPY_GROWN_UP.has(teamData);
      }

      @Override public void show(TeamData teamData, World world) {
        Notification notification;
        // When several puppy notifications are set, born is shown first, then grown up, then
        // conditioning. Only the chosen one is cleared, so the others show on later ticks.
        if (Notification.PUPPY_BORN.has(teamData)) {
          notification = Notification.PUPPY_BORN;
        } else if (Notification.PUPPY_GROWN_UP.has(teamData)) {
          notification = Notification.PUPPY_GROWN_UP;
        } else {
          notification = Notification.PUPPY_CONDITIONING;
        }
        notification.clear(teamData, false);
        new PuppyMessageLayoutSupportPack().setMode(notification).setButtonLayer(1).push(world);
      }
    },
    DUES {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        // Due once daysActive reaches dayOfNextDues. For example, 30 active days with dues on day
        // 30 matches.
        return teamData.daysActive >= teamData.dayOfNextDues;
      }

      @Override public void show(TeamData teamData, World world) {
        new ChangeLeagueSupportPack() {
          @Override protected LayoutSupportPack getDownwardLayoutSupportPack() {
            // Going down from the league change leads to team management, also on button layer 1.
            return new TeamManageSupportPack().setButtonLayer(1);
          }
        }.setButtonLayer(1).push(world);
        // The banner is created after the league pack, so it appears above it on button layer 2.
        createDuesAnimEntity(world);
      }
    },
    SPONSOR {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        boolean offered = false;
        if (Notification.SPONSOR_OFFER.has(teamData)) {
          Upgrade upgradeOffer = ScheduleManager.getSponsorOfferSchedule(teamData).getOfferForToday();
          // An offer counts only if one is scheduled today and the team does not already hold an
          // equal upgrade; identity false makes contains compare with equals.
          if (upgradeOffer != null && !teamData.upgrades.contains(upgradeOffer, false)) offered = true;
        }
        return offered;
      }

      @Override public void show(TeamData teamData, World world) {
        Notification.SPONSOR_OFFER.clear(teamData);
        Upgrade upgradeOffer = ScheduleManager.getSponsorOfferSchedule(teamData).getOfferForToday();
        new SponsorOfferSupportPack().setUpgradeOffer(upgradeOffer).setButtonLayer(1).push(world);
      }
    },
    RACE {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        // Also requires that a race track exists for today.
        return Notification.RACE.has(teamData) && KennelScreen.getTodaysRaceTrack() != null;
      }

      @Override public void show(TeamData teamData, World world) {
        Notification.RACE.clear(teamData);
        KennelScreen.createRacePopup(world, KennelScreen.getTodaysRaceTrack());
      }
    },
    HIRE {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        return Notification.HIRE_DOG.has(teamData);
      }

      @Override public void show(TeamData teamData, World world) {
        Notification.HIRE_DOG.clear(teamData);
        KennelScreen.createAffordDogPopup(world);
      }
    },
    AFFORD_LEAGUE {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        return Notification.AFFORD_LEAGUE.has(teamData);
      }

      @Override public void show(TeamData teamData, World world) {
        Notification.AFFORD_LEAGUE.clear(teamData);
        KennelScreen.createLeaguePopup(world, teamData);
      }
    },
    EMPLOYEE_UPDATE {
      @Override public boolean shouldShow(TeamData teamData, World world) {
        return Notification.EMPLOYEE_SLOT_INCREASE.has(teamData) || Notification.EMPLOYEE_PERK_IMPROVEMENT.has(teamData);
      }

      @Override public void show(TeamData teamData, World world) {
        // Perk is read before both flags are cleared. If both were set, one perk-improvement popup
        // covers them.
        final boolean perk = Notification.EMPLOYEE_PERK_IMPROVEMENT.has(teamData);
        Notification.EMPLOYEE_SLOT_INCREASE.clear(teamData);
        Notification.EMPLOYEE_PERK_IMPROVEMENT.clear(teamData);

        KennelScreen.createEmployeeUpdatePopup(world, perk ? Notification.EMPLOYEE_PERK_IMPROVEMENT : Notification.EMPLOYEE_SLOT_INCREASE);
      }
    };

    public abstract boolean shouldShow(TeamData teamData, World world);

    public abstract void show(TeamData teamData, World world);
  }
}
