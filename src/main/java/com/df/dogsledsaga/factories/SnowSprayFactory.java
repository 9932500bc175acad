/*
 * Builds snow-spray particle entities in an Artemis world. Each method creates an entity with a
 * SnowSpray component that holds one Flake per particle, a NestedSprite of 2x2 quads drawn through
 * a Display, and a Position. The two sled sprays follow a parent Position at fixed offsets.
 * createSnowSpray is placed once from screen coordinates and also gets a WorldPos. The static
 * snowSprayColor is overwritten before each quad is built, in all three methods.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.SnowSpray;
import com.df.dogsledsaga.c.musher.SledSpeedSpray;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class SnowSprayFactory {

    /**
     * Scratch color shared by every method here: set to a grey level, then lit with the layer-2
     * lighting color before each Quad is constructed.
     */
    static Color snowSprayColor = new Color();

    /**
     * Spray that follows a rival's Position; its Update action respawns flakes during the first
     * 1.5 seconds, then sets autoDelete and plays the end sound once; returns the entity id rather
     * than an Entity.
     */
    public static int createRivalSnowSpray(World world, Position rivalPosition) {
        int id = world.create();
        EntityEdit e = world.edit(id);

        int particleCount = 128;
        SnowSpray c = e.create(SnowSpray.class);
        // Stays false while the action is still spawning; the action itself switches it on once t
        // reaches 1.5.
        c.autoDelete = false;

        SoundEffectManager.get().playSound(SoundEffect.SPEED_UPSTART);

        NestedSprite ns = new NestedSprite();
        //Create particles
        for (int i = 0; i < particleCount; i++) {
            int size = 2;
            // A random grey between 0.9 and 1.0 gives each flake a slightly different shade before
            // lighting is applied.
            float brightness = Rand.range(0.9f, 1.0f);
            snowSprayColor.set(brightness, brightness, brightness, 1);
            ColorUtils.applyLight(snowSprayColor, DogSledSaga.instance.atlasManager.getLightingScheme().layer2);
            Quad quad = new Quad(size, size, true, snowSprayColor);
            ns.addSprite(quad, 0, 0);
            c.flakes.add(new SnowSpray.Flake());
        }
        c.ns = ns;

        Display display = e.create(Display.class);
        display.displayable = ns;
        display.z = ZList.LAYER2_F;

        e.create(Position.class);

        // Offsets 26 and -2 are the same ones createSledSpeedSpray uses for its speed-up spray.
        ParentPosition parentPosition = new ParentPosition(rivalPosition);
        parentPosition.xOffset = 26f;
        parentPosition.yOffset = -2f;
        e.add(parentPosition);

        //Create flake updater run update action for each frame
        Update update = e.create(Update.class);
        update.action = new Update.Action() {
            boolean hasStoppedSound;
            float t = 0;

            @Override
            public void update(World world) {
                // t is advanced only at the end of update, so this check sees the elapsed time
                // from before this frame's delta is added.
                if (crossedTimeThresh(t, world.delta, 0.77833337f)) {
                    SoundEffect.SPEED_ACTIVELOOP.loop();
                }
                if (t < 1.5f) {
                    int flakeSpawnedThisFrame = 0;
                    // At most a quarter of the flakes respawn in one frame; with 128 flakes that
                    // is 32, so respawning spreads over several frames.
                    int flakeSpawnLimit = c.flakes.size / 4;
                    for (SnowSpray.Flake flake : c.flakes) {
                        // Flakes at or below y zero are treated as spent and reused in place; no
                        // new Flake objects are made after creation.
                        if (flake.y <= 0 && flakeSpawnedThisFrame < flakeSpawnLimit) {
                            flake.x = -Rand.range(0.67f, 4f);
                            flake.y = Rand.range(0.67f, 3f);
                            flake.prevX = flake.prevY = 0;
                            float rand = Rand.range(10f);
                            // The same random shift goes into x and prevX, so their difference
                            // stays the negative spawn offset, e.g. offset -2 and shift 5 give x 3
                            // and prevX 5.
                            flake.x += rand;
                            flake.prevX += rand;
                            flakeSpawnedThisFrame++;
                        }
                    }
                } else {
                    c.autoDelete = true;
                    if (!hasStoppedSound) {
                        SoundEffect.SPEED_ACTIVELOOP.stop();
                        SoundEffect.SPEED_END.play();
                        hasStoppedSound = true;
                    }
                }
                // Cleared on every frame, including frames after autoDelete has been set.
                c.dead = false;
                t += world.delta;
            }
        };
        return id;
    }

    /**
     * The speed-up spray scales its particle count and spawn bounds by 1 - frictionRatio, and the
     * slow-down spray by frictionRatio, so low friction favours the speed-up spray.
     */
    public static Entity createSledSpeedSpray(World world, Position musherPos, float frictionRatio, boolean speedUp) {
        Entity e = world.createEntity();
        // The mapped float is truncated to an int particle count.
        int particleCount = (int)(speedUp ? Range.toRange(1f - frictionRatio, 12, 48) : Range.toRange(frictionRatio, 8, 48));
        SnowSpray c = new SnowSpray(particleCount);
        c.autoDelete = false;
        e.edit().add(c);

        SledSpeedSpray sledSpeedSpray;
        if (speedUp) {
            float xMin = Range.toRange(1f - frictionRatio, 0.2f, 0.67f);
            float xMax = Range.toRange(1f - frictionRatio, 1.50f, 3.5f);
            float yMin = Range.toRange(1f - frictionRatio, 0.33f, 0.67f);
            float yMax = Range.toRange(1f - frictionRatio, 0.85f, 2f);
            sledSpeedSpray = new SledSpeedSpray(xMin, xMax, yMin, yMax);
            // Only the speed-up spray gets a starting x random range; the slow-down branch leaves
            // it unset.
            sledSpeedSpray.xStartRandRange = Range.toRange(1f - frictionRatio, 6, 10);
        } else {
            float xMin = Range.toRange(frictionRatio, 0.3f, 0.4f);
            float xMax = Range.toRange(frictionRatio, 0.8f, 1.8f);
            float yMin = Range.toRange(frictionRatio, 0.3f, 0.6f);
            float yMax = Range.toRange(frictionRatio, 0.6f, 1.8f);
            sledSpeedSpray = new SledSpeedSpray(xMin, xMax, yMin, yMax);
        }
        sledSpeedSpray.speedUp = speedUp;
        // The sound is chosen by direction and stored on the component rather than played here.
        sledSpeedSpray.startSound = speedUp ? SoundEffect.SPEED_UPSTART : SoundEffect.SPEED_DOWNSTART;
        e.edit().add(sledSpeedSpray);

        NestedSprite ns = new NestedSprite();
        //Create particles
        for (int i = 0; i < particleCount; i++) {
            int size = 2;
            float brightness = Rand.range(0.9f, 1.0f);
            snowSprayColor.set(brightness, brightness, brightness, 1);
            ColorUtils.applyLight(snowSprayColor, DogSledSaga.instance.atlasManager.getLightingScheme().layer2);
            Quad quad = new Quad(size, size, true, snowSprayColor);
            ns.addSprite(quad, 0, 0);
            c.flakes.add(new SnowSpray.Flake());
        }
        c.ns = ns;

        Display display = e.edit().create(Display.class);
        display.displayable = ns;
        // Drawn at the TEAM depth, unlike the rival spray, which uses LAYER2_F.
        display.z = ZList.TEAM;

        e.edit().create(Position.class);

        ParentPosition parentPosition = new ParentPosition(musherPos);
        // The slow-down spray sits further back at offset 67,0; the speed-up spray uses 26,-2.
        parentPosition.xOffset = speedUp ? 26f : 67f;
        parentPosition.yOffset = speedUp ? -2f : 0;
        e.edit().add(parentPosition);

        return e;
    }

    /**
     * Short one-off spray of 15 flakes at a screen point; start offsets scale with teamSpeedRatio,
     * and shouldSetDead marks it for death handling.
     */
    public static Entity createSnowSpray(World world, float x, float y, float teamSpeedRatio, TerrainCamera camera) {
        Entity e = world.createEntity();
        int particleCount = 15;
        SnowSpray c = new SnowSpray(particleCount);
        c.autoDelete = false;
        c.shouldSetDead = true;

        NestedSprite ns = new NestedSprite();
        //Create particles
        for (int i = 0; i < particleCount; i++) {
            // Both ranges grow with speed: ratio 1 gives x 0.5 to 2.4 and y 0.25 to 0.95, while
            // ratio 0.5 gives x 0 to 1.2 and y 0.25 to 0.475.
            float startx = Rand.range(0.5f - (1 - teamSpeedRatio), 2.4f * teamSpeedRatio);
            float starty = Rand.range(0.25f, 0.95f * teamSpeedRatio);
            int size = 2;
            int colorStepCount = 4;
            // The random integer divided by colorStepCount gives a stepped fraction, so brightness
            // takes a few discrete levels between 0.95 and 1.
            float brightness = Range.toRange((float) Rand.intRange(colorStepCount) / colorStepCount, 0.95f, 1f);
            snowSprayColor.set(brightness, brightness, brightness, 1);
            Color lightColor = DogSledSaga.instance.atlasManager.getLightingScheme().layer2;
            ColorUtils.applyLight(snowSprayColor, lightColor);
            Quad quad = new Quad(size, size, true, snowSprayColor);
            // Sprite and Flake get the same start offset, so drawing and simulation begin in step.
            ns.addSprite(quad, startx, starty);
            c.flakes.add(new SnowSpray.Flake(startx, starty));
        }
        c.ns = ns;

        Display display = e.edit().create(Display.class);
        display.displayable = ns;
        display.z = ZList.TEAM;

        e.edit().add(c);
        Position p = e.edit().create(Position.class);
        p.set(x, y);
        WorldPos worldPos = e.edit().create(WorldPos.class);
        // The WorldPos is derived from the screen position on terrain layer L2 through the camera,
        // so p must be set before this call.
        WorldPosUtils.setupWorldPosFromScreenPos(worldPos, p, camera, TerrainLayerList.L2);

        return e;
    }

}
