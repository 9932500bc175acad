/*
 * Holds a dog's persistent record as an Artemis component and converts it to and from libgdx JSON.
 * write() walks every public field found by reflection. It stores faultType and skillType as enum
 * names and raceHistory as day:duty strings. read() walks the same field list and maps enum names,
 * using random entries for unknown fault, skill and favorite-thing names. It then repairs derived
 * state: sex from the name, specialty level, race history, duty counts, favorite-thing subdata,
 * skill points and fatigue. Keys with no matching field, such as weeksOnTeam, dutyHistory, trait
 * and fatigue, are read only when present and folded into the current fields.
 */
package com.df.dogsledsaga.c.dogs;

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
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.Personality;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.DogNameLoader;
import com.df.dogsledsaga.utils.EnumUtils;
import com.df.dogsledsaga.utils.TriangularNumberUtils;

import java.util.Locale;

public class DogData extends Component implements Json.Serializable {
    public int id = -1;
    public String name = "";
    public boolean freeRehire;
    public Sex sex;
    public float[] harnessHSV = new float[3];
    public BreedType breed;
    public Personality personality;
    public float fame;
    public int raceCount;
    public int hireDate;
    public SkillType skillType;
    public int skillPoints;
    public int skillCapExp;
    public int fatigueRemovalPts;
    public int fatigueCapExp;
    public int fatigueCap = 3;
    public float happiness;
    public FaultType faultType;
    /**
     * Days since dog got a favorite thing.
     */
    public int daysSinceFav = HappinessLevel.favThingHappinessDur;
    public FavoriteThingType favThing;
    /**
     * If favThing has multiple settings, the variables value.
     */
    public String favThingSubData;
    public int lightFatigue;
    public int deepFatigue;
    public Specialty specialty = Specialty.NONE;
    /**
     * Level 0 means no specialty.
     */
    public int specialtyLvl;
    public Array<Rapport> rapports = new Array<>();
    public Specialty strugglePos;
    public Specialty naturalPos;
    /**
     * Per-duty race counts indexed by DogDuty ordinal; read() rebuilds it from raceHistory
     * whenever its sum falls below raceCount.
     */
    public int[] dutyCount = new int[4];
    /**
     * Serialized by write() as strings of the form day:duty rather than as objects, and parsed
     * back in read().
     */
    public Array<RaceEvent> raceHistory = new Array<>();
    public IntArray relatives = new IntArray();

    public DogData() {
    }

    /**
     * Reflection failures in clone() are only printed, so the new instance may hold only part of
     * the source's data.
     */
    public DogData(DogData dataToClone) {
        try {
            clone(dataToClone);
        } catch (ReflectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends into this instance's own containers, so they must start empty, as they do on a fresh
     * object. Rapports are re-created, and harnessHSV, relatives and dutyCount are copied by
     * element. Other Array fields get the same elements added. Every remaining field takes the
     * source's reference.
     */
    private void clone(DogData dataToClone) throws ReflectionException {
        Field[] fields = ClassReflection.getFields(DogData.class);

        for (Field field : fields) {
            String name = field.getName();

            if (name.equals("rapports")) {
                for (Rapport rapport : dataToClone.rapports) {
                    rapports.add(new Rapport(rapport));
                }
            } else if (name.equals("harnessHSV")) {
                harnessHSV[0] = dataToClone.harnessHSV[0];
                harnessHSV[1] = dataToClone.harnessHSV[1];
                harnessHSV[2] = dataToClone.harnessHSV[2];
            } else if (name.equals("relatives")) {
                relatives.addAll(dataToClone.relatives);
            } else if (name.equals("dutyCount")) {
                // A null source array stays null instead of failing on clone().
                dutyCount = dataToClone.dutyCount == null ? null : dataToClone.dutyCount.clone();
            } else if (field.getType() == Array.class) {
                Array array = (Array) field.get(dataToClone);
                ((Array)field.get(this)).addAll(array.toArray());
            } else {
                field.set(this, field.get(dataToClone));
            }
        }
    }

    @Override
    public void write(Json json) {
        // Trims the backing array to the element count before the reflective write below, so spare
        // capacity is not serialized.
        relatives.shrink();

        Field[] fields = ClassReflection.getFields(DogData.class);

        for (Field field : fields) {
            if (field.getName().equals("faultType")) {
                json.writeValue("faultType", faultType.toString());
            } else if (field.getName().equals("skillType")) {
                json.writeValue("skillType", skillType.toString());
            } else if (field.getName().equals("raceHistory")) {
                // Each event becomes one string: a RaceEvent with day 14 is written as "14:"
                // followed by its duty's toString(), which read() splits on the colon.
                String[] historyStrings = new String[raceHistory.size];
                int historySize = raceHistory.size;
                for (int i = 0; i < historySize; ++i) {
                    historyStrings[i] = raceHistory.get(i).day + ":" + raceHistory.get(i).duty.toString();
                }
                json.writeValue("raceHistory", historyStrings);
            } else {
                try {
                    json.writeValue(field.getName(), field.get(this));
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Cleared first so that a missing dutyCount key leaves it null, which the repair steps
        // after the loop detect.
        dutyCount = null;
        Field[] fields = ClassReflection.getFields(DogData.class);

        for (Field field : fields) {
            String name = field.getName();
            // value is null when the key is absent; the personality and raceHistory branches test
            // for this, and the last branch checks jsonData.has(name) instead.
            JsonValue value = jsonData.get(name);

            if (name.equals("faultType")) {
                String valueString = value.asString();
                // Data holding the spelling RESTOCK_THEIF is mapped to the RESTOCK_THIEF constant
                // before the lookup.
                if (valueString.equals("RESTOCK_THEIF")) valueString = "RESTOCK_THIEF";
                // A name that is not a constant of the enum gets a random entry rather than
                // throwing from valueOf; skillType and favThing below follow the same rule.
                if (EnumUtils.contains(FaultType.class, valueString))
                    faultType = FaultType.valueOf(valueString);
                else faultType = Rand.enumEntry(FaultType.class);
            } else if (name.equals("skillType")) {
                String valueString = value.asString();
                if (EnumUtils.contains(SkillType.class, valueString))
                    skillType = SkillType.valueOf(valueString);
                else skillType = Rand.enumEntry(SkillType.class);
            } else if (name.equals("favThing")) {
                String valueString = value.asString();
                if (EnumUtils.contains(FavoriteThingType.class, valueString))
                    favThing = FavoriteThingType.valueOf(valueString);
                else favThing = Rand.enumEntry(FavoriteThingType.class);
            } else if (name.equals("raceHistory")) {
                // Only string-encoded histories are parsed; anything else leaves raceHistory as
                // is, and the raceCount check after the loop may then rebuild it from dutyHistory.
                if (value != null && value.size > 0 && value.get(0).isString()) {
                    for (int i = 0; i < value.size; ++i) {
                        String[] entry = value.get(i).asString().split(":");
                        int day = Integer.parseInt(entry[0].trim());
                        DogDuty duty = DogDuty.valueOf(entry[1].trim());
                        raceHistory.add(new RaceEvent(day, duty));
                    }
                }
            } else if (name.equals("breed")) {
                // Upper-casing with Locale.US lets lower-case names match the enum constants
                // whatever the device's default locale is.
                breed = BreedType.valueOf(value.asString().toUpperCase(Locale.US));
            } else if (name.equals("personality")) {
                // When no personality key exists, the name is taken from the trait key instead.
                personality = Personality.valueOf(value != null ? value.asString().toUpperCase(Locale.US)
                        : jsonData.get("trait").asString().toUpperCase(Locale.US));
            } else if (jsonData.has(name)) {
                try {
                    Object obj = json.readValue(name, field.getType(), jsonData);
                    field.set(this, obj);
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
            }
        }

        if (sex == Sex.Either) {
            // Sex.Either is replaced by a sex chosen from the dog's name through DogNameLoader.
            sex = DogNameLoader.getSexForName(name);
        }

        // Keeps the rule that level 0 means no specialty: a dog that has a specialty is raised to
        // at least level 1.
        if (specialty != Specialty.NONE && specialtyLvl == 0)
            specialtyLvl = 1;

        // Restores an empty list, with capacity 2, when the JSON set rapports to null.
        if (rapports == null) rapports = new Array<>(2);

        // A history shorter than raceCount is discarded and rebuilt from a dutyHistory array when
        // one is present; without it, raceHistory stays empty.
        if (raceHistory == null || raceHistory.size < raceCount) {
            raceHistory = new Array<>();
            JsonValue dutyHistory = jsonData.get("dutyHistory");
            if (dutyHistory != null) {
                for (int i = 0; i < dutyHistory.size; ++i) {
                    DogDuty duty = DogDuty.valueOf(dutyHistory.getString(i));
                    if (duty != DogDuty.RESTING)
                        raceHistory.add(new RaceEvent(i * 7, duty));
                }
                Gdx.app.log("DogData", "raceHistory translated from dutyHistory");
            }
        }
        int dutyCountSum = 0;
        if (dutyCount != null) {
            for (int i : dutyCount) dutyCountSum += i;
        }
        // Counts summing below raceCount are recomputed from raceHistory. For example, raceCount 5
        // with counts summing to 3 triggers a rebuild that adds one per event at its duty's
        // ordinal.
        if (dutyCountSum < raceCount) {
            dutyCount = new int[4];
            int historySize = raceHistory.size;
            for (int i = 0; i < historySize; ++i) {
                DogDuty duty = raceHistory.get(i).duty;
                dutyCount[duty.ordinal()] += 1;
            }
        }

        if (dutyCount == null) dutyCount = new int[4];

        if (jsonData.has("weeksOnTeam")) {
            // Weeks on the team become a hire date that many weeks before day 0, e.g. 3 weeks
            // gives hireDate -21.
            hireDate = jsonData.get("weeksOnTeam").asInt() * -7;
        }

        Array<String> subDatas = favThing.getSubdataOptions();
        // For favorite things with subdata options, a missing or unlisted favThingSubData is
        // replaced by a random option. contains is called with identity false, so strings compare
        // by equals.
        if (subDatas != null && !subDatas.contains(favThingSubData, false)) {
            favThingSubData = favThing.getRandomSubdata();
        }

        // Keep skill points within the range allowed by the skill cap.
        if (DogDataUtils.getSkillLevel(skillPoints) > DogDataUtils.getSkillCap(skillCapExp)) {
            // Points above what the cap permits are zeroed and then re-added as one delta through
            // applySkillDelta.
            int pts = skillPoints;
            skillPoints = 0;
            DogDataUtils.applySkillDelta(this, pts);
        }
        int skillCap = DogDataUtils.getSkillCap(skillCapExp);
        int ptsForCapSkillLevel = DogDataUtils.getPtsForSkillLevel(skillCap);
        // The lower bound is the point total for one level below the cap, with that level held
        // between 0 and 4. A cap of 3 therefore keeps skillPoints between the totals for levels 2
        // and 3.
        int minPts = DogDataUtils.getPtsForSkillLevel(Range.limit(skillCap - 1, 0, 4));
        skillPoints = Range.limit(skillPoints, minPts, ptsForCapSkillLevel);

        if (specialty == null) specialty = Specialty.NONE;

        JsonValue fatigueValue = jsonData.get("fatigue");
        if (fatigueValue != null) {
            // For example, a stored fatigue of 24 gives (int)(24 / 48 * 6) = 3 points, added
            // through applyFatigueDelta.
            int pts = (int) (fatigueValue.asFloat() / 48f * 6f); // converts an old fatigue value to fatigue points
            DogDataUtils.applyFatigueDelta(this, pts);
        }
    }

    public static class RaceEvent {
        public int day;
        public DogDuty duty;

        public RaceEvent() {
        }

        public RaceEvent(int day, DogDuty duty) {
            this.day = day;
            this.duty = duty;
        }
    }

    /**
     * Relationship toward the dog whose id is dogID, with a value and a count of days apart.
     */
    public static class Rapport implements Json.Serializable {
        public static final int MAX_LVL = 3;
        public static final int MIN_VALUE = -6;
        public static final int PTS_PER_LVL = 6;
        public static final int MAX_VALUE = (int) TriangularNumberUtils.getValue(MAX_LVL, PTS_PER_LVL) - 1;

        public int dogID;
        public int value;
        public int daysApart;

        public Rapport() {
        }

        /**
         * Copies the three primitive fields, so the copy shares no state with the source;
         * DogData.clone() uses this for each rapport.
         */
        public Rapport(Rapport rapportToClone) {
            this.dogID = rapportToClone.dogID;
            this.value = rapportToClone.value;
            this.daysApart = rapportToClone.daysApart;
        }

        public Rapport(int id) {
            this.dogID = id;
        }

        @Override
        public void write(Json json) {
            json.writeFields(this);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // A weeksApart key is converted to days, e.g. 2 weeks gives 14. It is removed from
            // jsonData before readFields, so no key without a matching field remains.
            if (jsonData.has("weeksApart")) {
                daysApart = jsonData.remove("weeksApart").asInt() * 7;
            }
            json.readFields(this, jsonData);
        }
    }
}
