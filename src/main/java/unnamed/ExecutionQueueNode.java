/*
 * A singly linked node that pairs a Runnable with the Executor to run it on; EMPTY carries both as
 * null, and next is its only mutable field.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutionQueueNode {
  public static final ExecutionQueueNode EMPTY = new ExecutionQueueNode();

  public final Runnable runnable;
  public final Executor executor;
  public ExecutionQueueNode next;

  public ExecutionQueueNode() {
    this.runnable = null;
    this.executor = null;
  }

  public ExecutionQueueNode(Runnable runnable, Executor executor) {
    this.runnable = runnable;
    this.executor = executor;
  }
}
