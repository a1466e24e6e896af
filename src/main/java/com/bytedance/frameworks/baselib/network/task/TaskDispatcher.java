/*
 * A lazily created singleton that starts five worker threads on first use: four share the main
 * priority queue and one serves the retry queue alone. dispatch and dispatchRetryable stamp each
 * task with a number from one shared counter before queueing, so main and retry tasks draw from
 * the same sequence.
 */
package com.bytedance.frameworks.baselib.network.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands PriorityTasks to its PriorityExecutors: ordinary tasks share a queue served by a few
 * executors, retryable ones have a queue and executor of their own. Each task gets the next
 * sequence, so equal priorities run in the order they came.
 */
public class TaskDispatcher {
    private static final int EXECUTOR_COUNT = 4;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built dispatcher to
     * other threads.
     */
    private static volatile TaskDispatcher instance;

    private final AtomicInteger sequence = new AtomicInteger();
    private final BlockingQueue<Prioritized> queue = new PriorityBlockingQueue<>();
    private final BlockingQueue<Prioritized> retryQueue = new PriorityBlockingQueue<>();

    private TaskDispatcher() {
        // The workers start inside the constructor, so they are running from the first getInstance
        // call on, and nothing here stops them.
        for (int i = 0; i < EXECUTOR_COUNT; i++) {
            new PriorityExecutor(queue, String.valueOf(i), "network-task").start();
        }
        new PriorityExecutor(retryQueue, "0", "network-retry").start();
    }

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    instance = new TaskDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatch(PriorityTask task) {
        // Whatever setSequence returns is what gets queued, so it must return the task itself.
        queue.add(task.setSequence(sequence.incrementAndGet()));
    }

    public void dispatchRetryable(PriorityTask task) {
        retryQueue.add(task.setSequence(sequence.incrementAndGet()));
    }
}
