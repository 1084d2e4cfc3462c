package app.payment

import android.os.Build
import androidx.appcompat.app.AlertDialog
import lt.sollevo.eepildymas.MainActivity

// --- API veiksmai -------------------------------------------------------------

internal suspend fun MainActivity.CreateOrder(product: Product, simName: String) {
    try {
        logMessage("🛒 Kuriamas užsakymas…")
        val device = Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE
        val order = rateLimiter.createOrder(product, simName, device)
        // Stored before becoming active and before the payment page opens.
        store.saveOrder(order)
        activeOrderId = order.orderId
        logMessage("💳 Užsakymas $activeOrderId. Atidaromas apmokėjimas…")
        refreshOrderView()
        openUrl(order.payUrl)
    } catch (e: ShopDelegate) {
        logMessage("❌ ${e.message}")
        AlertDialog.Builder(this@MainActivity)
            .setMessage(e.message)
            .setPositiveButton("Gerai", null)
            .show()
        // Only ShopDelegate is handled here; other exceptions propagate.
        observeSims()
    } finally {
        // Runs on every outcome, so the pay button is always re-enabled.
        isBusy = false
        btnPay.isEnabled = true
    }
}
