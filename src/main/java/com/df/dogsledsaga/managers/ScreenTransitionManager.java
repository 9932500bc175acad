/*
 * Runs animated screen changes as entity systems. transitionTo queues the same transition for the
 * next screen, disables buttons, and activates the system. When end finds the transition complete,
 * the optional runnable runs and the destination screen is shown. transitionIn plays an entrance
 * and re-enables buttons when it completes. Each ScreenTransition value names its system class,
 * which is looked up in a World or created by reflection.
 */
package com.df.dogsledsaga.managers;

import com.artemis.Aspect;
import com.artemis.World;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.systems.transitions.DiamondWipeTransitionSystem;
import com.df.dogsledsaga.systems.transitions.DipToBlackTransitionSystem;
import com.df.dogsledsaga.systems.transitions.DipToWhiteTransitionSystem;
import com.df.dogsledsaga.systems.transitions.DitherStripeTransitionRenderSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;

public class ScreenTransitionManager {
    /**
     * A single slot; popQueuedTransitionIn returns it and empties it, so it is consumed once.
     */
    private static ScreenTransition queuedTransitionIn;

    public static ScreenTransition getQueuedTransitionIn() {
        return queuedTransitionIn;
    }

    public static ScreenTransition popQueuedTransitionIn() {
        ScreenTransition temp = queuedTransitionIn;
        queuedTransitionIn = null;
        return temp;
    }

    public static void setQueuedTransitionIn(ScreenTransition queuedTransitionIn) {
        ScreenTransitionManager.queuedTransitionIn = queuedTransitionIn;
    }


    public enum ScreenTransition {
        DIP_TO_BLACK(DipToBlackTransitionSystem.class),
        DIP_TO_WHITE(DipToWhiteTransitionSystem.class),
        DITHER_STRIPE(DitherStripeTransitionRenderSystem.class),
        DIAMOND_WIPE(DiamondWipeTransitionSystem.class),
        ;
        private Class<? extends ScreenTransitionSystem> systemType;

        ScreenTransition(Class<? extends ScreenTransitionSystem> systemType) {
            this.systemType = systemType;
        }

        /**
         * Creates a new instance through the no-argument constructor; returns null if reflection
         * fails.
         */
        public ScreenTransitionSystem getSystem() {
            ScreenTransitionSystem system;
            try {
                Constructor constructor = ClassReflection.getConstructor(systemType);
                system = (ScreenTransitionSystem) constructor.newInstance();
            } catch (ReflectionException e) {
                e.printStackTrace();
                system = null;
            }
            return system;
        }

        public void transitionIn(World world) {
            ScreenTransitionSystem system = world.getSystem(systemType);
            if (system != null) {
                system.transitionIn();
            } else {
                Gdx.app.log("ScreenTransitionManager", "system not loaded for " + toString());
            }
        }

        public void transitionTo(World world, ScreenList dest) {
            transitionTo(world, dest, null);
        }

        /**
         * Without the system in the world, the change happens at once: the runnable runs, then the
         * screen is shown, with no animation and no queued entrance.
         */
        public void transitionTo(World world, ScreenList dest, Runnable postRunnable) {
            ScreenTransitionSystem system = world.getSystem(systemType);
            if (system != null) {
                system.transitionTo(dest, postRunnable);
            } else {
                Gdx.app.log("ScreenTransitionManager", "system not loaded for " + toString());
                if (postRunnable != null) {
                    postRunnable.run();
                }
                ScreenManager.getInstance().show(dest);
            }
        }
    }

    public static abstract class ScreenTransitionSystem extends EntityProcessingSystem {
        /**
         * Set by either transition call and cleared once end handles completion, so completion is
         * acted on only once.
         */
        private boolean active;
        protected boolean out;
        protected ScreenList destScreen;
        private Runnable postRunnable;

        public ScreenTransitionSystem(Aspect.Builder aspect) {
            super(aspect);
        }

        public void transitionIn() {
            out = false;
            destScreen = null;
            active = true;
        }


        public void transitionTo(ScreenList dest, Runnable postRunnable) {
            ScreenTransitionManager.setQueuedTransitionIn(getTransition());
            destScreen = dest;
            out = true;
            this.postRunnable = postRunnable;
            world.getSystem(ButtonsSystem.class).setScreenActive(false);
            active = true;
        }

        /**
         * After each processing pass: a completed exit shows its destination, running the runnable
         * first; a completed entrance (no destination, not out) turns buttons back on.
         */
        @Override
        protected void end() {
            super.end();

            if (active && isTransitionComplete()) {
                if (destScreen != null) {
                    if (postRunnable != null) {
                        postRunnable.run();
                    }
                    ScreenManager.getInstance().show(destScreen);
                } else if (!out) {
                    world.getSystem(ButtonsSystem.class).setScreenActive(true);
                }
                active = false;
            }
        }

        protected abstract boolean isTransitionComplete();

        protected abstract ScreenTransition getTransition();
    }
}
