/*
 * Counts down five seconds in the dialog's message. If the dialog is still open afterwards, it
 * closes it and activates the order.
 */
package app.payment

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.delay
import lt.sollevo.eepildymas.MainActivity

internal suspend fun SmsCountdown(dialog: AlertDialog, order: Order, sim: SimInfo, activity: MainActivity) {
    for (i in 5 downTo 1) {
        val msg = "Kuponas bus išsiųstas į EE (SMS į ${order.smsTo}) iš:\n" +
                "${sim.displayName()}\n\nPo $i s…"
        dialog.setMessage(msg)
        delay(1000)
    }
    // A dialog that was closed during the countdown stops the activation.
    if (dialog.isShowing) {
        dialog.dismiss()
        // Susirandam saugykloje esančią užsakymo kopiją, jei ji yra.
        val live = activity.store.findOrder(order.orderId) ?: order
        activity.activate(live, true)
    }
}
