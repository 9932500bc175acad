/*
 * Component for restock points: it holds positions, an auto-placement spacing of 2130, and full
 * and empty sprites lit on layer 2 inside one NestedSprite. A new component starts with full set
 * to true.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Restock extends Component {
    public float autoPlaceSpacing =  2130;
    public FloatArray positions;
    public NestedSprite ns;
    public Sprite emptySprite, fullSprite;
    public boolean full, autoPlace;

    public Restock() {
        ns = new NestedSprite();
        fullSprite = DogSledSaga.instance.atlasManager.createSprite("restock-full", LightingScheme.LightLayer.LAYER2);
        emptySprite = DogSledSaga.instance.atlasManager.createSprite("restock-empty", LightingScheme.LightLayer.LAYER2);
        // Both sprites are added at the nested origin with no offset, the empty one first.
        ns.addSprite(emptySprite);
        ns.addSprite(fullSprite);
        full = true;
    }
}
