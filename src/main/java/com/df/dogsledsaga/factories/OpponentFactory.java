/*
 * Creates one AI opponent team for a race. The finish time comes from the track length, the team
 * size, and a per-place speed ratio. The opponent also gets a random average speed and two ordered
 * checkpoints. The image is built as one nested sprite of ropes, a sled and a row of animated
 * dogs, and the team starts at a random distance behind the track's start. When the track has a
 * rival, the opponent in place 1 becomes that rival: it uses the rival's name, ratio and sled,
 * starts hidden, and is tagged "RivalOpponent".
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.Opponent;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.race.RivalOpponentSystem;
import com.df.dogsledsaga.utils.ColorUtils;

public class OpponentFactory {
    /**
     * Indexed by place, with index 0 used for the rival. A place outside 0 to 4 is out of range
     * for both arrays.
     */
    private static final String[] NAMES = {"rival", "first", "second", "third", "fourth"};
    private static final float[] SPEED_RATIOS = {1f, 0.995f, 0.968f, 0.919f, 0.85f}; // Their ratios

    public static Entity createOpponent(World world, int place, RaceTrack raceTrack) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        // Top speed grows with team size, 1.34 per dog.
        float topSpeed = (raceTrack.teamSize * 1.34f);
        float perfectTime = (raceTrack.screenLengths * GameRes.VIRTUAL_WIDTH) / topSpeed;
        boolean rival = (raceTrack.rival && place == 1);

        Opponent opponent = new Opponent();
        opponent.place = place;
        opponent.currentSpeedRatio = 1f;
        // A lower ratio means a longer finish. For example, place 2 takes perfectTime / 0.968,
        // which is about 1.033 times perfectTime.
        opponent.framesUntilFinish = (1f / SPEED_RATIOS[rival ? 0 : place]) * perfectTime;
        opponent.destPosition = raceTrack.startPos;
        opponent.avgSpeed = Rand.range(1.15f * topSpeed, 1.5f * topSpeed);
        opponent.firstCheckpoint = Rand.range(0.25f, 0.5f);
        // The second checkpoint is at least 0.1 past the first and no further than 0.8.
        opponent.secondCheckpoint = Rand.range(opponent.firstCheckpoint + 0.1f, 0.8f);
        opponent.speed = 0f;

        e.add(opponent);

        // The total width grows as the sled and each dog are added, so each next sprite is placed
        // right after the last one.
        float width = 0; // Running width of the sled and the dogs placed so far
        int dogGap = 3;

        Color lightColor = raceTrack.lightingScheme.layer3;
        NestedSprite ns = new NestedSprite();

        // Static ropes.
        Color ropeColor = new Color(0.6509804f, 0.57254905f, 0.3764706f, 1);
        ColorUtils.applyLight(ropeColor, lightColor);
        Quad ropeOne = new Quad(20, 1, ropeColor);
        ropeOne.setOrigin(0, 0.5f);
        // The first rope is 20 long and rotated 14 degrees around its left middle.
        ropeOne.setRotation(14);
        ns.addSprite(ropeOne, 34, 3);
        // The long rope spans the dogs, 31 per dog after the first. A team of 6 gets a rope 155
        // long.
        int ropeTwoLength = ((raceTrack.teamSize - 1) * 31);
        Quad ropeTwo = new Quad(ropeTwoLength, 1, ropeColor);
        ns.addSprite(ropeTwo, 55, 8);

        Sprite sled;
        if (rival) {
            sled = TextureAtlasManager.get().createSprite("opponent-sled-rival", LightingScheme.LightLayer.LAYER3);
        } else {
            NestedSprite sledNS = new NestedSprite();
            sled = sledNS;
            Sprite sledBase = DogSledSaga.instance.atlasManager.createSprite("opponent-l3-sled-base", LightingScheme.LightLayer.LAYER3);
            Sprite sledColorShift = DogSledSaga.instance.atlasManager.createSprite("opponent-l3-sled-colorShift-target", LightingScheme.LightLayer.LAYER3);
            sledNS.addSprite(sledBase);
            sledNS.addSprite(sledColorShift);

            // Set the sled color by place.
            Color color1;
            // Places 1 to 4 each get their own sled tint, and any other place gets white.
            switch (place) {
                case 1:
                    color1 = new Color(0.61960787f, 0.8235294f, 0.4117647f, 1f);
                    break;
                case 2:
                    color1 = new Color(0.8156863f, 0.74509805f, 0.29411766f, 1f);
                    break;
                case 3:
                    color1 = new Color(0.827451f, 0.5294118f, 0.21568628f, 1f);
                    break;
                case 4:
                    color1 = new Color(0.88235295f, 0.34117648f, 0.34117648f, 1f);
                    break;
                default:
                    color1 = Color.WHITE;
                    break;
            }

            if (ColorUtils.shouldApplyLightBeforeShift(lightColor)) {
                // Only light the color when the lighting scheme calls for it.
                ColorUtils.applyLight(color1, lightColor);
            }

            // Only the color-shift layer is tinted, and the base sled sprite keeps its own colors.
            sledColorShift.setColor(color1);
        }

        ns.addSprite(sled, 0, 0);
        width+=sled.getWidth();

        for (int i = 0; i < raceTrack.teamSize; i++) {
            NestedSprite dogNS = new NestedSprite();
            AnimatedSprite as = DogSledSaga.instance.atlasManager.createAnimatedSprite("opponent-l3-dog", LightingScheme.LightLayer.LAYER3);
            dogNS.addSprite(as);
            as.setFps(5f);
            // A random head start of up to 2 seconds keeps the dogs from running in step.
            as.advanceTime(Rand.range(2f));
            // The gap of 3 is added once after the sled, not between dogs, because width does not
            // include it.
            ns.addSprite(dogNS, dogGap + width, 0);
            width+=as.getWidth();
            opponent.dogASprites.add(as);
            opponent.dogNSs.add(dogNS);
        }

        Display display = e.create(Display.class);
        display.displayable = ns;
        display.z = ZList.OPPONENTS;

        Position position = e.create(Position.class);
        // The screen y is the top of layer L4, while the world position below is on layer L3.
        position.set(0, TerrainLayerList.L4.getTop());

        WorldPos worldPos = e.create(WorldPos.class);
        // Each opponent starts between 0 and 400 behind the track's start position.
        worldPos.set(raceTrack.startPos + Rand.intRange(-400, 0), 0, TerrainLayerList.L3);

        Racer racer = new Racer(NAMES[rival ? 0 : place]);
        e.add(racer);

        if (rival) {
            // The rival starts hidden. The tag lets RivalOpponentSystem and others find this one
            // entity.
            display.visible = false;
            e.create(RivalOpponentSystem.RivalOpponent.class);
            world.getSystem(TagManager.class).register("RivalOpponent", entity);
        }

        return entity;
    }


}
