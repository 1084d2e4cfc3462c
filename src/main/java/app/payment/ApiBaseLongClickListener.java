/*
 * On long press, opens a dialog for editing the server base address kept under the "apiBase"
 * preference. The text field starts with the saved value, or with the built-in default when
 * nothing is saved. Save goes through DialogClickListener kind 0, which trims and stores the text
 * and then reloads products. The neutral button goes through SettingsClickListener kind 0, which
 * removes the key so the default applies again, and cancel just closes the dialog.
 */
package app.payment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import lt.sollevo.eepildymas.MainActivity;

public final class ApiBaseLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public ApiBaseLongClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onLongClick(View it) {
        String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        EditText et = new EditText(activity);
        SharedPreferences prefs =
                activity.prefs;
        // activity.prefs must already be set; if it is null the method throws instead of showing
        // the dialog.
        if (prefs != null) {
            String currentApiBase = prefs.getString("apiBase", "https://api.topup-server.example");
            et.setText(currentApiBase);
            et.setSingleLine();
            // Converts 20 dp to pixels; on a screen of density 2.0 this gives 40 px at the sides
            // and 20 px at the top.
            int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Serverio adresas");
            FrameLayout wrap = new FrameLayout(activity);
            wrap.setPadding(pad, pad / 2, pad, 0);
            wrap.addView(et);
            builder.setView(wrap);
            builder.setPositiveButton("Išsaugoti", new DialogClickListener(activity, et, 0));
            SettingsClickListener resetListener = new SettingsClickListener(activity, 0);
            builder.setNeutralButton("Numatytasis", resetListener);
            builder.setNegativeButton("Atšaukti", null);
            builder.show();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        throw null;
    }
}
