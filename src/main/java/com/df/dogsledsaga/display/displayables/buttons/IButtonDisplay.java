/*
 * Declares the state calls that button logic makes on a display (pressed, hovered, enabled, and a
 * per-frame update), plus an adapter with empty bodies.
 */
package com.df.dogsledsaga.display.displayables.buttons;

public interface IButtonDisplay {

    void setDown(boolean down);
    void setEnabled(boolean enabled);
    void setHover(boolean hover);

    void update(float delta);

    /**
     * Every method is empty, so an instance accepts all state calls without changing anything.
     */
    class ButtonDisplayAdapter implements IButtonDisplay {
        @Override
        public void setDown(boolean down) {

        }

        @Override
        public void setHover(boolean hover) {

        }

        @Override
        public void setEnabled(boolean enabled) {

        }

        @Override
        public void update(float delta) {

        }
    }

}
