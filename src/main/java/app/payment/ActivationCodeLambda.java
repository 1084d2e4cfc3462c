package app.payment;

import internal.Intrinsics;
import internal.Lambda;
import functions.Transform;

/**
 * Single shared instance that maps a SimInfo to its display name. Arity is 1 for its single
 * argument.
 */
public final class ActivationCodeLambda extends Lambda implements Transform {
    public static final ActivationCodeLambda INSTANCE = new ActivationCodeLambda(1);

    @Override
    public final Object transform(Object obj) {
        SimInfo simInfo2 = (SimInfo) obj;
        Intrinsics.checkNotNullParameter(simInfo2, "it");
        return simInfo2.displayName();
    }

    public ActivationCodeLambda(int arity) {
        super(arity);
    }
}
