/*
 * One-shot receiver for the outcome of a sent SMS. On the first broadcast it unregisters itself,
 * turns the result code into null for success or into an error text for the user, and resumes the
 * waiting coroutine with that value.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.SimManager;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class SmsSentReceiver extends BroadcastReceiver {
    public final CancellableContinuation callback;
    public final SimManager contextHolder;

    public SmsSentReceiver(SimManager contextHolder, CancellableContinuation callback) {
        this.contextHolder = contextHolder;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String error = null;
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            // Unregistering first makes the receiver fire once; any failure here, for example when
            // it was already removed, is ignored so the result is still delivered.
            this.contextHolder.appContext.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
        int resultCode = getResultCode();
        // Codes 1 to 4 are SmsManager's generic failure, radio off, null PDU and no service, each
        // with a fixed text; any other code that is not OK is reported with its number, so 5 gives
        // the prefix followed by 5.
        if (resultCode != -1) { // -1 is Activity.RESULT_OK
            if (resultCode == 1) {
                error = "SMS neišėjo (kortelė apribota arba nėra ryšio)";
            } else if (resultCode == 2) {
                error = "įjungtas lėktuvo režimas arba išjungta kortelė";
            } else if (resultCode == 3) {
                error = "telefono SMS klaida";
            } else if (resultCode != 4) {
                error = "klaidos kodas " + getResultCode();
            } else {
                error = "nėra ryšio – patikrinkite, ar EE kortelė prisijungusi prie tinklo";
            }
        }

        // Deliver the error (or null for success) to the original caller, if it is still waiting
        CancellableContinuation continuation = this.callback;
        // The continuation may already be cancelled or resumed, and resuming it a second time
        // would throw, so it is checked first.
        if (continuation.isActive()) {
            continuation.resumeWith(error);
        }
    }
}
