/*
 * Builds and drives a scrollable column of clickable detail boxes inside a fixed-height window,
 * plus static builders for each box's contents and its popup page. createParent turns an existing
 * entity into the window: it sets a drag and scroll Button, the up and down indicator strips, and
 * a DogBoxDetailBoxParent component. createDetailBox makes one child box, and inserted() adds that
 * box's height to the parent's stackHeight. Each frame DogBoxDetailBoxParentSystem clamps a single
 * scrollOffset held on that system and copies it into every parent component. process() then
 * places each box at yInStack plus that offset, and hides and disables any box lying wholly
 * outside the window.
 */
package com.df.dogsledsaga.systems.menu.prerace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.display.Scissor;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.PolyQuad;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.PosAptitude;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.factories.menu.MenuGeneralFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.NestedSpriteUtils;
import com.df.dogsledsaga.utils.StringUtils;

@Wire
public class DogBoxDetailBoxSystem extends IteratingSystem {

    /**
     * Gray used for inactive letter outlines, labels, the rate arrow and most small text in the
     * inline boxes.
     */
    static final Color textGray = Color.valueOf("76776d");

    /**
     * Cached values() array, so the loop below walks the rates in ordinal order and lays their
     * letters out left to right.
     */
    static final ExhaustionRate[] exhaustionRates = ExhaustionRate.values();
    /**
     * Indexed by ExhaustionRate ordinal, one hex color per rate; the enum needs no more constants
     * than there are entries here, or the array lookup throws.
     */
    static final String[] hexPerExhaustionRate = new String[]{"68904c", "cca315", "c57f04", "c11111", "4c4040"};
    static final Color skillTextColor = Color.valueOf("697d8c");
    static final Color faultTextColor = Color.valueOf("7c5050");

    // Popup
    static final Color popupPageColor = Color.valueOf("dfdfd3");
    static final Color popupDropColor = Color.valueOf("adada6");
    static final Color popupDarkFontColor = Color.valueOf("3e3e3e");
    static final Color popupMidFontColor = Color.valueOf("808080");
    static final Color popupLightFontColor = Color.valueOf("ababab");

    ComponentMapper<Button> bMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<DogBoxDetailBox> dbdbMapper;
    ComponentMapper<DogBoxDetailBoxParent> dbdbpMapper;
    ComponentMapper<ParentPosition> ppMapper;

    public DogBoxDetailBoxSystem() {
        // Matches only detail-box entities; the window entities are handled by the nested
        // DogBoxDetailBoxParentSystem.
        super(Aspect.all(DogBoxDetailBox.class));
    }

    @Override
    protected void process(int e) {
        DogBoxDetailBox dbdb = dbdbMapper.get(e);
        DogBoxDetailBoxParent dbdbp = dbdbpMapper.get(dbdb.parentEntity);
        ParentPosition pp = ppMapper.get(e);

        // Box position in window coordinates. Example: yInStack -40 with scrollOffset 30 gives
        // yOffset -10; the int cast truncates toward zero.
        pp.yOffset = (int) (dbdb.yInStack + dbdbp.scrollOffset);

        // Uses a y-up layout, so a box whose bottom edge is above the window's top is off the top.
        // A box that is only partly outside stays visible, and the Scissor clips it.
        boolean hiddenAbove = pp.yOffset > dbdbp.windowHeight;
        // Box is entirely below the window once its top (yOffset + height) drops under 0. Example:
        // yOffset -10 and height 25 gives a top at 15, so it still shows.
        boolean hiddenBelow = pp.yOffset + dbdb.height < 0;


        // Also follows the parent's visibility, so hiding the window entity hides every child box
        // on the next pass.
        dMapper.get(e).visible = !hiddenAbove && !hiddenBelow && dMapper.get(dbdb.parentEntity).visible;
        Button button = bMapper.get(e);

        // Enabled follows the same rule, so boxes scrolled out of view or under a disabled window
        // cannot be clicked or hovered.
        button.enabled = !hiddenAbove && !hiddenBelow && bMapper.get(dbdb.parentEntity).enabled;
    }

    @Override
    protected void inserted(int id) {
        DogBoxDetailBox dbdb = dbdbMapper.get(id);
        DogBoxDetailBoxParent dbdbp = dbdbpMapper.get(dbdb.parentEntity);
        // stackHeight is the sum of box heights plus 3 for each box; the parent system uses it to
        // find how far the stack can scroll.
        dbdbp.stackHeight += dbdb.height + 3; // 3 pad
    }



    /**
     * Adds components to the already existing entity entityID and does not create a new one. The
     * window height h becomes both windowHeight and the Button's hit height.
     */
    public static Entity createParent(int entityID, World world, Position positionOfParent, int w, int h) {
        EntityEdit e = world.edit(entityID);

        DogBoxDetailBoxParent dbdbp = e.create(DogBoxDetailBoxParent.class);
        dbdbp.windowHeight = h;

        Button button = e.create(Button.class);
        button.rectangle.setWidth(w);
        button.rectangle.setHeight(h);
        // bubbleEvents stays on while idle so presses pass through to the detail boxes beneath;
        // the drag handler switches it off once a real drag starts.
        button.bubbleEvents = true;
        button.blockEnterExit = true;
        button.playSound = false;
        button.blockButtonInput = true;
        button.blockTouchGravity = true;

        // Captured by the anonymous action, so the parent system must be registered in the world
        // before this method is called.
        DogBoxDetailBoxParentSystem system = world.getSystem(DogBoxDetailBoxParentSystem.class);

        button.action = new ButtonAction() {
            // Per-window drag state: dragging flags a confirmed drag, and totalDY sums movement
            // since the last press so that small jitter does not count.
            boolean dragging;
            float totalDY;
            @Override
            public void act() {
            }

            @Override
            public void drag(float dX, float dY) {
                // Scrolls on every drag step, even before the threshold. The parent system clamps
                // the value on its next process.
                system.scrollOffset += dY;

                totalDY += dY;
                // The threshold is more than 6 units of summed movement. Example: steps of 2, 3
                // and 2 reach 7 on the third step, and only then does the drag take over.
                if ( !dragging && Math.abs(totalDY) > 6) {
                    dragging = true; // Really dragging enough to cancel button presses
                    button.bubbleEvents = false;
                    // Releases every pressed detail box so that a box touched at the start of a
                    // drag is lowered and does not fire its action.
                    world.getSystem(DogBoxDetailBoxSystem.class).liftAllDetailBoxes();
                }
            }

            @Override
            public void scroll(int amount) {
                // Each scroll notch moves the stack by 8 units, and negative amounts scroll the
                // other way.
                system.scrollOffset += amount * 8;
            }

            @Override
            public void setDown(boolean b) {
                super.setDown(b);

                // On release the drag state is reset and passthrough is restored, so the next
                // press starts counting from zero.
                if (!b) {
                    totalDY = 0;
                    dragging = false;
                    button.bubbleEvents = true;
                }
            }
        };

        // Child order matters: sprite 0 is the top strip and sprite 1 is the bottom strip, and
        // DogBoxDetailBoxParentSystem toggles them by those indices.
        NestedSprite ns = new NestedSprite();

        // A single 12-unit strip quad is shared by both the upper and lower nested sprites.
        Quad scrollerBGQuad = new Quad(w, 12, new Color(0,0,0,0.25f));
        NestedSprite upNS = new NestedSprite();
        upNS.addSprite(scrollerBGQuad);
        Sprite upArrow =  DogSledSaga.instance.atlasManager.createSprite("arrow-down");
        // The same arrow image is flipped vertically with scale -1, so one atlas entry serves both
        // directions.
        upArrow.setScale(1, -1);
        // Centres the arrow in the strip, ((stripW - arrowW)/2, (12 - arrowH)/2), then places the
        // strip at the top of the window, y = h - 12.
        upNS.addSprite(upArrow, (int)((scrollerBGQuad.getWidth() - upArrow.getWidth())/2), (int)((scrollerBGQuad.getHeight() - upArrow.getHeight())/2) );
        ns.addSprite(upNS, 0, h - scrollerBGQuad.getHeight());

        NestedSprite downNS = new NestedSprite();
        downNS.addSprite(scrollerBGQuad);
        Sprite downArrow =  DogSledSaga.instance.atlasManager.createSprite("arrow-down");
        downNS.addSprite(downArrow, (int)((scrollerBGQuad.getWidth() - downArrow.getWidth())/2), (int)((scrollerBGQuad.getHeight() - downArrow.getHeight())/2) );
        ns.addSprite(downNS, 0, 0);

        // Stored so that the parent system can show or hide the two strips as the scroll range
        // allows.
        dbdbp.ns = ns;

        Display display = e.create(Display.class);
        display.displayable = ns;
        display.z = ZList.LAYER1_F;

        ParentPosition pp = e.create(ParentPosition.class);
        // ParentPosition keeps the caller's Position object itself, while the Position component
        // below receives its values through set.
        pp.position = positionOfParent;

        e.create(Position.class).set(positionOfParent);

        return world.getEntity(entityID);
    }

    /**
     * Walks every detail box this system currently tracks, across all windows, not only those of
     * one parent.
     */
    public void liftAllDetailBoxes() {
        IntBag entityIds = getEntityIds();
        for (int i = 0; i < entityIds.size(); i++) {
            int id = entityIds.get(i);
            Button button = bMapper.get(id);
            // setDown(false) also runs each box's updateState, which drops any raised look.
            button.action.setDown(false);
        }
    }

    /**
     * Builds one box of fixed width 72 and returns the new entity; the id argument is not read.
     * The box is stacked from its bottom: the contents, a separator, then the title on top.
     */
    public static Entity createDetailBox(int id, World world, Entity parentEntity, Position positionOfParent, int index, int topY,
                                         Color bgColor, String titleString, IDisplayable contents, final IDisplayable popupContents) {

        Entity entity = world.createEntity();
        EntityEdit e = entity.edit();


        // Index 0 holds the shadow and index 1 the box body; the hover logic below reaches them by
        // those indices.
        NestedSprite ns = new NestedSprite(); // Special shadow placed first
        NestedSprite mainNS = new NestedSprite();

        int width = 72;
        Text title = new Text(titleString, Font.TEMPESTA);
        title.setColor(Color.DARK_GRAY);


        Quad separatorBar = new Quad(width - 4, 1, new Color(0,0,0,0.2f));

        // Running y cursor that starts with 3 units of bottom padding. Example: contents 30 tall
        // and title 8 tall give 3+30+2 = 35, then +1+2 = 38, then +8+4 = 50.
        float height = 3;
        Quad bg = new Quad(width, height, bgColor);

        mainNS.addSprite(bg);
        // Centred horizontally within the 72-unit width, with the cast truncating odd remainders.
        mainNS.addSprite(contents, (int)((width - contents.getWidth())/2), height);
        height += contents.getHeight() + 2;
        mainNS.addSprite(separatorBar, 2, height);
        height += separatorBar.getHeight() + 2;
        mainNS.addSprite(title, (int)((width - title.getWidth())/2), height);
        height += title.getHeight() + 4;

        bg.setScale(width, height);


        // A 1-unit line along the bottom and a 1-unit column at the right edge form the shadow
        // revealed when the body is nudged up and left.
        NestedSprite shadowNS = new NestedSprite();
        shadowNS.addSprite(new Quad(mainNS.getWidth(), 1, Color.GRAY));
        shadowNS.addSprite(new Quad(1, mainNS.getHeight(), Color.GRAY), mainNS.getWidth() - 1, 0);
        ns.addSprite(shadowNS);
        // The shadow starts hidden, so a box at rest lies flat.
        ns.setSpriteVisible(0, false);
        ns.addSprite(mainNS);

        DogBoxDetailBox dbdb = e.create(DogBoxDetailBox.class);
        dbdb.index = index;
        dbdb.ns = ns;
        dbdb.height = height;
        dbdb.parentEntity = parentEntity;
        // The box's top sits at topY in stack coordinates, so callers pass a lower topY for each
        // following box.
        dbdb.yInStack = (int) (topY - mainNS.getHeight());

        Display display = e.create(Display.class);
        display.displayable = dbdb.ns;
        display.z = ZList.LAYER1_C;

        Position position = e.create(Position.class);

        ParentPosition pp = e.create(ParentPosition.class);
        pp.position = positionOfParent;
        pp.xOffset = 3;
        // Only a starting value; process replaces it with yInStack + scrollOffset on every pass.
        pp.yOffset = dbdb.yInStack;

        Scissor scissor = e.create(Scissor.class);
        scissor.rectangle.set(-213, positionOfParent.y, 852, 94);
        // Clipping follows the box sprite's bounds through the getter, while the rectangle fixes
        // the clip window starting at the parent's y.
        scissor.boundsGetter = new Scissor.SpriteBoundsGetter(ns);

        Button button = e.create(Button.class);
        button.blockTouchGravity = true;
        // Copied into a final local because height is reassigned above, and Java lets the
        // anonymous class capture only effectively final locals.
        final float finalHeight = height;

        DogBoxDetailBoxParentSystem system = world.getSystem(DogBoxDetailBoxParentSystem.class);

        button.action = new ButtonAction() {
            @Override
            public void act() {
                // A box made with null popupContents still reacts to hover and press, but its
                // action does nothing.
                if (popupContents != null) {
                    MenuGeneralFactory.createModalOverlay(world, popupContents, false, position, 36, (int)(finalHeight/2));
                }
            }

            @Override
            public void setHovered(boolean b) {
                super.setHovered(b);
                updateState();

                // Brings a box into view only when it gains hover through button-style input, so
                // mouse hover never causes scrolling.
                if (b && DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                    system.setBoxInView(dbdb);
                }

            }

            @Override
            public void setDown(boolean b) {
                super.setDown(b);
                updateState();
            }

            private void updateState() {
                // Raised when hovered and not pressed (mouse hover), or when pressed under touch
                // control mode. A mouse press therefore lowers the box, while a touch press lifts
                // it.
                boolean raised = (isHovered() && !isDown()) || DogSledSaga.inputListener.getPredictedControlMode() == ControlMode.TOUCH && isDown();
                ns.setSpriteVisible(0, raised);
                // Moves the body one unit left and one up while raised, which uncovers the shadow
                // at its bottom and right edges.
                ns.setSpriteX(1, raised ? -1 : 0);
                ns.setSpriteY(1, raised ? 1 : 0);
            }

            @Override
            public void update(float delta) {
                // Every frame the hit area is cut to the part of the box inside the scissor
                // rectangle, so clipped parts cannot be clicked.
                super.update(delta);
                // Scissor Button:
                int bY = (int)Math.max(position.y, scissor.rectangle.y);
                // Example: box at y 80, 50 tall, with a scissor from 0 to 94 gives bY 80 and bY2
                // 94, so the hit height is 14.
                int bY2 = (int)Math.min(position.y + ns.getHeight(), scissor.rectangle.y + scissor.rectangle.getHeight());
                button.rectangle.setY(bY);
                button.rectangle.setHeight(bY2 - bY);
            }
        };

        // Starting size only; update replaces the y and height each frame.
        button.rectangle.setWidth(ns.getWidth());
        button.rectangle.setHeight(ns.getHeight());

        return entity;
    }


    /**
     * Draws a row of rate initials: those up to the snow-quality baseline are coloured, any above
     * it are gray, and the dog's actual rate is marked with an arrow and its name.
     */
    public static NestedSprite createExhaustionRateNS(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        // Baseline depends only on the track's snow quality, while er also uses dog, team and
        // track, so er can sit below the baseline.
        ExhaustionRate baselineER = ExhaustionRate.getBySnowQuality(raceTrack.snowQuality);
        ExhaustionRate er = ExhaustionRate.getExhaustionRate(dogData, teamData, raceTrack);

        NestedSprite ns = new NestedSprite();

        int letterGap = 13;
        // ceil(13 / 2) = 7, so letter centres fall at x = 7 + 13·ordinal, which is 7, 20, 33, 46,
        // 59 for five rates.
        int letterOffset = (int)Math.ceil(letterGap / 2f);

        // An invisible 65-wide quad makes the row at least 65 wide, which the label centring below
        // uses.
        ns.addSprite(new Quad(65, 1, Color.CLEAR)); // Force width

        for (ExhaustionRate rate : exhaustionRates) {
            boolean active = rate.ordinal() <= baselineER.ordinal();
            // Crossed out when a rate is within the baseline but above the actual rate. Example:
            // baseline ordinal 3 and er ordinal 1 colour letters 0 to 3 and cross out 2 and 3.
            boolean cancelled = active && rate.ordinal() > er.ordinal();
            String letter = String.valueOf(rate.getPresentableName().charAt(0));

            Color outlineColor = (active ? Color.WHITE : textGray);
            Color color = active ? Color.valueOf(hexPerExhaustionRate[rate.ordinal()]) : Color.LIGHT_GRAY;

            Text text = new Text(letter, Font.RONDA_BOLD, true);
            text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            text.setColor(color);
            text.setOutlineColor(outlineColor);

            ns.addSprite(text, letterOffset + rate.ordinal() * letterGap, 3);

            if (cancelled) {
                Quad crossout = new Quad(2, 14, Color.valueOf("88ad6f"));
                crossout.rotate(-45);
                // The 2×14 bar is rotated -45 degrees and set 5 units left of the letter centre,
                // with its bottom one unit below the letter.
                ns.addSprite(crossout, letterOffset + rate.ordinal() * letterGap - 5, 2);
            }
        }

        PolyQuad arrow = new PolyQuad(textGray);
        arrow.setLocalVert(0, 0, 3);
        arrow.setLocalVert(1, 5, 3);
        arrow.setLocalVert(2, 2.5f, 0);
        arrow.setLocalVert(3, 2.5f,0);
        // Marker is 5 units wide; starting 2 units left of the letter centre roughly centres it
        // under that letter.
        int arrowX = letterOffset + er.ordinal() * letterGap - 2;
        ns.addSprite(arrow, arrowX, 13);

        Text erLabel = new Text(er.getPresentableName(), Font.TEMPESTA);
        erLabel.setColor(textGray);
        // Starts centred, then is shifted so that it always covers the marker. Example: with a
        // 65-wide row and a 30-wide label the start is 17; er ordinal 0 gives arrowX 5, so the
        // label moves to x 5.
        int erLabelX = (int)((ns.getWidth() - erLabel.getWidth())/2);
        if (arrowX < erLabelX) {
            erLabelX = arrowX;
        } else if (erLabelX + erLabel.getWidth() < arrowX + 5) {
            erLabelX = (int)(arrowX + 5 - erLabel.getWidth());
        }
        ns.addSprite(erLabel, erLabelX, 17);

        return ns;
    }

    /**
     * Shows the dog's specialty, race count in its current duty, and aptitude or personality,
     * stacked in a centred column.
     */
    public static NestedSprite createPositionNS(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        NestedSprite ns = new NestedSprite();

        Specialty specialty = dogData.specialty;
        // Duty comes from where the dog sits in the team for this track's team size, and
        // everything below is judged for that duty.
        DogDuty duty = DogDuty.getForDog(dogData, teamData, raceTrack.teamSize);
        boolean inSpecialtyPosition = dogData.specialty.matchesLinePos(duty);
        // dutyCount is indexed by DogDuty ordinal.
        int racesInPos = dogData.dutyCount[duty.ordinal()];
        PosAptitude aptitude = PosAptitude.getByDuty(dogData,duty);
        // Aptitude counts as revealed only when the dog has a specialty at level 1 or more;
        // otherwise personality is shown in its place.
        boolean aptitudeKnown = dogData.specialty != Specialty.NONE && dogData.specialtyLvl > 0;

        Text specialtyLabel = new Text("Specialty:", Font.TEMPESTA);
        specialtyLabel.setColor(textGray);
        NestedSprite specialtyNS = new NestedSprite();
        Text specialtyText = new Text(specialty.getName(), Font.RONDA_BOLD);
        specialtyNS.addSprite(specialtyText);
        if (specialty == Specialty.NONE) {
            specialtyText.setColor(textGray);
        } else {
            // Specialty name changes colour depending on whether the current duty matches the
            // specialty.
            specialtyText.setColor(inSpecialtyPosition ? Color.valueOf("e0e472") : CommonColor.RED_VAL.get());
            specialtyText.setOutlineColor(textGray);
            specialtyText.setOutline(true);

            Text lvlText = new Text("lvl " + dogData.specialtyLvl, Font.TEMPESTA);
            lvlText.setColor(textGray);
            specialtyNS.addSprite(lvlText, specialtyText.getWidth() + 3, 0);
        }

        Text expLabel = new Text("Exp in " + duty.getDisplayName() + ":", Font.TEMPESTA);
        expLabel.setColor(textGray);
        NestedSprite expNS = new NestedSprite();
        Text expCountText = new Text(String.valueOf(racesInPos), Font.RONDA_BOLD);
        expCountText.setColor(textGray);
        expNS.addSprite(expCountText);
        // Singular only for exactly 1, so 0 shows as "0 races".
        Text racesText = new Text(racesInPos == 1 ? "race" : "races", Font.TEMPESTA);
        racesText.setColor(textGray);
        expNS.addSprite(racesText, expCountText.getWidth() + 3, 0);

        Text aptitudeLabel = new Text(aptitudeKnown ? "Aptitude:" : "Personality:", Font.TEMPESTA);
        aptitudeLabel.setColor(textGray);
        Text aptitudeText = new Text(aptitudeKnown ? aptitude.toString() : dogData.personality.getDisplayName(), Font.RONDA_BOLD);
        aptitudeText.setColor((aptitudeKnown && aptitude == PosAptitude.STRUGGLE) ? CommonColor.DARK_RED_VAL.get() : textGray);


        Quad padQuad = new Quad(1, 1, Color.CLEAR);
        int smallGap = 2;
        int bigGap = 7;

        // Built bottom-up in a y-up layout: each addSprite at ns.getHeight() plus a gap puts the
        // row above the previous one, so specialty ends on top and aptitude at the bottom.
        ns.addSprite(padQuad);
        ns.addSprite(aptitudeText, 0, ns.getHeight() + 5);
        ns.addSprite(aptitudeLabel, 0, ns.getHeight() + smallGap);

        ns.addSprite(expNS, 0, ns.getHeight() + bigGap);
        ns.addSprite(expLabel, 0, ns.getHeight() + smallGap);

        ns.addSprite(specialtyNS, 0, ns.getHeight() + bigGap);
        ns.addSprite(specialtyLabel, 0, ns.getHeight() + smallGap);

        // The same 1×1 clear quad is added again at the top, giving 2 units of top margin to match
        // the bottom one.
        ns.addSprite(padQuad, 0, ns.getHeight() + 2);

        // All rows are centred horizontally after stacking, so the x of 0 used above is only
        // provisional.
        NestedSpriteUtils.centerChildrenHor(ns);

        return ns;
    }


    /**
     * Draws skill and fault icons with their trigger chances side by side, and the favourite thing
     * with days since it was last given above them.
     */
    public static NestedSprite createTraitsNS(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        NestedSprite ns = new NestedSprite();

        SkillType skillType = dogData.skillType;
        FaultType faultType = dogData.faultType;
        FavoriteThingType favThing = dogData.favThing;

        // Whether a trait is shown is checked against the saved team's journal from
        // SaveDataManager. The teamData argument is used only for the favourite thing's short
        // name.
        boolean skillKnown = skillType.isInJournal(SaveDataManager.get().getTeamData());
        boolean faultKnown = faultType.isInJournal(SaveDataManager.get().getTeamData());
        boolean favKnown = favThing.isInJournal(SaveDataManager.get().getTeamData());

        // Skill chance depends on the level derived from skill points, and fault chance depends on
        // the dog's happiness level.
        String skillPercentChance = Skill.getTriggerPercentChanceString(DogDataUtils.getSkillLevel(dogData.skillPoints));
        String faultPercentChance = Fault.getPercentChanceString(HappinessLevel.getHappinessLevel(dogData));
        int daysSinceFav = dogData.daysSinceFav;

        Sprite skillIcon = skillKnown ? dogData.skillType.getIcon() : SkillType.getUnknownIcon();

        // Two centred lines, the percentage then "Chance", with a tight 6-unit line height.
        Text skillChanceText = new Text(skillPercentChance + "\nChance", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        skillChanceText.setLineHeight(6);
        skillChanceText.setColor(skillTextColor);

        Sprite faultIcon = faultKnown ? dogData.faultType.getIcon() : FaultType.getUnknownIcon();
        Text faultChanceText = new Text(faultPercentChance+ "\nChance", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        faultChanceText.setLineHeight(6);
        faultChanceText.setColor(faultTextColor);



        com.df.dfgdxshared.display.Text.TextConfig config = new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        config.fontColor.set(textGray);
        config.outlineColor.set(textGray);
        config.outlineFontColor = Color.valueOf("cfc35f");
        config.lineHeight = 7;
        // Three segments: the fav-thing name is outlined, or shows "???" when not yet in the
        // journal, and the day count turns dark red once it exceeds favThingHappinessDur; a null
        // colour falls back to the config colour.
        Text favText = new Text(config,
                new com.df.dfgdxshared.display.Text.TextSegment("Fav thing:\n"),
                new com.df.dfgdxshared.display.Text.TextSegment((favKnown ? favThing.getShortName(dogData, teamData) : "???") + "\n", true),
                new com.df.dfgdxshared.display.Text.TextSegment(daysSinceFav + " " + StringUtils.pluralize(daysSinceFav, "day", "days") + " ago",
                        daysSinceFav > HappinessLevel.favThingHappinessDur ? CommonColor.DARK_RED_VAL.get() : null));

        NestedSprite upperNS = new NestedSprite();
        int leftColX = 32;
        // Each chance text is centred at its icon's midpoint, with the skill column at x 0 and the
        // fault column at x 32.
        upperNS.addSprite(skillChanceText, (int)(skillIcon.getWidth()/2), 0);
        upperNS.addSprite(faultChanceText, (int)(faultIcon.getWidth()/2) + leftColX, 0);
        upperNS.addSprite(skillIcon, 0, skillChanceText.getHeight() + 2);
        upperNS.addSprite(faultIcon, leftColX, faultChanceText.getHeight() + 2);

        Quad padQuad = new Quad(1, 1, Color.CLEAR);

        // Content width is the wider of the fav text and the icon row; centring below uses it.
        int w = (int)Math.max(favText.getWidth(), upperNS.getWidth());

        // Centre-aligned text is anchored at its middle, so x = w/2 centres it across the content
        // width.
        ns.addSprite(favText, w/2, 0);
        ns.addSprite(upperNS, (int)((w - upperNS.getWidth())/2), favText.getHeight() + 6);
        ns.addSprite(padQuad, 0, ns.getHeight() + 2);

        return ns;
    }




    /**
     * shows columns to fill out box
     * snow quality
     * specialty modifier
     * personal modifiers
     *
     */
    public static NestedSprite createExhaustionRatePopupNS(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        SnowQuality snowQuality = raceTrack.snowQuality;
        ExhaustionRate er = ExhaustionRate.getExhaustionRate(dogData, teamData, raceTrack);
        DogDuty duty = DogDuty.getForDog(dogData, teamData, raceTrack.teamSize);
        // Specialty only reduces exhaustion when its level for this duty is above 0; a level of 0
        // leaves out the specialty row.
        int specialtyLevel = Specialty.getSpecialtyLevel(dogData, duty);
        boolean hasSpecialty = specialtyLevel > 0;


        NestedSprite ns = new NestedSprite();

        final int labelWidth = 85;

        NestedSprite contentsNS = new NestedSprite();
        Array<NestedSprite> modifierNSArray = new Array<>(3);
        {
            NestedSprite snowQualityRowNS = new NestedSprite();
            Text snowQualityFieldText = new Text("Snow Quality:\n" + snowQuality.getDisplayName(), Font.TEMPESTA);
            snowQualityFieldText.setColor(popupDarkFontColor);
            snowQualityFieldText.setLineHeight(7);
            // Snow quality shows as a plus value and specialty as a minus value, matching how they
            // move the rate index.
            Text snowQualityValueText = new Text("+" + snowQuality.getBaseExhaustionIdx(), Font.RONDA_BOLD);
            snowQualityValueText.setColor(popupDarkFontColor);
            snowQualityRowNS.addSprite(snowQualityFieldText);
            // Every modifier value is right-aligned to x 85 within its row.
            snowQualityRowNS.addSprite(snowQualityValueText, labelWidth - snowQualityValueText.getWidth(), 0);
            modifierNSArray.add(snowQualityRowNS);
        }
        if (hasSpecialty) {
            NestedSprite specialtyRowNS = new NestedSprite();
            Text specialtyFieldText = new Text(duty.getDisplayName() + " Specialty\nLvl " + specialtyLevel, Font.TEMPESTA);
            specialtyFieldText.setColor(popupDarkFontColor);
            specialtyFieldText.setLineHeight(7);
            Text specialtyValueText = new Text("-" + specialtyLevel, Font.RONDA_BOLD);
            specialtyValueText.setColor(popupDarkFontColor);
            specialtyRowNS.addSprite(specialtyFieldText);
            specialtyRowNS.addSprite(specialtyValueText, labelWidth - specialtyValueText.getWidth(), 0);
            modifierNSArray.add(specialtyRowNS);
        }
        // Checks only the first teamSize dogs of dogsForTask, which are the dogs running this
        // track.
        for (int i = 0; i < raceTrack.teamSize; i++) {
            DogData.Rapport rapport = DogDataUtils.getRapportByID(dogData, teamData.dogsForTask.get(i));
            int rapportOffset = ExhaustionRate.getIndividualRapportOffset(rapport);
            // Skips teammates with no rapport record or a zero offset, so only rapports that
            // change the rate get a row.
            if (rapport == null || rapportOffset == 0) {
                continue;
            }
            NestedSprite rapportRowNS = new NestedSprite();
            String dogName = DogDataUtils.getDogDataByID(teamData, rapport.dogID).name;
            Text rapportFieldText = new Text("Rapport with\n" + dogName, Font.TEMPESTA);
            rapportFieldText.setColor(popupDarkFontColor);
            rapportFieldText.setLineHeight(7);
            // Printed as returned with no plus added, so a negative offset carries its own minus
            // sign.
            Text rapportValueText = new Text(String.valueOf(rapportOffset), Font.RONDA_BOLD);
            rapportValueText.setColor(popupDarkFontColor);
            rapportRowNS.addSprite(rapportFieldText);
            rapportRowNS.addSprite(rapportValueText, labelWidth - rapportValueText.getWidth(), 0);
            modifierNSArray.add(rapportRowNS);
        }

        final int separatorWidth = 106;
        Quad separator = new Quad(separatorWidth, 1, popupMidFontColor);
        Text exhaustionRateValText = new Text(er.getPresentableName(), Font.RONDA_BOLD, true);
        exhaustionRateValText.setOutlineColor(Color.WHITE);
        Color exhaustionRateValColor = Color.valueOf(hexPerExhaustionRate[er.ordinal()]);
        exhaustionRateValText.setColor(exhaustionRateValColor);
        Text exhaustionRateLabelText = new Text("Exhaustion Rate", Font.TEMPESTA);
        exhaustionRateLabelText.setColor(popupMidFontColor);

        NestedSprite rateStatsNS = new NestedSprite();
        Text stat1Label = new Text("Avg Time\nTo Hunger", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        stat1Label.setColor(popupLightFontColor);
        Text stat1Val = new Text(String.valueOf(er.getTimeToHunger()), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        stat1Val.setColor(popupMidFontColor);
        Text stat2Label = new Text("Baseline\nFatigue", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        stat2Label.setColor(popupLightFontColor);
        Text stat2Val = new Text(String.valueOf(er.getBaselineFatigue()), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        stat2Val.setColor(popupMidFontColor);
        Text stat3Label = new Text("Max\nFatigue", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        stat3Label.setColor(popupLightFontColor);
        Text stat3Val = new Text(String.valueOf(er.getMaxFatigue()), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
        stat3Val.setColor(popupMidFontColor);

        int edgeX = 0;
        // Each stat column is centred at half its label width, with the label at y 11 above its
        // value; the next column starts 8 units past the label's right edge.
        rateStatsNS.addSprite(stat1Label, edgeX + (int)(stat1Label.getWidth()/2), 11);
        rateStatsNS.addSprite(stat1Val, edgeX + (int)(stat1Label.getWidth()/2), 0);
        edgeX += stat1Label.getWidth() + 8;
        rateStatsNS.addSprite(stat2Label, edgeX + (int)(stat2Label.getWidth()/2), 11);
        rateStatsNS.addSprite(stat2Val, edgeX + (int)(stat2Label.getWidth()/2), 0);
        edgeX += stat2Label.getWidth() + 8;
        rateStatsNS.addSprite(stat3Label, edgeX + (int)(stat3Label.getWidth()/2), 11);
        rateStatsNS.addSprite(stat3Val, edgeX + (int)(stat3Label.getWidth()/2), 0);

        int paneWidth = 92;
        contentsNS.addSprite(rateStatsNS,
                1,
                0);
        // Rate label and value are right-aligned to x 92, the value 9 units above the label.
        contentsNS.addSprite(exhaustionRateLabelText, paneWidth - exhaustionRateLabelText.getWidth(),
                39);
        contentsNS.addSprite(exhaustionRateValText, paneWidth - exhaustionRateValText.getWidth(),
                39 + 9);
        contentsNS.addSprite(separator, 0,
                60);
        // Count taken first because pop shrinks the array as the loop runs.
        int modifierCount = modifierNSArray.size;
        for (int i = 0; i < modifierCount; i++) {
            // pop takes the last row first, so the last-added rapport rows sit just above the
            // separator and snow quality ends on top. The first row gets a 9-unit gap and later
            // rows 8.
            contentsNS.addSprite(modifierNSArray.pop(), 7, contentsNS.getHeight() + (i == 0 ? 9 : 8));
        }


        // Page is the contents plus 28 wide and 35 tall, and the contents sit at (15, 18) inside
        // it.
        Quad bg = new Quad(contentsNS.getWidth() + 28, contentsNS.getHeight() + 35, popupPageColor);
        Quad drop = new Quad(bg.getWidth(), bg.getHeight(), popupDropColor);

        // The drop quad, set 2 right and 2 lower than the page, shows as a shadow along the bottom
        // and right edges.
        ns.addSprite(drop, 2, 0);
        ns.addSprite(bg, 0, 2);
        ns.addSprite(contentsNS, 15, 18);

        return ns;
    }

    /**
     * Builds the position popup with four sections stacked upward: personality at the bottom, then
     * aptitude, experience, and specialty at the top.
     */
    public static NestedSprite createPositionPopupNS(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        NestedSprite ns = new NestedSprite();


        NestedSprite contentsNS = new NestedSprite();
        NestedSprite specialtyNS = new NestedSprite();
        {
            Specialty specialty = dogData.specialty;

            Text labelText = new Text("Specialty:", Font.TEMPESTA);
            labelText.setColor(popupMidFontColor);
            Text valText = new Text(specialty.getName(), Font.RONDA_BOLD);
            valText.setColor(popupDarkFontColor);

            Text lvlText = null;
            int specialtyLvl = dogData.specialtyLvl;
            // Level line appears only for a real specialty with level 1 or more; otherwise valText
            // sits at y 0.
            if (specialty != Specialty.NONE && specialtyLvl > 0) {
                lvlText = new Text("Lvl " + specialtyLvl, Font.TEMPESTA);
                lvlText.setColor(popupDarkFontColor);
            }

            boolean noSpecialty = specialty == Specialty.NONE;
            // Example: no specialty gives "No reduction of exhaustion rate in any position"; level
            // 2 gives "2 point reduction of exhaustion rate in " followed by the specialty name
            // and " position".
            String description = (noSpecialty ? "No" : specialtyLvl + " point") + " reduction of exhaustion rate in " + (noSpecialty ? "any" : specialty.getName()) + " position";
            Text descriptionText = new Text(description, Font.TEMPESTA);
            descriptionText.setColor(popupMidFontColor);
            descriptionText.setWrapW(72);
            descriptionText.setLineHeight(7);


            if (lvlText != null) {
                specialtyNS.addSprite(lvlText);
            }
            specialtyNS.addSprite(valText, 0, lvlText == null ? 0 : specialtyNS.getHeight() + 2);
            specialtyNS.addSprite(labelText, 0, specialtyNS.getHeight() + 2);
            // The description wraps at 72 units and sits to the right of the name column at x 55.
            specialtyNS.addSprite(descriptionText, 55, 0);

        }

        // One bar quad object is added to all three lower sections as their header background.
        Quad labelBar = new Quad(135, 9, popupMidFontColor);

        NestedSprite experienceNS = new NestedSprite();
        {
            Text barText = new Text("Experience in:", Font.TEMPESTA);
            barText.setColor(popupPageColor);

            Text wheelLabel = new Text("Wheel", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            wheelLabel.setColor(popupLightFontColor);
            Text wheelVal = new Text(String.valueOf(dogData.dutyCount[DogDuty.WHEEL.ordinal()]), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            wheelVal.setColor(popupDarkFontColor);
            Text midLabel = new Text("Middle", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            midLabel.setColor(popupLightFontColor);
            Text midVal = new Text(String.valueOf(dogData.dutyCount[DogDuty.MIDDLE.ordinal()]), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            midVal.setColor(popupDarkFontColor);
            Text leadLabel = new Text("Lead", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            leadLabel.setColor(popupLightFontColor);
            Text leadVal = new Text(String.valueOf(dogData.dutyCount[DogDuty.LEAD.ordinal()]), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            leadVal.setColor(popupDarkFontColor);

            // Three centred columns at x 26, 68 and 110 for wheel, middle and lead; each count
            // sits under its label.
            experienceNS.addSprite(wheelVal, 26, 0);
            experienceNS.addSprite(wheelLabel, 26, 10);
            experienceNS.addSprite(midVal, 68, 0);
            experienceNS.addSprite(midLabel, 68, 10);
            experienceNS.addSprite(leadVal, 110, 0);
            experienceNS.addSprite(leadLabel, 110, 10);
            experienceNS.addSprite(labelBar, 0, 19);
            experienceNS.addSprite(barText, 4, 21);

        }

        NestedSprite aptitudeNS = new NestedSprite();
        {
            // Uses the same rule as the inline box: aptitudes stay "???" until the dog has a
            // specialty of level 1 or more.
            boolean aptitudeKnown = dogData.specialty != Specialty.NONE && dogData.specialtyLvl > 0;
            Text barText = new Text(
                    new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA),
                    new com.df.dfgdxshared.display.Text.TextSegment("Aptitude: ", popupPageColor),
                    new com.df.dfgdxshared.display.Text.TextSegment("Ability to gain specialty", popupLightFontColor));
            Text wheelLabel = new Text("Wheel", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            wheelLabel.setColor(popupLightFontColor);
            Text wheelVal = new Text(aptitudeKnown ? PosAptitude.getByDuty(dogData, DogDuty.WHEEL).getDisplayName() : "???",
                    Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            wheelVal.setColor(popupDarkFontColor);

            Text midLabel = new Text("Middle", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            midLabel.setColor(popupLightFontColor);
            Text midVal = new Text(aptitudeKnown ? PosAptitude.getByDuty(dogData, DogDuty.MIDDLE).getDisplayName() : "???",
                    Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            midVal.setColor(popupDarkFontColor);

            Text leadLabel = new Text("Lead", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            leadLabel.setColor(popupLightFontColor);
            Text leadVal = new Text(aptitudeKnown ? PosAptitude.getByDuty(dogData, DogDuty.LEAD).getDisplayName() : "???",
                    Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
            leadVal.setColor(popupDarkFontColor);

            aptitudeNS.addSprite(wheelVal, 26, 0);
            aptitudeNS.addSprite(wheelLabel, 26, 7);
            aptitudeNS.addSprite(midVal, 68, 0);
            aptitudeNS.addSprite(midLabel, 68, 7);
            aptitudeNS.addSprite(leadVal, 110, 0);
            aptitudeNS.addSprite(leadLabel, 110, 7);
            aptitudeNS.addSprite(labelBar, 0, 16);
            aptitudeNS.addSprite(barText, 4, 18);

        }

        NestedSprite personalityNS = new NestedSprite();
        {
            Text barText = new Text(
                    new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA),
                    new com.df.dfgdxshared.display.Text.TextSegment("Personality: ", popupPageColor),
                    new com.df.dfgdxshared.display.Text.TextSegment("a clue to aptitude", popupLightFontColor));
            Text valText = new Text(dogData.personality.getDisplayName(), Font.RONDA_BOLD);
            valText.setColor(popupDarkFontColor);

            personalityNS.addSprite(valText, 4, 0);
            personalityNS.addSprite(labelBar, 0, 11);
            personalityNS.addSprite(barText, 4, 13);
        }

        contentsNS.addSprite(personalityNS);

        // Each section is placed above the current contents height plus a fixed gap, so adding a
        // section here pushes the ones added after it upward.
        contentsNS.addSprite(aptitudeNS, 0, contentsNS.getHeight() + 15);
        contentsNS.addSprite(experienceNS, 0, contentsNS.getHeight() + 12);
        contentsNS.addSprite(specialtyNS, 0, contentsNS.getHeight() + 21);


        Quad bg = new Quad(contentsNS.getWidth() + 50, contentsNS.getHeight() + 47, popupPageColor); // 30 + 20, 10 + 37
        Quad drop = new Quad(bg.getWidth(), bg.getHeight(), popupDropColor);

        ns.addSprite(drop, 2, 0);
        ns.addSprite(bg, 0,  2);
        ns.addSprite(contentsNS, 26, 26);

        return ns;
    }

    /**
     * Builds the traits popup with the favourite thing at the bottom, the fault in the middle and
     * the skill at the top. Each trait shows its description, with a chance column on the left for
     * skill and fault.
     */
    public static NestedSprite createTraitsPopupNS(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        NestedSprite ns = new NestedSprite();

        // A 1×1 clear quad added at the origin of every section, so each section's x range starts
        // at 0 and column offsets stay aligned across sections.
        Quad clear = new Quad(1, 1, Color.CLEAR);

        NestedSprite contentsNS = new NestedSprite();

        NestedSprite skillNS = new NestedSprite();
        {
            SkillType skillType = dogData.skillType;
            int skillLevel = DogDataUtils.getSkillLevel(dogData.skillPoints);
            // Journal lookup uses the saved team data, not the teamData argument, which is passed
            // only to name and description lookups.
            boolean known = skillType.isInJournal(SaveDataManager.get().getTeamData());

            NestedSprite leftNS = new NestedSprite();
            {
                Text reasonText = new Text("Skill Lvl " + skillLevel, Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                reasonText.setColor(popupMidFontColor);

                Text chanceVal = new Text(Skill.getTriggerPercentChanceString(skillLevel), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                chanceVal.setColor(popupMidFontColor);
                Text chanceLabel = new Text("Chance", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                chanceLabel.setColor(popupMidFontColor);

                leftNS.addSprite(chanceLabel);
                leftNS.addSprite(chanceVal, 0, leftNS.getHeight() + 3);
                leftNS.addSprite(reasonText, 0, leftNS.getHeight() + 5);


            }

            NestedSprite rightNS = new NestedSprite();
            {
                Sprite icon = known ? skillType.getIcon() : SkillType.getUnknownIcon();
                Text label = new Text("Skill", Font.TEMPESTA);
                label.setColor(popupDarkFontColor);
                Text name = new Text(skillType.getPresentableName(teamData), Font.RONDA_BOLD);
                name.setColor(popupDarkFontColor);
                com.df.dfgdxshared.display.Text.TextConfig config = new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA);
                config.fontColor.set(popupMidFontColor);
                Text description = new Text(config, skillType.getDescription(dogData, teamData));
                description.setOutline(false);
                description.setColor(popupMidFontColor);
                description.setLineHeight(7);
                description.setWrapW(162);

                // Right column: the wrapped description at the bottom, the icon 4 above it, and
                // the name and label at x 31 beside the icon.
                rightNS.addSprite(description);
                rightNS.addSprite(icon, 0, description.getHeight() + 4);
                rightNS.addSprite(name, 31, description.getHeight() + 9);
                rightNS.addSprite(label, 31, description.getHeight() + 18);
            }

            skillNS.addSprite(clear);
            skillNS.addSprite(leftNS, 20, 0);
            skillNS.addSprite(rightNS, 51, 0);

            // Centres the left and right columns vertically against each other.
            NestedSpriteUtils.centerChildrenVert(skillNS);
        }

        NestedSprite faultNS = new NestedSprite();
        {
            FaultType faultType = dogData.faultType;
            // Happiness sets both the shown fault chance and the reason text.
            HappinessLevel happinessLevel = HappinessLevel.getHappinessLevel(dogData);
            boolean known = faultType.isInJournal(SaveDataManager.get().getTeamData());

            NestedSprite leftNS = new NestedSprite();
            {
                Text reasonText = new Text("Happiness:\n" + happinessLevel.getName(), Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                reasonText.setLineHeight(7);
                reasonText.setColor(popupMidFontColor);

                Text chanceVal = new Text(Fault.getPercentChanceString(happinessLevel), Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                chanceVal.setColor(popupMidFontColor);
                Text chanceLabel = new Text("Chance", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
                chanceLabel.setColor(popupMidFontColor);

                leftNS.addSprite(chanceLabel);
                leftNS.addSprite(chanceVal, 0, leftNS.getHeight() + 3);
                leftNS.addSprite(reasonText, 0, leftNS.getHeight() + 5);
            }

            NestedSprite rightNS = new NestedSprite();
            {
                Sprite icon = known ? faultType.getIcon() : FaultType.getUnknownIcon();
                Text label = new Text("Fault", Font.TEMPESTA);
                label.setColor(popupDarkFontColor);
                Text name = new Text(faultType.getPresentableName(teamData), Font.RONDA_BOLD);
                name.setColor(popupDarkFontColor);
                com.df.dfgdxshared.display.Text.TextConfig config = new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA);
                config.fontColor.set(popupMidFontColor);
                Text description = new Text(config, faultType.getDescription(dogData, teamData));
                description.setOutline(false);
                description.setColor(popupMidFontColor);
                description.setLineHeight(7);
                description.setWrapW(162);

                rightNS.addSprite(description);
                rightNS.addSprite(icon, 0, description.getHeight() + 4);
                rightNS.addSprite(name, 31, description.getHeight() + 9);
                rightNS.addSprite(label, 31, description.getHeight() + 18);

            }

            faultNS.addSprite(clear);
            faultNS.addSprite(leftNS, 20, 0);
            faultNS.addSprite(rightNS, 51, 0);

            NestedSpriteUtils.centerChildrenVert(faultNS);
        }

        NestedSprite favNS = new NestedSprite();
        {
            FavoriteThingType favThing = dogData.favThing;

            NestedSprite rightNS = new NestedSprite();
            {
                Text label = new Text("Favorite Thing", Font.TEMPESTA);
                label.setColor(popupDarkFontColor);
                Text name = new Text(favThing.getPresentableName(dogData, teamData), Font.RONDA_BOLD);
                name.setColor(popupDarkFontColor);
                com.df.dfgdxshared.display.Text.TextConfig config = new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA);
                Text description = new Text(config, favThing.getDescription(dogData, teamData));
                description.setOutline(false);
                description.setColor(popupMidFontColor);
                description.setLineHeight(7);
                description.setWrapW(162);

                rightNS.addSprite(description);
                rightNS.addSprite(name, 0, description.getHeight() + 4);
                rightNS.addSprite(label, 0, description.getHeight() + 13);
            }

            favNS.addSprite(clear);
            // Has no left column or icon, but its text still starts at x 51 so it lines up with
            // the other sections.
            favNS.addSprite(rightNS, 51, 0);
        }

        contentsNS.addSprite(favNS);
        // A 22-unit gap between sections; because later sections stack higher, the skill section
        // ends on top.
        contentsNS.addSprite(faultNS, 0, contentsNS.getHeight() + 22);
        contentsNS.addSprite(skillNS, 0, contentsNS.getHeight() + 22);

        Quad bg = new Quad(contentsNS.getWidth() + 50, contentsNS.getHeight() + 41, popupPageColor); // 30 + 20, 10 + 31
        Quad drop = new Quad(bg.getWidth(), bg.getHeight(), popupDropColor);

        ns.addSprite(drop, 2, 0);
        ns.addSprite(bg, 0,  2);
        ns.addSprite(contentsNS, 20, 23);

        return ns;
    }



    @Wire
    public static class DogBoxDetailBoxParentSystem extends EntityProcessingSystem {

        ComponentMapper<DogBoxDetailBoxParent> dbdbpMapper;

        /**
         * Written by drag, scroll and setBoxInView without bounds; process brings it back into
         * range.
         */
        float scrollOffset;

        public DogBoxDetailBoxParentSystem() {
            super(Aspect.all(DogBoxDetailBoxParent.class));
        }

        @Override
        protected void process(Entity e) {
            DogBoxDetailBoxParent dbdbp = dbdbpMapper.get(e);
            // Largest useful offset puts the bottom of the stack 5 units above the window's
            // bottom. Example: stackHeight 150 and windowHeight 94 give 61.
            float maxScrollOffset = dbdbp.stackHeight + 5 - dbdbp.windowHeight; // 5 padding

            this.scrollOffset = Range.limit(this.scrollOffset, 0, maxScrollOffset);
            // When the whole stack fits, the offset is forced to 0 whatever the clamp produced,
            // since maxScrollOffset is then below 5.
            if (dbdbp.stackHeight <= dbdbp.windowHeight) {
                this.scrollOffset = 0;
            }

            // Copied into the component so DogBoxDetailBoxSystem can read it while placing child
            // boxes.
            dbdbp.scrollOffset = this.scrollOffset;

            // The top strip shows whenever the list is scrolled at all, and the bottom strip while
            // there is more room to scroll.
            boolean childrenHiddenAbove = this.scrollOffset > 0;
            boolean canScrollDown = this.scrollOffset < maxScrollOffset;
            dbdbp.ns.setSpriteVisible(0, childrenHiddenAbove);
            dbdbp.ns.setSpriteVisible(1, canScrollDown);
        }

        public void setBoxInView(DogBoxDetailBox dbdb) {
            // Makes that box's yOffset (yInStack + offset) equal 7, so its bottom sits 7 units
            // above the window's bottom. Example: yInStack -120 gives offset 127, which process
            // then clamps to maxScrollOffset.
            this.scrollOffset = -dbdb.yInStack + 2+5;
        }
    }

    public static class DogBoxDetailBoxParent extends Component {
        /**
         * Indicator sprite: child 0 is the top strip and child 1 the bottom strip.
         */
        public NestedSprite ns;
        /**
         * Grows by box height + 3 for each inserted detail box.
         */
        public float stackHeight;
        public float scrollOffset;
        public int windowHeight;
    }

    /**
     * Per-box state read by process and by the parent system.
     */
    public static class DogBoxDetailBox extends Component {
        public static final Color GRAY_COLOR = new Color(0f, 0f, 0f, 0.1f);
        public static final Color RED_COLOR = new Color(1f, 0f, 0f, 0.2f);
        public static final Color GREEN_COLOR = new Color(0f, 1f, 0f, 0.2f);

        public NestedSprite ns;
        public boolean visible;
        public int index;
        /**
         * Full box height including padding and title, as built in createDetailBox; process uses
         * it to test hiddenBelow.
         */
        public float height;
        /**
         * Bottom of the box in stack coordinates (topY minus height); the on-screen offset adds
         * the current scroll to it.
         */
        public int yInStack;

        /**
         * The window entity this box belongs to; it must carry DogBoxDetailBoxParent, Display and
         * Button components.
         */
        public Entity parentEntity;

    }
}
