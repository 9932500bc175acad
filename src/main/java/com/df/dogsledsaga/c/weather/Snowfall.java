/*
 * Artemis component that, when constructed, fills a list with a random number of snow flakes. Each
 * flake gets a random position and a terrain layer chosen by name.
 */
package com.df.dogsledsaga.c.weather;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.enums.TerrainLayerList;

public class Snowfall extends Component {
    public static class Flake {
        public float x, y;
        public TerrainLayerList layer;
        public Flake (float x, float y, TerrainLayerList layer) {
            this.x = x;
            this.y = y;
            this.layer = layer;
        }
    }
    public static final int FLAKE_COUNT = 600;
    public Array<Flake> flakes;

    public Snowfall () {

        // Pre-generate a bunch of snow particles
        int count = Rand.intRange(100, FLAKE_COUNT);
        flakes = new Array<Flake>(count);
        for (int i=0; i< count; i++) {
            float x = Rand.intRange(-213, 639);
            float y = Rand.intRange(-120, 360);
            // The constant name is built from a random integer, so valueOf throws
            // IllegalArgumentException if no L constant matches the number drawn.
            TerrainLayerList layer = TerrainLayerList.valueOf("L"+Rand.intRange(1, 4));
            Flake flake = new Flake(x, y, layer);
            flakes.add(flake);
        }
    }

}
