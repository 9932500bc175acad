/*
 * Rates how suited a dog is to a position, and gives a count per level for each rating.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;

public enum PosAptitude {
    NATURAL {
        @Override
        public int getCountForLvl(int lvl) {
            // Levels 1 and 2 give 3 and 9; any other level, including 0 or a negative, falls
            // through to 18.
            int i = 18;
            switch(lvl) {
                case 1:
                    i = 3;
                    break;
                case 2:
                    i = 9;
                    break;
            }
            return i;
        }
    }, ABLE {
        @Override
        public int getCountForLvl(int lvl) {
            int i = 27;
            switch(lvl) {
                case 1:
                    i = 6;
                    break;
                case 2:
                    i = 14;
                    break;
            }
            return i;
        }
    }, STRUGGLE {
        @Override
        public int getCountForLvl(int lvl) {
            // Returns the same count of 8 at every level.
            return 8;
        }
    };

    public static PosAptitude getByDuty(DogData dogData, DogDuty duty) {
        return getByDuty(dogData, Specialty.getByDogDuty(duty));
    }

    public static PosAptitude getByDuty(DogData dogData, Specialty specialty) {
        // The natural position is checked first, so a dog whose natural and struggle positions
        // match is rated NATURAL; any other position is ABLE.
        return specialty == dogData.naturalPos ?
                NATURAL : specialty == dogData.strugglePos ? STRUGGLE : ABLE;
    }
    public abstract int getCountForLvl(int lvl);
    public String getDisplayName() {
        return toString();
    }
}
