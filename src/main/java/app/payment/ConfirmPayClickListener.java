/*
 * Confirms a purchase from a dialog. If the activity is not already busy, it marks it busy,
 * disables the pay button and launches CreateOrder for the chosen product and email in the
 * activity's lifecycle scope. The busy flag is set before the launch and is not cleared here, so
 * whatever finishes the order must reset it before another payment can start.
 */
package app.payment;

import android.content.DialogInterface;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import lt.sollevo.eepildymas.MainActivity;

public final class ConfirmPayClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String email;
    public final Product product;

    public ConfirmPayClickListener(MainActivity activity, Product product, String email) {
        this.activity = activity;
        this.product = product;
        this.email = email;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String email = this.email;
        Intrinsics.checkNotNullParameter(email, "$email");
        // Guards against double taps: a second confirm while an order is under way does nothing.
        if (activity.isBusy) {
            return;
        }
        activity.isBusy = true;
        View btnPay =
                activity.btnPay;
        if (btnPay != null) {
            btnPay.setEnabled(false);
            // The coroutine is tied to the activity's lifecycle and is cancelled when the activity
            // is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> CreateOrderKt.CreateOrder(activity, this.product, email, continuation));
        } else {
            // An unset btnPay throws here, and by this point isBusy has already been set to true.
            Intrinsics.throwUninitializedPropertyAccessException("btnPay");
            throw null;
        }
    }
}
