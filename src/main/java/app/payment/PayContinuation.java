/*
 * Suspension frame used by MainActivity.refreshOrder: it keeps the resume result, a state label
 * and fields for an activity and an order, and when resumed re-enters refreshOrder with a null
 * order and itself as continuation.
 */
package app.payment;

import lt.sollevo.eepildymas.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PayContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public MainActivity activity;
    public Order order;
    public final MainActivity owner;

    public PayContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.owner = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the continuation as resumed for the suspend function's state machine
        this.state |= Integer.MIN_VALUE;
        return this.owner.refreshOrder(null, this);
    }
}
