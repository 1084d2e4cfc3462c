/*
 * Handles the positive button of the payment progress dialog that DialogShowListener sets up. It
 * cancels the coroutine job held in the shared Ref box, if one has been stored there yet, closes
 * the dialog and asks the activity to activate the order again with the flag set to true.
 */
package app.payment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;
import lt.sollevo.eepildymas.MainActivity;

public final class CancelPayClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    /**
     * Mutable box shared with DialogShowListener and CancelAutoSendListener; its element is read
     * at click time, so a job stored after this listener was built is still seen.
     */
    public final Ref.ObjectRef job;
    public final Order order;

    public CancelPayClickListener(AlertDialog appDialog, Ref.ObjectRef job, MainActivity activity, Order order) {
        this.job = job;
        this.dialog = appDialog;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final void onClick(View it) {
        String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
        Ref.ObjectRef job = this.job;
        Intrinsics.checkNotNullParameter(job, "$job");
        AlertDialog appDialog = this.dialog;
        Intrinsics.checkNotNullParameter(appDialog, "$dlg");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Order order = this.order;
        Intrinsics.checkNotNullParameter(order, "$o");
        Job runningJob = (Job) job.element;
        if (runningJob != null) {
            // The job is asked to stop before the dialog closes and activation is started again
            // for the same order.
            runningJob.cancel(null);
        }
        appDialog.dismiss();
        activity.activate(order, true);
    }
}
