/*
 * Builds an on-screen gamepad button from three stacked children: a dark shadow, a colored face
 * drawn one pixel higher, and a letter on the face. setDown lowers the face and letter onto the
 * shadow to show a press. create picks the letter and color for an abstract button input from the
 * Xbox-mappings preference and the demo flag.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.PrefsUtils;

public class GamepadButtonIcon extends NestedSprite {

    private static final Color otherColor = Color.valueOf("b6b6b6");

    private final Sprite shadow;
    private final Sprite face;
    private final Text text;
    private int textX, textY;
    private boolean down;
    /**
     * The icon's own copy of the face color; setters copy into it rather than keeping the caller's
     * object.
     */
    private Color faceColor = new Color();

    public GamepadButtonIcon(char letter, Color faceColor) {
        this.faceColor.set(faceColor);
        shadow = DogSledSaga.instance.atlasManager.createSprite("gamepad-button");
        shadow.setOrigin(0,0);
        shadow.setColor(Color.DARK_GRAY);
        this.addSprite(shadow);

        face = DogSledSaga.instance.atlasManager.createSprite("gamepad-button");
        face.setColor(faceColor);
        face.setOrigin(0,0);
        this.addSprite(face, 0, 1);

        text = new Text(String.valueOf(letter), Font.TEMPESTA);
        text.setColor(Color.DARK_GRAY);
        textX = 3;
        // Centers the letter vertically on the face; the x offset of 3 is fixed.
        textY = (int) ((face.getHeight() - text.getHeight())/2);
        this.addSprite(text, textX, textY+1);
    }

    public boolean isDown() {
        return down;
    }

    /**
     * Indices 1 and 2 are the face and the text, in the order the constructor added them; up sits
     * at y 1, down at y 0.
     */
    public void setDown(boolean down) {
        this.down = down;
        this.setSpritePos(1, 0, down ? 0 : 1);
        this.setSpritePos(2, textX, textY+(down ? 0 : 1));
    }

    public void setFaceColor(Color faceColor) {
        this.faceColor.set(faceColor);
        face.setColor(faceColor);
    }

    public Color getFaceColor() {
        return faceColor;
    }

    public static GamepadButtonIcon create(ButtonInputActionBindings.ButtonInput input) {

        GamepadButtonIcon icon;

        // With Xbox mappings, FIRST, SECOND and THIRD show A, X and B in their Xbox colors, and
        // any other input gets a gray '?'.
        if (PrefsUtils.BooleanPref.X360_MAPPINGS.get()) {
            switch (input) {
                case FIRST:
                    icon = XboxButtonIcons.A.create();
                    break;
                case SECOND:
                    icon = XboxButtonIcons.X.create();
                    break;
                case THIRD:
                    icon = XboxButtonIcons.B.create();
                    break;
                default:
                    icon = new GamepadButtonIcon('?', otherColor);
            }
        } else {

            // Otherwise every button is red; the demo labels only FIRST and SECOND (A, B), the
            // full game numbers three, and unmatched inputs stay '?'.
            char letter = '?';
            if (DogSledSaga.isDemo()) {
                switch (input) {
                    case FIRST: letter = 'A'; break;
                    case SECOND: letter = 'B'; break;
                }
            } else {
                switch (input) {
                    case FIRST: letter = '1'; break;
                    case SECOND: letter = '2'; break;
                    case THIRD: letter = '3'; break;
                }
            }
            icon = new GamepadButtonIcon(letter, GamepadDPadIcon.highlightColorRed);
        }
        return icon;
    }

    /**
     * Empty text reads as '?', the same placeholder create uses.
     */
    public char getChar() {
        String string = text.getString();
        return string.length() == 0 ? '?' : string.charAt(0);
    }

    /**
     * The colors here are shared constants handed to each icon, which copies them into its own
     * faceColor.
     */
    public enum XboxButtonIcons {
        A('A', ColorUtils.createRGB255Color(96, 177, 102)),
        X('X', ColorUtils.createRGB255Color(111, 170, 216)),
        B('B', GamepadDPadIcon.highlightColorRed);

        private char letter;
        private Color faceColor;

        XboxButtonIcons(char letter, Color faceColor) {
            this.letter = letter;
            this.faceColor = faceColor;
        }

        public GamepadButtonIcon create() {
            return new GamepadButtonIcon(letter,faceColor);
        }

        public Color getFaceColor() {
            return faceColor;
        }
    }

}
