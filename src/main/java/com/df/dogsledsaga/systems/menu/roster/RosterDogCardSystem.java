/*
 * Drives the sideways-scrolling strip of dog cards on the association roster screen and the hire
 * flow that goes with it. All state is shared through one overseer component, found by its tag:
 * begin() counts down the slide animation, starts a new slide when the selection has moved, and
 * turns the hire and confirm flags into popups and a committed hire. process() then places, fades
 * and enables each card by its slot relative to the selection. end() copies the selection into
 * prevSelectedIndex, so a change shows up only during the frame in which it happens.
 */
package com.df.dogsledsaga.systems.menu.roster;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.AssociationRosterScreen;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.RosterUtils;

@Wire
public class RosterDogCardSystem extends EntityProcessingSystem {

    /**
     * Length of one card slide in seconds, about 0.167.
     */
    private static final float ANIM_DUR = 0.5f / 3;

    private AssociationRosterScreen.RosterCardOverseer overseer;
    ComponentMapper<AssociationRosterScreen.RosterDogCard> rdcMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<Button> bMapper;

    public RosterDogCardSystem() {
        super(Aspect.all(AssociationRosterScreen.RosterDogCard.class));
    }

    @Override
    protected void begin() {
        // Looked up once, on the first frame. This needs an entity tagged "RosterCardOverseer"
        // that holds the overseer component before the system first runs.
        if (overseer == null) {
            overseer = world.getSystem(TagManager.class).getEntity("RosterCardOverseer")
                    .getComponent(AssociationRosterScreen.RosterCardOverseer.class);
        }

        if (overseer.animTime > 0f) {
            // The countdown is clamped at zero so that later checks of animTime > 0 and the lerp
            // progress never see a negative time.
            overseer.animTime = Math.max(overseer.animTime - world.delta, 0f);
        }

        // A prevSelectedIndex of -1 means there is no earlier selection to slide from, so the
        // first selection snaps into place without animating. Example: moving from 3 to 4 starts a
        // slide with animDir 1, and moving from 4 to 3 gives -1.
        if ((overseer.selectedIndex != overseer.prevSelectedIndex) && (overseer.prevSelectedIndex != -1)) {
            overseer.animTime = ANIM_DUR;
            overseer.animDir = overseer.selectedIndex > overseer.prevSelectedIndex
                               ? 1
                               : -1;
        }

        // Each request flag is cleared as soon as it is read, so it acts once. If the dog can't be
        // afforded the request is dropped and no popup appears.
        if (overseer.shouldHireCurrent) {
            overseer.shouldHireCurrent = false;
            if (overseer.canAffordDog) {
                AssociationRosterScreen.createConfirmationPopup(world, overseer);
                overseer.overlayActive = true;
            }
        }

        if (overseer.shouldConfirmHire) {
            overseer.shouldConfirmHire = false;
            commitHireAction();
            AssociationRosterScreen.createHiredPopup(world, overseer);
        }

        // The hired message is rewritten every frame for as long as the text exists, using the dog
        // stored by commitHireAction.
        if (overseer.hiredDogText != null) {
            overseer.hiredDogText
                    .setString("Congratulations! " + overseer.hiredDogData.name + "\njust joined your team!");
        }

    }

    /**
     * Hires the dog at the selected index. In normal mode RosterUtils.hireDog also takes that dog
     * off the roster, and a mismatch with the overseer's copy is only logged. The overseer's copy
     * is always the one added to the team. Money is taken unless the dog has a free rehire.
     */
    private void commitHireAction() {
        TeamData teamData = SaveDataManager.get().getTeamData();
        boolean rehire = AssociationRosterScreen.rehireMode;
        DogData dogData = overseer.dogDatas.get(overseer.selectedIndex);
        if (!rehire) {
            DogData hiredDogData = RosterUtils.hireDog(overseer.selectedIndex);
            if (!Objects.equals(dogData, hiredDogData)) {
                Gdx.app.debug("RosterUtils", "got wrong dog data!");
            }
        }
        overseer.hiredDogData = dogData;
        teamData.money -= (dogData.freeRehire ? 0 : overseer.hireCost);
        TeamDataUtils.addDogToTeamData(dogData, rehire);
    }

    @Override
    protected void process(Entity e) {
        AssociationRosterScreen.RosterDogCard c = rdcMapper.get(e);
        Position p = pMapper.get(e);
        Display d = dMapper.get(e);
        Button b = bMapper.get(e);

        // Only cards whose visible slot falls in the 0 to 2 range can be clicked. Their buttons
        // are also recorded in buttonsVisible by slot.
        int displayIndex = AssociationRosterScreen.getVisIndex(c.index, overseer);
        boolean buttonEnabled = Range.check(displayIndex, 0f, 2f);
        boolean cardVisibleBySelection = buttonEnabled;

        // This runs only on the frame the selection changes. It records each card's current x as
        // the start of the slide and releases any pressed button, so a button held during the
        // change doesn't stay down.
        if (overseer.selectedIndex != overseer.prevSelectedIndex) {
            if (cardVisibleBySelection)
                overseer.buttonsVisible[displayIndex] = b;

            c.animStartX = p.x;
            b.action.setDown(false);
        }

        float destX = AssociationRosterScreen.getCardX(displayIndex);

        boolean isAnimating = overseer.animTime > 0f;
        if (isAnimating) {
            // Progress runs from 0 to 1 as animTime falls to zero. Example: with 0.083 s left,
            // progress = 1 - 0.083 / 0.167 = 0.5.
            float lerpProgress = 1f - overseer.animTime / ANIM_DUR;
            destX = Interpolation.pow3Out.apply(c.animStartX, destX, lerpProgress);

            // Cards leaving the clickable slots fade out. Cards that began the slide inside the
            // on-screen span stay opaque. Cards sliding in from off screen fade in.
            if (!cardVisibleBySelection) {
                d.alpha = Interpolation.fade.apply(1f, 0f, lerpProgress);
            } else if (Range.check(c.animStartX, AssociationRosterScreen.getCardX(-1),
                    AssociationRosterScreen.getCardX(3), true)) {
                d.alpha = 1f;
            } else {
                d.alpha = Interpolation.fade.apply(0f, 1f, lerpProgress);
            }
        }

        // Slots -1 and 3 are included, so the edge cards stay drawn while they slide in or out. A
        // card must also lie within the on-screen span.
        boolean cardIsVisibleByGeometry =
                Range.check(displayIndex, -1f, 3f) &&
                        Range.check(destX, AssociationRosterScreen.getCardX(-1), AssociationRosterScreen.getCardX(3), true);

        b.enabled = buttonEnabled;
        d.visible = cardIsVisibleByGeometry;
        p.x = destX;
    }

    @Override
    protected void end() {
        overseer.prevSelectedIndex = overseer.selectedIndex;
    }
}
