/*
 * Artemis component that switches a sprite between three atlas regions for left, centre and right
 * views. The constructor looks up regions named name_l, name_c and name_r, picks a Perspective
 * from the start position, and sets the sprite to that region; the no-argument form leaves regions
 * and the sprite unset.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.Component;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;

public class PerspectiveSwitcher extends Component {
    public Array<TextureAtlas.AtlasRegion> regions;
    public Sprite targetSprite;
    public Perspective currentPerspective;

    public PerspectiveSwitcher() {
    }

    public PerspectiveSwitcher(Sprite targetSprite, String name, float startPos) {
        this.targetSprite = targetSprite;
        regions = new Array<>();
        // Regions are added in enum order, so list index i matches Perspective ordinal i, which
        // the setRegion call below relies on.
        for (int i = 0; i < 3; i++) {
            String thisNameString = name + "_" + Perspective.values()[i].toString();
            TextureAtlas.AtlasRegion region = DogSledSaga.instance.atlasManager.findRegion(thisNameString);
            regions.add(region);
        }
        // Each max is an inclusive upper bound: e.g. 0.5 gives c, exactly 0.4 gives l, and 0.7
        // gives r; values above 1 also give r, since r's max is never checked.
        if (startPos > Perspective.c.getMax()) {
            currentPerspective = Perspective.r;
        } else if (startPos > Perspective.l.getMax()) {
            currentPerspective = Perspective.c;
        } else {
            currentPerspective = Perspective.l;
        }
        targetSprite.setRegion(regions.get(currentPerspective.ordinal()));
    }

    public enum Perspective {
        l(0.4f), c(0.6f), r(1f);
        private float max;

        Perspective(float max) {
            this.max = max;
        }

        public float getMax() {
            return max;
        }
    }
}
