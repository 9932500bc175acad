/*
 * Tracks a sliding window of visibleCount pages over the pages DogCardPageSystem lists, and drives
 * each PageTurnListener's slide animation. turnPage moves the window's first index within bounds,
 * records the direction and restarts a shared timer. Each frame, begin advances that timer and
 * refreshes the page count. process turns the timer into a progress value for each listener and
 * passes it to the listener's action, with the index, counts and direction, whenever it changed.
 */
package com.df.dogsledsaga.systems.menu.dogcard;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.audio.Sound;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.enums.SoundEffect;

@Wire
public class PageTurnListenerSystem extends IteratingSystem {
    public static final float ANIM_DUR = 0.15f;

    DogCardPageSystem dogCardPageSystem;
    ComponentMapper<PageTurnListener> ptlMapper;
    Sound pageTurnSound;

    /**
     * Index of the first visible page, kept by turnPage between 0 and totalCount minus
     * visibleCount.
     */
    int index;
    int dir = 0;
    float timeSinceChange;
    int totalCount;
    int visibleCount = 3;



    public PageTurnListenerSystem() {
        super(Aspect.all(PageTurnListener.class));
    }

    @Override
    protected void initialize() {
        super.initialize();
        pageTurnSound = DogSledSaga.instance.soundEffectManager.getSoundInstance(SoundEffect.THROW);
    }

    @Override
    protected void begin() {
        super.begin();
        // turnPage bounds the index with this count, so it uses the value from the most recent
        // begin, while getTotalCount reads the page list directly.
        totalCount = dogCardPageSystem.getPagesToShow().size;
        timeSinceChange += world.delta;
    }

    @Override
    protected void process(int entityId) {
        PageTurnListener ptl = ptlMapper.get(entityId);
        float prog = Range.clamp(timeSinceChange / ptl.animDur);
        if (prog != ptl.prog) {
            if (ptl.action != null) {
                ptl.action.setAnimProg(prog, index, visibleCount, totalCount, dir);
            }
            ptl.prog = prog;
        }
    }

    @Override
    protected void inserted(int entityId) {
        super.inserted(entityId);
        // Runs once right away, so a new listener gets the current progress and window without
        // waiting for the next frame.
        process(entityId);
    }

    public void turnPage(int dir) {
        // With 5 pages and 3 visible, the largest index is 2. From index 2, dir 1 gives limit(3,
        // 0, 2) = 2, so nothing changes, the timer keeps running and no sound plays.
        int newIndex = Range.limit(index + dir, 0, totalCount - visibleCount);
        if (index != newIndex) {
            index = newIndex;
            this.dir = dir;
            timeSinceChange = 0;
            // Stops the THROW sound instance fetched in initialize before the effect is played
            // again.
            if (pageTurnSound != null) pageTurnSound.stop();
            DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.THROW, 1f/3f);
        }
    }

    public int getIndex() {
        return index;
    }

    public int getDir() {
        return dir;
    }

    public int getTotalCount() {
        return dogCardPageSystem.getPagesToShow().size;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public static class PageTurnListener extends Component {
        public PageTurnAction action;
        public float animDur = ANIM_DUR;

        /**
         * -1 marks that no progress has been reported to this listener yet.
         */
        public float prog = -1f;


        public static abstract class PageTurnAction {
            public abstract void setAnimProg(float prog, int index, int visibleCount, int totalCount, int dir);
        }
    }
}
