/*
 * Static helpers that change the saved team record. They add, remove and rehire dogs, hire and
 * fire employees, and seed a new team with three starting dogs. The mutating entry points read the
 * team from SaveDataManager and save it again once the change is done. Task assignment lives in
 * two places: dogsForTask is the team's own list, and dogsForTaskPerEmployee holds one list per
 * employee, kept index-parallel with employees and dayTaskPerEmployee by checkEmployeeExtras and
 * fireEmployee. Seeds are derived by reseeding one shared SeededRandom with the team seed and
 * stepping it per SeedType.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.SeededRandom;

import org.jetbrains.annotations.NotNull;

public class TeamDataUtils {
    /**
     * Shared generator, created on first use and reseeded with the team seed on every getSeed
     * call.
     */
    private static SeededRandom random;
    /**
     * Scratch list used only inside clearDogsForTaskDuplicates, which empties it before and after
     * each use.
     */
    static Array<IntArray> tmpIntArrayArray = new Array(4);

    public static long getSeed(TeamData teamData, SeedType seedType) {
        random = getRandom(teamData.seed);

        return seedType.getSeed(teamData, random);

    }

    private static SeededRandom getRandom(long seed) {
        if (random == null) {
            random = new SeededRandom(seed);
        } else {
            random.setSeed(seed);
        }
        return random;
    }

    public static void addDogToTeamData(DogData dogData, boolean rehire) {
        TeamData teamData = SaveDataManager.get().getTeamData();

        // Demo teams, and a normal team's first three fresh hires (fewer than 3 dogs before this
        // add), start with 0 skill points and GREAT happiness; outside demo, rehires never
        // qualify.
        if (teamData.type == TeamData.Type.DEMO || (!rehire && teamData.dogDatas.size < 3)) {
            //First few dogs start with no skill points and great happiness
            dogData.skillPoints = 0;
            dogData.happiness = HappinessLevel.GREAT.getValue();
        }


        if (!rehire) {
            // A fresh id is active dogs + past dogs + 2 per breeding task, e.g. 3 active, 1 past
            // and 2 breeding tasks give id 8.
            dogData.id = teamData.dogDatas.size + teamData.pastDogs.size + (teamData.breedingTasks.size * 2);
        } else {
            // A rehired dog keeps its old id and is taken out of pastDogs by equals, since
            // identity is false.
            teamData.pastDogs.removeValue(dogData, false);
        }
        dogData.hireDate = teamData.daysActive;
        dogData.freeRehire = false;

        teamData.dogDatas.add(dogData);
        // The new dog joins the end of the active lineup.
        teamData.activeDogLineup.add(dogData.id);

        teamData.dogDatas.shrink();
        teamData.activeDogLineup.shrink();

        if (JournalUtils.checkPrompt(teamData, dogData.breed)) {
            teamData.journalPrompts.add(new JournalPrompt(dogData.breed, dogData));
        }


        SaveDataManager.get().saveTeamData();
    }

    /**
     * Moves task-assigned dogs to the front of the active lineup. Employees run last to first and
     * each list back to front, each id being reinserted at index 0, so the final order is the team
     * list, then employee 0's list, employee 1's and so on, then everyone else. Example: team [5],
     * employee 0 [2, 7] gives a lineup starting 5, 2, 7. dogsForTaskPerEmployee must hold at least
     * employees.size lists.
     */
    public static void sortActiveDogLineupByDogsForTask(TeamData teamData) {
        IntArray dogsForTask;
        IntArray activeDogLineup = teamData.activeDogLineup;

        for (int i = teamData.employees.size - 1; i >= 0; i--) {
            dogsForTask = teamData.dogsForTaskPerEmployee.get(i);

            for (int j = dogsForTask.size - 1; j >= 0; j--) {
                int id = dogsForTask.get(j);
                activeDogLineup.removeValue(id);
                activeDogLineup.insert(0, id);
            }
        }


        dogsForTask = teamData.dogsForTask;

        for (int i = dogsForTask.size - 1; i >= 0; i--) {

            int id = dogsForTask.get(i);
            activeDogLineup.removeValue(id);
            activeDogLineup.insert(0, id);

        }

    }

    /**
     * Drops the dog's id from the lineup, the team task list and every employee task list, then
     * files it in pastDogs. A dog holding a free rehire is kept as is; any other dog is stored as
     * a reset copy.
     */
    public static void removeDogFromTeamData(DogData dogData) {
        TeamData teamData = SaveDataManager.get().getTeamData();

        int id = dogData.id;

        teamData.dogDatas.removeValue(dogData, false);
        teamData.activeDogLineup.removeValue(id);

        teamData.dogsForTask.removeValue(id);

        for (IntArray dogsForTask : teamData.dogsForTaskPerEmployee) {
            dogsForTask.removeValue(id);

        }
        //If data doesn't have a free rehire, reset it before adding to past dogs
        DogData data = (dogData.freeRehire) ? dogData : getResetDogData(dogData);

        teamData.pastDogs.add(data);

        SaveDataManager.get().saveTeamData();
    }

    /**
     * Builds a new DogData that copies identity, looks, skill, fault, favourites, positions and
     * personality. Happiness is set to GOOD and specialty to NONE, and any field not listed takes
     * what new DogData() gives it.
     */
    public static DogData getResetDogData(@NotNull DogData dogData) {
        DogData newDogData = new DogData();
        newDogData.id = dogData.id;
        newDogData.name = dogData.name;
        newDogData.sex = dogData.sex;
        newDogData.breed = dogData.breed;
        newDogData.relatives.addAll(dogData.relatives);
        newDogData.harnessHSV = dogData.harnessHSV;
        newDogData.skillType = dogData.skillType;
        newDogData.faultType = dogData.faultType;
        newDogData.favThing = dogData.favThing;
        newDogData.favThingSubData = dogData.favThingSubData;
        newDogData.naturalPos = dogData.naturalPos;
        newDogData.strugglePos = dogData.strugglePos;
        newDogData.personality = dogData.personality;
        newDogData.happiness = HappinessLevel.GOOD.getValue();
        newDogData.specialty = Specialty.NONE;
        return newDogData;
    }

    public static int getTotalFameLevel(TeamData teamData) {
        int lvl = 0;

        for (DogData dogData : teamData.dogDatas) {
            // Adds up each active dog's fame level, not its raw fame.
            lvl += DogDataUtils.getFameLvl(dogData.fame);
        }

        return lvl;
    }

    /**
     * 1st place gets the full purse, 2nd half, 3rd a quarter, and any other place 0. Example with
     * 150: 2nd gives 75, and 3rd gives Math.round(37.5) = 38.
     */
    public static int calculateWinnings(int maxWinnings, int place) {
        switch (place) {
            case 1:
                break;
            case 2:
                maxWinnings = Math.round((float) maxWinnings / 2f);
                break;
            case 3:
                maxWinnings = Math.round((float) maxWinnings / 4f);
                break;
            default:
                maxWinnings = 0;
                break;
        }

        return maxWinnings;
    }

    public static void hireEmployee(Employee employee) {
        TeamData teamData = SaveDataManager.get().getTeamData();
        employee.hireDate = teamData.daysActive;
        // One month's cost is taken at hiring, with no check against the balance.
        teamData.money -= employee.costPerMonth;
        teamData.employees.add(employee);

        // Adds a TRAIN task and an empty dog list for the new employee, so the parallel arrays
        // line up again.
        checkEmployeeExtras(teamData);

        SaveDataManager.get().saveTeamData();
    }

    public static void fireEmployee(Employee employee) {
        TeamData teamData = SaveDataManager.get().getTeamData();

        // Expects the employee to be present; the same index is removed from all three parallel
        // arrays so they stay aligned.
        int i = teamData.employees.indexOf(employee, false);

        teamData.employees.removeIndex(i);
        teamData.dayTaskPerEmployee.removeIndex(i);
        teamData.dogsForTaskPerEmployee.removeIndex(i);


        SaveDataManager.get().saveTeamData();
    }

    /**
     * Realigns the per-employee arrays with employees. Extra entries are dropped by lowering size,
     * missing ones are padded with TRAIN and empty lists, and null slots are refilled. Ids no
     * longer in the active lineup are then purged from every task list, and duplicates are cleared
     * last.
     */
    public static void checkEmployeeExtras(TeamData teamData) {
        Array<Employee> employees = teamData.employees;
        Array<DayTask> dayTaskPerEmployee = teamData.dayTaskPerEmployee;
        Array<IntArray> dogsForTaskPerEmployee = teamData.dogsForTaskPerEmployee;

        if (dayTaskPerEmployee.size > employees.size)
            dayTaskPerEmployee.size = employees.size;

        if (dogsForTaskPerEmployee.size > employees.size)
            dogsForTaskPerEmployee.size = employees.size;

        while (dayTaskPerEmployee.size < employees.size) {
            dayTaskPerEmployee.add(DayTask.TRAIN);
        }

        while (dogsForTaskPerEmployee.size < employees.size) {
            dogsForTaskPerEmployee.add(new IntArray());
        }

        //Reset any values that became null
        for (int i = 0; i < dayTaskPerEmployee.size; i++) {
            if (dayTaskPerEmployee.get(i) == null) {
                dayTaskPerEmployee.set(i, DayTask.TRAIN);
            }
        }

        for (int i = 0; i < dogsForTaskPerEmployee.size; i++) {
            if (dogsForTaskPerEmployee.get(i) == null)
                dogsForTaskPerEmployee.set(i, new IntArray());
        }

        //Remove dogs that aren't in team anymore
        for (int i = 0; i < employees.size + 1; i++) {
            IntArray dogsForTask;
            if (i == 0) {
                dogsForTask = teamData.dogsForTask;
            } else {
                dogsForTask = dogsForTaskPerEmployee.get(i - 1);
            }

            // Walks backward so removeIndex does not shift entries that are still to be checked.
            for (int j = dogsForTask.size - 1; j >= 0; j--) {
                if (!teamData.activeDogLineup.contains(dogsForTask.get(j))) {
                    dogsForTask.removeIndex(j);
                }
            }
        }


        clearDogsForTaskDuplicates(teamData);

    }

    /**
     * Leaves each dog id in at most one task list, at its first position. Earlier lists win: the
     * team list first, then employees in order. Example: team [3, 3, 5] and employee 0 [5, 6]
     * become team [3, 5] and employee 0 [6].
     */
    public static void clearDogsForTaskDuplicates(TeamData teamData) {
        Array<IntArray> dogsForTaskArrays = tmpIntArrayArray;

        dogsForTaskArrays.clear();
        dogsForTaskArrays.add(teamData.dogsForTask);
        if (teamData.dogsForTaskPerEmployee.size > 0) {
            dogsForTaskArrays.addAll(teamData.dogsForTaskPerEmployee);
        }

        for (int i = 0; i < dogsForTaskArrays.size; i++) {
            IntArray dogsForTask = dogsForTaskArrays.get(i);

            if (dogsForTask == null)
                continue;

            //Remove dupes from this dogsForTask
            for (int j = 0; j < dogsForTask.size; j++) {
                int id = dogsForTask.get(j);

                // Scans from the end down to j+1, so removals never shift the entries still ahead
                // of k.
                for (int k = dogsForTask.size - 1; k > j; k--) {
                    if (id == dogsForTask.get(k)) {
                        dogsForTask.removeIndex(k);
                    }
                }
            }

            //Remove these dogs from the following dogsForTasks
            for (int j = i + 1; j < dogsForTaskArrays.size; j++) {
                IntArray otherDogsForTask = dogsForTaskArrays.get(j);
                for (int k = 0; k < dogsForTask.size; k++) {
                    int id = dogsForTask.get(k);

                    // removeValue drops one occurrence per call, so it loops until none are left.
                    while (otherDogsForTask.contains(id)) {
                        otherDogsForTask.removeValue(id);
                    }
                }
            }

        }

        dogsForTaskArrays.clear();
    }

    /**
     * Creates three fresh dogs with distinct roster-allowed breeds and at most one small breed.
     * Each one goes through addDogToTeamData, which works on SaveDataManager's team, so teamData
     * must be that same object for the later steps to see the dogs. If no husky type was rolled,
     * one dog's breed is overwritten, and all lineup dogs are then put on the team task list.
     */
    public static void fillTeamWithRandomDogs(TeamData teamData) {
        Array<BreedType> breeds = new Array(3);
        Array<BreedType> huskyTypes = new Array<>(new BreedType[]{BreedType.HUSKY, BreedType.WHITE, BreedType.BROWN, BreedType.MALAMUTE});
        Array<BreedType> smallTypes = new Array<>(new BreedType[]{BreedType.SCHATZIE, BreedType.MILO});
        boolean hasHuskyType = false;
        boolean hasSmallType = false;
        DogData dogData;

        //Creates starting dogs and records their breed types
        for (int i = 0; i < 3; i++) {
            dogData = DogDataFactory.createFreshDogData();

            //Reroll repeated breeds and a second small breed
            while (breeds.contains(dogData.breed, false) || hasSmallType && smallTypes.contains(dogData.breed, false) || !dogData.breed.allowedInRoster()) {
                dogData.breed = Rand.enumEntry(BreedType.class);
            }


            breeds.add(dogData.breed);

            if (huskyTypes.contains(dogData.breed, false)) {
                hasHuskyType = true;
            }
            if (smallTypes.contains(dogData.breed, false)) {
                hasSmallType = true;
            }

            addDogToTeamData(dogData, false);
        }

        //If no husky type was picked, make one random dog a husky type
        if (!hasHuskyType) {
            teamData.dogDatas.get(Rand.intRange(2)).breed = huskyTypes.get(Rand.intRange(huskyTypes.size - 1));
        }

        teamData.dogsForTask.addAll(teamData.activeDogLineup);

    }

    /**
     * Each constant steps the team-seeded generator by its own ordinal. RACE_SCHEDULE and
     * EMPLOYEE_HIRES feed that value back in as a new seed and step again, so their seed also
     * depends on the league or on the week.
     */
    public enum SeedType {
        RACE_SCHEDULE {
            @Override
            protected long getSeed(TeamData teamData, SeededRandom random) {
                random.setSeed(super.getSeed(teamData, random));
                return random.getLongByStep(teamData.currentLeague.ordinal());
            }
        }, ASSOCIATION_ROSTER, GUILD_ROSTER, SPONSOR_SCHEDULE, KENNEL_LAYOUT, EMPLOYEE_HIRES {
            @Override
            protected long getSeed(TeamData teamData, SeededRandom random) {
                random.setSeed(super.getSeed(teamData, random));
                // Week number: daysActive 15 gives floor(15/7) = 2, so this seed changes only
                // every 7 days.
                return random.getLongByStep((int) Math.floor((float) teamData.daysActive / 7f));
            }
        };

        protected long getSeed(TeamData teamData, SeededRandom random) {
            return random.getLongByStep(ordinal());
        }
    }
}
