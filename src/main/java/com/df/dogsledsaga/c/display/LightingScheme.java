/*
 * Artemis component holding tint colours for six layers, clouds and sky, with an optional name.
 * getByLayer maps a LightLayer to one of these colours, and set copies another scheme's values
 * into this scheme's existing Color objects, so anything holding those objects sees the change.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.enums.CommonColor;

import java.util.Locale;

public class LightingScheme extends Component {
    public Color layer1, layer2, layer3, layer4, layer5, layer6, clouds, sky;
    public String name;

    /**
     * Each layer and clouds get their own gray copy, so later set calls change these copies rather
     * than the shared Color.GRAY; sky comes from CommonColor.MENU_BG.create().
     */
    public LightingScheme() {
        layer1 = new Color(Color.GRAY);
        layer2 = new Color(Color.GRAY);
        layer3 = new Color(Color.GRAY);
        layer4 = new Color(Color.GRAY);
        layer5 = new Color(Color.GRAY);
        layer6 = new Color(Color.GRAY);
        clouds = new Color(Color.GRAY);
        sky = CommonColor.MENU_BG.create();
    }

    public LightingScheme(Color layer1, Color layer2, Color layer3, Color layer4, Color layer5, Color layer6, Color clouds, Color sky, String name) {
        this(layer1, layer2, layer3, layer4, layer5, layer6, clouds, sky);
        this.name = name;
    }

    /**
     * Stores the given Color objects themselves, not copies, so a later set on this scheme also
     * changes the caller's colours; name stays null here.
     */
    public LightingScheme(Color layer1, Color layer2, Color layer3, Color layer4, Color layer5, Color layer6, Color clouds, Color sky) {
        this.layer1 = layer1;
        this.layer2 = layer2;
        this.layer3 = layer3;
        this.layer4 = layer4;
        this.layer5 = layer5;
        this.layer6 = layer6;
        this.clouds = clouds;
        this.sky = sky;
    }

    /**
     * Returns the stored Color object itself, so changing the result changes this scheme; NONE
     * returns the shared Color.GRAY.
     */
    public Color getByLayer(LightLayer layer) {
        Color l = null;
        switch (layer) {
            case NONE: {
                l = Color.GRAY;
                break;
            }
            case LAYER1: {
                l = layer1;
                break;
            }
            case LAYER2: {
                l = layer2;
                break;
            }
            case LAYER3: {
                l = layer3;
                break;
            }
            case LAYER4: {
                l = layer4;
                break;
            }
            case LAYER5: {
                l = layer5;
                break;
            }
            case LAYER6: {
                l = layer6;
                break;
            }
            case CLOUDS: {
                l = clouds;
                break;
            }
            case SKY: {
                l = sky;
                break;
            }
            // LIGHTSOURCE is the only case that reads the name: any name containing fog in any
            // letter case, such as Morning FOG, yields layer3, while other names or a null name
            // yield gray; Locale.US keeps the lowercase check the same in every locale.
            case LIGHTSOURCE: {
                boolean isFog = name != null && name.toLowerCase(Locale.US).contains("fog");
                l = isFog ? layer3 : Color.GRAY;
            }
        }

        return l;
    }

    /**
     * Every colour field on both schemes must be non-null, since each is copied with Color.set;
     * the name is copied as a reference.
     */
    public void set(LightingScheme lightingScheme) {
        layer1.set(lightingScheme.layer1);
        layer2.set(lightingScheme.layer2);
        layer3.set(lightingScheme.layer3);
        layer4.set(lightingScheme.layer4);
        layer5.set(lightingScheme.layer5);
        layer6.set(lightingScheme.layer6);
        clouds.set(lightingScheme.clouds);
        sky.set(lightingScheme.sky);
        name = lightingScheme.name;
    }

    public enum LightLayer {
        NONE, LAYER1, LAYER2, LAYER3, LAYER4, LAYER5, LAYER6, CLOUDS, LIGHTSOURCE, SKY
    }
}
