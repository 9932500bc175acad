/*
 * Moves the team's camera target each frame, lifting the view for the highest airborne food or
 * jumper and shaking it while wind blows. Wind offsets come from Perlin noise that advances faster
 * in stronger wind, and heights come from the "food" and "Jumpers" groups. TeamCamera remembers
 * last frame's contributions, so only their change is added to the CameraTarget offsets and other
 * offset sources are left intact.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.artemis.utils.IntBag;
import com.df.dfgdxshared.utils.PerlinNoise;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.TeamCamera;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableSystem;

@Wire
public class TeamCameraSystem extends GamePausableSystem {
    ComponentMapper<TeamCamera> tcMapper;
    ComponentMapper<CameraTarget> ctMapper;
    ComponentMapper<Jumper> jMapper;
    ComponentMapper<Food> fMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<Wind> wMapper;

    GroupManager groupManager;
    TagManager tagManager;

    /**
     * windPos is the noise sample point and advances 8 units per second at Wind.MAX_STRENGTH; Y is
     * sampled 100 units further along so the two axes differ.
     */
    private PerlinNoise windNoise = new PerlinNoise();
    private float windPos;

    public TeamCameraSystem(final IPausableScreen screen) {
        super(Aspect.all(TeamCamera.class), screen);
    }

    @Override
    protected void processEntities(final IntBag entities) {
        float newWindX = 0f;
        float newWindY = 0f;
        if (tagManager.isRegistered("Wind")) {
            Entity windEntity = tagManager.getEntity("Wind");
            Wind wind = wMapper.get(windEntity);
            if (wind.strength > 0f) {
                float windScale = wind.strength / Wind.MAX_STRENGTH;
                // At full strength the shake reaches 48 times the noise value on each axis; with
                // no Wind entity or zero strength both stay 0, which removes any earlier shake.
                float shakeScale = 48 * windScale;
                windPos += world.delta * 8f * windScale;
                newWindX = windNoise.noise1(windPos) * shakeScale;
                newWindY = windNoise.noise1(windPos + 100f) * shakeScale;
            }
        }

        float highestFood = 0f;
        ImmutableBag<Entity> foods = groupManager.getEntities("food");
        for (final Entity e : foods) {
            Food f = fMapper.get(e);
            if (f != null) {
                // Rising food (vY > 0) counts by its height; otherwise its height above
                // Food.SPAWN_Y is used.
                if (f.vY > 0f) {
                    highestFood = Math.max(f.height, highestFood);
                } else {
                    WorldPos foodPos = wpMapper.get(e);
                    highestFood = Math.max(foodPos.y - Food.SPAWN_Y, highestFood);
                }
            }
        }

        float highestJumper = 0f;
        ImmutableBag<Entity> jumperEntities = world.getSystem(GroupManager.class).getEntities("Jumpers");
        for (int i = 0, l = jumperEntities.size(); i < l; i++) {
            Jumper jumper = jMapper.get(jumperEntities.get(i));
            highestJumper = Math.max(jumper.height, highestJumper);
        }

        if (tagManager.isRegistered("Team")) {
            Entity e = tagManager.getEntity("Team");
            TeamCamera teamCamera = tcMapper.get(e);
            CameraTarget cameraTarget = ctMapper.get(e);
            // Whichever source is higher after scaling wins; e.g. a jumper at 30 gives 9.9,
            // beating food at 100, which gives 8.5. Adding only the difference from the stored
            // offsetY and wind values keeps repeated frames from stacking.
            float newY = Math.max(0.085f * highestFood, 0.33f * highestJumper);
            cameraTarget.offsetFromWorldPosX += newWindX - teamCamera.windX;
            cameraTarget.offsetFromWorldPosY += (newY - teamCamera.offsetY) + (newWindY - teamCamera.windY);
            teamCamera.offsetY = newY;
            teamCamera.windX = newWindX;
            teamCamera.windY = newWindY;
        }
    }
}
