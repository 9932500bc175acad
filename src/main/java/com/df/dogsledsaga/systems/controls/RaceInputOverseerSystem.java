/*
 * Creates and tags a single overseer entity at initialize, then each frame drains that entity's
 * event queue. Each event is applied to race entities: starting, releasing or cancelling an aim,
 * throwing food, counting jump yells, tapping, dragging or releasing dogs, and pausing. On the
 * first frame, begin() resolves the tagged and grouped entities and caches their components; group
 * membership is not re-read later. The queue is cleared after every pass, so each event is handled
 * once.
 */
package com.df.dogsledsaga.systems.controls;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.dogs.DogHitbox;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.FameTrigger;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.states.MusherLegState;
import com.df.dogsledsaga.enums.states.MusherRightArmState;
import com.df.dogsledsaga.factories.FoodFactory;
import com.df.dogsledsaga.screens.RaceScreen;
import com.df.dogsledsaga.systems.race.FameSystem;

@Wire
public class RaceInputOverseerSystem extends BaseSystem
{

    private final RaceScreen screen;
    ComponentMapper<RaceInputOverseer> rioMapper;
    private Entity overseerEntity;

    /**
     * Guards the one-time lookup in begin().
     */
    private boolean isSetup;

    private Musher musher;
    private AimArc aimArc;
    private Position aimArcPos;
    private Team team;
    private FoodBag foodBag;
    private Wind wind;
    private TerrainCamera terrainCam;
    /**
     * dogs and dogHitboxes are parallel, in the order of the "Dogs" group.
     */
    private Array<RaceDog> dogs;
    private Array<DogHitbox> dogHitboxes;
    private Array<Jumper> jumpers;
    private Jumper musherJumper;
    /**
     * Parallel to jumpers, so index i gives the same entity's position.
     */
    private Array<Position> jumpersPos;
    private Position leadDogPos;
    private WorldPos jumpWorldPos;
    private Position jumpPos;


    public RaceInputOverseerSystem(RaceScreen raceScreen) {
        screen = raceScreen;
    }


    @Override
    protected void initialize()
    {
        // Created at initialize so other code can find it by its "RaceInputOverseer" tag before
        // the first frame.
        overseerEntity = createRaceInputOverseer(world);
    }


    private static Entity createRaceInputOverseer(World world)
    {
        Entity e = world.createEntity();
        EntityEdit edit = e.edit();
        edit.create(RaceInputOverseer.class);
        world.getSystem(TagManager.class).register("RaceInputOverseer", e);
        return e;
    }


    @Override
    protected void begin()
    {
        if (!isSetup)
        {
            TagManager tm = world.getSystem(TagManager.class);
            Entity musherEnt = tm.getEntity("Musher");
            musher = musherEnt.getComponent(Musher.class);
            musherJumper = musherEnt.getComponent(Jumper.class);

            Entity aimArcEnt = tm.getEntity("AimArc");
            aimArc = aimArcEnt.getComponent(AimArc.class);
            aimArcPos = aimArcEnt.getComponent(Position.class);

            Entity teamEnt = tm.getEntity("Team");
            team = teamEnt.getComponent(Team.class);

            terrainCam = tm.getEntity("Terrain").getComponent(TerrainCamera.class);

            // The food bag is optional; without one, aiming is never blocked by food count.
            if (tm.isRegistered("FoodBag"))
                foodBag = tm.getEntity("FoodBag").getComponent(FoodBag.class);

            //wind is optional
            if (tm.isRegistered("Wind"))
                wind = tm.getEntity("Wind").getComponent(Wind.class);

            ImmutableBag<Entity> dogEnts = world.getSystem(GroupManager.class).getEntities("Dogs");
            dogs = new Array<>(dogEnts.size());
            dogHitboxes = new Array<>(dogEnts.size());
            for (int i = 0; i < dogEnts.size(); i++)
            {
                dogs.add(dogEnts.get(i).getComponent(RaceDog.class));
                dogHitboxes.add(dogEnts.get(i).getComponent(DogHitbox.class));
            }

            ImmutableBag<Entity> jBag = world.getSystem(GroupManager.class).getEntities("Jumpers");
            jumpers = new Array<>();
            jumpersPos = new Array<>();
            for (int i = 0; i < jBag.size(); i++)
            {
                Entity e = jBag.get(i);
                jumpers.add(e.getComponent(Jumper.class));
                jumpersPos.add(e.getComponent(Position.class));
            }

            // The leadDog and Jump entities are optional here, but the third jump yell uses
            // leadDogPos, jumpPos and jumpWorldPos, so they must be registered by then.
            leadDogPos = tm.isRegistered("leadDog") ? tm.getEntity("leadDog").getComponent(Position.class) : null;
            jumpWorldPos = tm.isRegistered("Jump") ? tm.getEntity("Jump").getComponent(WorldPos.class) : null;
            jumpPos = tm.isRegistered("Jump") ? tm.getEntity("Jump").getComponent(Position.class) : null;
            isSetup = true;
        }
    }


    /**
     * Returns the component of the entity created in initialize.
     */
    public RaceInputOverseer getOverseer()
    {
        return rioMapper.get(overseerEntity);
    }


    @Override
    protected void processSystem() {
        RaceInputOverseer o = rioMapper.get(overseerEntity);

        // The hitbox rectangles are copied into the overseer once, after begin() has built
        // dogHitboxes.
        if (o.dogHitboxes == null)
        {
            o.dogHitboxes = new Array<>();
            for (DogHitbox dh : dogHitboxes)
                o.dogHitboxes.add(dh.rectangle);
        }

        // dogSelectIdx is compared with linePos here but used as an index into dogs below, so the
        // group order must match line positions.
        for (int i = 0; i < dogs.size; i++){
            RaceDog dog = dogs.get(i);
            if (o.dogSelectIdx != dog.linePos)
                dog.dragging = false;
        }

        for (RaceInputOverseer.Event e : o.eventQueue)
        {
            switch (e)
            {
                case AIM_START:
                    // Aiming starts only while the race is active and food is available: no bag, a
                    // positive count, or an unlimited bag. An empty limited bag flashes instead.
                    if (team.raceActive && (foodBag == null || foodBag.count > 0 || foodBag.unlimited))
                    {
                        MusherRightArmState.WIND_UP.start(musher);
                        aimArc.power = aimArc.loPowerLimit;
                        aimArc.aimDeltaDir = 1;
                        aimArc.active = true;
                        // Approaching a jump adds 0.1 to the delay; a release before the delay
                        // runs out throws nothing and only lowers the arm.
                        aimArc.delay = aimArc.initialDelay + (team.approachingJump ? 0.1f : 0f);
                    }
                    else if (foodBag != null && foodBag.count == 0 && !foodBag.unlimited)
                        foodBag.emptyFlash = true;
                    break;

                case AIM_RELEASE:
                    // The empty flash is cleared on every release, whether or not food is thrown.
                    if (foodBag != null)
                        foodBag.emptyFlash = false;
                    if (aimArc.active && aimArc.delay <= 0f)
                    {
                        float w = 0f;
                        if (wind != null)
                        {
                            // Wind is normalized by its maximum; for example, half strength gives
                            // 0.5, and no wind entity leaves 0.
                            w = (wind.strength / Wind.MAX_STRENGTH);
                        }
                        Entity food = FoodFactory.createFood(world, terrainCam, aimArc.dist, aimArc.height, aimArcPos.x, aimArcPos.y, w);

                        if (musherJumper.height > 0f)// you threw it in midair
                            FameSystem.incrementFoodFamePotential(food.getComponent(Food.class), FameTrigger.THROWN_FROM_MIDAIR);

                        // The throw is counted as a queued removal rather than by changing count
                        // here.
                        if (foodBag != null && !foodBag.unlimited)
                            foodBag.removalsQueued++;
                        MusherRightArmState.THROW.start(musher);
                        if (!musher.airborne)
                            MusherLegState.THROWING.start(musher, true);
                        DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.THROW);
                    }
                    else
                    {
                        MusherRightArmState.GRAB_DOWN.start(musher);
                    }
                    // The aim ends after every release, whether or not food was thrown.
                    aimArc.active = false;
                    break;

                case AIM_CANCEL:
                    MusherRightArmState.GRAB_DOWN.start(musher);
                    aimArc.active = false;
                    break;

                case JUMP_YELL:
                    //the jump triggers on the third yell
                    if (team.approachingJump && team.jumpPresses < 3)
                    {
                        // Sounds are indexed by the press count before it is incremented, so
                        // indexes 0 to 2 are used.
                        DogSledSaga.instance.soundEffectManager.playSound(musher.jumpSounds[team.jumpPresses]);
                        team.jumpPresses++;
                        if (team.jumpPresses == 3)
                        {
                            for (int i = 0; i < jumpers.size; i++)
                            {
                                Jumper j = jumpers.get(i);
                                Position pos = jumpersPos.get(i);
                                j.queueJump = true;

                                // Each jumper's distance is its x gap from the lead dog, so
                                // followers jump when they reach the lead dog's spot.
                                j.distUntilJump = leadDogPos.x - pos.x;
                            }

                            final float safetyBuffer = 90f;
                            // For example, with the lead dog at x 300 and speed 1, minX = 300 -
                            // 160 + 90 = 230; a jump at 260 is moved back 30. The world and screen
                            // positions are shifted together so they stay consistent.
                            float minX = leadDogPos.x - 160f + team.speed * safetyBuffer;
                            if (jumpPos.x > minX)
                            {
                                jumpWorldPos.x -= (jumpPos.x - minX);
                                jumpPos.x -= (jumpPos.x - minX);
                            }
                        }
                    }
                    break;

                case ACT_ON_DOG:
                    // Tapping a tangled dog lowers its tangleTime by one and resets its tap timer;
                    // tapping an untangled dog starts a drag.
                    RaceDog tapDog = dogs.get(o.dogSelectIdx);
                    if (tapDog.tangled)
                    {
                        DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.TAP);
                        tapDog.tangleTime--;
                        tapDog.timeSinceTangleTap = 0f;
                    }
                    else
                        tapDog.dragging = true;
                    break;

                case DRAG_DOG:
                    RaceDog dragDog = dogs.get(o.dogSelectIdx);
                    // The dog at line position 0 cannot be dragged, so under the ordering above
                    // the previous index exists.
                    if (dragDog.dragging && dragDog.linePos != 0){
                        dragDog.dragDir = o.dogMoveDir;
                        //dragging also loosens the previous dog's tangle
                        RaceDog prevDog = dogs.get(o.dogSelectIdx - 1);
                        if (prevDog.tangled)
                            prevDog.tangleTime--;
                    }
                    // The move direction is reset on every DRAG_DOG event, so each direction is
                    // applied once.
                    o.dogMoveDir = 0;
                    break;

                case RELEASE_DOG:
                    dogs.get(o.dogSelectIdx).dragging = false;
                    break;

                case PAUSE:
                    screen.togglePause();
                    break;
            }
        }

        // Cleared after the loop; no handler adds to the queue while it is being iterated.
        o.eventQueue.clear();
    }
}
