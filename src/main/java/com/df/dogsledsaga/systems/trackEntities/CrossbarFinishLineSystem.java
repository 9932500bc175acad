/*
 * Reshapes the bars of a crossbar finish line so they appear to swing in perspective as it scrolls
 * past. For each entity, processEntities turns its world x into a screen-relative x using the
 * terrain camera. It derives a left end and a right end that move at different rates and hands
 * their gap and direction to processBack or processFore. The back part scales its left and centre
 * bar segments; the fore part scales the right segment and shows one of three nubs by where the
 * right end lands on screen.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.artemis.utils.IntBag;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.track.trackEntities.CrossbarFinishLineBack;
import com.df.dogsledsaga.c.track.trackEntities.CrossbarFinishLineFore;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableSystem;

public class CrossbarFinishLineSystem extends GamePausableSystem {

    ComponentMapper<CrossbarFinishLineBack> bMapper;
    ComponentMapper<CrossbarFinishLineFore> fMapper;
    ComponentMapper<WorldPos> tpMapper;

    private TerrainCamera terrainCam;

    public CrossbarFinishLineSystem(IPausableScreen raceScreen) {
        super(Aspect.one(CrossbarFinishLineFore.class, CrossbarFinishLineBack.class), raceScreen);
    }

    @Override
    protected void begin() {
        // Looked up once on the first frame; an entity tagged Terrain with a TerrainCamera must
        // exist by then.
        if (terrainCam == null) {
            terrainCam = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
        }
    }

    @Override
    protected void processEntities(IntBag entities) {
        int[] ents = entities.getData();
        int e, i;
        for (i = 0; i < entities.size(); i++) {
            e = ents[i];
            WorldPos wp = tpMapper.get(e);
            CrossbarFinishLineBack bMoveable = bMapper.get(e);
            CrossbarFinishLineFore fMoveable = fMapper.get(e);

            float x = wp.x - terrainCam.x;

            // The right end moves 1.5 times as fast as the left, so the bar length is half of |x|:
            // x = 100 gives ends 313 and 363, arc 50, dir 1; x = -100 gives ends 113 and 63, arc
            // 50, dir -1.
            float endLeft    =    x + 213;
            float endRight   =  1.5f * x + 213;

            float arc = Math.abs(endRight - endLeft);
            float dir = (endRight > endLeft) ? 1 : -1;

            if (Range.check(endLeft, -213, 427 + 212)) {
                // Aspect.one guarantees at least one of the two components; an entity carrying
                // both is handled as back only.
                if (bMoveable != null) {
                    processBack(bMoveable, arc, dir);
                } else {
                    processFore(fMoveable, endRight, arc, dir);
                }
            }
        }
    }

    private void processBack(CrossbarFinishLineBack bMoveable, float arc, float dir) {
        // The three segments take 25, 30 and 45 percent of arc, each rounded up; a negative dir
        // makes the scale negative and mirrors them.
        int barSegmentL = (int) (Math.ceil(0.25f * arc) * dir);
        bMoveable.barSegmentLSprite.setScale(barSegmentL, 1);
        bMoveable.barSegmentCSprite.setScale((float) (Math.ceil(0.3f * arc) * dir), 1);

        bMoveable.nestedSprite.setSpriteX(2, barSegmentL);
    }

    private void processFore(CrossbarFinishLineFore fMoveable, float endRight, float arc, float dir) {
        int barSegmentR = (int) (Math.ceil(0.45f * arc) * dir);
        fMoveable.nestedSprite.setSpriteX(0, -barSegmentR);
        fMoveable.barSegmentSprite.setScale(barSegmentR, 1);

        fMoveable.nestedSprite.setSpriteVisible(CrossbarFinishLineFore.NUB_R, false);
        fMoveable.nestedSprite.setSpriteVisible(CrossbarFinishLineFore.NUB_C, false);
        fMoveable.nestedSprite.setSpriteVisible(CrossbarFinishLineFore.NUB_L, false);

        // The 426 screen width splits into bands: endRight above 298.2 shows the right nub, above
        // 127.8 the centre nub, and otherwise the left nub, each moved across its own x range as
        // endRight crosses its band.
        if(endRight > 0.7f*426) {
            fMoveable.nestedSprite.setSpriteVisible(CrossbarFinishLineFore.NUB_R, true);
            float x = Range.toRange(
                    Range.toScale(Range.limit(endRight, 0, 426)/426, 0.7f, 1),
                    -2, 4);
            fMoveable.nestedSprite.setSpriteX(CrossbarFinishLineFore.NUB_R, x);
        } else if(endRight > 0.3f*426){
            fMoveable.nestedSprite.setSpriteVisible(CrossbarFinishLineFore.NUB_C, true);
            float x = Range.toRange(
                    Range.toScale(endRight/426, 0.3f, 0.7f),
                    -14, 3);
            fMoveable.nestedSprite.setSpriteX(CrossbarFinishLineFore.NUB_C, x);
        } else {
            fMoveable.nestedSprite.setSpriteVisible(CrossbarFinishLineFore.NUB_L, true);
            float x = Range.toRange(
                    Range.toScale(Range.limit(endRight, 0, 426)/426, 0, 0.3f),
                    -16, -11);
            fMoveable.nestedSprite.setSpriteX(CrossbarFinishLineFore.NUB_L, x);
        }
    }

    @Override
    protected boolean checkProcessing() {
        // This override reports true on every call, so processing is never skipped by this check.
        return true;
    }
}
