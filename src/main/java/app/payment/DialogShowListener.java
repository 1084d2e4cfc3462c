/*
 * Once the payment progress dialog is shown, replaces its positive and negative button handlers
 * with CancelPayClickListener and CancelAutoSendListener. Both receive the same job box, dialog,
 * activity and order. Setting the handlers on the button views, not through the builder, stops the
 * dialog from closing on its own when a button is tapped, so each listener decides when to dismiss
 * it.
 */
package app.payment;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import lt.sollevo.eepildymas.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final Ref.ObjectRef job;
    public final Order order;

    public DialogShowListener(AlertDialog appDialog, Ref.ObjectRef job, MainActivity activity, Order order) {
        this.dialog = appDialog;
        this.job = job;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
        AlertDialog appDialog = this.dialog;
        Intrinsics.checkNotNullParameter(appDialog, "$dlg");
        Ref.ObjectRef job = this.job;
        Intrinsics.checkNotNullParameter(job, "$job");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Order order = this.order;
        Intrinsics.checkNotNullParameter(order, "$o");
        // getButton returns null until the dialog is shown, which is why this work runs in onShow.
        appDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CancelPayClickListener(appDialog, job, activity, order));
        appDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelAutoSendListener(job, appDialog, activity));
    }
}
