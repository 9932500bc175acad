/*
 * Runs the screen where the player names an adult dog or a newborn puppy, queued beforehand
 * through one of two static setters. Initialization builds the backdrop, the dog or puppy display,
 * a text box and the buttons, and wraps the queued record in a DogNameHandler so the shared UI can
 * read and write its name. Keyboard typing goes through NameTypingInputProcessor, which only
 * records requests on the NameInputBox component, and NameInputBoxSystem applies them each frame
 * and rebuilds the caret text. Touch input instead fills the name through a native text dialog.
 * Accepting writes the name back through the handler, saves team data and leaves the screen.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.PuppyDisplayFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogNameLoader;

public class DogNameEditorScreen extends AbstractMenuScreen {

    /**
     * Queued record to edit; at most one of this and puppyData is non-null, because each setter
     * clears the other.
     */
    private static DogData dogData;
    private static BreedingTask.PuppyData puppyData;

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // Registered so the input box text is updated every frame from its pending keystrokes.
        worldConfiguration.with(
                new NameInputBoxSystem()
        );
        worldConfiguration.with(
                new DogDisplaySystem()
        );
    }

    @Override
    protected void initialize() {
        super.initialize();

        // With nothing queued, the screen leaves immediately instead of building an empty editor.
        if (dogData != null || puppyData != null) {
            NameInputBox inputBox = null;

            if (dogData != null) {
                // Adapter that lets the shared input box and buttons read and write the adult
                // dog's name and sex without knowing the record type.
                DogNameHandler nameHandler = new DogNameHandler() {

                    @Override
                    public String getName() {
                        return dogData.name;
                    }

                    @Override
                    public void setName(String name) {
                        dogData.name = name;
                    }

                    @Override
                    public Sex getSex() {
                        return dogData.sex;
                    }
                };

                createAccentBG(world);
                createDogPortrait(world, dogData);
                createDogDisplay(world, dogData);
                createNameLabel(world);
                Entity inputBoxEntity = createInputBox(world, nameHandler, this);
                inputBox = inputBoxEntity.getComponent(NameInputBox.class);
                // The input box component must exist before these buttons, since Random and Accept
                // both write to or read from it.
                createRandomButton(world, inputBox, dogData.sex);
                createYesButton(world, inputBox, nameHandler, this);
                createNoButton(world, this);
            } else if (puppyData != null) {
                // Same adapter for a puppy record; the puppy branch builds no portrait and no
                // Cancel button, so Accept is the only way out besides Enter or a button-input
                // click on the box.
                DogNameHandler nameHandler = new DogNameHandler() {

                    @Override
                    public String getName() {
                        return puppyData.name;
                    }

                    @Override
                    public void setName(String name) {
                        puppyData.name = name;
                    }

                    @Override
                    public Sex getSex() {
                        return puppyData.sex;
                    }
                };

                createAccentBG(world);
                PuppyDisplayFactory.createPuppyDisplay(world, puppyData, 30, 110, 3);
                createNameLabel(world);
                Entity inputBoxEntity = createInputBox(world, nameHandler, this);
                inputBox = inputBoxEntity.getComponent(NameInputBox.class);
                createRandomButton(world, inputBox, puppyData.sex);
                createYesButton(world, inputBox, nameHandler, this);
            }
            // Inserted at index 0 so typed keys reach the name box before any other processor in
            // the multiplexer can act on them.
            inputMultiplexer.addProcessor(0, new NameTypingInputProcessor(inputBox, this));
        } else {
            goBack();
        }
    }

    /**
     * Fills the box with a random name for the given sex, passed through the repeat-name check,
     * and moves the caret to its end so further typing appends.
     */
    private static Entity createRandomButton(World world, final NameInputBox inputBox, final Sex sex) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        TextButtonDisplay buttonDisplay = new TextButtonDisplay("Random", Font.TEMPESTA, 48, 15);
        Display display = e.create(Display.class);
        display.displayable = buttonDisplay;

        Position position = e.create(Position.class);
        // Centers the button on x = 274 less a 4-pixel offset; a 48-pixel-wide button would sit at
        // 274 - 24 - 4 = 246.
        position.set((int) (274 - buttonDisplay.getWidth() / 2f - 4), 79);

        Button button = e.create(Button.class);
        // The clickable area is sized from the display, so it matches the drawn button exactly.
        button.rectangle.set(position.x, position.y, buttonDisplay.getWidth(), buttonDisplay.getHeight());
        button.action = new ButtonAction() {
            @Override
            public void act() {
                inputBox.name = DogDataFactory.checkRepeatNames(DogNameLoader.getName(sex), sex, null);
                inputBox.caretPos = inputBox.name.length();
            }
        };
        button.action.setDisplay(buttonDisplay);

        return entity;
    }

    private static Entity createNoButton(final World world, final DogNameEditorScreen screen) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        // Cancel leaves without writing anything back, so the record keeps its previous name.
        TextButtonDisplay buttonDisplay = TextButtonDisplay.createBigButton("Cancel", 78, 34, true, false);
        Display display = e.create(Display.class);
        display.displayable = buttonDisplay;

        Position position = e.create(Position.class);
        position.set(217, 19);

        Button button = e.create(Button.class);
        button.rectangle.set(position.x, position.y, buttonDisplay.getWidth(), buttonDisplay.getHeight());
        button.action = new ButtonAction() {
            @Override
            public void act() {
                screen.goBack();
            }
        };
        button.action.setDisplay(buttonDisplay);

        return entity;
    }

    private static Entity createYesButton(
            World world,
            final NameInputBox inputBox,
            final DogNameHandler nameHandler,
            final DogNameEditorScreen screen
    ) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        TextButtonDisplay buttonDisplay = TextButtonDisplay.createBigButton("Accept", 78, 34, false, true);
        Display display = e.create(Display.class);
        display.displayable = buttonDisplay;

        Position position = e.create(Position.class);
        position.set(306, 19);

        Button button = e.create(Button.class);
        button.rectangle.set(position.x, position.y, buttonDisplay.getWidth(), buttonDisplay.getHeight());
        button.action = new ButtonAction() {
            @Override
            public void act() {
                saveAndLeave(inputBox, nameHandler, screen);
            }
        };
        button.action.setDisplay(buttonDisplay);

        return entity;
    }

    /**
     * An empty or null name is replaced by a random one for the record's sex, so the record is
     * never saved nameless. The name is written to the record before team data is saved, so the
     * save includes it.
     */
    private static void saveAndLeave(NameInputBox inputBox, DogNameHandler nameHandler, DogNameEditorScreen screen) {
        if (inputBox.name == null || inputBox.name.length() == 0) {
            inputBox.name = DogDataFactory
                    .checkRepeatNames(DogNameLoader.getName(nameHandler.getSex()), nameHandler.getSex(), null);
        }
        nameHandler.setName(inputBox.name);
        SaveDataManager.get().saveTeamData();
        screen.goBack();
    }

    /**
     * Common view over DogData and BreedingTask.PuppyData, letting saveAndLeave and the input box
     * handle either record the same way.
     */
    abstract static class DogNameHandler {
        public abstract String getName();
        public abstract void setName(String name);
        public abstract Sex getSex();
    }

    private static Entity createAccentBG(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        Display display = e.create(Display.class);
        // Flat colored panel, 314 by 152, behind the portrait, dog and name box.
        display.displayable = new Quad(314, 152, CommonColor.MENU_BG_ACCENT.get());

        e.create(Position.class).set(78, 66);
        return entity;
    }

    private static Entity createDogPortrait(World world, DogData dogData) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        NestedSprite dogPortrait = DogPortraitFactory.createDogPortrait(dogData);
        dogPortrait.setOrigin(0,0);
        // Origin at the corner makes the doubled portrait grow up and right from its position
        // instead of around its center.
        dogPortrait.setScale(2f);

        Display display = e.create(Display.class);
        display.displayable = dogPortrait;

        e.create(Position.class).set(35, 78);
        return entity;
    }

    private static Entity createDogDisplay(World world, DogData dogData) {
        Entity entity = DogFactory.createDog(world, dogData);
        NestedSprite dogNS = entity.getComponent(RaceDog.class).nestedSprite;

        // Origin at the horizontal middle with an x scale of -2 mirrors the dog in place at double
        // size.
        dogNS.setOrigin((int) (dogNS.getWidth() / 2f), 0);
        dogNS.setScale(-2, 2);

        // Forces the standing pose so the dog is shown idle rather than in a running state.
        DogDisplaySystem.setBodyState(DogBodyState.STANDING, entity.getComponent(DogBody.class), entity.getComponent(Harness.class));

        Display display = entity.getComponent(Display.class);
        display.z = ZList.UI_C;

        Position position = entity.getComponent(Position.class);
        // Placement is derived from the sprite width, so wider breeds are shifted left to keep
        // their right edge near x = 301.
        position.set(301 - dogNS.getWidth(), 139);

        return entity;
    }

    private static Entity createNameLabel(World world) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        // Reads the static puppyData directly to pick the wording, so it depends on the queued
        // record and not on an argument.
        Text text = new Text(
                "Name this " + (puppyData != null ? "puppy" : "dog"),
                Font.SUPERSCRIPT, true
        );
        text.setScale(2);

        Display display = e.create(Display.class);
        display.displayable = text;

        e.create(Position.class).set(36, 31);

        return entity;
    }

    private static Entity createInputBox(
            World world,
            final DogNameHandler nameHandler,
            final DogNameEditorScreen screen
    ) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        Quad quad = new Quad(177, 27, CommonColor.MENU_SUPER_LIGHT_ENTITY.get());

        String name = nameHandler.getName();
        // A record without a name yet starts with an empty box and caret 0.
        if (name == null) {
            name = "";
        }

        // Three segments in order: text before the caret, the caret bar, text after the caret;
        // NameInputBoxSystem relies on these indexes 0, 1 and 2.
        Array<com.df.dfgdxshared.display.Text.TextSegment> segments = new Array<com.df.dfgdxshared.display.Text.TextSegment>(new com.df.dfgdxshared.display.Text.TextSegment[] {
                new com.df.dfgdxshared.display.Text.TextSegment(name),
                new com.df.dfgdxshared.display.Text.TextSegment("|", Color.LIGHT_GRAY),
                new com.df.dfgdxshared.display.Text.TextSegment(""),
        });
        com.df.dfgdxshared.display.Text.TextConfig config = new com.df.dfgdxshared.display.Text.TextConfig(
                com.df.dfgdxshared.display.Text.HAlignment.CENTER, com.df.dfgdxshared.display.Text.VAlignment.CENTER, Font.WESTA);
        config.fontColor = CommonColor.JOURNAL_TEXT.create();
        config.scale = 2;
        final Text text = new Text(config, segments);

        NestedSprite ns = new NestedSprite();
        ns.addSprite(quad);
        // The text is anchored at the quad's center, matching the centered alignment in its
        // config.
        ns.addSprite(text, (int) (quad.getWidth() / 2f), (int) (quad.getHeight() / 2f));

        Display display = e.create(Display.class);
        display.displayable = ns;

        Position position = e.create(Position.class);
        position.set(185, 103);

        final NameInputBox box = e.create(NameInputBox.class);
        box.text = text;
        box.caretPos = name.length();
        box.name = name;
        box.boxW = (int) quad.getWidth();
        box.nameHandler = nameHandler;

        Button button = e.create(Button.class);
        button.rectangle.set(position.x, position.y, quad.getWidth(), quad.getHeight());
        button.action = new ButtonAction() {
            @Override
            public void act() {
                // Clicking the box behaves by input kind: a mouse click focuses it for typing, a
                // touch opens the platform text dialog and drops keyboard focus, and any
                // non-pointer activation such as a controller or key press accepts the current
                // name.
                InputType inputType = DogSledSaga.inputListener.getLatestInputType();
                if (inputType == InputType.POINTER) {
                    ControlMode controlMode = DogSledSaga.inputListener.getPredictedControlMode();
                    if (controlMode == ControlMode.MOUSE) {
                        box.inputFocused = true;
                    } else if (controlMode == ControlMode.TOUCH) {
                        DogSledSaga.instance.getTextInput(new DogNameInputListener(box), "Name", box.name, "Name");
                        box.inputFocused = false;
                    }
                } else {
                    saveAndLeave(box, nameHandler, screen);
                }
            }

            @Override
            public void setHovered(boolean b) {
                // Only button-style navigation ties focus to hover, so moving a pointer over the
                // box does not steal or grant focus.
                if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                    box.inputFocused = b;
                }
            }
        };

        // The tag is how NameInputBoxSystem finds this entity each frame; if it is not registered
        // the system does nothing.
        world.getSystem(TagManager.class).register("NameInputBox", entity);

        return entity;
    }

    @Wire
    public static class NameInputBoxSystem extends BaseSystem {

        @Wire
        InputMultiplexer inputMultiplexer;

        TagManager tagManager;
        ComponentMapper<NameInputBox> nibMapper;

        @Override
        protected void processSystem() {
            if (tagManager.isRegistered("NameInputBox")) {
                Entity e = tagManager.getEntity("NameInputBox");
                NameInputBox input = nibMapper.get(e);

                // Time is accumulated on the component every frame the box exists.
                input.t += world.delta;

                if (input.caretDelta != 0) {
                    // Arrow presses since the last frame are summed in caretDelta, so two LEFT
                    // presses move the caret two places in one step.
                    input.caretPos += input.caretDelta;
                }
                input.caretDelta = 0;
                // Clamps the caret to 0 through the name length before any edit uses it as a
                // substring index.
                input.caretPos = Range.limit(input.caretPos, 0, input.name.length());

                // Each queued character is spliced in at the caret, which then advances. For name
                // "Rex", caret 1 and added 'o': "R" + "o" + "ex" gives "Roex" with caret 2.
                for (int i = 0; i < input.charsAdded.size; i++) {
                    String prevName = input.name;
                    input.name = input.caretPos == 0 ? "" : prevName.substring(0, input.caretPos);
                    input.name = input.name + input.charsAdded.get(i);
                    input.name = input.name + (input.caretPos == prevName.length() ? "" : prevName.substring(input.caretPos));
                    input.caretPos++;
                }
                input.charsAdded.clear();

                // Removes the character left of the caret. For "Rex" with caret 2: "R" + "x" gives
                // "Rx" and the caret moves to 1.
                if (input.backspace && input.caretPos > 0) {
                    String prevName = input.name;
                    input.name = input.caretPos == 0 ? "" : prevName.substring(0, input.caretPos - 1);
                    input.name = input.name + (input.caretPos == prevName.length() ? "" : prevName.substring(input.caretPos));
                    input.caretPos--;
                }
                input.backspace = false;

                // Removes the character right of the caret without moving it. For "Rex" with caret
                // 1: "R" + "x" gives "Rx" and the caret stays at 1.
                if (input.delete && input.caretPos < input.name.length()) {
                    String prevName = "" + input.name;
                    input.name = input.caretPos == 0 ? "" : prevName.substring(0, input.caretPos);
                    input.name = input.name + (input.caretPos == prevName.length() ? "" : prevName.substring(input.caretPos + 1));
                }
                input.delete = false;

                // Segments are rebuilt from name and caret every frame, so edits made elsewhere,
                // such as by the Random button or the text dialog, show up here too.
                Array<com.df.dfgdxshared.display.Text.TextSegment> segments = input.text.getSegments();
                segments.get(0).string = input.caretPos == 0 ? "" : input.name.substring(0, input.caretPos);
                segments.get(2).string = input.caretPos == input.name.length() ? "" : input.name.substring(input.caretPos);
                com.df.dfgdxshared.display.Text.TextSegment caretSegment = segments.get(1);
                caretSegment.string = input.inputFocused ? "|": "";

                // Tries double scale unwrapped first; if that is wider than the box, the text
                // drops to single scale and wraps at the box width.
                if (input.autoScale) {
                    input.text.setScale(2);
                    input.text.setWrapW(0);
                    input.text.update();
                    if (input.text.getWidth() > input.boxW) {
                        input.text.setScale(1);
                        input.text.setWrapW(input.boxW);
                    }
                } else {
                    input.text.update();
                }

            }
        }

        public InputMultiplexer getInputMultiplexer() {
            return inputMultiplexer;
        }
    }

    /**
     * Shared state between the input processor, buttons and NameInputBoxSystem; charsAdded,
     * caretDelta, backspace and delete are requests that the system applies and resets once per
     * frame.
     */
    public static class NameInputBox extends Component {
        /**
         * Starts focused so keyboard typing works as soon as the screen opens.
         */
        public boolean inputFocused = true;
        public float t;
        public Text text;
        public CharArray charsAdded = new CharArray();
        public int caretPos;
        public int caretDelta;
        /**
         * Width of the box quad, used as the wrap width when the name is too long for double
         * scale.
         */
        public int boxW;
        public boolean autoScale = true;
        public boolean backspace;
        public boolean delete;
        public String name;
        public DogNameHandler nameHandler;
    }

    @Override
    public ScreenList getBackButtonDestination() {
        return ScreenManager.getInstance().getPrevious();
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public void goBack() {
        // When returning to the dog menu, the edited dog is handed to that screen so it shows this
        // dog.
        if (dogData != null && getBackButtonDestination() == ScreenList.DOG_MENU) {
            DogManagementScreen screen = (DogManagementScreen) ScreenManager.getInstance().getScreenInstance(ScreenList.DOG_MENU);
            screen.setDog(dogData);
        }
        // A puppy always returns to the kennel, which is disposed before being shown again, rather
        // than to the previous screen.
        if (puppyData != null) {
            ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
            ScreenManager.getInstance().show(ScreenList.KENNEL);
        } else {
            super.goBack();
        }
    }

    @Override
    protected boolean hasSweater() {
        return false;
    }

    /**
     * Call before showing this screen; the queued record stays set after leaving until one of the
     * setters replaces it.
     */
    public static void setQueuedDogData(DogData dogData) {
        DogNameEditorScreen.dogData = dogData;
        DogNameEditorScreen.puppyData = null;
    }

    public static void setQueuedPuppyData(BreedingTask.PuppyData puppyData) {
        DogNameEditorScreen.puppyData = puppyData;
        DogNameEditorScreen.dogData = null;
    }

    private class NameTypingInputProcessor extends InputAdapter {

        // Keys passed on to other processors while the box has focus
        private IntArray yieldedKeys = new IntArray(new int[] {
                Input.Keys.ESCAPE, Input.Keys.LEFT, Input.Keys.RIGHT, Input.Keys.UP, Input.Keys.DOWN,
        });
        private NameInputBox inputBox;
        private DogNameEditorScreen screen;

        public NameTypingInputProcessor(NameInputBox inputBox, DogNameEditorScreen screen) {
            this.inputBox = inputBox;
            this.screen = screen;
        }

        /**
         * Unfocused boxes pass every character on. Accepted characters are letters, digits, space,
         * or anything the box font has a glyph for; Enter or return accepts the name at once,
         * backspace and code 127 set the delete flags for the next frame.
         */
        @Override
        public boolean keyTyped(char character) {
            boolean consumed = true;
            if (!inputBox.inputFocused) {
                consumed = false;
            } else {
                if (Character.isLetterOrDigit(character) || character == ' ' || Font.WESTA.getData().getGlyph(character) != null) {
                    inputBox.charsAdded.add(character);
                }
                if (character == '\r' || character == '\n') {
                    saveAndLeave(inputBox, inputBox.nameHandler, screen);
                }
                if (character == '\b') {
                    inputBox.backspace = true;
                }
                if (character == 127) {
                    inputBox.delete = true;
                }
            }
            return consumed;
        }

        /**
         * While focused, LEFT and RIGHT are consumed and queued as caret moves, the remaining
         * yielded keys pass through, and all other keys are swallowed so menu shortcuts do not
         * fire while typing.
         */
        @Override
        public boolean keyDown(int keycode) {
            boolean consumed = true;
            if (!inputBox.inputFocused) {
                consumed = false;
            } else {
                if (keycode == Input.Keys.LEFT) {
                    inputBox.caretDelta--;
                } else if (keycode == Input.Keys.RIGHT) {
                    inputBox.caretDelta++;
                } else if (yieldedKeys.contains(keycode)) {
                    consumed = false;
                }
            }
            return consumed;
        }

        @Override
        public boolean keyUp(int keycode) {
            // Key releases follow the same rule as the yielded list, so for example ESCAPE release
            // still reaches other processors while typing.
            return inputBox.inputFocused && !yieldedKeys.contains(keycode);
        }
    }

    private static class DogNameInputListener implements Input.TextInputListener {

        private NameInputBox box;

        public DogNameInputListener(NameInputBox box) {
            this.box = box;
        }

        /**
         * Called with the text from the touch dialog. Characters without a glyph in the box font
         * are removed; after each removal i steps back so the character shifted into that index is
         * checked too, so "AxB" with no glyph for 'x' becomes "AB". An empty result leaves the
         * current name unchanged.
         */
        @Override
        public void input(String s) {
            BitmapFont.BitmapFontData data = Font.WESTA.getData();
            // Strip characters the font cannot render
            for (int i = 0; i < s.length(); i++) {
                if (data.getGlyph(s.charAt(i)) == null) {
                    String prevName = "" + s;
                    s = i == 0 ? "" : prevName.substring(0, i);
                    s = s + (i == prevName.length() ? "" : prevName.substring(i + 1));
                    i--;
                }
            }
            if (s.length() > 0) {
                box.name = s;
            }
        }

        @Override
        public void canceled() {

        }
    }

    /**
     * The portrait atlas is always loaded; breed atlases are added only for an adult dog, whose
     * full body and portrait are drawn.
     */
    @Override
    public Array<String> getRequiredAtlases() {
        Array<String> requiredAtlases = super.getRequiredAtlases();
        requiredAtlases.add("dog-portraits");
        if (dogData != null) {
            dogData.breed.addRequiredAtlases(requiredAtlases);
        }
        return requiredAtlases;
    }

}
