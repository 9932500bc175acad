/*
 * Static home of one shared sprite batch and one framebuffer manager, each created on first
 * request and rebuilt when asked for fresh. It also loads shaders, caching their source text by
 * name. dispose() releases both shared objects.
 */
package com.df.dogsledsaga.display.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.display.spritebatch.StandardSpriteBatch;
import com.df.dogsledsaga.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class RendererManager {

    private static final String TAG = "RendererManager";

    private static FramebufferManager fbManager;
    private static DSSBatch batch;

    /**
     * The batch type is created through its public no-argument constructor by reflection.
     */
    private static final Class<? extends DSSBatch> batchType = StandardSpriteBatch.class;
    private static Map<String, String[]> shaders = new HashMap<>();

    /**
     * With fresh set, the old batch is disposed before a new one is built. If reflection fails,
     * the stack trace is printed and null is returned when no batch existed.
     */
    public static DSSBatch getSpriteBatch(boolean fresh) {
        if (fresh && batch != null) {
            batch.dispose();
            batch = null;
        }

        if (batch == null) {
            try {
                batch = batchType.getConstructor().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return batch;
    }

    public static FramebufferManager getFBManager(boolean fresh) {
        if (fresh && fbManager != null) {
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

    public static ShaderProgram loadShader(String name) {
        String[] strings;
        // Sources are read once from data/shaders/<name>/<name>.vert and .frag and then cached.
        // Only the text is cached, not the compiled program.
        if (!shaders.containsKey(name)) {
            strings = new String[] {
                Gdx.files.internal("data/shaders/" + name + "/" + name + ".vert").readString(StringUtils.UTF_8),
                Gdx.files.internal("data/shaders/" + name + "/" + name + ".frag").readString(StringUtils.UTF_8)
            };
            shaders.put(name, strings);
        }
        strings = shaders.get(name);

        // Each call compiles a new program that the caller owns and must dispose.
        ShaderProgram shader = new ShaderProgram(strings[0], strings[1]);
        String log = shader.getLog();
        // A failed compile is logged but the shader is still returned.
        if (!shader.isCompiled()) {
            Gdx.app.error(TAG, "shader not compiled: " + name);
            Gdx.app.error(TAG, "shader log: " + (log.length() == 0 ? "EMPTY" : log));
        } else if (log.length() != 0) {
            Gdx.app.debug(TAG, name + " shader log: " + log);
        }

        return shader;
    }
}
