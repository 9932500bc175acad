/*
 * Picks the moon phase from the team's active days and places a moon sprite at a random spot in
 * the sky. The phase index chooses the frame of the "moon" atlas sprite, which is lit as a light
 * source and drawn at the SKY_B depth.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.SaveDataManager;

public class MoonFactory {

    /**
     * One entry per day of a 30-day cycle, each a phase frame index from 0 to 7.
     */
    static final int[] moonPhaseByDay = {1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 5, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 7, 0, 1, 1, 1, 1};

    public static int getMoonPhaseIndexByDay(int day) {
        // Days wrap around the table, so day 30 gives the same phase as day 0, which is 1.
        return moonPhaseByDay[day % moonPhaseByDay.length];
    }

    public static Entity createMoon(World world) {
        int phaseIndex = getMoonPhaseIndexByDay(SaveDataManager.get().getTeamData().daysActive);
        return createMoon(world, phaseIndex);
    }

    public static Entity createMoon(World world, int phaseIndex) {
        Entity e = world.createEntity();

        Display display = e.edit().create(Display.class);
        display.z = ZList.SKY_B;

        Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("moon", phaseIndex, LightingScheme.LightLayer.LIGHTSOURCE);
        display.displayable = sprite;

        Position position = e.edit().create(Position.class);
        // The random x starts at 2 and stops where the moon's right edge would pass 424.
        position.x = Rand.intRange(2, (int)(424f - display.displayable.getWidth()));
        // The moon stays at least 16 above the top of layer L6, and its top edge stays at or below
        // 238.
        position.y = Rand.intRange(TerrainLayerList.L6.getTop() + 16, (int)(238f - display.displayable.getHeight()));

        return e;
    }


}
