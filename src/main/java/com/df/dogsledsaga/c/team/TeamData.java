/*
 * Holds a team's whole save state as an Artemis component and converts it to and from libGDX JSON
 * by reflecting over its own fields. write() walks every field and writes most of them directly.
 * It writes leagues as ordinals and several lists as string arrays, skips type and demoOverseer,
 * and ends with two seen-flags. read() walks the same fields and reverses these forms. It then
 * repairs the loaded state: league order, stale or missing notifications, lineup gaps, duplicate
 * task dogs and absent ID, name and sync type.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.data.StoryJournalRecord;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.KryoUtils;
import com.df.dogsledsaga.utils.StringUtils;

public class TeamData extends Component implements Json.Serializable {
    /**
     * read() adds this to negative dog hire dates and, when above zero, clears the opening
     * cinematic and tutorial notifications.
     */
    public int daysActive;          // New game is day 0
    public int daysSinceRivalRace;
    public int lastSaveBuildNumber;
    public long lastSaveMillis;         // Last save time.
    public String lastSaveVersion;      // Last save version
    public int money;
    public MusherType musherType;
    public int raceCount;               // Number of races
    public int rivalRaces;
    public int rivalVictories;
    public String saveName;
    public SyncType syncType;
    public String uniqueID;
    public Array<DogData> dogDatas = new Array<DogData>();
    public IntArray activeDogLineup = new IntArray();
    public Type type = Type.CAREER;
    public float[] sledpackHSV = null;
    public League currentLeague = League.ONE;
    public League highestLeague = League.ONE;
    public Array<Upgrade> upgrades = new Array<>(3);
    /**
     * An absolute day number; old week-based saves are converted into it in read().
     */
    public int dayOfNextDues = 30;
    public int kennelSlots = 4;
    public int kennelExpansionConstructionDays = 0;
    public long seed = Rand.seed();
    public Array<JournalEntry> journalEntries = new Array<>();
    public Array<JournalPrompt> journalPrompts = new Array<>();
    public DayTask dayTask = DayTask.RACE;
    public IntArray dogsForTask = new IntArray();
    public Array<Employee> employees = new Array<>(2);
    public Array<DayTask> dayTaskPerEmployee = new Array<>(2);
    public Array<IntArray> dogsForTaskPerEmployee = new Array<>(2);
    /**
     * A new team starts with these three pending; read() appends loaded notifications onto them,
     * then clears the ones the save has passed and removes duplicates.
     */
    public Array<Notification> notifications = new Array<>(
            new Notification[] {Notification.OPENING_CINE, Notification.TUTORIAL, Notification.PRE_RACE_REORDER_TUTORIAL});
    public Array<StoryJournalEntry> storyJournalQueue = new Array<>();
    public Array<StoryJournalRecord> storyJournalRecords = new Array<>();
    public Array<DogData> pastDogs = new Array<>();
    public Array<BreedingTask> breedingTasks = new Array<>();
    public Array<BreedingTask.PuppyData> puppies = new Array<BreedingTask.PuppyData>();

    public TeamData() {
    }

    public TeamData(Type type) {this.type = type; }

    /**
     * Copies through the Kryo helper rather than Object.clone.
     */
    @Override public TeamData clone() {
        return KryoUtils.get().copy(this);
    }

    public void write(Json json) {
        // Trims each nested list's backing array to its size so no unused slots are written.
        for(IntArray a : dogsForTaskPerEmployee) {
            a.shrink();
        }
        Field[] fields = ClassReflection.getFields(TeamData.class);
        for(Field field : fields) {
            String name = field.getName();
            // Leagues are stored as ordinals and read back by indexing League.values(), so the
            // enum's order must stay fixed.
            if(name.equals("currentLeague") || name.equals("highestLeague")) {
                try {
                    json.writeValue(name, ((League)field.get(this)).ordinal());
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
            } else if(name.equals("demoOverseer") || name.equals("type")) {
                // Not saved
            } else if(name.equals("journalEntries")) {
                String[] ret = new String[journalEntries.size];
                for(int i = 0; i < journalEntries.size; i++) {
                    // Each entry becomes "CATEGORY.key", which JournalUtils.deserializeEntry
                    // parses back in read().
                    ret[i] = journalEntries.get(i).getJournalEntryCategory().name() + "." + journalEntries.get(i).getEntryKey();
                }
                json.writeValue(name, ret);
            } else if(name.equals("journalPrompts")) {
                String[] ret = new String[journalPrompts.size];
                for(int i = 0; i < journalPrompts.size; i++) {
                    // Prompts use their own serialize string; read() rebuilds them with
                    // JournalPrompt.deserialize, passing this team.
                    ret[i] = journalPrompts.get(i).serialize();
                }
                json.writeValue(name, ret);
            } else if(name.equals("notifications") && notifications.size > 0) {
                String[] ret = new String[notifications.size];
                for(int i = 0; i < notifications.size; i++) {
                    ret[i] = notifications.get(i).toString();
                }
                json.writeValue(name, ret);
            } else if(name.equals("dayTaskPerEmployee") && dayTaskPerEmployee.size > 0) {
                String[] ret = new String[dayTaskPerEmployee.size];
                for(int i = 0; i < dayTaskPerEmployee.size; i++) {
                    ret[i] = dayTaskPerEmployee.get(i).toString();
                }
                json.writeValue(name, ret);
            } else if(field.getName().equals("storyJournalRecords") && storyJournalRecords.size > 0) {
                String[] ret = new String[storyJournalRecords.size];
                for(int i = 0; i < storyJournalRecords.size; i++) {
                    ret[i] = storyJournalRecords.get(i).getSerializeString();
                }
                json.writeValue(name, ret);
            } else if(field.getType().isAssignableFrom(IntArray.class)) {
                try {
                    IntArray intArray = (IntArray)field.get(this);
                    intArray.shrink();
                    json.writeValue(field.getName(), intArray);
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // All remaining fields, including the dog and upgrade arrays, use Json's own
                    // handling.
                    json.writeValue(field.getName(), field.get(this));
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
            }
        }
        // read() drops the default OPENING_CINE and TUTORIAL notifications by these keys.
        json.writeValue("hasSeenOpeningCine", !Notification.OPENING_CINE.has(this));
        json.writeValue("hasSeenTutorial", !Notification.TUTORIAL.has(this));
    }

    public void read(Json json, JsonValue jsonData) {
        Field[] fields = ClassReflection.getFields(TeamData.class);
        // Backwards compatibility
        if(jsonData.has("weeksActive")) {
            daysActive = jsonData.get("weeksActive").asInt() * 7;
            if(jsonData.get("weeksTillDues") != null) {
                // Example: weeksActive 3 gives daysActive 21; weeksTillDues 2 gives 21 + 14 = 35,
                // which rounds to the nearest multiple of 30, so the next dues fall on day 30.
                dayOfNextDues = (int) RoundUtils.roundToNearest((daysActive + jsonData.get("weeksTillDues").asInt() * 7), 30.0F, RoundUtils.RoundType.ROUND);
            }
        }
        for(Field field : fields) {
            String name = field.getName();
            JsonValue value = jsonData.get(name);
            if(name.equals("currentLeague") || name.equals("highestLeague")) {
                if(value != null) {
                    try {
                        field.set(this, League.values()[value.asInt()]);
                    } catch (ReflectionException e) {
                        e.printStackTrace();
                    }
                }
            } else if(name.equals("dogDatas")) {
                for (int i = 0; value != null && i < value.size; i++) {
                    JsonValue child = value.get(i);
                    // Each dog is re-parsed from its own JSON text through DogData's reader.
                    DogData dogData = json.fromJson(DogData.class, child.toString());
                    // A negative hire date is relative to daysActive as held when this field is
                    // reached; for example -5 with daysActive 40 becomes day 35.
                    if(dogData.hireDate < 0) {
                        dogData.hireDate += daysActive;
                    }
                    dogDatas.add(dogData);
                }
            } else if(name.equals("journalEntries")) {
                for (int i = 0; value != null && i < value.size; i++) {
                    JournalEntry entry = JournalUtils.deserializeEntry(value.get(i).asString());
                    // Null results and the same instance already present are skipped.
                    if(entry != null && !journalEntries.contains(entry, true)) {
                        journalEntries.add(entry);
                    }
                }
            } else if(name.equals("journalPrompts")) {
                for (int i = 0; value != null && i < value.size; i++) {
                    JournalPrompt newPrompt = JournalPrompt.deserialize(value.get(i).asString(), this);
                    if(newPrompt == null) continue;
                    boolean exists = false;
                    for(JournalPrompt p : journalPrompts) {
                        // Prompts match by entry reference; a prompt is added only if no prompt
                        // has its entry and that entry is not already in journalEntries.
                        if(p.entry == newPrompt.entry) {
                            exists = true;
                        }
                    }
                    if(!exists && !journalEntries.contains(newPrompt.entry, false)) {
                        journalPrompts.add(newPrompt);
                    }
                }
            } else if(name.equals("notifications")) {
                // Only string-based notification lists are read; unknown names are skipped.
                if(value != null && value.size > 0 && value.get(0).isString()) {
                    for (int i = 0; i < value.size; i++) {
                        Notification newValue = null;
                        try {
                            // valueOf throws on an unknown name; the exception is swallowed so
                            // that name is dropped.
                            newValue = Notification.valueOf(value.get(i).asString());
                        } catch (IllegalArgumentException e) {
                        }
                        if(newValue != null) {
                            notifications.add(newValue);
                        }
                    }
                }
            } else if(name.equals("dayTaskPerEmployee")) {
                if(value != null && value.size > 0 && value.get(0).isString()) {
                    for (int i = 0; i < value.size; i++) {
                        dayTaskPerEmployee.add(DayTask.valueOf(value.get(i).asString()));
                    }
                }
            } else if(name.equals("dogsForTaskPerEmployee")) {
                if(value != null && value.size > 0) {
                    // Each inner list is read back with the IntArray serializer registered on this
                    // Json instance.
                    Json.Serializer<IntArray> intarraySerial = json.getSerializer(IntArray.class);
                    for (int i = 0; i < value.size; i++) {
                        JsonValue child = value.get(i);
                        dogsForTaskPerEmployee.add(intarraySerial.read(json, child, IntArray.class));
                    }
                }
            } else if(name.equals("storyJournalRecords")) {
                if(value != null && value.size > 0) {
                    for (int i = 0; i < value.size; i++) {
                        // Each record is rebuilt from the string written by getSerializeString.
                        storyJournalRecords.add(new StoryJournalRecord(value.get(i).asString()));
                    }
                }
            }else { // Default
                try {
                    // A missing key yields a null value, so the field keeps its initial value.
                    Object val = json.readValue(field.getType(), null, value);
                    if(val != null) {
                        field.set(this, val);
                    }
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stuff that needs to happen after load
        // Update league
        if(currentLeague.ordinal() > highestLeague.ordinal()) {
            // Keeps highestLeague from ever being below currentLeague.
            highestLeague = currentLeague;
        }
        // Clear the opening cinematic and tutorial notifications if the save has progressed or already saw them
        if(daysActive > 0 || (jsonData.has("hasSeenOpeningCine") && jsonData.getBoolean("hasSeenOpeningCine"))) {
            Notification.OPENING_CINE.clear(this, false);
        }
        if(daysActive > 0 || (jsonData.has("hasSeenTutorial") && jsonData.getBoolean("hasSeenTutorial"))) {
            Notification.TUTORIAL.clear(this, false);
        }
        // After the first race the lineup-reorder tutorial is no longer shown.
        if(raceCount > 0) {
            Notification.PRE_RACE_REORDER_TUTORIAL.clear(this, false);
        }
        // Needed because loaded notifications were appended to the constructor defaults.
        Notification.clearDuplicates(this);
        // If there are more dogs than lineup entries, add the missing dogs to the active lineup
        if(dogDatas.size > activeDogLineup.size) {
            for(DogData d : dogDatas) {
                if(!activeDogLineup.contains(d.id)) {
                    activeDogLineup.add(d.id);
                }
            }
        }
        // Remove dupes from dogsForTaskPerEmployee
        TeamDataUtils.clearDogsForTaskDuplicates(this);
        // Add the employee slot notification if it is missing.
        if(jsonData.has("employees") == false && Employee.getEmployeeSlotCount(this) > 0 && Notification.EMPLOYEE_SLOT_INCREASE.has(this) == false) {
            notifications.add(Notification.EMPLOYEE_SLOT_INCREASE);
        }
        // Check for breed journal prompts for the dogs we already have.
        for(DogData d : dogDatas) {
            // JournalUtils.checkPrompt decides per breed whether this dog should raise a journal
            // prompt.
            if(JournalUtils.checkPrompt(this, d.breed)) {
                journalPrompts.add(new JournalPrompt(d.breed, d));
            }
        }
        // Older saves may lack these identity fields, so defaults are generated here.
        if(uniqueID == null) {
            uniqueID = StringUtils.shortUUID();
        }
        if(saveName == null) {
            // The default name is built from the current save count.
            saveName = "Save" + SaveDataManager.get().getSaveCount();
        }
        if(syncType == null) {
            syncType = SyncType.getPreferred();
        }
        if(!jsonData.has("lastSaveVersion")) {
            // A save with no lastSaveVersion key is flagged so the player is asked to restart.
            Notification.SHOULD_RESTART.add(this);
        }
        Gdx.app.debug("teamData", "loaded");
    }

    public enum Type {
        CAREER,
        DEMO,
        TUTORIAL
    }
}
