/*
 * Holds suspension state for ShopClient.fetchProducts, keeping only the resumed value and a flag
 * word; resuming calls fetchProducts with this object.
 */
package app.payment;

import app.shop.ShopClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public int result;
    public Object state;
    public final ShopClient client;

    public ResultContinuation(ShopClient shopClient, Continuation continuation) {
        super(continuation);
        this.client = shopClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.state = obj;
        // The sign bit is OR-ed in, so repeated resumes leave the flag unchanged.
        this.result |= Integer.MIN_VALUE;
        return this.client.fetchProducts(this);
    }
}
