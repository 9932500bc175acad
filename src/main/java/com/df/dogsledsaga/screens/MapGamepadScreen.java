/*
 * Runs a step-by-step gamepad setup that asks for one press per ButtonInput constant, in
 * declaration order, and records each button, POV or axis code into a GamepadMappings. All the
 * work lives in one anonymous system: initialize swaps in its own controller listener and adds a
 * Skip button, processSystem shows a prompt popup for the current input, and the listener
 * callbacks map the press and advance to the next input. The callbacks and processSystem share
 * three fields: currentInput, isButtonDown and isReadyForInput. A press is accepted only after the
 * popup has finished fading in, and the next popup appears only once every control is released.
 * After the last input the mappings are saved as JSON in preferences, installed on the game's
 * input listener, and the screen returns to its back destination; hide restores the game's own
 * gamepad listener.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.InputListener;
import com.df.dogsledsaga.controllers.InputListener.GamepadInputListener.MappingType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;
import com.df.dogsledsaga.controllers.gamepad.GamepadMappings;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;

public class MapGamepadScreen extends AbstractMenuScreen {

    @Override
    protected boolean hasPadding() {
        return false;
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // The single system added here holds every piece of mapping state, so the fields below
        // reset each time this screen's world is built.
        worldConfiguration.with(
            new BaseSystem() {

                static final String TAG = "MapGamepadSystem";
                // The current prompt popup entity is registered under this tag; while it is
                // registered, processSystem creates no new popup.
                static final String CURRENT_POPUP_TAG = "CurrentPopup";

                // Prompt order is the enum's declaration order, and advanceCurrentInput walks this
                // array by ordinal.
                final ButtonInput[] buttonInputs = ButtonInput.values();

                // Filled one input at a time by setMapping; this object is what saveAndFinish
                // serializes and installs.
                public GamepadMappings mappings = GamepadMappings.createStub();
                // Set by the controller callbacks while a button, POV or axis is held, so the
                // press that mapped one input cannot also trigger the next prompt.
                public boolean isButtonDown;
                ButtonInput currentInput;
                TagManager tagManager;
                // Stays false until the current popup's fade-in completes; the callbacks ignore
                // presses for mapping until then.
                public boolean isReadyForInput;

                {
                     currentInput = buttonInputs[0];
                }

                @Override
                protected void initialize() {
                    super.initialize();

                    // Removing every listener keeps the game's normal gamepad handling from
                    // reacting to the presses made while mapping; hide puts it back.
                    Controllers.clearListeners();
                    Controllers.addListener(getControllerListener());

                    // The Skip button is created once and serves every prompt; its enabled state
                    // follows currentInput.
                    creatSkipButton();

                }

                @Override
                protected void processSystem() {
                    // With an input pending, a popup is made only when nothing is held and none is
                    // registered, so each input gets exactly one popup. Once currentInput is null,
                    // saving waits for the last press to be released.
                    if(currentInput != null) {
                        if(!isButtonDown && !tagManager.isRegistered(CURRENT_POPUP_TAG)) {
                            createText(currentInput);
                        }
                    } else {
                        if(!isButtonDown) {
                            saveAndFinish(mappings);
                        }
                    }
                }

                // Builds the Skip button in the bottom-right corner. It starts disabled, and its
                // Update action enables it only for skippable inputs. Pressing it advances past
                // the current input without storing a mapping.
                int creatSkipButton() {
                    int id = world.create();
                    EntityEdit e = world.edit(id);

                    Display display = e.create(Display.class);
                    Position position = e.create(Position.class);
                    Button button = e.create(Button.class);
                    button.action = new ButtonAction() {
                        @Override
                        public void act() {
                            advanceCurrentInput();
                        }
                    };

                    LooseTextButtonDisplay buttonDisplay = new LooseTextButtonDisplay();
                    buttonDisplay.setString("Skip");
                    buttonDisplay.setScale(2f);

                    button.action.setDisplay(buttonDisplay);
                    button.action.setButton(button);
                    button.action.setEnabled(false);

                    float w = buttonDisplay.getWidth();
                    float h = buttonDisplay.getHeight();
                    button.rectangle.width = w;
                    button.rectangle.height = h;

                    display.displayable = buttonDisplay;

                    // The right edge sits 24 units in from the right side of the virtual screen,
                    // and the bottom is 24 units up.
                    position.set(GameRes.VIRTUAL_WIDTH - w - 24, 24);

                    e.create(Update.class).action = new Update.Action() {
                        ButtonInput prevInput;

                        @Override
                        public void update(World world) {
                            // The enabled state is re-evaluated only when currentInput changes.
                            // Because prevInput starts as null and the first input is not null,
                            // the first update always runs this check. When currentInput becomes
                            // null at the end, the button is disabled.
                            if(!Objects.equals(prevInput, currentInput)) {
                                button.action.setEnabled(currentInput != null && isInputSkippable(currentInput));
                                prevInput = currentInput;
                            }
                        }

                        // Only THIRD and START can be skipped; every other constant gets false.
                        boolean isInputSkippable(ButtonInput input) {
                            boolean skippable = false;
                            if(input != null) {
                                switch(input) {
                                    case THIRD:
                                        skippable = true;
                                        break;
                                    case START:
                                        skippable = true;
                                        break;
                                }
                            }
                            return skippable;
                        }

                    };

                    return id;
                }

                // Stacks up to three lines from the bottom up: the optional description, the input
                // name, and the "Press mapping for" header. The popup is registered under
                // CURRENT_POPUP_TAG, which stops processSystem from creating another one and lets
                // advanceCurrentInput delete it.
                int createText(ButtonInput input) {
                    int id = world.create();
                    EntityEdit e = world.edit(id);

                    Display display = e.create(Display.class);
                    Position position = e.create(Position.class);

                    NestedSprite ns = new NestedSprite();

                    String topString = "Press mapping for";
                    Text topText = new Text(topString, Font.TEMPESTA, HAlignment.CENTER);
                    topText.setScale(2);

                    String midString = getUpperString(input);
                    Text midText = new Text(midString, Font.RONDA_BOLD, HAlignment.CENTER);
                    midText.setScale(2);

                    String loString = getLowerString(input);
                    Text loText = null;
                    if(loString.length() > 0) {
                        loText = new Text(loString, Font.RONDA, HAlignment.CENTER);
                    }
                    if(loText != null) {
                        ns.addSprite(loText);
                    }
                    // ns.getHeight() is read after the description has been added, so the name
                    // sits 6 units above it. The direction inputs have no description, so their
                    // name sits at 0 and the header goes 5 units above the name.
                    ns.addSprite(midText, 0, loText == null ? 0 : ns.getHeight() + 6);
                    ns.addSprite(topText, 0, ns.getHeight() + 5);

                    display.displayable = ns;
                    display.alpha = 0f;

                    // Subtracting half the stack height centres the popup vertically; the lines
                    // are centre-aligned, so x is the screen middle.
                    position.set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y - (int) ((ns.getHeight() / 2f)));

                    e.create(Update.class).action = new Update.Action() {

                        float t;
                        // The fade lasts 1/6 of world.delta's unit; with a delta of 1/60 per
                        // frame, that is 10 frames.
                        final float spawnDur = 1f/6f;

                        @Override
                        public void update(World world) {
                            if(t < spawnDur) {
                                // prog is computed from t plus this frame's delta, so the first
                                // frame already shows partial progress. It is clamped to 0..1, and
                                // pivotY eases from 8 to 0 so the popup slides into place as it
                                // fades in.
                                float prog = Range.clamp((t + world.delta) / spawnDur);
                                display.alpha = prog;
                                display.pivotY = Interpolation.sineOut.apply(8, 0, prog);
                                t += world.delta;

                                // This becomes true on the frame t reaches spawnDur. After that
                                // the block stops running, so only advanceCurrentInput clears the
                                // flag again.
                                isReadyForInput = t >= spawnDur;
                            }
                        }
                    };


                    tagManager.register(CURRENT_POPUP_TAG, id);

                    return id;
                }

                // Returns the input's display name; any constant not listed gets an empty string.
                String getUpperString(ButtonInput input) {
                    String text = "";
                    switch (input) {
                        case LEFT:
                            text = "Left";
                            break;
                        case RIGHT:
                            text = "Right";
                            break;
                        case UP:
                            text = "Up";
                            break;
                        case DOWN:
                            text = "Down";
                            break;
                        case FIRST:
                            text = "Primary Action";
                            break;
                        case SECOND:
                            text = "Secondary Action";
                            break;
                        case THIRD:
                            text = "Cancel Action";
                            break;
                        case BACK:
                            text = "Back/Select";
                            break;
                        case START:
                            text = "Start";
                            break;
                    }
                    return text;
                }

                // LEFT, RIGHT, UP and DOWN fall through to an empty string, which makes createText
                // leave out the description line.
                String getLowerString(ButtonInput input) {
                    String text = "";
                    switch (input) {
                        case FIRST:
                            text = "throw food, menu select";
                            break;
                        case SECOND:
                            text = "dog move orders, dismiss menu";
                            break;
                        case THIRD:
                            text = "cancel throw, dismiss menu";
                            break;
                        case BACK:
                            text = "pause game, dismiss menu";
                            break;
                        case START:
                            text = "pause game";
                            break;
                    }
                    return text;
                }

                // The input is passed in rather than read from currentInput, because
                // advanceCurrentInput replaces currentInput right after the mapping is stored.
                void setMapping(MappingType type, int code, ButtonInput input) {
                    if(Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
                        Gdx.app.debug(TAG, "mapping " + type + " code " + code + " input " + input);
                    }
                    mappings.map(input, type, code);
                    advanceCurrentInput();
                }

                // Precondition: currentInput is set. Skip can come before the next popup exists,
                // so the popup is deleted only if registered. Clearing isReadyForInput first drops
                // further events until the next popup has faded in. Past the last constant,
                // currentInput becomes null, which makes processSystem save.
                private void advanceCurrentInput() {
                    isReadyForInput = false;
                    if(tagManager.isRegistered(CURRENT_POPUP_TAG)) {
                        world.delete(tagManager.getEntityId(CURRENT_POPUP_TAG));
                    }

                    int nextIndex = currentInput.ordinal() + 1;
                    currentInput = null;
                    if(nextIndex < buttonInputs.length) {
                        currentInput = buttonInputs[nextIndex];
                    }
                }

                // Runs on every processSystem call while currentInput is null and nothing is held.
                // The JSON is written to preferences before the mappings are installed on the live
                // listener and the screen changes to OPTIONS.
                void saveAndFinish(GamepadMappings mappings) {
                    String jsonString = FileUtils.getJsonString(mappings);

                    // save
                    PrefsUtils.StringPref.GAMEPAD_MAPPINGS.set(jsonString);

                    // set
                    DogSledSaga.inputListener.setGamepadMappings(mappings);

                    // exit screen
                    ScreenManager.getInstance().show(getBackButtonDestination());
                }

                ControllerListener getControllerListener() {
                    return new ControllerAdapter() {

                        // Only the four cardinal POV directions can become mappings; diagonals are
                        // ignored for mapping but still count as held.
                        Array<PovDirection> allowedPovDirections = Array.with(
                            PovDirection.north,
                            PovDirection.east,
                            PovDirection.south,
                            PovDirection.west
                        );

                        // Holds the last value seen for each axis code; an axis not seen before
                        // reads as 0.
                        private IntFloatMap prevAxisPosMap = new IntFloatMap();
                        // A value past plus or minus 0.5 counts as a press; exactly 0.5 does not.
                        private float deadZone = 0.5f;


                        @Override
                        public boolean buttonDown(Controller controller, int buttonCode) {
                            if(isReadyForInput) {
                                setMapping(MappingType.BUTTON, buttonCode, currentInput);
                            }
                            // The button is marked held even when the press was ignored, so a
                            // press during the fade still delays the next popup until it is
                            // released.
                            isButtonDown = true;
                            return true;
                        }

                        @Override
                        public boolean buttonUp(Controller controller, int buttonIndex) {
                            // Any release clears the flag, even if another button is still down.
                            isButtonDown = false;
                            return true;
                        }

                        @Override
                        public boolean povMoved (Controller controller, int povIndex, PovDirection dir) {
                            if(isReadyForInput) {
                                if(allowedPovDirections.contains(dir, false)) {
                                    // The stored code is the PovDirection ordinal.
                                    setMapping(MappingType.POV, dir.ordinal(), currentInput);
                                }
                            }

                            isButtonDown = !PovDirection.center.equals(dir);
                            return true;
                        }

                        @Override
                        public boolean axisMoved(Controller controller, int axisCode, float value) {
                            float prevAxisPos = prevAxisPosMap.get(axisCode, 0f);

                            // Each value becomes -1, 0 or 1, and only a zone change counts. For
                            // example, 0.2 followed by 0.8 goes from 0 to 1 and maps
                            // getAxisCode(axisCode, 1); a following 0.9 does nothing; 0.1 then
                            // returns to 0 and clears isButtonDown. A jump from -0.8 to 0.8 counts
                            // as a new press.
                            int newDir = axisPosToDirPress(value);
                            int prevDir = axisPosToDirPress(prevAxisPos);

                            if(newDir != prevDir) {
                                int dir = 0;
                                if(newDir != 0) {
                                    if(isReadyForInput) {
                                        int code = InputListener.GamepadInputListener.getAxisCode(axisCode, newDir);
                                        setMapping(MappingType.AXIS, code, currentInput);
                                    }
                                    dir = newDir;
                                }
                                isButtonDown = dir != 0;
                            }

                            // The value is stored on every event, not just on zone changes, so the
                            // next comparison uses the latest position.
                            prevAxisPosMap.put(axisCode, value);
                            return true;
                        }

                        int axisPosToDirPress(float val) {
                            return val < -deadZone ? -1 : val > deadZone ? 1 : 0;
                        }

                    };
                }
            });
    }

    @Override
    public ScreenList getBackButtonDestination() {
        // saveAndFinish also sends the player here once mapping is complete.
        return ScreenList.OPTIONS;
    }

    @Override
    public void hide() {
        // Puts back the game's gamepad listener that initialize removed, whether mapping finished
        // or the screen was left early.
        Controllers.clearListeners();
        Controllers.addListener(DogSledSaga.inputListener.getGamepadListener());
        super.hide();
    }
}
