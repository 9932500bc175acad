/*
 * Shows the attract screen for demo mode: a large animated husky, a translucent overlay carrying
 * the title logo, and a bouncing start prompt. Tapping anywhere calls DemoManager.startFreshDemo.
 * The second, third and back gamepad buttons call goBack. The prompt switches between touch text
 * and a gamepad button icon, depending on the control mode reported through InputTypeConditional.
 * The screen has no back button, padding or sweater, adds a dither-stripe exit transition, and
 * asks for the husky and logo atlases.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class DemoStartScreen extends AbstractMenuScreen {

  @Override
  protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
    // DogDisplaySystem is the only system this screen adds to the world configuration.
    worldConfiguration
        .with(new BaseSystem[]{new DogDisplaySystem()})
    ;
  }

  @Override
  protected void initialize() {
    super.initialize();
    createDog(world);
    createTitleOverlay(world);
    createStartIndicator(world);

    // The go-back bindings are placed at index 0 of inputActionsArray, ahead of any actions
    // already there.
    inputActionsArray.insert(0, new InputActions() {
      @Override
      protected ButtonInputActionBindings createButtonBindings() {
        ButtonInputActionBindings bindings = new ButtonInputActionBindings();
        ButtonInputActionBindings.Binding goBackBinding = new ButtonInputActionBindings.Binding() {
          @Override
          public boolean lift() {
            // Returning true reports that the lift was handled.
            DemoStartScreen.this.goBack();
            return true;
          }
        };
        bindings.bind(ButtonInputActionBindings.ButtonInput.SECOND, goBackBinding);
        bindings.bind(ButtonInputActionBindings.ButtonInput.THIRD, goBackBinding);
        bindings.bind(ButtonInputActionBindings.ButtonInput.BACK, goBackBinding);
        return bindings;
      }
    });
  }

  /**
   * The NestedSprite holds the touch text at index 0 and the gamepad row at index 1. Only one of
   * them is visible at a time.
   */
  private static Entity createStartIndicator(World world) {
    Entity entity = world.createEntity();
    EntityEdit e = entity.edit();

    Button button = e.create(Button.class);
    button.clickAnywhere = true;
    button.action = new ButtonAction() {
      @Override
      public void act() {
        // The isEnabled check keeps a disabled button from starting the demo.
        if (isEnabled()) {
          DemoManager.startFreshDemo(world);
        }
      }
    };

    final NestedSprite ns = new NestedSprite();
    Text text = new Text("Touch to start", Font.TEMPESTA);
    text.setScale(2f);
    text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
    ns.addSprite(text);
    NestedSprite gamepadNS = new NestedSprite();
    Text pressText = new Text("Press", Font.TEMPESTA);
    pressText.setScale(2f);
    GamepadButtonIcon gamepadButtonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
    gamepadButtonIcon.setOrigin(0, 0);
    gamepadButtonIcon.setScale(2);
    // The icon is drawn at twice its size, so the text is centered against height*2. For an icon
    // 10 high and text 12 high, the text sits at (20-12)/2 = 4.
    gamepadNS.addSprite(pressText, 0, (int) ((gamepadButtonIcon.getHeight() * 2 - pressText.getHeight()) / 2));
    gamepadNS.addSprite(gamepadButtonIcon, pressText.getWidth() + 3, 0);
    // w is the full row width, including the 3-pixel gap. Offsetting by -w/2 centers the row on
    // the entity's x, which matches the centered touch text.
    final float w = pressText.getWidth() + 3 + gamepadButtonIcon.getWidth() * 2;
    ns.addSprite(gamepadNS, (int) (-w/2f), 0);
    // The gamepad row starts hidden until InputTypeConditional reports a gamepad.
    ns.setSpriteVisible(1, false);

    Display display = e.create(Display.class);
    display.displayable = ns;
    final Position position = e.create(Position.class);
    position.set(GameRes.MIDDLE_X, 27);
    final InputTypeConditional inputConditional = e.create(InputTypeConditional.class);
    inputConditional.action = new InputTypeConditional.Action() {
      @Override
      public void act(ControlMode controlMode, InputType inputType) {
        // Any mode other than GAMEPAD shows the touch text.
        if (controlMode == ControlMode.GAMEPAD) {
          ns.setSpriteVisible(0, false);
          ns.setSpriteVisible(1, true);
        } else {
          ns.setSpriteVisible(0, true);
          ns.setSpriteVisible(1, false);
        }
      }
    };
    Update update = e.create(Update.class);
    update.action = new Update.Action() {
      float t;
      @Override
      public void update(World world) {
        t += world.getDelta();

        // bounce for two of every four cycles, rest for the other two
        final int cycleI = (int) Range.mod(t / 0.31415927f, 4);
        // cycleI counts which quarter of a four-cycle period t is in. cycleF is the progress
        // through the current cycle. f rises through cycle 0, falls through cycle 1, and is 0 in
        // cycles 2 and 3.
        final float cycleF = Range.mod(t / 0.31415927f, 1);
        final float f = cycleI == 0 ? Interpolation.sineIn.apply(cycleF) :
            cycleI == 1 ? -Interpolation.sineIn.apply(cycleF) + 1 :
                0;
        // f scales a fast sine, so the bounce swells and fades. When f is 0 the product is 0 and y
        // settles at the interpolation's midpoint between 23 and 31.
        final float sinProg = Range.toScale(MathUtils.sin(t * 20f) * f, -1, 1);
        position.y = Interpolation.pow2.apply(23, 31, sinProg);

      }
    };

    return entity;
  }

  /**
   * The overlay quad uses the menu background color at two-thirds alpha and is offset by (-213,
   * -120). The logo is drawn at double scale, centered on the screen middle and shifted 16 up. It
   * draws at z UI_C, above the dog at UI_B.
   */
  private static Entity createTitleOverlay(World world) {
    Entity entity = world.createEntity();
    EntityEdit e = entity.edit();

    NestedSprite ns = new NestedSprite();
    com.badlogic.gdx.graphics.Color overlayColor = CommonColor.MENU_BG.create();
    overlayColor.a = 2f / 3f;
    Quad quad = new Quad(852, 480, overlayColor);
    ns.addSprite(quad, -213f, -120f);
    Sprite logo = DogSledSaga.instance.atlasManager.createSprite("title-three-line");
    logo.setScale(2f);
    logo.setOrigin((int) (logo.getWidth() / 2), (int) (logo.getHeight() / 2));
    ns.addSprite(logo, (int) (GameRes.MIDDLE_X - logo.getWidth() / 2), (int) (GameRes.MIDDLE_Y - logo.getHeight() / 2) + 16);

    Display display = e.create(Display.class);
    display.displayable = ns;
    display.z = ZList.UI_C;
    // The Position is created with its default values and never set.
    Position position = e.create(Position.class);

    return entity;
  }

  /**
   * The dog is a fresh husky scaled 6x and centered on the screen middle, 12 higher. Its animation
   * frame rate is cut to two-thirds, and it draws at z UI_B, beneath the overlay.
   */
  private static Entity createDog(World world) {
    DogData dogData = DogDataFactory.createFreshDogData();
    dogData.breed = BreedType.HUSKY;

    Entity dogEntity = DogFactory.createDog(world, dogData);

    Position pos = dogEntity.getComponent(Position.class);
    Display display = dogEntity.getComponent(Display.class);
    display.z = ZList.UI_B;
    DogBody dogBody = dogEntity.getComponent(DogBody.class);
    dogBody.frameRateCoefficient = 2f / 3f;

    final NestedSprite ns = dogEntity.getComponent(RaceDog.class).nestedSprite;
    ns.setScale(6);
    // The origin is set to the sprite's center after scaling, so scaling happens around that
    // center.
    ns.setOrigin(ns.getWidth() / 2, ns.getHeight() / 2);

    pos.x = GameRes.MIDDLE_X - ns.getWidth() / 2;
    pos.y = GameRes.MIDDLE_Y - ns.getHeight() / 2 + 12;

    return dogEntity;
  }

  @Override
  public ScreenList getBackButtonDestination() {
    return ScreenList.MAIN_MENU;
  }

  @Override
  public boolean hasBackButton() {
    return false;
  }

  @Override
  protected boolean hasPadding() {
    return false;
  }

  @Override
  protected boolean hasSweater(){
    return false;
  }

  @Override
  protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
    Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
    // DITHER_STRIPE is appended to whatever transitions the base class already returns.
    transitionsOut.addAll(new ScreenTransitionManager.ScreenTransition[]{ScreenTransitionManager.ScreenTransition.DITHER_STRIPE});
    return transitionsOut;
  }

  @Override
  public Array<String> getRequiredAtlases() {
    Array<String> atlases = super.getRequiredAtlases();

    // The husky atlases are needed for the dog, and "logos" is added to them.
    BreedType.HUSKY.addRequiredAtlases(atlases);
    atlases.add("logos");

    return atlases;
  }


}
