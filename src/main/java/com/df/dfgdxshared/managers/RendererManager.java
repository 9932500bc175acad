/*
 * Holds process-wide single instances of a SpriteBatch and a FramebufferManager, and compiles
 * shader programs from source files under data/shaders. Both getters create their object on first
 * use, and on request they dispose and replace it. Shader source text is cached by name, but every
 * loadShader call compiles and returns a new ShaderProgram that the caller must dispose.
 */
package com.df.dfgdxshared.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.df.dfgdxshared.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for working with the GPU renderer for GDX
 */
public class RendererManager {

    private static SpriteBatch batch;
    private static FramebufferManager fbManager;
    /**
     * Shader name mapped to its vertex source [0] and fragment source [1].
     */
    private static Map<String, String[]> shaders = new HashMap<String, String[]>();

    /** Retrieves the singleton instance of the sprite batch, or if freshInstance is true, refreshes the batch */
    public static SpriteBatch getSpriteBatch(boolean freshInstance) {
        if (freshInstance && batch != null) {
            batch.dispose();
            batch = null;
        }
        if (batch == null) {
            batch = new SpriteBatch();
        }

        return batch;
    }

    /** Retrieves a singleton of the framebuffer manager */
    public static FramebufferManager getFBManager(boolean freshInstance) {
        if (freshInstance && fbManager != null) {
            fbManager.dispose();
            fbManager = null;
        }
        if (fbManager == null) {
            fbManager = new FramebufferManager();
        }
        return fbManager;
    }

    public static void dispose() {
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (fbManager != null) {
            fbManager.dispose();
            fbManager = null;
        }
    }

    public static ShaderProgram loadShader(String shaderName) {
        if (!shaders.containsKey(shaderName))  {
            // Reads data/shaders/<name>/<name>.vert and .frag. If either read throws, nothing is
            // cached for that name.
            String[] strings = new String[] {
                    Gdx.files.internal("data/shaders/" + shaderName + "/" + shaderName + ".vert").readString(StringUtils.UTF_8),
                    Gdx.files.internal("data/shaders/" + shaderName + "/" + shaderName + ".frag").readString(StringUtils.UTF_8)
            };
            shaders.put(shaderName, strings);
        }
        String[] strings = shaders.get(shaderName);
        // A new program is compiled on every call, even when the sources come from the cache.
        ShaderProgram shader = new ShaderProgram(strings[0], strings[1]);
        if (!shader.isCompiled()) {
            throw new GdxRuntimeException("Could not compile shader " + shaderName + ": " + shader.getLog());
        } else if ( shader.getLog().length() != 0 ) {
            Gdx.app.log( shaderName + " log:", shader.getLog() );
        }
        return shader;
    }

}
