/*
 * A daemon thread that loops, taking tasks from a blocking queue and running them, so it never
 * keeps the JVM alive on its own.
 */
package com.bytedance.frameworks.baselib.network.task;

import java.util.concurrent.BlockingQueue;

/**
 * A worker thread that takes tasks from the queue (a priority queue hands the highest first) and
 * runs them one at a time.
 */
public class ExecutorBase extends Thread {
    private final BlockingQueue<Prioritized> queue;

    public ExecutorBase(BlockingQueue<Prioritized> queue, String version, String protocol) {
        // The thread is named protocol-version, for example network-task-0.
        super(protocol + "-" + version);
        this.queue = queue;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            Prioritized task;
            try {
                // take blocks while the queue is empty; an interrupt ends the loop and the thread.
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // A task that throws is printed and dropped, so one bad task does not stop the worker.
            try {
                ((Runnable) task).run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
