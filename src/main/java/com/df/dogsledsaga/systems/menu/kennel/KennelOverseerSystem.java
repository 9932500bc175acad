/*
 * Runs the kennel screen as a state machine of starting, normal, ending and restarting phases,
 * kept on a KennelOverseer component found by tag. Each frame processSystem runs the handler for
 * the current state, keeps stateTime right across state changes, then moves the tagged camera
 * target and keeps it within the overseer's bounds. Normal mode updates dog popups, button
 * heights, the petting cursor and the camera. On its first frame it also queues popups that
 * compare today's dog data with yesterday's snapshot. A day advance switches to ending, which
 * fades in a black quad and then either rebuilds the kennel in place or changes screen. The nested
 * KennelFadableSystem eases the overseer's fade toward destFade and pushes it to KennelFadable
 * entities when it changes.
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.Aspect;
import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.menu.kennel.KennelDog;
import com.df.dogsledsaga.c.menu.kennel.KennelFadable;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.Cursor;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.display.displayables.special.RestBar;
import com.df.dogsledsaga.display.displayables.special.SkillBar;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.TeamDataSnapshotManager;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screens.KennelScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.ProgressionUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

@Wire
public class KennelOverseerSystem extends BaseSystem {
    GroupManager groupManager;
    TagManager tagManager;

    ComponentMapper<KennelOverseer> koMapper;
    ComponentMapper<KennelDog> kdMapper;
    /**
     * Built in initialize and set as the cursor state only while a dog is being petted.
     */
    Cursor.ICursorState pettingCursor;

    ButtonsSystem buttonsSystem;
    LayoutStackManagerSystem layoutStackManagerSystem;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Button> bMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<WorldPos> wpMapper;

    @Override
    protected void initialize() {
        super.initialize();
        // The sprite is created once and returned by every getDisplay call. The pivot values 1 and
        // 15 are what this state reports to the cursor.
        final Sprite petSprite = TextureAtlasManager.get().createSprite("cursor-pet");
        pettingCursor = new Cursor.ICursorState() {
            @Override
            public IDisplayable getDisplay(Cursor cursor) {
                return petSprite;
            }
            @Override
            public float getPivotX(Cursor cursor) { return 1; }
            @Override
            public float getPivotY(Cursor cursor) { return 15; }
        };
    }

    @Override
    protected void processSystem() {
        KennelOverseer overseer = getKennelOverseer();

        // Code outside this system may change state between frames, so stateTime is reset before
        // the handler runs. The handler then sees 0 on the first frame of the new state, and
        // processNormalMode depends on that.
        if (overseer.state != overseer.prevState) {
            overseer.stateTime = 0;
        }
        switch (overseer.state) {
            case STARTING:
                processStartingMode(overseer);
                break;
            case RESTARTING:
                processRestartingMode(overseer);
                break;
            case NORMAL:
                processNormalMode(overseer);
                break;
            case ENDING:
                processEndingMode(overseer);
                break;
        }

        // The day-advance request lasts one frame only. It is cleared after the handler, so a
        // request made while the state is not NORMAL is dropped.
        overseer.shouldStartDayAdvance = false;
        overseer.stateTime += world.delta;

        // A handler that changed state this frame has its added delta discarded. For example,
        // NORMAL to ENDING leaves stateTime at 0, so ENDING starts timing from zero on the next
        // frame.
        if (overseer.state != overseer.prevState) {
            overseer.stateTime = 0;
        }
        // Stored last, so both checks above compare against the state of the previous frame.
        overseer.prevState = overseer.state;


        // move cam target
        WorldPos camTargetWPos = wpMapper.get(tagManager.getEntity("CameraTarget"));
        // The pan speed is 2.4 units per frame at 60 fps, which is 144 per second. The second test
        // is not an else, so when both flags are set the two moves cancel. The clamp below runs
        // after any sync to a dog in normal mode.
        if (overseer.camLeftward) {
            camTargetWPos.x -= world.delta*2.4f*60;
        } if (overseer.camRightward) {
            camTargetWPos.x += world.delta*2.4f*60;
        }
        camTargetWPos.x = Range.limit(camTargetWPos.x, overseer.minCamX, overseer.maxCamX);
    }

    /**
     * Looked up through the tag on every call; the result is not cached.
     */
    public KennelOverseer getKennelOverseer() {
        return koMapper.get(tagManager.getEntity("KennelOverseer"));
    }

    private void processStartingMode(KennelOverseer overseer) {
        // Keeps fadables faded out. After more than one second the state moves to NORMAL, unless
        // blockStateChange holds it here.
        overseer.destFade = 0;

        if (overseer.stateTime > 1 && !overseer.blockStateChange) {
            overseer.state = KennelOverseer.State.NORMAL;
        }
    }

    /**
     * Fadables jump straight to full fade, while the black quad left by ending mode fades out over
     * 1/3 second. For example, at stateTime 0.1 its alpha is 1 - 0.3 = 0.7.
     */
    private void processRestartingMode(KennelOverseer overseer) {
        overseer.destFade = 1;
        overseer.fade = 1;
        Entity fadeToBlack = tagManager.getEntity("FadeToBlack");
        boolean done = overseer.stateTime > 1/3f;

        // Once done, the quad is deleted and hasPanned is cleared. If blockStateChange keeps the
        // state here, the else branch clamps alpha at 0 and the quad stays.
        if (done && !overseer.blockStateChange) {
            overseer.state = KennelOverseer.State.NORMAL;
            overseer.hasPanned = false;
            fadeToBlack.deleteFromWorld();
        } else {
            Display d = dMapper.get(fadeToBlack);
            d.alpha = 1 - Range.limit(overseer.stateTime/(1/3f), 0, 1);
        }
    }

    private void processNormalMode(KennelOverseer overseer) {
        overseer.destFade = 1;

        // stateTime is 0 only on the first NORMAL frame, so popups are queued once each time
        // NORMAL is entered, including after a restart.
        if (overseer.stateTime == 0) {
            setupDogDeltaPopups(overseer);
        }

        // deal with any possible changes on each of the dogs
        ImmutableBag<Entity> dogEntities = groupManager.getEntities("Dogs");
        for (Entity dogEntity : dogEntities) {
            KennelDog kd = kdMapper.get(dogEntity);
            Button b = bMapper.get(dogEntity);
            boolean matchesIndex = overseer.selectedDogIdx == kd.index;
            // A popup shows only for the selected dog, and only when no petting is counted, the
            // dog is not reacting to a pet, and the dog's button is on the current button layer. A
            // change in visibility restarts the popup animation.
            boolean shouldShowPopup = matchesIndex && overseer.petCount == 0 && !kd.isReactingToPet
                    && buttonsSystem.getCurrentLayer() == b.layer;
            if (kd.shouldShowPopup != shouldShowPopup) kd.popupAnimTime = 0;
            kd.shouldShowPopup = shouldShowPopup;
            // if it matches the index and the popup was hidden, set index back to default
            if (!shouldShowPopup && matchesIndex) overseer.selectedDogIdx = -1;

            // While the popup shows, the button's hit area grows to the popup's full height, with
            // 32 as the minimum.
            b.rectangle.height = shouldShowPopup ? Math.max(kd.fullNS.getHeight(), 32) : 32;

            // This is a one-shot sync. It takes the dog's screen x plus 32, converts it to world x
            // using the terrain camera and layer L2 parallax, and clears the flag. The camera
            // clamp in processSystem then applies.
            if (matchesIndex && overseer.shouldSyncCamToDogPos) {
                Position dogPos = pMapper.get(dogEntity);
                TerrainCamera camera = tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
                WorldPos camTargetPos = wpMapper.get(tagManager.getEntity("CameraTarget"));
                float worldX = WorldPosUtils.screenToWorldX(
                        dogPos.x + 32, camera.x, TerrainLayerList.L2.getParallaxRatio());
                camTargetPos.x = worldX;
                overseer.shouldSyncCamToDogPos = false;
            }
        }

        // check to see if petting cursor needs to be enabled
        boolean isPetting = overseer.petCount > 0 && overseer.pettingDogIdx != -1;
        if (isPetting != overseer.wasPetting) {
            Entity cursor = world.getSystem(TagManager.class).getEntity("Cursor");
            Cursor cursorC = cursor.getComponent(Cursor.class);
            cursorC.state = isPetting ? pettingCursor : Cursor.State.POINT;
            cursorC.forceOn = isPetting;
            overseer.wasPetting = isPetting;
        }

        // Saved after the loop, so it includes any reset to -1 made above.
        overseer.prevSelectedDogIdx = overseer.selectedDogIdx;

        // check if a new day needs to start
        if (overseer.shouldStartDayAdvance) {
            // Advances the day on the saved team data, enters ENDING, and adds a black quad at
            // alpha 0 for ending mode to fade in.
            ProgressionUtils.advanceDay(SaveDataManager.get().getTeamData());

            overseer.shouldStartDayAdvance = false;

            // start exiting screen mode
            overseer.state = KennelOverseer.State.ENDING;
            createFadeToBlack(world);
        }
    }

    private void setupDogDeltaPopups(KennelOverseer overseer) {
        // The queue count is reset first, so popup slots number from 0. With no snapshot from
        // yesterday nothing is queued.
        overseer.dogDeltaPopupsQueued = 0;

        TeamData yesterdayTeamData = TeamDataSnapshotManager.get().getYesterdayTeamData(
                SaveDataManager.get().getTeamData());
        if (yesterdayTeamData == null) return;

        // go through all the kennel dogs in their index order so popups are queued one after another
        ImmutableBag<Entity> dogEntities = groupManager.getEntities("Dogs");
        int dogCount = dogEntities.size();
        // For each index from 0 to the group size minus 1, a linear search finds the dog with that
        // index. This keeps the popup order by index. A dog whose index is at or above the group
        // size is never reached.
        for (int i = 0; i < dogCount; i++) {
            Entity targetKennelDogEntity = null;
            KennelDog targetKennelDog = null;
            for (Entity testKennelDogEntity : dogEntities) {
                KennelDog testKennelDog = kdMapper.get(testKennelDogEntity);
                if (testKennelDog.index == i) {
                    targetKennelDogEntity = testKennelDogEntity;
                    targetKennelDog = testKennelDog;
                    break;
                }
            }

            if (targetKennelDogEntity == null) continue; // no dog with this index

            Position dogPos = pMapper.get(targetKennelDogEntity);
            DogData currentDogData = targetKennelDog.dogData;
            // Yesterday's data is matched by dog id. A dog with no entry in the snapshot gets no
            // popups.
            DogData prevDogData = DogDataUtils.getDogDataByID(yesterdayTeamData, targetKennelDog.dogData.id);

            if (prevDogData == null) continue;

            // create the popups for all relevant changes
            RaceDog raceDog = targetKennelDogEntity.getComponent(RaceDog.class);
            // The width of the dog's race sprite is passed to each popup for placing it.
            float dogW = raceDog.nestedSprite.getWidth();
            // The rest bar starts with yesterday's values. Its label is centered on the bar and
            // placed 2 px past the nested sprite's current height.
            boolean restBarChanged = currentDogData.fatigueRemovalPts != prevDogData.fatigueRemovalPts;
            if (restBarChanged) {
                NestedSprite ns = new NestedSprite();
                RestBar restBar = new RestBar(prevDogData);
                restBar.setShowMilestoneLabels(false);
                Text text = new Text("Rest", Font.TEMPESTA, true);
                text.setColor(CommonColor.MENU_LIGHT_ENTITY.get());
                text.setOutlineColor(CommonColor.FATIGUE_LIGHT_COLOR.get());
                ns.addSprite(restBar);
                ns.addSprite(text, (int)((ns.getWidth()-text.getWidth())/2), ns.getHeight() + 2);

                // dogDeltaPopupsQueued gives this popup its place in the queue. Unfolding is
                // turned off on the component right after it is created.
                Entity popupEntity = KennelDogDeltaPopupSystem.KennelDogDeltaPopup.createKennelDogDeltaPopup(world, overseer.dogDeltaPopupsQueued, targetKennelDogEntity, dogPos, dogW, ns, true);
                Update update = popupEntity.edit().create(Update.class);
                KennelDogDeltaPopupSystem kennelDogDeltaPopupSystem = world.getSystem(KennelDogDeltaPopupSystem.class);
                KennelDogDeltaPopupSystem.KennelDogDeltaPopup popup = popupEntity.getComponent(KennelDogDeltaPopupSystem.KennelDogDeltaPopup.class);
                popup.shouldUnfold = false;
                // Once the popup system reports a positive time for this popup, the timer
                // advances. The bar switches to today's data on the one frame where the timer
                // crosses 0.35 s. For example, with a delta of 0.2 the timer reads 0.2, then 0.4,
                // and the switch happens on the second frame only.
                update.action = new Update.Action() {
                    float animTimer = 0;
                    final float changeTime = 0.35f;

                    @Override
                    public void update(World world) {
                        if (kennelDogDeltaPopupSystem.getPopupTime(popup) > 0) {
                            float prevAnimTime = animTimer;
                            animTimer += world.delta;
                            if (prevAnimTime < changeTime && animTimer >= changeTime) {
                                restBar.setFromDogData(currentDogData);
                            }
                        }
                    }
                };
                // The next popup takes the next queue slot.
                overseer.dogDeltaPopupsQueued++;
            }

            // Any change in light fatigue, deep fatigue or cap shows the popup. A change in cap
            // adds a "Capacity Up" line, stacked between the bar and the "Fatigue" label.
            boolean fatigueChanged = currentDogData.lightFatigue != prevDogData.lightFatigue
                    || currentDogData.deepFatigue != prevDogData.deepFatigue
                    || currentDogData.fatigueCap != prevDogData.fatigueCap;
            boolean fatigueCapUp = currentDogData.fatigueCap != prevDogData.fatigueCap;
            if (fatigueChanged) {
                NestedSprite ns = new NestedSprite();
                FatigueBar fatigueBar = new FatigueBar(prevDogData);
                Text text = new Text("Fatigue", Font.TEMPESTA, true);
                Color lightColor = Color.valueOf("8f5c5c");
                Color deepColor = Color.valueOf("5e251d");
                text.setColor(lightColor);
                text.setOutlineColor(deepColor);
                ns.addSprite(fatigueBar);
                if (fatigueCapUp) {
                    Text text2 = new Text("Capacity Up", Font.TEMPESTA, true);
                    text2.setColor(Color.WHITE);
                    text2.setOutlineColor(Color.DARK_GRAY);
                    ns.addSprite(text2, (int)((ns.getWidth()-text2.getWidth())/2), ns.getHeight() + 2);
                }
                ns.addSprite(text, (int)((ns.getWidth()-text.getWidth())/2), ns.getHeight() + 2);


                Entity popupEntity = KennelDogDeltaPopupSystem.KennelDogDeltaPopup.createKennelDogDeltaPopup(world, overseer.dogDeltaPopupsQueued, targetKennelDogEntity, dogPos, dogW, ns, true);
                Update update = popupEntity.edit().create(Update.class);
                KennelDogDeltaPopupSystem kennelDogDeltaPopupSystem = world.getSystem(KennelDogDeltaPopupSystem.class);
                KennelDogDeltaPopupSystem.KennelDogDeltaPopup popup = popupEntity.getComponent(KennelDogDeltaPopupSystem.KennelDogDeltaPopup.class);
                popup.shouldUnfold = false;
                update.action = new Update.Action() {
                    float animTimer = 0;
                    // The fatigue bar switches to today's data about 0.367 s into the popup, using
                    // the same crossing test as the rest bar.
                    final float changeTime = 0.36666667f;

                    @Override
                    public void update(World world) {
                        if (kennelDogDeltaPopupSystem.getPopupTime(popup) > 0) {
                            float prevAnimTime = animTimer;
                            animTimer += world.delta;
                            if (prevAnimTime < changeTime && animTimer >= changeTime) {
                                fatigueBar.setFromDogData(currentDogData);
                            }
                        }
                    }
                };
                overseer.dogDeltaPopupsQueued++;
            }

            // A popup shows when skill points or cap experience change. "Cap Lvl Up" is added only
            // when the derived skill cap itself changes, so extra cap experience with no level
            // gain shows just the bar.
            boolean skillChanged = currentDogData.skillPoints != prevDogData.skillPoints
                    || currentDogData.skillCapExp != prevDogData.skillCapExp;
            boolean skillCapUp = DogDataUtils.getSkillCap(currentDogData.skillCapExp)
                    != DogDataUtils.getSkillCap(prevDogData.skillCapExp);
            if (skillChanged) {
                NestedSprite ns = new NestedSprite();
                SkillBar skillBar = new SkillBar(prevDogData);
                skillBar.setShowCapText(false);
                skillBar.setShowText(false);
                Text text = new Text("Skill", Font.TEMPESTA, true);
                text.setColor(CommonColor.MENU_LIGHT_ENTITY.get());
                text.setOutlineColor(CommonColor.MENU_DARK_ENTITY.get());
                // A clear 64 by 1 quad sets a minimum width of 64, so the bar and labels center
                // within at least 64 px. It also makes the skill bar sprite index 1.
                ns.addSprite(new Quad(64, 1, Color.CLEAR));
                ns.addSprite(skillBar, (int)((ns.getWidth()-skillBar.getWidth())/2), 0);
                if (skillCapUp) {
                    Text text2 = new Text("Cap Lvl Up", Font.TEMPESTA, true);
                    text2.setColor(Color.WHITE);
                    text2.setOutlineColor(Color.DARK_GRAY);
                    ns.addSprite(text2, (int)((ns.getWidth()-text2.getWidth())/2), ns.getHeight() + 2);
                }
                ns.addSprite(text, (int)((ns.getWidth()-text.getWidth())/2), ns.getHeight() + 2);

                Entity popupEntity = KennelDogDeltaPopupSystem.KennelDogDeltaPopup.createKennelDogDeltaPopup(world, overseer.dogDeltaPopupsQueued, targetKennelDogEntity, dogPos, dogW, ns, true);
                Update update = popupEntity.edit().create(Update.class);
                KennelDogDeltaPopupSystem kennelDogDeltaPopupSystem = world.getSystem(KennelDogDeltaPopupSystem.class);
                KennelDogDeltaPopupSystem.KennelDogDeltaPopup popup = popupEntity.getComponent(KennelDogDeltaPopupSystem.KennelDogDeltaPopup.class);
                popup.shouldUnfold = false;
                update.action = new Update.Action() {
                    float animTimer = 0;
                    final float changeTime = 0.35f;

                    @Override
                    public void update(World world) {
                        if (kennelDogDeltaPopupSystem.getPopupTime(popup) > 0) {
                            float prevAnimTime = animTimer;
                            animTimer += world.delta;
                            if (prevAnimTime < changeTime && animTimer >= changeTime) {
                                skillBar.setFromDogData(currentDogData);
                                // The bar's width can change with the new data, so sprite index 1,
                                // the skill bar after the spacer, is centered again.
                                ns.setSpriteX(1,(int)((ns.getWidth()-skillBar.getWidth())/2));
                            }
                        }
                    }
                };
                overseer.dogDeltaPopupsQueued++;
            }

            HappinessLevel happinessLevel = HappinessLevel.getHappinessLevel(currentDogData);
            HappinessLevel prevHappinessLevel = HappinessLevel.getHappinessLevel(prevDogData);
            if (happinessLevel != prevHappinessLevel) {
                // A higher enum ordinal counts as up. This popup is text only: a direction line,
                // then the level name in its icon color. It has no Update action.
                boolean up = happinessLevel.ordinal() > prevHappinessLevel.ordinal();
                com.df.dfgdxshared.display.Text.TextConfig textConfig = new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                textConfig.outlineColor = CommonColor.MENU_DARK_ENTITY.create();
                textConfig.fontColor = up ? CommonColor.GREEN_VAL.get(): CommonColor.RED_VAL.get();
                com.df.dfgdxshared.display.Text.TextSegment[] segments = new com.df.dfgdxshared.display.Text.TextSegment[2];
                segments[0] = new com.df.dfgdxshared.display.Text.TextSegment("Happiness " + (up ? "up":"dwn") + "\n", true);
                segments[1] = new com.df.dfgdxshared.display.Text.TextSegment(happinessLevel.getName(), happinessLevel.getOutlinedIconColor(), true);
                KennelDogDeltaPopupSystem.KennelDogDeltaPopup.createKennelDogDeltaPopup(world, overseer.dogDeltaPopupsQueued, targetKennelDogEntity, dogPos, dogW, textConfig, segments);
                overseer.dogDeltaPopupsQueued++;
            }
        }
    }

    private void processEndingMode(KennelOverseer overseer) {
        // The black quad's alpha rises in a straight line over 1/3 second. For example, at
        // stateTime 0.25 the alpha is 0.75.
        boolean done = overseer.stateTime > 1/3f;
        float fadeProg = Range.limit(overseer.stateTime/(1/3f), 0, 1);
        dMapper.get(tagManager.getEntity("FadeToBlack")).alpha = fadeProg;

        if (done) {
            TeamData teamData = SaveDataManager.get().getTeamData();
            int kennelSlots = teamData.kennelSlots;
            int addedOrdersSlots = teamData.kennelExpansionConstructionDays > 0 ? 2 : 0;
            // Slots needed are the kennel slots plus 2, plus another 2 while expansion
            // construction days remain. For example, 6 slots under construction need 10. A
            // different count, or any queued story journal entries, forces a full screen change.
            int slotsNeeded = addedOrdersSlots+kennelSlots+2;
            boolean needsRestart = overseer.kennelSlotCount != slotsNeeded || teamData.storyJournalQueue.size > 0;
            if (ScreenSelectionUtils.getNextScreen() == ScreenList.KENNEL && !needsRestart) {
                // An in-place restart goes to RESTARTING. On later frames that state fades out and
                // deletes the black quad left by this state.
                overseer.state = KennelOverseer.State.RESTARTING;

                // delete entities that need removal before creating new ones
                ImmutableBag<Entity> clearables = groupManager.getEntities("ClearOnKennelRestart");
                // Entities in the "ClearOnKennelRestart" group and the layout stack are cleared
                // before the per-day entities are created again, so old and new entities do not
                // mix.
                for (Entity e : clearables) {
                    e.deleteFromWorld();
                }

                layoutStackManagerSystem.clearAll();

                KennelScreen screen = (KennelScreen) ScreenManager.getInstance().getScreenInstance(ScreenList.KENNEL);
                screen.createPerDayEntities(world);
            } else {
                // Otherwise the kennel screen is disposed and the next screen is shown. That may
                // be the kennel again, built new.
                ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
                ScreenManager.getInstance().show(ScreenSelectionUtils.getNextScreen());
            }
        }
    }

    private static Entity createFadeToBlack(World world) {
        // Makes an 852 by 480 black quad at (-213, -120), starting at alpha 0 and layered at
        // ZList.UI_F. It is registered under the "FadeToBlack" tag that ending and restarting
        // modes look up.
        Entity fadeToBlack = world.createEntity();
        EntityEdit e = fadeToBlack.edit();

        Display display = e.create(Display.class);
        display.displayable = new Quad(852, 480, Color.BLACK);
        display.alpha = 0;
        display.z = ZList.UI_F;

        Position pos = e.create(Position.class);
        pos.set(-213, -120);

        world.getSystem(TagManager.class).register("FadeToBlack", fadeToBlack);
        return fadeToBlack;
    }

    @Wire
    public static class KennelFadableSystem extends IteratingSystem {
        ComponentMapper<KennelFadable> kfMapper;
        /**
         * Starts at -1 so the first check sees a change and processes.
         */
        private float prevFade = -1;
        private KennelOverseer overseer;

        public KennelFadableSystem() {
            super(Aspect.all(KennelFadable.class));
        }

        @Override
        protected boolean checkProcessing() {
            // The overseer is cached on first use. The entity tagged "KennelOverseer" must exist
            // by then.
            if (overseer == null) {
                overseer = world.getSystem(TagManager.class).getEntity("KennelOverseer").getComponent(KennelOverseer.class);
            }

            // linger on fade, unless it's in trailer mode and values are thus overriden anyway
            float lingerChange = 0.1f;
            // Fade moves 0.1 per frame toward destFade. For example, from 0.5 toward 1 it reads
            // 0.6, then 0.7, and so on, and Range.clamp bounds any overshoot.
            if (overseer.fade > overseer.destFade) {
                overseer.fade -= lingerChange;
            } else if (overseer.fade < overseer.destFade) {
                overseer.fade += lingerChange;
            }

            if (overseer.trailerMode) {
                overseer.fade = 0;
            }

            overseer.fade = Range.clamp(overseer.fade);

            // Entities are processed only on frames where the fade differs from the value saved at
            // the end of the last processed pass.
            return prevFade != overseer.fade;
        }

        @Override
        protected void process(int e) {
            // inserted can run before checkProcessing has cached the overseer. In that case the
            // entity gets fade 0.
            float fade = overseer == null ? 0 : overseer.fade;

            KennelFadable kf = kfMapper.get(e);
            kf.fade = fade;
            if (kf.action != null) kf.action.setFade(fade);
        }

        @Override
        protected void inserted(int e) {
            // A new fadable gets the current fade at once instead of waiting for the next change.
            process(e);
        }

        @Override
        protected void end() {
            // end runs only on frames that were processed, so the home button is selected on a
            // frame where the fade has changed and reached 1.
            if (overseer.fade == 1) {
                world.getSystem(ButtonsSystem.class).selectHomeButton();
            }
            prevFade = overseer.fade;
        }
    }
}
