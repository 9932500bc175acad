/*
 * Ranks racers each tick by how far along the track they are, and fires dog favorite triggers for
 * the player's team. begin() sorts the racer ids by WorldPos x with the furthest ahead first. It
 * then assigns places, flags place changes, measures the player's gap to the racer ahead and runs
 * the PlaceUpFav and VictoryFav checks. process() then stores each racer's progress between the
 * track's start and end. The track and the player's Racer are looked up once by tag and cached.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.favorites.FavoriteThing;
import com.df.dogsledsaga.c.dogs.favorites.PlaceUpFav;
import com.df.dogsledsaga.c.dogs.favorites.VictoryFav;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

import java.util.Comparator;

public class RacerSystem extends GamePausableProcessingSystem {

    ComponentMapper<Racer> rMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<FavoriteThing> ftMapper;
    ComponentMapper<PlaceUpFav> pufMapper;

    /**
     * Ids of every entity with a Racer, kept in step by inserted() and removed() and re-sorted at
     * the start of each tick; index 0 is the leader.
     */
    private Array<Integer> sortedEntities;
    private Comparator<Integer> comparator;
    private RaceTrack raceTrack;
    private Racer playerRacer;

    public RacerSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Racer.class), raceScreen);
    }

    @Override
    protected void initialize() {
        sortedEntities = new Array<>();

        // Orders ids by descending x, so a racer at x 500 sorts before one at x 320.
        comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer id1, Integer id2) {
                float pos1 = wpMapper.get(id1).x;
                float pos2 = wpMapper.get(id2).x;

                return pos1 > pos2 ? -1 : pos1 == pos2 ? 0 : 1;
            }
        };
    }

    @Override
    protected void begin() {

        if (raceTrack == null) {
            raceTrack = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(RaceTrack.class);
        }

        if (playerRacer == null) {
            Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
            playerRacer = rMapper.get(teamEntity);
        }

        // Read before the loop below rewrites finished, so the victory check can tell the tick on
        // which the player first passes the end.
        boolean prevPlayerFinished = playerRacer.finished;

        sortedEntities.sort(comparator);

        for (int i = 0; i < sortedEntities.size; i++) {
            WorldPos tPos = wpMapper.get(sortedEntities.get(i));
            Racer racer = rMapper.get(sortedEntities.get(i));
            racer.placedUp = false;
            racer.placedDown = false;
            racer.finished = tPos.x > raceTrack.endPos;

            // A finished racer keeps the place it had when it crossed, and a lone racer's place is
            // never set here. Otherwise the place is the index plus one, and comparing it with the
            // old place sets placedUp or placedDown for this tick only, since both flags were
            // cleared just above.
            if (!racer.finished && getEntityIds().size() > 1) {
                int prevPlace = racer.place;
                racer.place = i + 1;

                if (racer.place < prevPlace) {
                    racer.placedUp = true;
                }
                else if (racer.place > prevPlace) {
                    racer.placedDown = true;
                }
            }
        }

        if (playerRacer.place > 1) {
            // The player's index in the sorted list is taken from its place; at place 3 the gap is
            // the x at index 1 minus the x at index 2. The leader gets -1 since no one is ahead.
            int teamIdx = playerRacer.place - 1;
            playerRacer.distTillPlaceUp = wpMapper.get(sortedEntities.get(teamIdx - 1)).x - wpMapper.get(sortedEntities.get(teamIdx)).x;
        }
        else {
            playerRacer.distTillPlaceUp = -1;
        }

        if (playerRacer.placedUp) {
            ImmutableBag<Entity> placeUpFavDogEntities = world.getSystem(GroupManager.class).getEntities("PlaceUpFavDogs");
            for (int i = 0; i < placeUpFavDogEntities.size(); i++) {
                Entity dogEntity = placeUpFavDogEntities.get(i);
                PlaceUpFav placeUpFav = pufMapper.get(dogEntity);

                // bestPlace only ever drops, so each dog's trigger check runs once per new best
                // place rather than on every overtake.
                if (playerRacer.place < placeUpFav.bestPlace) {
                    placeUpFav.bestPlace = playerRacer.place;
                    PlaceUpFav.checkTrigger(world, ddMapper.get(dogEntity), ftMapper.get(dogEntity), pMapper.get(dogEntity));
                }
            }
        }

        // Fires only on the tick the player crosses the finish while in first place.
        if (playerRacer.finished && !prevPlayerFinished && playerRacer.place == 1) {
            ImmutableBag<Entity> victoryFavDogs = world.getSystem(GroupManager.class).getEntities("VictoryFavDogs");

            for (int i = 0; i < victoryFavDogs.size(); i++) {
                Entity dogEntity = victoryFavDogs.get(i);
                VictoryFav.checkTrigger(world, ddMapper.get(dogEntity), ftMapper.get(dogEntity), pMapper.get(dogEntity));
            }
        }
    }

    @Override
    protected void process(int e) {
        Racer racer = rMapper.get(e);
        WorldPos worldPos = wpMapper.get(e);

        // process runs after begin, so finished is set again here from progress being above 1.
        racer.prog = Range.toScale(worldPos.x, raceTrack.startPos, raceTrack.endPos);
        racer.finished = racer.prog > 1;
    }

    @Override
    protected void inserted(int id) {
        sortedEntities.add(id);
    }

    @Override
    protected void removed(int id) {
        // Identity false compares by equals, which boxed Integer ids need.
        sortedEntities.removeValue(id, false);
    }
}
