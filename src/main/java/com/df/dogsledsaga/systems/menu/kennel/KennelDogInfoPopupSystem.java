/*
 * Builds info popups for kennel dogs: a framed card showing the dog's skill bar, happiness level,
 * fatigue bar and name, tinted from the dog's harness hue. createDogPopupNS stacks the card's
 * parts from its lowest offset upward. getInfoPopupForDog caches one card per DogData and, on each
 * call, wraps it in a new NestedSprite with an arrow on the requested side. The system does no
 * per-frame work; clear empties the cache, so cards are rebuilt on the next request.
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.BaseSystem;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.display.displayables.special.SkillBar;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.utils.ColorUtils;

@Wire
public class KennelDogInfoPopupSystem extends BaseSystem {

    // popup bodies cached per dog
    ObjectMap<DogData, NestedSprite> dogDataToInfoNS = new ObjectMap<>();

    public KennelDogInfoPopupSystem() {
    }

    @Override
    protected void processSystem() {
    }

    public NestedSprite getInfoPopupForDog(DogData dogData, ArrowDir arrowDir) {
        if (!dogDataToInfoNS.containsKey(dogData)) {
            dogDataToInfoNS.put(dogData, createDogPopupNS(dogData));
        }
        NestedSprite mainNS = dogDataToInfoNS.get(dogData);
        Color bgColor = getBGColor(dogData);

        // A fresh wrapper on each call lets the cached card be shared while the arrow differs per
        // request.
        NestedSprite ns = new NestedSprite();
        ns.addSprite(mainNS);

        switch (arrowDir) {
            case UP:
                // The up arrow reuses the down-pointing art flipped vertically; LEFT likewise
                // flips the right-pointing art horizontally.
                Sprite upArrow = TextureAtlasManager.get().createSprite("arrow-down");
                upArrow.setFlip(false, true);
                upArrow.setColor(bgColor);
                // mainNS.getSprite(0) is the outline quad, so arrows center on the card's full
                // 70-pixel width or full height: an 8-wide arrow gets x = (70 - 8) / 2 = 31. UP
                // sits at y equal to the card height and DOWN at minus its own height.
                ns.addSprite(upArrow, (int) ((mainNS.getSprite(0).getWidth() - upArrow.getWidth())/2f), mainNS.getSprite(0).getHeight());
                break;
            case DOWN:
                Sprite downArrow = TextureAtlasManager.get().createSprite("arrow-down");
                downArrow.setColor(bgColor);
                ns.addSprite(downArrow, (int) ((mainNS.getSprite(0).getWidth() - downArrow.getWidth())/2f), -downArrow.getHeight());
                break;
            case LEFT:
                Sprite leftArrow = TextureAtlasManager.get().createSprite("arrow-right");
                leftArrow.setFlip(true, false);
                leftArrow.setColor(bgColor);
                ns.addSprite(leftArrow, -leftArrow.getWidth(), (int) ((mainNS.getSprite(0).getHeight() - leftArrow.getHeight())/2.f));
                break;
            case RIGHT:
                Sprite rightArrow = TextureAtlasManager.get().createSprite("arrow-right");
                rightArrow.setColor(bgColor);
                ns.addSprite(rightArrow, mainNS.getSprite(0).getWidth(), (int) ((mainNS.getSprite(0).getHeight() - rightArrow.getHeight())/2.f));
                break;
        }
        return ns;
    }

    public void clear() {
        dogDataToInfoNS.clear();
    }



    public static NestedSprite createDogPopupNS(DogData dogData) {

        NestedSprite ns = new NestedSprite();
        int w = 70;
        Color bgColor = getBGColor(dogData);
        // Same hue and saturation as the fill but a darker value, 0.6 against 0.85, showing as a
        // 2-pixel border around the inset fill quad.
        Color bgOutlineDarkColor = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], .1f, .6f);
        Text.TextConfig textConfig = new Text.TextConfig(Font.TEMPESTA, Text.HAlignment.CENTER);
        textConfig.fontColor = Color.DARK_GRAY;
        // 66 matches the fill quad's width: 70 minus 2 pixels of border on each side.
        textConfig.wrapW = 66;
        textConfig.lineHeight = 7;


        com.df.dogsledsaga.display.displayables.Text nameText = new com.df.dogsledsaga.display.displayables.Text(textConfig, TextSegmentFactory.getDogNameDarkSegment(dogData));

        Array<Text.TextSegment> fatigueSegments = new Array<>(3);
        fatigueSegments.add(new Text.TextSegment("Fatigue:"));

        com.df.dogsledsaga.display.displayables.Text fatigueText = new com.df.dogsledsaga.display.displayables.Text(textConfig, fatigueSegments);
        FatigueBar fatigueBar = new FatigueBar();
        fatigueBar.setTotalW(60);
        fatigueBar.setTotalH(10);
        fatigueBar.setFromDogData(dogData);


        Array<Text.TextSegment> happinessSegments = new Array<>(3);
        // The line break puts the level name on its own line under the label.
        happinessSegments.add(new Text.TextSegment("Happiness:\n"));


        HappinessLevel happinessLevel = HappinessLevel.getHappinessLevel(dogData);
        happinessSegments.add(new Text.TextSegment(happinessLevel.getName(), happinessLevel.getOutlinedIconColor(), true, CommonColor.MENU_DARK_ENTITY.create()));


        com.df.dogsledsaga.display.displayables.Text happinessText = new com.df.dogsledsaga.display.displayables.Text(textConfig, happinessSegments);

        com.df.dogsledsaga.display.displayables.Text skillText = new com.df.dogsledsaga.display.displayables.Text(textConfig, "Skill:");
        SkillBar skillBar = new SkillBar();
        skillBar.setFromDogData(dogData);
        skillBar.setW(60);

        // The skill bar is placed at this offset, and each later item sits at a larger y, ending
        // with the name.
        int top = 7;
        // Mirrors the placement steps below: each item's height plus its gap, then a 5 + 2 margin
        // past the name. A gap changed in one place needs the same change in the other.
        int height = (int) (top + skillBar.getHeight() + 2 + skillText.getHeight() + 5
                + happinessText.getHeight() + 5 + fatigueBar.getHeight() + 1
                + fatigueText.getHeight() + 5 + nameText.getHeight() + 5 + 2);


        Quad bgOutlineQuad = new Quad(w, height, bgOutlineDarkColor);
        Quad bgQuad = new Quad(w - 4, height - 4, bgColor);

        ns.addSprite(bgOutlineQuad);
        ns.addSprite(bgQuad, 2f, 2f);



        // Text is placed at the card's center x, 35, and relies on centered alignment. Bars are
        // centered by offset instead, so a 60-wide bar lands at x = 35 - 30 = 5.
        int textX = (int) (w/2f);
        int textY = top;
        ns.addSprite(skillBar, (int) (w/2f - skillBar.getWidth()/2f), textY);
        textY += (int) (skillBar.getHeight() + 2);
        ns.addSprite(skillText, textX, textY);

        textY += (int) (skillText.getHeight() + 5);
        ns.addSprite(happinessText, textX, textY);

        textY += (int) (happinessText.getHeight() + 5);
        ns.addSprite(fatigueBar, (int) (w/2f - fatigueBar.getWidth()/2f), textY);
        textY += (int) (fatigueBar.getHeight() + 1);
        ns.addSprite(fatigueText, textX, textY);

        textY += (int) (fatigueText.getHeight() + 5);
        ns.addSprite(nameText, textX, textY);

        return ns;
    }

    public static Color getBGColor(DogData dogData) {
        // Hue comes from the first harnessHSV entry, with saturation 0.1 and value 0.85; the fill
        // and every arrow use this color, so they match.
        return ColorUtils.HSVtoRGB(dogData.harnessHSV[0], .1f, .85f);
    }

    public enum ArrowDir {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }
}
