package lt.sollevo.eepildymas

import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import app.payment.copy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BuyTest {
    @Test
    fun productsLoadWithStockAndSavedChoice() = TestShop().use { shop ->
        settings().edit().putString("product", "ee20").commit()
        val activity = launch(shop.url)
        assertEquals(3, activity.rgProducts.childCount)
        assertTrue(activity.radio(1).isChecked)
        // The product without stock is shown disabled, with its label ending in the suffix checked
        // here.
        assertFalse(activity.radio(2).isEnabled)
        assertTrue(activity.radio(2).text.endsWith("(šiuo metu nėra)"))
        assertEquals("+370 600 00000", activity.supportPhone)
    }

    @Test
    fun unreachableShopShowsTheError() {
        // No shop answers at this address, so the products state text is expected to begin with
        // the connection error.
        val activity = launch("http://127.0.0.1:9")
        assertTrue(activity.tvProductsState.text.startsWith("⚠ Nepavyko susisiekti su parduotuve"))
    }

    @Test
    fun payChecksProductAndEmail() = TestShop().use { shop ->
        val activity = launch(shop.url)
        // Both the radio and the group are cleared so that no product is selected; pay then only
        // shows a toast. With a product chosen but a bad address, the error goes on etEmail
        // instead.
        activity.radio(0).isChecked = false
        activity.rgProducts.clearCheck()
        activity.btnPay.performClick()
        assertEquals("Pasirinkite papildymą", ShadowToast.getTextOfLatestToast())
        activity.radio(0).isChecked = true
        activity.etEmail.setText("not-an-email")
        activity.btnPay.performClick()
        assertEquals("Įveskite el. paštą", activity.etEmail.error)
    }

    @Test
    fun payCreatesOrderAndOpensPaymentPage() = TestShop().use { shop ->
        val activity = launch(shop.url)
        activity.radio(0).isChecked = true
        activity.etEmail.setText("buyer@example.com")
        activity.btnPay.performClick()
        val confirm = latestDialog()

        // The confirm dialog's title joins the product and the price, and its message carries the
        // notice that the matching SIM is missing.
        assertEquals("EE £10 – 12.50 €", confirm.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("EE kortelė šiame telefone nerasta"))
        confirm.getButton(BUTTON_POSITIVE).performClick()
        // Confirming creates the order, which is stored as pending. The request the shop saw
        // carries the email and the product id.
        waitUntil { activity.activeOrderId != null && activity.btnPay.isEnabled }
        val id = activity.activeOrderId!!
        assertEquals("pending", activity.store.findOrder(id)!!.status)
        val remote = shop.bank(id)
        assertTrue(remote.contains("\"email\":\"buyer@example.com\"") && remote.contains("\"product\":\"ee10\""))
        // The payment page opens as ACTION_VIEW on shop.url/pay/<id>, and btnPayAgain opens the
        // same address again.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("${shop.url}/pay/$id", page.dataString)
        activity.findViewById<View>(R.id.btnPayAgain).performClick()
        assertEquals("${shop.url}/pay/$id", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun shopErrorOnPayShowsItsMessage() {
        val shop = TestShop()
        val activity = launch(shop.url)
        // The shop is closed after the products have loaded, so the create call fails: the dialog
        // shows the connection error and no order becomes active.
        shop.close()
        activity.radio(0).isChecked = true
        activity.etEmail.setText("buyer@example.com")
        activity.btnPay.performClick()
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        waitUntil { activity.btnPay.isEnabled }
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("Nepavyko susisiekti"))
        assertNull(activity.activeOrderId)
    }

    @Test
    fun returnLinkActivatesOnlyStoredOrders() = TestShop().use { shop ->
        val controller = start(shop.url)
        val activity = controller.get()
        val id = buy(activity)
        activity.activeOrderId = null
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("eepildymas://order/nope")))
        assertNull(activity.activeOrderId)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("eepildymas://order/$id")))
        assertEquals(id, activity.activeOrderId)
    }

    @Test
    fun pollingFollowsTheShopsStatus() = TestShop().use { shop ->
        val activity = launch(shop.url)
        val status = activity.findViewById<TextView>(R.id.tvOrderStatus)
        val support = activity.findViewById<TextView>(R.id.tvSupport)
        val refresh = activity.findViewById<View>(R.id.btnRefresh)
        // poll changes the order on the shop side with bank(id, action), presses refresh, then
        // waits for the status text to begin with expected.
        fun poll(action: String, expected: String) {
            shop.bank(activity.activeOrderId!!, action)
            refresh.performClick()
            waitUntil { status.text.startsWith(expected) }
        }
        buy(activity)
        assertTrue(status.text.startsWith("⏳ Laukiama apmokėjimo"))
        poll("pay", "✅ Apmokėta")
        val coupon = activity.findViewById<TextView>(R.id.tvCoupon)
        // After payment, the coupon is shown in groups of four digits.
        assertEquals("4012 0000 1111 2221", coupon.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvLog).text.contains("Mokėjimas gautas"))
        // The order is marked as already sent (sentAt 5) and then polled again; the shop hands a
        // new coupon. The order's sentAt is 0 afterwards, so a changed coupon resets the sent
        // state.
        activity.store.saveOrder(activity.findPendingOrder()!!.copy(sentAt = 5L, activation = "sent"))
        poll("pay", "✅ Apmokėta")
        waitUntil { coupon.text.toString() == "4012 0000 1111 3332" }

        assertEquals(0L, activity.findPendingOrder()!!.sentAt)
        // Tapping the coupon copies it to the clipboard without spaces.
        coupon.performClick()
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("401200001111333 2".replace(" ", ""), clip.getItemAt(0).text)
        // Refund and expiry each set their own status text, and support stays hidden. The second
        // order bought after that gets the warning status instead, and support then becomes
        // visible.
        poll("refund", "Pinigai grąžinti.")
        poll("expire", "Užsakymas neapmokėtas")
        assertEquals(View.GONE, support.visibility)
        buy(activity)
        poll("pay", "✅ Apmokėta")
        buy(activity)
        poll("pay", "⚠ Mokėjimas gautas, bet kuponai")

        assertEquals(View.VISIBLE, support.visibility)
    }

    @Test
    fun logoLongPressEditsTheServerAddress() = TestShop().use { shop ->
        val activity = launch("http://127.0.0.1:9")
        // A long press on the logo opens an address editor filled with the current base address;
        // the EditText sits inside two FrameLayouts in the dialog's custom area.
        activity.findViewById<View>(R.id.tvLogo).performLongClick()
        val edit = (latestDialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as FrameLayout).getChildAt(0) as EditText
        assertEquals("http://127.0.0.1:9", edit.text.toString())
        // Spaces around the entered address are trimmed before it is saved as apiBase, and
        // products then load from the new shop.
        edit.setText(" ${shop.url} ")
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        waitUntil { activity.rgProducts.childCount == 3 }
        assertEquals(shop.url, settings().getString("apiBase", null))
        activity.findViewById<View>(R.id.tvLogo).performLongClick()
        // Neutral removes apiBase from the settings.
        latestDialog().getButton(BUTTON_NEUTRAL).performClick()
        waitUntil { settings().getString("apiBase", null) == null }

    }
}
