/*
 * Dialog button handler whose behavior is chosen by kind, with payload carrying the data for that
 * kind. Kind 0 saves the trimmed text of an EditText as the "apiBase" preference and reloads
 * products. Kind 1 receives the SIM list and the tapped index: a SIM that passes isEeSim is stored
 * at once as "manualSubId", and any other SIM opens a confirmation dialog whose yes button is a
 * new kind 2 listener. Kind 2 stores the given SimInfo's subId the same way. Each stored choice is
 * followed by refreshSimState and renderPending so the screen shows it, and every branch throws if
 * activity.prefs is unset.
 */
package app.payment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import lt.sollevo.eepildymas.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * 0 saves the server address, 1 picks from the SIM list, and any other value saves a SIM the
     * user has confirmed.
     */
    public final int kind;
    /**
     * An EditText for kind 0, a List of SimInfo for kind 1 and a SimInfo for kind 2; the cast in
     * onClick must match kind.
     */
    public final Object payload;

    public DialogClickListener(MainActivity mainActivity, Object payload, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.payload = payload;
    }

    /**
     * Constructor for the SIM picker; the list order must match the items shown in the dialog,
     * because which indexes into it.
     */
    public DialogClickListener(List sims, MainActivity activity) {
        this.kind = 1;
        this.payload = sims;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                MainActivity activity0 = this.activity;
                Intrinsics.checkNotNullParameter(activity0, "this$0");
                EditText editText = (EditText) this.payload;
                Intrinsics.checkNotNullParameter(editText, "$et");
                SharedPreferences prefs =
                        activity0.prefs;
                if (prefs != null) {
                    // Surrounding spaces are removed before saving, and an empty field stores an
                    // empty string rather than removing the key.
                    prefs.edit().putString("apiBase", StringsKt.trim(editText.getText().toString()).toString()).apply();
                    activity0.loadProducts();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            }
            case 1: {
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                List sims = (List) this.payload;
                MainActivity activity1 = this.activity;
                Intrinsics.checkNotNullParameter(sims, "$sims");
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                // which is the index of the tapped item in the list dialog and must lie within
                // sims, or get throws.
                SimInfo simInfo = (SimInfo) sims.get(which);
                if (simInfo.isEeSim()) {
                    SharedPreferences prefs =
                            activity1.prefs;
                    if (prefs != null) {
                        // apply writes to disk in the background but updates the in-memory value
                        // at once, so refreshSimState already sees the new subId.
                        prefs.edit().putInt("manualSubId", simInfo.subId).apply();
                        activity1.refreshSimState();
                        activity1.renderPending();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                // Not recognised as EE: ask the user to confirm before using this SIM
                AlertDialog.Builder builder = new AlertDialog.Builder(activity1);
                builder.setTitle("Ar tikrai tai EE kortelė?");
                builder.setMessage(simInfo.displayName() + " neatpažinta kaip EE kortelė. Kuponas tinka TIK EE kortelei – išsiuntus iš kitos, jis gali būti prarastas.");
                // Kind 2 carries this SimInfo, so confirming saves the same subId as the direct
                // path above.
                builder.setPositiveButton("Taip, tai EE", new DialogClickListener(activity1, simInfo, 2));
                builder.setNegativeButton("Ne", null);
                builder.show();
                return;
            }
            default: {
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                MainActivity activity2 = this.activity;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                SimInfo simInfo2 = (SimInfo) this.payload;
                Intrinsics.checkNotNullParameter(simInfo2, "$s");
                SharedPreferences prefs =
                        activity2.prefs;
                if (prefs != null) {
                    prefs.edit().putInt("manualSubId", simInfo2.subId).apply();
                    activity2.refreshSimState();
                    activity2.renderPending();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            }
        }
    }
}
