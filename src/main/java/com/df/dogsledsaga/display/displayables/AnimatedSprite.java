/*
 * Plays a sequence of atlas regions as a timed animation. Each Frame holds a region, a start time
 * in seconds and a duration ratio in units of 1/fps. recalulateTimes rebuilds the start times and
 * totalTime whenever fps, a ratio or the frame order changes. Calling advanceTime each update
 * moves the time forward, selects the frame whose window covers it and swaps the displayed region
 * only when the frame changes.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.data.AnimationDescriptor;

public class AnimatedSprite extends Sprite.AtlasSprite {

    private int currentFrame;
    private float currentTime;
    private int numFrames;
    private float fps;
    private float totalTime;
    private boolean loop;

    /**
     * True only when the latest advanceTime call switched the displayed region.
     */
    private boolean changedLastUpdate;

    private Array<Frame> frames;

    public int getNumFrames() {
        return numFrames;
    }

    public AnimatedSprite(Array<TextureAtlas.AtlasRegion> regions) {
        this(regions, 12f);
    }

    /**
     * Every frame gets ratio 1, so frame i starts at i/fps; 6 regions at 12 fps make totalTime 0.5
     * s.
     */
    public AnimatedSprite(Array<TextureAtlas.AtlasRegion> regions, float fps) {
        super(regions.get(0));
        this.fps = fps;

        loop = true;
        changedLastUpdate = false;

        numFrames = regions.size;
        currentTime = 0f;
        frames = new Array<>(numFrames);
        totalTime = 0f;
        for (int i = 0; i < numFrames; i++) {
            Frame frame = new Frame(regions.get(i), i * (1/fps));
            frames.add(frame);
            totalTime += 1/fps;
        }
    }

    /**
     * sequence lists region indices in playback order, while durationRatios is indexed by step, so
     * it needs an entry for each step. Without ratios, the ratio-1 start times set in the loop are
     * already correct.
     */
    public AnimatedSprite(Array<TextureAtlas.AtlasRegion> regions, AnimationDescriptor descriptor) {
        super(regions.get((descriptor.sequence != null && descriptor.sequence.size > 0) ? descriptor.sequence.get(0) : 0));

        this.fps = descriptor.fps;
        this.loop = descriptor.loop;
        this.changedLastUpdate = false;

        this.numFrames = descriptor.sequence != null ? descriptor.sequence.size : regions.size;
        currentTime = 0f;
        frames = new Array<>(this.numFrames);
        totalTime = 0f;
        for (int i = 0; i < this.numFrames; i++) {
            int regionIndex;
            if (descriptor.sequence != null) {
                regionIndex = descriptor.sequence.get(i);
            } else {
                regionIndex = i;
            }
            Frame frame = new Frame(regions.get(regionIndex), i * (1/this.fps));
            frame.durationRatio = descriptor.durationRatios != null ? descriptor.durationRatios.get(i) : 1f;
            frames.add(frame);
            totalTime += 1/this.fps;
        }
        if (descriptor.durationRatios != null) {
            this.recalulateTimes();
        }
    }


    /**
     * A long delta can pass several frames in one call. At 10 fps with three ratio-1 frames ending
     * at 0.1, 0.2 and 0.3, time 0.05 plus 0.1 gives 0.15, which passes frame 0's end and stops on
     * frame 1.
     */
    public void advanceTime(float passedTime) {
        int prevFrame = currentFrame;

        changedLastUpdate = false;

        if (loop && currentTime >= totalTime) {
            currentTime = currentTime - totalTime;
            currentFrame = 0;
        }

        if (currentTime <= totalTime) {
            currentTime += passedTime;
            int finalFrame = frames.size-1;

            boolean breakAfterFrame = false;
            do {
                if (currentTime > frames.get(currentFrame).startTime + frames.get(currentFrame).durationRatio/fps) {
                    // At the end, looping subtracts one cycle and restarts at frame 0 (0.33
                    // becomes 0.03); otherwise time clamps to totalTime on the last frame.
                    if (currentFrame < finalFrame && !(currentTime > totalTime)) {
                        currentFrame += 1;
                    } else if (loop) {
                        currentTime = currentTime - totalTime;
                        currentFrame = 0;
                    } else {
                        currentFrame = finalFrame;
                        currentTime = totalTime;
                        breakAfterFrame = true;
                    }
                } else {
                    break;
                }
            } while (!breakAfterFrame);

        }

        if (currentFrame != prevFrame) {
            setRegion(frames.get(currentFrame).region);
            changedLastUpdate = true;
        }

    }

    /**
     * Ratios 1, 2, 1 at 10 fps give starts 0, 0.1 and 0.3, and totalTime 0.4.
     */
    public void recalulateTimes() {
        this.totalTime = 0;
        this.frames.get(0).startTime = 0;
        for (int i = 0; i < this.numFrames-1; i++) {
            float dur = this.frames.get(i).durationRatio/this.fps;
            this.frames.get(i+1).startTime = this.frames.get(i).startTime + dur;
            this.totalTime += dur;
        }
        this.totalTime = this.totalTime + frames.peek().durationRatio/this.fps;
    }

    public boolean isComplete() {
        return !loop && currentTime >= totalTime;
    }

    public boolean changedLastUpdate() {
        return changedLastUpdate;
    }

    /**
     * Scaling time by old/new fps keeps progress: going from 12 to 24 fps turns 0.5 s into 0.25 s
     * while totalTime halves.
     */
    public void setFps(float fps) {
        float accel = this.fps/fps;
        this.fps = fps;
        currentTime *= accel;
        recalulateTimes();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getProgress() {
        return currentTime/totalTime;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        this.setRegion(frames.get(frame).region);
        this.currentFrame = frame;
        this.currentTime = frames.get(frame).startTime;
    }

    public void advanceFrame() {
        advanceFrame(1);
    }

    /**
     * Adding numFrames keeps the modulo non-negative for counts down to -numFrames: with 4 frames,
     * frame 0 and count -1 gives 3. Non-looping playback past the end holds the last frame at
     * totalTime, so isComplete turns true.
     */
    public void advanceFrame(int count) {
        if (loop) {
            setCurrentFrame((numFrames + currentFrame + count) % numFrames);
        } else {
            int i = Math.max(currentFrame+count, 0);
            if (i < numFrames) {
                setCurrentFrame(i);
            } else {
                setCurrentFrame(this.numFrames-1);
                this.currentTime = this.totalTime;
            }
        }
    }

    public void setFrameDurationRatio(int i, float ratio) {
        frames.get(i).durationRatio = ratio;
        recalulateTimes();
    }

    /**
     * Ratios move with their frames, so start times are rebuilt; currentFrame keeps its index.
     */
    public void reverse() {
        for (int i = 0; i < frames.size/2; i++) {
            Frame temp = frames.get(i);
            int swapIndex = frames.size-i-1;
            frames.set(i, frames.get(swapIndex));
            frames.set(swapIndex, temp);
        }
        recalulateTimes();
    }

    private static class Frame {
        public TextureAtlas.AtlasRegion region;
        public float startTime;
        public float durationRatio;

        public Frame(TextureAtlas.AtlasRegion region, float startTime) {
            this.region = region;
            this.startTime = startTime;
            this.durationRatio = 1f;
        }
    }

}
