/*
 * Builds the main menu: a clipboard "Career" panel holding a musher license and a clip, a pen, and
 * a column of four buttons on the right. Pressing the clipboard's start button only sets the
 * License component's animate flag. The nested AnimSystem sees that flag in its next begin(),
 * disables every button and plays a timed sequence: the license lifts, then spins and grows toward
 * a point centred on (213, 120), then shakes on impact while the other displays fade out. Once the
 * animation passes 1.67 s, end() calls startCareer to load career data and leave the screen.
 */
package com.df.dogsledsaga.screens;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.MainMenuController;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.factories.menu.MusherLicenseFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.managers.TeamDataSnapshotManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Tweens;

public class MainMenuScreen extends AbstractMenuScreen {
    /**
     * Worked layout numbers: the column height is 26*4 + 10*3 = 134, so rightColumnY is (240 -
     * 134) / 2 = 53.
     */
    private static final int BUTTON_H = 26;
    private static final int BUTTON_W = 71;
    private static final int BUTTON_GAP = 10;
    /**
     * Index 0 of this nested sprite is the highlight quad, which starts hidden and is shown or
     * hidden only by StartButtonAction.
     */
    private NestedSprite clipBoardNS;
    private TextButtonDisplay startButtonDisplay;
    /**
     * The same component instance that AnimSystem finds and animates; StartButtonAction flips its
     * animate flag through getLicense().
     */
    private License license;

    @Override
    public void show() {
        super.show();
        // The restart prompt is shown only when a save file exists and its team data carries the
        // SHOULD_RESTART notification; otherwise the menu stays as it is.
        if (SaveDataManager.get().saveFileExists()) {
            if (Notification.SHOULD_RESTART.has(SaveDataManager.get().getTeamData())) {
                ScreenManager.getInstance().show(ScreenList.SHOULD_RESTART);
            }
        }
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // The system gets the screen so it can disable the screen's buttons and start the career
        // when its animation ends.
        worldConfiguration.with(new AnimSystem(this));
    }

    @Override
    protected void initialize() {
        super.initialize();
        Entity clipBoardEntity = createClipBoard(world);
        // createClipBoard always stores a NestedSprite as the displayable, so this cast holds.
        clipBoardNS = (NestedSprite) clipBoardEntity.getComponent(Display.class).displayable;
        this.license = createLicense(world).getComponent(License.class);
        createClip(world);
        int rightColumnX = 246;
        int columnHeight = BUTTON_H * 4 + BUTTON_GAP * 3;
        // vertically centers the button column on the 240 px high screen
        int rightColumnY = (int) ((GameRes.VIRTUAL_HEIGHT - columnHeight) / 2f);
        startButtonDisplay = createBigButton("Start", false, true);
        // The button entity sits at (125, 49), but with ignoreEntityPos its hit area is the
        // rectangle below: x 117 to 204 and y 49 to 198. Since 49 + 149 = 198, the top equals the
        // board quad's top edge (85 + 2 + 111), so the whole clipboard acts as the start button.
        Button button = ButtonFactory.createCustomButton(world, startButtonDisplay, new StartButtonAction(this), 125f, 49f)
                .getComponent(Button.class);
        button.ignoreEntityPos = true;
        button.rectangle.set(117f, 49f, 87f, 149f);
        // The right-column y values are 161 for Options, 125 for Saves, 89 for Demo/Tutorial and
        // 53 for Quit, each 36 apart (button height 26 plus gap 10).
        ButtonFactory.createCustomButton(world, createBigButton("Options", false, false), new ButtonAction() {
            @Override
            public void act() {
                ScreenManager.getInstance().show(ScreenList.OPTIONS);
            }
        }, rightColumnX, rightColumnY + columnHeight - BUTTON_H);
        ButtonFactory.createCustomButton(world, createBigButton("Saves", false, false), new ButtonAction() {
            @Override
            public void act() {
                ScreenManager.getInstance().show(ScreenList.SAVE_SELECT);
            }
        }, rightColumnX, rightColumnY + columnHeight - BUTTON_H * 2 - BUTTON_GAP);
        // Read once here and captured by the anonymous action, so both the label and the
        // destination follow the same demo check.
        final boolean demo = DogSledSaga.isDemo();
        ButtonFactory.createCustomButton(world, createBigButton(demo ? "Demo" : "Tutorial", false, false), new ButtonAction() {
            @Override
            public void act() {
                if (demo) {
                    ScreenManager.getInstance().show(ScreenList.DEMO_HOME);
                } else {
                    // Tutorial team data is loaded before the tutorial screen is shown, so that
                    // screen starts with it in place.
                    SaveDataManager.get().loadTeamData(TeamData.Type.TUTORIAL, true);
                    ScreenManager.getInstance().show(ScreenList.TUTORIAL);
                }
            }
        }, rightColumnX, rightColumnY + BUTTON_H + BUTTON_GAP);
        ButtonFactory.createCustomButton(world, createBigButton("Quit", true, false), new ButtonAction() {
            @Override
            public void act() {
                Gdx.app.exit();
            }
        }, rightColumnX, rightColumnY);
        createPen(world);
        // Inserted at index 0 so the menu controller sees each input event before the processors
        // already in the multiplexer.
        inputMultiplexer.addProcessor(0, new MainMenuController());
    }

    /**
     * The order matters: every screen is disposed first, then career data is loaded, and a
     * snapshot is taken of that freshly loaded data. The KENNEL_PAN notification is added before
     * the next screen is chosen and shown, and the music fade starts last.
     */
    private static void startCareer() {
        ScreenManager.getInstance().disposeAllScreens();
        SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, false);
        TeamData teamData = SaveDataManager.get().getTeamData();
        TeamDataSnapshotManager.get().addTeamDataSnapshot(teamData);
        Notification.KENNEL_PAN.add(teamData);
        ScreenManager.getInstance().show(ScreenSelectionUtils.getNextScreen());
        MusicManager.get().fadeOutMusic();
    }

    /**
     * Sprite order sets the indices and the layering: 0 is the highlight, then the board shadow,
     * board, paper shadow, paper and the "Career" label. The 95x121 highlight at (-4, -4) spans -4
     * to 91 horizontally, so it sticks out 4 to 6 px beyond the 85x111 board at (0, 2).
     */
    private static Entity createClipBoard(World world) {
        Entity clipBoardEntity = world.createEntity();
        Display display = clipBoardEntity.edit().create(Display.class);
        NestedSprite ns = new NestedSprite();
        Quad highlight = new Quad(95, 121, new Color(147f / 255f, 162f / 255f, 174f / 255f, 1f));
        ns.addSprite(highlight, -4, -4);
        ns.setSpriteVisible(0, false);
        Quad boardShadow = new Quad(85, 111, CommonColor.MENU_SHADOW_COLOR.get());
        ns.addSprite(boardShadow, 2, 0);
        Quad board = new Quad(85, 111, new Color(137f / 255f, 111f / 255f, 75f / 255f, 1f));
        ns.addSprite(board, 0, 2);
        Quad paperShadow = new Quad(73, 97, CommonColor.MENU_SHADOW_COLOR.get());
        ns.addSprite(paperShadow, 7, 5);
        Quad paper = new Quad(73, 97, CommonColor.MENU_LIGHT_ENTITY.get());
        ns.addSprite(paper, 6, 6);
        Text careerText = new Text("Career", Font.TEMPESTA);
        careerText.setColor(Color.GRAY);
        careerText.setScale(3f);
        ns.addSprite(careerText, 8, 16);
        display.displayable = ns;
        Position pos = clipBoardEntity.edit().create(Position.class);
        pos.set(117, 85);
        return clipBoardEntity;
    }

    /**
     * Index 0 is the shadow quad and index 1 the license sprite; AnimSystem depends on that order
     * to hide the shadow and transform the sprite. The shadow is half the sprite's reported width
     * and height, in step with the 0.5 scale, and sits one pixel right and below the sprite's
     * offset.
     */
    private static Entity createLicense(World world) {
        Entity e = world.createEntity();
        e.edit().create(License.class);
        Display display = e.edit().create(Display.class);
        Sprite sprite = MusherLicenseFactory.createMusherLicense();
        sprite.setOrigin(0, 0);
        sprite.setScale(0.5f);
        NestedSprite ns = new NestedSprite();
        Quad shadow = new Quad((int) (sprite.getWidth() / 2f), (int) (sprite.getHeight() / 2f), CommonColor.MENU_SHADOW_COLOR.get());
        ns.addSprite(shadow, 1, 0);
        ns.addSprite(sprite, 0, 1);
        display.displayable = ns;
        Position pos = e.edit().create(Position.class);
        pos.set(127, 164);
        return e;
    }

    private static Entity createClip(World world) {
        Entity e = world.createEntity();
        Display display = e.edit().create(Display.class);
        Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("main-menu-clip");
        display.displayable = sprite;
        Position pos = e.edit().create(Position.class);
        pos.set(132, 185);
        return e;
    }

    private static Entity createPen(World world) {
        Entity e = world.createEntity();
        Display display = e.edit().create(Display.class);
        Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("main-menu-pen");
        // A 1 px wide, 88 px tall quad in the shadow colour, added after the pen sprite at offset
        // (1, 53).
        Quad string = new Quad(1, 88, CommonColor.MENU_SHADOW_COLOR.get());
        NestedSprite ns = new NestedSprite();
        ns.addSprite(sprite);
        ns.addSprite(string, 1, 53);
        display.displayable = ns;
        Position pos = e.edit().create(Position.class);
        pos.set(186, 45);
        return e;
    }

    @Override
    protected boolean hasSweater() {
        return false;
    }

    /**
     * There are three colour cases. If dark, the text is light gray and the button gets the dark,
     * hover and flash colours. If not dark but darkText, the text uses the shadow colour (the
     * Start button). Otherwise the text is gray and the display keeps its default colours.
     */
    public static TextButtonDisplay createBigButton(String string, boolean dark , boolean darkText) {
        Text text = new Text(string, Font.TEMPESTA);
        text.setScale(2f);
        if (dark) {
            text.setColor(Color.LIGHT_GRAY);
        } else {
            if (darkText) {
                text.setColor(CommonColor.MENU_SHADOW_COLOR.get());
            } else {
                text.setColor(Color.GRAY);
            }
        }
        TextButtonDisplay display = new TextButtonDisplay(text, BUTTON_W, BUTTON_H);
        if (dark) {
            display.setColor(CommonColor.MENU_DARK_ENTITY.get());
            display.setHoverColor(CommonColor.MENU_LIGHT_ENTITY.get());
            display.setFlashColor(CommonColor.MENU_ENTITY.get());
        }
        return display;
    }

    @Override
    public ScreenList getBackButtonDestination() {
        return ScreenList.TITLE_SCREEN;
    }

    @Override
    public Array<String> getRequiredAtlases() {
        // Extends the parent's list with the atlas used for the clip and pen sprites and the one
        // used for the license.
        Array<String> atlases = super.getRequiredAtlases();
        atlases.add("main-menu");
        atlases.add("musher-license");
        return atlases;
    }

    @Override
    protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
        Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
        transitionsOut.add(ScreenTransitionManager.ScreenTransition.DITHER_STRIPE);
        return transitionsOut;
    }

    public NestedSprite getClipBoardNS() {
        return clipBoardNS;
    }

    public License getLicense() {
        return license;
    }

    public TextButtonDisplay getStartButtonDisplay() {
        return startButtonDisplay;
    }

    /**
     * x and y hold the animated position as floats. startX and startY are the start point of the
     * current tween and are reset between phases.
     */
    public static class License extends Component {
        public boolean animate;
        public float startX;
        public float startY;
        public float x;
        public float y;
    }

    /**
     * All times are seconds of animation: the lift takes 0.1333, a 0.05 gap follows, the throw
     * takes 0.4 and ends at 0.5833, the shake decays over 0.1667, and the screen changes after
     * 1.67. Every entity with a Display is processed, not just the license.
     */
    @Wire
    private static class AnimSystem extends EntityProcessingSystem {

        float prevTime;
        final float ANIM_ONE = 0.13333334f;
        final float ANIM_GAP = 0.05f;
        final float ANIM_TWO = 0.4f;
        final float SHAKE_TIME = 0.16666667f;
        final float CHANGE_SCREEN_TIME = 1.67f;
        ComponentMapper<Display> displayMapper;
        ComponentMapper<License> licenseMapper;
        ComponentMapper<Position> positionMapper;
        boolean animating;
        float animTime;
        private final MainMenuScreen screen;
        private License license;
        private boolean done;

        public AnimSystem(MainMenuScreen screen) {
            super(Aspect.all(Display.class));
            this.screen = screen;
        }

        @Override
        protected void begin() {
            // The license entity is found on the first begin() rather than in the constructor, and
            // its Position is copied into x, y and the start fields.
            if (license == null) {
                for (Entity e : getEntities()) {
                    if (licenseMapper.has(e)) {
                        license = licenseMapper.get(e);
                        license.startX = license.x = positionMapper.get(e).x;
                        license.startY = license.y = positionMapper.get(e).y;
                    }
                }
            }
            // This runs once, on the first frame after animate is set: it plays the sound, locks
            // the state and disables every button so no other menu action can start mid-animation.
            if (license.animate && !animating) {
                DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.SPEED_END);
                animating = true;
                screen.uiInputActions.setAllButtonsEnabled(false);
            }
            // prevTime keeps the previous frame's time so threshold crossings, such as the throw
            // sound at 0.25 s and the impact at 0.5833 s, fire on exactly one frame.
            prevTime = animTime;
            if (animating) {
                animTime += world.delta;
            }
        }

        @Override
        protected void process(Entity e) {
            if (licenseMapper.has(e)) {
                if (animating) {
                    Position position = positionMapper.get(e);
                    Display display = displayMapper.get(e);
                    NestedSprite ns = (NestedSprite) display.displayable;
                    // Phase one: the shadow's alpha eases from 1 to 0 and y eases down by 8 px
                    // from startY.
                    if (animTime < ANIM_ONE) {
                        float animProg = animTime / ANIM_ONE;
                        Quad shadow = (Quad) ns.getSprite(0);
                        Color color = CommonColor.MENU_SHADOW_COLOR.get();
                        shadow.setColor(color.r, color.g, color.b, Tweens.easeInCube(animProg, 1f, -1f, 1f));
                        this.license.y = Tweens.easeOutCube(animProg, this.license.startY, -8f, 1f);
                    } else if (Range.check(animTime, ANIM_ONE, ANIM_ONE + ANIM_GAP)) {
                        if (SoundEffectManager.get().isSoundOn()) {
                            DogSledSaga.instance.soundEffectManager.getSoundInstance(SoundEffect.SPEED_END).stop();
                        }
                        this.license.startY = position.y;
                        ns.setSpriteVisible(0, false);
                    } else {
                        // The throw phase also runs on every later frame with progress clamped to
                        // 1. For example, at t = 0.3833 progress is (0.3833 - 0.1833) / 0.4 = 0.5.
                        // Meanwhile the scale goes from 0.5 to 3.0, the origin moves to the
                        // sprite's centre and the rotation turns through 360 degrees.
                        if (prevTime <= 0.25f && animTime > 0.25f) {
                            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.THROW);
                        }
                        float animProg = Range.limit((animTime - ANIM_ONE - ANIM_GAP) / ANIM_TWO, 0f, 1f);
                        ns.setSpriteVisible(0, false);
                        Sprite license = (Sprite) ns.getSprite(1);
                        float w = license.getWidth();
                        float h = license.getHeight();
                        float destX = 213f - w / 2f;
                        float destY = 120f - h / 2f;
                        this.license.x = Tweens.easeInOutQuad(animProg, this.license.startX, destX - this.license.startX, 1f);
                        this.license.y = Tweens.easeOutCube(animProg, this.license.startY, destY - this.license.startY, 1f);
                        license.setScale(Tweens.easeInQuad(animProg, 0.5f, 2.5f, 1f));
                        license.setOrigin(Tweens.easeOutCube(animProg, 0, w / 2f, 1f), Tweens.easeOutCube(animProg, 0, h / 2f, 1f));
                        license.setRotation(Tweens.easeInQuad(animProg, 0, 360, 1f));
                    }
                    // After the throw, the tween above sets x and y to the destination each frame.
                    // The random shake is added next, and the 3% pull only trims that random
                    // offset. For example, at t = 0.6667 the shake amplitude is 8 * (1 - 0.0833 /
                    // 0.1667) = 4 px.
                    if (animTime >= ANIM_ONE + ANIM_GAP + ANIM_TWO) {
                        // The previous-frame check makes the impact sound play once, on the frame
                        // that crosses 0.5833 s.
                        if (prevTime < ANIM_ONE + ANIM_GAP + ANIM_TWO) {
                            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH);
                            if (SoundEffectManager.get().isSoundOn()) {
                                DogSledSaga.instance.soundEffectManager.getSoundInstance(SoundEffect.SPINNING_FOOD).stop();
                            }
                        }
                        float shakeAmp = 8f * (1f - Range.limit(
                                (animTime - ANIM_ONE - ANIM_GAP - ANIM_TWO) / SHAKE_TIME, 0f, 1f));
                        this.license.x += Rand.range(-shakeAmp, shakeAmp);
                        this.license.y += Rand.range(-shakeAmp, shakeAmp);
                        Sprite sprite = (Sprite) ns.getSprite(1);
                        float destX = 213f - sprite.getWidth() / 2f;
                        float destY = 120f - sprite.getHeight() / 2f;
                        this.license.x += (destX - this.license.x) * 0.03f;
                        this.license.y += (destY - this.license.y) * 0.03f;
                    }
                    // The float position is truncated to whole pixels when written back.
                    position.set((int) this.license.x, (int) this.license.y);
                }
            } else {
                // Each other displayed entity fades from alpha 1 to 0 over 0.1 s once the gap ends
                // at 0.1833 s; at t = 0.2333 the alpha is 0.5.
                if (animating && animTime > ANIM_ONE + ANIM_GAP) {
                    Display display = displayMapper.get(e);
                    display.alpha = 1f - Range.limit((animTime - ANIM_ONE - ANIM_GAP) / 0.1f, 0f, 1f);
                }
            }
        }

        @Override
        protected void end() {
            // done is set before startCareer runs, so checkProcessing stops the system on later
            // frames and the career starts only once.
            if (animTime > CHANGE_SCREEN_TIME) {
                done = true;
                MainMenuScreen.startCareer();
            }
        }

        @Override
        protected boolean checkProcessing() {
            return !done;
        }
    }

    /**
     * Down and hover are tracked separately so the clipboard highlight stays on while either is
     * true. Both changes are also passed on to the start button's own display, and act() only sets
     * the flag that AnimSystem reacts to.
     */
    private static class StartButtonAction extends ButtonAction {
        boolean down;
        boolean hover;
        private MainMenuScreen screen;

        private StartButtonAction(MainMenuScreen screen) {
            this.screen = screen;
        }

        @Override
        public void act() {
            screen.getLicense().animate = true;
        }

        @Override
        public void setDown(boolean isDown) {
            down = isDown;
            screen.getClipBoardNS().setSpriteVisible(0, down || hover);
            screen.getStartButtonDisplay().setDown(isDown);
        }

        @Override
        public void setHovered(boolean isHovered) {
            hover = isHovered;
            screen.getClipBoardNS().setSpriteVisible(0, down || hover);
            screen.getStartButtonDisplay().setHover(isHovered);
        }
    }

}
