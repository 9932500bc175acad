/*
 * Builds race-screen UI entities: a placing readout pinned near the top-right corner, a dog info
 * popup tied to a parent position, and a translucent pause button pinned near the top-left. Each
 * method creates one entity and gives it a Display with a ZList depth and a Position. Where an
 * element must stay fixed to a screen edge, the method also adds an EdgePinUI with offsets. The
 * methods share no state, but the popup and pause button read global singletons (SaveDataManager,
 * DogSledSaga.instance), so those must be set up before either is called.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.c.ui.PlaceUI;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeHireSupportPack;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;

public class RaceUIFactory {
    public static Entity createPlaceUI(World w) {
        Entity e = w.createEntity();
        PlaceUI placeUI = new PlaceUI();
        e.edit().add(placeUI);

        NestedSprite ns = new NestedSprite();
        // The shadow goes in before the text and sits 3 units left of and below it.
        ns.addSprite(placeUI.shadow, -3, -3);
        ns.addSprite(placeUI.text);

        Display display = e.edit().create(Display.class);
        display.displayable = ns;
        display.z = ZList.UI_C;

        e.edit().create(Position.class);

        EdgePinUI edgePinUI = new EdgePinUI(0, 0);
        // Pin width and height are copied from the text's current size, truncated to ints, and
        // dimensionsSet is raised alongside them.
        edgePinUI.w = (int)placeUI.text.getWidth();
        edgePinUI.h = (int)placeUI.text.getHeight();
        edgePinUI.dimensionsSet = true;
        edgePinUI.hLocation = EdgePinUI.HAlign.RIGHT;
        edgePinUI.vLocation = EdgePinUI.VAlign.TOP;
        // With RIGHT/TOP alignment, the negative offsets move the readout 12 units in from the
        // right and top edges.
        edgePinUI.xOffset = -12;
        edgePinUI.yOffset = -12;
        e.edit().add(edgePinUI);
        return e;
    }

    /**
     * fading adds FadeOut(4,1), and frontUI chooses UI_F over WARNING_SIGNS for the depth. Every
     * popup joins the "DogInfoPopups" group, so callers can find all of them together.
     */
    public static Entity createDogInfoPopup(World w, DogData dd, Position p, boolean fading, boolean frontUI) {
        Entity e = w.createEntity();

        TeamData teamData = SaveDataManager.get().getTeamData();
        Array<Text.TextSegment> segments = new Array<>(2);
        segments.add(TextSegmentFactory.getDogNameDarkSegment(dd));
        // The leading newline puts the skill, fault and favourite lines below the name segment.
        // They are drawn in a tan colour with a dark grey secondary colour.
        String info = "\nSkl: " + dd.skillType.getPresentableName(teamData) +
                "\nFlt: " + dd.faultType.getPresentableName(teamData) +
                "\nFav: " + dd.favThing.getShortName(dd, teamData);
        segments.add(new Text.TextSegment(info, ColorUtils.createRGB255Color(206f, 179f, 120f),
                true, ColorUtils.createRGB255Color(64f, 64f, 64f)));

        com.df.dogsledsaga.display.displayables.Text mainText = new com.df.dogsledsaga.display.displayables.Text(new Text.TextConfig(Font.TEMPESTA), segments);

        Display display = e.edit().create(Display.class);
        display.displayable = mainText;
        if (!frontUI) display.z = ZList.WARNING_SIGNS;
        else display.z = ZList.UI_F;

        Position pos = e.edit().create(Position.class);
        // y is fixed at 74 here. ParentPosition links the popup to p with ignoreY raised, so this
        // value is the one meant for the vertical.
        pos.y = 74;
        ParentPosition parentPosition = new ParentPosition(p);
        parentPosition.ignoreY = true;
        e.edit().add(parentPosition);

        if (fading) e.edit().add(new FadeOut(4,1));

        w.getSystem(GroupManager.class).add(e, "DogInfoPopups");
        return e;
    }

    public static Entity createOnScreenPause(World w, IPausableScreen pauser) {
        DogSledSaga game = DogSledSaga.instance;
        Sprite sprite = game.atlasManager.createSprite("onscreen-pause",
                LightingScheme.LightLayer.NONE);
        sprite.setColor(1,1,1,.75f);

        // The anonymous action captures pauser and forwards each press to pauseGame().
        ButtonAction action = new ButtonAction() {
            @Override
            public void act() {
                pauser.pauseGame();
            }
        };

        int x = 14;
        // Placing the sprite's top edge 12 units below the screen top gives y = VIRTUAL_HEIGHT -
        // spriteHeight - 12.
        int y = (int)(GameRes.VIRTUAL_HEIGHT - sprite.getHeight() - 12);

        Entity e = ButtonFactory.createCustomButton(w, sprite, action, x, y);
        EdgePinUI edgePinUI = e.edit().create(EdgePinUI.class);
        edgePinUI.hLocation = EdgePinUI.HAlign.LEFT;
        edgePinUI.vLocation = EdgePinUI.VAlign.TOP;
        edgePinUI.xOffset = x;
        // The offset is stored relative to the top edge: yOffset = -(spriteHeight + 12). Pinning
        // to TOP therefore reproduces the same spot that x and y give.
        edgePinUI.yOffset = y - GameRes.VIRTUAL_HEIGHT;

        // try to add cool little wiggle when button is pushed & color change
        Display display = e.getComponent(Display.class);
        Button button = e.getComponent(Button.class);
        button.blockButtonInput = true;
        // blockButtonInput is set, and the action's display handler is replaced by a wiggle that
        // moves between WHITE and LIGHT_GRAY.
        button.action.setDisplay(new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(display, Color.WHITE, Color.LIGHT_GRAY));
        return e;
    }
}
