/*
 * Creates one end-of-race sign entity when the system starts. Each frame it shows the sign while
 * the team is within warningDist units before the track's end position, and sets its progress from
 * that distance. The team position and track are looked up by tag on the first begin and then
 * reused.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.track.trackEntities.Popup;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class RaceEndSignSystem extends GamePausableProcessingSystem {
    private static final float warningDist = 1600f;
    ComponentMapper<Popup> pMapper;
    TagManager tagManager;
    private WorldPos teamWorldPos;
    private RaceTrack racetrack;

    public RaceEndSignSystem(IPausableScreen screen) {
        super(Aspect.all(RaceEndSign.class), screen);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // The created entity carries the RaceEndSign marker that this system's aspect matches, so
        // it is the entity that process updates.
        createRaceEndSign(world);
    }

    @Override
    protected void begin() {
        if (teamWorldPos == null) {
            teamWorldPos = tagManager.getEntity("Team").getComponent(WorldPos.class);
        }
        if (racetrack == null) {
            racetrack = tagManager.getEntity("Terrain").getComponent(RaceTrack.class);
        }
    }

    @Override
    protected void process(int e) {
        Popup popup = pMapper.get(e);

        // The distance is positive before the end line and negative once the team has passed it,
        // which hides the sign again.
        float dist = racetrack.endPos - teamWorldPos.x;
        popup.show = Range.check(dist, 0, warningDist);
        // Progress runs from 0 at warningDist to 1 at the end line; if linear, a distance of 400
        // gives 0.75.
        popup.prog = Range.toScale(dist, warningDist, 0);
    }

    private static Entity createRaceEndSign(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        RaceEndSign sign = new RaceEndSign();
        e.add(sign);

        Popup popup = new Popup(DogSledSaga.instance.atlasManager.createSprite("endrace-sign"));
        e.add(popup);
        return entity;
    }

    /**
     * An empty marker component that only serves to select the sign entity.
     */
    public static class RaceEndSign extends Component {
    }
}
