/*
 * Contract for items ranked by a priority level and a sequence number.
 */
package com.bytedance.frameworks.baselib.network.task;

public interface Prioritized {
	Prioritized.Priority getPriority();

	int getSequence();

	/**
	 * Declaration order sets each constant's ordinal, and PriorityTask ranks by ordinal.
	 */
	enum Priority {
		LOW,
		NORMAL,
		HIGH,
		IMMEDIATE
	}
}
