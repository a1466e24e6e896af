/*
 * Base for runnable tasks that order themselves by priority, then by sequence, and hand themselves
 * to the shared TaskDispatcher. enqueue uses the queued flag so that only the first call
 * dispatches. Subclasses choose the retryable dispatch path by overriding isRetryable. compareTo
 * delegates to comparePriority, so an ascending sort puts higher priorities first.
 */
package com.bytedance.frameworks.baselib.network.task;

import com.bytedance.common.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PriorityTask implements Prioritized, Comparable, Runnable {
    private static TaskDispatcher dispatcher = TaskDispatcher.getInstance();

    protected final AtomicBoolean queued = new AtomicBoolean(false);
    protected final AtomicBoolean cancelled = new AtomicBoolean(false);
    protected final Prioritized.Priority priority;
    private int sequence;
    private final String name;

    protected PriorityTask(String name, Prioritized.Priority priority) {
        this.priority = priority;
        // If StringUtils reports the name as empty, the concrete subclass's simple name is used
        // instead.
        this.name = StringUtils.isEmpty(name) ? this.getClass().getSimpleName() : name;
    }

    // Higher priority sorts first; equal priorities are ordered by sequence.
    public int comparePriority(Prioritized other) {
        Prioritized.Priority priority = this.getPriority();
        Prioritized.Priority priority2 = other.getPriority();
        // A null priority on either side counts as NORMAL.
        if (priority == null) {
            priority = Prioritized.Priority.NORMAL;
        }

        if (priority2 == null) {
            priority2 = Prioritized.Priority.NORMAL;
        }

        // If this task is HIGH (ordinal 2) and the other is LOW (ordinal 0), the result is 0 - 2 =
        // -2, so this task sorts first. With equal priorities and sequences 3 and 5, the result is
        // -2, so the lower sequence sorts first.
        return priority == priority2 ? this.getSequence() - other.getSequence() : priority2.ordinal() - priority.ordinal();
    }

    public final PriorityTask setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public boolean isCancelled() {
        return this.cancelled.get();
    }

    public String getName() {
        return this.name;
    }

    public boolean isRetryable() {
        return false;
    }

    public boolean isStreaming() {
        return false;
    }

    public boolean isSerial() {
        return false;
    }

    @Override
    public void run() {
    }

    public final void enqueue() {
        // compareAndSet lets only one caller, on any thread, flip queued from false to true, and
        // nothing here resets it, so a task is dispatched at most once.
        if (this.queued.compareAndSet(false, true)) {
            // The static dispatcher is fetched again if it was still null when the class was
            // initialized.
            if (dispatcher == null) {
                dispatcher = TaskDispatcher.getInstance();
            }

            if (this.isRetryable()) {
                dispatcher.dispatchRetryable(this);
            } else {
                dispatcher.dispatch(this);
            }
        }

    }

    @Override
    public Prioritized.Priority getPriority() {
        return this.priority;
    }

    @Override
    public int getSequence() {
        return this.sequence;
    }

    @Override
    public int compareTo(Object other) {
        return this.comparePriority((Prioritized) other);
    }
}
