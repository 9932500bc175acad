/*
 * Rope between two anchors, split into segmentCount segments. Its vertex positions and their
 * previous positions are stored side by side, along with snag and tangle timing and sprite
 * storage.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;
import com.artemis.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;

public class Rope extends Component {
    /**
     * Static but not final, so these flash durations can be changed at runtime; the tangle flash
     * lasts .4 / 1.5, about 0.267.
     */
    public static float TANGLE_FLASH_DUR = .4f / 1.5f;
    public static float SNAG_FLASH_DUR = .4f;

    public RopeAnchor from, to;
    public Vector2 tanglePoint;
    public float length;
    public float snagAnimTimer, snagFlashTime;
    public Entity fromDogEntity, toDogEntity;
    public float slackPercent;
    public int segmentCount;
    public NestedSprite ns;
    public float snagTime;
    public Array<Vector2> vertices;
    public Array<Vector2> verticesPrev;
    public Array<NestedSprite> segmentNSArray;
    public Array<Quad> outlinesArray;

    public Rope(RopeAnchor fromAnchor, RopeAnchor toAnchor, int segmentCount,
                float length) {
        this.from = fromAnchor;
        this.to = toAnchor;
        this.segmentCount = segmentCount;
        this.length = length;
        // One vertex per segment end, so 4 segments give 5 vertices, and verticesPrev matches
        // index for index; the sprite and outline arrays get capacity only and start empty.
        vertices = new Array<> (segmentCount + 1);
        verticesPrev = new Array<> (segmentCount + 1);
        for (int i = 0; i < segmentCount + 1; i++) {
            vertices.add (new Vector2 ());
            verticesPrev.add (new Vector2 ());
        }
        segmentNSArray = new Array<NestedSprite> (segmentCount);
        outlinesArray = new Array<Quad> (segmentCount);
    }

    public Rope() {}
}
