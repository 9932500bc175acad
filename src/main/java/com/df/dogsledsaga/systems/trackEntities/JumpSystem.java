/*
 * Runs each jump obstacle in a race: warning popup, collision checks against the dog line, crash
 * or close-call results, and reuse of the entity further along the track. begin caches the team,
 * each dog's Position, width and Jumper by linePos, and the terrain camera. process measures the
 * lead dog's distance to the jump to drive the popup and tap prompts, and sets the team's
 * approachingJump flag. It then checks dogs one by one as their right edges cross the jump. Once
 * the jump is well off the left of the screen, it moves the jump to the next queued world x and
 * resets its state.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Fame;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.favorites.FameFav;
import com.df.dogsledsaga.c.dogs.favorites.FavoriteThing;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.trackEntities.Jump;
import com.df.dogsledsaga.c.track.trackEntities.JumpPopup;
import com.df.dogsledsaga.c.track.trackEntities.Popup;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.enums.FameTrigger;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.race.CameraFlashSystem;
import com.df.dogsledsaga.systems.race.FameSystem;

public class JumpSystem extends GamePausableProcessingSystem {

    ComponentMapper<Jump> jMapper;
    ComponentMapper<Popup> puMapper;
    ComponentMapper<JumpPopup> jpMapper;
    ComponentMapper<Jumper> jrMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<Fame> fMapper;
    ComponentMapper<FameFav> ffMapper;
    ComponentMapper<FavoriteThing> ftMapper;
    ComponentMapper<RaceDog> rdMapper;

    /**
     * Cached on the first begin and reused for the rest of the system's life.
     */
    private Team team;
    private WorldPos teamWorldPos;
    private Array<Position> dogPositions;
    private Array<Jumper> dogJumpers;
    private FloatArray dogWidths;

    /**
     * When set, jump popups are hidden and any jump the team approaches is moved ahead instead of
     * being jumped.
     */
    private boolean skipJumps;

    /**
     * Counts jumps cleared by the whole team without a crash.
     */
    private int jumpCount;

    private TerrainCamera terrainCamera;

    public JumpSystem(IPausableScreen raceScreen) {
        super(Aspect.one(Jump.class), raceScreen);
    }

    public JumpSystem() {
        this(null);
    }

    @Override
    protected void begin() {
        if (team == null) {
            Entity e = world.getSystem(TagManager.class).getEntity("Team");
            team = e.getComponent(Team.class);
            teamWorldPos = e.getComponent(WorldPos.class);
        }
        if (dogPositions == null) {
            dogPositions = new Array<>(team.size);
            dogWidths = new FloatArray(team.size);
            dogJumpers = new Array<>(team.size);
            // Setting size directly lets set() fill slots by linePos in any order; each linePos
            // from 0 to team.size - 1 needs exactly one dog in the Dogs group.
            dogPositions.size = dogWidths.size = dogJumpers.size = team.size;
            ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
            int e, i, l;
            for (i = 0, l = dogs.size(); i < l; i++) {
                e = dogs.get(i).getId();
                RaceDog raceDog = rdMapper.get(e);
                dogPositions.set(raceDog.linePos, pMapper.get(e));
                dogWidths.set(raceDog.linePos, dogs.get(i).getComponent(Display.class).displayable.getWidth());
                dogJumpers.set(raceDog.linePos, jrMapper.get(e));
            }
        }
        if (terrainCamera == null) {
            terrainCamera = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
        }
    }

    @Override
    protected void process(int e) {
        Jump jump = jMapper.get(e);
        WorldPos wp = wpMapper.get(e);
        Popup popup = puMapper.get(e);
        Position pos = pMapper.get(e);

        // The collision point sits 33 units right of the jump's screen x.
        final float POPUP_OFFSETX = 33, collisionPos = pos.x + POPUP_OFFSETX;

        // peek() returns the dog at the highest linePos; dist runs from its right edge to the
        // collision point.
        float dist = collisionPos - (dogPositions.peek().x + dogWidths.peek());
        popup.show = 0 < dist && dist < jump.warningDist && !skipJumps;
        // prog climbs from 0 at warningDist to 1 at the collision point: warningDist 100 and dist
        // 25 give 0.75. It is written even while the popup is hidden and is not clamped.
        popup.prog = (jump.warningDist - dist) / jump.warningDist;
        if (popup.show) {
            JumpPopup jPopup = jpMapper.get(e);
            // countActive caches the press count the prompts were last drawn for, so they are only
            // restyled when team.jumpPresses changes.
            if (jPopup.countActive != team.jumpPresses) {
                for (int i = 0; i < 3; i++) {
                    AnimatedSprite tapAnim = jPopup.tapPrompts.get(i);
                    GamepadButtonIcon buttonPrompt = jPopup.buttonPrompts.get(i);
                    // Prompts above the press count are dimmed and shown pressed, and the rest are
                    // lit: with jumpPresses 1, prompts 0 and 1 are lit and prompt 2 is dimmed.
                    if (i > team.jumpPresses) { //not yet pressed
                        //make it so it looks like it hasn't been pressed yet
                        tapAnim.setColor(Color.DARK_GRAY);
                        tapAnim.setCurrentFrame(0);

                        buttonPrompt.setFaceColor(Color.GRAY);
                        buttonPrompt.setDown(true);
                    } else {
                        tapAnim.setColor(Color.WHITE);
                        tapAnim.setCurrentFrame(1);

                        buttonPrompt.setFaceColor(jPopup.originalButtonColor);
                        buttonPrompt.setDown(false);
                    }
                }
                jPopup.countActive = team.jumpPresses;
            }
            // Only the prompt at countActive animates; from 3 presses on none does, which also
            // keeps get() within the three prompts.
            if (jPopup.countActive < 3) {
                final float switchPeriod = 0.2f;
                jPopup.animTime += world.delta;
                //animate the current prompt
                jPopup.tapPrompts.get(jPopup.countActive).advanceTime(world.delta);
                // The button switches between up and down every 0.1 s, half of the 0.2 s period.
                jPopup.buttonPrompts.get(jPopup.countActive).setDown(Range.mod(jPopup.animTime, switchPeriod) >= switchPeriod / 2);
            }
        }

        // Each jump entity overwrites this flag, so with several jumps the last one processed in a
        // frame decides it.
        team.approachingJump = wp.x - teamWorldPos.x < jump.warningDist
                && wp.x > teamWorldPos.x
                && !jump.passedTeam
                && team.canJump;

        // In skip mode the jump is moved to its next queued world x, or 1800 units ahead if none
        // remain, before the team reaches it.
        if (team.approachingJump && skipJumps) {
            team.approachingJump = false;
            if (jump.positions.size > 0)
                wp.x = jump.positions.removeIndex(0);
            else
                wp.x += 1800f;
        }

        if (!jump.passedTeam) {
            boolean crashed = false;
            // Dogs are checked from index 0 up to team.size - dogsPassed - 1, and the loop stops
            // after the first crash.
            for (int i = 0, l = team.size - jump.dogsPassed; i < l && !crashed; i++) {
                Position dPos = dogPositions.get(i);
                float w = dogWidths.get(i);

                // A dog reaches the jump when its right edge passes collisionPos; each such dog
                // raises dogsPassed, and the last one marks the jump as passed.
                if (dPos.x + w > collisionPos) {
                    Jumper dogJumper = dogJumpers.get(i);
                    jump.dogsPassed++;
                    if (jump.dogsPassed == team.size) {
                        jump.passedTeam = true;
                    }
                    //check to see if the dog makes it over
                    final float dogHeight = dogJumper.height, obstacleHeight = jump.topEdge;

                    // A dog lower than topEdge crashes; one that clears it by less than 8 counts
                    // as a close call.
                    if (dogHeight - obstacleHeight < 0) {
                        //CRASH!
                        crashed = true;
                        jump.passedTeam = true;

                        // A crash affects every dog in the Jumpers group: crashes are queued 0.2 s
                        // apart by index, queued jumps are cancelled and any upward velocity is
                        // zeroed.
                        ImmutableBag<Entity> jumpers = world.getSystem(GroupManager.class).getEntities("Jumpers");
                        for (int j = 0; j < jumpers.size(); j++) {
                            Jumper jumper = jrMapper.get(jumpers.get(j));
                            jumper.queueCrash = true;
                            jumper.timeUntilCrash = jumper.index * 0.2f; //spaced out crashes
                            jumper.queueJump = false;

                            if (jumper.height > 0 || jumper.jumpV > 0) {
                                jumper.jumpV = 0;
                            }
                            jumper.framesLeft = 0;
                        }

                        // The team drops to a quarter of its speed, and accelCoefficient is set to
                        // 4.
                        team.speed *= 0.25f;
                        team.accelCoefficient = 4;

                        DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
                        terrainCamera.shake = 6;

                    } else if (dogHeight - obstacleHeight < 8) {
                        //close call!
                        jump.closeCall = true;
                        continue;
                    }
                }
            }
            // The jump counts as cleared only on the tick when all team.size dogs have passed with
            // no crash; a crash also sets passedTeam, which is why this test also checks crashed.
            if (jump.passedTeam && !crashed) {
                jumpCount++;
                if (jump.closeCall) {
                    Bag<Entity> jumpers = (Bag<Entity>) world.getSystem(GroupManager.class).getEntities("Jumpers");
                    // Each jumper with Fame gets LAST_SECOND_JUMP fame and a FameFav check, and
                    // the flash strength is their average fame cast to int. With no such jumper, 0
                    // / 0 gives NaN, which casts to 0.
                    float flashCount = 0;
                    int dogs = 0;
                    for (int i = 0; i < jumpers.size(); i++) {
                        Entity dog = jumpers.get(i);
                        if (fMapper.has(dog)) {
                            float famePoints = FameSystem.grantFame(fMapper.get(dog), ddMapper.get(dog), FameTrigger.LAST_SECOND_JUMP);
                            flashCount += famePoints;
                            if (ffMapper.has(dog)) {
                                FameFav.checkTrigger(world, ddMapper.get(dog), famePoints, ftMapper.get(dog), ffMapper.get(dog), pMapper.get(dog));
                            }
                            dogs++;
                        }
                    }
                    world.getSystem(CameraFlashSystem.class).triggerFlash((int)(flashCount / dogs), jumpers);
                }
            }
        }
        // Once the jump's screen x is past -243 and another world x is queued, the entity is
        // reused there with its per-jump state and the team's press count reset; with an empty
        // queue it stays where it is.
        if (pos.x < -243f && jump.positions.size > 0) {
            wp.x = jump.positions.removeIndex(0);
            jump.passedTeam = false;
            jump.dogsPassed = 0;
            jump.closeCall = false;
            team.jumpPresses = 0;
        }
    }

    public int getJumpCount() {
        return jumpCount;
    }

    public void setSkipJumps(boolean b) {
        skipJumps = b;
    }

}
