/*
 * Executor over a queue of Prioritized items; it hands all three arguments to ExecutorBase
 * unchanged.
 */
package com.bytedance.frameworks.baselib.network.task;

import java.util.concurrent.BlockingQueue;

public class PriorityExecutor extends ExecutorBase {
	public PriorityExecutor(BlockingQueue<Prioritized> queue, String version, String protocol) {
		super(queue, version, protocol);
	}
}
