/*
 * Describes a hired kennel employee and holds the static rules around one: how it looks, which
 * icon and name it has, what it costs, which perks and how many slots a league allows. The
 * ordinary bodies are built from a body sheet and a head sheet picked by palette and head index.
 * The three named special bodies use one fixed sprite, icon and name each. Icon and name lookups
 * both walk the EmployeeBody order and add up the counts of the earlier bodies, so reordering that
 * enum or changing its counts shifts every icon and name.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.CropSprite;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.utils.Objects;

public class Employee {

    /**
     * Cached once so the lookups below don't allocate a new values() array on each call.
     */
    private static final EmployeeBody[] BODIES = EmployeeBody.values();

    /* Data */
    public int headID;
    public int paletteID;

    public int hireDate;
    /**
     * Default until setupCostPerMonth replaces it.
     */
    public int costPerMonth = 1000;
    public EmployeePerk perk = EmployeePerk.NONE;
    public EmployeeBody body = EmployeeBody.BODY_1;

    public String getName() {
        return Employee.getNameForEmployee(this);
    }

    /**
     * Two employees match when body, palette and head match; hire date, cost and perk are ignored.
     * Anything that isn't an Employee falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj){
        boolean areEqual = false;
        if(obj != null) {
            if (obj instanceof Employee) {
                Employee objEmployee = (Employee) obj;
                areEqual = Objects.equals(body, objEmployee.body) &&
                        objEmployee.paletteID == paletteID &&
                        objEmployee.headID == headID;
            } else {
                areEqual = super.equals(obj);
            }
        }
        return areEqual;
    }


    /**
     * A special body returns its single fixed sprite. Any other body returns a NestedSprite with
     * the body region first and the head region second.
     */
    public static IDisplayable getBodyDisplayable(Employee employee){
        IDisplayable disp;

        if(employee.body == EmployeeBody.BODY_RALEIGH){
            disp = new CropSprite(TextureAtlasManager.get().findRegion("employee-raleigh"));
        } else if(employee.body == EmployeeBody.BODY_RIVAL){
            disp = new CropSprite(TextureAtlasManager.get().findRegion("employee-rival"));
        } else if(employee.body == EmployeeBody.BODY_DAN){
            disp = new CropSprite(TextureAtlasManager.get().findRegion("employee-dan"));
        } else {
            // Sheet names count from 1, so BODY_2 (ordinal 1) reads "employee2-body" at paletteID
            // and "employee2-head" at headID.
            int ord = employee.body.ordinal()+1;
            NestedSprite nestedSprite = new NestedSprite();
            String employeeSheetName = "employee" + ord;
            CropSprite bodySprite = new CropSprite(TextureAtlasManager.get().findRegion(employeeSheetName+"-body", employee.paletteID));
            CropSprite headSprite = new CropSprite(TextureAtlasManager.get().findRegion(employeeSheetName+"-head", employee.headID));
            nestedSprite.addSprite(bodySprite);
            nestedSprite.addSprite(headSprite);
            disp = nestedSprite;
        }

        return disp;
    }

    /**
     * Ordinary bodies get consecutive icon indices, one per head. BODY_1 has 2 heads and BODY_2
     * has 3, so BODY_3 with headID 2 gets 2 + 3 + 2 = 7. The special bodies use the fixed indices
     * 10, 11 and 12.
     */
    public static int getEmployeeIconIndex(Employee employee){
        int iconID;

        if(employee.body == EmployeeBody.BODY_RALEIGH){
            iconID = 10;
        } else if(employee.body == EmployeeBody.BODY_RIVAL){
            iconID = 11;
        } else if(employee.body == EmployeeBody.BODY_DAN){
            iconID = 12;
        } else {
            iconID = 0;
            // Adds up the head counts of every body declared before this one.
            for(int i = 0; i < employee.body.ordinal(); i++){
                iconID += BODIES[i].headCount;
            }
            iconID += employee.headID;
        }
        return iconID;
    }

    public static Sprite getEmployeeIcon(Employee employee){
        return TextureAtlasManager.get().createSprite("employee-icons", getEmployeeIconIndex(employee));
    }

    // This data should be fully random
    public static Employee setupRandomDisplay(Employee employee) {
        // Draws random bodies until one is neither RALEIGH nor RIVAL, then picks a palette and a
        // head within that body's counts.
        EmployeeBody body;
        EmployeeBody[] employeeBodies = BODIES;
        do{
            body = employeeBodies[Rand.intRange(employeeBodies.length - 1)];
        } while(Objects.equals(body, EmployeeBody.BODY_RALEIGH) || Objects.equals(body, EmployeeBody.BODY_RIVAL));

        employee.body = body;
        employee.paletteID = Rand.intRange(body.paletteCount - 1);
        // A body with no heads gets -1 instead of a random index.
        employee.headID = body.headCount == 0 ? -1 : Rand.intRange(body.headCount - 1);
        return employee;
    }

    /**
     * Overwrites costPerMonth, so the perk has to be set before this is called. The same object is
     * returned so calls can be chained.
     */
    public static Employee setupCostPerMonth(Employee employee) {
        // Base cost between 900 and 1100, rounded to the nearest 25, plus the perk's added cost
        float diceRoll = Rand.diceScale(2, 6);
        // For example, a roll that rounds to 1000 with TRAINING_1 (+1000) gives 2000 per month.
        int cost = (int)RoundUtils.roundToNearest(Range.toRange(diceRoll, 900.0F,
                1100.0F), 25.0F, RoundUtils.RoundType.ROUND);
        cost += employee.perk.getAddedCost();
        employee.costPerMonth = cost;
        return employee;
    }

    public static String getPerksString(Employee employee) {
        String perks;
        // EXPERT lists both upgraded perks on separate lines. NONE and any unlisted perk read
        // "None".
        switch (employee.perk){
            case CARETAKING_1:
                perks = "+Caretaking";
                break;
            case CARETAKING_2:
                perks = "++Caretaking";
                break;
            case TRAINING_1:
                perks = "+Training";
                break;
            case TRAINING_2:
                perks = "++Training";
                break;
            case EXPERT:
                perks = "++Training\n++Caretaking";
                break;
            case NONE:
            default:
                perks = "None";
                break;
        }
        return perks;
    }

    public static Array<EmployeePerk> getAllowedEmployeePerks(TeamData teamData){
        return getAllowedEmployeePerks(teamData.currentLeague);
    }

    /**
     * NONE is always allowed. League FOUR and above add the first-level perks, and FIVE and above
     * also add the second-level ones. EXPERT is never added here.
     */
    public static Array<EmployeePerk> getAllowedEmployeePerks(League league){
        Array<EmployeePerk> allowedEmployeePerks = new Array<>();
        allowedEmployeePerks.add(EmployeePerk.NONE);
        if(league.ordinal() >= League.FOUR.ordinal()){
            allowedEmployeePerks.addAll(EmployeePerk.CARETAKING_1, EmployeePerk.TRAINING_1);
        }
        if(league.ordinal() >= League.FIVE.ordinal()){
            allowedEmployeePerks.addAll(EmployeePerk.CARETAKING_2, EmployeePerk.TRAINING_2);
        }
        return allowedEmployeePerks;
    }

    /**
     * Goes by the team's highest league, whereas allowed perks go by its current league.
     */
    public static int getEmployeeSlotCount(TeamData teamData){
        return getEmployeeSlotCount(teamData.highestLeague);
    }

    /**
     * No slots below league THREE, one from THREE, two from SIX onward.
     */
    public static int getEmployeeSlotCount(League league){
        int slots = 0;
        if(league.ordinal() >= League.THREE.ordinal()){
            slots = 1;
        }
        if(league.ordinal() >= League.SIX.ordinal()){
            slots = 2;
        }
        return slots;
    }

    /**
     * Loaded lazily on the first name lookup and shared by every employee after that.
     */
    static String[] employeeNames;

    public static String getNameForEmployee(Employee employee){
        return getNameForEmployee(employee.body, employee.headID, employee.paletteID);
    }

    public static String getNameForEmployee(EmployeeBody body, int headshotIndex, int paletteColorIndex) {
        // Only the first call reads the file. Line endings are normalized to "\n" before
        // splitting, so the file gives one name per line on any platform.
        if(employeeNames == null){
            String namesText = FileUtils.readString("employeeNames.tsv");
            namesText = namesText.trim().replaceAll("\\r?\\n|\\r", "\n");
            employeeNames = namesText.split("\n");
        }
        int index = 0;

        // Special bodies use fixed names at the end of the list
        if(Objects.equals(body, EmployeeBody.BODY_RALEIGH)){
            // DAN takes the third-to-last name, RALEIGH the second-to-last and RIVAL the last.
            index = employeeNames.length - 2;
        } else if(Objects.equals(body, EmployeeBody.BODY_RIVAL)){
            index = employeeNames.length - 1;
        } else if(Objects.equals(body, EmployeeBody.BODY_DAN)){
            index = employeeNames.length - 3;
        } else {
            EmployeeBody[] bodies = BODIES;
            // Each earlier body holds head × palette names. For BODY_2 with head 1 and palette 2,
            // that is 2·3 = 6 for BODY_1, plus 4·1 + 2, giving 12.
            for(int b = 0; b < body.ordinal(); b++){
                EmployeeBody priorBody = bodies[b];
                index += priorBody.getHeadCount() * priorBody.getPaletteCount();
            }
            // Offset within this body's names by head and palette
            index +=  (body.getPaletteCount() * headshotIndex + paletteColorIndex);
        }
        if(index > employeeNames.length) Gdx.app.error("Employee", "Name index out of bounds!");
        // The modulo wraps any overflowing index back into the list, so the call still returns a
        // name after logging.
        return employeeNames[index % employeeNames.length];
    }


    /**
     * The added cost is on top of the rolled base monthly cost.
     */
    public enum EmployeePerk {
        NONE(0),
        CARETAKING_1(1000),
        TRAINING_1(1000),
        CARETAKING_2(2000),
        TRAINING_2(2000),
        EXPERT(2000);

        private final int addedCost;

        EmployeePerk(int addedCost){
            this.addedCost = addedCost;
        }

        public int getAddedCost() {
            return addedCost;
        }
    }

    /**
     * The first value is the palette count and the second the head count. The special bodies have
     * one palette and no heads.
     */
    public enum EmployeeBody {
        BODY_1(3, 2),
        BODY_2(4, 3),
        BODY_3(4, 3),
        BODY_RALEIGH(1, 0),
        BODY_RIVAL(1, 0),
        BODY_DAN(1, 0);

        private final int paletteCount;
        private final int headCount;

        EmployeeBody(int paletteCount, int headCount){
            this.paletteCount = paletteCount;
            this.headCount = headCount;
        }

        public int getPaletteCount() {
            return paletteCount;
        }

        public int getHeadCount() {
            return headCount;
        }
    }
}
