/*
 * Dialog button handler for one order, with behavior chosen by kind. Kind 0 opens the messaging
 * app with the order's recipient and text filled in. Unless the order is already "ok", it also
 * records the order as sent by hand, saves it, reports the result and renders again. Kind 1 asks
 * the activity to activate the order again. Any other kind, including the 2 set by the
 * two-argument constructor, marks the order "ok" as confirmed by the user, saves it, reports it
 * and renders again.
 */
package app.payment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.emoji.OrderStore;
import kotlin.jvm.internal.Intrinsics;
import lt.sollevo.eepildymas.MainActivity;

public final class SmsOrderClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Order order;
    public final int kind;

    /**
     * Sets kind to 2, which leads to the user-confirmation branch.
     */
    public SmsOrderClickListener(MainActivity activity, Order order) {
        this.kind = 2;
        this.order = order;
        this.activity = activity;
    }

    public SmsOrderClickListener(MainActivity activity, Order order, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MainActivity activity0 = this.activity;
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(activity0, "this$0");
                Order order = this.order;
                Intrinsics.checkNotNullParameter(order, "$o");
                try {
                    // SENDTO with an smsto: URI only opens a message draft; nothing is sent until
                    // the user sends it from there.
                    activity0.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" +
                            order.smsTo)).putExtra("sms_body", order.smsText));
                    // An order already marked "ok" is not changed back to "manual".
                    if (!Intrinsics.areEqual(order.activation, "ok")) {
                        long sl = order.sentAt;
                        // Keeps the first send time: when sentAt is 0 or less the current time is
                        // used, otherwise the earlier value stays, so repeated manual sends do not
                        // move it.
                        Order copy = Order.copy(order, null, null, null, null, null, sl <= 0 ? System.currentTimeMillis() : sl, "manual"
                                , null, 10239);
                        OrderStore store =
                                activity0.store;
                        if (store != null) {
                            store.saveOrder(copy);
                            activity0.reportResult(copy, "manual", "");
                            activity0.renderPending();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                    }
                } catch (ActivityNotFoundException caught) {
                    activity0.toast("Nerasta žinučių programėlė");
                }
                return;
            }
            default: {
                MainActivity activity2 = this.activity;
                Order order3 = this.order;
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(order3, "$o");
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // The message field gets the order's own reply, or a fixed confirmation text when
                // the reply is empty.
                Order copy = Order.copy(order3, null, null, null, null, null, 0L, "ok", order3.
                        reply.length() == 0 ? "Patvirtino klientas" : order3.reply, 4095);
                OrderStore store =
                        activity2.store;
                if (store != null) {
                    store.saveOrder(copy);
                    activity2.reportResult(copy, "ok", "Patvirtino klientas");
                    activity2.renderPending();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
            }
            // Placed after default in the source, but switch matches by value, so kind 1 still
            // comes here.
            case 1: {
                MainActivity activity1 = this.activity;
                String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                Order order2 = this.order;
                Intrinsics.checkNotNullParameter(order2, "$o");
                activity1.activate(order2, true);
                return;
            }
        }
    }
}
