/*
 * Component for the race-place label, drawn as a shadow Text and a colored Text with the same
 * settings. It carries an animation state, a timer and the current place, with motion ranges and
 * animation times as constants.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.utils.ColorUtils;

public class PlaceUI extends Component {
    public static final float X_MOTION_RANGE = 70, Y_MOTION_RANGE = 40;
    public static final float ANIM_TIME = 0.25f, END_ANIM_TIME = 1.3333334f;

    public static enum State {
        ANIM_IN, IDLE, ANIM_OUT, RACE_END
    }

    /**
     * Index 0 is empty, so a place number indexes this array directly; 1st is at index 1.
     */
    public static final String[] STRINGS = new String[]{"", GameStrings.get("place-rank.1st"), GameStrings.get("place-rank.2nd"), GameStrings.get("place-rank.3rd"), GameStrings.get("place-rank.4th"), GameStrings.get("place-rank.5th")};
    /**
     * COLORS starts at the first place, one step behind STRINGS. For example, STRINGS[5] and
     * COLORS[4] below both mean fifth place.
     */
    public static final Color[] COLORS = new Color[]{ColorUtils.createRGB255Color(65, 174, 53), ColorUtils.createRGB255Color(201, 182, 74), ColorUtils.createRGB255Color(193, 128, 64), ColorUtils.createRGB255Color(195, 94, 94), ColorUtils.createRGB255Color(133, 35, 35)};
    public static final Color SHADOW_COLOR = ColorUtils.createRGB255Color(93, 93, 93);
    public Text shadow, text;

    public float animTime;

    public int place;
    public State state;

    public PlaceUI() {
        // The shadow uses its own gray for both fill and outline, so it reads as one flat
        // silhouette.
        shadow = new Text(STRINGS[5], Font.SUPERSCRIPT);
        shadow.setAlignment(Text.HAlignment.RIGHT);
        shadow.setVAlignment(Text.VAlignment.TOP);
        shadow.setScale(3);
        shadow.setColor(SHADOW_COLOR);
        shadow.setOutline(true);
        shadow.setOutlineColor(SHADOW_COLOR);

        text = new Text(STRINGS[5], Font.SUPERSCRIPT);
        text.setAlignment(Text.HAlignment.RIGHT);
        text.setVAlignment(Text.VAlignment.TOP);
        text.setScale(3);
        text.setColor(COLORS[4]);
        text.setOutline(true);
        text.setOutlineColor(FoodBag.outlineColorFull);
    }
}
