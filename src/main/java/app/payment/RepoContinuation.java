/*
 * Holds suspension state for EeReplyWaiter.await: a waiter, a list, a timestamp and the resumed
 * value are kept between suspensions. Resuming calls await again with zero and this object.
 */
package app.payment;

import java.util.List;

import app.data.EeReplyWaiter;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RepoContinuation extends ContinuationImpl {
    public EeReplyWaiter savedWaiter;
    public List flow;
    public final EeReplyWaiter flowBuilder;
    public int result;
    public Object state;
    public long timestamp;

    public RepoContinuation(EeReplyWaiter repository, Continuation continuation) {
        super(continuation);
        this.flowBuilder = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.state = obj;
        int i = this.result;
        // result is read into i and then the sign bit is added, so a value of 1 becomes
        // Integer.MIN_VALUE + 1.
        this.result = i | Integer.MIN_VALUE;
        return this.flowBuilder.await(0L, this);
    }
}
