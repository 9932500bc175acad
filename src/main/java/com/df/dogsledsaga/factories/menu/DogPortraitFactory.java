/*
 * Builds the small dog images used in menus: a framed portrait on a pale background tinted from
 * the dog's harness hue, and a layered head-and-harness icon with an optional background and
 * integer scaling. Both look up sprites in the game's atlas by the breed's internal name, so each
 * breed needs matching portrait and icon entries there.
 */
package com.df.dogsledsaga.factories.menu;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.utils.ColorUtils;

public class DogPortraitFactory {

    private static final int FRAME_W = 62;
    private static final int FRAME_H = 64;

    /**
     * Thickness of the frame bars; also the vertical offset of the background and portrait, which
     * sit just above the bottom bar.
     */
    private static final int OUTLINE = 4;

    public static NestedSprite createDogPortrait(DogData dogData) {
        NestedSprite ns = new NestedSprite();
        Sprite portrait = DogSledSaga.instance.atlasManager.createSprite(dogData.breed.getInternalName()+"-portrait");
        portrait.setOrigin(0, 0);

        // Only the harness hue is kept; saturation and value are fixed low, so every dog gets a
        // muted version of its harness colour.
        Color bgColor = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], .14f, .7f);
        // The 54 by 56 quad fills the frame's interior: the frame is placed at x 1, so its inner
        // edges run from 1+4=5 to 1+58=59 across and from 4 to 60 up.
        ns.addSprite(new Quad(54, 56, bgColor), 5, OUTLINE);

        NestedSprite frameNS = new NestedSprite();
        Quad vFrame = new Quad(OUTLINE, FRAME_H, CommonColor.MENU_SHADOW_COLOR.get());
        Quad hFrame = new Quad(54, OUTLINE, CommonColor.MENU_SHADOW_COLOR.get());
        frameNS.addSprite(vFrame);
        // The same vertical bar instance is added a second time at x 58, giving the right side
        // without a new quad.
        frameNS.addSprite(vFrame, 58, 0);
        frameNS.addSprite(hFrame, 4, 0);
        frameNS.addSprite(hFrame, 4, 60);

        ns.addSprite(frameNS, 1, 0);

        ns.addSprite(portrait, 0, OUTLINE);
        return ns;
    }

    public static NestedSprite createDogIcon(DogData dogData) {
        return createDogIcon(dogData, 1);
    }
    /**
     * Defaults to no background; the one-argument form also fixes the scale at 1.
     */
    public static NestedSprite createDogIcon(DogData dogData, int scale) {
        return createDogIcon(dogData, scale, false);
    }
    public static NestedSprite createDogIcon(DogData dogData, int scale, boolean addBG) {
        NestedSprite ns = new NestedSprite();
        Sprite head = DogSledSaga.instance.atlasManager.createSprite("dogicon-" + dogData.breed.getInternalName() + "-head");

        Quad bg = null;
        if(addBG) {
            // Starts as a 1 by 1 quad and is stretched to the head's width and height at the end,
            // once the head sprite is known.
            bg = new Quad(1, 1, ColorUtils.HSVtoRGB(dogData.harnessHSV[0], .14f, .7f));
            ns.addSprite(bg);

        }

        head.setOrigin(0, 0);
        ns.addSprite(head);

        Sprite harness = DogSledSaga.instance.atlasManager.createSprite("dogicon-" + dogData.breed.getInternalName() + "-harness");

        // The harness tint uses the full HSV triple, unlike the backgrounds, which keep only the
        // hue.
        harness.setColor(ColorUtils.harnessTranslate(dogData.harnessHSV));
        harness.setOrigin(0, 0);
        ns.addSprite(harness);

        // Scales of 1 or less leave the icon at its atlas size.
        if(scale > 1)
            ns.setScale(scale);

        if(addBG)
            bg.setScale(head.getWidth(), head.getHeight());

        return ns;

    }
}
