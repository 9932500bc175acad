/*
 * Builds the thrown food entity and the crumbs it breaks into. createFood gives the food a screen
 * and world position on terrain layer L2, a bone sprite (the holiday bone when the team data's
 * date counts as Christmas), and a Food component whose horizontal speed and vertical launch
 * values are worked out so the arc peaks at the given height and comes down after the given
 * distance. createCrumbs makes a burst of small lit squares at one world point, either in a random
 * spray or in an even star pattern.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.CameraFlashTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.food.Crumb;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.c.track.DeleteAfterPassed;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class FoodFactory {

    public static final float BASE_SPEED = 2.8f; // Speed with 0 wind on the food
    /**
     * With windSpeed above about 2.67, 1.05 times the wind reaches BASE_SPEED and vX drops to zero
     * or below.
     */
    private static final float WIND_RATIO = 1.05f; // Share of the wind speed taken off the food's horizontal speed.

    /**
     * dist is how far the food travels horizontally from startX, height is the peak of the arc,
     * and windSpeed slows the food.
     */
    public static Entity createFood(World world, TerrainCamera camera, float dist, float height, float startX, float startY, float windSpeed) {
        Entity e = world.createEntity();


        Position position = e.edit().create(Position.class);
        position.set(startX, startY);

        WorldPos worldPos = e.edit().create(WorldPos.class);
        // The world position is derived from the screen position and the camera, so the camera has
        // to be placed before this is called.
        WorldPosUtils.setupWorldPosFromScreenPos(worldPos, position, camera, TerrainLayerList.L2);

        boolean isXmas = DateUtils.isXmas(SaveDataManager.get().getTeamData());

        AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(isXmas ? "bone-xmas" : "bone", LightingScheme.LightLayer.LAYER2);
        aSprite.setFps(15);

        Display display = e.edit().create(Display.class);
        display.displayable = aSprite;
        display.z = ZList.FOOD;
        // Uses half the sprite width for both pivots.
        display.pivotX = display.pivotY = aSprite.getWidth() / 2;

        Food food = e.edit().create(Food.class);

        // The landing point is kept as an absolute x, not as a distance.
        food.xDest = dist + startX;
        food.height = height;
        food.animatedSprite = aSprite;
        food.vX = (BASE_SPEED - WIND_RATIO * windSpeed) * RenderableScreen.FPS;
        // Time is in the same unit that vX is measured against, so totalT is the flight time of
        // the whole arc.
        float totalT = dist / food.vX; // The total time that the arc (x direction) takes
        // Under constant acceleration dVY, starting with vY, this pair gives a peak of exactly
        // height at midT and a return to the start y at totalT. For example, with height 10 and
        // totalT 2, dVY is -20 and vY is 20, so at t=1 the food is at 20 - 10 = 10.
        food.dVY = -8f * height / (totalT * totalT);
        float midT = totalT / 2f; // The time from peak to floor
        // This works out to 4 * height / totalT.
        food.vY = (height / midT) - (food.dVY * midT) / 2f;


        e.edit().add(new FollowsTeam());

        // The "food" group lets other systems look up every food entity in flight.
        world.getSystem(GroupManager.class).add(e, "food");

        return e;
    }


    /**
     * Returns the crumb entities. x and y are a world point on layer L2, and camera is used to get
     * their first screen position.
     */
    public static Array<Entity> createCrumbs(World world, TerrainCamera camera, boolean star, float x, float y) {

        // Star mode needs an even count so that points and inner corners alternate.
        int count;
        if (star) {
            count = 10;
        } else {
            count = 8;
        }
        Array<Entity> entities = new Array<>(count);

        float angleOffset = Rand.range(360f); // For cool symmetrical crumbs.

        for (int i=0; i < count; i++) {
            Entity e = world.createEntity();

            Crumb crumb = e.edit().create(Crumb.class);
            crumb.starMode = star;

            float v;
            float angle;
            if (star) {
                // Even indices are the star's points and fly at twice the speed of the odd, inner
                // ones.
                boolean point = (i%2 == 0);
                if (point)
                    v = 1.4f;
                else
                    v = 0.7f;
                // Ten crumbs at 36 degrees apart cover a full circle, and the shared random offset
                // turns the whole star.
                angle = (36 * i) + angleOffset;
            } else {
                // Outside star mode, each crumb gets its own random speed and direction.
                v = Rand.range(0.39999998f, 1.4f);
                angle = Rand.range(360f);
            }
            crumb.vX = MathUtils.cosDeg(angle) * v;
            crumb.vY = MathUtils.sinDeg(angle) * v;

            // Each crumb gets its own ground line a few units below zero.
            crumb.groundY = Rand.intRange(-8, -2);

            // Clamps the start so a crumb never begins at or below its own ground. For example,
            // with groundY -5 and y -10, the crumb starts at -4.
            float limitedY = Math.max(crumb.groundY + 1, y);
            float screenX = WorldPosUtils.worldToScreenX(x, camera.x, TerrainLayerList.L2.getParallaxRatio());
            float screenY = WorldPosUtils.worldToScreenY( limitedY, camera.y, TerrainLayerList.L2.getTop(), TerrainLayerList.L2.getParallaxRatio());

            Position pos = e.edit().create(Position.class);
            pos.set(screenX, screenY);
            WorldPos wPos = e.edit().create(WorldPos.class);
            wPos.set(x, limitedY, TerrainLayerList.L2);

            Display display = e.edit().create(Display.class);
            display.z = ZList.FOOD;
            // Random crumbs are 2 or 3 pixels square, and star crumbs are always 3.
            int size = Rand.intRange(2, 3);
            if (star)
                size = 3;
            // Picks a random CommonColor constant named CRUMB_ plus the number, then tints it with
            // the layer-2 light so it matches the scene.
            Color color = CommonColor.valueOf("CRUMB_"+ Rand.intRange(2)).create();
            Color lightColor = DogSledSaga.instance.atlasManager.getLightingScheme().layer2;
            ColorUtils.applyLight(color, lightColor);
            display.displayable = new Quad(size, size, color);

            // Each crumb flashes with the camera, follows the team, and is removed once passed.
            e.edit().create(CameraFlashTarget.class);
            e.edit().create(FollowsTeam.class);
            e.edit().create(DeleteAfterPassed.class);

            entities.add(e);
        }
        return entities;
    }
}
