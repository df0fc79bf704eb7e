/*
 * Runnable that runs a Function0 when a handler gets to it.
 */
package task;

import kotlin.jvm.functions.Function0;

public final class PostedTask implements Runnable {
	public final Function0 task;
	public final int kind;

	public PostedTask(Function0 task, int kind) {
		this.task = task;
		this.kind = kind;
	}

	@Override
	public final void run() {
		this.task.invoke();
	}
}
