/*
 * Suspension frame used by MainActivity.sendCouponSms: it keeps the resume result, a state label,
 * and fields for an activity, an order and an EeReplyWaiter. When resumed it records the result
 * and re-enters sendCouponSms with itself as the continuation.
 */
package app.payment;

import lt.sollevo.eepildymas.MainActivity;

import app.data.EeReplyWaiter;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public Object result;
    public int state;

    public final MainActivity owner;
    public MainActivity activity;
    public Order order;
    public EeReplyWaiter payload;

    public RefreshContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.owner = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the continuation as resumed for the suspend function's state machine
        this.state |= Integer.MIN_VALUE;
        // The two null arguments come with this frame instead of fresh values.
        return this.owner.sendCouponSms(null, null, this);
    }
}
