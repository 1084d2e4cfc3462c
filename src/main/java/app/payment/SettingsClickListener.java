/*
 * Dialog button handler with three behaviors chosen by kind. Kind 0 removes the saved "apiBase" so
 * the built-in server address applies again, then reloads products. Kind 1 removes "manualSubId"
 * so no SIM is forced any more, then refreshes SIM state and renders pending orders again. Any
 * other kind opens the system screen showing this app's details, where its permissions can be
 * changed. Kinds 0 and 1 throw if activity.prefs is unset.
 */
package app.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import lt.sollevo.eepildymas.MainActivity;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * 0 resets the server address, 1 clears the manual SIM choice, and any other value opens the
     * app details screen.
     */
    public final int kind;

    public SettingsClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MainActivity activity0 = this.activity;
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(activity0, "this$0");
                SharedPreferences prefs =
                        activity0.prefs;
                if (prefs != null) {
                    // Removing the key, instead of writing a value, lets the getString default in
                    // ApiBaseLongClickListener apply on the next read.
                    prefs.edit().remove("apiBase").apply();
                    activity0.loadProducts();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            }
            case 1: {
                MainActivity activity1 = this.activity;
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                SharedPreferences prefs =
                        activity1.prefs;
                if (prefs != null) {
                    prefs.edit().remove("manualSubId").apply();
                    activity1.refreshSimState();
                    activity1.renderPending();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            }
            default: {
                MainActivity activity2 = this.activity;
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // The Uri built from parts has the form package:<this app's package name>, which
                // is how this settings action is told which app to show.
                activity2.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts
                        ("package", activity2.getPackageName(), null)));
                return;
            }
        }
    }
}
