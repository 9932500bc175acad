package com.df.dfgdxshared.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.df.dfgdxshared.Game;

/** Handles async tasks executing outside of gdx thread. Lets gdx thread poll until async tasks finish. */
public class AsyncManager {
    /**
     * Up to 5 worker threads run submitted runnables.
     */
    public final AsyncExecutor executor = new AsyncExecutor(5);
    public final Array<Task> tasks = new Array<>(5);

    public void dispose() {
        executor.dispose();
    }

    public void submit(Runnable runnable) {
        Task task = new Task(runnable);
        executor.submit(task);
        // New tasks go to index 0 and peek/pop take the last element, so tasks are polled oldest
        // first.
        tasks.insert(0, task);
    }

    /** Attempts to update the latest task. Returns true if all tasks have been updated. */
    private synchronized boolean update() {
        boolean allTasksUpdated = true;
        try {
            if (tasks.size != 0) {
                // Only one task is removed per call. The result stays false while any task
                // remains, even if the polled task just finished.
                if (!updateTask() || tasks.size != 0) allTasksUpdated = false;
            }
        } catch (Throwable t) {
            // Any other throwable drops the oldest task.
            if (tasks.size > 0) tasks.pop();
        }
        return allTasksUpdated;
    }

    /** Attempts to update the latest task. Returns true if all tasks have been updated. */
    public synchronized boolean update(float dt) {
        return update();
    }

    /** Updates the latest task. Returns true if all tasks have been updated. */
    private boolean updateTask() {
        boolean asyncComplete = true;
        Task task = tasks.peek();
        try {
            // If update throws, asyncComplete keeps its initial true, so the task is removed right
            // away. A cancelled task counts as complete.
            asyncComplete = task.cancel || task.update();
        } catch (RuntimeException re) {
            task.cancel = true;
        }
        if (asyncComplete)
            tasks.pop();
        else
            return false;
        return true;
    }

    static final float frameAllowance = 0.1f;

    public static class Task implements AsyncTask<Void> {
        private final Runnable runnable;
        final long startTime;
        /**
         * Written on an executor thread and read on the gdx thread.
         */
        volatile boolean asyncDone = false;
        volatile boolean cancel = false;
        int ticks = 0;

        public Task(Runnable runnable) {
            this.runnable = runnable;

            startTime = TimeUtils.nanoTime();
        }

        @Override
        public Void call() throws Exception {
            try {
                runnable.run();
            } finally {
                asyncDone = true;
            }
            return null;
        }

        public boolean update() {
            ticks++;

            return asyncDone;
        }
    }

    public static AsyncManager get() {
        return Game.instance.async;
    }
}
