/*
 * Creates an order for the product and SIM, saves it, marks it active, shows it as pending and
 * opens its payment URL. If an ApiException is thrown, it logs and shows the message in a dialog,
 * then reloads the products.
 */
package app.payment

import android.os.Build
import androidx.appcompat.app.AlertDialog
import lt.sollevo.eepildymas.MainActivity

// --- API veiksmai -------------------------------------------------------------

internal suspend fun MainActivity.CreateOrder(product: Product, simName: String) {
    try {
        logMsg("🛒 Kuriamas užsakymas…")
        // For example, "Manufacturer Model / Android 14".
        val device = Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE
        val order = rateLimiter.createOrder(product, simName, device)
        store.saveOrder(order)
        activeOrderId = order.orderId
        logMsg("💳 Užsakymas $activeOrderId. Atidaromas apmokėjimas…")
        renderPending()
        openUrl(order.payUrl)
    } catch (e: ApiException) {
        logMsg("❌ ${e.message}")
        AlertDialog.Builder(this)
            .setMessage(e.message)
            .setPositiveButton("Gerai", null)
            .show()
        loadProducts()
    } finally {
        isBusy = false
        btnPay.isEnabled = true
    }
}
