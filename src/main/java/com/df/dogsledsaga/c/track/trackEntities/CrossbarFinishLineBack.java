/*
 * Component that builds the back half of a crossbar finish line from three atlas sprites lit on
 * layer 2, a far post and two bar segments, and groups them in one NestedSprite for drawing.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class CrossbarFinishLineBack extends Component {
    public Sprite postSprite, barSegmentLSprite, barSegmentCSprite;
    public NestedSprite nestedSprite;

    public CrossbarFinishLineBack() {
        postSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-far-post", LightingScheme.LightLayer.LAYER2);
        barSegmentLSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-segmentL", LightingScheme.LightLayer.LAYER2);
        // The bar segments get a zero origin, so their offsets in the nested sprite position their
        // corner directly.
        barSegmentLSprite.setOrigin(0, 0);
        barSegmentCSprite = DogSledSaga.instance.atlasManager.createSprite("crossbar-finish-line-segmentC", LightingScheme.LightLayer.LAYER2);
        barSegmentCSprite.setOrigin(0, 0);

        nestedSprite = new NestedSprite();
        nestedSprite.addSprite(postSprite, -6, 0);
        // The segments sit 135 and 136 units above the nested origin, one unit apart, while the
        // post is shifted 6 units to the left.
        nestedSprite.addSprite(barSegmentLSprite, 0, 135);
        nestedSprite.addSprite(barSegmentCSprite, 0, 136);
    }
}
