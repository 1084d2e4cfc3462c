package app.payment;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import lt.sollevo.eepildymas.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final h.h_2 dialog;
    public final Ref.ObjectRef job;
    public final Order order;

    public DialogShowListener(h.h_2 appDialog, Ref.ObjectRef job, MainActivity activity, Order order) {
        this.dialog = appDialog;
        this.job = job;
        this.activity = activity;
        this.order = order;
    }

    /**
     * Buttons are wired after the dialog is shown, so they use the live dialog views.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
        h.h_2 appDialog = this.dialog;
        Intrinsics.checkNotNullParameter(appDialog, "$dlg");
        Ref.ObjectRef job = this.job;
        Intrinsics.checkNotNullParameter(job, "$job");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Order order = this.order;
        Intrinsics.checkNotNullParameter(order, "$o");
        h.f_2 dialogBinding = appDialog.f;
        // Both listeners receive the same job holder and read it when clicked, so a job assigned
        // after this point can still be cancelled.
        dialogBinding.k.setOnClickListener(new CancelPayClickListener(appDialog, job, activity, order));
        dialogBinding.o.setOnClickListener(new CancelAutoSendListener(job, appDialog, activity));
    }
}
