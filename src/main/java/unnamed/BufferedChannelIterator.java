/*
 * Iterates over a buffered channel's elements for a coroutine receiver. receiveSuspend claims the
 * next receiver slot by atomically incrementing the channel's receivers counter, maps that index
 * to a segment and cell, and asks the channel to update the cell. A ready element is cached in
 * state and true is returned; a closed channel yields false or throws its cause. When nothing is
 * ready, the iterator registers itself as the cell's waiter and suspends through a reusable
 * cancellable continuation. next must follow a fetch: it returns the cached element and resets
 * state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class BufferedChannelIterator implements ReceiveIterator {
    public final BufferedChannel channel;
    /**
     * Holds the pending continuation only while the iterator waits in a cell. It is cleared once
     * an element or a close resolves the wait.
     */
    public CancellableContinuation continuation;
    /**
     * Holds UNINITIALIZED when nothing has been fetched, CLOSED after a close, or otherwise the
     * element fetched and not yet returned by next.
     */
    public Object state = ChannelConstants.UNINITIALIZED;

    public BufferedChannelIterator(BufferedChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void onCancel(Segment segment, int index) {
        CancellableContinuation cancellableContinuation = this.continuation;
        if (cancellableContinuation != null) {
            cancellableContinuation.onCancellation(segment, index);
        }
    }

    /**
     * Returns true, false or the continuation's suspension result. If state already holds an
     * unconsumed element, it returns true without claiming another slot.
     */
    public final Object receiveSuspend(ContinuationBase continuationBase) {
        try {
            Object state = this.state;
            Symbol uninitialized = ChannelConstants.UNINITIALIZED;
            boolean hasNext = true;
            if (state == uninitialized || state == ChannelConstants.CLOSED) {
                AtomicReferenceFieldUpdater segmentUpdater = BufferedChannel.RECEIVE_SEGMENT_UPDATER;
                BufferedChannel channel = this.channel;
                // Starts from the channel's current receive segment and moves forward as indices
                // fall into later segments.
                ChannelSegment segment = (ChannelSegment) segmentUpdater.get(channel);
                while (true) {
                    // Once the channel is closed for receive, state becomes CLOSED. A close
                    // without a cause gives false, and one with a cause is thrown.
                    if (channel.isClosedForReceive()) {
                        this.state = ChannelConstants.CLOSED;
                        Throwable closeCause = channel.getCloseCause();
                        if (closeCause != null) {
                            int recoveryKey = StackTraceRecovery.KEY;
                            throw closeCause;
                        }
                        hasNext = false;
                        break;
                    }
                    // Each attempt claims a fresh global index. For example, with a segment size
                    // of 32, index 70 maps to segment 2, cell 6.
                    long receiverIndex = BufferedChannel.RECEIVERS_UPDATER.getAndIncrement(channel);
                    long segmentSize = ChannelConstants.SEGMENT_SIZE;
                    long segmentId = receiverIndex / segmentSize;
                    int index = (int) (receiverIndex % segmentSize);
                    ChannelSegment currentSegment;
                    if (segment.id != segmentId) {
                        // When findSegmentReceive returns null, the claimed index is dropped and
                        // the loop claims a new one.
                        currentSegment = channel.findSegmentReceive(segmentId, segment);
                        if (currentSegment == null) {
                            continue;
                        }
                    } else {
                        currentSegment = segment;
                    }
                    // With no waiter offered, FAILED means retry with a new index and
                    // SUSPEND_NO_WAITER means go wait. Any other value except SUSPEND is the
                    // element; SUSPEND reaches the failure after this block.
                    Object result = channel.updateCellReceive(currentSegment, index, receiverIndex, null);
                    Symbol suspend = ChannelConstants.SUSPEND;
                    if (result != suspend) {
                        Symbol failed = ChannelConstants.FAILED;
                        if (result == failed) {
                            // Earlier segments are cleaned only when the senders counter is
                            // already past this index. The segment is kept as the starting point
                            // for the next attempt.
                            if (receiverIndex < channel.getSendersCounter()) {
                                currentSegment.cleanPrev();
                            }
                            segment = currentSegment;
                            continue;
                        }
                        if (result == ChannelConstants.SUSPEND_NO_WAITER) {
                            // Suspend until an element arrives or the channel closes.
                            BufferedChannel suspendChannel = this.channel;
                            // The reusable continuation is stored in the field before the cell is
                            // retried, because onCancel reads it from there.
                            CancellableContinuation cancellable = ReusableContinuations.getOrCreate(Coroutines.intercepted(continuationBase));
                            suspended: {
                                try {
                                    this.continuation = cancellable;
                                    // Retries the same cell, this time offering the iterator as
                                    // its waiter.
                                    Object suspendResult = suspendChannel.updateCellReceive(currentSegment, index, receiverIndex, this);
                                    // SUSPEND means the iterator is now parked in the cell, so the
                                    // continuation's cancellation is tied to that segment and
                                    // index.
                                    if (suspendResult == suspend) {
                                        onCancel(currentSegment, index);
                                    } else {
                                        if (suspendResult == failed) {
                                            if (receiverIndex < suspendChannel.getSendersCounter()) {
                                                currentSegment.cleanPrev();
                                            }
                                            // The cell failed, so a new loop claims fresh indices
                                            // from the channel's current receive segment and
                                            // always offers this iterator as the waiter.
                                            ChannelSegment retrySegment = (ChannelSegment) BufferedChannel.RECEIVE_SEGMENT_UPDATER.get(suspendChannel);
                                            while (true) {
                                                if (suspendChannel.isClosedForReceive()) {
                                                    // If the channel closes during the retry, the stored
                                                    // continuation is taken and cleared, state becomes
                                                    // CLOSED, and the continuation is resumed with false
                                                    // or with the close cause as a failure.
                                                    CancellableContinuation waiting = this.continuation;
                                                    waiting.getClass();
                                                    this.continuation = null;
                                                    this.state = ChannelConstants.CLOSED;
                                                    Throwable closeCause = channel.getCloseCause();
                                                    if (closeCause == null) {
                                                        waiting.resumeWith(Boolean.FALSE);
                                                        break suspended;
                                                    }
                                                    waiting.resumeWith(new ResultFailure(closeCause));
                                                    break suspended;
                                                }
                                                long retryReceiverIndex = BufferedChannel.RECEIVERS_UPDATER.getAndIncrement(suspendChannel);
                                                long retrySegmentSize = ChannelConstants.SEGMENT_SIZE;
                                                long retrySegmentId = retryReceiverIndex / retrySegmentSize;
                                                int retryIndex = (int) (retryReceiverIndex % retrySegmentSize);
                                                if (retrySegment.id != retrySegmentId) {
                                                    ChannelSegment foundSegment = suspendChannel.findSegmentReceive(retrySegmentId, retrySegment);
                                                    if (foundSegment == null) {
                                                        continue;
                                                    }
                                                    retrySegment = foundSegment;
                                                }
                                                Object retryResult = suspendChannel.updateCellReceive(retrySegment, retryIndex, retryReceiverIndex, this);
                                                if (retryResult == ChannelConstants.SUSPEND) {
                                                    onCancel(retrySegment, retryIndex);
                                                    break suspended;
                                                }
                                                if (retryResult == ChannelConstants.FAILED) {
                                                    if (retryReceiverIndex < suspendChannel.getSendersCounter()) {
                                                        retrySegment.cleanPrev();
                                                    }
                                                    continue;
                                                }
                                                // Offering a waiter should never yield
                                                // SUSPEND_NO_WAITER, so that result is treated as an
                                                // error.
                                                if (retryResult == ChannelConstants.SUSPEND_NO_WAITER) {
                                                    throw new IllegalStateException("unexpected");
                                                }
                                                // An element arrived: it is cached in state, the
                                                // waiter is cleared, and the continuation is resumed
                                                // with true below.
                                                retrySegment.cleanPrev();
                                                this.state = retryResult;
                                                this.continuation = null;
                                                break;
                                            }
                                        } else {
                                            currentSegment.cleanPrev();
                                            this.state = suspendResult;
                                            this.continuation = null;
                                        }
                                        cancellable.resume(Boolean.TRUE, null);
                                    }
                                } catch (Throwable e) {
                                    // If anything throws while the wait is set up, the claimed
                                    // reusable continuation is released before rethrowing.
                                    cancellable.releaseClaimedReusableContinuation();
                                    throw e;
                                }
                            }
                            // The result may be a value the continuation already resumed with, or
                            // its suspension marker.
                            return cancellable.getResult();
                        }
                        // An element was ready without waiting, so it is cached and true is
                        // returned.
                        currentSegment.cleanPrev();
                        this.state = result;
                        break;
                    }
                    ErrorReporter2.fail("unreachable");
                    return null;
                }
            }
            return hasNext;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the element cached by the last fetch. On CLOSED it throws the channel's receive
     * close cause. Calling it while state is UNINITIALIZED reports an error.
     */
    public final Object next() {
        try {
            Object state = this.state;
            Symbol symbol = ChannelConstants.UNINITIALIZED;
            if (state == symbol) {
                ErrorReporter2.fail("`hasNext()` has not been invoked");
                return null;
            }
            // State is reset before the CLOSED check, so after the throw a later receiveSuspend
            // runs the fetch loop again.
            this.state = symbol;
            if (state == ChannelConstants.CLOSED) {
                Throwable closeCauseForReceive = this.channel.getCloseCauseForReceive();
                int recoveryKey = StackTraceRecovery.KEY;
                throw closeCauseForReceive;
            }
            return state;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets checked throwables from the channel propagate without a throws
        // clause.
        throw (T) thrown;
    }
}
