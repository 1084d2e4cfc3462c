/*
 * Holds suspension state for ShopClient.fetchOrder: the order and the resumed value are kept
 * between suspensions, and resuming calls fetchOrder again with this object.
 */
package app.payment;

import app.shop.ShopClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OrderContinuation extends ContinuationImpl {
    public int result;
    public Order order;
    public Object state;
    public final ShopClient client;

    public OrderContinuation(ShopClient shopClient, Continuation continuation) {
        super(continuation);
        this.client = shopClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.state = obj;
        // Sets the sign bit of result as a flag and keeps its other bits.
        this.result |= Integer.MIN_VALUE;
        return this.client.fetchOrder(null, this);
    }
}
