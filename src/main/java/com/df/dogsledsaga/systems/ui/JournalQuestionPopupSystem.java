/*
 * Animates popups that rise from a point, flip from a "?" to a word-per-line message, wait, then
 * fly to the left middle of the screen and delete themselves, while a single shared book icon
 * slides in from the left edge to receive them. process advances each popup's animTime and applies
 * the phase it is in. If the phase changed this frame, it first re-applies the previous phase at
 * full progress. end() runs once per frame after all popups and drives the book from
 * destMoveTimer, which popups reset when they finish waiting. The book entity is created and
 * tagged in initialize, and end() looks it up by that tag every frame.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.menu.JournalScreenFactory;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class JournalQuestionPopupSystem extends GamePausableProcessingSystem {
    ComponentMapper<Display> dMapper;
    ComponentMapper<JournalQuestionPopup> jqpMapper;
    ComponentMapper<Position> pMapper;
    TagManager tagManager;

    /**
     * Starting at DEST_TOTAL_DUR means the book is idle. end() treats any value below
     * DEST_TOTAL_DUR as active and advances it only then, and setting it to 0 starts a new cycle.
     */
    float destMoveTimer = DEST_TOTAL_DUR;
    public static final String DEST_TAG = "JournalQuestionPopupDest";

    /**
     * Book timeline in seconds: 0–0.4 waiting, 0.4–0.667 sliding out, 0.667–1.233 holding,
     * 1.233–1.5 sliding back, since the slide back uses the last DEST_MOVE_DUR of the total.
     */
    static final float DEST_TOTAL_DUR = 1.5f;
    static final float DEST_MOVE_DUR = 0.26666668f; static final int DEST_DIST_X = 32;
    static final float DEST_MOVE_DELAY = 0.4f; // Not including the duration of the move itself.

    public JournalQuestionPopupSystem(final IPausableScreen screen) {
        super(Aspect.all(JournalQuestionPopup.class), screen);
    }

    @Override protected void initialize() {
        super.initialize();
        // The tag must be registered here, before the first end() call, because end() fetches the
        // book only through DEST_TAG.
        createDestEntity();
    }

    @Override protected void process(final int entityId) {
        final JournalQuestionPopup popup = jqpMapper.get(entityId);
        // The time is captured before the delta is added, so the phase this frame started in can
        // be compared with the phase it ends in.
        final float prevTime = popup.animTime; popup.animTime += world.delta;
        final JournalQuestionPopup.AnimPhase prevPhase = JournalQuestionPopup.AnimPhase.getAnimPhase(prevTime), phase = JournalQuestionPopup.AnimPhase.getAnimPhase(popup.animTime);
        // On a phase change the old phase runs once more. Its time is now past its end, so getProg
        // clamps to 1 and its final state (for example the "?" scaled to 0 and hidden) is applied
        // even when a frame skips over the boundary.
        if (prevPhase != phase) processPhase(entityId, popup, prevPhase);
        processPhase(entityId, popup, phase);
    }

    private static final int RISE_AMOUNT = 16;
    @Override protected void inserted(final int eId) {
        // Popups are created invisible, so they are shown only here. While a tutorial track is
        // active they are deleted on insertion instead.
        final RaceTrack rt = RaceTrackManager.getRaceTrack();
        // Don't display if the Tutorial is still going on.
        if (rt != null && rt.tutorial) world.delete(eId);
        else dMapper.get(eId).visible = true;
    }
    private void processPhase(final int eId, final JournalQuestionPopup popup, final JournalQuestionPopup.AnimPhase phase) {
        final float prog = phase.getProg(popup.animTime);
        switch (phase) {
            case RISE:
                final Position position = pMapper.get(eId);
                position.y = Interpolation.elasticOut.apply(popup.startY, popup.startY + RISE_AMOUNT, prog);
                break;
            // The "?" sprite (index 0) narrows from full to zero width and is hidden once progress
            // reaches 1.
            case FLIP_BACK: popup.questionMark.setScale(Interpolation.pow2In.apply(1, 0, prog), 1); popup.ns.setSpriteVisible(0, prog < 1); break;
            // The details sprite (index 1) widens from zero, and is made visible as soon as
            // progress is above 0 so it never shows at full width early.
            case FLIP_FRONT: popup.detailsText.setScale(Interpolation.pow2Out.apply(0, 1, prog), 1); popup.ns.setSpriteVisible(1, prog > 0); break;
            case WAIT:
                // This fires when WAIT is re-applied at progress 1 on the frame the popup moves
                // into FLY_AWAY. An idle book starts from 0. A book already past its slide-out is
                // rewound to DEST_MOVE_DUR, which end() maps to before the slide, so the slide-out
                // plays again. While still waiting or sliding, the timer is left alone.
                if (prog >= 1) { if (destMoveTimer >= DEST_TOTAL_DUR) destMoveTimer = 0; else if (destMoveTimer > DEST_MOVE_DELAY + DEST_MOVE_DUR) destMoveTimer = DEST_MOVE_DUR; }
                break;
            case FLY_AWAY:
                final Position p = pMapper.get(eId);
                // x eases from the spawn x to half the sprite width left of GameRes.screenOriginX,
                // and y eases from the risen height to GameRes.MIDDLE_Y. getAnimPhase returns
                // FLY_AWAY for any later time and progress clamps at 1, so deletion is reached
                // once 3.2 s have passed.
                p.x = Interpolation.pow2In.apply(popup.startX, GameRes.screenOriginX - popup.ns.getWidth() / 2, prog);
                p.y = Interpolation.pow5Out.apply(popup.startY + RISE_AMOUNT, GameRes.MIDDLE_Y, prog);
                if (prog >= 1) world.delete(eId);
                break;
        }
    }

    @Override protected void end() {
        super.end();
        final boolean destActive = destMoveTimer < DEST_TOTAL_DUR;
        final Entity destE = tagManager.getEntity(DEST_TAG);
        final Display display = dMapper.get(destE);
        display.visible = destActive;
        if (destActive) {
            float offset;
            // Slide-out progress adds one delta so the frame shows the state after this step. With
            // timer 0.5 and delta 1/60: (0.5 - 0.4 + 0.0167) / 0.2667 ≈ 0.44, eased by backOut.
            // Timers under 0.4 clamp to 0, so the book stays unshifted while waiting.
            if (destMoveTimer < DEST_MOVE_DELAY + DEST_MOVE_DUR)
                offset = Interpolation.backOut.apply(0, DEST_DIST_X, Range.clamp((destMoveTimer - DEST_MOVE_DELAY + world.delta) / DEST_MOVE_DUR));
            else if (destMoveTimer < DEST_TOTAL_DUR - DEST_MOVE_DUR) {
                // The sound plays only on the first frame of the hold.
                if (destMoveTimer - world.delta < DEST_MOVE_DELAY + DEST_MOVE_DUR) SoundEffect.PAPER.play(0.45f);
                offset = DEST_DIST_X;
            }
            else offset = Interpolation.pow2In.apply(DEST_DIST_X, 0, Range.clamp(Range.toScale(destMoveTimer, DEST_TOTAL_DUR - DEST_MOVE_DUR, DEST_TOTAL_DUR)));
            // The offset is applied negated through the pivot rather than by moving Position,
            // which the edge pin controls.
            display.pivotX = -offset;
            // The timer is advanced only while active, so once it passes 1.5 the book is hidden
            // and the timer stops.
            destMoveTimer += world.delta;
        }
    }

    private int createDestEntity() {
        final int eId = world.create();
        final EntityEdit edit = world.edit(eId);
        final Display display = edit.create(Display.class);
        final Position position = edit.create(Position.class);
        final EdgePinUI epui = edit.create(EdgePinUI.class);

        final NestedSprite bookNS = JournalScreenFactory.createClosedBookNS();
        bookNS.setScale(0.75f);
        display.displayable = bookNS;
        display.z = ZList.UI_C;
        display.visible = false;
        // Placed one width to the left of x 0 and vertically centred on MIDDLE_Y using the
        // 0.75-scaled height. The pin width uses the scaled width for the same reason.
        position.x = -bookNS.getWidth();
        position.y = GameRes.MIDDLE_Y - bookNS.getHeight() * bookNS.getScaleY() / 2;
        epui.w = (int) (bookNS.getWidth() * bookNS.getScaleX());
        epui.dimensionsSet = true;
        epui.hAlign = EdgePinUI.HAlign.RIGHT;
        epui.hLocation = EdgePinUI.HAlign.LEFT;
        epui.xOffset = 0;

        tagManager.register(DEST_TAG, eId);
        return eId;
    }

    /**
     * Builds a popup at (x, y), truncated to ints as its animation origin. It stays invisible
     * until inserted() accepts it. d is passed to getPopupString and may be null, as
     * checkFavoritePopups does for the generic prompt.
     */
    public static Entity createJournalQuestionPopup(final World world, final float x, final float y, final DogData d, final JournalEntry journalEntry) {
        final Entity e = world.createEntity();
        final EntityEdit edit = e.edit();

        final JournalQuestionPopup popup = edit.create(JournalQuestionPopup.class);
        popup.startX = (int) x;
        popup.startY = (int) y;
        final Text.TextConfig questionMarkConfig = new Text.TextConfig(Font.TEMPESTA, Text.HAlignment.CENTER);
        questionMarkConfig.scale = 3; questionMarkConfig.vAlignment = Text.VAlignment.CENTER;
        questionMarkConfig.outlineColor = CommonColor.MENU_DARK_ENTITY.create();
        questionMarkConfig.fontColor = CommonColor.BLUE_VAL.create();
        popup.questionMark = new com.df.dogsledsaga.display.displayables.Text(questionMarkConfig, "?");
        popup.questionMark.setOutline(true);
        final Text.TextConfig detailsTextConfig = new Text.TextConfig(Font.TEMPESTA, Text.HAlignment.CENTER);
        detailsTextConfig.scale = 1; detailsTextConfig.vAlignment = Text.VAlignment.CENTER;
        detailsTextConfig.outlineColor = CommonColor.MENU_DARK_ENTITY.create();
        detailsTextConfig.fontColor = CommonColor.BLUE_VAL.create();
        // Each whitespace character becomes a newline, so the message stacks one word per line.
        popup.detailsText = new com.df.dogsledsaga.display.displayables.Text(detailsTextConfig, journalEntry.getPopupString(d).replaceAll("\\s", "\n"));
        popup.detailsText.setOutline(true);
        // Sprite order matters: index 0 is the "?" and index 1 is the hidden details text, which
        // the FLIP phases toggle by index.
        popup.ns = new NestedSprite(); popup.ns.addSprite(popup.questionMark); popup.ns.addSprite(popup.detailsText); popup.ns.setSpriteVisible(1, false);
        final Display display = edit.create(Display.class);
        display.z = ZList.UI_B;
        display.displayable = popup.ns;
        display.visible = false;
        final Position position = edit.create(Position.class);
        position.set(x, y);
        return e;
    }

    public static class JournalQuestionPopup extends Component {
        public float animTime;
        public int startX, startY;
        public com.df.dogsledsaga.display.displayables.Text questionMark, detailsText;
        public NestedSprite ns;

        public enum AnimPhase {
            /**
             * Starts are the sums of earlier durations: RISE 0, PRE_FLIP 0.5, FLIP_BACK 0.6,
             * FLIP_FRONT 0.733, WAIT 0.867, FLY_AWAY 2.2, ending at 3.2 s. PRE_FLIP has no case in
             * processPhase, so it is a pause.
             */
            RISE(.5f), PRE_FLIP(.1f), FLIP_BACK( (1/3f)*0.4f), FLIP_FRONT( (1/3f)*0.4f), WAIT(1.3333334f), FLY_AWAY(1); // Start and end are overlapped with the previous phase's end.

            private static AnimPhase[] phases = values();
            /**
             * The sentinel -1 means not yet computed. getStart fills it lazily from the shared
             * values() array and then caches it for every popup.
             */
            private float start = -1;
            private final float dur;
            AnimPhase(final float dur) {
                this.dur = dur;
            }
            public float getDur() { return dur; }
            public float getStart() {
                if (start == -1) {
                    start = 0;
                    final int phaseCount = ordinal();
                    for (int i = 0; i < phaseCount; i++) {
                        start += phases[i].dur;
                    }
                }
                return start;
            }
            public float getEnd() { return getStart() + Math.max(dur, 0); }
            public float getProg(final float animTime) { return Range.limit(Range.toScale(animTime, getStart(), getEnd()), 0, 1); }

            /**
             * Returns the first phase whose start–end range contains the time, so on a shared
             * boundary the earlier phase wins. Any time beyond all ranges falls back to the last
             * phase.
             */
            public static AnimPhase getAnimPhase(final float animTime) {
                for (AnimPhase phase: phases) {
                    if (Range.check(animTime, phase.getStart(), phase.getEnd())) return phase;
                }
                return phases[phases.length-1];
            }
        }
    }

    /**
     * The generic favourite-thing prompt takes priority and is created with no dog. Only when it
     * is not offered does the dog's own favThing get a prompt. Either way the prompt is added to
     * team data before the popup spawns at 48, 32 from p.
     */
    public static void checkFavoritePopups(final World world, final DogData d, final Position p) {

        final TeamData td = SaveDataManager.get().getTeamData();
        if (JournalUtils.checkPrompt(td, GeneralJournalEntry.FAVORITE_THING)) {
            td.journalPrompts.add(new JournalPrompt(GeneralJournalEntry.FAVORITE_THING, d));
            createJournalQuestionPopup(world, p.x + 48, p.y + 32, null, GeneralJournalEntry.FAVORITE_THING);
        }
        else if (JournalUtils.checkPrompt(td, d.favThing, GeneralJournalEntry.FAVORITE_THING)) {
            td.journalPrompts.add(new JournalPrompt(d.favThing, d));
            createJournalQuestionPopup(world, p.x + 48, p.y + 32, d, d.favThing);
        }
    }
}
