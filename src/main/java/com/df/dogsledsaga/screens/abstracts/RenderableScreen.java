/*
 * Builds an Artemis world for a screen inside its constructor, wires global hotkeys and UI input
 * into it, and drives it from libGDX's Screen callbacks. Subclasses plug in through hooks the
 * constructor calls in a fixed order (prepare, addSystems, addTransitionSystems, addRenderSystems,
 * then initialize), so those hooks run before any subclass field initialisers. Each render() steps
 * the world at a fixed timestep, either once or through an accumulator. Render systems are kept
 * out of world.process() and drawn separately into a framebuffer using the frame's capped delta.
 * resize() picks a whole-number scale for the virtual resolution, may switch to stretching, and
 * publishes the resulting sizes and offsets to GameRes and the framebuffer manager.
 */
package com.df.dogsledsaga.screens.abstracts;

import com.artemis.BaseSystem;
import com.artemis.InvocationStrategy;
import com.artemis.World;
import com.artemis.WorldConfiguration;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.systems.UpdateSystem;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.actions.UIInputActions;
import com.df.dogsledsaga.display.managers.FramebufferManager;
import com.df.dogsledsaga.display.managers.RendererManager;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.ui.CursorFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.systems.DisposeActionSystem;
import com.df.dogsledsaga.systems.InputTypeConditionalSystem;
import com.df.dogsledsaga.systems.renderers.FramebufferCaptureSystem;
import com.df.dogsledsaga.systems.renderers.IRenderSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.ui.ButtonRayHitboxDebugSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.systems.ui.CursorSystem;
import com.df.dogsledsaga.systems.ui.EdgePinUISystem;
import com.df.dogsledsaga.systems.ui.OnScreenDebugTextSystem;
import com.df.dogsledsaga.systems.ui.ScreenPaddingSystem;
import com.df.dogsledsaga.utils.PrefsUtils;

/**
 * Base screen that owns an Artemis world, its input handling and the framebuffered rendering of that world.
 */
public abstract class RenderableScreen implements Screen {

    /**
     * TIMESTEP is derived from this, so at 60 each world step advances about 0.01667 seconds.
     */
    public static final int FPS = 60;
    public static final float TIMESTEP = 1f/FPS;
    /**
     * When true, frame rates outside the near-target band go through the accumulator loop in
     * render(); when false, render() always takes exactly one world step per call.
     */
    private static final boolean USE_ACCUMULATED_TIMESTEP = true;
    private static final boolean LOG = false;
    private static final boolean LOG_FPS = false;
    /**
     * Sum of the raw, uncapped deltas passed to render().
     */
    private float totalTime;
    /**
     * Counts world steps, not frames drawn: render() adds stepsTaken, so one call can add 0, 1 or
     * several. It drives the first-steps cap (below 6) and the music start (above 2), and show()
     * resets it.
     */
    protected int frames;
    private float zoomTimer;
    /**
     * Set by show() and cleared once render() has called startMusic(), so music starts once per
     * show after the world has stepped a few times.
     */
    boolean queueStartMusic;
    public Array<InputActions> inputActionsArray;
    public InputMultiplexer inputMultiplexer;
    protected ButtonsSystem buttonsSystem;
    protected SpriteRenderSystem spriteRenderSystem;
    protected FramebufferManager fbManager;
    protected World world;
    /**
     * Every system this class adds here is also added to renderSystems, which is how render() runs
     * them.
     */
    protected Bag<BaseSystem> passiveSystems = new Bag<>();
    /**
     * Processed at the end of render(), after fbManager.end(); this class adds nothing to it.
     */
    protected Bag<BaseSystem> postFramebufferRenderSystems = new Bag<>();
    /**
     * Read in the constructor after the subclass hooks have run, so a subclass must set it inside
     * prepare() or addSystems() to skip CursorSystem and the software cursor; a subclass field
     * initialiser would run too late.
     */
    protected boolean blockCursor;
    public UIInputActions uiInputActions;
    protected float t;
    /**
     * Drawn in insertion order between fbManager.begin() and end(), initialised on each show() and
     * handed the camera after every resize().
     */
    protected Array<IRenderSystem> renderSystems = new Array<>(2);
    private final float frameDurLimit;
    FPSLogger fpsLogger;
    /**
     * Last logged frame-rate band result, so the debug log prints only when it changes or during
     * the first steps.
     */
    boolean wasFrameRateCloseCorrect;
    private OrthographicCamera camera = new OrthographicCamera();
    /**
     * Holds cropX, cropY, width and height as computed by resize(); passed to fbManager.begin()
     * every frame.
     */
    private int[] viewport = new int[4];
    private boolean stretchFramebuffer;
    /**
     * Leftover time for the accumulator; it can go negative, down to -0.15 of TIMESTEP, after a
     * step taken slightly early.
     */
    private float accumulatedTime = 0f;

    /**
     * All of the setup, including the subclass hooks and initialize(), runs here, before the
     * subclass's own constructor body and field initialisers.
     */
    public RenderableScreen() {
        frameDurLimit = getFrameDurLimit();

        // Keeps at most one system per class: a second instance of a class already added is logged
        // at debug level and dropped, so the first instance and its priority win.
        WorldConfigurationBuilder worldConfigBuilder = new WorldConfigurationBuilder() {
            Array<Class<? extends BaseSystem>> classesAdded = new Array<>();

            // Routes the no-priority overload through the priority overload so the duplicate check
            // covers both.
            @Override public WorldConfigurationBuilder with(BaseSystem... systems){
                return with(0, systems);
            }

            @Override public WorldConfigurationBuilder with(int priority, BaseSystem... systems){
                for (BaseSystem system: systems) {
                    if (!classesAdded.contains(system.getClass(), false)){
                        super.with(priority, system);
                        classesAdded.add(system.getClass());
                    } else {
                        Gdx.app.debug("WorldConfigurationBuilder", system.getClass().toString() + " added twice!");
                    }
                }
                return this;
            }

            // Clears the recorded classes before building, so a later with() on this builder is
            // not counted as a duplicate.
            @Override public WorldConfiguration build(){
                classesAdded.clear();
                return super.build();
            }
        };
        worldConfigBuilder.with(new GroupManager());
        worldConfigBuilder.with(new TagManager());
        worldConfigBuilder.with(new EdgePinUISystem());

        inputActionsArray = new Array<>();
        // DogSledSaga.inputListener is the first processor; the hotkey and demo adapters are
        // inserted ahead of it at index 0, so they see each key release first and consume it by
        // returning true.
        inputMultiplexer = new InputMultiplexer(DogSledSaga.inputListener);
        if (shouldAddGlobalHotkeys()) {
            // Reacts to key releases only. Alt+Enter toggles fullscreen; with Ctrl held, number
            // keys set windowed sizes and letters toggle preferences; R reloads the current screen
            // and F6 toggles hitbox debug when debug is allowed, with or without Ctrl.
            inputMultiplexer.addProcessor(0, new InputAdapter() {
                @Override public boolean keyUp(int keycode) {
                    if (UIUtils.alt() && keycode == Input.Keys.ENTER) {
                        DogSledSaga.instance.toggleFullscreen();
                        return true;
                    }
                    if (UIUtils.ctrl()) {
                        if (keycode == Input.Keys.NUM_1) {
                            Gdx.graphics.setWindowedMode(GameRes.VIRTUAL_WIDTH, GameRes.VIRTUAL_HEIGHT);
                            return true;
                        }
                        if (keycode == Input.Keys.NUM_2) {
                            Gdx.graphics.setWindowedMode(852, 480);
                            return true;
                        }
                        if (keycode == Input.Keys.NUM_3) {
                            Gdx.graphics.setWindowedMode(1278, 720);
                            return true;
                        }
                        if (keycode == Input.Keys.NUM_0) {
                            Gdx.graphics.setWindowedMode(480, 270);
                            return true;
                        }
                        if (keycode == Input.Keys.M) {
                            PrefsUtils.BooleanPref.MUSIC_ON.toggle();
                            return true;
                        }
                        if (keycode == Input.Keys.F) {
                            DogSledSaga.instance.toggleFullscreen();
                            return true;
                        }
                        if (keycode == Input.Keys.S) {
                            PrefsUtils.BooleanPref.SHARP_SCALE.toggle();
                            return true;
                        }
                        if (keycode == Input.Keys.V) {
                            PrefsUtils.BooleanPref.VSYNC.toggle();
                            return true;
                        }
                        if (keycode == Input.Keys.B) {
                            // toggle() returns the new value. The window mode changes only when
                            // not windowed: in fullscreen, turning borderless on switches to
                            // BORDERLESS and turning it off to FULLSCREEN, and the mode's ordinal
                            // is saved before it is applied.
                            boolean borderless = PrefsUtils.BooleanPref.BORDERLESS.toggle();
                            if (PrefsUtils.getWindowMode() != DogSledSaga.WindowMode.WINDOW) {
                                DogSledSaga.WindowMode mode = borderless ? DogSledSaga.WindowMode.BORDERLESS : DogSledSaga.WindowMode.FULLSCREEN;
                                PrefsUtils.IntPref.WINDOW_MODE.set(mode.ordinal());
                                DogSledSaga.instance.setFullscreen(mode);
                            }
                            return true;
                        }
                        if (keycode == Input.Keys.U) {
                            PrefsUtils.BooleanPref.CATCH_CURSOR.toggle();
                            return true;
                        }
                        if (keycode == Input.Keys.C && DogSledSaga.isDebugAllowed()) {
                            // The capture system is added to the world only when debug is allowed,
                            // so this lookup depends on the same condition as its branch.
                            world.getSystem(FramebufferCaptureSystem.class).toggleCapture();
                            return true;
                        }
                    }
                    if (keycode == Input.Keys.R && DogSledSaga.isDebugAllowed()) {
                        // Shows the screen list that is currently displayed again.
                        ScreenManager.getInstance().show(ScreenManager.getInstance().getCurrentScreenList(), true);
                        return true;
                    }
                    if (keycode == Input.Keys.F6 && DogSledSaga.isDebugAllowed()) {
                        ButtonRayHitboxDebugSystem.toggle();
                        return true;
                    }
                    return false;
                }
            });
        }
        // The same buttons array goes to ButtonsSystem here and to UIInputActions once the world
        // exists, so both share one list.
        Array<Button> buttons = new Array<>();
        buttonsSystem = new ButtonsSystem(buttons);
        worldConfigBuilder.with(buttonsSystem);
        worldConfigBuilder.with(new ButtonRayHitboxDebugSystem());

        worldConfigBuilder.with(new ScreenPaddingSystem());
        worldConfigBuilder.with(new InputTypeConditionalSystem());
        worldConfigBuilder.with(new OnScreenDebugTextSystem());
        worldConfigBuilder.with(new UpdateSystem());
        worldConfigBuilder.with(new DisposeActionSystem());

        // Created before the hooks so addRenderSystems() can register it; render() reads its
        // background colour every frame.
        spriteRenderSystem = new SpriteRenderSystem();

        // Hook order matters: under the duplicate-class rule, whichever instance of a class is
        // added first is the one the world keeps, including the base systems above.
        prepare(worldConfigBuilder);
        addSystems(worldConfigBuilder);
        addTransitionSystems(worldConfigBuilder);
        addRenderSystems(worldConfigBuilder);

        // The capture system is both passive and a render system, so it draws along with the
        // others rather than inside world.process().
        if (DogSledSaga.isDebugAllowed()) {
            FramebufferCaptureSystem framebufferCaptureSystem = new FramebufferCaptureSystem();
            worldConfigBuilder.with(framebufferCaptureSystem);
            passiveSystems.add(framebufferCaptureSystem);
            renderSystems.add(framebufferCaptureSystem);
        }

        if (!blockCursor){
            worldConfigBuilder.with(new CursorSystem());
        }

        WorldConfiguration worldConfiguration = worldConfigBuilder.build();
        // Registering these objects makes them available for injection into the world's systems.
        worldConfiguration.register(inputMultiplexer);
        worldConfiguration.register(inputActionsArray);
        // Passive systems are skipped during world.process(); render() processes them itself
        worldConfiguration.setInvocationStrategy(new InvocationStrategy() {
            @Override protected void process(){
                // 0. Loop through systems and disable passive
                for (BaseSystem system: passiveSystems) {
                    system.setEnabled(false);
                }
                // 1. Process World -- no passive systems
                super.process();
                // 2. Reenable
                for (BaseSystem system: passiveSystems) {
                    system.setEnabled(true);
                }
            }
        });
        // uiInputActions needs the finished world, so it is built afterwards; adding it to
        // inputActionsArray still reaches the systems because the registered array is the same
        // instance.
        world = new World(worldConfiguration);
        uiInputActions = new UIInputActions(world, buttonsSystem, buttons);
        buttonsSystem.setActions(uiInputActions);
        inputActionsArray.add(uiInputActions);

        initialize();
    }

    /** Upper bound for a single frame's delta once the screen is past its first frames. */
    protected float getFrameDurLimit() {
        // Called from the constructor, so an override runs before the subclass's fields are set
        // and should not rely on them. With this default, render() never uses a delta above
        // TIMESTEP.
        return TIMESTEP;
    }

    /**
     * Checked once in the constructor; returning false leaves out the hotkey processor entirely.
     */
    protected boolean shouldAddGlobalHotkeys() {
        return true;
    }


    /**
     * Called from the constructor before the screen's own systems are added.
     * @param worldConfigBuilder
     */
    protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {}


    /** Adds the base render systems; they are processed by render(), not by world.process(). */
    protected void addRenderSystems(WorldConfigurationBuilder worldConfiguration) {
        worldConfiguration.with(spriteRenderSystem);
        passiveSystems.add(spriteRenderSystem);
        renderSystems.add(spriteRenderSystem);
    }

    /**
     * Collects the queued incoming transition and this screen's outgoing ones, skipping any
     * outgoing transition that is the same object as one already taken. A transition with a null
     * system adds nothing; systems that are IRenderSystem become passive render systems drawn by
     * render(), and others run in world.process().
     */
    protected void addTransitionSystems(WorldConfigurationBuilder worldConfiguration) {
        Array<ScreenTransitionManager.ScreenTransition> transitions = new Array<>(2);
        if (ScreenTransitionManager.getQueuedTransitionIn() != null) {
            transitions.add(ScreenTransitionManager.getQueuedTransitionIn());
        }
        for (ScreenTransitionManager.ScreenTransition transitionOut: getTransitionsOut()) {
            if (!transitions.contains(transitionOut, false)) {
                transitions.add(transitionOut);
            }
        }
        for (ScreenTransitionManager.ScreenTransition st: transitions) {
            ScreenTransitionManager.ScreenTransitionSystem system = st.getSystem();
            if (system != null) {
                if (system instanceof IRenderSystem) {
                    renderSystems.add((IRenderSystem) system);
                    worldConfiguration.with(system);
                    passiveSystems.add(system);
                } else {
                    worldConfiguration.with(system);
                }
            }
        }
    }
    
    protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
        return new Array<>();
    }
    
    protected abstract void addSystems(WorldConfigurationBuilder worldConfiguration);

    /**
     * Runs last in the constructor. Without blockCursor it creates the cursor entity and gives its
     * Position to uiInputActions, which show() then moves to the mouse location.
     */
    protected void initialize() {
        if (!blockCursor) {
            uiInputActions.setCursorPos(CursorFactory.createCursor(world).getComponent(Position.class));
        }
        // Pops and starts the incoming transition only if one is queued at this point; show()
        // repeats the same check.
        ScreenTransitionManager.ScreenTransition queuedTransitionIn = ScreenTransitionManager.getQueuedTransitionIn();
        if (queuedTransitionIn != null){
            queuedTransitionIn = ScreenTransitionManager.popQueuedTransitionIn();
            queuedTransitionIn.transitionIn(world);
        }
    }

    public abstract Array<String> getRequiredAtlases();

    @Override
    public void show() {
        // Resetting frames makes the first six world steps after every show use the TIMESTEP cap
        // again.
        frames = 0;
        queueStartMusic = true;
        camera.setToOrtho(false, GameRes.VIRTUAL_WIDTH, GameRes.VIRTUAL_HEIGHT);
        for (IRenderSystem renderSystem: renderSystems) {
            renderSystem.init();
        }
        fbManager = RendererManager.getFBManager(false);
        DogSledSaga.inputListener.setActionsArray(inputActionsArray);
        Gdx.input.setInputProcessor(inputMultiplexer);
        if (uiInputActions.getCursorPos() != null) {
            // Converts the window mouse position to virtual coordinates, so the software cursor
            // starts under the pointer.
            uiInputActions.getCursorPos().set((int) GameRes.globalToLocalX(Gdx.input.getX()), (int) GameRes.globalToLocalY(Gdx.input.getY()));
        }
        if (DogSledSaga.isDemo()) {
            // Inserted at index 0 on every show() call; releasing F5 shows the demo home screen.
            inputMultiplexer.addProcessor(0, new InputAdapter() {
                @Override public boolean keyUp(int keycode) {
                    if (keycode == Input.Keys.F5){
                        ScreenManager.getInstance().show(ScreenList.DEMO_HOME);
                        return true;
                    }
                    return false;
                }
            });
        }

        ScreenTransitionManager.ScreenTransition queuedTransitionIn = ScreenTransitionManager.getQueuedTransitionIn();
        if (queuedTransitionIn != null){
            queuedTransitionIn = ScreenTransitionManager.popQueuedTransitionIn();
            queuedTransitionIn.transitionIn(world);
        }

        // The hardware cursor is visible exactly when the software cursor is blocked.
        DogSledSaga.cursorHelper.setHWCursorVisible(blockCursor);
        buttonsSystem.setScreenActive(true);
    }

    @Override
    public void render(float delta){
        // For the first six world steps the cap is TIMESTEP no matter what getFrameDurLimit()
        // returns.
        boolean isFresh = frames < 6;
        // delta is capped to this limit, so a long stall never feeds more than one limit's worth
        // of time into the accumulator or the render systems.
        float maxTimeStep = isFresh ? TIMESTEP : frameDurLimit;

        // ---------- Framerate / Accumulated time fix -------------
        float frameTime = Math.min(delta, maxTimeStep);

        int stepsTaken = 0;
        // Range.check with 54 and 62.999996 decides whether the reported frame rate is close
        // enough to the target to take exactly one step this frame.
        boolean isFrameRateCloseCorrect = Range.check(Gdx.graphics.getFramesPerSecond(), 54f, 62.999996f);
        if (!isFrameRateCloseCorrect && USE_ACCUMULATED_TIMESTEP) {
            // Adding new frame to accumulated time
            accumulatedTime += frameTime;
            float marginOfError = .15f;
            // Steps while a whole step is banked, or once early when less than 15% of a step is
            // missing. With about 0.015 banked the gap 0.00167 is under 0.0025, so one step runs
            // and −0.00167 carries over; with 0.014 banked the gap 0.00267 is too large and no
            // step runs.
            while(accumulatedTime >= TIMESTEP || stepsTaken == 0 && (TIMESTEP - accumulatedTime) < TIMESTEP * marginOfError) {
                // Step the world at the fixed timestep until the accumulated time is used up
                world.setDelta(TIMESTEP);
                world.process();
                stepsTaken++;
                // Subtracting 1 step worth of time. if we're a little short of enough timeStep, we'll take a frame off the nextFrame's accumulatedTime.
                accumulatedTime = Math.max(accumulatedTime - TIMESTEP, -marginOfError * TIMESTEP);
            }
        } else {
            // Frame rate is close to the target: take exactly one fixed step
            world.setDelta(TIMESTEP);
            world.process();
            stepsTaken = 1;
            // Clearing the accumulator stops time banked during an off-target stretch from causing
            // extra steps once the rate recovers.
            accumulatedTime = 0;
        }

        if (DogSledSaga.isDebugAllowed()) {
            if (isFresh || wasFrameRateCloseCorrect != isFrameRateCloseCorrect) {
                Gdx.app.debug("FrameRateCloseCorrect", String.valueOf(isFrameRateCloseCorrect));
                wasFrameRateCloseCorrect = isFrameRateCloseCorrect;
            }
            // Logs catch-up frames that took several world steps.
            if (stepsTaken > 1 || isFrameRateCloseCorrect && stepsTaken == 0) {
                Gdx.app.debug("world steps taken", String.valueOf(stepsTaken));
            }
        }
        totalTime += delta;
        frames += stepsTaken;

        // ------- FRAME BUFFERED RENDERS START --------------------
        world.setDelta(frameTime);
        // Render systems get the capped real frame time set just above rather than TIMESTEP; the
        // buffer uses the viewport from the last resize() and the sprite system's background
        // colour.
        fbManager.begin(viewport, spriteRenderSystem.getBgColor());
        for (int i = 0; i < renderSystems.size; i++) {
            renderSystems.get(i).process();
        }
        fbManager.end();

        // ------- FRAME BUFFERED RENDERS END --------------------

        if (frames > 2 && queueStartMusic) {
            // Music starts on the first render after more than two world steps since show().
            startMusic();
            queueStartMusic = false;
        }

        // Processed after the framebuffer pass
        for (BaseSystem renderSystem: postFramebufferRenderSystems) {
            renderSystem.process();
        }
    }

    protected void startMusic() {}

    @Override
    public void resize(int width, int height) {
        float aspectRatio = (float) width / (float) height;
        boolean widthLimited = false;
        stretchFramebuffer = false;
        int scale; // whole-number scale of the 426x240 virtual resolution
        // Takes the largest whole scale that fits the limiting side: a window wider than
        // GameRes.ASPECT_RATIO is limited by height, otherwise by width, and the scale never drops
        // below 1.
        if (aspectRatio > GameRes.ASPECT_RATIO) {
            scale = (int) Math.floor(height/ (float) GameRes.VIRTUAL_HEIGHT);
        } else {
            scale = (int) Math.floor(width/ (float) GameRes.VIRTUAL_WIDTH);
            widthLimited = true;
        }

        scale = Math.max(1, scale);
        // scaleResX and scaleResY are the window size in virtual pixels at that scale; the extra
        // values are how much of that exceeds the virtual size.
        float scaleResX = width / (float) scale;
        float scaleResY = height / (float) scale;
        float extraWidth = scaleResX - GameRes.VIRTUAL_WIDTH;
        float extraHeight = scaleResY - GameRes.VIRTUAL_HEIGHT;

        // When too much extra space would be left over, switch to stretching the framebuffer.
        float excessWStretchThresh = .25f;
        float excessHStretchThresh = .20f;
        // Stretching is used only with SHARP_SCALE off: the limiting side becomes exactly the
        // virtual size and the other follows the window's aspect ratio, so a width-limited 4:3
        // window gets a height of VIRTUAL_WIDTH × 0.75. With SHARP_SCALE on, the integer-scaled
        // sizes stay even when too large or too small.
        if (extraWidth > GameRes.VIRTUAL_WIDTH * excessWStretchThresh || extraHeight > GameRes.VIRTUAL_HEIGHT*excessHStretchThresh || width < GameRes.VIRTUAL_WIDTH || height < GameRes.VIRTUAL_HEIGHT){
            if (!PrefsUtils.BooleanPref.SHARP_SCALE.get()) {
                stretchFramebuffer = true;
                if (widthLimited) {
                    scaleResX = GameRes.VIRTUAL_WIDTH;
                    scaleResY = scaleResX * (1 / aspectRatio);
                } else {
                    scaleResY = GameRes.VIRTUAL_HEIGHT;
                    scaleResX = scaleResY * aspectRatio;
                }
            }
        }

        // Round up to even numbers
        float evenRoundedScaleX = (float) (Math.ceil(scaleResX / 2f) * 2);
        // Rounds each size up to an even number, e.g. 427.5 gives ceil(213.75) × 2 = 428.
        float evenRoundedScaleY = (float) (Math.ceil(scaleResY / 2f) * 2);
        int w, h;
        int cropX;
        // Sizes above 852 by 480 are clamped and the excess split evenly into a crop offset, e.g.
        // 1000 wide gives cropX = 74 and w = 852.
        if (evenRoundedScaleX > 852f){
            float excessToCut = evenRoundedScaleX - 852f;
            cropX = (int) Math.max(0, excessToCut/2f);
            w = 852;
            camera.viewportWidth = 852f;
        } else {
            cropX = 0;
            w = (int) evenRoundedScaleX;
            camera.viewportWidth = evenRoundedScaleX;
        }
        int cropY;
        if (evenRoundedScaleY > 480f){
            float excessToCut = evenRoundedScaleY - 480f;
            cropY = (int) Math.max(0, excessToCut/2f);
            h = 480;
            camera.viewportHeight = 480f;
        } else {
            cropY = 0;
            h = (int) evenRoundedScaleY;
            camera.viewportHeight = evenRoundedScaleY;
        }

        // The camera keeps the ortho setup from show() with only its viewport size replaced, and
        // every render system receives the updated camera.
        camera.update();
        for (IRenderSystem renderSystem: renderSystems) {
            renderSystem.cameraUpdated(camera);
        }

        viewport[0] = cropX;
        viewport[1] = cropY;
        viewport[2] = w;
        viewport[3] = h;
        
        // currentWidth and currentHeight clamp the unrounded sizes, and screenOrigin centres the
        // virtual area inside them at minus half the extra size; the scissor offsets instead floor
        // half the extra of the even-rounded sizes.
        GameRes.currentWidth = (int) Math.min(scaleResX, 852f);
        GameRes.currentHeight = (int) Math.min(scaleResY, 480f);
        GameRes.windowPixelWidth = scaleResX;
        GameRes.windowPixelHeight = scaleResY;
        GameRes.scale = scale;
        GameRes.screenOriginX = -(GameRes.currentWidth -GameRes.VIRTUAL_WIDTH) /2f;
        GameRes.screenOriginY = -(GameRes.currentHeight -GameRes.VIRTUAL_HEIGHT) /2f;
        GameRes.scissorOffsetX = (int) Math.floor((evenRoundedScaleX - GameRes.VIRTUAL_WIDTH)/2f);
        GameRes.scissorOffsetY = (int) Math.floor((evenRoundedScaleY - GameRes.VIRTUAL_HEIGHT)/2f);

        // fbManager is assigned in show(), so this call relies on show() having run before
        // resize().
        fbManager.resize(width, height, scaleResX, scaleResY, scale, stretchFramebuffer);
    }


    @Override
    public void hide() {
        // Buttons stop reacting while the screen is hidden or paused; show() and resume() switch
        // them back on.
        buttonsSystem.setScreenActive(false);
    }


    @Override
    public void pause() {
        // Sound effects are stopped outright while music is only paused, so resume() can continue
        // it.
        MusicManager.get().pauseMusic();
        DogSledSaga.instance.soundEffectManager.stopAllSounds();
        buttonsSystem.setScreenActive(false);
    }

    @Override
    public void resume() {
        MusicManager.get().resumeMusic();
        buttonsSystem.setScreenActive(true);
    }

    @Override
    public void dispose() {
        if (world != null) {
            world.dispose();
        }
    }

    public World getWorld() {
        return world;
    }
}
