package com.df.dfgdxshared.utils;

public class RotationUtils {

    /**
     * Returns signed rotation from value to destination along the shorter direction.
     */
    public static float getShortestRotation(float val, float dest) {
        // For example, 350 to 10 gives direction 1, shifts 350 to -10 and returns 20.
        int dir = chooseRotationDir(val, dest);
        val = dest + (val - dest) % 360;
        val = (dir == 1 && val > dest) ? val - 360 : val;
        val = (dir == -1 && dest > val) ? val + 360 : val;
        return (dest - val) % 360;
    }

    // Chooses which direction, clockwise or counterclockwise, will give shorter rotation
    public static int chooseRotationDir(float val, float dest) {
        // -1 when dest lies less than 180 degrees behind val.
        return Range.mod(val - dest, 360) < 180 ? -1 : 1;
    }
}
