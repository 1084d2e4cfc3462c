package lt.sollevo.eepildymas

import android.content.Context
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Runs stubs/ShopServer.java, the shop stand-in, on a free port of 127.0.0.1; [bank] is the test's own call. */
class TestShop : AutoCloseable {
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/ShopServer.java", "0")
        .redirectErrorStream(true).start()
    val url: String = process.inputStream.bufferedReader().readLine().substringAfter("on ")

    /** POST /test/orders/{id}/{action} (pay, expire, refund) or GET /test/orders/{id} with an empty action. */
    fun bank(orderId: String, action: String = ""): String {
        val c = URL("$url/test/orders/$orderId" + if (action.isEmpty()) "" else "/$action").openConnection() as HttpURLConnection
        if (action.isNotEmpty()) c.requestMethod = "POST"
        return c.inputStream.bufferedReader().readText()
    }

    override fun close() = process.destroy()
}

/** Runs the main looper until [done] holds, while Dispatchers.IO work finishes; fails after about 10 s. */
fun waitUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not reached")
}

fun settings() = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

/** Starts MainActivity against [apiBase] as a buyer's phone would, and waits for the product list. */
fun start(apiBase: String): ActivityController<MainActivity> {
    settings().edit().putString("apiBase", apiBase).commit()
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    waitUntil { activity.products.isNotEmpty() || activity.tvProductsState.text.isNotEmpty() }
    return controller
}

fun launch(apiBase: String): MainActivity = start(apiBase).get()

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun MainActivity.radio(i: Int) = rgProducts.getChildAt(i) as RadioButton

/** Buys the first product with a valid e-mail up to the payment page; returns the new order's id. */
fun buy(activity: MainActivity): String {
    activity.activeOrderId = null
    activity.radio(0).isChecked = true
    activity.etEmail.setText(" buyer@example.com ")
    activity.btnPay.performClick()
    latestDialog().getButton(BUTTON_POSITIVE).performClick()
    waitUntil { activity.activeOrderId != null && activity.btnPay.isEnabled }
    return activity.activeOrderId!!
}
