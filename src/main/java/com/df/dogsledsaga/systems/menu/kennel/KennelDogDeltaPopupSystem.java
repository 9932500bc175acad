/*
 * Animates queued kennel popups over a dog: each popup follows a target position, unfolds, rises
 * and fades in, holds, then fades out and deletes itself. A popup's own clock is its accumulated
 * time minus its index times one full animation length, so popups with a higher index wait their
 * turn. While a button layer other than 0 is current, the clocks of waiting popups stop advancing.
 * When a popup starts with no dog selected and the overseer not yet panned, the camera target
 * moves to it; when it finishes, the overseer's queued count drops.
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.utils.WorldPosUtils;

@Wire
public class KennelDogDeltaPopupSystem extends EntityProcessingSystem {
    ComponentMapper<Position> pMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<KennelDogDeltaPopup> kddpMapper;
    ButtonsSystem buttonsSystem;
    TagManager tagManager;
    private KennelOverseer overseer;
    /**
     * Held once, so the per-frame loop does not allocate a new array through values().
     */
    private KennelDogDeltaPopup.AnimState[] animStates = KennelDogDeltaPopup.AnimState.values();


    @SuppressWarnings("unchecked")
    public KennelDogDeltaPopupSystem() {
        super(Aspect.all(KennelDogDeltaPopup.class));
    }

    @Override
    protected boolean checkProcessing() {
        // Looked up only on the first check, so an entity tagged KennelOverseer must exist before
        // this system first runs; processing is never skipped.
        if (overseer == null)
            overseer = tagManager.getEntity("KennelOverseer").getComponent(KennelOverseer.class);
        return true;
    }

    @Override
    protected void process(Entity e) {
        KennelDogDeltaPopup dogDeltaPopup = kddpMapper.get(e);
        // A popup whose clock is already running keeps advancing even with an overlay open, so it
        // finishes its animation; waiting popups pause instead.
        boolean wasActive = getPopupTime(dogDeltaPopup) > 0;
        boolean isOverlayActive = buttonsSystem.getCurrentLayer() != 0;
        if (wasActive || !isOverlayActive) {
            dogDeltaPopup.time += world.delta;
        }
        float time = getPopupTime(dogDeltaPopup);

        if (time > 0) {

            // != and == share precedence and group left to right, so this reads (selectedDogIdx !=
            // -1) == false, meaning no dog is selected, on the first frame the clock passes 0.
            if (!wasActive && overseer.selectedDogIdx != -1 == false) {

                if (!overseer.hasPanned) {

                    Position dogPos = pMapper.get(e);
                    TerrainCamera tCam = tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
                    WorldPos camWorldPos = wpMapper.get(tagManager.getEntity("CameraTarget"));

                    // pan the camera to the popup's dog as the popup starts
                    camWorldPos.x = WorldPosUtils.screenToWorldX(dogPos.x + 32, tCam.x, TerrainLayerList.L2.getParallaxRatio());

                }



            }

            Display d = dMapper.get(e);
            for (KennelDogDeltaPopup.AnimState animState : animStates) {
                if (animState.isActive(time)) {

                    d.visible = true;
                    // Progress is taken one frame ahead of the clock that isActive checks. UNFOLD,
                    // RISE and FADE_IN all begin at 0. From 20/60 s to 38/60 s no state is active,
                    // so the display holds its last values.
                    float prog = animState.getProg(world.delta + time);
                    switch (animState) {
                        case UNFOLD:
                            if (dogDeltaPopup.shouldUnfold) d.displayable.setScale(Interpolation.pow3.apply(prog), 1f);
                            break;
                        case RISE:
                            // Moves the pivot from 0 to -12 pixels as RISE runs, truncated to
                            // whole pixels.
                            d.pivotY = -(((int) Interpolation.pow2Out.apply(0, 24f / 2, prog)));
                            break;
                        case FADE_IN:
                            d.alpha = Interpolation.fade.apply(prog);
                            break;
                        case FADE_OUT:
                            d.alpha = Interpolation.fade.apply(1f, 0f, prog);
                            break;
                    }


                }
            }
            // FADE_OUT ends at 44/60 s on the popup's own clock.
            if (KennelDogDeltaPopup.AnimState.FADE_OUT.isEnded(time)) {
                e.deleteFromWorld();
                overseer.dogDeltaPopupsQueued--;
            }
        }


    }


    public float getPopupTime(KennelDogDeltaPopup dogDeltaPopup) {
        // The total time is 44/60 s, so the popup with index 2 starts once its accumulated time
        // passes 88/60 s, about 1.47 s. Until then this value is not positive, and process only
        // advances the clock.
        return dogDeltaPopup.time - dogDeltaPopup.index * KennelDogDeltaPopup.AnimState.getTotalTime();
    }



    public static class KennelDogDeltaPopup extends Component {

        public int index;
        public int targetEntityID; // the dog we want to follow
        public float time;
        public boolean shouldUnfold = true;


        public static final int holdFrames = 20, riseFrames = 18;

        /**
         * Wraps the text segments in a Text displayable and builds the popup with antiTarget
         * false.
         */
        public static Entity createKennelDogDeltaPopup(World world, int index, Entity targetEntity, Position targetPosition, float offX, Text.TextConfig textConfig, Text.TextSegment... segments) {
            return createKennelDogDeltaPopup(world, index, targetEntity, targetPosition, offX, new com.df.dogsledsaga.display.displayables.Text(textConfig, segments), false);
        }

        public static Entity createKennelDogDeltaPopup(World world, int index, Entity targetEntity, Position targetPosition, float offX, IDisplayable displayable, boolean antiTarget) {
            Entity e = world.createEntity();
            EntityEdit edit = e.edit();
            KennelDogDeltaPopup comp = edit.create(KennelDogDeltaPopup.class);
            comp.index = index;
            comp.targetEntityID = targetEntity.getId();

            Display d = edit.create(Display.class);
            d.displayable = displayable;
            d.z = ZList.UI_C;
            d.visible = false;

            // Left at its defaults here; process reads it as the dog position for the camera pan.
            edit.create(Position.class);

            ParentPosition p = edit.create(ParentPosition.class);
            p.position = targetPosition;
            // Half of offX, shifted left by half the displayable's width when antiTarget is set:
            // offX 40 and width 30 give 20 - 15 = 5.
            p.xOffset = (int) (offX / 2f - (antiTarget ? displayable.getWidth() / 2f : 0));
            p.yOffset = 32;
            world.getSystem(GroupManager.class).add(e, "ClearOnKennelRestart");
            return e;
        }


        public static enum AnimState {
            /**
             * Start and duration in seconds, counted in frames at 60 per second. FADE_OUT starts
             * after the hold and rise frames, at (20 + 18) / 60 s.
             */
            UNFOLD(0f, 20f / 60f),
            RISE(0f, riseFrames / 60f),
            FADE_IN(0f, 4f / 60f),
            FADE_OUT((holdFrames + riseFrames) / 60f, 6f / 60f) ;


            static float totalTime;

            float start, dur;

            AnimState(float start, float dur) {
                this.start = start;
                this.dur = dur;
            }

            public float getProg(float time) {
                // For RISE, time 9/60 s gives 0.5; times before the start or past the end are
                // limited to 0 or 1.
                return Range.limit(Range.toScale(time, start, start + dur), 0f, 1f);
            }
            public boolean isActive(float time) {
                return Range.check(time, start, start + dur, false, true);
            }
            public boolean isEnded(float time) {
                // True from start + dur onward, including a time exactly at the end.
                return !(time < start + dur);
            }

            public static float getTotalTime() {
                // Computed on the first call as the latest end over all states, 44/60 s, and
                // reused afterwards; that end is never 0, so the loop runs only once.
                if (totalTime == 0f) {
                    for (AnimState animState : values()) {
                        totalTime = Math.max(animState.start + animState.dur, totalTime);
                    }
                }

                return totalTime;
            }
        }


    }

}
