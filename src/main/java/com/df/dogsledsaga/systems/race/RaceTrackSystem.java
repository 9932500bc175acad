/*
 * Derives the team's race progress and its started, ending and active flags every frame from the
 * team's x position between the track's start and end. It accumulates race time while the race is
 * active. Three seconds after the ending flag changes, it blocks pausing, spawns the winnings or
 * qualifying animation, and creates a Continue button that leads to the next screen. Tracks with
 * zero screenLengths use only a start check and never set the ending flag here.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class RaceTrackSystem extends GamePausableProcessingSystem {

    ComponentMapper<RaceTrack> rMapper;
    private Team team;
    private WorldPos teamTerrainPos;
    /**
     * -1 means idle; any positive value is a countdown in seconds to the end-of-race UI.
     */
    private float restartCountdown = -1f;

    public RaceTrackSystem(IPausableScreen raceScreen) {
        super(Aspect.all(RaceTrack.class), raceScreen);
    }

    @Override
    protected void begin() {
        if (team == null)
            team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
        if (teamTerrainPos == null)
            teamTerrainPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);
    }

    @Override
    protected void process(int e) {
        RaceTrack raceTrack = rMapper.get(e);

        if (raceTrack.screenLengths > 0) {
            boolean prevRaceEnding = team.raceEnding;
            // Progress is 0 at startPos and 1 at endPos. For example, with start 0, end 1000 and x
            // 250, it is 0.25.
            team.raceProg = Range.toScale(teamTerrainPos.x, raceTrack.startPos, raceTrack.endPos);
            team.raceStarted = team.raceProg >= 0;
            team.raceEnding = team.raceProg >= 1;
            team.raceActive = team.raceStarted && !team.raceEnding;

            if (team.raceActive) {
                team.time += world.delta;
            }

            // This triggers whenever the ending flag flips, so the UI appears once, three seconds
            // after the team crosses endPos.
            if (team.raceEnding != prevRaceEnding) restartCountdown = 3;

            if (restartCountdown > 0) {
                restartCountdown -= world.getDelta();

                if (restartCountdown <= 0) {
                    //Prevent from pausing game
                    screen.setPreventPause(true);

                    //Spawn winnings anim
                    Racer racer = world.getSystem(TagManager.class).getEntity("Team").getComponent(Racer.class);

                    if (raceTrack.qualifying) {
                        boolean won = racer.place == 1;
                        WinningsAnimSystem.createQualifyingAnim(world, won, raceTrack.league.getNumber());
                    } else {
                        // This uses the same calculateWinnings call that PostRaceDataSystem uses
                        // to pay the team, so the animated amount matches.
                        int winnings = TeamDataUtils.calculateWinnings(raceTrack.winnings, racer.place);
                        WinningsAnimSystem.createWinningsAnim(world, winnings);
                    }

                    //Create race end button
                    LooseTextButtonDisplay buttonDisplay = new LooseTextButtonDisplay();
                    buttonDisplay.setString("Continue");
                    buttonDisplay.setFontType(Font.RONDA);
                    buttonDisplay.setScale(2);

                    ButtonFactory.createCustomButton(world, buttonDisplay, new ButtonAction() {
                        @Override
                        public void act() {
                            ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
                        }
                    }, GameRes.MIDDLE_X - (int) (buttonDisplay.getWidth() / 2), 20);
                }
            }
        } else {
            boolean raceStartedNow = teamTerrainPos.x > raceTrack.startPos;
            // On these tracks raceActive is set to true whenever the started flag changes, in
            // either direction, and is never cleared here.
            if (raceStartedNow != team.raceStarted)
                team.raceActive = true;
            team.raceStarted = raceStartedNow;
        }
    }

    public boolean isRaceActive() {
        // Returns false until the first begin has cached the team.
        return team != null && team.raceActive;
    }
}
