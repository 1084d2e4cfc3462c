/*
 * One click handler shared by several MainActivity buttons, with actionId choosing the action: 0
 * checks SMS permissions, 1 validates the chosen product and e-mail and asks to confirm payment,
 * and 2 and up act on the order returned by findPendingOrder. Each branch reads and writes
 * MainActivity fields directly, so the activity's views and prefs must be set before a click
 * arrives. Confirmed dialogs hand over to ConfirmPayClickListener or SmsOrderClickListener.
 */
package app.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Iterator;

import lt.sollevo.eepildymas.MainActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PaymentClickListener implements View.OnClickListener {
    /**
     * Chooses the switch branch; any value other than 0 to 5 falls to the default confirmation
     * branch.
     */
    public final int actionId;
    public final MainActivity activity;

    public PaymentClickListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionId;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0: {
                String[] strArr = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // With permissions granted the SIM picker opens at once; otherwise the launcher
                // asks for every entry of REQUIRED_PERMISSIONS and this click does nothing more.
                if (mainActivity.hasSmsPermissions()) {
                    mainActivity.showSimPicker();
                } else {
                    mainActivity.requestPerms.launch(MainActivity.REQUIRED_PERMISSIONS);
                }
                return; }
            case 1: {
                String[] strArr2 = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                RadioGroup radioGroup = mainActivity.rgProducts;
                // A null rgProducts throws UninitializedPropertyAccessException instead of
                // returning quietly.
                if (radioGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rgProducts");
                    throw null;
                }
                // With nothing checked the id is -1, findViewById returns null and product stays
                // null.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                Product product = null;
                if (radioButton != null) {
                    Iterator it = mainActivity.products.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        // The button's tag must equal a product's productId; the first match in
                        // products wins.
                        if (Intrinsics.areEqual(((Product) next).productId, radioButton.getTag())) {
                            product = (Product) next;
                            break;
                        }
                    }
                }
                // An unmatched or out-of-stock selection gets the same toast and stops before the
                // e-mail is read.
                if (product == null || !product.inStock) {
                    mainActivity.toast("Pasirinkite papildymą");
                    return;
                }
                EditText editText = mainActivity.etEmail;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etEmail");
                    throw null;
                }
                // The trimmed text is both validated and stored, so leading or trailing spaces
                // reach neither prefs nor the payment listener.
                String trim = StringsKt.trim(editText.getText().toString()).toString();
                // On an invalid address the field shows an error and takes focus, and no dialog
                // opens.
                if (!Patterns.EMAIL_ADDRESS.matcher(trim).matches()) {
                    EditText errorField = mainActivity.etEmail;
                    if (errorField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etEmail");
                        throw null;
                    }
                    errorField.setError("Įveskite el. paštą");
                    EditText focusField = mainActivity.etEmail;
                    if (focusField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etEmail");
                        throw null;
                    }
                    focusField.requestFocus();
                    return;
                }
                SharedPreferences sharedPreferences = mainActivity.prefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Saved with apply() before the user confirms, so e-mail and product persist even
                // if the dialog is cancelled.
                sharedPreferences.edit().putString("email", trim).putString("product", product.productId).apply();
                SimInfo simInfo = mainActivity.findSelectedSim();
                // When findSelectedSim returns null the message warns that the coupon must be sent
                // from another phone holding the EE card; otherwise it names the SIM to be used.
                String str = simInfo != null ? "Kuponas bus išsiųstas iš: ".concat(simInfo.displayName()) : "⚠ EE kortelė šiame telefone nerasta. Kuponą gausite, bet išsiųsti jį reikės iš telefono su EE kortele.";
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                String formatPrice = product.formatPrice();
                dialogBuilder.setTitle(product.title + " – " + formatPrice);
                dialogBuilder.setMessage("Atsidarys Paysera puslapis, kuriame pasirinksite savo banką.\n\n" + str);
                // Only the positive button continues the purchase, passing the product and trimmed
                // e-mail; the negative button just closes the dialog.
                dialogBuilder.setPositiveButton("Mokėti", new ConfirmPayClickListener(mainActivity, product, trim));
                dialogBuilder.setNegativeButton("Atšaukti", null);
                dialogBuilder.show();
                return; }
            case 2: {
                String[] strArr3 = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Branches 2 and up all begin with findPendingOrder and do nothing when it returns
                // null.
                Order findPendingOrder = mainActivity.findPendingOrder();
                if (findPendingOrder != null) {
                    mainActivity.activate(findPendingOrder, false);
                }
                return; }
            case 3: {
                String[] strArr4 = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Order findPendingOrder2 = mainActivity.findPendingOrder();
                if (findPendingOrder2 != null) {
                    // Reopens the stored payUrl of the found order.
                    mainActivity.openUrl(findPendingOrder2.payUrl);
                }
                return; }
            case 4: {
                String[] strArr5 = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Order findPendingOrder3 = mainActivity.findPendingOrder();
                // The SMS dialog shows only for an order that canSendSms accepts: status "paid"
                // and a non-empty coupon.
                if (findPendingOrder3 == null || !findPendingOrder3.canSendSms()) {
                    return;
                }
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(mainActivity);
                dialogBuilder2.setTitle("Siųsti SMS patiems");
                // Recipient and text are shown so the user can check them before the messaging app
                // opens, along with a reminder to pick the EE card on dual-SIM phones.
                dialogBuilder2.setMessage("Atsidarys žinučių programėlė su paruoštu tekstu.\n\nJei telefone dvi kortelės – BŪTINAI pasirinkite EE kortelę ir spauskite „Siųsti“.\n\nGavėjas: " + findPendingOrder3.smsTo + "\nTekstas: " + findPendingOrder3.smsText);
                // Action 0 is chosen here; the default branch builds SmsOrderClickListener with
                // its two-argument constructor instead.
                dialogBuilder2.setPositiveButton("Atidaryti", new SmsOrderClickListener(mainActivity, findPendingOrder3, 0));
                dialogBuilder2.setNegativeButton("Atšaukti", null);
                dialogBuilder2.show();
                return; }
            case 5: {
                String[] strArr6 = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Order findPendingOrder4 = mainActivity.findPendingOrder();
                if (findPendingOrder4 != null) {
                    String str2 = findPendingOrder4.coupon;
                    // An empty coupon is neither copied nor announced.
                    if (str2.length() == 0) {
                        return;
                    }
                    // Sets the coupon as the primary clip in plain text, replacing whatever the
                    // clipboard held.
                    mainActivity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("EE kuponas", str2));
                    mainActivity.toast("Kodas nukopijuotas");
                }
                return; }
            default: {
                String[] strArr7 = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Order findPendingOrder5 = mainActivity.findPendingOrder();
                if (findPendingOrder5 != null) {
                    // Asks the user to confirm that EE credited the top-up; only the positive
                    // answer hands the order to SmsOrderClickListener, and "no" just closes.
                    AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(mainActivity);
                    dialogBuilder3.setMessage("Ar EE patvirtino papildymą (atėjo žinutė arba pasikeitė balansas)?");
                    dialogBuilder3.setPositiveButton("Taip, papildyta", new SmsOrderClickListener(mainActivity, findPendingOrder5));
                    dialogBuilder3.setNegativeButton("Ne", null);
                    dialogBuilder3.show();
                }
                return; } }
    } }
