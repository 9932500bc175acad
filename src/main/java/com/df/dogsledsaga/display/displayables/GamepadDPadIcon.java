/*
 * Draws a d-pad icon from a shadow plus a raised face group that can sink to show a press. Inside
 * the group, indices 1 to 4 are the same highlight Quad placed at north, east, south and west.
 * Each starts hidden until setHighlight shows it, and advanceTime pulses that Quad's alpha.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.utils.ColorUtils;

public class GamepadDPadIcon extends NestedSprite {

    private final NestedSprite faceNS;
    private final Sprite face;
    private final Sprite shadow;
    private final Quad highlight;
    private float t;
    private boolean down;

    /**
     * Shared with GamepadButtonIcon as its default face color and the Xbox B color.
     */
    public static final Color highlightColorRed = ColorUtils.createRGB255Color(255, 96, 70);

    public GamepadDPadIcon() {
        this.shadow = DogSledSaga.instance.atlasManager.createSprite("gamepad-dpad");
        shadow.setColor(Color.DARK_GRAY);
        shadow.setOrigin(0, 0);
        this.addSprite(shadow);

        faceNS = new NestedSprite();
        this.addSprite(faceNS, 0, 1);

        this.face = DogSledSaga.instance.atlasManager.createSprite("gamepad-dpad");
        face.setColor(ColorUtils.createRGB255Color(120, 120, 120));
        face.setOrigin(0, 0);
        this.faceNS.addSprite(face);

        // One Quad is added four times, so one color change in advanceTime affects every visible
        // arrow.
        this.highlight = new Quad(3, 3, highlightColorRed);
        this.faceNS.addSprite(highlight, 3, 6);
        this.faceNS.setSpriteVisible(1, false);
        this.faceNS.addSprite(highlight, 6, 3);
        this.faceNS.setSpriteVisible(2, false);
        this.faceNS.addSprite(highlight, 3, 0);
        this.faceNS.setSpriteVisible(3, false);
        this.faceNS.addSprite(highlight, 0, 3);
        this.faceNS.setSpriteVisible(4, false);
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
        // Index 1 is faceNS, which holds the face and the highlights, so they move together.
        this.setSpritePos(1, 0, down ? 0 : 1);
    }

    public void setHighlight(PovDirection dir, boolean on) {
        // Directions other than the four cardinal ones stay at 0 and are ignored.
        int dirIdx = 0;
        switch (dir) {
            case north: dirIdx = 1; break;
            case east: dirIdx = 2; break;
            case south: dirIdx = 3; break;
            case west: dirIdx = 4; break;
        }
        if (dirIdx != 0)
            this.faceNS.setSpriteVisible(dirIdx, on);
    }

    public void advanceTime(float delta) {
        t += delta;
        // Alpha follows cos(8t) mapped through Range.toScale from -1..1, so one cycle lasts 2π/8,
        // about 0.79 of delta's units.
        highlight.setColor(highlightColorRed.r,
                           highlightColorRed.g,
                           highlightColorRed.b,
                           Range.toScale(MathUtils.cos(t*8), -1f, 1f));
    }

}
