package com.df.dfgdxshared.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.NumberUtils;

import java.util.regex.Pattern;

public class ColorUtils {
    /**
     * Shared scratch array, overwritten by every setColorHue call.
     */
    private static float[] tmpHSV = new float[3];

    public static float[] RGBtoHSV(Color c) {
        return RGBtoHSV(c.r, c.g, c.b);
    }

    public static float[] RGBtoHSV(Color c, float[] out) {
        return RGBtoHSV(c.r, c.g, c.b, out);
    }

    public static float[] RGBtoHSV(float r, float g, float b) {
        return RGBtoHSV(r, g, b, new float[3]);
    }

    /**
     * Inputs are 0-1. Output is hue in degrees [0, 360), saturation and value 0-1. Example: (1,
     * 0.5, 0) gives hue 30, saturation 1, value 1.
     */
    public static float[] RGBtoHSV(float r, float g, float b, float[] out) {
        float min, max;
        float h, s, v;

        min = Math.min(r, g);

        min = Math.min(min, b);

        max = Math.max(r, g);

        max = Math.max(max, b);
        v = max;
        float delta = max - min;
        if (max != 0)
            s = delta / max;
        else {
            // r = g = b = 0
            s = 0;
            h = 0;
            // For black a new array is returned and out is left untouched, so callers must use the
            // return value.
            out = new float[]{h, s, v};
            return out;
        }

        if (r == max)
            h = (g - b) / delta;
            // between yellow & magenta
        else if (g == max)
            h = 2 + (b - r) / delta;
            // between cyan & yellow
        else
            h = 4 + (r - g) / delta;
        // between magenta & cyan

        h *= 60; // degrees

        // Puts a negative hue into [0, 360): red-side hues with g < b come out negative before
        // this.
        if (h < 0)
            h += 360;

        out[0] = h;
        out[1] = s;
        out[2] = v;

        return out;
    }

    public static Color HSVtoRGB(float h, float s, float v) {
        Color destColor = new Color();

        return HSVtoRGB(destColor, h, s, v);
    }

    public static Color HSVtoRGB(Color destColor, float h, float s, float v) {
        int i;
        float f, p, q, t;
        // Alpha is always reset to 1, whatever destColor held.
        destColor.a = 1;

        if (s == 0) {
            // achromatic (grey)
            destColor.r = destColor.g = destColor.b = v;
            return destColor;
        }

        // h is expected in [0, 360), giving sectors 0-5; default covers sector 5.
        h /= 60;			// sector 0 to 5
        i = (int) Math.floor(h);
        f = h - i;			// fractional part of h
        p = v * (1 - s);
        q = v * (1 - s * f);
        t = v * (1 - (1 - f) * s);

        switch (i) {
            case 0:
                destColor.r = v;
                destColor.g = t;
                destColor.b = p;
                break;
            case 1:
                destColor.r = q;
                destColor.g = v;
                destColor.b = p;
                break;
            case 2:
                destColor.r = p;
                destColor.g = v;
                destColor.b = t;
                break;
            case 3:
                destColor.r = p;
                destColor.g = q;
                destColor.b = v;
                break;
            case 4:
                destColor.r = t;
                destColor.g = p;
                destColor.b = v;
                break;
            default:		// case 5:
                destColor.r = v;
                destColor.g = p;
                destColor.b = q;
                break;
        }
        return destColor;
    }

    public static Color HSVtoRGB(Color color, float[] hsv) {
        return HSVtoRGB(color, hsv[0], hsv[1], hsv[2]);
    }

    public static Color setColorHue(Color color, float hue) {
        float[] hsv = RGBtoHSV(color, tmpHSV);
        hsv[0] = hue;

        return HSVtoRGB(color, hsv);
    }


    /**
     * Packs the color's components into an integer (red in the lowest byte, then green, then blue)
     * and returns a float whose bits hold that value.
     *
     * @param color the color to pack
     * @return the packed color as a float
     */
    public static float rgbToFloatBits(Color color) {
        return rgbToFloatBits(color.r, color.g, color.b);
    }

    /**
     * Packs the color components into an integer (red in the lowest byte, then green, then blue)
     * and returns a float whose bits hold that value.
     * Note that no range checking is performed.
     *
     * @param r the red component, 0 - 1
     * @param g the green component, 0 - 1
     * @param b the blue component, 0 - 1
     * @return the packed color as a float
     */
    public static float rgbToFloatBits(float r, float g, float b) {
        // Example: (1, 0.5, 0) gives 255 + 127 * 256 = 32767, returned as the float with those
        // bits.
        int color = (int) (r * 255) + (int) (g * 255) * 256 + (int) (b * 255) * 256 * 256;
        return NumberUtils.intToFloatColor(color);
    }

    public static Color floatBitsToColor(float floatBits) {
        Color c = new Color();
        return floatBitsToColor(floatBits, c);
    }

    public static Color floatBitsToColor(float floatBits, Color c) {
        // The resulting int has red in the lowest byte and alpha in the highest.
        int intBits = NumberUtils.floatToIntColor(floatBits);
        c.r = ((intBits) & 0xff) / 255f;
        c.g = ((intBits >>> 8) & 0xff) / 255f;
        c.b = ((intBits >>> 16) & 0xff) / 255f;
        c.a = ((intBits >>> 24) & 0xff) / 255f;
        return c;
    }

    public static boolean colorsEqual(Color color1, Color color2) {
        if (color1 == color2) return true;

        // Exactly one null gives false; two nulls were already handled as identical.
        if ((color1 == null || color2 == null) && color1 != color2) return false;

        if (color1.r == color2.r && color1.g == color2.g && color1.b == color2.b && color1.a == color2.a) return true;

        return false;
    }

    public static Color createRGB255Color(float r, float g, float b) {
        return createRGB255Color(r, g, b, 1);
    }

    public static Color createRGB255Color(float r, float g, float b, float a) {
        // Only r, g and b are divided by 255; a is already 0-1. Example: (255, 128, 0) gives (1,
        // about 0.502, 0).
        return new Color(r / 255f, g / 255f, b / 255f, a);
    }

    /**
     * matches() requires the whole string to be exactly six hex digits, either case, with no
     * leading '#'.
     */
    final static Pattern colorPattern = Pattern.compile("([0-9A-F]{6})", Pattern.CASE_INSENSITIVE);

    public static boolean isValidHexString(String str) {
        return str != null && colorPattern.matcher(str).matches();
    }

    public static Color setFromHex(Color color, String str) {
        // A null or non-matching string leaves color unchanged.
        if (isValidHexString(str)) {
            int r = Integer.valueOf(str.substring(0, 2), 16);
            int g = Integer.valueOf(str.substring(2, 4), 16);
            int b = Integer.valueOf(str.substring(4, 6), 16);
            int a = str.length() != 8 ? 255 : Integer.valueOf(str.substring(6, 8), 16);
            color.set(r / 255f, g / 255f, b / 255f, a / 255f);
        }

        return color;
    }
}
