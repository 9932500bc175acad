/*
 * Builds wood-sign boards for race winnings or league qualification results and drops them in from
 * the top of the screen. createWinningsAnim and createQualifyingAnim lay out the text and pass it
 * to createBoard, which adds a hidden Display, a Position and a WinningsAnim component. This
 * system then shows the board, bounces it into place over ANIM_DUR seconds and plays the BASH
 * sound as it lands.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.special.MoneyText;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.factories.menu.RaceDetailsCardFactory;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class WinningsAnimSystem extends GamePausableProcessingSystem {
    ComponentMapper<WinningsAnim> waMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Display> dMapper;

    /**
     * Drop duration, two thirds of a second.
     */
    final float ANIM_DUR = 0.6666667f;

    public WinningsAnimSystem(IPausableScreen screen) {
        super(Aspect.all(WinningsAnim.class), screen);
    }

    @Override
    protected void process(int e) {
        WinningsAnim anim = waMapper.get(e);

        // After ANIM_DUR the board stays where it settled and only time keeps counting.
        if (anim.time < ANIM_DUR) {
            Position position = pMapper.get(e);
            Display display = dMapper.get(e);
            float t = anim.time + world.delta;
            float a = Range.limit(t / ANIM_DUR, 0f, 1f);
            // d is the distance from the board's position to the top of the screen. pivotY is
            // taken from bounceOut between d and 0, negated, at progress a; e.g. 1/3 s in, a =
            // 0.5. The first frame already includes this frame's delta.
            float d = GameRes.screenOriginY + GameRes.currentHeight - position.y;
            display.visible = true;
            float prevPivot = display.pivotY;
            display.pivotY = -Interpolation.bounceOut.apply(d, 0f, a);
            // The sound fires when pivotY enters the 5-unit band around rest from outside it, so a
            // bounce that rises back out and lands again plays it again.
            if (Math.abs(display.pivotY) < 5f && Math.abs(prevPivot) >= 5f) {
                DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BASH, 0.7f);
            }
        }

        anim.time += world.delta;
    }

    public static Entity createWinningsAnim(World world, int winnings) {
        MoneyText moneyText = new MoneyText("Winnings\n$" + winnings, Font.RONDA_BOLD);
        moneyText.setScale(2f);
        moneyText.setAlignment(Text.HAlignment.CENTER);
        moneyText.setLineHeight(10);
        NestedSprite moneyTextWrap = new NestedSprite();
        // The wrapper shifts the centre-aligned text right by half its width before createBoard
        // centres the result by width.
        moneyTextWrap.addSprite(moneyText, (int) (moneyText.getWidth() / 2f), 0f);
        return createBoard(world, moneyTextWrap);
    }

    public static Entity createQualifyingAnim(World world, boolean qualified, int league) {
        String topString;
        if (qualified) {
            topString = "You qualified for";
        } else {
            topString = "You failed to\nqualify for";
        }
        com.df.dogsledsaga.display.displayables.Text topText = new com.df.dogsledsaga.display.displayables.Text(topString,
                Font.RONDA, Text.HAlignment.CENTER);
        topText.setOutline(true);
        topText.setColor(Color.WHITE);
        topText.setOutlineColor(CommonColor.WOOD_SIGN_SHADOW.get());
        topText.setLineHeight(11);
        NestedSprite topTextWrap = new NestedSprite();
        topTextWrap.addSprite(topText, (int) (topText.getWidth() / 2f), 0f);

        com.df.dogsledsaga.display.displayables.Text mainText = new com.df.dogsledsaga.display.displayables.Text(
                "League " + league + (qualified ? "!" : ""), Font.RONDA_BOLD);
        mainText.setOutline(true);
        mainText.setScale(2f);
        mainText.setColor(Color.WHITE);
        mainText.setOutlineColor(CommonColor.WOOD_SIGN_SHADOW.get());

        NestedSprite ns = new NestedSprite();
        float w = Math.max(topText.getWidth(), mainText.getWidth());
        ns.addSprite(mainText, (int) ((w - mainText.getWidth()) / 2f), 0f);
        ns.addSprite(topTextWrap, (int) ((w - topText.getWidth()) / 2f), mainText.getHeight() + 8f);

        return createBoard(world, ns);
    }

    public static Entity createBoard(World world, IDisplayable contents) {
        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();

        // Create background shapes
        NestedSprite ns = new NestedSprite();
        // The face is contents plus 22 wide and the wood panel adds 25 on each side; e.g. contents
        // 100 wide give a 122 face at x 25, a 172 panel, the 2-wide shadow at x 147 and the
        // contents at x 36.
        int boxW = (int) (contents.getWidth() + 22f);
        int woodW = boxW + 50;
        NestedSprite woodPanel = RaceDetailsCardFactory.createWoodPanelNS(woodW, 3);
        Quad boardFace = new Quad(boxW, 61f, CommonColor.WOOD_SIGN.get());
        Quad boardShadow = new Quad(2f, woodPanel.getHeight(), CommonColor.WOOD_SIGN_SHADOW.get());
        ns.addSprite(woodPanel, 0f, 3f);
        ns.addSprite(boardShadow, boxW + 25, 3f);
        ns.addSprite(boardFace, 25f, 0f);

        // Contents are centred across the panel width and the 61-high face.
        ns.addSprite(contents, (int) ((woodW - contents.getWidth()) / 2f), (int) ((boardFace.getHeight() - contents.getHeight()) / 2f));

        Display display = e.create(Display.class);
        display.displayable = ns;
        // Hidden until WinningsAnimSystem first processes it, so the board never shows at rest
        // before dropping.
        display.visible = false;

        Position position = e.create(Position.class);
        // Centred horizontally on GameRes.MIDDLE_X at a fixed height of 103.
        position.set((int)(GameRes.MIDDLE_X - woodW / 2f), 103f);

        // Adding WinningsAnim is what brings the entity under this system.
        WinningsAnim anim = e.create(WinningsAnim.class);
        return entity;
    }

    /**
     * Per-board animation clock, in seconds since the drop began.
     */
    public static class WinningsAnim extends Component {
        public float time;
    }
}
