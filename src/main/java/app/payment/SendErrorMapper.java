/*
 * Turns an order still marked "sending" into a copy marked "unknown" with a message asking the
 * user to check for an incoming reply; any other order is returned as it is.
 */
package app.payment;

import java.util.function.UnaryOperator;

import kotlin.jvm.internal.Intrinsics;

public final class SendErrorMapper implements UnaryOperator {
    @Override
    public final Object apply(Object obj) {
        Order order = (Order) obj;
        Intrinsics.checkNotNullParameter(order, "it");
        return Intrinsics.areEqual(order.activation, "sending") ? Order.copy(order, null, null, null, null, null, 0L, "unknown", "Siuntimas nutrūko – patikrinkite, ar atėjo EE žinutė", 4095) : order;
    }
}
