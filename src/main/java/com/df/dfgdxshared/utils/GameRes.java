package com.df.dfgdxshared.utils;

import com.badlogic.gdx.Gdx;
import com.df.dfgdxshared.Game;

/**
 * Picks an integer scale and a framebuffer size for a fixed game resolution, and maps points
 * between window pixels and game pixels.
 */
public class GameRes {
    private final int gameResW;
    private final int gameResH;
    private final float defaultAspectRatio;
    private final int middleX;
    private final int middleY;

    private float currentWidth;
    private float currentHeight;

    private float viewportOriginPixelX;
    private float viewportOriginPixelY;
    private float windowPixelWidth;
    private float windowPixelHeight;
    private int scale;
    private float letterboxPixelW;
    private float letterboxPixelH;
    private boolean stretchFramebuffer;
    private float literalScale;

    /**
     * Middle points truncate, e.g. a width of 321 gives 160.
     */
    public GameRes(int gameResW, int gameResH) {
        this.gameResW = gameResW;
        this.gameResH = gameResH;
        defaultAspectRatio = (float) gameResW / (float) gameResH;
        middleX = (int) (gameResW / 2f);
        middleY = (int) (gameResH / 2f);
    }


    /**
     * Example with game 320x180 and window 2000x1080: the window is wider than 16:9, so height is
     * limiting and the scale is floor(1080/180) = 6. That gives w = 333.33 and h = 180, no
     * stretching, and a framebuffer of 334x180.
     */
    public void resize(int screenWidth, int screenHeight) {
        // Aspect ratio of the window
        float displayAspectRatio = (float) screenWidth / (float) screenHeight;
        // Width-limited unless the window is wider than the game's aspect ratio
        boolean widthLimited = !(displayAspectRatio > defaultAspectRatio);

        // Set integerScale to highest integer multiple of resolution that fits within screen dimensions
        int integerScale;
        // A window with exactly the game's aspect ratio counts as width-limited.
        if (!widthLimited) {
            integerScale = (int) Math.floor(screenHeight / (float) gameResH);
        } else {
            integerScale = (int) Math.floor(screenWidth / (float) gameResW);
        }

        // Set scale to minimum of 1
        integerScale = Math.max(1, integerScale);

        // The scale is at least 1, so for windows smaller than the game resolution w and h stay
        // finite and exceed it.
        float w, h;
        w = screenWidth / (float) integerScale;
        h = screenHeight / (float) integerScale;

        // Check if the extra space on the limited axis would be larger than 25% of the game resolution
        float wDiff = w - gameResW;
        float hDiff = h - gameResH;
        // Reset on every resize. Stretching also requires Game.instance.allowStretchFramebuffer().
        stretchFramebuffer = false;
        if (((widthLimited && wDiff > (gameResW * 0.25f)) || (!widthLimited && hDiff > (gameResH * 0.25f)) ||
                screenWidth < gameResW || screenHeight < gameResH || w > gameResW * 2 || h > gameResH * 2)
                && Game.instance.allowStretchFramebuffer()) {
            // Set stretch mode
            stretchFramebuffer = true;

            if (widthLimited) {
                // Keep the game width, derive height from the window aspect ratio
                w = gameResW;
                h = w * (1f / displayAspectRatio);
            } else {
                // Keep the game height, derive width from the window aspect ratio
                h = gameResH;
                w = h * displayAspectRatio;
            }
        }

        // Window pixels per framebuffer pixel along x, e.g. 2000 / 333.33 = 6.
        literalScale = screenWidth / w;

        // Round up to nearest 2 pixels, capped at twice the game resolution
        int newGameWidth = Math.min((int) (Math.ceil(w / 2) * 2), gameResW * 2);
        int newGameHeight = Math.min((int) (Math.ceil(h / 2) * 2), gameResH * 2);

        // Sizes are rounded up to even numbers, e.g. 333.33 becomes 334, which keeps the centring
        // offsets whole.
        currentWidth = newGameWidth;
        currentHeight = newGameHeight;

        // Set stored reference
        windowPixelWidth = w;
        windowPixelHeight = h;

        this.scale = integerScale;

        // Negative when the framebuffer is larger than the game resolution, e.g. (320 - 334) / 2 =
        // -7.
        viewportOriginPixelX = ((gameResW - currentWidth) / 2);
        viewportOriginPixelY = ((gameResH - currentHeight) / 2);

        // Can be a small negative fraction, because the framebuffer size is rounded up from w,
        // e.g. (333.33 - 334) / 2 = -0.33.
        letterboxPixelW = (w - currentWidth) / 2;
        letterboxPixelH = (h - currentHeight) / 2;
    }

    // Converts position on game res target pre letterboxing to pixel position on window
    public float localToGlobalX(float ux) {
        // The span from origin - letterbox to origin + current + letterbox maps onto the full
        // window width.
        return Range.toRange(Range.toScale(ux, viewportOriginPixelX - letterboxPixelW, viewportOriginPixelX + currentWidth + letterboxPixelW), 0, Gdx.graphics.getWidth());
    }

    // Converts position on game res target pre letterboxing to pixel position on window
    public float localToGlobalY(float uy) {
        return Range.toRange(Range.toScale(uy, viewportOriginPixelY - letterboxPixelH, viewportOriginPixelY + currentHeight + letterboxPixelH), 0, Gdx.graphics.getHeight());
    }

    /**
     * Converts position on window (as pixel coords) to position on game res target before letterboxing
     * @return local position in game pixel coordinates
     */
    public float globalToLocalX(float sx) {
        // Maps 0..window width onto a span centred on the game width, based on the unrounded
        // windowPixelWidth. For example, 333.33 against 320 gives -6.67..326.67.
        float ww = Gdx.graphics.getWidth();
        float sxScale = sx / ww;
        float min = -(windowPixelWidth - gameResW) / 2f;
        float max = gameResW + (windowPixelWidth - gameResW) / 2f;
        return Range.toRange(sxScale, min, max);
    }

    // Converts position on window (as pixel coords) to position on game res target before letterboxing
    public float globalToLocalY(float sy) {
        return globalToLocalY(sy, true);
    }

    /**
     * Converts global position to local. If flipForOrthoCamera, sy is measured from the top of the window.
     */
    public float globalToLocalY(float sy, boolean flipForOrthoCamera) {
        float wh = Gdx.graphics.getHeight();
        // Window y runs downward while the camera's y runs upward, so the flip measures from the
        // bottom.
        float syScale = (flipForOrthoCamera ? wh - sy : sy) / wh;
        float min = -(windowPixelHeight - gameResH) / 2f;
        float max = gameResH + (windowPixelHeight - gameResH) / 2f;
        return Range.toRange(syScale, min, max);
    }

    public int getGameResW() {
        return gameResW;
    }

    public int getGameResH() {
        return gameResH;
    }

    public float getDefaultAspectRatio() {
        return defaultAspectRatio;
    }

    public int getMiddleX() {
        return middleX;
    }

    public int getMiddleY() {
        return middleY;
    }

    public float getCurrentWidth() {
        return currentWidth;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    public float getViewportOriginPixelX() {
        return viewportOriginPixelX;
    }

    public float getViewportOriginPixelY() {
        return viewportOriginPixelY;
    }

    public float getWindowPixelWidth() {
        return windowPixelWidth;
    }

    public float getWindowPixelHeight() {
        return windowPixelHeight;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Both static accessors require Game.instance.gameRes to be set.
     */
    public static int width() {
        return Game.instance.gameRes.getGameResW();
    }

    public static int height() {
        return Game.instance.gameRes.getGameResH();
    }

    public boolean isStretchFramebuffer() {
        return stretchFramebuffer;
    }
}
