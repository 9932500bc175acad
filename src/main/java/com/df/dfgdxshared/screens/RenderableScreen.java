/*
 * Runs an Artemis world at a fixed step of 1/60 s, then draws through three lists of render
 * systems, with the second and third lists running between the framebuffer manager's begin and
 * end. The constructor builds the world configuration through overridable hooks, then installs an
 * invocation strategy that skips every system listed in passiveSystems. show() sets up the camera,
 * fetches the framebuffer manager and routes input to the multiplexer. render and resize both use
 * that manager, so they rely on show() having run first.
 */
package com.df.dfgdxshared.screens;

import com.artemis.BaseSystem;
import com.artemis.SystemInvocationStrategy;
import com.artemis.World;
import com.artemis.WorldConfiguration;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.Game;
import com.df.dfgdxshared.managers.FramebufferManager;
import com.df.dfgdxshared.managers.RendererManager;
import com.df.dfgdxshared.systems.IRenderSystem;
import com.df.dfgdxshared.utils.GameRes;

public abstract class RenderableScreen implements Screen {
    protected FramebufferManager fbManager;

    /**
     * The world never processes these lists; render() calls cameraUpdated and then process on each
     * entry, in list order.
     */
    protected Array<IRenderSystem> preRenderSystems = new Array<>(2);
    protected Array<IRenderSystem> renderSystems = new Array<>(2);
    protected Array<IRenderSystem> postRenderSystems = new Array<>(2);
    /**
     * Systems listed here are still on the world configuration, so they get wired and initialized,
     * but the invocation strategy never calls their process().
     */
    protected Array<BaseSystem> passiveSystems = new Array<>(2);
    protected OrthographicCamera camera = new OrthographicCamera();

    // FOR FIXED TIMESTEP
    private static final float TIMESTEP = 1 / 60f;
    /**
     * Time left over from earlier frames that no fixed step has used yet; it can go slightly
     * negative after the early step allowed in render().
     */
    private float accumulatedTime;

    private int frames;
    private float t;

    protected Color bgColor = Color.BLACK;

    protected World world;
    protected InputMultiplexer inputMultiplexer;

    /**
     * The hooks below run inside this superclass constructor, before subclass field initializers,
     * so overrides must not rely on subclass fields set by initializers or by the subclass
     * constructor.
     */
    public RenderableScreen() {
        WorldConfiguration config = createWorldConfiguration();
        inputMultiplexer = new InputMultiplexer();

        prepare(config);

        addSystems(config);
        addRenderSystems(config);

        // processes every system except the passive ones
        config.setInvocationStrategy(new SystemInvocationStrategy() {
            @Override
            protected void process() {
                final Object[] systemsData = systems.getData();
                int s = systems.size();
                for (int i = 0; s > i; i++) {
                    final BaseSystem system = (BaseSystem) systemsData[i];
                    // Array.contains with identity false compares by equals, not by reference.
                    if (!passiveSystems.contains(system, false)) {
                        system.process();
                        // Flushes pending entity state changes after every system, so the next
                        // system sees them.
                        updateEntityStates();
                    }
                }
            }
        });

        // The world is built only after all systems and the strategy are on the config;
        // initialize() then runs with the world available.
        world = new World(config);
        initialize();
    }

    protected abstract void addSystems(WorldConfiguration config);

    /** essential systems, usually don't change  */
    protected WorldConfiguration createWorldConfiguration() {
        return new WorldConfiguration().setSystem(new GroupManager()).setSystem(new TagManager());
    }

    protected void prepare(WorldConfiguration config) {}

    protected void addRenderSystems(WorldConfiguration config) {}

    protected void initialize() {}

    @Override
    public void show() {
        camera.setToOrtho(false, GameRes.width(), GameRes.height());
        this.fbManager = RendererManager.getFBManager(false);

        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void render(float delta) {
        // Cap max frame time for "spiral of death" phenomena
        float frameTime = Math.min(delta, 1 / 15f);
        // Example: a 0.2 s hitch is capped to 1/15 s, which allows at most four 1/60 s steps this
        // frame instead of twelve.
        accumulatedTime += frameTime;

        // FIXED TIMESTEP
        int stepsTaken = 0;
        // Runs one world step for each whole TIMESTEP accumulated. The second clause lets the
        // first step run when accumulatedTime is short of TIMESTEP by less than the small margin,
        // which leaves accumulatedTime slightly negative; later frames make up that deficit.
        while (accumulatedTime >= TIMESTEP || (stepsTaken == 0 && TIMESTEP - accumulatedTime < 0.0016666668f)) {
            world.setDelta(TIMESTEP);
            world.process();
            accumulatedTime -= TIMESTEP;
            stepsTaken++;
        }

        // The camera is updated once, after all simulation steps, and each render system receives
        // it through cameraUpdated before its process call.
        camera.update();

        // PRE RENDER SYSTEMS
        for (IRenderSystem sys : preRenderSystems) {
            sys.cameraUpdated(camera);
            sys.process();
        }

        // Pre-render systems have already run before begin; render and post-render systems run
        // between begin and end.
        fbManager.begin(bgColor);

        for (IRenderSystem sys : renderSystems) {
            sys.cameraUpdated(camera);
            sys.process();
        }

        // POST RENDER SYSTEMS
        for (IRenderSystem sys : postRenderSystems) {
            sys.cameraUpdated(camera);
            sys.process();
        }

        fbManager.end();
    }

    @Override
    public void resize(int width, int height) {

        GameRes gameRes = Game.instance.gameRes;
        // The framebuffer and camera take their size from GameRes's current width and height, cast
        // to int, not from the window size passed in.
        fbManager.resize(width, height, (int) gameRes.getCurrentWidth(), (int) gameRes.getCurrentHeight(), gameRes.getScale(), gameRes.isStretchFramebuffer());
        Gdx.app.log("Screen Resize", width + "x" + height
                + ", fb " + (int) gameRes.getCurrentWidth()
                + "x" + (int) gameRes.getCurrentHeight()
                + " - " + (gameRes.isStretchFramebuffer() ? "stretched" : "sharp"));

        camera.viewportWidth = (int) gameRes.getCurrentWidth();
        camera.viewportHeight = (int) gameRes.getCurrentHeight();
        camera.update();

        // Pushes the resized camera to the render and pre-render lists at once, rather than
        // waiting for the next render().
        for (IRenderSystem sys : renderSystems) {
            sys.cameraUpdated(camera);
        }
        for (IRenderSystem sys : preRenderSystems) {
            sys.cameraUpdated(camera);
        }
    }

    @Override
    public void resume() {}

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    @Override
    public void dispose() {
        // Only the world is disposed here; the framebuffer manager obtained from RendererManager
        // is not touched.
        world.dispose();
    }

    /* GETTERS AND SETTERS */
    public World getWorld() {
        return world;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }
}
