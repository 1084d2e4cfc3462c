/*
 * Holds suspension state for ShopClient.createOrder: the product and the resumed value are kept
 * across suspensions. Resuming calls createOrder with null arguments and passes this object, which
 * carries the saved product.
 */
package app.payment;

import app.shop.ShopClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProductContinuation extends ContinuationImpl {
    public int result;
    public Product product;
    public Object state;
    public final ShopClient client;

    public ProductContinuation(ShopClient shopClient, Continuation continuation) {
        super(continuation);
        this.client = shopClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.state = obj;
        // Sets the sign bit while keeping the lower bits of result.
        this.result |= Integer.MIN_VALUE;
        return this.client.createOrder(null, null, null, this);
    }
}
