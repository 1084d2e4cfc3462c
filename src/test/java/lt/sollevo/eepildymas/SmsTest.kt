package lt.sollevo.eepildymas

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class SmsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = shadowOf(app).grantPermissions(*MainActivity.REQUIRED_PERMISSIONS)

    private fun sims(vararg sims: List<Any>) = shadowOf(app.getSystemService(SubscriptionManager::class.java))
        .setActiveSubscriptionInfos(*sims.map { (id, name, mcc, mnc) ->
            SubscriptionInfoBuilder.newBuilder().setId(id as Int).setSimSlotIndex(id - 1).setCarrierName(name as String)
                .setMcc(mcc as String).setMnc(mnc as String).buildSubscriptionInfo()
        }.toTypedArray())

    private val ee = listOf(1, "EE", "234", "30")
    private val tele2 = listOf(2, "Tele2", "246", "03")
    private fun simLine(a: MainActivity) = a.findViewById<TextView>(R.id.tvSim).text.toString()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun radio() = shadowOf(app.getSystemService(SmsManager::class.java).createForSubscriptionId(1))

    /** The radio reports the SMS sent with [code]. */
    private fun sent(code: Int) {
        waitUntil { radio().lastSentTextMessageParams != null }
        radio().lastSentTextMessageParams.sentIntent.send(app, code, null)
        idle()
    }

    /** The operator's reply SMS from [from], as a GSM deliver PDU in UCS-2. */
    private fun reply(from: String, text: String) {
        val body = text.toByteArray(Charsets.UTF_16BE)
        val digits = (from + if (from.length % 2 == 1) "F" else "").chunked(2).joinToString("") { it.reversed() }
        val hex = "0004%02X81%s000862121601000000%02X".format(from.length, digits, body.size)
        val pdu = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray() + body
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
        idle()
    }

    /** A paid order with a coupon, shown as the pending one. */
    private fun paid(shop: TestShop, activity: MainActivity): String {
        val id = buy(activity)
        shop.bank(id, "pay")
        activity.findViewById<View>(R.id.btnRefresh).performClick()
        waitUntil { activity.findPendingOrder()!!.canSendSms() }
        return id
    }

    @Test
    fun simStateAndPicker() {
        sims(ee, tele2)
        val activity = launch("http://127.0.0.1:9")
        assertEquals("✅ Kuponas bus siunčiamas iš: SIM 1 · EE", simLine(activity))
        sims(listOf(1, "ee", "", ""), listOf(2, "EE", "234", "33"))
        activity.refreshSimState()
        assertTrue(simLine(activity).startsWith("Rastos kelios EE kortelės"))
        sims(tele2, listOf(3, "Bite", "246", "02"))
        activity.refreshSimState()
        assertTrue(simLine(activity).contains("Telefone: SIM 2 · Tele2, SIM 3 · Bite"))
        activity.findViewById<View>(R.id.btnSim).performClick()
        val picker = latestDialog()
        picker.listView.performItemClick(null, 0, 0)
        idle()
        assertTrue(latestDialog() !== picker)
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, settings().getInt("manualSubId", -1))
        assertTrue(simLine(activity).startsWith("✅ Kuponas bus siunčiamas iš: SIM 2 · Tele2\n⚠ Pasirinkta rankiniu"))
        activity.findViewById<View>(R.id.btnSim).performClick()
        latestDialog().getButton(BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(-1, settings().getInt("manualSubId", -1))
        sims(ee, tele2, listOf(3, "EE", "234", "30"))
        activity.showSimPicker()
        latestDialog().listView.performItemClick(null, 2, 0)
        idle()
        assertEquals(3, settings().getInt("manualSubId", -1))
    }

    @Test
    fun refusedPermissionsOpenAppSettings() {
        shadowOf(app).denyPermissions(*MainActivity.REQUIRED_PERMISSIONS)
        val activity = launch("http://127.0.0.1:9")
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3) { -1 })
        idle()
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:lt.sollevo.eepildymas", settings.dataString)
    }

    @Test
    fun countdownSendsAfterFiveSecondsOnce() = TestShop().use { shop ->
        sims(ee)
        val activity = launch(shop.url)
        paid(shop, activity)
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        activity.findViewById<View>(R.id.btnRefresh).performClick()
        waitUntil { true }
        assertSame(dialog, ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(radio().lastSentTextMessageParams)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(
"150", radio().lastSentTextMessageParams.destinationAddress)
    }

    @Test
    fun countdownCanSendNowOrBeCancelled() = TestShop().use { shop ->
        sims(ee)
        val activity = launch(shop.url)
        paid(shop, activity)
        latestDialog().getButton(BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(radio().lastSentTextMessageParams)
        paid(shop, activity)
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        waitUntil { radio().lastSentTextMessageParams != null }
    }

    @Test
    fun sendWaitsForReplyAndReports() = TestShop().use { shop ->
        sims(ee)
        settings().edit().putInt("manualSubId", 1).commit()
        val activity = launch(shop.url)
        val id = buy(activity)
        shop.bank(id, "pay")
        activity.refreshSimState()
        sims()
        activity.findViewById<View>(R.id.btnRefresh).performClick()
        waitUntil { activity.findPendingOrder()!!.canSendSms() }
        sims(ee)
        activity.findViewById<View>(R.id.btnActivate).performClick()
        val sms = radio().also { waitUntil { it.lastSentTextMessageParams != null } }.lastSentTextMessageParams
        assertEquals("150" to activity.findPendingOrder()!!.coupon, sms.destinationAddress to sms.text)
        sent(Activity.RESULT_OK)
        waitUntil { activity.store.findOrder(id)!!.activation == "sent" }
        reply("999", "Top up of £10 failed")
        reply("150", "Your top up of £10 has been added. New balance £12.")

        waitUntil { activity.store.findOrder(id)!!.activation == "ok" && shop.bank(id).contains("\"activationStatus\":\"ok\"") }
        assertTrue(activity.findViewById<TextView>(R.id.tvOrderStatus).text.startsWith("🎉 Papildyta!\nEE: Your top up"))
    }

    @Test
    fun radioFailureAndSilenceAndResendRules() = TestShop().use { shop ->
        sims(ee)
        val activity = launch(shop.url)
        val id = paid(shop, activity)
        latestDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        sent(SmsManager.RESULT_ERROR_NO_SERVICE)
        waitUntil { activity.store.findOrder(id)!!.activation == "send_error" }
        val failed = activity.store.findOrder(id)!!
        assertEquals(0L to "nėra ryšio – patikrinkite, ar EE kortelė prisijungusi prie tinklo", failed.sentAt to failed.reply)
        radio().clearLastSentTextMessageParams()
        activity.findViewById<View>(R.id.btnActivate).performClick()
        sent(Activity.RESULT_OK)
        waitUntil { activity.store.findOrder(id)!!.activation == "sent" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))
        waitUntil { activity.store.findOrder(id)!!.activation == "unknown" && shop.bank(id).contains("\"activationStatus\":\"unknown\"") }
        activity.findViewById<View>(R.id.btnActivate).performClick()
        assertEquals("Siųsti dar kartą", latestDialog().getButton(BUTTON_POSITIVE).text)
    }

    @Test
    fun openInMessagingAppAndDone() = TestShop().use { shop ->
        val activity = launch(shop.url)
        val id = paid(shop, activity)
        fun button(view: Int) {
            activity.findViewById<View>(view).performClick()
            latestDialog().getButton(BUTTON_POSITIVE).performClick()
            idle()
        }
        button(R.id.btnOpenSms)
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "smsto:150", sms.action to sms.dataString)
        val sentAt = activity.store.findOrder(id)!!.sentAt
        assertEquals("manual", activity.store.findOrder(id)!!.activation)
        waitUntil { shop.bank(id).contains("\"activationStatus\":\"manual\"") }
        button(R.id.btnOpenSms)
        assertEquals(sentAt, activity.store.findOrder(id)!!.sentAt)
        button(R.id.btnDone)
        assertEquals("ok" to "Patvirtino klientas", activity.store.findOrder(id)!!.let { it.activation to it.reply })
        waitUntil { shop.bank(id).contains("\"activationStatus\":\"ok\"") }
        button(R.id.btnOpenSms)
        assertEquals("ok", activity.store.findOrder(id)!!.activation)
    }
}
