/*
 * Wraps a handful of Gdx.gl state calls and remembers the last value sent for each, so a request
 * that repeats the current value issues no GL call. Enable flags are cached per capability in an
 * IntMap. Depth function, blend factors and clear depth start at sentinel values that let the
 * first call through. The colour mask and scissor arrays stay null until first set. One shared
 * instance lives on Game.instance and is created lazily by get(). State changed by calling Gdx.gl
 * directly is not seen by this cache.
 */
package com.df.dfgdxshared.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntMap;
import com.df.dfgdxshared.Game;

// Stores the gl state so we don't have to make unnecessary gl calls
public class GLStateUtils {
    /**
     * A capability not yet in the map counts as disabled in glEnable (default false) and as
     * enabled in glDisable (default true), so the first call in either direction always reaches
     * GL.
     */
    IntMap<Boolean> enableMap = new IntMap<Boolean>();
    /**
     * Integer.MIN_VALUE marks "not yet set", so the first glDepthFunc with a real constant is
     * always issued.
     */
    int depthFunc = Integer.MIN_VALUE;
    int blendSrcFunc = Integer.MIN_VALUE;
    int blendDstFunc = Integer.MIN_VALUE;
    /**
     * Float.MIN_VALUE is the "not yet set" marker here; it is the smallest positive float, not the
     * most negative one.
     */
    float glClearDepthf = Float.MIN_VALUE;
    boolean[] colorMask;
    /**
     * Starts as true, matching the GL default, so glDepthMask(true) is not issued until false has
     * been set once.
     */
    boolean depthMask = true;
    int[] scissor;

    /**
     * Lazily creates the single instance stored on Game.instance, so Game.instance must exist
     * before the first call.
     */
    public static GLStateUtils get() {
        if (Game.instance.glStateUtils == null) {
            Game.instance.glStateUtils = new GLStateUtils();
        }

        return Game.instance.glStateUtils;
    }

    public void glEnable(int cap) {
        if (!enableMap.get(cap, false)) {
            Gdx.gl.glEnable(cap);
            enableMap.put(cap, true);
        }

    }

    public void glDisable(int cap) {
        if (enableMap.get(cap, true)) {
            Gdx.gl.glDisable(cap);
            enableMap.put(cap, false);
        }
    }

    public void glDepthFunc(int func) {
        if (func != depthFunc) {
            Gdx.gl.glDepthFunc(func);
            depthFunc = func;
        }
    }

    public void glDepthMask(boolean flag) {
        if (flag != depthMask) {
            Gdx.gl.glDepthMask(flag);
            depthMask = flag;
        }
    }

    public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        // The array stays null until the first call, so the first mask is always sent, whatever
        // its values.
        if (colorMask == null) {
            Gdx.gl.glColorMask(red, green, blue, alpha);
            colorMask = new boolean[]{red, green, blue, alpha};
        } else {
            if (red != colorMask[0] ||
                    green != colorMask[1] ||
                    blue != colorMask[2] ||
                    alpha != colorMask[3]) {
                Gdx.gl.glColorMask(red, green, blue, alpha);
                colorMask[0] = red;
                colorMask[1] = green;
                colorMask[2] = blue;
                colorMask[3] = alpha;
            }
        }
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        if (sfactor != blendSrcFunc ||
                dfactor != blendDstFunc) {
            Gdx.gl.glBlendFunc(sfactor, dfactor);
            blendSrcFunc = sfactor;
            blendDstFunc = dfactor;
        }
    }

    /**
     * Always calls GL and does not cache these four factors. It resets both cached glBlendFunc
     * factors to the sentinel, so the next glBlendFunc is sent even if it repeats the earlier
     * pair.
     */
    public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
        Gdx.gl.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
        blendDstFunc = Integer.MIN_VALUE;
        blendSrcFunc = Integer.MIN_VALUE;
    }

    /**
     * Clear colour, clear and viewport are passed straight through with no caching.
     */
    public void glClearColor(float red, float green, float blue, float alpha) {
        Gdx.gl.glClearColor(red, green, blue, alpha);
    }

    public void glClear(int mask) {
        Gdx.gl.glClear(mask);
    }

    public void glClearDepthf(float depth) {
        if (depth != glClearDepthf) {
            Gdx.gl.glClearDepthf(depth);
            glClearDepthf = depth;
        }

    }

    public void glViewport(int x, int y, int width, int height) {
        Gdx.gl.glViewport(x, y, width, height);
    }

    public void glScissor(int x, int y, int width, int height) {
        // Works like glColorMask, except that the cached array is updated before the GL call.
        if (scissor == null) {
            scissor = new int[]{x, y, width, height};
            Gdx.gl.glScissor(x, y, width, height);
        } else {
            if (scissor[0] != x ||
                    scissor[1] != y ||
                    scissor[2] != width ||
                    scissor[3] != height) {
                scissor[0] = x;
                scissor[1] = y;
                scissor[2] = width;
                scissor[3] = height;
                Gdx.gl.glScissor(x, y, width, height);
            }
        }
    }

}
