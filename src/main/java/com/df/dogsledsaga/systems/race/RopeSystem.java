/*
 * Lays out each rope's segment sprites between its from and to anchors and animates its snag and
 * tangle flash. begin() advances a fixed-step clock so the loose-rope simulation steps at most
 * once per frame. process() picks one of three layouts: a straight, evenly spaced line when the
 * rope is stretched past its length; a bend at the tangle point when tangled; otherwise a Verlet
 * simulation with gravity and a length limit. Vertex positions persist on the Rope between frames,
 * and verticesPrev holds the previous positions that give the simulation its velocity. The taut
 * and tangled layouts are public static and work on a Rope alone.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.Rope;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.VectorUtils;

@Wire
public class RopeSystem extends GamePausableProcessingSystem {
    private static final boolean DEBUG_COLOR = false;
    /**
     * Share of each vertex's velocity lost per physics step; 0.1 keeps 90 percent.
     */
    private static final float RESISTANCE = 0.1f;
    /**
     * One physics step per two frames at 60 frames per second.
     */
    private static final float TIMESTEP = 2 / 60f;
    /**
     * Subtracted from a vertex's y each physics step, so loose ropes sag toward lower y.
     */
    private static final float GRAVITY = 0.65f;

    ComponentMapper<Rope> rMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<RaceDog> rdMapper;

    private Team team;
    private float accumulatedTime = 0;
    private boolean updatePhysics;

    public RopeSystem(IPausableScreen raceScreen) {
        super(Aspect.all(Rope.class), raceScreen);
    }

    @Override
    protected void begin() {
        if (team == null && world.getSystem(TagManager.class).isRegistered("Team")) {
            team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
        }

        // At most one step runs per frame and the remainder carries over. With delta 1/60 a step
        // runs every second frame; with delta 0.05 one step runs and about 0.0167 is kept.
        accumulatedTime += world.getDelta();
        updatePhysics = false;
        if (accumulatedTime >= TIMESTEP) {
            updatePhysics = true;
            accumulatedTime -= TIMESTEP;
        }
    }

    @Override
    protected void process(int e) {
        Rope rope = rMapper.get(e);
        Position position = pMapper.get(e);

        float deltaX = rope.to.x - rope.from.x;
        float deltaY = rope.to.y - rope.from.y;
        float anchorDist = VectorUtils.length(deltaX, deltaY);
        float anchorAngle = VectorUtils.angleDegrees(deltaX, deltaY);
        // Example: length 20 between anchors 23 apart gives 20 × 1.15 / 23 = 1.0.
        rope.slackPercent = (rope.length * 1.15f) / anchorDist;

        // Segment sprite positions are set relative to from, so the entity itself sits on the from
        // anchor.
        position.x = rope.from.x;
        position.y = rope.from.y;

        boolean tangled = rope.tanglePoint != null;
        // Tangling overrides snagging, and it uses the tangle flash duration and a flash width of
        // 12 instead of 10.
        boolean snagging = !tangled && rope.snagFlashTime > 0;
        float snagAnimDur = tangled ? Rope.TANGLE_FLASH_DUR : Rope.SNAG_FLASH_DUR;
        float flashWidth = tangled ? 12f : 10f;

        for (NestedSprite ns : rope.segmentNSArray) {
            ns.setSpriteVisible(0, tangled || snagging);
        }

        if (tangled || snagging) {
            rope.snagAnimTimer += world.delta;
            // Wrapping the timer makes the flash repeat; each outline fades from 1 to 0 on a
            // pow2In curve while its y scale grows from 3 to the flash width.
            rope.snagAnimTimer %= snagAnimDur;

            for (Quad outline : rope.outlinesArray) {
                float prog = rope.snagAnimTimer / snagAnimDur;
                outline.setAlpha(Interpolation.pow2In.apply(1,0,prog));
                outline.setScale(outline.getScaleX(), Interpolation.linear.apply(3,flashWidth,prog));
            }
        }

        // A single segment uses no vertices and is stretched across the whole anchor distance.
        if (rope.segmentCount == 1) {
            Sprite sprite = rope.segmentNSArray.get(0);
            sprite.setScale(anchorDist, 1);
            sprite.setRotation(anchorAngle);
        }
        else {
            if (rope.tanglePoint != null) {
                processTangledRope(rope);
            }
            else if (anchorDist > rope.length * 1.25 && rope.snagTime <= 0f) {
                processTaughtSegmentedRope(rope, anchorDist, anchorAngle);
            }
            else {
                processLooseSegmentedRope(rope, anchorDist, anchorAngle, updatePhysics);
            }
        }

    }

    public static void processTaughtSegmentedRope(Rope rope) {
        float deltaX = rope.to.x - rope.from.x;
        float deltaY = rope.to.y - rope.from.y;
        float anchorDist = VectorUtils.length(deltaX, deltaY);
        float anchorAngle = VectorUtils.angleDegrees(deltaX, deltaY);

        processTaughtSegmentedRope(rope, anchorDist, anchorAngle);
    }

    public static void processTaughtSegmentedRope(Rope rope, float anchorDist, float anchorAngle) {
        // Expects vertices and verticesPrev to hold segmentCount + 1 points.
        rope.vertices.get(0).set(rope.from.x, rope.from.y);

        float deltaX = rope.to.x - rope.from.x;
        float deltaY = rope.to.y - rope.from.y;

        for (int i = 0; i < rope.segmentCount; i++) {
            Sprite sprite = rope.segmentNSArray.get(i);
            // Rounding up makes neighbouring sprites overlap rather than leave gaps; 25 across 3
            // segments gives 9 each.
            sprite.setScale((float) Math.ceil(anchorDist / rope.segmentCount), 1);
            sprite.setRotation(anchorAngle);

            Vector2 startVert = rope.vertices.get(i);
            // Vertex i was already moved in the previous pass, so each sprite starts on this
            // frame's line.
            rope.ns.setSpritePos(i, startVert.x - rope.from.x, startVert.y - rope.from.y);

            Vector2 destVert = rope.vertices.get(i + 1);
            // The old spot becomes the previous one, which leaves the vertex with the velocity of
            // this move when the rope goes loose again.
            rope.verticesPrev.get(i + 1).set(destVert);
            destVert.set(deltaX / rope.segmentCount * (i + 1) + rope.from.x,
                         deltaY / rope.segmentCount * (i + 1) + rope.from.y);
        }
    }

    private static void processLooseSegmentedRope(Rope rope, float anchorDist, float anchorAngle, boolean updatePhysics) {
        // Both ends are pinned to the anchors every frame, with or without a physics step.
        rope.vertices.get(0).set(rope.from.x, rope.from.y);
        rope.vertices.peek().set(rope.to.x, rope.to.y);

        if (updatePhysics) {
            for (int i = 1; i < rope.vertices.size - 1; i++) {
                Vector2 vertex = rope.vertices.get(i);
                Vector2 vertexPrev = rope.verticesPrev.get(i);

                float x = vertex.x;
                float y = vertex.y;

                if (i != rope.vertices.size - 1) {
                    // Verlet step: velocity is the gap between the current and previous position,
                    // damped by RESISTANCE. A vertex at y 10 with previous y 11 moves to 10 - 0.9
                    // - 0.65 = 8.45.
                    x += (x - vertexPrev.x) * (1 - RESISTANCE);
                    y += (y - vertexPrev.y) * (1 - RESISTANCE) - GRAVITY;
                }

                vertexPrev.x = vertex.x;
                vertexPrev.y = vertex.y;
                vertex.x = x;
                vertex.y = y;
            }

            // One relaxation pass per step. A segment is only pulled in when it is longer than its
            // share of the length, so the rope can go slack but never stays stretched after a
            // pass.
            float segmentLength = rope.length / rope.segmentCount;

            for (int iteration = 0; iteration < 1; iteration++) {
                for (int i = 1; i < rope.vertices.size; i++) {
                    Vector2 destVert = rope.vertices.get(i);
                    Vector2 startVert = rope.vertices.get(i - 1);

                    float segDeltaX = startVert.x - destVert.x;
                    float segDeltaY = startVert.y - destVert.y;

                    if (segmentLength * segmentLength < segDeltaX * segDeltaX + segDeltaY * segDeltaY) {
                        float theta = VectorUtils.angleRadians(segDeltaX, segDeltaY);
                        // destX and destY mark the point segmentLength from startVert along the
                        // current direction, and diff is the overshoot to remove.
                        float destX = (float) (startVert.x - Math.cos(theta) * segmentLength);
                        float destY = (float) (startVert.y - Math.sin(theta) * segmentLength);
                        float diffX = destVert.x - destX;
                        float diffY = destVert.y - destY;

                        // Share of the correction applied to the start vertex; the anchored ends stay put
                        float f = i == 1 ? 0 : i == rope.vertices.size - 1 ? 1 : 0.5f;

                        destVert.x -= diffX * (1 - f);
                        destVert.y -= diffY * (1 - f);
                        startVert.x += diffX * f;
                        startVert.y += diffY * f;
                    }
                }
            }
        }

        for (int i = 0; i < rope.segmentCount; i++) {
            Sprite sprite = (Sprite) rope.ns.getSprite(i);

            Vector2 startVert = rope.vertices.get(i);
            Vector2 destVert = rope.vertices.get(i + 1);

            // Sprites are rebuilt from the vertices every frame, since the anchors move even on
            // frames without a physics step.
            sprite.setScale((float)Math.ceil(startVert.dst(destVert)), 1);
            sprite.setRotation(VectorUtils.angleDegrees(destVert.x - startVert.x, destVert.y - startVert.y));
            rope.ns.setSpritePos(i, startVert.x - rope.from.x, startVert.y - rope.from.y);
        }
    }

    public static void processTangledRope(Rope rope) {
        // Copying current into previous zeroes each vertex's velocity, so the rope does not jump
        // when it goes loose again.
        for (int i = 1; i < rope.vertices.size - 1; i++) {
            rope.verticesPrev.get(i).set(rope.vertices.get(i));
        }

        rope.vertices.get(0).set(rope.from.x, rope.from.y);
        rope.vertices.get(1).set(rope.tanglePoint);
        rope.vertices.peek().set(rope.to.x, rope.to.y);

        float deltaX = rope.to.x - rope.tanglePoint.x;
        float deltaY = rope.to.y - rope.tanglePoint.y;

        // Spreads the remaining vertices evenly from the tangle point to the far anchor; with 5
        // vertices, vertices 2 and 3 sit one third and two thirds of the way.
        for (int i = 2; i < rope.vertices.size - 1; i++) {
            float x = deltaX / (rope.vertices.size - 2) * (i - 1) + rope.tanglePoint.x;
            float y = deltaY / (rope.vertices.size - 2) * (i - 1) + rope.tanglePoint.y;
            rope.vertices.get(i).set(x,y);
        }

        for (int i = 0; i < rope.segmentCount; i++) {
            NestedSprite segment = rope.segmentNSArray.get(i);
            Vector2 startVert = rope.vertices.get(i);
            Vector2 destVert = rope.vertices.get(i + 1);

            rope.ns.setSpritePos(i,startVert.x - rope.from.x, startVert.y - rope.from.y);
            segment.setScale((float)Math.ceil(startVert.dst(destVert)), 1);
            segment.setRotation(VectorUtils.angleDegrees(destVert.x - startVert.x, destVert.y - startVert.y));
        }
    }
}
