/*
 * Holds the state for placing a run of buildings on a terrain layer, and defines the building
 * types that can be drawn there. The component stores spacing settings, a world-x progress marker,
 * an on/off flag and the current segment width, all seeded at construction. BuildingType gives
 * each building its atlas name, insets, spawn weight, optional tint and night-light sprite names.
 * Its getSprite turns a type plus track conditions into either one atlas sprite or a layered
 * NestedSprite with tint and lights.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class BuildingCluster extends Component {
  /**
   * The no-argument constructor leaves every field at its default, including a null layer.
   */
  public BuildingCluster() { }
  public BuildingCluster(TerrainLayer layer, float gapRatio, float minSegW, float maxSegW) {
    this.layer = layer;
    this.gapRatio = gapRatio;
    this.minSegW = minSegW;
    this.maxSegW = maxSegW;
    // Progress starts at the world x that matches screen x -213 on this layer, using the parallax
    // ratio for the layer's number.
    this.posProgress = WorldPosUtils.screenToWorldX(-213, 0, TerrainLayerList.getParallaxRationByNum(layer.number));
    this.clusterOn = false;
    // The first segment width is Rand.range over the two bounds, scaled by gapRatio. Bounds 20 and
    // 40 with a ratio of 0.5 give roughly 10 to 20.
    this.segmentWidth = Rand.range(minSegW, maxSegW) * gapRatio;
  }


  public float gapRatio;
  public float minSegW;
  public float maxSegW;
  public float posProgress; // Note: this representation is in world coords, already adjusted for the layer's parallax.
  public TerrainLayer layer;
  public boolean clusterOn;
  public float segmentWidth;

  /**
   * Each constant supplies its atlas name, left and right insets, a chance weight and colour-shift
   * data. The night-light name arrays are filled on first request and then cached in that
   * constant's fields.
   */
  public enum BuildingType {
    SAGE (){
      public String getName() { return "sage"; }
      public int getInsetL() { return 1; }
      public int getInsetR() { return 1; }
      public boolean hasColorShift() {return true;}
      public Color getColorShiftColor() {
        final Color color;
        // Picks one of six fixed tints; any other value from Rand.intRange falls to the default
        // and returns null. A new Color is built on each call, so changing it affects no other
        // building.
        switch (Rand.intRange(1, 6)) {
          case 1:
            color = new Color(0.9098039f, 0.9137255f, 0.85490197f, 1f);
            break;
          case 2:
            color = new Color(0.56078434f, 0.40784314f, 0.30980393f, 1f);
            break;
          case 3:
            color = new Color(0.59607846f, 0.53333336f, 0.37254903f, 1f);
            break;
          case 4:
            color = new Color(0.88235295f, 0.85490197f, 0.72156864f, 1f);
            break;
          case 5:
            color = new Color(0.7176471f, 0.5803922f, 0.46666667f, 1f);
            break;
          case 6:
            color = new Color(0.6156863f, 0.64705884f, 0.4862745f, 1f);
            break;
          default: color = null;break;
        }
        return color;
      }
      public int chance() { return 12; }
      public String[] getOptionalNiteLites() {
        // The first call fills the cache with five names, nitelite0 to nitelite4, under this
        // type's prefix; later calls return the same array.
        if (optionalNiteLites == null) { optionalNiteLites = generateNiteLiteList(this, 5, true); }
        return super.getOptionalNiteLites();
      }
    },
    WIDER (){
      public String getName() { return "wider"; }
      public int getInsetL() { return 2; }
      public int getInsetR() { return 2; }
      public boolean hasColorShift() {return true;}
      public Color getColorShiftColor() {
        final Color color;
        switch (Rand.intRange(1, 6)) {
          case 1:
            color = new Color(0.8117647f, 0.7607843f, 0.654902f, 1f);
            break;
          case 2:
            color = new Color(0.75686276f, 0.74509805f, 0.7019608f, 1f);
            break;
          case 3:
            color = new Color(0.64705884f, 0.6509804f, 0.5019608f, 1f);
            break;
          case 4:
            color = new Color(0.69803923f, 0.7411765f, 0.6431373f, 1f);
            break;
          case 5:
            color = new Color(0.6745098f, 0.7294118f, 0.7294118f, 1f);
            break;
          case 6:
            color = new Color(0.85882354f, 0.81960785f, 0.78431374f, 1f);
            break;
          default: color = null;break;
        }
        return color;
      }
      public int chance() { return 10; }
      public String[] getOptionalNiteLites() {
        if (optionalNiteLites == null) { optionalNiteLites = generateNiteLiteList(this, 4, true); }
        return super.getOptionalNiteLites();
      }
    },
    MILTYS (){
      public String getName() { return "miltys"; }
      public int getInsetL() { return 2; }
      public int getInsetR() { return 2; }
      public boolean hasColorShift() {return true;}
      public Color getColorShiftColor() {
        final Color color;
        switch (Rand.intRange(1, 6)) {
          case 1:
            color = new Color(0.78431374f, 0.6156863f, 0.3764706f, 1f);
            break;
          case 2:
            color = new Color(0.7529412f, 0.7137255f, 0.45490196f, 1f);
            break;
          case 3:
            color = new Color(0.67058825f, 0.57254905f, 0.43137255f, 1f);
            break;
          case 4:
            color = new Color(0.6039216f, 0.43529412f, 0.34117648f, 1f);
            break;
          case 5:
            color = new Color(1f, 1f, 1f, 1f);
            break;
          case 6:
            color = new Color(0.5568628f, 0.5411765f, 0.5764706f, 1f);
            break;
          default: color = null;break;
        }
        return color;
      }
      public int chance() { return 5; }
      public String[] getOptionalNiteLites() {
        if (optionalNiteLites == null) { optionalNiteLites = generateNiteLiteList(this, 5, true); }
        return super.getOptionalNiteLites();
      }
    },
    HORSFALLS (){
      public String getName() { return "horsfalls"; }
      public int getInsetL() { return 2; }
      public int getInsetR() { return 6; }
      // Without a colour shift, getSprite uses the plain building sprite as the base layer.
      public boolean hasColorShift() {return false;}
      public Color getColorShiftColor() {return null;}
      public int chance() { return 1; }
      public String[] getOptionalNiteLites() {
        if (optionalNiteLites == null) { optionalNiteLites = generateNiteLiteList(this, 10,true); }
        return super.getOptionalNiteLites();
      }
    },
    ALBANY (){
      public String getName() { return "albany"; }
      public int getInsetL() { return 1; }
      public int getInsetR() { return 1; }
      public boolean hasColorShift() {return false;}
      public Color getColorShiftColor() {return null;}
      public int chance() { return 3; }
      public String[] getOptionalNiteLites() {
        if (optionalNiteLites == null) { optionalNiteLites = generateNiteLiteList(this, 9, true); }
        return super.getOptionalNiteLites();
      }
      // ALBANY is the only type here with required lights: two names ending in -nitelite-required0
      // and -nitelite-required1, added every night.
      public String[] getRequiredNiteLites() {
        if (requiredNiteLites == null) { requiredNiteLites = generateNiteLiteList(this, 2, false); }
        return super.getRequiredNiteLites();
      }
    };

    /**
     * Builds count names from a shared prefix plus an index. ALBANY with count 2 and optional
     * false gives terrain4-building-albany-nitelite-required0 and
     * terrain4-building-albany-nitelite-required1, while optional lists drop the -required part. A
     * count of zero gives an empty array.
     */
    private static String[] generateNiteLiteList(BuildingType type, int count, boolean optional) {
      final String prefix = "terrain4-building-" + type.getName() + "-nitelite" + (optional ? "" : "-required");
      final String[] strings = new String[count];
      for (int i = 0; i < count; i++) {
        strings[i] = prefix + i;
      }
      return strings;
    }

    /**
     * Both arrays stay null until the owning constant's getter fills them. Types that do not
     * override a getter keep null, which getSprite treats as having no such lights.
     */
    protected String[] optionalNiteLites;
    protected String[] requiredNiteLites;
    public abstract String getName();
    public abstract int getInsetL();
    public abstract int getInsetR();
    public abstract boolean hasColorShift();
    public abstract Color getColorShiftColor();
    public abstract int chance();
    /**
     * The base getters return the cached field as it is, so for types without an override they
     * return null.
     */
    public String[] getOptionalNiteLites() { return optionalNiteLites; }
    public String[] getRequiredNiteLites() { return requiredNiteLites; }
    /**
     * No type here overrides this, so it is true for every one of them.
     */
    public boolean hasXmas() { return true; }
    /**
     * One builder per constant. It is reset at each getSprite call and used only to build the
     * plain sprite's name.
     */
    com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
    /**
     * Returns a new sprite for this type under the given track's night and xmas flags; a null
     * track counts as neither night nor xmas.
     */
    public Sprite getSprite(RaceTrack raceTrack, LightingScheme.LightLayer lightLayer) {
      final boolean nite =  (raceTrack != null && raceTrack.night);
      final boolean xmas =  (raceTrack != null && raceTrack.xmas);

      final Sprite sprite;

      sb.setLength(0);
      // The single plain sprite is used only when the type has no colour shift and either it is
      // not night or the type has no lights and no xmas. Since hasXmas is true for every type
      // here, night always takes the layered path.
      if ((!nite || (getOptionalNiteLites() == null && getRequiredNiteLites() == null && !hasXmas())) && !hasColorShift()) {
        sb.append("terrain4-building-").append(getName());
        sprite = DogSledSaga.instance.atlasManager.createSprite(sb.toString(), lightLayer);
      } else {
        final NestedSprite ns;
        sprite = ns = new NestedSprite();
        // Colour-shifting types draw a base sprite and then a target sprite tinted with a random
        // colour from getColorShiftColor. This path reads raceTrack.lightingScheme to get the
        // layer's light colour.
        if (hasColorShift()) {
          ns.addSprite(DogSledSaga.instance.atlasManager.createSprite("terrain4-building-" + getName() + "-colorShift-base", lightLayer));
          final Sprite colorShiftTarget = DogSledSaga.instance.atlasManager.createSprite("terrain4-building-" + getName() + "-colorShift-target", lightLayer);
          final Color lightColor = raceTrack.lightingScheme.getByLayer(lightLayer);
          final Color colorShiftColor = getColorShiftColor();
          // When shouldApplyLightBeforeShift accepts the layer light, applyLight combines that
          // light into the new tint before the tint is set on the target.
          if (ColorUtils.shouldApplyLightBeforeShift(lightColor)) {
            ColorUtils.applyLight(colorShiftColor, lightColor);
          }
          colorShiftTarget.setColor(colorShiftColor);
          ns.addSprite(colorShiftTarget);
        } else {
          ns.addSprite(DogSledSaga.instance.atlasManager.createSprite("terrain4-building-" + getName(), lightLayer));
        }
        // Night lights are added after the base layers and use the LIGHTSOURCE layer rather than
        // the given lightLayer.
        if (nite) {
          if (getOptionalNiteLites() != null) {
            for (String niteLiteName : getOptionalNiteLites()) {
              // Each optional light is kept or dropped on its own by Rand.chance(), so the set of
              // lights varies from building to building.
              if (Rand.chance()) {
                final Sprite nightLight = DogSledSaga.instance.atlasManager.createSprite(niteLiteName, LightingScheme.LightLayer.LIGHTSOURCE);
                ns.addSprite(nightLight);
              }
            }
          }
          if (getRequiredNiteLites() != null) {
            for (String niteLiteName : getRequiredNiteLites()) {
              final Sprite nightLight = DogSledSaga.instance.atlasManager.createSprite(niteLiteName, LightingScheme.LightLayer.LIGHTSOURCE);
              ns.addSprite(nightLight);
            }
          }
          // On xmas tracks an extra xmas light is added when Rand.chance(0.67f) passes; this is
          // checked only at night.
          if (xmas && hasXmas() && Rand.chance(0.67f)) {
            final Sprite xmasLight = DogSledSaga.instance.atlasManager.createSprite("terrain4-building-" + getName() + "-nitelite-xmas", LightingScheme.LightLayer.LIGHTSOURCE);
            ns.addSprite(xmasLight);
          }
        }
      }

      return sprite;
    }
  }
}
