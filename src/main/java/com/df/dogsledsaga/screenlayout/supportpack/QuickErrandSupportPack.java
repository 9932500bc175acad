/*
 * Drives a quick-errands menu that shows the QuickErrandEntry list two entries per row in four
 * slots (two rows at a time), scrolled one row per step. The hardcode bindings wire layout
 * elements to button actions and attach QuickErrandsLayoutStateListener components to the slot and
 * scroll-arrow entities. QuickErrandsLayoutStateSystem owns the scroll offset, hover index and a
 * short scroll animation. It calls each listener once after every invalidation, so the listeners
 * can swap sprites and texts, fade rows and enable or disable buttons. The system must be
 * registered through addSystems before show, clear or any binding calls world.getSystem for it.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screens.AssociationRosterScreen;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

import java.util.EnumMap;

public class QuickErrandSupportPack extends LayoutSupportPack {
    /**
     * Must be called while building the world; show, clear and every binding below fetch this
     * system with world.getSystem.
     */
    public static void addSystems(WorldConfigurationBuilder worldConfiguration){
        worldConfiguration.with(new QuickErrandsLayoutStateSystem());
    }

    @Override
    public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
        return Element.values();
    }

    @Override
    public String getLayoutFileName() {
        return "quick-errands";
    }

    @Override
    public void show(World world) {
        super.show(world);

        // Puts this screen's up/down bindings into the shared input actions array for as long as
        // the layout is shown; clear removes them again.
        QuickErrandsLayoutStateSystem system = world.getSystem(QuickErrandsLayoutStateSystem.class);
        system.setInputActionsActive(true);
    }

    @Override
    public void clear(World world) {
        super.clear(world);

        QuickErrandsLayoutStateSystem system = world.getSystem(QuickErrandsLayoutStateSystem.class);
        system.setInputActionsActive(false);
    }

    @Override
    public LayoutHardcodeBindings createHardcodeBindings() {
        LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

        // Slot elements 1 to 4 map to slot indices 0 to 3: indices 0 and 1 form the top visible
        // row and 2 and 3 form the bottom row.
        bindings.addAction(Element.slot1_hitbox, new TaskButtonHardcodeBinding(0));
        bindings.addAction(Element.slot2_hitbox, new TaskButtonHardcodeBinding(1));
        bindings.addAction(Element.slot3_hitbox, new TaskButtonHardcodeBinding(2));
        bindings.addAction(Element.slot4_hitbox, new TaskButtonHardcodeBinding(3));

        // Invisible hitbox that turns vertical drags and scroll-wheel input into row scrolls.
        bindings.addAction(Element.scroll_swipe_hitbox, new LayoutHardcodeBindings.ElementHardcodeBinding() {
            @Override
            public boolean act(final World world, int dataID, final int elementID) {
                LayoutSupportPack.getComponent(world, Display.class, elementID).visible = false;

                final QuickErrandsLayoutStateSystem system = world.getSystem(QuickErrandsLayoutStateSystem.class);

                Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
                // Starts with bubbling on so a press can still pass on while no drag has been
                // recognised; drag switches it off once the movement passes the threshold.
                button.playSound = false;
                button.bubbleEvents = true;
                button.blockButtonInput = true;
                button.action = new ButtonAction() {
                    // Vertical movement gathered since the last scroll step, with its sign giving
                    // the direction.
                    float totalDY = 0;

                    boolean dragging;
                    float timeDown;

                    @Override
                    public void act() {}

                    @Override
                    public void drag(float dX, float dY) {
                        // After a quarter second of holding, the threshold drops from 36 to 24, so
                        // each row step needs less movement.
                        boolean held = timeDown > 0.25f;

                        float thresh = held ? 24f : 36f;

                        // Before a drag is recognised, movement always accumulates; once dragging,
                        // it only accumulates while held past 0.25 s.
                        if(!dragging || held) totalDY += dY;
                        // Example, quick drag: dY values totalling 40 exceed 36, so dir = 1, the
                        // view scrolls one row and totalDY becomes 40 - 36 = 4, keeping the
                        // remainder for the next step.
                        if(Math.abs(totalDY) > thresh) {
                            if(!dragging) {
                                dragging = true;
                                button.blockEnterExit = true;
                                button.bubbleEvents = false;
                            }

                            int dir = (int) Math.signum(totalDY);
                            // The sound plays only when the offset can actually move; scroll is
                            // still called, and setScrollOffset clamps it to no change at either
                            // end.
                            if(system.canScroll(dir)) SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, 0.67f);
                            system.scroll(dir);
                            totalDY -= thresh * dir;
                        }

                    }

                    @Override
                    public void setDown(boolean down) {
                        super.setDown(down);

                        // Releasing resets the gesture state and restores the button flags so the
                        // next press starts fresh.
                        if(!down) {
                            dragging = false;
                            button.bubbleEvents = true;
                            button.blockEnterExit = false;
                            totalDY = 0;
                            timeDown = 0;
                        }
                    }

                    @Override
                    public void update(float delta) {
                        super.update(delta);

                        if(isDown()) {
                            timeDown += delta;
                        }
                    }

                    @Override
                    public void scroll(int amount) {
                        if(system.canScroll(amount)) {
                            system.scroll(amount);
                            SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, 0.67f);
                        }
                    }
                };
                button.action.setButton(button);

                return true;
            }
        });

        // -1 moves towards earlier rows and 1 towards later rows; the same signs are used by
        // scroll and canScroll.
        bindings.addAction(Element.scroll_up_button, new ScrollButtonHardcodeBinding(-1));
        bindings.addAction(Element.scroll_down_button, new ScrollButtonHardcodeBinding(1));

        bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

        return bindings;
    }

    @Wire
    public static class QuickErrandsLayoutStateSystem extends IteratingSystem {
        private static final String TAG = QuickErrandSupportPack.class.getSimpleName();

        /**
         * Length in seconds of one row-scroll animation.
         */
        static final float ANIM_DUR = 0.2f;

        ComponentMapper<QuickErrandsLayoutStateListener> qelslMapper;

        @Wire
        Array<InputActions> inputActionsArray;

        private int hoveredIndex;

        /**
         * Entry order is the display order: entry i sits in row i / 2, column i % 2.
         */
        QuickErrandEntry[] errandEntries = QuickErrandEntry.values();
        int scrollOffset;

        /**
         * frameCount rises once per frame. lastValidFrameIndex records the frame of the latest
         * invalidation, and listeners compare against it to run once per change.
         */
        int frameCount, lastValidFrameIndex = -1;

        /**
         * Starting at ANIM_DUR makes getAnimProg return 1, so no animation runs before the first
         * scroll.
         */
        float animTime = ANIM_DUR;
        int animDir;
        /**
         * Shared by every slot child element through ParentPosition, so writing its y moves all
         * slot contents together.
         */
        Position animParentPosition = new Position();

        // Sprites are created lazily per entry and cached
        EnumMap<QuickErrandEntry, Sprite> iconSprites = new EnumMap<QuickErrandEntry, Sprite>(QuickErrandEntry.class);
        EnumMap<QuickErrandEntry, Sprite> outlineSprites = new EnumMap<QuickErrandEntry, Sprite>(QuickErrandEntry.class);
        EnumMap<QuickErrandEntry, Sprite> dropSprites = new EnumMap<QuickErrandEntry, Sprite>(QuickErrandEntry.class);

        public QuickErrandsLayoutStateSystem() {
            super(Aspect.all(QuickErrandsLayoutStateListener.class));
        }

        @Override
        protected void begin() {
            super.begin();

            // On the first frame this records an invalidation at frame 0, so every listener,
            // starting at -1, acts once.
            if(lastValidFrameIndex == -1) lastValidFrameIndex = frameCount;
            frameCount++;

            // The check uses progress from before this frame's time step, so the frame that
            // reaches 1 still invalidates and listeners see the final state.
            if(getAnimProg() < 1.0f) {
                animTime += world.delta;

                float animProg = getAnimProg();
                boolean isFirstHalf = animProg < 0.5f;
                // Remaps each half of the eased progress to 0..1. For example, 0.25 becomes 0.5
                // and 0.75 becomes 0.5.
                animProg = animProg * 2f - (isFirstHalf ? 0 : 1);

                PositionData iconOffset1 = LayoutSupportPack.getComponent(world, PositionData.class, getDataIDForElement(world, Element.slot1_icon));
                PositionData iconOffset2 = LayoutSupportPack.getComponent(world, PositionData.class, getDataIDForElement(world, Element.slot3_icon));
                // Vertical distance between the top-row and bottom-row icon, used as the row
                // spacing; 0 if either position is absent.
                float yDist = (iconOffset1 == null || iconOffset2 == null) ? 0 : iconOffset1.y - iconOffset2.y;
                // In the first half the shift grows from 0 to +yDist/2 * animDir; in the second it
                // starts at -yDist/2 * animDir and returns to 0. Example: yDist 40, animDir 1,
                // halfProg 0.5 gives 10 in the first half and -10 in the second.
                float yDelta = -(yDist / 2f) * (isFirstHalf ? -1 : 1) * (isFirstHalf ? animProg : (1 - animProg)) * animDir;
                animParentPosition.y = (int) yDelta;

                // Invalidates every animating frame so the slot listeners can update alpha.
                invalidate();
            }
        }

        @Override
        protected void process(int id) {
            QuickErrandsLayoutStateListener listener = qelslMapper.get(id);
            // Acts only when an invalidation happened since this listener last ran, then records
            // it to avoid repeats.
            if(listener.lastValidFrameIndex != lastValidFrameIndex) {
                listener.action.act(this);
                listener.lastValidFrameIndex = lastValidFrameIndex;
            }
        }

        public void invalidate() {
            lastValidFrameIndex = frameCount;
        }

        public int getScrollOffset() {
            // Until the eased animation passes halfway, it reports the previous offset, so the
            // slots swap entries at the midpoint while shifted. With animDir 0 it is just
            // scrollOffset.
            return getAnimProg() > 0.5f ? scrollOffset : scrollOffset - animDir;
        }

        public void setScrollOffset(int scrollOffset) {
            // Two rows are visible, so the largest offset is rowCount - 2. With the nine entries
            // here, that is 5 rows and offsets 0 to 3. A change restarts the animation with
            // animDir set to the sign of the step.
            int clampedOffset = Range.limit(scrollOffset, 0, getRowCount() - 2);
            if(clampedOffset != this.scrollOffset) {
                animTime = 0;
                animDir = (int) Math.signum(clampedOffset - this.scrollOffset);
                this.scrollOffset = clampedOffset;

                invalidate();
            }
        }

        public boolean canScroll(int dir) {
            // Tests the stored target offset, not the midpoint-adjusted one, against the same
            // range setScrollOffset clamps to.
            return Range.check(scrollOffset + dir, 0, getRowCount() - 2);
        }

        public void scroll(int dir) {
            // Builds on the displayed offset, so a scroll during the first half of an animation
            // starts from the old row.
            setScrollOffset(getScrollOffset() + dir);
        }

        public int getRowCount() {
            // Rounds up so a last row holding one entry still counts, for example 9 entries give
            // ceil(4.5) = 5 rows.
            return (int) Math.ceil(errandEntries.length / 2f);
        }
        public QuickErrandEntry getEntryForIndex(int slotIndex) {
            // Example: offset 3 and slot 3 give entry index 9, which is past the last index 8, so
            // this returns null and shouldShowEntry returns false.
            int entryIndex = slotIndex + getScrollOffset() * 2;
            return !Range.check(entryIndex, 0, errandEntries.length - 1) ? null : errandEntries[entryIndex];
        }

        public boolean shouldShowEntry(int slotIndex) {
            int entryIndex = slotIndex + getScrollOffset() * 2;
            return Range.check(entryIndex, 0, errandEntries.length - 1);
        }

        public Sprite getIconSpriteForEntry(QuickErrandEntry entry) {
            // Lazily creates and caches one sprite per entry; later calls return the same
            // instance. The outline and drop maps work the same way.
            if(!iconSprites.containsKey(entry)) iconSprites.put(entry, entry.getIcon());
            return iconSprites.get(entry);
        }

        public Sprite getOutlineSpriteForEntry(QuickErrandEntry entry) {
            if(!outlineSprites.containsKey(entry)) outlineSprites.put(entry, entry.getIconOutline());
            return outlineSprites.get(entry);
        }

        public Sprite getDropSpriteForEntry(QuickErrandEntry entry) {
            if(!dropSprites.containsKey(entry)) dropSprites.put(entry, entry.getIconOutline());
            return dropSprites.get(entry);
        }

        public float getAnimProg() {
            // Linear time over ANIM_DUR, clamped and then eased with pow2Out. Progress therefore
            // passes 0.5 early, and the midpoint swap comes before half of ANIM_DUR.
            return Interpolation.pow2Out.apply(Range.clamp(animTime / ANIM_DUR));
        }

        public Position getAnimParentPosition() {
            return animParentPosition;
        }

        public int getAnimDir(){
            return animDir;
        }

        public int getHoveredIndex() {
            return hoveredIndex;
        }

        public void setHoveredIndex(int hoveredIndex) {
            this.hoveredIndex = hoveredIndex;
        }

        /**
         * Declaration order sets the display order and also the atlas index each entry's icons are
         * taken from.
         */
        public enum QuickErrandEntry {
            LEAGUE {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.league-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.league-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    new ChangeLeagueSupportPack(){
                        @Override
                        protected LayoutSupportPack getDownwardLayoutSupportPack() {
                            return new TeamManageSupportPack().setButtonLayer(1);
                        }
                    }.setButtonLayer(1).push(world);
                }
            },
            HIRE_DOG {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.hire-dog-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.hire-dog-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    // Turns rehire mode off and disposes the hire screen before showing it, so the
                    // screen is built again in that mode.
                    AssociationRosterScreen.rehireMode = false;
                    ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
                    ScreenManager.getInstance().show(ScreenList.HIRE);
                }
            },
            MANAGE_DOGS {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.manage-dogs-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.manage-dogs-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    TeamManageSupportPack teamManageSupportPack = new TeamManageSupportPack();
                    teamManageSupportPack.setButtonLayer(1);
                    teamManageSupportPack.push(world);
                }
            },
            EXPAND_KENNEL {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.expand-kennel-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.expand-kennel-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    KennelExpansionSupportPack kennelExpansionSupportPack = new KennelExpansionSupportPack();
                    kennelExpansionSupportPack.setButtonLayer(1);
                    kennelExpansionSupportPack.push(world);
                }
            },
            EMPLOYEES {
                @Override
                public String getDisplayName() {
                    return "Manage Staff";
                }

                @Override
                public String getDescription() {
                    return "View current and potential employees";
                }

                @Override
                public void chooseTask(World world) {
                    new EmployeeManageSupportPack().setButtonLayer(1).push(world);
                }
            },
            TEAM_DETAILS {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.team-details-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.team-details-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    new SledPackColorEditSupportPack().setButtonLayer(1).push(world);
                }
            },
            SPONSORS {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.manage-sponsors-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.manage-sponsors-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    new SponsorManageSupportPack(){
                        @Override
                        protected LayoutSupportPack getUpwardLayoutSupportPack() {
                            return new TeamManageSupportPack().setButtonLayer(1);
                        }
                    }.setButtonLayer(1).push(world);
                }
            },
            BREEDING {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.breeding-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.breeding-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    new BreedingMainLayoutSupportPack().setButtonLayer(1).push(world);
                }
            },
            GUEST_BOOK {
                @Override
                public String getDisplayName() {
                    return GameStrings.get("quick-errands-layout.guest-book-entry.name");
                }

                @Override
                public String getDescription() {
                    return GameStrings.get("quick-errands-layout.guest-book-entry.description");
                }

                @Override
                public void chooseTask(World world) {
                    ScreenManager.getInstance().show(ScreenList.GUEST_BOOK);
                }
            };

            /**
             * Each entry supplies its slot title, its description and what happens when its slot
             * is clicked.
             */
            public abstract String getDisplayName();
            public abstract String getDescription();
            public abstract void chooseTask(World world);

            public Sprite getIcon() {
                // The ordinal selects the frame in the errands icon sheet, so it must match the
                // declaration order.
                return TextureAtlasManager.get().createSprite("errands-icons", ordinal());
            }

            public Sprite getIconOutline() {
                return TextureAtlasManager.get().createSprite("errands-icons-outlines", ordinal());
            }
        }


        public static class QuickErrandsLayoutStateListener extends Component {
            /**
             * Starts at -1, which differs from any valid frame index, so a newly created listener
             * always acts on its first processed frame.
             */
            public int lastValidFrameIndex = -1;

            public Action action;

            public static abstract class Action {
                public abstract void act(QuickErrandsLayoutStateSystem system);
            }
        }

        public void setInputActionsActive(boolean active) {
            // The array is searched with equals; activation adds the bindings at the front only if
            // they are absent, and deactivation removes every copy.
            if(active) {
                if(!inputActionsArray.contains(inputActions, false)) inputActionsArray.insert(0, inputActions);
            } else {
                while (inputActionsArray.contains(inputActions, false)) inputActionsArray.removeValue(inputActions, false);
            }

        }

        /**
         * Directional input that scrolls or wraps when focus is about to leave the visible rows.
         */
        private final InputActions inputActions = new InputActions() {
            @Override
            protected ButtonInputActionBindings createButtonBindings() {
                ButtonInputActionBindings bindings = new ButtonInputActionBindings();

                bindings.bind(ButtonInputActionBindings.ButtonInput.UP, new ButtonInputActionBindings.Binding() {
                    @Override
                    public boolean press() {
                        // Handles UP only from the top row (slots 0 and 1); returning false leaves
                        // other rows to the default navigation.
                        if(getHoveredIndex() < 2) {
                            if(canScroll(-1)) scroll(-1);
                            else {
                                // At the first row, UP wraps to the last offset: MAX_VALUE is
                                // clamped to rowCount - 2. Focus then moves to the same column in
                                // the bottom row, for example 1 becomes (1 + 2) mod 4 = 3.
                                setScrollOffset(Integer.MAX_VALUE);
                                setHoveredIndex(
                                        Range.mod(
                                                getHoveredIndex() + 2,
                                                4
                                        )
                                );
                            }

                            return true;
                        }

                        return false;
                    }
                });
                bindings.bind(ButtonInputActionBindings.ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {
                    @Override
                    public boolean press() {
                        // Handles DOWN only from the bottom row; at the last offset it wraps to
                        // offset 0 and moves focus to the top row, for example 3 becomes 1.
                        if(getHoveredIndex() >= 2) {
                            if(canScroll(1)) scroll(1);
                            else {
                                setScrollOffset(0);
                                setHoveredIndex(
                                        Range.mod(
                                                getHoveredIndex() + 2,
                                                4
                                        )
                                );
                            }

                            return true;
                        }

                        return false;
                    }
                });

                return bindings;
            }


        };
    }

    /**
     * Labels are looked up by name in the layout file, and TaskButtonHardcodeBinding builds names
     * like slot1_icon with valueOf. Renaming a constant breaks that link.
     */
    private enum Element implements LayoutHardcodeBindings.IElementLabel {
        bg,
        back_button,

        slot4_hitbox,
        slot4_description,
        slot4_title,
        slot4_icon_drop,
        slot4_icon_outline,
        slot4_icon,

        slot3_hitbox,
        slot3_description,
        slot3_title,
        slot3_icon_drop,
        slot3_icon_outline,
        slot3_icon,

        slot2_hitbox,
        slot2_description,
        slot2_title,
        slot2_icon_drop,
        slot2_icon_outline,
        slot2_icon,

        slot1_hitbox,
        slot1_description,
        slot1_title,
        slot1_icon_drop,
        slot1_icon_outline,
        slot1_icon,

        scroll_up_button,
        scroll_down_button,
        scroll_swipe_hitbox,

        title
    }

    /**
     * Wires an arrow button that scrolls one row in dir per click and hides itself when that
     * direction has nowhere to go.
     */
    private class ScrollButtonHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        private final int dir;

        public ScrollButtonHardcodeBinding(int dir) {
            this.dir = dir;
        }

        @Override
        public boolean act(final World world, int dataID, final int elementID) {
            final QuickErrandsLayoutStateSystem system = world.getSystem(QuickErrandsLayoutStateSystem.class);

            final Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
            button.action = new ButtonAction() {
                @Override
                public void act() {
                    system.scroll(dir);
                }
            };
            button.action.setButton(button);
            button.action.setDisplay(new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(LayoutSupportPack.getComponent(world, Display.class, elementID)));

            button.blockButtonInput = true;

            // The listener runs after every invalidation, so visibility and enabled state follow
            // the target offset, including right after a scroll starts.
            world.edit(elementID).create(QuickErrandsLayoutStateSystem.QuickErrandsLayoutStateListener.class).action =
                    new QuickErrandsLayoutStateSystem.QuickErrandsLayoutStateListener.Action() {
                        @Override
                        public void act(QuickErrandsLayoutStateSystem system) {
                            boolean canScroll = system.canScroll(dir);
                            LayoutSupportPack.getComponent(world, Display.class, elementID).visible = canScroll;
                            button.action.setEnabled(canScroll);
                        }
                    };

            return true;
        }
    }

    /**
     * Wires one of the four slots: its click runs the shown entry's task, and its listener keeps
     * the icon, texts, fade and enabled state in step with the scroll.
     */
    private class TaskButtonHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
        private final int index;
        private final String prefix;

        public TaskButtonHardcodeBinding(int index) {
            this.index = index;
            // Index 0 gives the prefix slot1, matching the Element names.
            prefix = "slot" + (index + 1);
        }

        @Override
        public boolean act(final World world, int dataID, final int elementID) {
            final QuickErrandsLayoutStateSystem system = world.getSystem(QuickErrandsLayoutStateSystem.class);

            final Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
            button.action = new ButtonAction() {
                @Override
                public void act() {
                    // The listener disables the button while the slot is empty, so this lookup is
                    // expected to find an entry.
                    QuickErrandsLayoutStateSystem.QuickErrandEntry entry = system.getEntryForIndex(index);

                    entry.chooseTask(world);
                }

                @Override
                public void setHovered(boolean hovered) {
                    super.setHovered(hovered);

                    // Records the hovered slot so the UP/DOWN bindings know which row focus is in.
                    if(hovered) system.setHoveredIndex(index);
                }

                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);

                    // For button-style input, re-enabling the slot that was last hovered makes it
                    // the current button again. After the list is refreshed, focus therefore stays
                    // in the same slot position.
                    if(DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
                        if(enabled && system.getHoveredIndex() == index) {
                            world.getSystem(ButtonsSystem.class).setCurrentButton(button);
                            setHovered(true);
                        } else setHovered(false);
                    }
                }
            };
            button.action.setButton(button);

            // The hitbox element itself is never drawn; only its child elements are visible.
            LayoutSupportPack.getComponent(world, Display.class, elementID).visible = false;
            
            int iconElementID = getElementIDForElement(world, Element.valueOf(prefix + "_icon"));
            int iconOutlineElementID = getElementIDForElement(world, Element.valueOf(prefix + "_icon_outline"));
            int iconDropElementID = getElementIDForElement(world, Element.valueOf(prefix + "_icon_drop"));
            int titleElementID = getElementIDForElement(world,  Element.valueOf(prefix + "_title"));
            int descriptionElementID = getElementIDForElement(world, Element.valueOf(prefix + "_description"));
           
            final Display iconDisplay = LayoutSupportPack.getComponent(world, Display.class, iconElementID);
            final SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync iconOutlineSync = LayoutSupportPack.getComponent(world, SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync.class, iconOutlineElementID);
            final Display iconOutlineDisplay = LayoutSupportPack.getComponent(world, Display.class, iconOutlineElementID);
            final Display iconDropDisplay = LayoutSupportPack.getComponent(world, Display.class, iconDropElementID);
            final Display titleDisplay = LayoutSupportPack.getComponent(world, Display.class, titleElementID);
            final Text titleText = LayoutSupportPack.getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, titleElementID).text;
            final Display descriptionDisplay = LayoutSupportPack.getComponent(world, Display.class, descriptionElementID);
            final Text descriptionText = LayoutSupportPack.getComponent(world, TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, descriptionElementID).text;

            final QuickErrandsLayoutStateSystem stateSystem = world.getSystem(QuickErrandsLayoutStateSystem.class);

            Position parentPosition = stateSystem.getAnimParentPosition();
            // Each child keeps its layout position as an offset from the shared animated parent,
            // so the system's y shift moves the whole slot.
            for(int id : new int[] {iconElementID, iconOutlineElementID, iconDropElementID, titleElementID, descriptionElementID}) {
                ParentPosition pp = world.edit(id).create(ParentPosition.class);
                Position pos = LayoutSupportPack.getComponent(world, Position.class, id);
                pp.xOffset = pos.x;
                pp.yOffset = pos.y;
                pp.position = parentPosition;
            }

            final Display[] displays = new Display[]{iconDisplay, iconOutlineDisplay, iconDropDisplay, titleDisplay, descriptionDisplay};

            // Slots 0 and 1 are the top row, which decides when this slot fades during a scroll.
            final boolean topRow = index < 2;

            button.action.setDisplay(new WiggleButtonDisplay(Color.valueOf(iconOutlineSync.color)) {
                @Override
                protected void setFlash(Color color) {
                    iconOutlineDisplay.displayable.setColor(color);
                }

                @Override
                protected void setPivot(int pivot) {
                    // The wiggle pivot moves icon and outline together, with x mirrored against y.
                    iconOutlineDisplay.pivotX = iconDisplay.pivotX = -pivot;
                    iconOutlineDisplay.pivotY = iconDisplay.pivotY = pivot;
                }
            });

            world.edit(elementID).create(QuickErrandsLayoutStateSystem.QuickErrandsLayoutStateListener.class).action =
                    new QuickErrandsLayoutStateSystem.QuickErrandsLayoutStateListener.Action() {
                        QuickErrandsLayoutStateSystem.QuickErrandEntry prevEntry;
                        // Starting at 1 matches the idle progress, so alpha is only touched once
                        // an animation begins.
                        float prevAnimProg = 1f;
                        @Override
                        public void act(QuickErrandsLayoutStateSystem system) {
                            
                            boolean shouldShowEntry = system.shouldShowEntry(index);

                            if(shouldShowEntry) {
                                QuickErrandsLayoutStateSystem.QuickErrandEntry entry = system.getEntryForIndex(index);
                                // Swaps sprites and texts only when the entry in this slot
                                // changes, for example at the animation midpoint.
                                if(prevEntry != entry) {
                                    Sprite iconSprite = system.getIconSpriteForEntry(entry), outlineSprite = system.getOutlineSpriteForEntry(entry), dropSprite = system.getDropSpriteForEntry(entry);

                                    // Each new sprite takes the color and scale of the sprite it
                                    // replaces, so the layout's styling carries over. The previous
                                    // displayable must be a Sprite for the cast.
                                    iconSprite.setColor(((Sprite) iconDisplay.displayable).getColor());
                                    iconSprite.setScale(iconDisplay.displayable.getScaleX());
                                    iconSprite.setOrigin(0f, 0f);
                                    iconDisplay.displayable = iconSprite;

                                    outlineSprite.setColor(((Sprite) iconOutlineDisplay.displayable).getColor());
                                    outlineSprite.setScale(iconOutlineDisplay.displayable.getScaleX());
                                    outlineSprite.setOrigin(0f, 0f);
                                    iconOutlineDisplay.displayable = outlineSprite;

                                    dropSprite.setColor(((Sprite) iconDropDisplay.displayable).getColor());
                                    dropSprite.setScale(iconDropDisplay.displayable.getScaleX());
                                    dropSprite.setOrigin(0f, 0f);
                                    iconDropDisplay.displayable = dropSprite;

                                    titleText.setString(entry.getDisplayName());
                                    descriptionText.setString(entry.getDescription());

                                    prevEntry = entry;
                                }

                                float animProg = system.getAnimProg();
                                if(animProg != prevAnimProg) {

                                    boolean isFirstHalf = animProg < 0.5f;
                                    float halfProg = animProg * 2f - (isFirstHalf ? 0 : 1);

                                    float alpha;
                                    // Scrolling down (dir 1), the top row fades out in the first
                                    // half and the bottom row fades in during the second. For dir
                                    // -1 the rows swap roles. Example: dir 1, top row, eased
                                    // progress 0.25 gives halfProg 0.5 and alpha 0.5.
                                    boolean alphaEffect = (system.getAnimDir() == 1) == (topRow == isFirstHalf);
                                    if (alphaEffect) {
                                        alpha = isFirstHalf ? 1 - halfProg : halfProg;
                                    } else alpha = 1f;

                                    for (Display display : displays) {
                                        display.alpha = alpha;
                                    }
                                    prevAnimProg = animProg;
                                }
                            }

                            // Hides every visual part of the slot when no entry falls on it, such
                            // as the last slot when the final row holds one entry.
                            descriptionDisplay.visible = titleDisplay.visible = iconDropDisplay.visible = iconOutlineDisplay.visible = iconDisplay.visible = shouldShowEntry;



                            // Clicks are accepted only when the slot holds an entry and no scroll
                            // animation is running.
                            button.action.setEnabled(shouldShowEntry && system.getAnimProg() == 1f);
                        }
                    };

            return true;
        }
    }
}
