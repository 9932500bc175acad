/*
 * Component that builds the near half of a crossbar finish line from five atlas sprites lit on
 * layer 1: a near post, a bar segment, and left, centre and right nubs. All five are grouped in
 * one NestedSprite at fixed offsets so they move and draw as a single piece.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class CrossbarFinishLineFore extends Component {
    public static final float NUB_LEFT_PERCENT = .3f, NUB_RIGHT_PERCENT = .7f;
    public static final int NUB_R = 2, NUB_C = 3, NUB_L = 4;
    public Sprite postSprite, barSegmentSprite, nubLSprite, nubCSprite, nubRSprite;
    public NestedSprite nestedSprite;

    public CrossbarFinishLineFore() {
        postSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-near-post", LightingScheme.LightLayer.LAYER1);
        nubRSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-nubR", LightingScheme.LightLayer.LAYER1);
        nubCSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-nubC", LightingScheme.LightLayer.LAYER1);
        nubLSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-nubL", LightingScheme.LightLayer.LAYER1);
        barSegmentSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-segmentR", LightingScheme.LightLayer.LAYER1);
        // Only the bar segment receives a zero origin here; the post and nubs keep their default
        // origin.
        barSegmentSprite.setOrigin(0, 0);

        nestedSprite = new NestedSprite();
        // Offsets are relative to the nested origin: the bar sits 156 up, the post 8 left at the
        // base, and the nubs 157 to 158 up, with the centre nub 3 and the left nub 12 to the left.
        nestedSprite.addSprite(barSegmentSprite, 0, 156);
        nestedSprite.addSprite(postSprite, -8, 0);
        nestedSprite.addSprite(nubRSprite, 0, 157);
        nestedSprite.addSprite(nubCSprite, -3, 158);
        nestedSprite.addSprite(nubLSprite, -12, 157);
    }
}
