/*
 * Click handler that stops a scheduled automatic send: it cancels the coroutine Job held in a
 * shared Ref.ObjectRef, closes the dialog and logs the cancellation to the activity.
 */
package app.payment;

import android.view.View;

import lt.sollevo.eepildymas.MainActivity;

import android.app.Dialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

public final class CancelAutoSendListener implements View.OnClickListener {
    /**
     * Shared holder rather than a Job, so a Job stored into it after this listener was built is
     * still the one cancelled.
     */
    public final Ref.ObjectRef jobRef;
    public final Dialog dialog;
    public final MainActivity activity;

    public CancelAutoSendListener(Ref.ObjectRef objectRef, Dialog dialog, MainActivity mainActivity) {
        this.jobRef = objectRef;
        this.dialog = dialog;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        String[] strArr = MainActivity.REQUIRED_PERMISSIONS;
        Ref.ObjectRef objectRef = this.jobRef;
        Intrinsics.checkNotNullParameter(objectRef, "$job");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dlg");
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Job job = (Job) objectRef.element;
        // A null element means no send was started; the dialog still closes and the message is
        // still logged.
        if (job != null) {
            job.cancel(null);
        }
        dialog.dismiss();
        mainActivity.logMsg("⏸ Automatinis siuntimas atšauktas.");
    }
}
