/*
 * Turns a finished or forfeited race into saved progress, once. checkProcessing opens the gate
 * only outside tutorials, only before the first run, and only on a forfeit or after a short delay
 * once the team's race is ending. begin then builds the results payload and applies team-level
 * outcomes: money, league, race count and rival story entries. process updates each dog's stats
 * and pairwise rapport and fills the payload. end advances the day and hands the payload to the
 * save manager. The processed flag set in end closes the gate for good, so the results are never
 * applied twice.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Fame;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.favorites.FavoriteThing;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.FameTrigger;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.PosAptitude;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.ExpenseUtils;
import com.df.dogsledsaga.utils.ProgressionUtils;

@Wire
public class PostRaceDataSystem extends EntityProcessingSystem {
    GroupManager groupManager;
    TagManager tagManager;
    ComponentMapper<DogData> ddMapper;
    ComponentMapper<Fame> fMapper;
    ComponentMapper<RaceDog> rdMapper;
    ComponentMapper<Hunger> hMapper;
    ComponentMapper<FavoriteThing> ftMapper;
    ComponentMapper<Team> tMapper;
    ComponentMapper<Racer> rMapper;
    ComponentMapper<RaceTrack> rtMapper;
    private float processDelay = 0.05F; //Delay before race processing starts once the race is ending
    private PostRaceDataPayload payload;
    /**
     * Dogs already handled in this pass. Each new dog is paired with all of these, so every pair's
     * rapport is updated exactly once.
     */
    private Array<Entity> rapportProcessedDogEntities;
    private RaceTrack raceTrack;
    private Racer racer;
    private boolean processed;
    private Team team;
    /**
     * Set by forfeitRace. It skips the delay wait and the money or league award, but race counts,
     * rival story entries and dog updates still apply.
     */
    private boolean forfeit;

    public PostRaceDataSystem() {
        super(Aspect.all(DogData.class));
        rapportProcessedDogEntities = new Array<Entity>();
    }

    @Override
    protected void begin() {
        TeamData teamData = SaveDataManager.get().getTeamData();
        // The list is cleared at the start of the pass, so rapport pairing covers only this pass's
        // dogs.
        rapportProcessedDogEntities.clear();
        if (racer == null) {
            racer = rMapper.get(tagManager.getEntity("Team"));
        }

        //Init payload for post-race screen interface
        payload = new PostRaceDataPayload(teamData.dogDatas.size);
        payload.raceTrack = raceTrack;
        payload.place = racer.place;

        //Award player winnings from race
        if (!forfeit) {
            if (raceTrack.qualifying) {
                if (racer.place == 1) {
                    teamData.currentLeague = raceTrack.league;
                    teamData.highestLeague = raceTrack.league;
                    teamData.dayOfNextDues = teamData.daysActive + 30;
                    // The money drops by the operating cost minus the league's qualify fee. For
                    // example, a cost of 100 and a fee of 40 take 60.
                    teamData.money -= (ExpenseUtils.getOperatingCost(teamData) - raceTrack.league.getQualifyFee(teamData));
                    Notification.LEAGUE_UP.add(teamData);
                }
            } else teamData.money += TeamDataUtils.calculateWinnings(raceTrack.winnings, racer.place);
        }
        teamData.raceCount++;

        //Fatigue journal prompt
        JournalUtils.addPromptIfNeeded(teamData, GeneralJournalEntry.FATIGUE);

        //Update and claim story order milestones
        if (raceTrack.rival) {
            teamData.daysSinceRivalRace = 0;
            teamData.rivalRaces++;
            if (racer.place == 1) {
                // This is checked before rivalVictories is incremented below, so a first rival win
                // picks BEAT_RIVAL_FIRST.
                if (teamData.rivalVictories == 0) {
                    StoryJournalEntry.BEAT_RIVAL_FIRST.add(teamData);
                } else if (StoryJournalEntry.RIVAL_EMPLOYEE_BET.isInJournal(teamData)) {
                    StoryJournalEntry.RIVAL_EMPLOYEE_UNLOCK.add(teamData);
                } else {
                    StoryJournalEntry.BEAT_RIVAL_AGAIN.add(teamData);
                }
                teamData.rivalVictories++;
            } else StoryJournalEntry.LOST_TO_RIVAL.add(teamData);
        }
    }

    @Override
    protected void process(Entity e) {
        // Entities with DogData that are outside the "Dogs" group are ignored.
        if (groupManager.isInGroup(e, "Dogs")) {
            processRaceDynamicsPerDog(e);
            processRapportPerDog(e);
        }
    }

    protected void processRaceDynamicsPerDog(Entity e) {
        DogData dogData = ddMapper.get(e);
        RaceDog raceDog = rdMapper.get(e);
        Hunger hunger = hMapper.get(e);
        FavoriteThing fav = ftMapper.get(e);
        Fame fame = fMapper.get(e);
        // This snapshot, taken at race start, is the base for the fame delta in the bundle. It is
        // also stored in the payload for comparison on the results screen.
        DogData prevDogData = raceDog.raceStartDogData;

        payload.prevDogDatas.add(prevDogData);
        TeamData teamData = SaveDataManager.get().getTeamData();
        dogData.raceCount++;
        dogData.raceHistory.add(new DogData.RaceEvent(teamData.daysActive, raceDog.duty));
        // dutyCount is indexed by duty ordinal, and its updated value feeds the specialty check
        // below.
        dogData.dutyCount[raceDog.duty.ordinal()]++;

        //Fame based on victories
        if (racer.place == 1) FameSystem.grantFame(fame, dogData, FameTrigger.VICTORY);
        //Fame based on beating rival
        if (raceTrack.rival) {
            if (racer.place == 1) FameSystem.grantFame(fame, dogData, FameTrigger.BEAT_RIVAL);
        }

        //Update fatigue cap
        dogData.fatigueCapExp += raceDog.perfectTimingFoodsCaught;
        dogData.fatigueCap = DogDataUtils.getFatigueCap(dogData.fatigueCapExp);

        //Update fatigue
        int incidents = hunger.incidents;//Incidents count as extra days of fatigue
        int baseline = hunger.exhaustionRate.getBaselineFatigue();
        // Hunger incidents add to the rate's baseline fatigue, capped at the rate's maximum. For
        // example, a baseline of 1, 3 incidents and a max of 3 give 3.
        int fatigueDelta = Math.min(incidents + baseline, hunger.exhaustionRate.getMaxFatigue());
        DogDataUtils.applyFatigueDelta(dogData, fatigueDelta);

        //Remove their current fatigue removal points
        dogData.fatigueRemovalPts = 0;

        //Update role stats; first reset fav. thing time
        if (fav.happinessLevelDelta > 0) dogData.daysSinceFav = 0;
        DogDataUtils.applySkillDelta(dogData, 2);

        //Store some pre-calc dog data
        int countInCheckedDuty = dogData.dutyCount[raceDog.duty.ordinal()];
        // This requires Specialty to have a constant named exactly like the duty's toString;
        // otherwise valueOf throws IllegalArgumentException.
        Specialty specialtyChecked = Specialty.valueOf(raceDog.duty.toString());
        PosAptitude aptitude = PosAptitude.getByDuty(dogData, specialtyChecked);
        int specialtyLevelChecked;
        // A dog that already holds this specialty is checked for its next level. Any other dog is
        // checked for level 1, so reaching that count replaces its current specialty at level 1.
        if (specialtyChecked == dogData.specialty) specialtyLevelChecked = dogData.specialtyLvl + 1;
        else specialtyLevelChecked = 1;
        // countInCheckedDuty includes this race, since dutyCount was incremented above.
        int countNeeded = aptitude.getCountForLvl(specialtyLevelChecked);

        if (countInCheckedDuty >= countNeeded) {
            //Add new specialty, or level up current specialty
            if (aptitude != PosAptitude.STRUGGLE) {
                dogData.specialty = specialtyChecked;
                dogData.specialtyLvl = specialtyLevelChecked;
                // Levels are capped at 3.
                dogData.specialtyLvl = Math.min(dogData.specialtyLvl, 3);
            }
        }

        //Post-race payload for results screen
        PostRaceDataPayload.PostRaceDogStatBundle bundle = new PostRaceDataPayload.PostRaceDogStatBundle();
        bundle.duty = raceDog.duty;
        bundle.favoriteOccurred = fav.happinessLevelDelta > 0;
        bundle.hungerIncidents = hunger.incidents;
        bundle.exhaustionRate = hunger.exhaustionRate;
        bundle.perfectCatches = raceDog.perfectTimingFoodsCaught;
        // The fame gained during this race, including any granted just above.
        bundle.fame = dogData.fame - prevDogData.fame;
        payload.dogBundles.put(dogData.id, bundle);
    }

    protected void processRapportPerDog(Entity e) {
        RaceDog raceDog = rdMapper.get(e);
        DogData dogData = ddMapper.get(e);

        //Calculate opinion on team based on happiness
        HappinessLevel happinessLevel = HappinessLevel.getHappinessLevel(dogData);
        // Enum compareTo returns the ordinal difference from OKAY, so the opinion is negative,
        // zero or positive and can exceed 1 in size.
        raceDog.raceOpinion = happinessLevel.compareTo(HappinessLevel.OKAY);

        for (Entity otherEntity : rapportProcessedDogEntities) {
            RaceDog otherRaceDog = rdMapper.get(otherEntity);
            DogData otherDogData = ddMapper.get(otherEntity);
            DogData.Rapport rapport = DogDataUtils.getRapportByID(dogData, otherDogData.id);
            DogData.Rapport otherRapport = DogDataUtils.getRapportByID(otherDogData, dogData.id);

            // Missing rapport records are created on both sides, so each pair always has two
            // matching entries.
            if (rapport == null) {
                rapport = new DogData.Rapport(otherDogData.id);
                dogData.rapports.add(rapport);
            }

            if (otherRapport == null) {
                otherRapport = new DogData.Rapport(dogData.id);
                otherDogData.rapports.add(otherRapport);
            }

            //Rapport drifts towards average opinion
            int baseDeltaMax;
            // The change can be up to +2 only if both dogs' opinions are non-negative; otherwise
            // it is at most -1. For example, opinions 1 and -1 sum to 0 but are limited to -1.
            if (raceDog.raceOpinion >= 0 && otherRaceDog.raceOpinion >= 0) baseDeltaMax = 2;
            else baseDeltaMax = -1;
            int baseDelta = Range.limit(raceDog.raceOpinion + otherRaceDog.raceOpinion, -2, baseDeltaMax);
            // Dogs whose line positions differ by at most 1 count as adjacent. They get a 1-in-3
            // chance of one extra point in the direction of baseDelta; a baseDelta of 0 gets no
            // bonus, since its signum is 0.
            boolean adjacent = Range.check(raceDog.linePos - otherRaceDog.linePos, -1f, 1f);
            int chanceBonus = adjacent && Rand.chance(1f / 3) ? 1 : 0;
            rapport.value = (int) (rapport.value + (baseDelta + (chanceBonus * Math.signum(baseDelta))));
            rapport.value = Range.limit(rapport.value, -6, DogData.Rapport.MAX_VALUE);

            //Keep rapport numbers the same
            otherRapport.value = rapport.value;

            //Reset days with opposite hound count
            otherRapport.daysApart = 0;
            rapport.daysApart = 0;
        }

        // The dog is added only after its loop, so it is never paired with itself.
        rapportProcessedDogEntities.add(e);
    }

    @Override
    protected void end() {
        TeamData teamData = SaveDataManager.get().getTeamData();
        ProgressionUtils.advanceDay(teamData);
        payload.teamData = teamData;
        SaveDataManager.get().setPostRaceDataPayload(payload);
        ScreenManager.getInstance().disposeScreen(ScreenList.POST_RACE);
        Notification.POST_RACE.add(teamData);
        Notification.KENNEL_PAN.add(teamData);
        // After this, checkProcessing returns false, so later frames do nothing.
        processed = true;
    }

    @Override
    protected boolean checkProcessing() {
        boolean ready = false;
        // The track is fetched here rather than in begin, because checkProcessing runs before
        // begin and begin reads raceTrack.
        if (raceTrack == null)
            raceTrack = rtMapper.get(tagManager.getEntity("Terrain"));

        if (!raceTrack.tutorial && !processed) {
            if (forfeit) ready = true;
            else {
                if (team == null)
                    team = tMapper.get(world.getSystem(TagManager.class).getEntity("Team"));
                if (team.raceEnding) {
                    // This counts down only while the race is ending. With 0.05 and 60 frames per
                    // second, processing starts after about three frames.
                    if (processDelay > 0) processDelay -= world.delta;
                    ready = processDelay <= 0;
                }
            }
        }
        return ready;
    }

    /**
     * Setting forfeit makes checkProcessing ready at once, so the process() call runs the full
     * pass immediately. In a tutorial, or after results are processed, it does nothing.
     */
    public void forfeitRace() {
        forfeit = true;
        process();
    }
}
