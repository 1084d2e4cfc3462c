/*
 * Selects an order when its view is tapped. It sets the order as the active order id, renders
 * pending orders again and scrolls the page back to the top, and it throws if the scroll view has
 * not been set.
 */
package app.payment;

import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;
import lt.sollevo.eepildymas.MainActivity;

public final class ShowOrderClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Order order;

    public ShowOrderClickListener(MainActivity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final void onClick(View view) {
        String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Order order = this.order;
        Intrinsics.checkNotNullParameter(order, "$o");
        // Set before renderPending, so the redraw uses the new selection.
        activity.activeOrderId = order.orderId;
        activity.renderPending();
        ScrollView scrollView = activity.scroll;
        if (scrollView != null) {
            // smoothScrollTo animates the move to the top instead of jumping.
            scrollView.smoothScrollTo(0, 0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("scroll");
            throw null;
        }
    }
}
