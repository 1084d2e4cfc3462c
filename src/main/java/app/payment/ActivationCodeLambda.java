/*
 * Single-argument function that takes a SimInfo and returns its displayName(); the shared INSTANCE
 * is reused, and a null argument fails the not-null check.
 */
package app.payment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivationCodeLambda extends Lambda implements Function1 {
    public static final ActivationCodeLambda INSTANCE = new ActivationCodeLambda(1);

    @Override
    public final Object invoke(Object obj) {
        SimInfo simInfo2 = (SimInfo) obj;
        Intrinsics.checkNotNullParameter(simInfo2, "it");
        return simInfo2.displayName();
    }

    public ActivationCodeLambda(int arity) {
        super(arity);
    }
}
