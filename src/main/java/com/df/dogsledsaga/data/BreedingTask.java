/*
 * Holds a pending breeding between two parent dogs and the day it started, plus a nested record of
 * one puppy's traits.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.IntArray;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;

public class BreedingTask {
    /**
     * The two parents are kept as full DogData objects, not as IDs.
     */
    public DogData dogDataL;
    public DogData dogDataR;

    public int startDay;

    public static class PuppyData {
        public String name;
        public Sex sex;
        public BreedType breedType;
        public FaultType faultType;
        /**
         * Each puppy gets its own empty list when created, so filling one puppy's parent list
         * never affects another puppy.
         */
        public IntArray parentIDs = new IntArray();
        public Specialty naturalAptitude;
        public FavoriteThingType favType;
        public String favoriteThingSubData;
        public SkillType skillType;
        public int dayBorn;
        public int conditioningStepsTaken;
        /**
         * Starts at -1 until a conditioning request index is stored.
         */
        public int prevConditioningRequestIndex = -1;
    }
}
