package app.payment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import lt.sollevo.eepildymas.MainActivity

/**
 * Coroutine body that keeps the state of unfinished orders up to date while [MainActivity] is running.
 */
internal class PaymentPollLoop(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Re-check every unfinished order from the last two days once before polling starts
        val recentOrders = activity.store.orders
            .sortedBy { it.createdAt }
            .filter { order ->
                (order.status == "pending" || order.status == "expired" || order.status == "paid_no_stock") &&
                    System.currentTimeMillis() - order.createdAt < 172800000L
            }
        // Runs oldest first, because of the sort by creation time.
        for (order in recentOrders) {
            activity.refreshOrder(order)
        }

        while (scope.isActive) {
            // Poll fast during the first hour of a pending order, slowly afterwards
            val pendingOrder = activity.findPendingOrder()
            // 10 s applies when nothing is pending or the order has another status. A pending
            // order two hours old gets 30 s.
            var interval = 10000L
            if (pendingOrder != null) {
                if (pendingOrder.status == "pending" && System.currentTimeMillis() - pendingOrder.createdAt < 3600000L) {
                    interval = 4000L
                } else if (pendingOrder.status == "pending" || pendingOrder.status == "paid_no_stock") {
                    interval = 30000L
                }
            }
            // The delay is cancellable, so cancelling the scope also ends the loop here.
            delay(interval)

            // Looked up again after the wait, since the order may have changed meanwhile.
            val currentOrder = activity.findPendingOrder()
            if (currentOrder != null && (currentOrder.status == "pending" || currentOrder.status == "paid_no_stock")) {
                activity.refreshOrder(currentOrder)
            }
        }
    }
}
